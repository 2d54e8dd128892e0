/*
 * Runs one level of a two-sided snake duel on a 13 by 13 grid of 16-pixel cells. The constructor
 * loads the level's event script into a dialog queue and picks an opening state. From then on,
 * update, paint and handleKey all dispatch on the integer state field. setState is the hub:
 * entering a state can start or freeze the clock, score the round, or fire a one-shot scripted
 * dialog through showDialog. While a dialog runs, update drives it instead of the game and
 * handleKey swallows keys; finishDialog then moves the state on according to the dialog's trigger
 * id.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScene
  implements Scene, InputListener, DialogListener
{
    private static int[][] indexTable =
    {
        {1}, {2}, {3}, {4}, {5},
        {6}, {7},
        {8}, {9}, {10}
    }
    ;

    /**
     * Top of the skill-button row. The constructor sets it to boardY + boardHeight + 20, which is
     * 51 + 208 + 20 = 279.
     */
    private int baseY;

    /**
     * 208 pixels is 13 cells of 16 pixels, matching the 13 by 13 grid.
     */
    private int boardWidth;

    private int boardHeight;

    
    /**
     * The player's snake. It is null until showPanel(true, ...) runs and again after reset, so
     * most users check it for null first.
     */
    public Player mainPanel;   
    /**
     * The opponent snake. Only startBoard sets it, and only for a non-zero id.
     */
    public Player subPanel;    
    
    /**
     * Fortress paired with mainPanel. updateDuel and drawLayers use it against subSlot.
     */
    public Fortress playerSlot;   
    public Fortress subSlot; 
    /**
     * Created in the constructor. It ticks once per frame in state 4, and applyCell uses it to
     * spawn items.
     */
    public Spawner ticker;     
    /**
     * Zero means the round clock has not started. setState(4) records the start time once, and
     * setState(5) overwrites it with the elapsed milliseconds.
     */
    private long startTime;          
    private int elapsedSeconds;   
    private int minutes;  
    private int score; 
    
    /**
     * pieceAt and drawGame cast every element to FoodItem, so only FoodItems may be put here.
     */
    public Vector sprites = new Vector();
    /**
     * EventScripts added through addDialog. showDialog picks one from here by its triggerId.
     */
    private Vector dialogQueue = new Vector();
    
    /**
     * Indexed [x][y]. A cell holds 0 when empty, 10 to 99 for an item, and 100 or more for an
     * effect cell. It stays null until the first reset, and isTaken treats that as every cell
     * taken.
     */
    public int[][] grid;   
    /**
     * A layout indexed [row][column]. reset replays it through loadGrid, where -1 marks the target
     * cell.
     */
    public int[][] savedGrid;   
    
    public String skinName = "buluo"; 
    /**
     * Opponent id for startBoard, where 0 means no opponent snake. setBackground(-1) copies the
     * chosen snake id into it.
     */
    private int backgroundId = 1;    
    public int zoneId = 0;         
    /**
     * Created lazily by addExtra, so every reader checks it for null.
     */
    private Vector extraItems;   
    
    /**
     * True while scripted extras are on screen. In that case paint clears the screen and skips the
     * normal per-state drawing.
     */
    private boolean hasOverlay; 
    /**
     * While true, handleKey ignores keys and paint draws the typewriter box.
     */
    private boolean messageActive;
    private TypewriterText messageBox; 
    private Image mapImage;   
    private Image levelImage;  
    private Image numberImage;    
    private Image wordBackImage;
    
    /**
     * Arrow used in the snake menu and the sound setting panel.
     */
    private AnimatedSprite cursor ;   
    
    private Sprite starSprite;   
    private Image shopImage; 
    private Sprite guardSprite;   
    
    /**
     * Skill ids that fillPanel grants to each snake after its base skill.
     */
    private static final int[] stageIds = { 1, 2, 3, 4 };
    
    /**
     * placeSprites gives the i-th skill button the i-th key code in this array.
     */
    public static final int[] skillKeys = {
        2, 4, 19, 8, 10};
  
   
    
    /**
     * 1 turns on effect-cell drawing, the red target cell, and the rule that touching the target
     * cell ends the round.
     */
    public int mode  = 0; 
    private Image backgroundImage;
    private Image collideImage;  
    private Sprite redSprite; 
    
    
    public boolean roundLost;  
    private static Image numberFont;
    private static Image wordImage;
    private static Image resultWordImage;
    private static Image digitImage;
    private static Image buttonImage;
    private static Image buttonPressedImage;
    /**
     * -1 is the snake menu, 0 the opening dialog, 1 the intro words, 2 a won round, 3 a lost
     * round, 4 play, 5 the result page, 6 the pause menu, 7 the shop, 8 to 10 the level card, and
     * 14 the kill animation.
     */
    private int state; 
    
    /**
     * -1 in either coordinate means there is no target cell; drawCursor then draws nothing.
     */
    private int cursorCol = -1;
    private int cursorRow = -1;
   
    /**
     * Times in seconds. In state 5, each threshold the round's elapsed time reaches adds 100 to
     * score.
     */
    public int[] thresholds;  
    private  Sprite killSprite;  
     
    public GameController gameData;
    private int level;   
    private int boardX;        
    private int boardY; 
    
    /**
     * When set, key 17 dismisses the message or releases a waiting overlay, and a notice line is
     * drawn at the bottom of the screen.
     */
    public boolean showNotice;
    
    /**
     * playIntro counts frames here against frameLimit, so each intro word stays up for 16 frames.
     */
    private int frameCounter;
    private int frameLimit = 16;
    
    public int menuCount;
    /**
     * Set once an entry starts walking out. handleMenuKey then ignores keys until the scene leaves
     * the menu.
     */
    private boolean menuLocked;
    private int menuIndex;
    /**
     * Slider.draw takes this value and returns the next one, so it carries the highlight animation
     * from frame to frame.
     */
    private int scrollOffset;  
    private int menuX;
    private int menuY;
    private int menuWidth;
    private int cursorX;
    private int entryX;
    private int itemStartY;
    private int exitX;
    public int itemSpacing = 26;
    
    /**
     * 0 or 1: which of the two intro words state 1 is showing.
     */
    private int pageFrame;
  
    private int animTick = 0;
    
    /**
     * Sub-page of state 6: 0 is the main pause list, 1 the sound setting, 2 the scroll view, and 3
     * the end-of-round list.
     */
    private int subState; 
    
    /**
     * Indexes mainMenuIds when subState is 0 and subMenuIds otherwise.
     */
    private int selectedIndex;  

    public static  Image menuWordImage;  
    
    /**
     * Each value is both a row of menuWordImage and an action id in handleSelectKey.
     */
    private int[] mainMenuIds;   
    private static int subMenuIds[] = { 9, 11 };
    
    /**
     * drawPanelHeader shows entry 0 when sound is on and entry 1 when it is off.
     */
    private String menuLabels[] = Strings.labels[0];  
    
    /**
     * State to restore when the shop closes, saved by openBonus.
     */
    private int returnState;
    /**
     * Keeps tryBonus(1) from opening the shop more than once per scene.
     */
    private boolean bonusDone;
    
    private String notes[][];  
    
    /**
     * The pause panel is centred: panelX = (240 - 200) >> 1 = 20 and panelY = (320 - 160) >> 1 =
     * 80.
     */
    private int panelWidth = 200;
    private int panelHeight = 160;
    private int panelX;
    private int panelY;
      
    private ScrollView scrollArea = new ScrollView(0, 0, 240, 320); 
    private static Image frameImage;

    /**
     * The opponent's Ai. addPiece and removePiece tell it about food; it stays null when there is
     * no opponent.
     */
    public Listener listener;
    /**
     * When set, updateDialog runs the current commands but does not step past them.
     */
    public boolean paused;

    static
    {
        // unused position table
        int[][] points = {{25, 170}, {60, 170}, {95, 160}, {90, 195}, {100, 225}, {150, 205}, {180, 195}, {160, 170},
                {150, 145}, {180, 130}};
        GameUtil.loadImage("/res/number2.png");
        // Static images are loaded once, when the class is initialised, and are shared by every
        // scene.
        numberFont = GameUtil.loadImage("/res/number3.png");
        wordImage = GameUtil.loadImage("/res/word2.png");
        resultWordImage = GameUtil.loadImage("/res/resultword.png");
        digitImage = GameUtil.loadImage("/res/number0.png");
        buttonImage = GameUtil.loadImage("/res/h_5.png");
        buttonPressedImage = GameUtil.loadImage("/res/h_4.png");
        menuWordImage = GameUtil.loadImage("/res/menu/menuword.png");
        frameImage = GameUtil.loadImage("/res/snakeFrame.png");
    }

	public GameScene(GameController gameController,int level) {
		
		System.out.println(("free meroy"+(long)Runtime.getRuntime().freeMemory()/ 1000));
		
		killSprite = new Sprite("/res/killEnemy.sprite", "/res/killEnemy.png");
		guardSprite = new Sprite("/res/guanka.sprite",  "/res/guanka.png");
		
        // The subtraction binds before the shift, so this is (240 - 200) >> 1 = 20.
        this.panelX = 240 - panelWidth >> 1; 
        this.panelY = 320 - panelHeight >> 1;
		
		
		gameData = gameController;
		Unit.loadSkills();
		Spawner.initTypes();
		this.level=level;
		boardWidth = 208;
		boardHeight = 208;
		
		initMenuIds();
		
		// (240 - 208) >> 1 = 16, which centres the board horizontally.
		boardX = 240 - boardWidth >> 1;
		
		boardY = 51;
		baseY = boardY + boardHeight + 20;
		
  
		ticker = new Spawner(this);
		
		// The "_1" script is picked when gameData.challengeMode is set; a missing or bad script only
		// prints the error and leaves the queue empty.
		try {
			if (gameData.challengeMode)
				EventScript.loadScript("/res/level" + this.level + "_1.txt", this);
			else
				EventScript.loadScript("/res/level" + this.level + ".txt", this);
		}catch (Exception ex) {
			
			 Exception error = ex;
			 ex.printStackTrace();
		}
		
		backgroundImage = GameUtil.loadImage("/res/" + skinName + ".png");

        cursor = new AnimatedSprite(GameUtil.loadImage("/res/f_r.png"), 4, 0, -1);

        if (mode == 1)
        {		
            collideImage = GameUtil.loadImage("/res/collide.png");
            redSprite = new Sprite("/res/red.sprite", "/res/red.png");
        }
        
        scrollArea.setMode(1);
        // Normal mode loads the level-card images and plays dialog 15. If that dialog does not
        // run, it goes straight to level card state 8. Challenge mode opens the snake menu
        // instead.
        if(!gameData.challengeMode ){
        	
        	mapImage = GameUtil.loadImage("/res/map.png");
        	
        	numberImage = GameUtil.loadImage("/res/menu/number1.png");
        	
        	levelImage = GameUtil.loadImage("/res/menu/level1.png");
        	
            wordBackImage = GameUtil.loadImage("/res/menu/wordback.png");
            
            
            if(!showDialog(15))
            {
                setState(8);
            }
            
	    }else
	    {
	        setState(-1);
	    }
        
        // Only unregistered players get the star marker and shop image that the pause menu and
        // shop draw.
        if(!GameState.registered){
       
        	starSprite = new Sprite("/res/menu/xing.sprite","/res/menu/xing.png");
        	shopImage = GameUtil.loadImage("/res/menu/shop.png");
        }
        
	 
		}
	
	 /**
	  * Sets the red target cell, which drawCursor and updateDuel read.
	  */
	 public final void setCursor(int i, int j)
	    {
	        cursorCol = i;
	        cursorRow = j;
	    }
	
		
	/**
	 * Restores a clean round. Clearing every script flag lets each one-shot dialog fire again.
	 * clearSprites runs while mainPanel is still set, so the old skill buttons and touch listeners
	 * are dropped before the snake reference goes.
	 */
	public final void  reset()
	{ 
		for(int i = 0; i < EventScript.flags.length; i++)
	          EventScript.flags[i] = false;

	      grid = new int[13][13];
	      sprites.removeAllElements();
	      clearSprites();
	      // Replaying the saved layout can spawn items through ticker before ticker.reset runs.
	      if(savedGrid != null)
	          loadGrid(savedGrid);
	      dialogShowing = false;
	      minutes = 0;
	      elapsedSeconds = 0;
	      activeDialog = null;
	      score = 0;
	      startTime = 0L;
	      mainPanel = null;
	      subPanel = null;
	      System.gc();
	      ticker.reset();
	}
	
	/**
	 * Builds each side at most once. A second call for the same side returns early until reset
	 * nulls the panels.
	 */
	public final void showPanel(boolean isPlayer, int x, int y, int width, int height)
	{
	      if(isPlayer)
	      {
	          if(mainPanel != null)
	              return;
	          mainPanel = new Player(true, GameController.snakeId, this);
	          mainPanel.setArea(x, y, width, height);
	          playerSlot = new Fortress(this, mainPanel, true);
	          // Skills must exist before placeSprites lays out their buttons.
	          fillPanel(mainPanel);
	          placeSprites();
	      } else
	      {   
	          if(subPanel != null)
	              return;
	          startBoard(backgroundId, zoneId, x, y, width, height);
	      }
	}
	
	/**
	 * Adds the base skill with -1, then each stage skill. The player's stage skills get the total
	 * score and the opponent's get 0. That is five addSkill calls, matching the five entries of
	 * skillKeys.
	 */
	private final void fillPanel(Player player)
	{
		player.addSkill(player.profile.baseSkill, -1);
	    for(int i = 0; i < stageIds.length; i++)
	    {
	        player.addSkill(stageIds[i], player.isPlayer ? GameController.totalScore : 0);
	    }

	}
	
	
	/**
	 * Id 0 makes an empty opponent fortress with no player; otherwise the opponent is driven by an
	 * Ai, which is also the listener that hears food come and go.
	 */
	public final void startBoard(int id, int zone, int x, int y, int w, int h)
	{
	      if(id == 0)
	      {
	          // With no subPanel, isBlocked skips the opponent and updateDuel fights an empty
	          // fortress.
	          subSlot = new Fortress(this, null, false);
	          return;
	      }
	      
	      subPanel = new Player(false, id, this);
	      subPanel.setArea(x, y, w, h);
	      subSlot = new Fortress(this, subPanel, false);
	      // The Ai becomes both the snake's controller and the scene's food listener.
	      listener = subPanel.controller = new Ai(subPanel, subSlot, zone);
	      fillPanel(subPanel);
	}
	  
	/**
	 * Marks the cell as 10 + itemId; for example, item 3 gives 13, which applyCell also reads as
	 * an item. It then fires dialog 2 or 9, each of which shows only once per reset.
	 */
	public final void addPiece(FoodItem piece)
	{
	      sprites.addElement(piece);
	      grid[piece.gridX][piece.gridY] = 10 + piece.itemId;
	      if(listener != null)
	          listener.onGoalAdded(piece);
	      if(piece.edible)
	          showDialog(2);
	      else
	          showDialog(9);
	}

	/**
	 * Maps the four flag combinations onto dialogs 10 to 13.
	 */
	public final void showResult(boolean flagA, boolean flagB)
	{
	      if(flagA)
	      {
	          if(flagB)
	              showDialog(10);
	          else
	              showDialog(11);
	      } else
	      if(flagB)
	          showDialog(12);
	      else
	          showDialog(13);
	}

	public final void showFired(boolean isPlayer)
	{
	      if(isPlayer)
	          showDialog(3);
	      else
	          showDialog(4);
	}

	/**
	 * A win enters state 2 and a loss state 3. Each plays its script, or goes straight to the
	 * result page.
	 */
	public final void endRound(boolean won)
	{
	      if(won)
	          setState(2);
	      else
	          setState(3);
	}

	public final void showHit(boolean isPlayer)
	{
	      if(isPlayer)
	          showDialog(6);
	      else
	          showDialog(7);
	}

	/**
	 * Clears the cell to 0 whatever else it held.
	 */
	public final void removePiece(FoodItem piece)
	{
	      sprites.removeElement(piece);
	      grid[piece.gridX][piece.gridY] = 0;
	      if(listener != null)
	          listener.onGoalRemoved(piece);
	}

	/**
	 * Linear scan that returns the first item on the cell, or null.
	 */
	public final FoodItem pieceAt(int x, int y)
	{
	      for(int i = 0; i < sprites.size(); i++)
	      {
	          FoodItem piece = (FoodItem)sprites.elementAt(i);
	          if(piece.gridX == x && piece.gridY == y)
	              return piece;
	      }

	      return null;
	}

	/**
	 * Stores 100 + val, so isBlockedCell sees the cell as blocked and drawEffects draws frame val
	 * - 1. For example, val 1 stores 101 and draws frame 0. val 0 stores 100: blocked but not
	 * drawn.
	 */
	public final void setGridValue(int val, int row, int col)
	{
	      grid[row][col] = 100 + val;
	}

	/**
	 * data is [row][column], so applyCell gets x = column and y = row, which turns it into the
	 * grid's [x][y] order.
	 */
	public final void loadGrid(int data[][])
	{
	      for(int y = 0; y < data.length; y++)
	          for(int x = 0; x < data[y].length; x++)
	              applyCell(x, y, data[y][x]);

	}
	  
	/**
	 * -1 marks the target cell and leaves the cell empty. 10 to 99 spawns item type value - 10;
	 * for example, 12 spawns type 2. Any other value is copied as is.
	 */
	private final void applyCell(int x, int y, int value)
	{
	      if(value == -1)
	      {
	          cursorCol = x;
	          cursorRow = y;
	          grid[x][y] = 0;
	          return;
	      }
	      if(value >= 10 && value < 100)
	      {
	          ticker.spawnAt(value - 10, x, y);
	          grid[x][y] = value;
	          return;
	      } else
	      {
	          grid[x][y] = value;
	          return;
	      }
	}

	private final void drawCursor(Graphics g, int x, int y)
	{
	      if(cursorCol == -1 || cursorRow == -1)
	      {
	          return;
	      } else
	      {
	          // Adding 8 reaches the cell centre; for example, cursorCol 2 gives x + 40.
	          redSprite.paintAt(g, x + cursorCol * 16 + 8, y + cursorRow * 16 + 8);
	          redSprite.update();
	          return;
	      }
	}

	private final void drawEffects(Graphics g, int x, int y)
	{
	      for(int i = 0; i < 13; i++)
	      {
	          for(int j = 0; j < 13; j++)
	          {
	              // Only cells of 101 or more are drawn, using frame grid value - 101.
	              int val = grid[i][j] - 100;
	              if(val < 1)
	                  continue;
	              val--;
	              GameUtil.drawRegion(g, collideImage, i * 16 + x, j * 16 + y, 16, 16, 0, val, 0);
	          }
	
	      }
	}

	private final void drawBackdrop(Graphics g)
	{
	       drawFrame(g, 35);
	}
	  
	public static final boolean isOutOfBounds(int x, int y)
	{
	      if(x >= 0 && y >= 0 && x < 13 && y < 13)
	          return false;
	      else
	          return true;
	}

	public final boolean acceptsKey(int keyCode)
	{
	      return true;
	}

	private final void handleOptionKey(int keyCode)
	{
	      // Keys 13 to 16 turn the player's snake. Key 11 is a cheat that kills the opponent or
	      // wins outright. Key 17 opens the pause menu on its main list.
	      switch(keyCode)
	      {
	      case 16:
	          if(mainPanel != null)
	              mainPanel.turn(2);
	          break;

	      case 15:
	          if(mainPanel != null)
	              mainPanel.turn(1);
	          break;

	      case 14:
	          if(mainPanel != null)
	              mainPanel.turn(3);
	          break;

	      case 13:
	          if(mainPanel != null)
	              mainPanel.turn(0);
	          break;

	      case 18:
	          break;

	      case 11:
	          if(GameState.cheatEnabled)
	          {
	              if(subPanel != null)
	                  subPanel.kill(4);
	              else
	                  setState(2);
	          }
	          break;

	      case 17:
	          setState(6);
	          subState = 0;
	          return;

	      default:
	          // Any other key goes to each skill in order until one claims it.
	          int i = 0;
	          do
	          {
	              if(i >= mainPanel.skills.size())
	                  break;
	              Unit skill = (Unit)mainPanel.skills.elementAt(i);
	              if(skill.onKey(keyCode))
	                  break;
	              i++;
	          } while(true);
	          break;
	      }
	}

	public final boolean handleKey(int keyCode)
	{
        // Key 17 first ends a running message. Otherwise it releases a waiting overlay, and that
        // only when showNotice is set.
        if(showNotice && keyCode == 17)
        {
            if(messageActive)
            {
                hideMessage();
            } else
            if(hasOverlay)
                stopDialog();
        }
        // An open message or dialog consumes every key, so the states below never see it.
        if(messageActive)
            return true;
        if(dialogShowing)
            return true;
        switch(state)
	      {
	      case 4:
	          handleOptionKey(keyCode);
	          break;

	      case 6:
	          handleSelectKey(keyCode);
	          break;

	      case 7:
	          handleShopKey(keyCode);
	          break;

	      case 5:
	          if(keyCode == 19 || keyCode == 17)
	              nextLevel();
	          break;

	      case 8:
	          handleEndKey(keyCode);
	          break;

	      case 3:
	      default:
	          break;

	      case -1: 
	          handleMenuKey(keyCode);
	          break;
	      }
	      return true;
	}
	  
	private final void updateDuel()
	{
	      // Each fortress tries to hit the other, and a hit fortress plays action 3.
	      if(Fortress.tryHit(playerSlot, subSlot))
	          subSlot.setAction(3);
	      if(Fortress.tryHit(subSlot, playerSlot))
	          playerSlot.setAction(3);
	      if(mode == 1)
	      {
	          // The player is checked first, so if both snakes touch the target cell in one frame,
	          // the round counts as won.
	          if(mainPanel.touches(cursorCol, cursorRow))
	          {
	              setState(2);
	              return;
	          }
	          if(subPanel.touches(cursorCol, cursorRow))
	              setState(3);
	      }
	}
	
	public final void update()
	{
	      // While a dialog runs, the script replaces the game update, so the snakes and the
	      // clock-driven spawner pause.
	      if(dialogShowing)
	      {
	          updateDialog();
	          return;
	      }
	      
	      switch(state)
	      {
		      case 0:
		      	break;
		
		      case 1:
		      default:
		      	break;
		
		      case 2:
		      case 3:
		      {
		      	break;
		      }
		      // Only play state 4 moves the snakes, fortresses and spawner.
		      case 4:
		      	if(mainPanel != null)
		          	mainPanel.update();
		      	if(playerSlot != null)
		          	playerSlot.update();
		      	if(subPanel != null)
		          	subPanel.update();
		      	if(subSlot != null)
		          	subSlot.update();
	
		      	ticker.tick();
		      	updateDuel();
		      	break;
	      }
	}
	  
	private final boolean isBlocked(Player player, int x, int y)
	{
	      // A null player blocks nothing. Otherwise the cell counts as blocked when the head is on
	      // it or when indexAt returns a negative value.
	      if(player != null)
	      {
	          if(player.head.tileX == x && player.head.tileY == y)
	              return true;
	          if(player.indexAt(x, y) < 0)
	              return true;
	      } else
	      {
	          return false;
	      }
	      return false;
	}
	  
	/**
	 * True when the cell is unusable: off-board, no grid yet, non-empty or touched by a snake.
	 */
	public final boolean isTaken(int x, int y)
	{
	      if(isOutOfBounds(x, y))
	          return true;
	      // The grid is null before the first reset.
	      if(grid == null)
	          return true;
	      if(grid[x][y] != 0)
	          return true;
	      if(isBlocked(mainPanel, x, y))
	          return true;
	      return isBlocked(subPanel, x, y);
	}
	  
	private final void drawBackground(Graphics g)
	{
	      g.drawImage(backgroundImage, 0, 0, 0);
	}

	/**
	 * Drawing order, back to front: the frame, the effect cells, the fortresses, the food, the
	 * opponent, the player, the target cell and the skill buttons.
	 */
	private final void drawGame(Graphics g)
	{
	      drawBackdrop(g);
	      if(mode == 1)
	          drawEffects(g, boardX, boardY);
	      drawLayers(g);
	      for(int i = 0; i < sprites.size(); i++)
	          ((FoodItem)sprites.elementAt(i)).draw(g, boardX, boardY);

	      if(subPanel != null)
	          subPanel.paint(g, boardX, boardY);
	      if(mainPanel != null)
	          mainPanel.paint(g, boardX, boardY);
	      g.setColor(0xff0000);
	      if(mode == 1)
	          drawCursor(g, boardX, boardY);
	     drawSprites(g, mainPanel, baseY);
	}
	
	private final void resetCounters()
	{
	      frameCounter = 0;
	      pageFrame = 0;
	}

	/**
	 * Draws row `state` of the four-row word image, then counts a frame. It returns true on every
	 * 16th call, which lets paint step to the next word.
	 */
	private final boolean playIntro(Graphics g, int state)
	{
		    int row = 0;
	        int col = 0;
	        GameUtil.drawRegion(g, wordImage, 120, 160, wordImage.getWidth(), wordImage.getHeight() >> 2, 0, state, 3);
	        if(++frameCounter >= frameLimit)
	        {
	            frameCounter = 0;
	            return true;
	        } else
	        {
	            return false;
	        }
	}
	
	/**
	 * Lays the entries out 26 pixels apart from y = 50, starting at x = 80. Each entry can walk
	 * between x = 136, just past the arrow at 120, and x = 200.
	 */
	private final void initMenu()
	{
	      menuCount = LevelData.entries.length;
	      menuWidth = 200;
	      menuX = 20;
	      menuY = 40;
	      cursorX = menuX + 100;
	      entryX = menuX + 60;
	      itemStartY = menuY + 10;
	      exitX = (menuX + menuWidth) - 20;
	      menuLocked = false;
	      for(int i = 0; i < menuCount; i++)
	      {
	          LevelData.entries[i].reset();
	          LevelData.entries[i].idle();
	          LevelData.entries[i].setPosition(entryX, itemStartY + itemSpacing * i);
	          LevelData.entries[i].setWalkLimits(cursorX + 16, exitX);
	      }

	      cursor.visible = true;
	      LevelData.entries[menuIndex].select();
	}
	
	private final void handleMenuKey(int key)
	  {
	        if(menuLocked)
	            return;
	        switch(key)
	        {
	        case 19: 
	        case 17: 
	            // A locked snake only shows a message. An unlocked one becomes the chosen snake
	            // and walks out, and the key lock holds until drawMenu sees it exit.
	            if(GameController.isLevelUnlocked(LevelData.entries[menuIndex].typeIndex))
	            {
	                GameController.snakeId = LevelData.entries[menuIndex].typeIndex;
	                LevelData.entries[menuIndex].walkOut();
	                menuLocked = true;
	            } else
	            {
	                 GameState.showMessage(this, new String[] {
	                    Strings.levelLockedText
	                }, (byte)1);
	            }
	           return;
	
	        case 18:
	        GameState.changeScreen(0);
	        return;
	
	        case 13:
	        LevelData.entries[menuIndex].blur();
	        // Moving up from 0 wraps to the last entry; moving down past the end wraps to 0.
	        menuIndex--;
	        if(menuIndex < 0)
	            menuIndex = menuCount - 1;
	        LevelData.entries[menuIndex].focus();
	        break;
	
	        case 14:
	        LevelData.entries[menuIndex].blur();
	        menuIndex++;
	        if(menuIndex >= menuCount)
	            menuIndex = 0;
	        LevelData.entries[menuIndex].focus();
	        break;
	
	        case 15:
	        default:
	        break;
	        }
	   }
	   
	/**
	 * Going back to state 0 replays the opening dialog, since reset cleared its flag.
	 */
	public final void returnToMenu()
	   {
	        reset();
	        setState(0);
	        GameState.openScreen(1, -1, true);
	        GameState.playMusic();
	   }
	  
	private final void drawMenu(Graphics g)
	    {
	        // Polled every frame: once the chosen entry has walked off, the game starts.
	        if(LevelData.entries[menuIndex].exited)
	        {
	            cursor.visible = true;
	            returnToMenu();
	            return;
	        }
	        if(LevelData.entries[menuIndex].reachedCursor)
	            cursor.visible = false;
	        int panelHeight;
	        int x0 = panelHeight = 0;
	
	        GameController.drawTitle(g, x0, menuY - 30);
	        GameController.renderer.drawFrame(g, menuX, menuY, menuWidth, panelHeight = 150);
	        cursor.paintAt(g, cursorX, itemStartY + itemSpacing * menuIndex);
	        for(int i = 0; i < menuCount; i++)
	            LevelData.entries[i].paint(g);
	
	        GameController.renderer.drawFrame(g, menuX, menuY + 160, menuWidth, panelHeight = 90);
	        g.drawImage(LevelData.entries[menuIndex].image, menuX + 20, menuY + 160 + 15, 0);
	        GameState.drawSoftKey(g, 2, true);
	        GameState.drawSoftKey(g, 4, false);
	 }
	  
	public final void paint(Graphics g)
	{
	
		if(hasOverlay)
		{
			GameUtil.fillScreen(g, 0);
			drawExtras(g);
		}
		// Level-card states 8 to 10 draw their own full screen. Every other state draws only when
		// no overlay is up.
		if(state == 8 || state == 9 || state == 10)
        {
            drawResultPanel(g);  
        } else
        {
            if(!hasOverlay)
            {
                drawBackground(g);  
                switch(state)
                {
                case -1:
                	drawMenu(g);   
                	break;
  
                case 1: 
                	drawGame(g);
                	// State 1 shows word 2 and then word 3, for 16 frames each, and then enters
                	// play.
                	if(pageFrame == 0)
                	{
                		if(playIntro(g, 2))
                			pageFrame++;
                	}else if(pageFrame == 1 && playIntro(g, 3))
                	{
                		pageFrame = 0;
                		setState(4);
                	}
                break;
  
                case 2:
                	drawGame(g);
                	break;
  
                case 3: 
                	drawGame(g);
                	break;
  
                case 4: 
                	drawGame(g);
                	GameState.drawSoftKey(g, 0, true);
                	break;
  
                case 5:
                	drawGame(g);
                	drawSettings(g);
                break;
                
                case 6:
                	drawGame(g);
                	drawLevelSelect(g);
                	break;

                case 7:
                	drawGame(g);
                	drawShop(g);
                break;
                case 14:
                	drawGame(g);
                	// When the kill animation reaches its last frame, the round moves on to its
                	// win or loss state.
                	if(killSprite.frameIndex >= killSprite.getFrameCount() - 1)
                		goNextState();
                	drawBonus(g);
                break;
               }
	            
	        }
	        // The dialog, the message and the notice draw on top of everything else.
	        if(activeDialog != null)
	            activeDialog.paint(g);
	        if(messageActive)
	            drawMessage(g);    
	        if(showNotice)
	        {
	            g.setColor(0xffffff);
	            g.drawString(Strings.noticeText, 5, 300, 0);
	        }
	    
        }
	}

	private final void drawBonus(Graphics g)
	{
        killSprite.setOffset(120, 160);
        killSprite.paint(g);
        killSprite.update();
        animTick++;
	}

	private final void handleEndKey(int key)
	{
		// Confirming the level card moves to state 9, which plays dialog 14 or returns to the
		// menu.
		if(key == 17 || key == 19)
			setState(9);
	}
	
	private final void drawResultPanel(Graphics g)
	{
        g.drawImage(mapImage, 0, 0, 0);//绘制背景图
        int gapY = 20;
        int x = 240 - wordBackImage.getWidth() >> 1;
        int y = 0;
        g.drawImage(wordBackImage, x, gapY, 0);
        // Each layer is centred on the one below it: the back plate, then the level word, then the
        // number.
        gapY += (wordBackImage.getHeight() - levelImage.getHeight()) / 2;
        x += (wordBackImage.getWidth() - levelImage.getWidth()) / 2;
        g.drawImage(levelImage, x, gapY, 0);
        gapY += (levelImage.getHeight() - numberImage.getHeight()) / 2;
        // The number starts 9 pixels left of the level word's midpoint, and 9 more for two digits.
        // For example, level 12 starts 18 pixels left of it.
        GameUtil.drawNumber(g, numberImage, level, ((x += levelImage.getWidth() / 2) - 9) - (level <= 9 ? 0 : 9), gapY, 10);
        GameState.drawSoftKey(g, 2, true);
        guardSprite.setFrame(level);
        guardSprite.paintAt(g, 120, 150);
	}

	private final void initMenuIds()
	{
        // Unregistered players get action 12, the shop, at the top of the pause list.
        if(GameState.registered)
        {
            mainMenuIds = (new int[] {
                2, 9, 10, 5, 11
            });
        } else
        {
            mainMenuIds = (new int[] {
               12, 2, 9, 10, 5, 11
            });
        }
	}
	
	private final void drawPanelHeader(Graphics g, int x, int y)
	 {
	        GameController.drawTitle(g, 2, y - 40);
	        cursor.paintAt(g, x - 30, y);
	        g.setColor(0xff0000);
	        g.drawString(menuLabels[GameState.soundOn ? 0 : 1], x, y, 0);
	        GameState.drawSoftKey(g, 4, false);
	   }


	private final void handleSettingsKey(int key)
	{
        switch(key)
        {
      
        case 19:
        case 17:
            // Toggling the setting also starts or stops the music at once.
            GameState.soundOn = !GameState.soundOn;
            if(GameState.soundOn)
                GameState.playMusic();
            else
                GameState.stopMusic();
            break;

        case 18:
            subState = 0;
            break;
        }
	}

	private final void handleShopKey(int key)
	{

        switch(key)
        {
        case 18:
        setState(returnState);
        break;

        case 17:
        case 19:
        // Uses notes[1], so loadNotes must have read at least two rows; setState(7) runs it first.
        GameState.startBuy(this, 2, GameController.levelStars[2], notes[1]);
        break;

        case 13:
        case 14:
        break;

       
        }
	}
	
	private final boolean tryBonus(int key)
	{
        // Only unregistered players with no total score are offered the shop.
        if(GameState.registered || GameController.totalScore > 0)
        {
            return false;
        }
        switch(key)
        {
       
        case 0:
        // Trigger 0 fires after a lost round on level 3 or later, once per save.
        if(roundLost && !GameController.hasSaveData && level >= 3 && !gameData.challengeMode)
        {
            openBonus();
            GameController.hasSaveData = true;
            return true;
        }
        break;

        case 1:
        // Trigger 1 fires when play starts on level 3, once per scene.
        if(!bonusDone && level == 3 && !gameData.challengeMode)
        {
            openBonus();
            bonusDone = true;
            return true;
        }
        break;
        }
        return false;
	       
	}
	
	private final void openBonus()
	{
        // Saved before the state changes, so the shop can return to the state it interrupted.
        returnState = state;
        setState(7);
	}
	
	private final void loadNotes()
	{
	       if(notes != null)
	            return;
	        // Reads count - 1 rows, keyed "1" onward; for example, a count of 4 reads keys 1, 2
	        // and 3. Later calls reuse the cached rows.
	        Config config = Config.load("/res/note.txt");
	        int count = config.getInt("count") - 1;
	        notes = new String[count][];
	        for(int i = 0; i < count; i++)
	            notes[i] = GameUtil.split(config.getString(Integer.toString(i + 1)), ",");

	        cursor.visible = true;
	}
	
	private final void drawShop(Graphics g) {
        int x = 240 - shopImage.getWidth() >> 1;
        int y = 320 - shopImage.getHeight() >> 1; 
 
        g.drawImage(shopImage, x, y, 0);
        GameState.drawSoftKey(g, 2, true);
        GameState.drawSoftKey(g, 4, false);
	}
	
	private final void drawLevelSelect(Graphics g)
	{

	        // The menu word image holds 14 rows, each one entry tall.
	        int height = menuWordImage.getHeight() / 14;
	        int width = menuWordImage.getWidth();
	        int m = panelWidth;
	        int n = panelHeight;
	        int x = panelX;
	        int y = panelY;
	
	        if(subState != 2)
	            GameController.renderer.drawFrame(g, x, y, m, n);

	        switch(subState)
	        {
	        case 2:
	        	scrollArea.paint(g);
	        break;

	        case 0:
	        int space = 20;
	        int count = mainMenuIds.length;
	        // Spreads the entries evenly over the panel. If each row were 20 pixels, five entries
	        // would give (160 - 20 - 100) / 6 = 6 pixels of gap, and the first row would start at
	        // y = 80 + 6 + 10 = 96.
	        int spacing = (n - space - height * count) / (count + 1);
	        int startY = y + spacing + 10;
	        int startX = x + (m - width) / 2;

	        for(int i = 0; i < mainMenuIds.length; i++)
	        {
	            GameUtil.drawCell(g, menuWordImage, startX, startY, width, height, mainMenuIds[i], 0);
	            if(selectedIndex == i){
	            	 scrollOffset = Slider.draw(g, startX, startX + width, startY, scrollOffset);
	            }
	               

	            // For unregistered players, the shop entry shows an animated star while it is
	            // selected.
	            if(!GameState.registered && selectedIndex == 0 && i == 0)
	            {
	                starSprite.paintAt(g, startX + width / 2, startY + height / 2);
	                starSprite.update();
	            }
	            startY += height + spacing;
	        }

	        break;

	        case 3:
	        space = 20;
	        count = subMenuIds.length;
	        spacing = (n - space - height * count) / (count + 1);
	        startY = y + spacing + 10;
	        startX = x + (m - width) / 2;

	        for(int i = 0; i < subMenuIds.length; i++)
	        {
	            GameUtil.drawCell(g, menuWordImage, startX, startY, width, height, subMenuIds[i], 0);
	            if(selectedIndex == i){
	            	 scrollOffset = Slider.draw(g, startX, startX + width, startY, scrollOffset);
	            }
	               

	            startY += height + spacing;
	        }

	        break;

	        case 1:
	        width = g.getFont().stringWidth(menuLabels[0]);
	        startX = panelX + (panelWidth - width) / 2;
	        startY = panelY + panelHeight / 2;
	        drawPanelHeader(g, startX, startY);
	        break;
	        }
	        	
	}

	private final void showEndMenu()
	{
		setState(6);
		subState = 3;
	}

	private final void nextLevel()
	{
        // Both fortresses are reset before any branch, so their state never carries into the next
        // screen.
        if(playerSlot != null)
		    playerSlot.reset();
        if(subSlot != null)
		    subSlot.reset();
  
        if(roundLost)
        {
            if(gameData.challengeMode)
            {
                showEndMenu();
                return;
            } else  { 
                showEndMenu();
                return;
            }
        } else
        {
            if(gameData.challengeMode)
            {
                showEndMenu();
                return;
            }
            // Advancing the level happens only after a won round outside challenge mode. Dialog 16
            // then shows level card 10, or else the game saves and moves to the next screen.
            GameController.setLevel(GameController.getLevel() + 1);
            
            gameData.sceneLevel = GameController.getLevel();
            
            if(showDialog(16))
            {
                setState(10);
                return; 
            } else
            {
                GameController.saveGame();
                GameState.nextScreen();
                return;
            }
       }
	}
	    
	private final void handleSelectKey(int key)
	    {
	        int menuId;
	        switch(subState)
	        {
	        case 2:
	        	// -2 from the scroll view means leave it and go back to the main list.
	        	if(scrollArea.handleKey(key) == -2)
		    {
		        subState = 0;
		    }
		    break;
		
		    case 0:
		    case 3:
		        switch(key)
		        {
		
		        case 19:
		        case 17:
		        // The list on screen decides which id array the selection indexes.
		        menuId = subState != 0 ? subMenuIds[selectedIndex] : mainMenuIds[selectedIndex];
		        switch(menuId)
		        {
     
                case 5:
                subState = 2;
                break;
                
                case 10:
                subState = 1;
                break;
               
                case 11:
                GameState.showMessage(this, new String[] {
                    Strings.exitPrompt
                }, (byte)5);
                break;
                
                case 2:
                setState(4);
                selectedIndex = 0;
                break;
                
                case 9:
                if(gameData.challengeMode)
                {
                    setState(-1);
                    selectedIndex = 0;
                } else
                {
                    returnToMenu();
                    selectedIndex = 0;
                }
                break;

                case 12:
                if(!Unlocks.checkCondition(2))
                {
                    openBonus();
                } else
                {
                     GameState.showMessage(this, new String[] {
                        Strings.unavailableText
                    }, (byte)1);
                }
                break;
                }
                break;

                case 18:
                // Back only resumes play from the main list; from the end-of-round list it does
                // nothing.
                if(subState == 0)
                {
                    setState(4);
                    selectedIndex = 0;
                    subState = 0;
                }
        
                break;
                case 13:
                selectedIndex--;
                if(selectedIndex < 0)
                    if(subState == 0)
                        selectedIndex = mainMenuIds.length - 1;
                else
                    selectedIndex = subMenuIds.length - 1;
                break;

                case 14:
                selectedIndex++;
                if(subState == 0)
                {
                    if(selectedIndex > mainMenuIds.length - 1)
                    {
                        selectedIndex = 0;
                        break;
                    }
                } else
                if(selectedIndex > subMenuIds.length - 1)
                    selectedIndex = 0;
                break;
                }
                break;

                case 1:
                handleSettingsKey(key);
                break;
      
	        }
	}

	/**
	 * Draws the result page of state 5: the win or loss word, two label rows with the kill total
	 * and bonus, then score and high score beside the lower labels.
	 */
	private final void drawSettings(Graphics g)
	{
           	int space = 10;
	        int x = 0;
	        int tx = 0;
	        int y = 27;
	        int len = 266;
	        GameController.renderer.drawFrame(g, x, y, 240, len);
	        x += (240 - wordImage.getWidth()) / 2;
	        y += 20;
	        GameUtil.drawCell(g, wordImage, x, y, wordImage.getWidth(), wordImage.getHeight() >> 2, roundLost ? 1 : 0, 0);
	        y += (wordImage.getHeight() >> 2) + space;
	        int height = resultWordImage.getHeight() / 5;
	        tx = 25;
	        for(int i = 1; i < 3; i++)
	        {
	            GameUtil.drawCell(g, resultWordImage, tx, y, resultWordImage.getWidth(), height, i, 0);
	            y += height;
	        }
	
	        tx += 90;
	        // Resets y to the first label row, so each number lines up with its label.
	        y = 47 + ((wordImage.getHeight() >> 2) + space);
	        GameUtil.drawNumber(g, digitImage, mainPanel.stats.total, tx, y, 11);
	        y += height;
	        GameUtil.drawNumber(g, digitImage, mainPanel.bonus, tx, y, 11);
	        y += 30;
	        if(!roundLost)
	            g.drawImage(buttonImage, 5, y, 0);
	        else
	            g.drawImage(buttonPressedImage, 5, y, 0);
	        GameUtil.drawNumber(g, digitImage, score, tx, y + height, 11);
	        GameUtil.drawNumber(g, digitImage, GameController.highScore, tx, y + 3 * height, 11);
	        tx = 105;
	        for(int i = 3; i < 5; i++)
	        {
	            GameUtil.drawCell(g, resultWordImage, tx, y, resultWordImage.getWidth(), height, i, 0);
	            y += 2 * height;
	        }
	
	        GameState.drawSoftKey(g, 2, true);
	}

	private final void placeSprites() {
		
		int total = mainPanel.skills.size();
		
		// Buttons are 36 pixels apart. With five skills the row is 36 * 5 - 20 = 160 pixels wide,
		// so it starts at x = (240 - 160) >> 1 = 40, and the buttons sit at 40, 76, 112, 148 and
		// 184.
		int totalWidth = 36 * total - 20;
		
		int startX = 240 - totalWidth >> 1;
		for(int i = 0; i < total; i++)
		{
		    	Unit skill =  (Unit)mainPanel.skills.elementAt(i);
		        skill.setOwner(mainPanel);
		        skill.setScreenPosition(startX + 36 * i, baseY);//底部放技能按钮
		        // Key codes come from skillKeys by position, so there must be no more skills
		        // than its five entries.
		        skill.setKey(skillKeys[i]);
		        gameData.addTouchListener(skill);
		}
    
	}
	

	private final void clearSprites()
	{
	      if(mainPanel == null)
	          return;
	      int total = mainPanel.skills.size();
	      for(int i = 0; i < total; i++)
	      {
	         mainPanel.skills.elementAt(i);
	         Object cleared = null;
	      }

	      // Touch listeners are dropped before the skill list is emptied.
	      gameData.removeTouchListeners();
	      mainPanel.skills.removeAllElements();
	      System.gc();
	}
	
	private final void drawSprites(Graphics g, Player player, int y)
	{
	 
	      if(player == null)
	          return;
	      int total = player.skills.size();
	      for(int i = 0; i < total; i++)
	      {
	          Unit skill = (Unit)player.skills.elementAt(i);
	          skill.paint(g, numberFont, player);
	      }
	     
	}

	/**
	 * Off-board cells count as not blocked here, the opposite of isTaken.
	 */
	public final boolean isBlockedCell(int x, int y)
	{
	      if(isOutOfBounds(x, y))
	          return false;
	      // Only effect cells of 100 or more block; item cells from 10 to 99 do not.
	      return grid[x][y] >= 100;
	}

	private final void drawLayers(Graphics g)
	{
	      if(playerSlot != null)
	          playerSlot.paint(g);
	      if(subSlot != null)
	          subSlot.paint(g);
	      if(playerSlot != null)
	          playerSlot.paintBullets(g);
	      if(subSlot != null)
	          subSlot.paintBullets(g);
	      if(playerSlot != null)
	          playerSlot.paintEnergyBar(g, 20, 37);
	      // The energy bars sit at fixed spots, x = 20 for the player and x = 180 for the
	      // opponent.
	      if(subPanel != null)
	          subSlot.paintEnergyBar(g, 180, 37);
	      // When the fortresses' shots collide, both play action 2 and each loses a bullet.
	      if(Fortress.checkCollision(playerSlot, subSlot))
	      {
	          playerSlot.setAction(2);
	          subSlot.setAction(2);
	          playerSlot.popBullet();
	          subSlot.popBullet();
	      }
	}

	private final void drawFrame(Graphics g, int frameHeight)
	{

        // The frame image is a strip of 12 equal cells.
        int frameWidth = frameImage.getWidth() / 12;
		int imgHeight = frameImage.getHeight();  
		// 顶部边框
        GameUtil.drawCell(g, frameImage, 0, frameHeight, frameWidth, imgHeight, 2, 1);
        // The number of top and bottom edge pieces between the corners. If each cell were 16
        // pixels wide, that would be (240 - 32) / 16 = 13.
        int col = (240 - 2 * frameWidth) / frameWidth;
        int imgPos = 0;
        for(int i = 0; i < col; i++)//从左到右 绘制边框
            GameUtil.drawCell(g, frameImage, imgPos + frameWidth + frameWidth * i, frameHeight, frameWidth, imgHeight, 4, 1);
        
        GameUtil.drawCell(g, frameImage, 240 - frameWidth, frameHeight, frameWidth, imgHeight, 5, 1);
        // Each side has `row` pieces, then two middle pieces, then `row` - 1 pieces. If each cell
        // were 16 pixels tall, that would be 208 / 2 / 16 = 6.
        int row = boardHeight / 2 / imgHeight;  
        int drawY = frameHeight + imgHeight; 
		// 左右边框（中间部分）
        for(int i = 0; i < row; i++)
        {
            GameUtil.drawCell(g, frameImage, imgPos, drawY, frameWidth, imgHeight, 7, 1);
            GameUtil.drawCell(g, frameImage, 240 - frameWidth, drawY, frameWidth, imgHeight, 1, 1);
            drawY += imgHeight;
        }
		// 中间层
        GameUtil.drawCell(g, frameImage, imgPos, drawY, frameWidth, imgHeight, 0, 1);
        GameUtil.drawCell(g, frameImage, 240 - frameWidth, drawY, frameWidth, imgHeight, 3, 1);
        // 继续下移
        drawY += imgHeight;
        GameUtil.drawCell(g, frameImage, imgPos, drawY, frameWidth, imgHeight, 6, 1);
        GameUtil.drawCell(g, frameImage, 240 - frameWidth, drawY, frameWidth, imgHeight, 9, 1);
        // 绘下半部分
        drawY += imgHeight;
        for(int i = 0; i < row - 1; i++)
        {
            GameUtil.drawCell(g, frameImage, imgPos, drawY, frameWidth, imgHeight, 7, 1);
            GameUtil.drawCell(g, frameImage, 240 - frameWidth, drawY, frameWidth, imgHeight, 1, 1);
            drawY += imgHeight;
        }
		
        // 底部边框
        for(int i = 0; i < col; i++)//从左到右 绘制边框
            GameUtil.drawCell(g, frameImage, imgPos + frameWidth + frameWidth * i, drawY, frameWidth, imgHeight, 10, 1);
        //左
        GameUtil.drawCell(g, frameImage, imgPos, drawY, frameWidth, imgHeight, 8, 1);
        //右
        GameUtil.drawCell(g, frameImage, 240 - frameWidth, drawY, frameWidth, imgHeight, 11, 1);
	}

	
	  /**
	   * Releases the scene's references. clearSprites runs last while mainPanel is still set, so
	   * the skill buttons and touch listeners are also released.
	   */
	  public final void destroy()
	  {
		  System.out.println("screen destroy");
		  
		  if(playerSlot != null)
	         playerSlot.reset();
	      if(subSlot != null)
	          subSlot.reset();
	      ticker = null;
	      sprites.removeAllElements();
	      sprites = null;
	      dialogQueue.removeAllElements();
	      dialogQueue = null;
	      grid = (int[][])null;
	      savedGrid = (int[][])null;
	      skinName = null;
	      if(extraItems != null)
	      {
	          extraItems.removeAllElements();
	          extraItems = null;
	      }
	      mapImage = null;
	      cursor = null;
	      backgroundImage = null;
	      collideImage = null;
	      redSprite = null;
	      clearSprites();
	  }
	
	public final void setBackground(int id)
	{
        // -1 means use the snake the player chose.
        if(id == -1)
        {
            backgroundId = GameController.snakeId;
            return;
        } else
        {
            backgroundId = id;
            return;
        }
	}

	private final void finishDialog()
	   {
	        dialogShowing = false;

	        // A looping script clears its flag so it can fire again; any other script stays marked
	        // as done.
	        if(activeDialog.loop)
	        {
	            EventScript.flags[activeDialog.triggerId] = false;
	        } else
	        {
	            EventScript.flags[activeDialog.triggerId] = true;
	        }

	        // The trigger id is read before reset and before the reference is dropped, since the
	        // branches below need it.
	        int triggerId = activeDialog.triggerId;
	        activeDialog.reset();
	        activeDialog = null;
	        // 8 and 5 are the win and loss scripts. goNextState enters state 2 or 3 again, and
	        // because the flag is now set, showDialog returns false there and the round falls
	        // through to result state 5.
	        if (triggerId == 8 || triggerId == 5)
	        {
	            goNextState();
	           return;
	        }
	        if (triggerId == 14)
	        {
	            returnToMenu();
	            return;
	        } 
	        if (triggerId == 0)
		    {
	            setState(1);
		        return;
		    } 
	        
	        if (triggerId == 16)
	        {
		        GameController.saveGame();
		        GameState.nextScreen();
		        return;
		    } 
       }
	   

	/**
	 * A waiting script stays frozen until stopDialog clears the flag. Otherwise every command that
	 * executeCommand reports as done runs in this frame, and the script finishes as soon as it
	 * runs out.
	 */
	public final void updateDialog()
	{
	        if(activeDialog.waiting){
	        	return;  
	        }  
	        if(activeDialog.hasMore())
	        {
	            while(activeDialog.executeCommand())
	            {  
	                activeDialog.advance(1);
	                if(!activeDialog.hasMore())
	                {
	                    finishDialog();
	                    return;
	                }
	            }
	            // While paused, the current command is not stepped past, so it runs again next
	            // frame.
	            if(paused) 
	                return;
	                activeDialog.advance(1);
	        }
	        else{
	        	finishDialog();
	        }
	        	
	  }
	  
	public final ExtraItem findExtra(int id)
	{
        if(extraItems != null)
        {
            int total = extraItems.size();
            for(int i = 0; i < total; i++)
            {
                ExtraItem extraItem = (ExtraItem)extraItems.elementAt(i);
                if(extraItem.id == id)
                    return extraItem;
            }

        }
        return null;
	}

	/**
	 * Clearing dialogShowing pauses the script while the message types out. hideMessage sets it
	 * again so the script resumes.
	 */
	public final void showMessage(int x, int y, int width, int height, String text)
	{
        messageBox = new TypewriterText();
        messageBox.layout(text, GameUtil.font, x, y, width, height);
        messageActive = true;
        dialogShowing = false;
	}
	  
	public final void addExtra(int id, String spriteName, String imageName)
	{
        if(extraItems == null)
            extraItems = new Vector();

        ExtraItem extraItem = new ExtraItem();

        extraItem.id = id;
        extraItem.sprite = new Sprite("/res/" + spriteName, "/res/" + imageName);
        extraItem.active = false;
        extraItems.addElement(extraItem);

	}

	/**
	 * Unknown ids are ignored. A known id turns the overlay on and places its animation.
	 */
	public final void updateExtra(int id, int seq, int x, int y)
	{
        ExtraItem extraItem = findExtra(id); 

        if(extraItem != null)//从记录迭代中，找id
        {
            hasOverlay = true;
            extraItem.active = true;
            extraItem.sequence = seq;
            extraItem.x = x;
            extraItem.y = y;
        }
	}

	public final void hideExtra(int id)
	{
        if(extraItems == null)
            return;
        ExtraItem extraItem = findExtra(id); 
        if(extraItem != null)
            extraItem.active = false;
        // The overlay stays on while any other extra is active. Only when none is left is the item
        // removed and the overlay turned off.
        hasOverlay = true;
        int total = extraItems.size();
        for(int i = 0; i < total; i++)
        {
            ExtraItem other = (ExtraItem)extraItems.elementAt(i);
            if(other.active)
                return;
        }

        extraItems.removeElement(extraItem);
        hasOverlay = false;
	}

	private final void hideMessage()
	{
        dialogShowing = true;
        messageBox.clear();
        messageActive = false;
	}

	private final void drawMessage(Graphics g){

		messageBox.drawTyped(g, 0xfff7b1);
        if(messageBox.finished)
            hideMessage();		
		
	}
	private final void drawExtras(Graphics g)
	 {
	        if(extraItems == null)
	            return;
	        // Stays 1 only if every active extra has reached its last frame, which includes the
	        // case where none is active. The waiting script is then released.
	        int complete = 1;
	        int total = extraItems.size();
	        for(int i = 0; i < total; i++)
	        {
	            ExtraItem extraItem = (ExtraItem)extraItems.elementAt(i);
	            if(extraItem.active)
	            {
	               extraItem.sprite.setSequence(extraItem.sequence);
	               extraItem.sprite.paintAt(g, extraItem.x, extraItem.y);
	                
	               if(extraItem.sprite.frameIndex < extraItem.sprite.getFrameCount() - 1)
	                    complete = 0;
	                extraItem.sprite.update();
	            }
	        }
	
	        if(complete != 0)
	            stopDialog();
	 }
	
	private final void stopDialog()
	{
		if(activeDialog != null)   
			activeDialog.waiting = false;
	}

	public final void addDialog(EventScript eventscript){
		if(eventscript != null)
			dialogQueue.addElement(eventscript);
	}

	/**
	 * True while activeDialog is running or paused behind a message.
	 */
	private boolean dialogShowing;
	private EventScript activeDialog;
	/**
	 * Set when a challenge level is closed, so the message's onChoice callback leaves the scene.
	 */
	private boolean pendingExit;

	public final boolean showDialog(int index)
	{
	        // A script fires once until its flag is cleared by reset or by a looping finish. The
	        // flag is set even when no queued script matches, so later calls for that id also
	        // return false.
	        if(EventScript.flags[index])
	            return false;
	        EventScript.flags[index] = true;
	        for(int i = 0; i < dialogQueue.size(); i++)
	        {
	            if(((EventScript)dialogQueue.elementAt(i)).triggerId == index)
	            {
	                activeDialog = (EventScript)dialogQueue.elementAt(i);
	                activeDialog.reset();
	                dialogShowing = true;  
	                return true;
	            }
	        }

     		return false;
	}

	/**
	 * Assigns the state first, so the side effects below, and any nested setState they make, see
	 * the new value.
	 */
	public final void setState(int i)
	{
	        state = i;
	        switch(state)
	        {
	        case -1:
	        	initMenu();
	        	return;

	        case 0:
	        	resetCounters();
	        	showDialog(0);
	        	return;

	        case 1:
	        	break;

	        // States 2 and 3 differ only in roundLost; if their script already ran they fall
	        // straight into result state 5.
	        case 2: 
	        roundLost = false;
	        if(!showDialog(8))
	        {
	            setState(5);
	            return;
	        }
	        break;

	        case 3:
	        roundLost = true;
	        if(!showDialog(5))
	        {
	            setState(5);
	            
	            return;
	        }
	        break;

	        case 4:
	        // A closed challenge level only shows a message; pendingExit makes onChoice leave
	        // afterwards.
	        if(gameData.challengeMode && !GameController.isLevelOpened(level))
	        {
	            pendingExit = true;
	            GameState.showMessage(this, Strings.levelClosedText, (byte)1);
	            return;
	        }
	        if(tryBonus(1))
	            return;
	        // Only the first time play starts records the start time, so resuming from the pause
	        // menu keeps the round's elapsed time.
	        if(startTime == 0L)
	            startTime = Clock.getTime();
	        Clock.setFrozen(false);  
	        showDialog(1);
	        return;

	        case 6:
	        Clock.setFrozen(true);
	        return;

	        case 7:
	        loadNotes();
	        Clock.setFrozen(true);
	        return;

	        case 8: 
	        if(!showDialog(14))
	        {
	            returnToMenu();
	            return;
	        } 
	        
	        break;

	        case 9:
	        if(!showDialog(14))
	        {
	            returnToMenu();
	            return;
	        }
	        break;

	        case 5: 
	        System.out.println("State_ShowResultState_ShowResultState_ShowResult");
	        // For example, a start of 10,000 ms and a current time of 95,000 ms give 85,000 ms,
	        // which is 85 seconds. With thresholds {60, 120} the score gets the 100 base plus 100,
	        // and the time shows as 1 minute 25 seconds.
	        startTime = Clock.getTime() - startTime;
	        elapsedSeconds = (int)(startTime / 1000L);
	        score += 100;
	        if(thresholds != null)
	        {
	            for(int j = 0; j < thresholds.length; j++)
	                if(elapsedSeconds >= thresholds[j]) 
	                	score += 100;
	        }
	        minutes = elapsedSeconds / 60;
	        minutes %= 60;
	        elapsedSeconds %= 60;
	        score += mainPanel.bonus;
	        score += mainPanel.stats.total;
	        // Only won rounds outside challenge mode add to the high score.
	        if(!roundLost && !gameData.challengeMode)
	            GameController.highScore += score;
	        tryBonus(0);
	        break;

	        }
	}

	public final void restartState()
	{
        setState(8);
	}
	  
	/**
	 * Re-enters the round's win or loss state from the roundLost flag.
	 */
	public final void goNextState()
	{
        if(roundLost)
            setState(3);
        else
            setState(2);
	}

	   
	/**
	 * Page 2 closing returns to the state that opened the shop and grants the stage skills again
	 * with the current total score.
	 */
	public final void onScroll(int prevPage)
	{
        if(prevPage != 2)
            return;
        setState(returnState);
        subState = 0;
        returnState = 0;
        for(int i = 0; i < stageIds.length; i++)
        {
            mainPanel.addSkill(stageIds[i], GameController.totalScore);
        }
	}
	
	public final void onConfirm(int lv)
	{
        // 0 leaves for screen 0; 1 does nothing.
        switch(lv){
        case 0: 
        GameState.changeScreen(0);

        case 1:
        return;
        }
	}

	public final void onChoice(int choice, byte tag)
	{
        // Tag 5 is the exit prompt from the pause menu, where choice 0 means leave.
        if(tag == 5)
        {
            if(choice == 0)
            {
                
                GameState.changeScreen(-1);
            }
            return;
        }
        if(state == 4 && pendingExit)
        {
            GameState.changeScreen(0);
        }
	}
	
}
