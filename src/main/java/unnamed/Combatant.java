package unnamed;

/**
 * A screen area that a touch activates: GameController.pointerPressed hands a touch inside it to
 * activate().
 */
public interface Combatant 
{
	public boolean activate();

	public int getTouchX();

	public int getTouchY();

	public int getTouchWidth();

	public int getTouchHeight();
}
