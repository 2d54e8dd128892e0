package unnamed;

/**
 * Callback pair for a scroll amount and a confirmed option index.
 */
public interface InputListener 
{
	void onScroll(int delta);
	void onConfirm(int opt);
}
