/*
 * Walks the main menu: 14 then 17 enters challenge with the scene at state -1, and 18 comes back.
 * 13 then 17 picks exit, which clears the MIDlet's running flag.
 */
package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Field;

import org.junit.Test;


public class MainMenuTest
{
	@Test
	public void mainMenuOpensChallengeComesBackAndExits() throws Exception
	{
		GameState game = Phone.menu(1);
		Phone.press(game, 14);
		Phone.press(game, 17);
		assertTrue(game.controller.challengeMode);
		assertEquals(-1, Phone.state(game.controller.currentScreen));
		Phone.press(game, 18);
		Phone.frames(game, 1);
		assertNull(game.controller.currentScreen);
		Phone.press(game, 13);
		Field running = GameMidlet.class.getDeclaredField("running");
		running.setAccessible(true);
		running.setBoolean(Phone.midlet, true);
		Phone.press(game, 17);
		assertFalse(running.getBoolean(Phone.midlet));
	}
}
