/*
 * Reveals a text one character at a time. layout splits the text into lines and stores each line's
 * start and end index. drawTyped, called once per frame, shows one more character every few calls,
 * scrolls when the lines outgrow the box, and sets finished a short while after the end. clear
 * resets the reveal position that layout leaves unchanged, so reusing an instance needs clear
 * before layout.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TypewriterText {

    public String text;
    /**
     * Holds the exclusive end index of each line, for String.substring. Using short limits the
     * text to 32767 characters.
     */
    private short[] lineEnds;
    private short[] lineStarts;
    /**
     * Index of the last line being revealed; firstLine is the top visible line.
     */
    private int lastLine;
    private Font font;
    private int firstLine, lineHeight, originX, originY, maxWidth, maxHeight, charsShown, textLength;
    public boolean finished = false;
    private int tickCounter;
    /**
     * A character is added once tickCounter exceeds this value, which takes charsPerTick + 2
     * calls; with 2, that is every fourth call.
     */
    private int charsPerTick = 2;

    public final void clear() {
        this.lineEnds = null;
        this.lineStarts = null;
        this.text = null;
        this.font = null;
        this.lastLine = 0;
        this.firstLine = 0;
        this.lineHeight = 0;
        this.originX = 0;
        this.originY = 0;
        this.maxWidth = 0;
        this.maxHeight = 0;
        this.charsShown = 0;
        this.textLength = 0;
    }

    /**
     * Splits text into lines by newline or by measured width.
     */
    public final void layout(String string, Font font, int x, int y, int width, int height) {
        this.text = string;
        this.font = font;
        this.originX = x;
        this.originY = y;
        this.maxWidth = width;
        this.maxHeight = height;
        this.textLength = string.length();
        this.lineHeight = GameUtil.lineHeight;
        // Each character ends at most one line, so the line tables hold one entry a character and
        // one for the last line.
        this.lineStarts = new short[this.textLength + 1];
        this.lineEnds = new short[this.textLength + 1];
        int count = 0;
        int line = 0;
        this.lineStarts[0] = (short) 0;
        int index = 0;
        while (count < this.textLength) {
            char c;
            if ((c = string.charAt(index)) == '\r' || c == '\n') {
                // The newline character belongs to neither line.
                this.lineEnds[line++] = (short) index;
                this.lineStarts[line] = (short) (index + 1);
            } else {
                // The line's width so far excludes the current character, and each character adds
                // 5 px of spacing. With 6-px characters and maxWidth 50, index 5 gives 30 + 25 =
                // 55 > 50, so the line ends at 4 and the next begins at 4, keeping characters 0 to
                // 3.
                int lineChars = index - this.lineStarts[line];
                int textWidth = font.substringWidth(string, this.lineStarts[line], lineChars);
                int totalWidth = textWidth + lineChars * 5;
                if (totalWidth > this.maxWidth) {
                    this.lineEnds[line++] = (short) (index - 1);
                    this.lineStarts[line] = (short) (index - 1);
                }
            }
            ++count;
            ++index;
        }
        // The last line runs to the end of the text.
        this.lineEnds[line] = (short) this.textLength;
    }

    public final void drawTyped(Graphics graphics, int color) {
        // The post-increment runs even when the test fails, so tickCounter keeps counting between
        // characters.
        if (this.tickCounter++ > this.charsPerTick && this.charsShown < this.textLength) {
            this.tickCounter = 0;
            ++this.charsShown;
        }
        if (this.charsShown >= this.textLength) {
            // After the last character, tickCounter rises by two each call, since the test above
            // also advances it, so finished becomes true 11 calls later.
            if (this.tickCounter++ > 20) {
                this.finished = true;
            }
            this.charsShown = this.textLength;
        }
        // At most one line is opened per call, matching at most one new character. When lineHeight
        // times the visible line count passes maxHeight, the top line scrolls off: with lineHeight
        // 20 and maxHeight 60, opening the fourth line moves firstLine to 1.
        if (this.charsShown > this.lineEnds[this.lastLine]) {
            ++this.lastLine;
            if (this.lineHeight * (this.lastLine - this.firstLine + 1) > this.maxHeight) {
                ++this.firstLine;
            }
        }
        graphics.setColor(color);
        graphics.setFont(this.font);
        int line = this.firstLine;
        while (line <= this.lastLine) {
            // Each line is cut at charsShown, so the last line appears partly typed.
            GameUtil.drawText(graphics, this.text.substring(this.lineStarts[line], this.lineEnds[line] < this.charsShown ? (int) this.lineEnds[line] : this.charsShown), this.originX, this.originY + this.lineHeight * (line - this.firstLine), this.maxWidth, this.maxHeight, color, 1, 0);
            ++line;
        }
    }
}
