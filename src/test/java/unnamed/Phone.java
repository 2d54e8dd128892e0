package unnamed;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Assert;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;

/**
 * Test helper: a headless MicroEmulator device with the game's MIDlet as the current one, so that
 * images, fonts, resources and record stores work; the game is then stepped frame by frame from
 * the test, without the MIDlet's own loop.
 */
final class Phone
{
	static GameMidlet midlet;

	static synchronized void start() throws Exception
	{
		// One emulator per JVM; later calls reuse it.
		if (midlet != null)
		{
			return;
		}
		Headless headless = new Headless();
		// Headless keeps its emulator in a private field, so the field is read by reflection to
		// pass the start parameters.
		Field field = Headless.class.getDeclaredField("emulator");
		field.setAccessible(true);
		Common common = (Common) field.get(headless);
		List params = new ArrayList();
		// With --rms memory, record stores live only in memory. Saves last for this JVM and are
		// shared by every test in it.
		params.add("--rms");
		params.add("memory");
		common.initParams(params, new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
		// The context is bound to the calling thread, so the game has to be called from this
		// thread.
		MIDletBridge.setThreadMIDletContext(new MIDletContext());
		MIDletBridge.getRecordStoreManager().init(MIDletBridge.getMicroEmulator());
		midlet = new GameMidlet();
		MIDletBridge.setCurrentMIDlet(midlet);
		// An off-screen 240 by 320 target for paint.
		screen = Image.createImage(240, 320).getGraphics();
	}

	private static Graphics screen;

	/**
	 * A new canvas past the splash, on the main menu, with level as the saved level.
	 */
	static GameState menu(int level) throws Exception
	{
		start();
		// Made current again for each new canvas.
		MIDletBridge.setCurrentMIDlet(midlet);
		screen = Image.createImage(240, 320).getGraphics();
		GameState game = new GameState(midlet);
		// State 1 is past the splash.
		GameState.setState(1);
		GameController.setLevel(level);
		return game;
	}

	/**
	 * n frames as the MIDlet's loop runs them: update, then paint.
	 */
	static void frames(GameState game, int n)
	{
		for (int i = 0; i < n; i++)
		{
			// Update, then paint, in the order of the MIDlet's loop.
			game.update();
			game.paint(screen);
		}
	}

	static void press(GameState game, int key)
	{
		game.handleKey(key);
		// One frame, so the key takes effect.
		frames(game, 1);
	}

	static Object field(Object owner, String name) throws Exception
	{
		// Only fields declared by the object's own class are found, not inherited ones.
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	static int state(GameScene scene) throws Exception
	{
		return ((Integer) field(scene, "state")).intValue();
	}

	/**
	 * Turns the pages of talks and waits out text boxes until the scene reaches state, at most
	 * limit frames.
	 */
	static void until(GameState game, int state, int limit) throws Exception
	{
		// Fails through the assert below if the state is not reached within limit frames.
		for (int i = 0; i < limit && state(game.controller.currentScreen) != state; i++)
		{
			if (((Boolean) field(game.controller, "talkActive")).booleanValue())
			{
				game.handleKey(19);
			}
			frames(game, 1);
		}
		Assert.assertEquals(state, state(game.controller.currentScreen));
	}

	/**
	 * The canvas of the last round that play opened.
	 */
	static GameState game;

	/**
	 * From the main menu into the play of level's story round.
	 */
	static GameScene play(int level) throws Exception
	{
		game = menu(level);
		press(game, 17);
		until(game, 4, 2000);
		return game.controller.currentScreen;
	}
}
