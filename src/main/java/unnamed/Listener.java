package unnamed;

/**
 * Hears food pieces being placed on and taken off the board.
 */
public interface Listener
{
	void onGoalAdded(FoodItem goal);

	void onGoalRemoved(FoodItem goal);
}
