package unnamed;

/**
 * The opponents that challenge mode offers in its level menu.
 */
public final class LevelData
{
	/**
	 * Snake ids of the opponents, in menu order.
	 */
	private static final int[] opponentIds = { 1, 2, 3, 4, 5 };

	public static Character[] entries;

	/**
	 * Each opponent walks its own copy of the snake sheet, coloured by its id, and shows its
	 * portrait h_id.
	 */
	public static final void init()
	{
		entries = new Character[opponentIds.length];
		for (int i = 0; i < opponentIds.length; i++)
		{
			int id = opponentIds[i];
			entries[i] = new Character(Player.loadSheet(id), id);
			entries[i].image = GameUtil.loadImage("/res/h_" + id + ".png");
		}
	}
}
