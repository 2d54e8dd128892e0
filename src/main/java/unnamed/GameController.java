/*
 * Runs the top level of the game and keeps persistent progress in static fields. The constructor
 * loads settings and builds the renderer and the dialog backdrop. It then restores progress and
 * the saved game from records 2 and 1 of SaveStore. Each frame, update advances the current scene
 * unless a dialog is open. render clears the screen and draws the scene, then the dialog on top,
 * then the fade overlay last. While a dialog is active it takes every key, touches are dropped,
 * and tick ends it.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameController implements GameCallback, Tickable
{
	private static int level;

	public static int snakeId = 3;
	public static int bonus = 0;
	public static boolean hasSaveData;
	/**
	 * Opened flags are indexed from 0 and hold 20 entries; cleared flags hold 10 and are indexed
	 * by level id minus 1.
	 */
	private static boolean[] levelOpened = new boolean[20];
	private static boolean[] levelCleared = new boolean[10];
	public static int[] levelStars = new int[10];
	public static int[] levelScores = new int[10];
	
	private static boolean allDone;
	private static boolean completed;

	public static int totalScore;

	public static int highScore;
	
	public GameScene currentScreen;
	
	public static FrameView renderer;

	private boolean talkActive;
	private static Backdrop talk;

	public int sceneLevel;
	
	public boolean challengeMode;
	
	private Clock clock = new Clock();

	public static boolean skipScreen;
	
	private static Hashtable imageCache;
	
	private static Image titleWord = GameUtil.loadImage("/res/titleword.png");
	
	private static Image frame = GameUtil.loadImage("/res/frame.png");
	
	private static int fadeStep = 0;
	
	private static boolean fadeFinished = true;
	
	private static int fadeStyle = 0;
	
	public static boolean fadeRequested = true;
	
	private Vector touchListeners = new Vector();
	
	public static boolean inputLocked;

	public static final void enableAllDone() 
	{
		allDone = true;
	}
	
	public static final void unlockAll()
	{
		completed = true;
		
		for(int i = 0; i < levelCleared.length; i++) levelCleared[i] = true;
	}
	
	public static final void setLevel(int i)
	{
		System.out.println("setLevel"+i);
		level = i;

		// Levels below 10 call openLevel with level - 1, which returns at once, so they open
		// nothing. Levels of 10 and above are clamped to 10 and open indices 0 to 10.
		if(level < 10)
		{
			openLevel(level - 1);
		}
		else if(level >= 10)
		{
			level = 10;
			openLevel(10);
		}
		else
		{
			level = 1;
		}
	}
	
	public static final int getLevel()
	{
		return level;
	}

	public static final boolean isAllDone() {
		return allDone;
	}
	
	public static final boolean isCompleted() {
		return completed;
	}

	
	public GameController() 
	{
		try 
		{
			Settings.load("/bin/sms.txt");
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		renderer = new FrameView();

		talk = new Backdrop();

		talk.listener = this;

		LevelData.init();
		
		// Gives level the value 1 before loadGame, which overwrites it only when a save exists.
		setLevel(1);
		
		loadProgress();
		loadGame();
		openLevel(level);

		unlockLevel(1);
		
		if(completed)
		{
			unlockAll();
		}
	}
	
	/**
	 * levelId is 1-based; 0 throws ArrayIndexOutOfBoundsException.
	 */
	public static final void unlockLevel(int levelId)
	{
		levelCleared[levelId - 1] = true;
	}

	public static final boolean isLevelUnlocked(int levelId)
	{
		return true;
	}
	
	public static final void openLevel(int levelId) 
	{
		System.out.println("openLevel "+ levelId);
		// Only ids of 10 and above mark anything, and they mark every id from 0 through levelId.
		if (levelId < 10) return;
		
		for (int i = 0; i <= levelId; i++) 
		{
			levelOpened[i] = true;
		}
	}
	
	public static final boolean isLevelOpened(int levelId) 
	{
		if(GameState.allUnlocked) return true;
		return levelOpened[levelId];
	}
	
	public final boolean showScreen(int screen) 
	{
		// Only screen 2 builds a new GameScene for sceneLevel; any other value leaves the current
		// screen as it is and still returns true.
		switch (screen)
		{
		case 2:
			currentScreen = new GameScene(this, sceneLevel);
			break;
		default:
			break;
		}
		
		return true;
	}
	
	public final boolean onKeyPressed(int key)
	{
		if (talkActive)
		{
			talk.onEvent(key);
			return true;
		}

		if (currentScreen == null)
		{
			return true;
		}

		currentScreen.handleKey(key);
		
		return true;
	}

	public final void update()
	{
		// While a dialog is open, neither the scene nor the clock advances.
		if (talkActive) return;
		if (currentScreen != null) currentScreen.update();
		clock.advance(GameState.frameTime);
	}

	public final void render(Graphics g)
	{
		GameUtil.fillScreen(g, 0);

		if (currentScreen != null && !skipScreen)
		{
			currentScreen.paint(g);
		}
		

		if (talkActive)
		{
			talk.paint(g);
		}
		
		// The fade is drawn last so it covers both the scene and the dialog.
		if(!fadeFinished) renderFade(g);
	}

	public final void renderFade(Graphics g)
	{
		// The step rises once per rendered frame. A last-style fade starts at -2, so it shows two
		// plain black frames before tiling fadeImages from index 1. Other fades start at 0 and
		// tile from index 1 at once. When the step reaches the image count, the fade resets and
		// marks itself finished.
		if(!fadeFinished) fadeStep++;
		g.setColor(0);
		if(fadeStep <= 0) 
		{
			if(fadeStyle >= 3) g.fillRect(0, 0, 240, 320);
			
		}
		else
		{
			if (fadeStep >= renderer.fadeImages.length) 
			{
				fadeStep = 0;
				fadeFinished = true;
				fadeRequested = true;
			}
			else
			{
				if (fadeStyle < 3) 
				{
					FrameView.tileImage(g, renderer.fadeImages[fadeStep], 0, 0, 240, 320);
				}
				else
				{
					FrameView.tileImage(g, renderer.fadeImages[fadeStep], 0, 0, 240, 320);
				}
			}
		}
		
		// fadeRequested is false while a fade runs, so GameState.setFadeActive is called on the
		// frame the fade completes.
		if (fadeRequested)
		{
			GameState.setFadeActive(true);
		}
	}

	public final void dispose()
	{
		// Requires a current screen; a second call throws NullPointerException.
		currentScreen.destroy();
		currentScreen = null;
	}

	public final void tick()
	{
		// Ends the dialog, returning keys, touches and updates to the scene.
		talkActive = false;
	}


	public final void openTalk(String message, String icon, boolean headOnLeft)
	{
		talkActive = true;
		talk.load(message, icon, headOnLeft);
	}
	
	public final void addTouchListener(Combatant combatant)
	{
		touchListeners.addElement(combatant);
	}
	
	public final void removeTouchListeners()
	{
		touchListeners.removeAllElements();
		System.out.println("removeTouchListener"+touchListeners.size());
	}

	public final void pointerPressed(int x, int y) 
	{
		if(talkActive) return;
		if(inputLocked) return;
		
		// the first listener whose bounds contain the point handles it
		int size = touchListeners.size();
		for(int i = 0; i < size; i++)
		{
			Combatant combatant = (Combatant) touchListeners.elementAt(i);
			// Hit test with getTouchX/getTouchY as the top-left corner and getTouchWidth/getTouchHeight as
			// width and height, bounds included.
			if(x >= combatant.getTouchX() && y >= combatant.getTouchY() 
					&& x <= combatant.getTouchX() + combatant.getTouchWidth() && y <= combatant.getTouchY() + combatant.getTouchHeight())
			{
				combatant.activate();
				return;
			}
		}
	}
	
	/**
	 * on true ends any fade at once. on false starts one, and last picks a style of 3 or above
	 * with the two black lead-in frames.
	 */
	public static final void setFade(boolean on, boolean last)
	{
		fadeFinished = on;
		fadeRequested = on;
		
		if(!fadeFinished)
		{
			fadeStep = last ? -2 : 0;
			fadeStyle = GameUtil.randomInt(0, 2);
			
			if (last) fadeStyle += 3;
		}
	}
	
	public static final void drawTitle(Graphics g, int i, int y)
	{
		// Centres the frame on the 240-pixel screen width: a frame 200 pixels wide sits at x 20.
		int x = ((240 - frame.getWidth()) >> 1);
		g.drawImage(frame, x, y, 0);
		x += (frame.getWidth() - titleWord.getWidth()) / 2;
		// titleWord holds three stacked variants; argument i chooses one in drawCell.
		y += (frame.getHeight() - (titleWord.getHeight() / 3)) / 2;
		GameUtil.drawCell(g, titleWord, x, y, titleWord.getWidth(), titleWord.getHeight()/3, i, 0);
	}
	
	public static final void loadImages()
	{
		// Loads the six images once; getImage returns null before this runs or for an unknown
		// name.
		if(imageCache == null)
		{
			imageCache = new Hashtable();

			String[] files = { "h_1", "h_2", "h_3", "h_4", "h_5", "h_6"};
			
			for(int i=0;i<files.length; i++)
			{
				Image img = GameUtil.loadImage("/res/"+files[i]+".png");      		
				imageCache.put(files[i], img);
			}
		}
	}
	
	public static final Image getImage(String fileName)
	{
		if(imageCache != null)
		{
			Image img = (Image)imageCache.get(fileName);
			return img;
		}
		
		return null;
	}
	
	public static final void saveGame() 
	{
		try 
		{
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);

			// Record 1 layout is level as a byte, high score, opened flags, cleared flags, then
			// hasSaveData; loadGame must read in this same order.
			dos.writeByte((byte) getLevel());

			dos.writeInt(highScore);

			ArraySerializer.writeBooleanArray(dos, levelOpened);
			ArraySerializer.writeBooleanArray(dos, levelCleared);

			dos.writeBoolean(hasSaveData);

			SaveStore.save(baos.toByteArray(), 1);
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	public static final void loadGame() 
	{
		try 
		{
			byte[] saveData = SaveStore.load(1);
			
			if(saveData == null) return;
			
			ByteArrayInputStream baos = new ByteArrayInputStream(saveData);
			DataInputStream dos = new DataInputStream(baos);

			// setLevel applies the clamp to 10 again on the stored value.
			setLevel(dos.readByte());

			highScore = dos.readInt();

			levelOpened = ArraySerializer.readBooleanArray(dos);
			levelCleared = ArraySerializer.readBooleanArray(dos);

			hasSaveData = dos.readBoolean();
		}
		catch(Exception e) 
		{
			e.printStackTrace();
			// On a failed read only the flag arrays are reset; level and highScore keep whatever
			// was read before the failure.
			levelCleared = new boolean[10];
			levelOpened = new boolean[20];
		}
	}

	public static final void saveProgress() 
	{
		try 
		{
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);

			// Record 2 layout is stars, scores, the two done flags, then totalScore, read back by
			// loadProgress in the same order.
			ArraySerializer.writeIntArray(dos, levelStars);
			ArraySerializer.writeIntArray(dos, levelScores);

			dos.writeBoolean(isAllDone());
			dos.writeBoolean(isCompleted());

			dos.writeInt(totalScore);
			SaveStore.save(baos.toByteArray(), 2);
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	public static final void loadProgress() 
	{
		try 
		{
			byte[] saveData = SaveStore.load(2);

			if(saveData == null) return;
			
			ByteArrayInputStream baos = new ByteArrayInputStream(saveData);
			DataInputStream dos = new DataInputStream(baos);

			levelStars = ArraySerializer.readIntArray(dos);
			levelScores = ArraySerializer.readIntArray(dos);

			allDone = dos.readBoolean();
			completed = dos.readBoolean();

			totalScore = dos.readInt();
		}
		catch(Exception e) 
		{
			e.printStackTrace();
			// On failure stars and scores start empty; the flags and totalScore keep any values
			// already read.
			levelStars = new int[10];
			levelScores = new int[10];
		}
	}
}
