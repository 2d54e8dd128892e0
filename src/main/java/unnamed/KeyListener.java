package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A box laid over the screen that takes the keys, the updates and the painting while it is open.
 */
public interface KeyListener extends DialogListener
{
	boolean onKey(int key);

	void onUpdate();

	void paint(Graphics g);
}
