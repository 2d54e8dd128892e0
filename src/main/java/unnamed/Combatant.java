package unnamed;

/**
 * Read-only view of a fighting unit's state.
 */
public interface Combatant 
{
	public boolean isAlive();

	public int getHealth();

	public int getMaxHealth();

	public int getSpeed();

	public int getLevel();
}
