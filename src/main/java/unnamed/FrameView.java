/*
 * Draws bordered panels from one frame sprite: frames 0 to 3 are corners placed at the four corner
 * points, frames 5, 4, 7 and 6 fill the top, bottom, left and right edges, and a background image
 * is tiled inside. The constructor reads insets from the edge frames, and drawFrame, drawPanel and
 * createItemList use them to place content. drawTextBox sizes a centred box to wrapped text, while
 * drawPanel lays out one page of TextBlock items with a blinking button. The constructor also
 * builds four fade overlays and sets the static panelHeight.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FrameView 
{
	private Sprite frameSprite;//边框sprite
	private int leftInset;
	private int topInset;
	private int rightInset;
	private int  bottomInset;
	
	private Image buttonImage;	
	private Image backgroundImage;
	
	public static int rowCount = 3;	
	public Image[] fadeImages;
	public static int panelHeight;
	public int blinkTick = 0;

	//生成渐变效果的图片
	private final void buildFadeImages()
	{
		fadeImages = new Image[4];
		Image fadeImage;
		Graphics g;
		fadeImages[0] = fadeImage = Image.createImage(4, 4);
		g = fadeImage.getGraphics();
		g.setColor(0x0);
		g.fillRect(0, 0, fadeImage.getWidth(), fadeImage.getHeight());		
		int[] argb = new int[fadeImage.getWidth() * fadeImage.getHeight()];
		// fadeImages[0] is an opaque black 4x4 tile; images 1 to 3 reread its pixels and keep
		// alpha 255/(i+1), giving 255, 127 and 85, while 0xffffff keeps the colour bits.
		for(int i = 0;i<fadeImages.length-1;i++)
		{
			int mask = (255 / (i + 1)) << 24 | 0xffffff;
			fadeImage.getRGB(argb, 0, fadeImage.getWidth(), 0, 0,
					fadeImage.getWidth(), fadeImage.getHeight());
			for (int j = 0; j < argb.length; ++j)
				argb[j] &= mask;
			fadeImages[i + 1] = Image.createRGBImage(argb, fadeImage.getWidth(), fadeImage.getHeight(), true);
		}

	}
	
	public FrameView() 
	{

		buildFadeImages();
		
		frameSprite = new Sprite("/res/frame/frame.sprite", 
									"/res/frame/frame.png");
		backgroundImage = GameUtil.loadImage("/res/frame/diwen.png");
		//由边框各帧计算内边距
		frameSprite.setFrame(7);			 	
		leftInset = frameSprite.getFrameLeft() + frameSprite.getFrameSpanX();		
		frameSprite.setFrame(6);
		// rightInset and bottomInset start from leftInset and topInset, so each holds the total
		// for both sides of its axis and is subtracted from the width or height in drawFrame.
		rightInset = leftInset + frameSprite.getFrameRight() + frameSprite.getFrameSpanX();
		frameSprite.setFrame(5);
		topInset = frameSprite.getFrameTop() + frameSprite.getFrameSpanY();
		frameSprite.setFrame(4);
		bottomInset = topInset + frameSprite.getFrameBottom() + frameSprite.getFrameSpanY();
		// Static, so each new FrameView overwrites it: three rows of rowHeight plus the vertical
		// insets and 20 pixels.
		panelHeight = rowCount * GameUtil.rowHeight + bottomInset + 20;
		buttonImage = GameUtil.loadImage("/res/button.png");
		
	}

	public final void drawFrame(Graphics g, int x, int y, int w, int h) 
	{
		tileImage(g, backgroundImage, 
				x + leftInset, y + topInset, w - rightInset, h - bottomInset);
		//四个角坐标
		frameSprite.setFrame(0);
		frameSprite.paintAt(g, x, y);
		frameSprite.setFrame(1);
		frameSprite.paintAt(g, x + w, y);
		frameSprite.setFrame(2);
		frameSprite.paintAt(g, x, y + h);
		frameSprite.setFrame(3);
		frameSprite.paintAt(g, x + w, y + h);
		//四个框坐标
		int spanX = 5;
		GameUtil.drawSpriteRegion(g, frameSprite, 0, 5, 
						x + frameSprite.getFrameSpanX(0, 0), y, 
						w - frameSprite.getFrameSpanX(0, 0) - frameSprite.getFrameSpanX(0, 1) + spanX,
						frameSprite.getFrameSpanY(0, 5));
		GameUtil.drawSpriteRegion(g, frameSprite, 0, 4, 
						x + frameSprite.getFrameSpanX(0, 2), y + h, 
						w - frameSprite.getFrameSpanX(0, 2) - frameSprite.getFrameSpanX(0, 3),
						frameSprite.getFrameSpanY(0, 4));
		GameUtil.drawSpriteRegion(g, frameSprite, 0, 7,
				   x, y + frameSprite.getFrameSpanY(0, 0), 
frameSprite.getFrameSpanX(0, 7), h - frameSprite.getFrameSpanY(0, 0) - frameSprite.getFrameSpanY(0, 2));
		GameUtil.drawSpriteRegion(g, frameSprite, 0, 6, 
		x + w, y + frameSprite.getFrameSpanY(0, 1), 		
		frameSprite.getFrameSpanX(0, 6),
		h - frameSprite.getFrameSpanY(0, 1) - frameSprite.getFrameSpanY(0, 3));
	}

	public final void drawPaddedFrame(Graphics g, int x, int y, int w, int h) {
		// Grows the frame by 4 pixels on each side horizontally and 1 pixel vertically.
		drawFrame(g, x - 4, y - 1, w + 8, h + 2);
	}
	//信息文本框
	public final void drawTextBox(Graphics g, String text, int x, int y, int width, int color) 
	{
		width -= 20;
		// rows is the text width divided by the space, rounded up: with width 200, 180 is left for
		// text, so a 360-pixel string gives 360/180+1 = 3, cut to 2 because it divides evenly.
		int rows = GameUtil.stringWidth(text) / width + 1;
		if (GameUtil.stringWidth(text) % width == 0) --rows;
		// x and y arrive as the box centre and become its top-left corner here.
		x -= (width + 20) >> 1;
		int h = rows * GameUtil.lineHeight + 20;
		y -= h >> 1;		
		int frameX = x;
		int frameY = y;
		// A single row is centred in the box; several rows start 10 pixels in.
		if (rows == 1) {
			x += (width + 20 - GameUtil.stringWidth(text)) >> 1;
		} else {
			x += 10;
		}
		y += 10;
		drawFrame(g, frameX, frameY, width + 20, h);
		GameUtil.drawText(g, text, x, y, width, h, color, 1, 0);
	}

	public final void drawItems(Graphics g, TextBlock[] items, int x, int y, int page, int length) 
	{
		for (int i = 0; i < length; ++i) 
		{
			// Item index is page * length + i, so page 1 with length 3 shows items 3 to 5; indexes
			// past the end are skipped.
			if (page * length + i < items.length) 
			{
				items[page * length + i].paint(g, x, y);
				y += GameUtil.lineHeight;
			}
		}
	}

	public final TextBlock[] createItemList(int width, 
									String text, Image image) 
	{
		// Text width loses both horizontal insets plus 10 before the single string is wrapped.
		width -= (rightInset + 10);
		return TextBlock.wrapText(new String[] { text }, width, GameUtil.charWidth, 2, 0);
	}

	public final void drawPanel(Graphics g, TextBlock[] items, int x, int y, int w,                                int h, int page, Image headOfPanel, boolean drawHeadOnLeft) 
	{
		// The head image sits just above the frame, aligned to its left or right edge.
		if (headOfPanel != null) 
		{
			if (drawHeadOnLeft) 
			{
				g.drawImage(headOfPanel, x, y - headOfPanel.getHeight() + 1, 0);
			} 
			else 
			{
				g.drawImage(headOfPanel, x + w - headOfPanel.getWidth(), y - headOfPanel.getHeight() + 2, 0);
			}
		}
		drawFrame(g, x, y, w, h);
		int itemY = y + topInset + 5;
		int itemX = x + leftInset + 5;
		drawItems(g, items, itemX, itemY, page, rowCount);		
		// blinkTick counts drawPanel calls, so the button cell switches every 4 calls: ticks 0 to
		// 3 show cell 0 and ticks 4 to 7 show cell 1.
		GameUtil.drawCell(g, buttonImage, x + w - buttonImage.getWidth() / 2
					- (itemX - x), y + h - bottomInset - buttonImage.getHeight() + 5,
				buttonImage.getWidth() >> 1, buttonImage.getHeight(),
				(blinkTick % 8) < 4 ? 0 : 1, 1);
		blinkTick++;
	}

	public static final void tileImage(Graphics g, Image image, int x, int y, int width, int height) {
		g.setClip(x, y, width, height);
		// One extra tile on each axis covers a partial tile at the right and bottom; the clip
		// trims the overflow and is then reset to the full 240x320 screen.
		int p = width / image.getWidth() + 1;
		int q = height / image.getHeight() + 1;
		for (int i = 0; i < p; ++i)
			for (int j = 0; j < q; ++j)
				g.drawImage(image, x + i * image.getWidth(), y + j * image.getHeight(), Graphics.TOP | Graphics.LEFT);
		g.setClip(0, 0, 240, 320);
	}
}
