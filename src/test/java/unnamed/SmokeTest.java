package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class SmokeTest
{
	@Test
	public void storyOpens() throws Exception
	{
		GameState game = Phone.menu();
		Phone.keys(game, new int[] { 17 });
		assertNotNull(game.controller.currentScreen);
	}
}
