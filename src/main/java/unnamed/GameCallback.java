package unnamed;

/**
 * Marks the parts that GameState drives from its loop: the game world and the purchase screen.
 */
public interface GameCallback
{
}
