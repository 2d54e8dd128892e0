package unnamed;

/**
 * A screen that the game loop steps once per frame.
 */
public interface Scene
{
	void update();
}
