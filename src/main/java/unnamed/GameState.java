package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The full-screen canvas that runs the game: the splash, then the main menu and the game world,
 * with message boxes and the purchase screen laid over them.
 */
public final class GameState extends Canvas
{
	/**
	 * Set only by a purchase, a box edition or a cheat; nothing here turns them on.
	 */
	public static boolean registered;
	public static boolean cheatEnabled;
	public static boolean allUnlocked;
	public static boolean keysLocked;
	public static boolean boxEnabled;

	public static boolean soundOn;

	/**
	 * Milliseconds between two frames of the loop.
	 */
	public static int frameTime = 50;

	private static GameState instance;

	/**
	 * Main menu words, rows of GameScene.menuWordImage: story, challenge, exit.
	 */
	private static final int[] menuIds = { 0, 1, 11 };

	private GameMidlet midlet;
	/**
	 * 0 splash, 1 past the splash.
	 */
	private int state;
	/**
	 * Past the splash: 0 the main menu, 1 the game screen.
	 */
	private int screen;
	/**
	 * -2 means no change is pending; changeScreen stores 0 or -1 here.
	 */
	private int pendingScreen = -2;
	private boolean pendingNext;
	private SplashScene splash;
	public GameController controller;
	private int menuIndex;
	private int sliderStep;
	private TextDialog dialog;
	private boolean dialogShown;
	private Unlocks purchase;
	private boolean purchaseOpen;
	private boolean busy;
	private boolean fadeReady = true;
	private AudioPlayer music;
	private Vector keys = new Vector();

	public GameState(GameMidlet midlet)
	{
		instance = this;
		this.midlet = midlet;
		setFullScreenMode(true);
		dialog = new TextDialog(this);
		splash = new SplashScene();
	}

	public static final void setState(int s)
	{
		instance.state = s;
		if (s == 1)
		{
			instance.splash = null;
			Fortress.loadActions();
			GameController.loadImages();
			instance.controller = new GameController();
			instance.screen = 0;
		}
	}

	/**
	 * MIDP key codes become the game's: 13 to 16 the arrows, 17 fire, 18 the right and 19 the left
	 * soft key, 0 to 9 the digits, 10 '*' and 11 '#'.
	 */
	public static final int toGameKey(int keyCode)
	{
		switch (keyCode)
		{
			case -1:
				return 13;
			case -2:
				return 14;
			case -3:
				return 15;
			case -4:
				return 16;
			case -5:
				return 19;
			case -6:
				return 17;
			case -7:
				return 18;
			case Canvas.KEY_STAR:
				return 10;
			case Canvas.KEY_POUND:
				return 11;
			default:
				if (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9)
				{
					// KEY_NUM0 to KEY_NUM9 are consecutive codes, so '7' gives 7.
					return keyCode - Canvas.KEY_NUM0;
				}
				// keyPressed drops codes that map to -1.
				return -1;
		}
	}

	protected final void keyPressed(int keyCode)
	{
		int key = toGameKey(keyCode);
		if (key >= 0)
		{
			// Keys are queued and handled in update on the loop thread, so a key never acts in the
			// middle of a frame.
			keys.addElement(new Integer(key));
		}
	}

	protected final void pointerPressed(int x, int y)
	{
		if (state == 1 && screen == 1)
		{
			controller.pointerPressed(x, y);
		}
	}

	/**
	 * One frame: screen changes asked for during the last frame, the keys, then the screen in
	 * front.
	 */
	public final void update()
	{
		// Screen changes run here at the start of a frame, so the screen that asked for one is not
		// disposed while its own code still runs.
		if (pendingScreen != -2)
		{
			int next = pendingScreen;
			pendingScreen = -2;
			openMainMenu(next);
		}
		if (pendingNext)
		{
			pendingNext = false;
			// The old scene is disposed before the next is shown.
			controller.dispose();
			controller.showScreen(2);
		}
		while (keys.size() > 0)
		{
			int key = ((Integer) keys.elementAt(0)).intValue();
			keys.removeElementAt(0);
			handleKey(key);
		}
		// Only one part updates: the splash, else the purchase screen, else the game screen unless
		// busy. The main menu has no update.
		if (state == 0)
		{
			splash.update();
		}
		else if (purchaseOpen)
		{
			purchase.onUpdate();
		}
		else if (!busy && screen == 1)
		{
			controller.update();
		}
	}

	public final void handleKey(int key)
	{
		// Keys go to the topmost part: splash, then message box, then purchase screen, then the
		// screen beneath.
		if (state == 0)
		{
			splash.onKeyEvent(key);
		}
		else if (dialogShown)
		{
			dialog.handleKey(key);
		}
		else if (purchaseOpen)
		{
			purchase.onKey(key);
		}
		else if (screen == 0)
		{
			menuKey(key);
		}
		else
		{
			controller.onKeyPressed(key);
		}
	}

	private final void menuKey(int key)
	{
		switch (key)
		{
			case 13:
				// Adding length - 1 before the modulo keeps the index from going negative: up from
				// 0 gives 2.
				menuIndex = (menuIndex + menuIds.length - 1) % menuIds.length;
				break;
			case 14:
				menuIndex = (menuIndex + 1) % menuIds.length;
				break;
			case 17:
			case 19:
				// Entry 2 is exit; the exit itself waits for the next frame.
				if (menuIndex == 2)
				{
					changeScreen(-1);
					return;
				}
				// Story plays the saved level's script, challenge its "_1" script after the
				// opponent menu.
				controller.challengeMode = menuIndex == 1;
				controller.sceneLevel = GameController.getLevel();
				controller.showScreen(2);
				screen = 1;
				break;
			default:
				break;
		}
	}

	protected final void paint(Graphics g)
	{
		if (state == 0)
		{
			splash.render(g);
			return;
		}
		if (screen == 0)
		{
			paintMainMenu(g);
		}
		else
		{
			controller.render(g);
		}
		// Overlays paint after the screen, the message box last so that it lies on top.
		if (purchaseOpen)
		{
			purchase.paint(g);
		}
		if (dialogShown)
		{
			dialog.render(g);
		}
	}

	/**
	 * Laid out like the pause menu: the words of the menu in a panel under the title, the slider
	 * beside the chosen one.
	 */
	private final void paintMainMenu(Graphics g)
	{
		GameUtil.fillScreen(g, 0);
		// The word sheet holds 14 rows stacked one above the other.
		int height = GameScene.menuWordImage.getHeight() / 14;
		int width = GameScene.menuWordImage.getWidth();
		GameController.drawTitle(g, 1, 40);
		GameController.renderer.drawFrame(g, 20, 120, 200, 160);
		// The gaps share the panel's 160 pixels less 20 of margin. With 3 words 20 high: (160 - 20
		// - 60) / 4 = 20.
		int spacing = (160 - 20 - height * menuIds.length) / (menuIds.length + 1);
		int y = 120 + spacing + 10;
		int x = 20 + (200 - width) / 2;
		for (int i = 0; i < menuIds.length; i++)
		{
			GameUtil.drawCell(g, GameScene.menuWordImage, x, y, width, height, menuIds[i], 0);
			if (i == menuIndex)
			{
				// Slider.draw hands back the step, kept so its animation goes on from frame to
				// frame.
				sliderStep = Slider.draw(g, x, x + width, y, sliderStep);
			}
			y += height + spacing;
		}
		drawSoftKey(g, 2, true);
	}

	private final void openMainMenu(int next)
	{
		if (next == -1)
		{
			// The music is stopped before the MIDlet ends.
			stopMusic();
			midlet.notifyExit();
			return;
		}
		// Only a scene that exists is disposed.
		if (controller.currentScreen != null)
		{
			controller.dispose();
		}
		screen = 0;
		menuIndex = 0;
	}

	/**
	 * 0 goes back to the main menu and -1 ends the MIDlet, both at the start of the next frame.
	 */
	public static final void changeScreen(int next)
	{
		instance.pendingScreen = next;
	}

	/**
	 * The scene in play is replaced by the one for GameController.sceneLevel at the next frame.
	 */
	public static final void nextScreen()
	{
		instance.pendingNext = true;
	}

	/**
	 * Brings the given screen to the front (1 is the game screen), fading in where fade is set
	 * and no fade is running; level -1 keeps the scene already made.
	 */
	public static final void openScreen(int screen, int level, boolean fade)
	{
		instance.screen = screen;
		// A fade asked for while one runs is skipped; setFadeActive lets the next one start.
		if (fade && instance.fadeReady)
		{
			instance.fadeReady = false;
			GameController.setFade(false, true);
		}
	}

	/**
	 * GameController tells here when its fade has ended and a new one may start.
	 */
	public static final void setFadeActive(boolean ready)
	{
		instance.fadeReady = ready;
	}

	public static final void showMessage(DialogListener listener, String[] lines, byte mode)
	{
		instance.dialog.listener = listener;
		instance.dialog.start(mode, lines);
		instance.dialogShown = true;
	}

	public static final void closeDialog()
	{
		instance.dialogShown = false;
	}

	/**
	 * Opens the purchase screen for billing point index over the screen; menu hears how it ends.
	 */
	public static final void startBuy(InputListener menu, int index, int type, String[] texts)
	{
		// The purchase screen is made once and reused; later calls only change its listener and
		// contents.
		if (instance.purchase == null)
		{
			instance.purchase = new Unlocks(instance.controller);
		}
		instance.purchase.menu = menu;
		instance.purchase.show(index, type, texts);
	}

	public static final void setDialogOpen(boolean open)
	{
		instance.purchaseOpen = open;
	}

	/**
	 * While busy, the screen under the purchase is held still.
	 */
	public static final void setBusy(boolean on)
	{
		instance.busy = on;
	}

	/**
	 * The purchase screen has closed: the game goes on and keys pressed meanwhile are dropped.
	 */
	public static final void resetDialog()
	{
		instance.busy = false;
		// Keys queued while busy would otherwise reach the screen once it runs again.
		instance.keys.removeAllElements();
	}

	public static final void refresh()
	{
		instance.repaint();
	}

	public static final void drawSoftKey(Graphics g, int label, boolean left)
	{
		g.setFont(GameUtil.font);
		g.setColor(0xffffff);
		if (left)
		{
			// 2, 238 and 318 keep the labels 2 pixels inside the 240x320 screen.
			g.drawString(Strings.softKeys[label], 2, 318, Graphics.BOTTOM | Graphics.LEFT);
		}
		else
		{
			g.drawString(Strings.softKeys[label], 238, 318, Graphics.BOTTOM | Graphics.RIGHT);
		}
	}

	public static final void playMusic()
	{
		if (!soundOn)
		{
			return;
		}
		// Any music already playing is closed first, so only one player is open; -1 loops it for
		// ever.
		stopMusic();
		instance.music = new AudioPlayer("/bin/s.mp3", "audio/mpeg", -1);
		instance.music.play();
	}

	public static final void stopMusic()
	{
		if (instance.music != null)
		{
			instance.music.close();
			instance.music = null;
		}
	}
}
