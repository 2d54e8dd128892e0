/*
 * Plays level 1 and level 9 rounds frame by frame through Phone and checks the duel's rules: the
 * human snake eating, growing and feeding its fortress, its stop at the wall, and how the AI
 * follows its route, picks food and uses its skill. round turns both spawn schedules off, so only
 * food placed with spawnAt is on the board. round also keeps the canvas in game for every
 * Phone.frames call.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Test;

/**
 * The duel itself: snakes, food, fortresses and the AI.
 */
public class DuelTest
{
	private static GameState game;

	private static GameScene round(int level) throws Exception
	{
		GameScene scene = Phone.play(level);
		game = Phone.game;
		// Zero schedules stop timed spawns, so food counts change only through spawnAt and eating.
		scene.ticker.setFoodSchedule(0, 0);
		scene.ticker.setItemSchedule(0, 0);
		return scene;
	}

	/**
	 * Bullets step on their own clock every half second; let them step every frame.
	 */
	private static void hurryBullets(Fortress fortress) throws Exception
	{
		// The bullet list is private, so it is read by reflection. Zeroing lastMoveTime lets each
		// bullet move on the very next frame.
		Vector bullets = (Vector) Phone.field(fortress, "bullets");
		for (int i = 0; i < bullets.size(); i++)
		{
			((MovingSprite) bullets.elementAt(i)).lastMoveTime = 0;
		}
	}

	@Test
	public void humanSteersEatsAndItsFortressFiresAndHits() throws Exception
	{
		GameScene scene = round(1);
		scene.subPanel.pauseFor(600000);
		Player human = scene.mainPanel;
		for (int x = 3; x <= 7; x++)
		{
			// Five foods on row 6, columns 3 to 7, lie on the human's path. After 40 frames the
			// head is at column 7, all five are gone, the tally holds 5 and the body is longer.
			scene.ticker.spawnAt(1, x, 6);
		}
		int food = scene.sprites.size();
		int length = human.pieces.size();
		Phone.frames(game, 8 * 5);
		assertEquals(7, human.head.tileX);
		assertEquals(food - 5, scene.sprites.size());
		assertEquals(5, human.stats.total);
		assertTrue(human.pieces.size() > length);
		assertTrue(EventScript.flags[3]);

		// Key 13 gives facing 0, and the falling tileY shows the head moving toward row 0.
		Phone.press(game, 13);
		Phone.frames(game, 8 * 3);
		assertEquals(0, human.head.facing);
		assertTrue(human.head.tileY < 6);

		// Each of up to 40 frames hurries the player's bullets first, and the loop stops early if
		// the enemy fortress turns low.
		for (int i = 0; i < 40 && !scene.subSlot.isLowOnHealth(); i++)
		{
			hurryBullets(scene.playerSlot);
			Phone.frames(game, 1);
		}
		assertTrue(EventScript.flags[7]);
		assertFalse(scene.subSlot.isLowOnHealth());
	}

	@Test
	public void snakeWaitsAtTheWallAndNeverTurnsBack() throws Exception
	{
		GameScene scene = round(1);
		scene.subPanel.pauseFor(600000);
		Player human = scene.mainPanel;
		assertFalse(human.tryMove(1));
		Phone.press(game, 13);
		// Eighty frames bring the head to row 0, where it stops, frozen, and findDirection(0)
		// gives a negative value. Key 16 then gives facing 2 and frees it.
		Phone.frames(game, 8 * 10);
		assertEquals(0, human.head.tileY);
		assertTrue(human.isFrozen());
		assertTrue(human.findDirection(0) < 0);
		Phone.press(game, 16);
		Phone.frames(game, 8 * 2);
		assertEquals(2, human.head.facing);
		assertFalse(human.isFrozen());
	}

	@Test
	public void aiFollowsItsRouteAndHuntsFood() throws Exception
	{
		GameScene scene = round(1);
		Player ai = scene.subPanel;
		// Waypoints are x, y pairs, (10,2) then (12,2). Any frame touching (10,1) would mean the
		// first leg ran past its waypoint.
		ai.controller.setRoute(new int[] { 10, 2, 12, 2 });
		assertEquals(0, ai.pendingMove);
		// the second leg starts on the first waypoint, without going past it
		boolean overshot = false;
		for (int i = 0; i < 8 * 10 && !ai.touches(12, 2); i++)
		{
			Phone.frames(game, 1);
			overshot |= ai.touches(10, 1);
		}
		assertTrue(ai.touches(12, 2));
		assertFalse(overshot);
		// new food makes it choose its goal again
		scene.ticker.spawnAt(2, 10, 5);
		FoodItem goal = scene.pieceAt(10, 5);
		for (int i = 0; i < 8 * 20 && scene.sprites.contains(goal); i++)
		{
			Phone.frames(game, 1);
		}
		assertFalse(scene.sprites.contains(goal));
	}

	@Test
	public void aiChoosesTheNearestFoodCountingATurnAround() throws Exception
	{
		GameScene scene = round(1);
		Player ai = scene.subPanel;
		ai.pauseFor(600000);
		assertEquals(1, ai.head.facing);
		assertTrue(ai.touches(10, 6));
		// two cells away behind it, and so farther than three cells ahead
		scene.ticker.spawnAt(1, 11, 7);
		scene.ticker.spawnAt(1, 7, 6);
		assertSame(scene.pieceAt(7, 6), Phone.field(ai.controller, "goal"));
	}

	@Test
	public void aiSavesItsFortressWithItsOwnSkill() throws Exception
	{
		GameScene scene = round(9);
		Player ai = scene.subPanel;
		// The AI's fortress is brought low first. The loop then waits up to 100 frames for the AI
		// to enter mode 4.
		scene.subSlot.takeDamage(-3);
		assertTrue(scene.subSlot.isLowOnHealth());
		// opponent 4's own skill 8 doubles its fortress energy
		assertNotNull(ai.findUnit(8));
		for (int i = 0; i < 100 && ai.mode != 4; i++)
		{
			Phone.frames(game, 1);
		}
		assertEquals(4, ai.mode);
	}
}
