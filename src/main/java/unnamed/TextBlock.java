package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class TextBlock 
{
    private int[] fontIds;
    private String[] lines;
    private int lineHeight;
    private int lineSpacing;
    private int alignment;
    private int width;
    private int offsetX;
    private int lineCount = 0;

    private final void setContent(String[] lines, int[] fontIds) 
    {
        this.lines = lines;
        this.fontIds = fontIds;
    }

    private TextBlock(int lineHeight, int lineSpacing, int alignment, int width) 
    {
        this.lineHeight = lineHeight;
        this.lineSpacing = lineSpacing;
        this.alignment = alignment;
        this.width = width;
    }

    public final void paint(Graphics g, int x, int y) 
    {
        // Lines go left to right as columns, each lineHeight + lineSpacing wide; this suits text
        // laid out one character per slot.
        x += this.offsetX;

    	for (int i = 0; i < lines.length; i++) 
        {
    		if(lines[i] != null)
            {
    			GameUtil.drawText(g, fontIds[i], GameUtil.fontTable, lines[i], x, y, 0);
                x += this.lineHeight + this.lineSpacing;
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
            this.offsetX = -(this.lineHeight + this.lineSpacing) * this.lineCount;
            break;
        case 3:
            // Centring applies only to a partly filled block; a full block keeps offsetX at 0.
            if (this.lineCount != 0 && this.lineCount < lines.length) 
            {
                this.offsetX = (this.width - (this.lineHeight + this.lineSpacing) * this.lineCount) >> 1;
            }
            break;
        default:
            break;
        }
    }

    /**
     * Counts the filled slots up to the first null. Returns true, meaning discard, when the block
     * is empty or its first slot is null.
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

    public static final TextBlock[] wrapText(String[] items, int maxWidth, int lineHeight, int lineSpacing, int alignment) 
    {
        if (items == null) 
        {
            return null;
        }
        System.currentTimeMillis();
        Vector blocks = new Vector();
        // Each block holds this many characters; a width of 100 with height 8 and spacing 2 gives
        // 10.
        int charactersPerLine = maxWidth / (lineHeight + lineSpacing);
        for (int i = 0; i < items.length; i++) 
        {
            int k = 0;
            int screenWidth = GameUtil.defaultFontId;
            int lineIndex = 0;
            String text = items[i];
            TextBlock block = new TextBlock(lineHeight, lineSpacing, alignment, maxWidth);
            String[] lineBuffer = new String[charactersPerLine];
            int[] fontBuffer = new int[charactersPerLine];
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
                    fontBuffer[lineIndex] = screenWidth;
                    lineIndex++;
                } 
                else if (screenWidth == tagIndex) 
                {
                    screenWidth = GameUtil.defaultFontId;
                } 
                else 
                {
                    screenWidth = tagIndex;
                }
                // A block is flushed when it fills or when the text ends.
                if (lineIndex != charactersPerLine && k != text.length() - 1) 
                {
                    continue;
                }
                lineIndex = 0;
                block.setContent(lineBuffer, fontBuffer);
                if (!block.countLines()) 
                {
                    blocks.addElement(block);
                }
                // After the last character no new buffers are made, so the next item starts on
                // fresh ones made at its loop start.
                if (k != text.length() - 1) 
                {
                    block = new TextBlock(lineHeight, lineSpacing, alignment, maxWidth);
                    lineBuffer = new String[charactersPerLine];
                    fontBuffer = new int[charactersPerLine];
                }
            }
        }
        TextBlock[] result = new TextBlock[blocks.size()];
        blocks.copyInto(result);
        blocks.removeAllElements();
        return result;
    }
}
