/*
 * Breaks strings into blocks of single-character slots and draws each block on one row. wrapText
 * walks each string one character at a time and treats tag characters as colour switches. It fills
 * a buffer of up to maxWidth / (slotWidth + slotSpacing) characters and stores it in a block when
 * the buffer is full or the string ends. countLines then counts the filled slots, and layout picks
 * the block's x offset from its alignment. paint draws each slot in its own colour id, starting at
 * the given point plus that offset.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class TextBlock 
{
    /**
     * Colour id per slot, parallel to lines.
     */
    private int[] colorIds;
    /**
     * One character per slot; unused slots at the end stay null.
     */
    private String[] lines;
    private int slotWidth;
    private int slotSpacing;
    private int alignment;
    private int width;
    private int offsetX;
    private int lineCount = 0;

    private final void setContent(String[] lines, int[] colorIds) 
    {
        this.lines = lines;
        this.colorIds = colorIds;
    }

    private TextBlock(int slotWidth, int slotSpacing, int alignment, int width) 
    {
        this.slotWidth = slotWidth;
        this.slotSpacing = slotSpacing;
        this.alignment = alignment;
        this.width = width;
    }

    public final void paint(Graphics g, int x, int y) 
    {
        // Lines go left to right as columns, each slotWidth + slotSpacing wide; this suits text
        // laid out one character per slot.
        x += this.offsetX;

    	for (int i = 0; i < lines.length; i++) 
        {
    		// Null slots are skipped without moving x.
    		if(lines[i] != null)
            {
    			GameUtil.drawText(g, colorIds[i], GameUtil.colorTable, lines[i], x, y, 0);
                x += this.slotWidth + this.slotSpacing;
            }
        }
    }

    private final void layout() 
    {
        switch (this.alignment) 
        {
        case 0:
            this.offsetX = 0;
            break;
        case 1:
            // Right alignment moves the start left by the width of the filled slots.
            this.offsetX = -(this.slotWidth + this.slotSpacing) * this.lineCount;
            break;
        case 3:
            // Centring applies only to partly filled blocks. Width 100, slots of 8 plus spacing 2
            // and 6 characters give (100 - 60) >> 1 = 20; a full block keeps offset 0.
            if (this.lineCount != 0 && this.lineCount < lines.length) 
            {
                this.offsetX = (this.width - (this.slotWidth + this.slotSpacing) * this.lineCount) >> 1;
            }
            break;
        // Alignment 2 and unknown values leave the offset at 0.
        default:
            break;
        }
    }

    /**
     * Returns false when the block has content, meaning its first slot holds a character, and true
     * for an empty block. lineCount counts slots up to the first null.
     */
    private final boolean countLines() 
    {
        this.lineCount = 0;
        if (lines != null && lines.length > 0 && lines[0] != null) 
        {
        	this.lineCount = 0;
            for (int i = 0; i < lines.length; i++) 
            {
                if (lines[i] != null) 
                {
                	this.lineCount++;
                } 
                else 
                {
                    break;
                }
            }
            this.layout();
            return false;
        }
        return true;
    }

    public static final TextBlock[] wrapText(String[] items, int maxWidth, int slotWidth, int slotSpacing, int alignment) 
    {
        if (items == null) 
        {
            return null;
        }
        Vector blocks = new Vector();
        // Each block holds this many characters; a width of 100, slots of 8 and spacing 2 give
        // 10.
        int charactersPerLine = maxWidth / (slotWidth + slotSpacing);
        for (int i = 0; i < items.length; i++) 
        {
            int k = 0;
            // The colour carries across blocks of one string and resets for the next string.
            int colorId = GameUtil.defaultColorId;
            int lineIndex = 0;
            String text = items[i];
            TextBlock block = new TextBlock(slotWidth, slotSpacing, alignment, maxWidth);
            // slotWidth + slotSpacing must not be 0, and maxWidth must fit at least one slot, or
            // the first drawable character overflows a zero-length buffer.
            String[] lineBuffer = new String[charactersPerLine];
            int[] colorBuffer = new int[charactersPerLine];
            if (text == null) 
            {
                continue;
            }
            for (k = 0; k < text.length(); k++) 
            {
                String singleChar = text.substring(k, k + 1);
                // tag characters switch the font instead of being drawn
                int tagIndex = GameUtil.indexOf(singleChar);
                if (tagIndex == -1) 
                {
                    lineBuffer[lineIndex] = singleChar;
                    colorBuffer[lineIndex] = colorId;
                    lineIndex++;
                } 
                else if (colorId == tagIndex) 
                {
                    // The same tag a second time turns its colour off; a different tag replaces
                    // it.
                    colorId = GameUtil.defaultColorId;
                } 
                else 
                {
                    colorId = tagIndex;
                }
                // Flushing happens only when the buffer is full or on the last character. A string
                // ending in tags can therefore leave an empty block, which countLines drops.
                if (lineIndex != charactersPerLine && k != text.length() - 1) 
                {
                    continue;
                }
                lineIndex = 0;
                block.setContent(lineBuffer, colorBuffer);
                if (!block.countLines()) 
                {
                    blocks.addElement(block);
                }
                // A fresh block and buffers are made only while characters remain.
                if (k != text.length() - 1) 
                {
                    block = new TextBlock(slotWidth, slotSpacing, alignment, maxWidth);
                    lineBuffer = new String[charactersPerLine];
                    colorBuffer = new int[charactersPerLine];
                }
            }
        }
        // Blocks from all strings come out in one flat array in input order; null and empty
        // strings add none.
        TextBlock[] result = new TextBlock[blocks.size()];
        blocks.copyInto(result);
        blocks.removeAllElements();
        return result;
    }
}
