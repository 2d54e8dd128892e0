/*
 * Shows the GameState canvas and drives it from its own thread: each pass updates it, repaints it
 * and sleeps out the rest of GameState.frameTime. Pausing or destroying only clears running, so
 * the loop stops at its next check; startApp keeps the canvas and starts a thread only while
 * running is clear.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet the phone starts: it shows the GameState canvas and runs its loop, an update and a
 * repaint every GameState.frameTime milliseconds.
 */
public final class GameMidlet extends MIDlet implements Runnable
{
	private GameState canvas;
	private volatile boolean running;

	protected final void startApp()
	{
		if (canvas == null)
		{
			canvas = new GameState(this);
		}
		Display.getDisplay(this).setCurrent(canvas);
		if (!running)
		{
			running = true;
			new Thread(this).start();
		}
	}

	protected final void pauseApp()
	{
		running = false;
	}

	protected final void destroyApp(boolean unconditional)
	{
		running = false;
	}

	public final void notifyExit()
	{
		destroyApp(true);
		notifyDestroyed();
	}

	public final void run()
	{
		while (running)
		{
			long start = System.currentTimeMillis();
			try
			{
				canvas.update();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			canvas.repaint();
			canvas.serviceRepaints();
			// Work of 30 ms against a frameTime of 50 leaves 20 ms of sleep; an overlong frame
			// still sleeps 1 ms.
			long rest = GameState.frameTime - (System.currentTimeMillis() - start);
			try
			{
				Thread.sleep(rest > 1 ? rest : 1);
			}
			catch (InterruptedException e)
			{
				return;
			}
		}
	}
}
