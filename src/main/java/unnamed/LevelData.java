package unnamed;

/**
 * The snakes that challenge mode offers the player in its level menu.
 */
public final class LevelData
{
	/**
	 * Snake ids the player can choose, in menu order.
	 */
	private static final int[] snakeIds = { 1, 2, 3, 4, 5 };

	public static Character[] entries;

	/**
	 * Each snake walks its own copy of the snake sheet, coloured by its id, and shows its
	 * portrait h_id.
	 */
	public static final void init()
	{
		// entries is null until init runs; each call loads a new sheet and image for every snake.
		entries = new Character[snakeIds.length];
		for (int i = 0; i < snakeIds.length; i++)
		{
			int id = snakeIds[i];
			entries[i] = new Character(Player.loadSheet(id), id);
			// A missing portrait leaves image null, because loadImage returns null.
			entries[i].image = GameUtil.loadImage("/res/h_" + id + ".png");
		}
	}
}
