package unnamed;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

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
		if (midlet != null)
		{
			return;
		}
		Headless headless = new Headless();
		Field field = Headless.class.getDeclaredField("emulator");
		field.setAccessible(true);
		Common common = (Common) field.get(headless);
		List params = new ArrayList();
		params.add("--rms");
		params.add("memory");
		common.initParams(params, new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
		MIDletBridge.setThreadMIDletContext(new MIDletContext());
		MIDletBridge.getRecordStoreManager().init(MIDletBridge.getMicroEmulator());
		midlet = new GameMidlet();
		MIDletBridge.setCurrentMIDlet(midlet);
	}

	/**
	 * A canvas past the splash, on the main menu.
	 */
	static GameState menu() throws Exception
	{
		start();
		GameState game = new GameState(midlet);
		GameState.setState(1);
		return game;
	}

	static void frames(GameState game, int n)
	{
		for (int i = 0; i < n; i++)
		{
			game.update();
		}
	}

	static void keys(GameState game, int[] keys)
	{
		for (int i = 0; i < keys.length; i++)
		{
			game.handleKey(keys[i]);
			game.update();
		}
	}
}
