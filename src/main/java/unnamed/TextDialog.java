/*
 * Steps through an array of text lines in a framed box, one per confirm key, and reports the
 * choice to listener once the last line is passed. start must run and listener must be set before
 * render or handleKey. state picks the layout: 1 is a plain centred box, 4 and 5 add soft keys,
 * and 2 draws nothing and forwards every choice at once.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TextDialog {

	private String[] lines;
	public byte state;
	private GameState owner;
	private int lineIndex;
	public DialogListener listener;

	public TextDialog(GameState owner) 
	{
		this.owner = owner;
	}

	public final void start(byte mode, String[] lines) 
	{
		this.lines = lines;
		this.state = mode;
		lineIndex = 0;
	}

	private final void drawLine(Graphics g) {
		GameController.renderer.drawTextBox(g, lines[lineIndex], 120, 160, 200,
				GameUtil.textColor);
	}

	private final void drawWrappedText(Graphics g) {
		String line = lines[lineIndex];
		// Wraps at 180 pixels, with rows rounded up: a 200-pixel line needs 2 rows and a 360-pixel
		// line exactly 2.
		int rows = GameUtil.stringWidth(line) / 180 + 1;
		int x = 0;
		if (GameUtil.stringWidth(line) % 180 == 0) --rows;
		int h = rows * GameUtil.lineHeight + GameUtil.rowHeight + 20;
		int y = 160 - (h >> 1);
		if (rows == 1) {
			x += 20 + ((200 - GameUtil.stringWidth(line)) >> 1);
		} else {
			x += 30;
		}
		GameController.renderer.drawPaddedFrame(g, 20, y, 200, h);
		y += 10;
		GameUtil.drawText(g, line, x, 
							y, 180, h, GameUtil.textColor, 
						1, 0);
		g.setColor(0x000000);
		GameState.drawSoftKey(g, 2, true);
		GameState.drawSoftKey(g, 4, false);
	}

	public final void render(Graphics g) {
		switch (state) 
		{
		case 1:
			drawLine(g);
			break;
		case 4:
		case 5:
			drawWrappedText(g);
			break;
		default:
			break;
		}
	}

	public final void handleKey(int key) 
	{
		switch (key) 
		{
		// Keys 17 and 19 advance with choice 0 and key 18 with choice 1; keys 13 and 14 and every
		// other key are ignored.
		case 13:
			break;
		case 14:
			break;
		case 17:
			advance(0);
			break;
		case 18:
			advance(1);
			break;
		case 19:
			advance(0);
			break;
		default:
			break;
		}
	}

	/**
	 * In state 2 the line index stays put and every press is reported; otherwise the dialog closes
	 * and then notifies, but only after the last line.
	 */
	private final void advance(int choice) {
		if (state == 2) 
		{
			listener.onChoice(choice, state);
		} else {
			++lineIndex;
			if (lineIndex >= lines.length) 
			{
				GameState.closeDialog();
				listener.onChoice(choice, state);
			}
		}
	}
}
