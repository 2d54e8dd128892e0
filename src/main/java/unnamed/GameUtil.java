package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Shared helpers: resources, strip drawing, the phone font and its text, string splitting and
 * random numbers.
 */
public final class GameUtil
{
	private static final Random random = new Random();

	public static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);

	/**
	 * Height of one line of text, and of one row of a text panel with its spacing.
	 */
	public static final int lineHeight = font.getHeight() + 2;
	public static final int rowHeight = lineHeight + 2;

	/**
	 * Width of one full-width character; TextBlock lays text out in slots of this width.
	 */
	public static final int charWidth = font.charWidth('\u56fd');

	/**
	 * Colour of the text in message boxes.
	 */
	public static final int textColor = 0x000000;

	/**
	 * Colours picked by the tag characters of a text: no tag is entry 0, '^' entry 1 and '~'
	 * entry 2. A tag switches its colour on and the same tag again switches it off.
	 */
	public static final int[] colorTable = { 0x000000, 0x0000c0, 0xc00000 };
	public static final int defaultColorId = 0;
	private static final String tags = "^~";

	public static final Image loadImage(String path)
	{
		try
		{
			return Image.createImage(path);
		}
		catch (Exception e)
		{
			System.out.println("no image " + path);
			e.printStackTrace();
			return null;
		}
	}

	public static final byte[] loadBytes(String path)
	{
		InputStream in = GameUtil.class.getResourceAsStream(path);
		if (in == null)
		{
			return null;
		}
		try
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int n;
			// Stops at the end of the stream, where read gives -1.
			while ((n = in.read(buffer)) > 0)
			{
				out.write(buffer, 0, n);
			}
			in.close();
			return out.toByteArray();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// Callers take null as a missing resource too: Config.load throws on it.
			return null;
		}
	}

	public static final DataInputStream openStream(byte[] data)
	{
		return new DataInputStream(new ByteArrayInputStream(data));
	}

	/**
	 * Draws frame i of a strip of w x h frames: horizontal 1 has the frames side by side, 0 has
	 * them stacked.
	 */
	public static final void drawCell(Graphics g, Image image, int x, int y, int w, int h, int i, int horizontal)
	{
		if (horizontal == 1)
		{
			g.drawRegion(image, i * w, 0, w, h, 0, x, y, Graphics.TOP | Graphics.LEFT);
		}
		else
		{
			g.drawRegion(image, 0, i * h, w, h, 0, x, y, Graphics.TOP | Graphics.LEFT);
		}
	}

	/**
	 * Draws the w x h cell at column col and row row of a sheet, placed by anchor (0 is the top
	 * left corner).
	 */
	public static final void drawRegion(Graphics g, Image image, int x, int y, int w, int h, int col, int row, int anchor)
	{
		// Any anchor other than 0 is passed on as MIDP anchor bits.
		g.drawRegion(image, col * w, row * h, w, h, 0, x, y, anchor == 0 ? Graphics.TOP | Graphics.LEFT : anchor);
	}

	/**
	 * Draws frame frame of a horizontal strip of w x h frames with a MIDP transform.
	 */
	public static final void drawEffect(Graphics g, Image image, int x, int y, int w, int h, int transform, int frame, int anchor)
	{
		g.drawRegion(image, frame * w, 0, w, h, transform, x, y, anchor);
	}

	/**
	 * Draws value with a strip of frames glyphs side by side: 0 to 9, and where the strip has an
	 * eleventh glyph, the minus sign.
	 */
	public static final void drawNumber(Graphics g, Image image, int value, int x, int y, int frames)
	{
		String digits = String.valueOf(value);
		// Every glyph has the same width: a 110-pixel strip of 11 glyphs gives 10 each.
		int w = image.getWidth() / frames;
		for (int i = 0; i < digits.length(); i++)
		{
			char c = digits.charAt(i);
			// Minus is frame 10: -25 draws frames 10, 2, 5.
			drawCell(g, image, x + i * w, y, w, image.getHeight(), c == '-' ? 10 : c - '0', 1);
		}
	}

	/**
	 * Fills every cell of the area with the frame of a sprite, clipped to the area.
	 */
	public static final void drawSpriteRegion(Graphics g, Sprite sprite, int sequence, int frame, int x, int y, int w, int h)
	{
		sprite.setSequence(sequence);
		sprite.setFrame(frame);
		// A span of 0 would never end the loops, so the step is at least 1.
		int stepX = Math.max(1, sprite.getFrameSpanX());
		int stepY = Math.max(1, sprite.getFrameSpanY());
		g.setClip(x, y, w, h);
		for (int j = 0; j < h; j += stepY)
		{
			for (int i = 0; i < w; i += stepX)
			{
				sprite.paintAt(g, x + i, y + j);
			}
		}
		// The clip goes back to the whole 240x320 screen, not to the clip set before.
		g.setClip(0, 0, 240, 320);
	}

	public static final void fillScreen(Graphics g, int color)
	{
		g.setColor(color);
		g.fillRect(0, 0, 240, 320);
	}

	public static final int stringWidth(String text)
	{
		return font.stringWidth(text);
	}

	/**
	 * Draws text in colour, breaking it into lines that fit width w when wrap is 1.
	 */
	public static final void drawText(Graphics g, String text, int x, int y, int w, int h, int color, int wrap, int anchor)
	{
		g.setColor(color);
		g.setFont(font);
		int start = 0;
		// An empty text draws nothing.
		for (int i = 1; i <= text.length(); i++)
		{
			// The end-of-text test comes first, so substringWidth is never asked past the end. A
			// line breaks before the character that would make it wider than w.
			if (i == text.length() || (wrap == 1 && font.substringWidth(text, start, i + 1 - start) > w))
			{
				g.drawString(text.substring(start, i), x, y, anchor == 0 ? Graphics.TOP | Graphics.LEFT : anchor);
				y += lineHeight;
				start = i;
			}
		}
	}

	/**
	 * Draws one character of a TextBlock in the colour of its tag.
	 */
	public static final void drawText(Graphics g, int colorId, int[] table, String text, int x, int y, int anchor)
	{
		// colorId must lie within table.
		g.setColor(table[colorId]);
		g.setFont(font);
		g.drawString(text, x, y, anchor == 0 ? Graphics.TOP | Graphics.LEFT : anchor);
	}

	/**
	 * The colour entry a tag character stands for, or -1 for a character that is drawn.
	 */
	public static final int indexOf(String c)
	{
		int i = tags.indexOf(c);
		// '^' gives 1 and '~' gives 2, the entries of colorTable.
		return i < 0 ? -1 : i + 1;
	}

	public static final String[] split(String text, String separator)
	{
		Vector parts = new Vector();
		int start = 0;
		int at;
		// The separator must hold at least one character; an empty one would never move start on.
		while ((at = text.indexOf(separator, start)) >= 0)
		{
			parts.addElement(text.substring(start, at));
			start = at + separator.length();
		}
		// Separators side by side or at either end give empty parts: "a,,b," gives "a", "", "b",
		// "". The result is never empty.
		parts.addElement(text.substring(start));
		String[] result = new String[parts.size()];
		parts.copyInto(result);
		return result;
	}

	public static final int[] splitInts(String text, String separator)
	{
		String[] parts = split(text, separator);
		int[] values = new int[parts.length];
		for (int i = 0; i < parts.length; i++)
		{
			// Parts are trimmed first; a part that is not a number throws NumberFormatException.
			values[i] = Integer.parseInt(parts[i].trim());
		}
		return values;
	}

	/**
	 * A random whole number from min to max, both included.
	 */
	public static final int randomInt(int min, int max)
	{
		// nextInt needs a positive bound, so max must be at least min.
		return min + random.nextInt(max - min + 1);
	}

	/**
	 * The AI's roll of this moment, 0 to 99: a skill is used only while the roll stays within the
	 * AI's level limit and the skill's own maxTick.
	 */
	public static final int now()
	{
		return randomInt(0, 99);
	}

	public static final int pageCount(int count, int perPage)
	{
		// Rounds up: 7 items at 3 a page give 3 pages, and 0 items give 0. perPage must not be 0.
		return (count + perPage - 1) / perPage;
	}

	public static final boolean rectsOverlap(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2)
	{
		// Boxes that only touch do not overlap: one at x 0 with width 10 and one at x 10.
		return x1 < x2 + w2 && x2 < x1 + w1 && y1 < y2 + h2 && y2 < y1 + h1;
	}
}
