/*
 * Checks the rules beneath the flows one part at a time: event scripts and conditions, skills and
 * cooldowns, fortress charge and hits, spawn schedules, array serialization, sprite tables, text
 * wrapping and typing, and config reading. Tests that call script or spawner methods directly use
 * emptyBoard, a bare level-1 scene built and reset by hand. Tests that need snakes use round, a
 * real round with timed food off and the AI paused. Spawn timing is driven by Clock.advance, not
 * by waiting.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Arrays;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/**
 * The rules the jobs rest on.
 */
public class RulesTest
{
	/**
	 * A level-1 scene with an empty board and no snakes.
	 */
	private static GameScene emptyBoard() throws Exception
	{
		GameState game = Phone.menu(1);
		// Only the canvas's controller is needed; the scene is built apart from it and reset by
		// hand.
		GameScene scene = new GameScene(game.controller, 1);
		scene.reset();
		return scene;
	}

	/**
	 * The spawn roll is unseeded and a roll onto a taken tile spawns nothing, so a test that
	 * counts spawns clears the tiles that earlier spawns took.
	 */
	private static void clearGrid(GameScene scene)
	{
		for (int x = 0; x < scene.grid.length; x++)
			Arrays.fill(scene.grid[x], 0);
	}

	private static GameState game;

	private static GameScene round() throws Exception
	{
		GameScene scene = Phone.play(1);
		game = Phone.game;
		scene.ticker.setFoodSchedule(0, 0);
		// A paused AI cannot move or use skills that would change what the skill and fortress
		// checks measure.
		scene.subPanel.pauseFor(600000);
		return scene;
	}

	@Test
	public void eventScriptReadsSettingsEventsAndTables() throws Exception
	{
		GameScene scene = emptyBoard();
		// Settings in /test/events.txt fill the scene's fields. configReadsKeysValuesAndLines
		// shows the same file holding bg=caodi and setTime with 60 as its second value.
		EventScript.loadScript("/test/events.txt", scene);
		assertEquals("caodi", scene.skinName);
		assertEquals(2, scene.zoneId);
		assertEquals(1, scene.mode);
		assertEquals(60, scene.thresholds[1]);
		assertEquals(101, scene.savedGrid[1][1]);
		assertEquals(-1, scene.savedGrid[0][2]);
		// an event whose root is empty is left out; a trigger fires once
		assertFalse(scene.showDialog(4));
		assertTrue(scene.showDialog(3));
		assertFalse(scene.showDialog(3));
		// a looping event can fire again once it has run
		scene.update();
		assertTrue(scene.showDialog(3));
		// a missing file is reported and skipped
		EventScript.loadScript("/test/none.txt", scene);
		assertFalse(EventScript.flags[3]);
	}

	@Test
	public void eventScriptConditionsPickTheirBranch() throws Exception
	{
		GameScene scene = emptyBoard();
		scene.zoneId = 2;
		// zoneId 2 is what getAiGrade() returns, as the first check shows. In the first block 2 >
		// 1 writes 101 at (1,1). isBox() reads 0, so !=0 is false and the else writes 104. 2 > 5
		// is false with no else, so only the last line writes 106.
		EventScript script = new EventScript(new String[] { "if getAiGrade()>1", "addCollide:1,1,1", "else", "addCollide:2,2,2", "endIf",
				"if isBox()!=0", "addCollide:3,3,3", "else", "addCollide:4,4,4", "endIf",
				"if getAiGrade()>5", "addCollide:5,5,5", "endIf", "addCollide:6,6,6" }, scene);
		assertTrue(script.evaluateCondition("getAiGrade()=2"));
		assertFalse(script.evaluateCondition("getAiGrade()<2"));
		assertTrue(script.evaluateCondition("getAiGrade()>=2"));
		assertFalse(script.evaluateCondition("getAiGrade()<=1"));
		assertTrue(script.evaluateCondition("isBox()=0"));
		// A condition with no comparison operator is false.
		assertFalse(script.evaluateCondition("getAiGrade()"));
		while (script.hasMore())
		{
			script.executeCommand();
			script.advance(1);
		}
		// Each addCollide:x,y,n leaves 100 + n in grid[x][y].
		assertEquals(101, scene.grid[1][1]);
		assertEquals(0, scene.grid[2][2]);
		assertEquals(0, scene.grid[3][3]);
		assertEquals(104, scene.grid[4][4]);
		// a false condition with no else goes on after endIf
		assertEquals(0, scene.grid[5][5]);
		assertEquals(106, scene.grid[6][6]);
	}

	@Test
	public void eventScriptStopsAtAHaltingCommandInABranchAndReturnsToItsStart() throws Exception
	{
		GameScene scene = emptyBoard();
		scene.zoneId = 2;
		// The first update runs addCollide 1 and stops at the tip inside the true branch. The
		// second runs addCollide 2, skips the else and stops at the tip after endIf. The third
		// reaches return, starts over and writes 101 again after the test cleared it.
		EventScript script = new EventScript(new String[] { "addCollide:1,1,1", "if getAiGrade()>1", "tip", "addCollide:2,2,2", "else",
				"addCollide:3,3,3", "endIf", "tip", "return" }, scene);
		// triggerId 3 is the number showDialog(3) fires.
		script.triggerId = 3;
		scene.addDialog(script);
		assertTrue(scene.showDialog(3));
		scene.update();
		assertEquals(101, scene.grid[1][1]);
		assertEquals(0, scene.grid[2][2]);
		scene.update();
		assertEquals(102, scene.grid[2][2]);
		assertEquals(0, scene.grid[3][3]);
		scene.grid[1][1] = 0;
		scene.update();
		assertEquals(101, scene.grid[1][1]);
	}

	@Test
	public void skillsSpendChargesHoldTheirCooldownAndApplyTheirEffects() throws Exception
	{
		GameScene scene = round();
		Player human = scene.mainPanel;
		// base skill 7 on key 2: the opponent is slowed, a 12 s cooldown
		Phone.press(game, 2);
		assertEquals(7, human.mode);
		Phone.frames(game, 41);
		assertEquals(0, human.mode);
		Phone.press(game, 2);
		assertEquals(0, human.mode);
		Phone.frames(game, 200);
		Phone.press(game, 2);
		assertEquals(7, human.mode);
		Phone.frames(game, 41);

		// stage skill 4 on '*' charges the fortress, one charge
		int energy = scene.playerSlot.energy;
		// Without skill 4, '*' changes nothing. addSkill(4, 1) adds a fifth skill with one charge,
		// which adds 5 energy and leaves 0 charges.
		Phone.press(game, 10);
		assertEquals(energy, scene.playerSlot.energy);
		human.addSkill(4, 1);
		assertEquals(5, human.skills.size());
		Phone.press(game, 10);
		assertEquals(energy + 5, scene.playerSlot.energy);
		assertEquals(0, human.findUnit(4).charges);

		// stage skill 3 on 8 clears the food
		human.addSkill(3, 1);
		Phone.frames(game, 41);
		// The food must be there first for the clear to show.
		assertTrue(scene.sprites.size() > 0);
		Phone.press(game, 8);
		assertEquals(0, scene.sprites.size());

		// stage skill 1 on 4 cuts three pieces, keeping two
		human.addSkill(1, 1);
		Phone.frames(game, 41);
		Phone.press(game, 4);
		assertEquals(2, human.pieces.size());
	}

	@Test
	public void fortressCarriesChargeDoublesInModeFourAndLosesHealthToHits() throws Exception
	{
		GameScene scene = round();
		Fortress mine = scene.playerSlot;
		Vector bullets = (Vector) Phone.field(mine, "bullets");
		// Each 5 energy makes one bullet: 12 gives 2, 3 more make 15 and a third. With effect 4
		// active the next 3 count double, so energy reaches 21 and a fourth bullet.
		mine.addEnergy(12);
		assertEquals(2, bullets.size());
		mine.addEnergy(3);
		assertEquals(3, bullets.size());
		scene.mainPanel.addTimedEffect(4, 1000);
		mine.addEnergy(3);
		assertEquals(21, mine.energy);
		assertEquals(4, bullets.size());

		Fortress theirs = scene.subSlot;
		for (int hit = 0; hit < 3; hit++)
		{
			// Each pass puts the front bullet at x 180, where tryHit reports a hit, and three hits
			// bring the enemy low.
			MovingSprite bullet = (MovingSprite) bullets.elementAt(0);
			bullet.posX = 180;
			assertTrue(Fortress.tryHit(mine, theirs));
		}
		assertTrue(theirs.isLowOnHealth());
		// takeDamage(9) clears the low state again.
		theirs.takeDamage(9);
		assertFalse(theirs.isLowOnHealth());
		assertFalse(Fortress.tryHit(theirs, mine));
	}

	@Test
	public void spawnerPlacesFoodAndItemsOnItsSchedules() throws Exception
	{
		GameScene scene = emptyBoard();
		Clock clock = new Clock();
		scene.ticker.setFoodSchedule(3000, 2000);
		scene.ticker.setItemSchedule(3000, 0);
		// At 3001 both schedules are due, but only the food appears.
		clock.advance(3001);
		scene.ticker.tick();
		assertEquals(1, scene.sprites.size());
		assertTrue(((FoodItem) scene.sprites.elementAt(0)).edible);
		// the food interval has fallen to its floor of 2000; the item one waits its turn
		clock.advance(1000);
		clearGrid(scene);
		scene.ticker.tick();
		assertEquals(2, scene.sprites.size());
		assertFalse(((FoodItem) scene.sprites.elementAt(1)).edible);
		// At 5501 the food, last placed at 3001 with its interval at the 2000 floor, is due again.
		clock.advance(1500);
		clearGrid(scene);
		scene.ticker.tick();
		assertEquals(3, scene.sprites.size());
		scene.ticker.setFoodSchedule(0, 0);
		scene.ticker.setItemSchedule(0, 0);
		// With both schedules zeroed, 10000 ms later the count is still 3.
		clock.advance(10000);
		scene.ticker.tick();
		assertEquals(3, scene.sprites.size());
	}

	@Test
	public void arraysSurviveARoundTrip() throws Exception
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// Values are read back in the order they were written. A null int array comes back null,
		// and an empty boolean array comes back with length 0.
		ArraySerializer.writeIntArray(out, new int[] { 7, -2, 300 });
		ArraySerializer.writeBooleanArray(out, new boolean[] { true, false });
		ArraySerializer.writeIntArray(out, null);
		ArraySerializer.writeBooleanArray(out, new boolean[0]);
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
		int[] ints = ArraySerializer.readIntArray(in);
		assertEquals(3, ints.length);
		assertEquals(-2, ints[1]);
		assertEquals(300, ints[2]);
		boolean[] flags = ArraySerializer.readBooleanArray(in);
		assertTrue(flags[0]);
		assertFalse(flags[1]);
		assertNull(ArraySerializer.readIntArray(in));
		assertEquals(0, ArraySerializer.readBooleanArray(in).length);
	}

	@Test
	public void spriteLoadsItsTablesAndStepsOnItsClock() throws Exception
	{
		Phone.start();
		// The table gives six frames and a span of 40 for frame 0. About 150 ms later update moves
		// to frame 1, next wraps from frame 5 to 0, and sequence 1 is out of range.
		Sprite sprite = new Sprite("/res/killEnemy.sprite", "/res/killEnemy.png");
		assertTrue(sprite.loaded);
		assertEquals(6, sprite.getFrameCount());
		assertEquals(40, sprite.getFrameSpanX(0, 0));
		sprite.update();
		assertEquals(0, sprite.frameIndex);
		Thread.sleep(150);
		sprite.update();
		assertEquals(1, sprite.frameIndex);
		sprite.setFrame(5);
		sprite.next();
		assertEquals(0, sprite.frameIndex);
		try
		{
			sprite.setSequence(1);
			fail();
		}
		catch (IndexOutOfBoundsException e)
		{
		}
		// A missing file leaves loaded false instead of throwing.
		Sprite missing = new Sprite("/res/none.sprite", (Image) null);
		assertFalse(missing.loaded);
	}

	@Test
	public void textBlocksWrapByCharacterAndSkipColourTags() throws Exception
	{
		Phone.start();
		// With the same arguments, "abcde" takes 3 lines and "a^bc^d" takes 2 because its tags are
		// not counted. Two short lines stay 2, and null gives null.
		assertEquals(3, TextBlock.wrapText(new String[] { "abcde" }, 20, 8, 2, 0).length);
		assertEquals(2, TextBlock.wrapText(new String[] { "a^bc^d" }, 20, 8, 2, 0).length);
		assertEquals(2, TextBlock.wrapText(new String[] { "ab", "c" }, 20, 8, 2, 0).length);
		assertNull(TextBlock.wrapText(null, 20, 8, 2, 0));
	}

	@Test
	public void textBoxTypesAShortTextOfManyLines() throws Exception
	{
		Phone.start();
		TypewriterText box = new TypewriterText();
		// Twenty newline-separated lines must finish typing within 200 drawTyped calls.
		box.layout("1\n2\n3\n4\n5\n6\n7\n8\n9\n0\n1\n2\n3\n4\n5\n6\n7\n8\n9\n0", GameUtil.font, 20, 70, 200, 80);
		Graphics g = Image.createImage(240, 320).getGraphics();
		for (int i = 0; i < 200 && !box.finished; i++)
		{
			box.drawTyped(g, 0);
		}
		assertTrue(box.finished);
	}

	@Test
	public void configReadsKeysValuesAndLines() throws Exception
	{
		Phone.start();
		Config config = Config.load("/test/events.txt");
		// A missing key gives 0 or null, and getLines keeps each raw line in file order. A missing
		// file throws IllegalArgumentException, while EventScript.loadScript skips it.
		assertEquals(2, config.getInt("aiGrade"));
		assertEquals("60", config.getValues("setTime")[1]);
		assertEquals(0, config.getInt("none"));
		assertNull(config.getString("none"));
		assertEquals("bg=caodi", config.getLines()[0]);
		assertEquals("flushFood=5000,500", config.getLines()[5]);
		try
		{
			Config.load("/test/none.txt");
			fail();
		}
		catch (IllegalArgumentException e)
		{
		}
	}
}
