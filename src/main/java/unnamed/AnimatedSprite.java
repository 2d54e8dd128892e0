/*
 * Plays a strip of equally sized frames cut from one image. The constructor derives the frame size
 * and calls start(), and each paint() steps the frame once more than frameDelay milliseconds (200)
 * have passed, then draws it at the stored position. Timing lives inside paint, so a sprite that
 * is not painted does not advance.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AnimatedSprite 
{
	private Image image;
	private int currentFrame;
	private int columns;
	private int rows;
	private int	frameDelay = 200;
	private int frameIndex;
	private int loopStart;
	/**
	 * Starts at 0, so the first paint after start() advances at once because the elapsed time is
	 * far above frameDelay.
	 */
	private long lastFrameTime;
	private int repeatCount;
	
	private boolean	animating;
	private boolean	running;
	private int posX;
	private int posY;
	
	public int frameWidth;
	public int frameHeight;
	
	public boolean visible;
	
	public AnimatedSprite(Image image, int columns, int rows, int repeatCount)
	{
		if(image != null)
		{
			this.image = image;
			// A count of 0 makes the whole image width one frame; rows work the same way for
			// height.
			if(columns != 0)
			{
				frameWidth = image.getWidth() / columns;
			}
			else
			{
				frameWidth = image.getWidth();
			}
			
			if(rows != 0)
			{
				frameHeight = image.getHeight()/rows;
			}
			else
			{
				frameHeight = image.getHeight();
			}
			
			this.repeatCount = repeatCount;
			if (this.repeatCount != 0) 
			{
				animating = true;
			}
			
			this.columns = columns;
			this.rows = rows;
			
			start();
		}
	}
	
	public AnimatedSprite() 
	{
		
	}
	
	private final void advanceIfDue()
	{
		if (System.currentTimeMillis() - lastFrameTime > frameDelay) 
		{
			lastFrameTime = System.currentTimeMillis();
			advanceFrame();
		}
	}
	
	private final void advanceFrame() 
	{
		if (rows != 0) 
		{
			if (frameIndex < rows) 
			{
				frameIndex++;
				if (loopStart < columns) 
				{
					currentFrame = loopStart;
				}
			}
			
			if (frameIndex == rows) 
			{
				if (repeatCount == -1) 
				{
					frameIndex = 0;
				} 
				else 
				{
					running = false;
					animating = false;
					frameIndex = 0;
				}
			}
		}
		else
		{
			// With rows of 0, frames go left to right. With 4 columns and repeatCount -1 they run
			// 0, 1, 2, 3, 0 and so on; any other repeatCount stops after frame 3 and resets to
			// frame 0.
			if (frameIndex < columns) 
			{
				currentFrame = frameIndex;
				frameIndex++;
			}
			
			if (frameIndex == columns) 
			{
				if (repeatCount == -1) 
				{
					frameIndex = 0;
				} 
				else 
				{
					running = false;
					animating = false;
					currentFrame = 0;
					frameIndex = currentFrame;
				}
			}
		}
	}
	
	public final void setPosition(int x, int y) 
	{
		posX = x;
		posY = y;
	}
	
	public final void paint(Graphics g) 
	{
		if (!visible || image == null) return;
		if (running && animating) advanceIfDue();
		
		// Only the top row of the image is drawn, since the source y is 0; anchor 20 is
		// Graphics.TOP | Graphics.LEFT.
		g.drawRegion(image, frameWidth * currentFrame, 0, frameWidth, frameHeight, 0, posX, posY, 20);
	}
	
	public final void paintAt(Graphics g, int x, int y) 
	{
		setPosition(x, y);
		paint(g);
	}
	
	public final void start() 
	{
		running = true;
		animating = true;
		visible = true;
	}
}
