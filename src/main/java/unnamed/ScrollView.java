package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A box of wrapped text. Mode 0 shows its lines for a yes/no answer; mode 1 is the help page, the
 * help text one page at a time in its own frame.
 */
public final class ScrollView
{
	private int x;
	private int y;
	private int width;
	private int height;
	private int mode;
	private TextBlock[] items;

	/**
	 * The page shown.
	 */
	public int scrollOffset;

	public ScrollView(int x, int y, int width, int height)
	{
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public final void setMode(int mode)
	{
		this.mode = mode;
		if (mode == 1)
		{
			setText(Strings.helpText);
		}
	}

	public final void setText(String[] lines)
	{
		// Wrapped to width less 40, for the 20-pixel margins drawn at x + 20.
		items = TextBlock.wrapText(lines, width - 40, GameUtil.charWidth, 2, 0);
		scrollOffset = 0;
	}

	private final int rowsPerPage()
	{
		// Rows that fit below 60 pixels of frame and margin: a 300-pixel box with 20-pixel lines
		// holds 12.
		return (height - 60) / GameUtil.lineHeight;
	}

	public final void paint(Graphics g)
	{
		if (mode == 1)
		{
			GameController.renderer.drawFrame(g, x, y, width - 8, height - 8);
			GameState.drawSoftKey(g, 4, false);
		}
		GameController.renderer.drawItems(g, items, x + 20, y + 30, scrollOffset, rowsPerPage());
	}

	/**
	 * Back gives -2; in mode 0 OK gives 0. Up and down turn the pages of the help text. Any other
	 * key gives -1.
	 */
	public final int handleKey(int key)
	{
		switch (key)
		{
			case 18:
				// Back also goes to the first page, ready for the next opening.
				scrollOffset = 0;
				return -2;
			case 17:
			case 19:
				return mode == 0 ? 0 : -1;
			case 13:
				if (scrollOffset > 0)
				{
					scrollOffset--;
				}
				break;
			case 14:
				// The last page is pageCount - 1: 25 rows at 12 a page give pages 0 to 2.
				if (scrollOffset < GameUtil.pageCount(items.length, rowsPerPage()) - 1)
				{
					scrollOffset++;
				}
				break;
			default:
				break;
		}
		return -1;
	}
}
