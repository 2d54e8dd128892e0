package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * One side's snake on the 13x13 board of 16-pixel cells: a GridMover head and a chain of body
 * pieces that take over the cells the head has passed, the neck lying under the head. What it
 * eats charges its side's fortress.
 */
public final class Player
{
	/**
	 * The skill of each snake id, from id 1 on.
	 */
	private static final int[] baseSkills = { 5, 6, 7, 8, 5, 6 };

	/**
	 * Cell steps of the four directions: 0 up, 1 left, 2 right, 3 down.
	 */
	private static final int[] stepX = { 0, -1, 1, 0 };
	/**
	 * This order makes 3 - dir the opposite direction: up 0 with down 3, left 1 with right 2.
	 */
	private static final int[] stepY = { -1, 0, 0, 1 };

	public boolean isPlayer;
	public GameScene scene;
	public GameController gameData;
	public Sprite sprite;
	public GridMover head;
	public Vector pieces = new Vector();
	public Vector skills = new Vector();
	public Profile profile = new Profile();
	public Tally stats = new Tally();
	public int bonus;
	public Fortress fortress;
	public Ai controller;
	/**
	 * The human's bullets fly right, the opponent's left.
	 */
	public boolean facingRight;
	/**
	 * The frame that every body piece shows, stepped once a cell up to sequenceLength.
	 */
	public int level;
	public int sequenceLength = 1;
	/**
	 * The timed effect in force, 0 for none; 4 doubles the fortress energy.
	 */
	public int mode;
	/**
	 * The turn to take at the next cell, -1 for none.
	 */
	public int pendingMove = -1;
	/**
	 * Milliseconds the snake still holds still.
	 */
	public long cooldown;

	private int progress;
	private boolean waiting;
	private int growth;
	private int nextX;
	private int nextY;
	private long modeEnd;
	private long fastUntil;
	private long slowUntil;

	public Player(boolean isPlayer, int id, GameScene scene)
	{
		this.isPlayer = isPlayer;
		this.scene = scene;
		this.gameData = scene.gameData;
		this.facingRight = isPlayer;
		sprite = loadSheet(id);
		// Ids past the table wrap round: id 7 gets the skill of id 1. id must be 1 or more.
		profile.baseSkill = baseSkills[(id - 1) % baseSkills.length];
	}

	public static final Sprite loadSheet(int id)
	{
		return new Sprite("/res/snake.sprite", "/res/snake" + id + ".png");
	}

	/**
	 * Lays the snake out with its head on cell (x, y) facing direction facing and length pieces
	 * behind it, the neck on the head's cell and the tail last.
	 */
	public final void setArea(int x, int y, int length, int facing)
	{
		head = new GridMover(this, (byte) 0, facing);
		head.setTile(x, y);
		pieces.removeAllElements();
		SnakeSegment ahead = head;
		for (int i = 0; i < length; i++)
		{
			// Only the last piece is kind 2, the tail. Piece 0 lies on the head's own cell.
			SnakeSegment node = new SnakeSegment(this, (byte) (i == length - 1 ? 2 : 1), facing);
			node.setNext(ahead);
			place(node, x - stepX[facing] * i, y - stepY[facing] * i);
			pieces.addElement(node);
			ahead = node;
		}
	}

	private static final void place(SnakeSegment node, int x, int y)
	{
		node.tileX = x;
		node.tileY = y;
		// The centre of the cell: cell 3 is at pixel 56.
		node.posX = x * 16 + 8;
		node.posY = y * 16 + 8;
	}

	public final void paint(Graphics g, int x, int y)
	{
		// Tail first, so the nearer pieces and the head paint over it.
		for (int i = pieces.size() - 1; i >= 0; i--)
		{
			((SnakeSegment) pieces.elementAt(i)).draw(g, x, y);
		}
		if (mode != 0)
		{
			sprite.setSequence(SnakeSegment.getShadowSprite(head.facing) - 1);
			sprite.paintAt(g, head.posX + x, head.posY + y);
		}
		head.draw(g, x, y);
	}

	/**
	 * Once a frame while the round is in play. Turns are taken on a cell, before the head leaves
	 * it, so a turn asked for on the way is taken in the next cell; the head leaves a cell only
	 * when the next cell is free.
	 */
	public final void update()
	{
		if (controller != null)
		{
			controller.act();
		}
		long now = Clock.getTime();
		// The timed effect is checked before the hold, so it can end while the snake is held.
		if (mode != 0 && now >= modeEnd)
		{
			mode = 0;
		}
		// While held, the hold runs down by one frame time a frame and the snake stays put; the AI
		// has still acted.
		if (cooldown > 0)
		{
			cooldown -= GameState.frameTime;
			return;
		}
		if (progress == 0)
		{
			if (pendingMove != -1)
			{
				turnNow();
			}
			// The pending turn is taken first. If the cell ahead is blocked, the snake waits on
			// its cell and tries again next frame.
			waiting = findDirection(head.facing) < 0;
			if (waiting)
			{
				return;
			}
			nextX = head.tileX + stepX[head.facing];
			nextY = head.tileY + stepY[head.facing];
		}
		// 2 pixels a frame: a cell takes 8 frames, 4 when fast and 16 when slow; fast and slow
		// together give 2 again.
		int speed = 2;
		if (now < fastUntil)
		{
			speed *= 2;
		}
		if (now < slowUntil)
		{
			speed /= 2;
		}
		head.move(speed);
		head.updateFrame();
		progress += speed;
		if (progress >= 16)
		{
			// progress is reset rather than reduced, so any overshoot past 16 is dropped.
			progress = 0;
			enterCell();
		}
	}

	/**
	 * The head has crossed into the next cell: every piece moves up one cell, the neck under the
	 * head, and what lies there is eaten.
	 */
	private final void enterCell()
	{
		// The tail's cell is kept before the shift, because a new piece grows there.
		SnakeSegment tail = (SnakeSegment) pieces.lastElement();
		int tailX = tail.tileX;
		int tailY = tail.tileY;
		head.setTile(nextX, nextY);
		// From the tail forward, so each piece copies the one ahead before that one moves.
		for (int i = pieces.size() - 1; i > 0; i--)
		{
			SnakeSegment node = (SnakeSegment) pieces.elementAt(i);
			SnakeSegment ahead = (SnakeSegment) pieces.elementAt(i - 1);
			node.facing = ahead.facing;
			place(node, ahead.tileX, ahead.tileY);
			// A piece of the same kind as the one ahead takes its frame; otherwise it takes the
			// frame for its own kind and the new direction.
			node.setAnimId(node.kind == ahead.kind ? ahead.animId : SnakeSegment.getFrameId(node.kind, ahead.facing) - 1);
		}
		SnakeSegment neck = (SnakeSegment) pieces.firstElement();
		neck.facing = head.facing;
		place(neck, nextX, nextY);
		neck.setAnimId(SnakeSegment.getFrameId(neck.kind, neck.facing) - 1);
		if (growth > 0)
		{
			growth--;
			SnakeSegment last = (SnakeSegment) pieces.lastElement();
			SnakeSegment added = new SnakeSegment(this, (byte) 2, last.facing);
			added.setNext(last);
			last.setKind((byte) 1);
			place(added, tailX, tailY);
			pieces.addElement(added);
		}
		// sequenceLength must be at least 1; with 1, level stays 0.
		level = (level + 1) % sequenceLength;

		// Only grid values from 10 to 99 are looked up as food.
		if (scene.grid[nextX][nextY] >= 10 && scene.grid[nextX][nextY] < 100)
		{
			FoodItem item = scene.pieceAt(nextX, nextY);
			if (item != null)
			{
				// The effects apply before the piece leaves the board.
				FoodItem.applyEffects(this, item, scene);
				scene.removePiece(item);
				if (item.edible)
				{
					// Edible food grows one piece, added at the next cell.
					growth++;
				}
			}
		}
	}

	private final void turnNow()
	{
		head.turnTo(pendingMove);
		pendingMove = -1;
	}

	/**
	 * The human's arrow keys.
	 */
	public final void turn(int dir)
	{
		tryMove(dir);
	}

	/**
	 * Asks for a turn at the next cell; turning straight back is refused.
	 */
	public final boolean tryMove(int dir)
	{
		// Turning straight back is refused: facing 1 (left) refuses 2 (right).
		if (dir < 0 || dir == 3 - head.facing)
		{
			return false;
		}
		pendingMove = dir;
		return true;
	}

	/**
	 * dir when the next cell that way is free, -1 when it is off the board, blocked or taken by
	 * a snake.
	 */
	public final int findDirection(int dir)
	{
		int x = head.tileX + stepX[dir];
		int y = head.tileY + stepY[dir];
		// The cells of either snake block, the snake's own body included.
		if (GameScene.isOutOfBounds(x, y) || scene.isBlockedCell(x, y) || covers(scene.mainPanel, x, y) || covers(scene.subPanel, x, y))
		{
			return -1;
		}
		return dir;
	}

	private static final boolean covers(Player player, int x, int y)
	{
		// A snake not yet laid out, with no head, blocks nothing.
		return player != null && player.head != null && (player.touches(x, y) || player.indexAt(x, y) < 0);
	}

	/**
	 * True while the snake is not on its way to the next cell: held, waiting, or resting on a
	 * cell where it may still turn.
	 */
	public final boolean isFrozen()
	{
		return waiting || cooldown > 0 || progress == 0;
	}

	public final boolean touches(int x, int y)
	{
		return head.tileX == x && head.tileY == y;
	}

	/**
	 * Negative when a piece lies on the cell: -1 for the tail, one less for each piece nearer the
	 * head. 0 when the body does not cover it.
	 */
	public final int indexAt(int x, int y)
	{
		for (int i = 0; i < pieces.size(); i++)
		{
			SnakeSegment node = (SnakeSegment) pieces.elementAt(i);
			if (node.tileX == x && node.tileY == y)
			{
				// With 5 pieces the tail (index 4) gives -1 and the neck gives -5, so a result
				// never equals the 0 for no piece.
				return i - pieces.size();
			}
		}
		return 0;
	}

	public final void addScore(int energy)
	{
		fortress.addEnergy(energy);
	}

	public final void addScore(int energy, int extra)
	{
		addScore(energy);
		bonus += extra;
	}

	public final void addSkill(int id, int charges)
	{
		Unit unit = findUnit(id);
		if (unit != null)
		{
			// A skill already held has its charges set, not added to.
			unit.charges = charges;
			return;
		}
		unit = Unit.create(id, charges, this);
		// When Unit.create gives null, nothing is added.
		if (unit != null)
		{
			skills.addElement(unit);
		}
	}

	public final Unit findUnit(int id)
	{
		for (int i = 0; i < skills.size(); i++)
		{
			Unit unit = (Unit) skills.elementAt(i);
			if (unit.itemId == id)
			{
				return unit;
			}
		}
		return null;
	}

	/**
	 * Skills work only while the snake is not held still.
	 */
	public final boolean isRunning()
	{
		return cooldown <= 0;
	}

	/**
	 * While a timed effect shows, no other skill can be used.
	 */
	public final boolean isLocked()
	{
		return mode != 0;
	}

	public final void startTimedEffect(int id, long ms)
	{
		mode = id;
		modeEnd = Clock.getTime() + ms;
	}

	/**
	 * The same effect again lasts longer; another one replaces it.
	 */
	public final void addTimedEffect(int id, long ms)
	{
		if (mode == id)
		{
			// The time is added onto the old end, not counted from now.
			modeEnd += ms;
		}
		else
		{
			startTimedEffect(id, ms);
		}
	}

	/**
	 * Grows the snake by n pieces, one a cell, or cuts n pieces off its tail at once, keeping
	 * two.
	 */
	public final void adjustEnergy(int n)
	{
		if (n > 0)
		{
			growth += n;
			return;
		}
		// Never fewer than two pieces: cutting 5 from 4 leaves 2.
		for (int i = 0; i < -n && pieces.size() > 2; i++)
		{
			pieces.removeElementAt(pieces.size() - 1);
		}
		((SnakeSegment) pieces.lastElement()).setKind((byte) 2);
	}

	/**
	 * The snake moves at half speed for ms more.
	 */
	public final void extendTime(long ms)
	{
		// Slow time adds onto any that is left: with 2000 ms left, 1000 more runs 3000 ms from
		// now.
		slowUntil = Math.max(slowUntil, Clock.getTime()) + ms;
	}

	/**
	 * The snake moves at double speed for ms.
	 */
	public final void setDelay(int ms)
	{
		// Fast time replaces what was left rather than adding to it.
		fastUntil = Clock.getTime() + ms;
	}

	public final void pauseFor(long ms)
	{
		// Replaces any hold that is left.
		cooldown = ms;
	}

	/**
	 * The cheat's end of the snake: it loses n pieces, the kill animation plays and the round goes
	 * to the other side.
	 */
	public final void kill(int n)
	{
		adjustEnergy(-n);
		scene.setState(14);
	}
}
