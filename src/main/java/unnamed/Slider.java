package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The marker that swings beside the chosen menu word.
 */
public final class Slider
{
	/**
	 * Draws a pointer on each side of the word between left and right at row y, offset by the
	 * swing step, and returns the next step (0 to 7).
	 */
	public static final int draw(Graphics g, int left, int right, int y, int step)
	{
		// The swing rises and falls back: steps 0 to 7 give 0, 1, 2, 3, 4, 3, 2, 1.
		int swing = step < 4 ? step : 8 - step;
		int mid = y + 10;
		g.setColor(0xc00000);
		g.fillTriangle(left - 12 - swing, mid - 5, left - 12 - swing, mid + 5, left - 4 - swing, mid);
		g.fillTriangle(right + 12 + swing, mid - 5, right + 12 + swing, mid + 5, right + 4 + swing, mid);
		// Any step wraps into 0..7, so a caller can feed back the returned value forever.
		return (step + 1) % 8;
	}
}
