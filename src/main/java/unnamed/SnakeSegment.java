/*
 * One segment in a chain of linked nodes owned by a Player, with a pixel position, a 16-pixel tile
 * position, a facing from 0 to 3 and a kind. Kind and facing select an animation through
 * getFrameId, whose 1-based ids are shifted down by one; the other static tables give turn and
 * shadow ids. All segments share owner.sprite, so drawSprite sets the sequence and frame on every
 * draw. updateFrame advances the animation by time, updateTile records the previous tile for
 * hasMoved, and kind 1 takes its frame from owner.level and is 4 pixels thick.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class SnakeSegment {
	public Player owner;
	/**
	 * Starts at -1, so the constructor's setDirection loads an animation for any real facing.
	 */
	public int facing=-1;
	public int posY;
	public int posX;
	public int tileY;
	public int tileX;
	public int animId;
	public int frameIndex;
	public int frameCount;
	public byte kind;
	public int frameWidth;
	public int frameHeight;
	public boolean active;
	public boolean drawable = true;
	public SnakeSegment nextNode;
	public SnakeSegment prevNode;
	private long frameDelay;// 帧间隔
	private long lastFrameTime;
	private int lastTileX;
	private int lastTileY;

	public SnakeSegment(Player owner, byte type, int facing) {
		this.owner = owner;
		this.kind = type;
		setDirection(facing);
	}

	/**
	 * Only a real change of facing reloads the animation, so calling this every tick with the same
	 * direction leaves the current frame running.
	 */
	public final void setDirection(int dir) 
	{
		if (facing != dir) 
		{
			int spritId = getFrameId(kind, dir);
			facing = dir;
			setSpriteFrame(spritId - 1);
		}
	}

	/**
	 * Links this node in front of other and copies its position, so a newly added node starts
	 * where other stands; other.prevNode becomes this.
	 */
	public final void setNext(SnakeSegment other) 
	{
		nextNode = other;
		if (nextNode == null) 
		{
			return;
		}

		nextNode.prevNode = this;
		posX = nextNode.posX;
		posY = nextNode.posY;
	}

	public static final int getTurnFrameId(int type, int direction, boolean clockwise) 
	{
		switch (direction) 
		{
		case 0:
		{
			switch (type) 
			{
			case 0:
			{
				return clockwise ? 22 : 21;
			}
			case 1:
			{
				return clockwise ? 16 : 15;
			}
			case 2:
			{
				return clockwise ? 26 : 25;
			}
			}
			return 0;
		}
		case 1:
		{
			switch (type) 
			{
			case 0:
			{
				return clockwise ? 27 : 25;
			}
			case 1:
			{
				return clockwise ? 15 : 14;
			}
			case 2:
			{
				return clockwise ? 22 : 24;
			}
			}
			return 0;
		}
		case 2:
		{
			switch (type) 
			{
			case 0: 
			{
				return clockwise ? 26 : 28;
			}
			case 1: 
			{
				return clockwise ? 13 : 16;
			}
			case 2:
			{
				return clockwise ? 23 : 21;
			}
			}
			return 0;
		}
		case 3:
		{
			switch (type) 
			{
			case 0:
			{
				return clockwise ? 23 : 24;
			}
			case 1:
			{
				return clockwise ? 14 : 13;
			}
			case 2:
			{
				return clockwise ? 27 : 28;
			}
			}
			return 0;
		}
		}
		return 0;
	}

	/**
	 * Returns 0 for anything outside 0 to 3; getShadowSprite returns these same ids plus 12.
	 */
	public static final int getSpriteForDirection(int dir) 
	{
		switch (dir) 
		{
		case 0:
		{
			return 17;
		}
		case 1:
		{
			return 19;
		}
		case 2:
		{
			return 20;
		}
		case 3:
		{
			return 18;
		}
		}
		return 0;
	}

	public static final int getShadowSprite(int dir) 
	{
		switch (dir) 
		{
		case 0:
		{
			return 29;
		}
		case 1:
		{
			return 31;
		}
		case 2:
		{
			return 32;
		}
		case 3:
		{
			return 30;
		}
		}
		return 0;
	}

	/**
	 * Gives 1-based ids, which setDirection and setKind reduce by 1. Kind 0 uses 1 to 4, kind 2
	 * uses 5 to 8 and kind 1 uses 9 to 12; an unknown kind or direction gives 0.
	 */
	public static final int getFrameId(int type, int direction) 
	{
		switch (direction) 
		{
		case 0:
		{
			switch (type) 
			{
			case 0:
			{
				return 1;
			}
			case 1:
			{
				return 10;
			}
			case 2:
			{
				return 5;
			}
			}
			return 0;
		}
		case 1:
		{
			switch (type) 
			{
			case 0: 
			{
				return 3;
			}
			case 1:
			{
				return 12;
			}
			case 2:
			{
				return 7;
			}
			}
			return 0;
		}
		case 2:
		{
			switch (type) 
			{
			case 0:
			{
				return 4;
			}
			case 1:
			{
				return 11;
			}
			case 2:
			{
				return 8;
			}
			}
			return 0;
		}
		case 3:
		{
			switch (type) 
			{
			case 0:
			{
				return 2;
			}
			case 1:
			{
				return 9;
			}
			case 2:
			{
				return 6;
			}
			}
			return 0;
		}
		}
		return 0;
	}

	/**
	 * The cases give the clockwise order 0, 2, 3, 1 and back to 0; staying put, reversing or an
	 * unknown target gives false.
	 */
	public static final boolean isClockwiseTurn(int from, int to) 
	{
		switch (to) 
		{
		case 0:
		{
			return from == 1;
		}
		case 1:
		{
			return from == 3;
		}
		case 2:
		{
			return from == 0;
		}
		case 3:
		{
			return from == 2;
		}
		}
		return false;
	}
	
	public final void setSpriteFrame(int frameId)
	{
		setAnimId(frameId);
	}

	public final void setAnimId(int animId) 
	{
		this.animId = animId;
		setFrame(0);
	}

	//帧率
	private final void advanceFrame() 
	{
		// Kind 1 never animates on its own; its frame comes from owner.level.
		if (kind == 1) 
		{
			return;
		}
		// A zero delay advances one frame per call; otherwise the frame changes only after more
		// than frameDelay milliseconds have passed since the last change.
		if (frameDelay == 0) 
		{
			setFrame(frameIndex + 1);
			return;
		}
		if (System.currentTimeMillis() - lastFrameTime > frameDelay) 
		{
			setFrame(frameIndex + 1);
			lastFrameTime = System.currentTimeMillis();
		}
	}
	
	public final void updateFrame() 
	{
		if (!drawable)
		{
			return;
		}
		advanceFrame();
	}

	/**
	 * Compares against the tile saved by the last updateTile, so it reports movement across that
	 * one call.
	 */
	public final boolean hasMoved() 
	{
		return lastTileX != tileX || lastTileY != tileY;
	}

	public final void updateTile() 
	{
		lastTileX = tileX;
		lastTileY = tileY;
		// Tiles are 16 pixels. Kind 0 uses its position as it is; other kinds shift by half the
		// frame size before dividing, adding for facings 0 and 1 and subtracting for 2 and 3. E.g.
		// kind 2 facing 1 at posX 40 with frameWidth 16 lands on tile (40+8)/16 = 3, not 2.
		switch (facing) 
		{
		case 0:
		{
			tileX = posX / 16;
			if(kind==0)
			{
				tileY = posY / 16;
			}
			else 
			{
				tileY = (posY + frameHeight / 2) / 16;
			}
			break;
		}
		case 1:
		{
			if(kind==0)
			{
				tileX = posX / 16;
			}
			else
			{
				tileX = (posX + frameWidth / 2) / 16;
			}
			tileY = posY / 16;
			break;
		}
		case 2: 
		{
			if(kind==0)
			{
				tileX = posX / 16;
			}
			else
			{
				tileX = (posX - frameWidth / 2) / 16;
			}
			tileY = posY / 16;
			break;
		}
		case 3:
		{
			tileX = posX / 16;
			if(kind==0)
			{
				tileY = posY / 16;
			}
			else
			{
				tileY = (posY -frameHeight / 2) / 16;
			}
			break;
		}
		}
	}
	
	//动画
	private final void drawSprite(Graphics g, int x, int y) 
	{
		// owner.sprite is shared by every segment, so the sequence and frame are set again before
		// each paint.
		owner.sprite.setSequence(animId);
		owner.sprite.setFrame(kind == 1 ? owner.level : frameIndex);
		owner.sprite.paintAt(g, x, y);
	}

	public final void draw(Graphics g, int drawX, int drawY) 
	{
		if (!drawable) 
		{
			return;
		}
		drawSprite(g, posX + drawX, posY + drawY);
	}
	
	public final boolean isAnimationFinished() 
	{
		if (frameIndex >= frameCount) 
		{
			return true;
		}
		return false;
	}
	
	//画动画阶段
	public final void setFrame(int f) 
	{
		frameIndex = f;
		// Negative indexes and indexes at or past frameCount wrap to 0, so advanceFrame loops the
		// animation.
		if (frameIndex < 0 || isAnimationFinished()) 
		{
			frameIndex = 0;
		}
		frameWidth = owner.sprite.getFrameSpanX(animId, frameIndex);
		frameHeight = owner.sprite.getFrameSpanY(animId, frameIndex);
		frameDelay = owner.sprite.getFrameDelay(animId, frameIndex);
		frameCount = owner.sprite.getFrameCount(animId);//帧数
		// Kind 1 passes its frame count to the owner and is 4 pixels thick across its facing:
		// height for facings 0 and 3, width for 1 and 2.
		if (kind == 1) 
		{
			owner.sequenceLength = frameCount;
			if (facing == 0 || facing == 3) 
			{
				frameHeight = 4;
			} 
			else 
			{
				frameWidth = 4;
			}
		}
	}

	/**
	 * Reloads the animation for the new kind even when the facing is unchanged.
	 */
	public final void setKind(byte t) 
	{
		kind = t;
		setAnimId(getFrameId(t, facing) - 1);
	}
}
