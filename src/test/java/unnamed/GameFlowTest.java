/*
 * Runs whole player flows on one GameState canvas, sending key codes with handleKey and stepping
 * frames through Phone. It checks where each flow ends: splash and sound choice, story and
 * challenge starts, won and lost rounds, a race, the pause menu, purchases answered unpaid, saved
 * progress and story script effects. Progress lives in static fields of GameController and
 * GameState, so each test sets its level through Phone.menu or Phone.play, and tests that change
 * saved totals put them back. Scene states are read by reflection. Here 4 is play, 5 the result, 6
 * the menu opened from play or result, and 7 the shop.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/**
 * The jobs a player does, through GameState as the MIDlet runs it: keys in, frames stepped.
 */
public class GameFlowTest
{
	@Test
	public void splashTakesTheSoundChoiceThenOpensTheMainMenu() throws Exception
	{
		Phone.start();
		GameState game = new GameState(Phone.midlet);
		// soundOn starts false, so turning it on can only come from the soft key.
		GameState.soundOn = false;
		// the device's left soft key
		game.keyPressed(-6);
		Phone.frames(game, 1);
		assertTrue(GameState.soundOn);
		// The controller is created only after the splash has run its frames, so the test waits at
		// most 100 frames for it.
		for (int i = 0; i < 100 && game.controller == null; i++)
		{
			Phone.frames(game, 1);
		}
		assertNotNull(game.controller);
		// screen 0 is the main menu; the activation test expects the same value after returning.
		assertEquals(0, ((Integer) Phone.field(game, "screen")).intValue());
	}

	@Test
	public void storyRunsTitlePanelIntroAndPlay() throws Exception
	{
		GameState game = Phone.menu(1);
		// Key 17 on the first main menu entry starts the story, with challengeMode left off.
		Phone.press(game, 17);
		GameScene scene = game.controller.currentScreen;
		assertFalse(game.controller.challengeMode);
		Phone.until(game, 4, 2000);
		assertNotNull(scene.mainPanel);
		assertNotNull(scene.subPanel);
		assertEquals(2, scene.sprites.size());
	}

	@Test
	public void challengeGivesThePlayerTheChosenSnakeAndRefusesAClosedLevel() throws Exception
	{
		GameState game = Phone.menu(1);
		// Key 14 then 17 opens challenge, as MainMenuTest also shows; 14 then 17 again picks the
		// second snake.
		Phone.press(game, 14);
		Phone.press(game, 17);
		Phone.press(game, 14);
		Phone.press(game, 17);
		Phone.until(game, 4, 2000);
		GameScene scene = game.controller.currentScreen;
		// the chosen snake 2's own skill is the player's; the script's opponent 1 has its own
		assertEquals(6, scene.mainPanel.profile.baseSkill);
		assertEquals(5, scene.subPanel.profile.baseSkill);
		// The closed level raises a dialog, and confirming it with 17 leaves no current screen.
		assertTrue(((Boolean) Phone.field(game, "dialogShown")).booleanValue());
		Phone.press(game, 17);
		Phone.frames(game, 1);
		assertNull(game.controller.currentScreen);
	}

	@Test
	public void wonRoundShowsResultSavesAndOpensTheNextLevel() throws Exception
	{
		GameScene scene = Phone.play(1);
		GameState game = Phone.game;
		// each time threshold passed adds 100
		scene.thresholds = new int[] { 100000, 0 };
		// The same takeDamage(-5) on the player's own fortress, in the next test, loses the round
		// instead.
		scene.subSlot.takeDamage(-5);
		Phone.until(game, 5, 500);
		assertFalse(scene.roundLost);
		assertEquals(200 + scene.mainPanel.bonus + scene.mainPanel.stats.total, ((Integer) Phone.field(scene, "score")).intValue());
		Phone.press(game, 17);
		Phone.frames(game, 1);
		// Confirming the result raises the level to 2 in the controller and in SaveStore record 1,
		// and builds a new scene.
		assertEquals(2, GameController.getLevel());
		assertEquals(2, SaveStore.load(1)[0]);
		assertNotSame(scene, game.controller.currentScreen);
		assertNotNull(game.controller.currentScreen);
	}

	@Test
	public void lostRoundOpensTheEndMenuAndRetries() throws Exception
	{
		GameScene scene = Phone.play(1);
		GameState game = Phone.game;
		scene.playerSlot.takeDamage(-5);
		Phone.until(game, 5, 500);
		assertTrue(scene.roundLost);
		Phone.press(game, 17);
		// After a lost result, 17 opens state 6 with subState 3. Confirming there drops the snakes
		// at once, and they are back when play restarts.
		assertEquals(6, Phone.state(scene));
		assertEquals(3, ((Integer) Phone.field(scene, "subState")).intValue());
		game.handleKey(17);
		assertNull(scene.mainPanel);
		Phone.until(game, 4, 2000);
		assertNotNull(scene.mainPanel);
	}

	@Test
	public void raceIsWonOnTheEndCell() throws Exception
	{
		GameState game = Phone.menu(3);
		Phone.press(game, 17);
		// level 3 offers the shop before play
		Phone.until(game, 7, 2000);
		// Key 18 leaves the shop straight into play, state 4, in race mode 1.
		Phone.press(game, 18);
		GameScene scene = game.controller.currentScreen;
		assertEquals(4, Phone.state(scene));
		assertEquals(1, scene.mode);
		// The AI is held still, so only the human can reach the end cell.
		scene.subPanel.pauseFor(60000);
		for (int i = 0; i < 400 && Phone.state(scene) == 4; i++)
		{
			// Key 14 is sent only while the head is at column 11 facing 2, which turns it onto the
			// column that holds the end cell (11, 6).
			if (scene.mainPanel.head.tileX == 11 && scene.mainPanel.head.facing == 2)
			{
				game.handleKey(14);
			}
			Phone.frames(game, 1);
		}
		assertTrue(scene.mainPanel.touches(11, 6));
		assertFalse(scene.roundLost);
	}

	@Test
	public void pauseMenuSwitchesSoundShowsHelpAsksBeforeExitAndResumes() throws Exception
	{
		GameScene scene = Phone.play(1);
		GameState game = Phone.game;
		Phone.press(game, 17);
		assertEquals(6, Phone.state(scene));
		boolean sound = GameState.soundOn;
		// 12 shop, 2 resume, 9 restart, 10 sound, 5 help, 11 exit
		Phone.press(game, 14);
		Phone.press(game, 14);
		Phone.press(game, 14);
		Phone.press(game, 17);
		Phone.press(game, 17);
		assertEquals(!sound, GameState.soundOn);
		Phone.press(game, 18);
		Phone.press(game, 14);
		Phone.press(game, 17);
		assertEquals(2, ((Integer) Phone.field(scene, "subState")).intValue());
		ScrollView help = (ScrollView) Phone.field(scene, "scrollArea");
		Phone.press(game, 14);
		// In help, 14 scrolls the text by one step, so scrollOffset becomes 1.
		assertEquals(1, help.scrollOffset);
		Phone.press(game, 18);
		assertEquals(0, ((Integer) Phone.field(scene, "subState")).intValue());
		Phone.press(game, 14);
		Phone.press(game, 17);
		// Confirming exit raises the exit dialog, and 18 dismisses it without leaving the round.
		assertTrue(((Boolean) Phone.field(game, "dialogShown")).booleanValue());
		Phone.press(game, 18);
		assertFalse(((Boolean) Phone.field(game, "dialogShown")).booleanValue());
		// From exit, four presses of 13 climb back to resume, the second entry, and 17 returns to
		// play.
		Phone.press(game, 13);
		Phone.press(game, 13);
		Phone.press(game, 13);
		Phone.press(game, 13);
		Phone.press(game, 17);
		assertEquals(4, Phone.state(scene));
	}

	@Test
	public void shopPurchaseIsAnsweredUnpaidAndReturnsToTheShop() throws Exception
	{
		GameScene scene = Phone.play(1);
		GameState game = Phone.game;
		// The second 17 picks the first pause entry, the shop, giving state 7.
		Phone.press(game, 17);
		Phone.press(game, 17);
		assertEquals(7, Phone.state(scene));
		// levelStars[2] is kept to show afterwards that the purchase added nothing.
		int bought = GameController.levelStars[2];
		// The first 17 opens the purchase and the second sends it. The sender answers it as failed
		// on a later update, which the two frames supply, and 18 closes it.
		Phone.press(game, 17);
		assertTrue(((Boolean) Phone.field(game, "purchaseOpen")).booleanValue());
		Phone.press(game, 17);
		Phone.frames(game, 2);
		Phone.press(game, 18);
		assertFalse(((Boolean) Phone.field(game, "purchaseOpen")).booleanValue());
		assertEquals(bought, GameController.levelStars[2]);
		assertEquals(0, GameController.totalScore);
		assertEquals(7, Phone.state(scene));
		Phone.press(game, 18);
		assertEquals(6, Phone.state(scene));
	}

	@Test
	public void activationAtLevelFourIsAnsweredUnpaidAndGoesBackToTheMainMenu() throws Exception
	{
		// At level 4 choosing play opens a purchase at once. The failed answer leaves isAllDone
		// false and returns to screen 0 with no scene.
		GameState game = Phone.menu(4);
		Phone.press(game, 17);
		Phone.frames(game, 2);
		assertTrue(((Boolean) Phone.field(game, "purchaseOpen")).booleanValue());
		Phone.press(game, 17);
		Phone.frames(game, 2);
		Phone.press(game, 18);
		Phone.frames(game, 1);
		assertFalse(GameController.isAllDone());
		assertNull(game.controller.currentScreen);
		assertEquals(0, ((Integer) Phone.field(game, "screen")).intValue());
	}

	@Test
	public void progressIsSavedAndLoadedAcrossARestart() throws Exception
	{
		Phone.menu(3);
		// The stars, total and high score are saved through saveProgress and saveGame, then wiped
		// in memory. A new GameController must read them back.
		GameController.levelStars[1] = 2;
		GameController.totalScore = 7;
		GameController.highScore = 450;
		GameController.saveProgress();
		GameController.saveGame();
		GameController.levelStars = new int[10];
		GameController.totalScore = 0;
		GameController.highScore = 0;
		try
		{
			new GameController();
			assertEquals(3, GameController.getLevel());
			assertEquals(2, GameController.levelStars[1]);
			assertEquals(7, GameController.totalScore);
			assertEquals(450, GameController.highScore);
		}
		finally
		{
			// Zeros are saved back here, so later tests load an empty record.
			GameController.levelStars = new int[10];
			GameController.totalScore = 0;
			GameController.saveProgress();
		}
	}

	@Test
	public void storyScriptsShowTalkTextBoxImageAndOverlay() throws Exception
	{
		GameState game = Phone.menu(5);
		Phone.press(game, 17);
		// Level 5's script sets skipScreen and starts a talk as soon as play is chosen.
		assertTrue(GameController.skipScreen);
		assertTrue(((Boolean) Phone.field(game.controller, "talkActive")).booleanValue());
		GameScene scene = game.controller.currentScreen;
		boolean overlay = false;
		for (int i = 0; i < 400 && Phone.state(scene) != 4; i++)
		{
			// The overlay shows only for some frames, so it is ORed across the loop; it must be
			// gone once play starts.
			overlay |= ((Boolean) Phone.field(scene, "hasOverlay")).booleanValue();
			if (((Boolean) Phone.field(game.controller, "talkActive")).booleanValue())
			{
				game.handleKey(19);
			}
			Phone.frames(game, 1);
			// the overlay plays on the sprite's own clock
			Thread.sleep(10);
		}
		assertTrue(overlay);
		assertFalse(GameController.skipScreen);
		assertFalse(((Boolean) Phone.field(scene, "hasOverlay")).booleanValue());

		// Level 1's script types a message box. Key 19 is sent every frame until messageActive is
		// seen.
		game = Phone.menu(1);
		Phone.press(game, 17);
		scene = game.controller.currentScreen;
		boolean typed = false;
		for (int i = 0; i < 400 && !typed; i++)
		{
			typed = ((Boolean) Phone.field(scene, "messageActive")).booleanValue();
			game.handleKey(19);
			Phone.frames(game, 1);
		}
		assertTrue(typed);

		// On level 2, key 19 is sent only until the active dialog's image is seen, so the image is
		// not skipped.
		game = Phone.menu(2);
		Phone.press(game, 17);
		scene = game.controller.currentScreen;
		boolean shown = false;
		for (int i = 0; i < 100 && !shown; i++)
		{
			EventScript script = (EventScript) Phone.field(scene, "activeDialog");
			shown = script != null && script.imageShown;
			if (!shown)
			{
				game.handleKey(19);
			}
			Phone.frames(game, 1);
		}
		assertTrue(shown);
	}
}
