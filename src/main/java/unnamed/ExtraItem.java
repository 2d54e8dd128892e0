package unnamed;

/**
 * An overlay sprite that a level script plays over the board.
 */
public final class ExtraItem
{
	public int id;
	public Sprite sprite;
	public boolean active;
	public int sequence;
	public int x;
	public int y;
}
