/*
 * Runs a line-based event script against a GameScene. loadScript reads a config file, applies its
 * header lines (background, food and item schedules, times, sprites, a 13×13 grid table) to the
 * scene, and turns each event's root…endRoot body into an EventScript passed to scene.addDialog.
 * Each instance steps through its lines with position, executeCommand running lines[position] and
 * advance moving on; a false result halts the script (talk, text box, waiting sprite, paused
 * scene) so it resumes in a later tick. if/else/endIf blocks go through executeIf and
 * evaluateCondition, which compare a function value such as getAiGrade() with a literal. The
 * static flags array is shared by all instances.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class EventScript {

	/**
	 * Name part of the last parsed line, the text before the colon.
	 */
	private String command;

	/**
	 * Comma-split text after the colon, or null when the line has no colon, so only commands that
	 * read no arguments (endIf, return, else) may appear bare.
	 */
	private String[] args;
	
	/**
	 * The event body, one command per entry, without the root and endRoot lines.
	 */
	private String[] lines;

	/**
	 * Index of the line executeCommand runs next; the return command sets it to -1 until the next
	 * advance.
	 */
	public int position;

	/**
	 * Taken from the event's trigger line by loadScript; 0 when the event has none.
	 */
	public int triggerId;

	public boolean loop;

	/**
	 * Reallocated with 20 false entries on every loadScript call and shared by all instances.
	 */
	public static boolean[] flags;

	/**
	 * Set by playSprite from its fifth argument and cleared by reset.
	 */
	public boolean waiting;

	private GameScene scene;

	/**
	 * While true, paint draws image at imageX, imageY; showImg sets it and endImg clears it.
	 */
	public boolean imageShown;

	private int imageX;

	private int imageY;

	private Image image;

	// start and end tags of the script blocks
	private static final String[][] blockTags = {
		{"init", "endInit"}, {"syn", "endSyn"},
		{"while", "endWhile"},{"table","endTable"}
		};

	/**
	 * Index order matters: evaluateCondition's switch maps 0 to equal, 1 greater, 2 less, 3
	 * greater-or-equal, 4 less-or-equal, 5 not-equal.
	 */
	private static String[] operators = {"=",">","<",">=","<=","!="};
	public EventScript(String[] lines,GameScene scene)
	{
		this.lines = lines;
		this.scene=scene;
		position = 0;
	}
	
	/**
	 * True while position is a valid index; with 3 lines that is positions 0 to 2.
	 */
	public final boolean hasMore()
	{
		return position <= lines.length - 1;
	}
	
	/**
	 * Leaves any shown image in place; only position and waiting are cleared.
	 */
	public final void reset()
	{
		position = 0;
		waiting = false;
	}
	
	/**
	 * Anchor 0 is treated by MIDP as TOP|LEFT, so imageX, imageY is the image's top-left corner.
	 */
	public final void paint(Graphics g)
	{

		if (imageShown)
		{
			g.drawImage(image, imageX, imageY, 0);
		}
	}

	/**
	 * Returns true when the script may go on to the next line in this tick and false when it must
	 * halt with position on this line.
	 */
	public final boolean executeCommand()
	{
		String command = lines[position];
		parseCommand(command);
		// Cleared first so that the check at the end only halts for a pause raised during this
		// command, as by backMenu or showMap.
		scene.paused=false;
		if (this.command.startsWith("if"))
		{
			return executeIf();
		}else if (this.command.equals("addFood"))
		{
			scene.ticker.spawnAt(Integer.parseInt(args[0]), Integer.parseInt(args[1]),Integer.parseInt(args[2]));
		}else if (this.command.equals("showImg"))
		{
			imageShown = true;
			// For example showImg:logo,10,20 draws /res/logo.png with its top-left at (10,20).
			image = GameUtil.loadImage("/res/"+args[0]+".png");
			imageX=Integer.parseInt(args[1]);
			imageY=Integer.parseInt(args[2]);
		}else if (this.command.equals("endImg"))
		{
			imageShown = false;
			image=null;
			// Dropping the reference and asking the VM to collect lets the image memory be
			// reclaimed at once.
			System.gc();
		}else if (this.command.equals("buyGame"))
		{
			// Halts only when the purchase flow starts; otherwise the command does nothing and the
			// script continues.
			if (!GameState.boxEnabled && !scene.gameData.challengeMode && !GameController.isAllDone())
			{
				GameState.startBuy(scene,0,GameController.levelStars[0], null);
				return false;
			}
		}else if (this.command.equals("setSkip"))
		{
			scene.showNotice=args[0].equals("true");
		}else if (this.command.equals("addCollide"))
		{
			scene.setGridValue(Integer.parseInt(args[0]), Integer.parseInt(args[1]),Integer.parseInt(args[2]));
		}else if (this.command.equals("setEnd"))
		{
			scene.setCursor(Integer.parseInt(args[0]), Integer.parseInt(args[1]));
		}else if (this.command.equals("blank")||this.command.equals("black"))
		{
		// Argument "0" sets skipScreen true; any other value sets it false.
		GameController.skipScreen = args[0].equals("0"); 
		}else if (this.command.equals("repaint"))
		{
		GameController.setFade(false,true);
		}else if (this.command.equals("talk"))
		{
			// With any other argument count no talk opens, but the script still stops here.
			if(args.length==3)
				scene.gameData.openTalk(args[0], args[1], args[2].equals("true"));
			return false;
		}else if (this.command.equals("setSanke"))
		{
			// First argument "0" selects the left side; the other four ints go to showPanel as
			// given.
			boolean left=args[0].equals("0");
			scene.showPanel(left, Integer.parseInt(args[1]), Integer.parseInt(args[2]), Integer.parseInt(args[3]), Integer.parseInt(args[4]));
		}else if (this.command.equals("changeLevel"))
		{
			scene.gameData.sceneLevel=Integer.parseInt(args[0]);
			// Saving after setting sceneLevel makes the saved data hold the new level before the
			// screen changes.
			GameController.saveGame();
			GameState.nextScreen();
		}else if (this.command.equals("tip"))
		{
			return false;
		}else if (this.command.equals("setMapPoint"))
		{
			int pos=Integer.parseInt(args[0]);
		}else if (this.command.equals("backMenu"))
		{
			// Pausing makes this call return false, so the script stops when leaving for the menu.
			GameState.changeScreen(0);scene.paused=true;
		}else if (this.command.equals("return"))
		{
			reset();
			// The caller's advance then lands on the first command.
			position = -1;
		}else if (this.command.equals("showResult"))
		{
			scene.goNextState();
		}else if (this.command.equals("showMap"))
		{
			scene.restartState();scene.paused=true;
		}else if (this.command.equals("playSprite"))
		{
			scene.updateExtra(Integer.parseInt(args[0]), Integer.parseInt(args[1]), Integer.parseInt(args[2]), Integer.parseInt(args[3]));
			// Fifth argument "true" makes the script wait for the sprite; any other value keeps it
			// running.
			waiting=args[4].equals("true");
			if(waiting)
				return false;
			else return true;
		}else if(this.command.equals("setTextBox"))
		{
			scene.showMessage(Integer.parseInt(args[0]), Integer.parseInt(args[1]), Integer.parseInt(args[2]), Integer.parseInt(args[3]),args[4]);
			return false;
		}else if(this.command.equals("setPoint"))
		{
			if(scene.subPanel!=null){
				// The argument is a "|"-separated list, e.g. "3|5|7" gives the route {3,5,7};
				// nothing happens without a sub panel.
				scene.subPanel.controller.setRoute(GameUtil.splitInts(args[0], "|"));
			}
		}else if(this.command.equals("endSprite"))
		{
			scene.hideExtra(Integer.parseInt(args[0]));
		}else if (this.command.equals("else"))
		{
			// Reached when a halting command ended the first branch: the else branch is passed over.
			while(!lines[position].equals("endIf"))
				position++;
		}else if (this.command.equals("endIf"))
		{
		}else
		{
			// Unknown commands are only printed; the script continues past them.
			System.out.println("error key "+this.command);
		}

		if(scene.paused)
			return false;
		
		return true;
	}

	/**
	 * No bounds check; hasMore reports when position has passed the last line.
	 */
	public final void advance(int count)
	{
		position+=count;
	}
	
	/**
	 * Returns the operator the text begins with, tried from the end of the table so that ">=" and
	 * "<=" match before ">" and "<".
	 */
	private final int findOperator(String call)
	{
		for (int i = operators.length - 1; i >= 0; i--)
		{
			if (call.startsWith(operators[i]))
			{
				return i;
			}
		}
		return -1;
	}
	
	public static final String[] findBlock(int type, String[] lines, int start)
	{
		if (lines == null)
		{
			return null;
		}

		for (int line = start; line < lines.length; line++)
		{
			if (lines[line].startsWith(blockTags[type][0]))
			{
				int endLine = line + 1;
				int startIndex = line;

				for (int i1 = endLine; i1 < lines.length; i1++)
				{
					if (lines[i1].startsWith(blockTags[type][1]))
					{
						endLine = i1;
						break;
					}
				}

				if (endLine - line >= 2)
				{
					String[] block = new String[endLine - startIndex - 1];

					for (int blockIndex = 0; blockIndex < block.length; blockIndex++)
					{
						block[blockIndex] = lines[blockIndex + startIndex + 1];
					}

					return block;
				}
			}
		}

		return null;
	}

	
	/**
	 * Drops the key and a one-character separator, then trims; e.g. "trigger = 3" with key
	 * "trigger" gives "3".
	 */
	private static final String argValue(String line, String key)
	{
		 return line.substring(key.length() + "=".length()).trim();
	}

	public static final void loadScript(String location,GameScene scene)
	{
			flags = new boolean[20];
			int trigger = 0;
			boolean loop = false;
			Config config = null;
			try
			{
				// On a load failure the stack trace is printed and nothing is applied to the
				// scene.
				config = Config.load(location);
			}catch (Exception e)
			{
				e.printStackTrace();
				return;
			}
			String[] lines = config.getLines();
			if (lines == null)
			{
				return;
			}

			for (int i = 0; i < lines.length; i++)
			{
				if (lines[i].startsWith("event"))
				{
					// An event without a trigger or loop line takes the defaults, not the previous
					// event's.
					trigger = 0;
					loop = false;
					int level = i + 1;
					int rootLevel = i + 1;

					// Scans to endEvent, recording header values and where root and endRoot lie; i
					// is moved to endEvent when it is found.
					for (int j = i + 1; j < lines.length; j++)
					{
						if (lines[j].startsWith("id"))
						{
							int sectionId = Integer.parseInt(argValue(lines[j], "id"));
						}else if (lines[j].startsWith("loop"))
						{
								loop = argValue(lines[j], "loop").equals("true");
							}else if (lines[j].startsWith("trigger"))
							{
									trigger = Integer.parseInt(argValue(lines[j], "trigger"));
								}else if (lines[j].startsWith("endRoot"))
								{
								level = j;
							}else if (lines[j].startsWith("root"))
							{
								rootLevel = j;
							}else if (lines[j].startsWith("endEvent"))
							{
								i = j;

								break;
							}
					}

					if (level - rootLevel < 2)
					{
						continue;
					}

					String[] script = new String[level - rootLevel
							- 1];

					for (int j = 0; j < script.length; j++)
					{
						script[j] = lines[j + rootLevel + 1];
					}

					EventScript section = new EventScript(script,scene);
					section.triggerId = trigger;
					section.loop = loop;
					// With the loop's own increment, scanning resumes two lines past endRoot,
					// passing over an endEvent that directly follows it.
					i = level + 1;
					scene.addDialog(section);
				}else if (lines[i].startsWith("bg"))
				{
						scene.skinName=argValue(lines[i], "bg");
					}
					else if (lines[i].startsWith("enemy"))
					{
						// The enemy value goes to setBackground as an int.
						scene.setBackground(Integer.parseInt(argValue(lines[i], "enemy")));
					}else if (lines[i].startsWith("aiGrade"))
						{
							// Sets zoneId, which getAiGrade() later returns to if conditions.
							scene.zoneId=Integer.parseInt(argValue(lines[i], "aiGrade"));
						}else if (lines[i].startsWith("flushFood"))
							{
								if (lines[i].equals(null))
								{
								} else
								{
									// The first two comma-separated ints are used, e.g.
									// flushFood=30,5 calls setFoodSchedule(30,5).
									int[] food = GameUtil.splitInts(argValue(lines[i], "flushFood"),",");
									scene.ticker.setFoodSchedule(food[0], food[1]);
								}
							} else if (lines[i].startsWith("flushItem"))
							{
								if (lines[i].equals(null))
								{
								} else
								{
									int[] item = GameUtil.splitInts(argValue(lines[i], "flushItem"),",");
									scene.ticker.setItemSchedule(item[0], item[1]);
								}
							}
							else if (lines[i].startsWith("setMode"))
							{
								scene.mode=Integer.parseInt(argValue(lines[i], "setMode"));
							}
							else if (lines[i].startsWith("setTime"))
							{
								// The whole comma list becomes thresholds, e.g. setTime=60,120
								// gives {60,120}.
								scene.thresholds=GameUtil.splitInts(argValue(lines[i], "setTime"),",");
							}
							else if (lines[i].startsWith("initSprite"))
							{
								String[] lineExtras=GameUtil.split(argValue(lines[i], "initSprite"),",");
								// Arguments are an int id followed by two strings.
								scene.addExtra(Integer.parseInt(lineExtras[0]), lineExtras[1],lineExtras[2]);
							}
					else if (lines[i].startsWith(blockTags[3][0]))
					{
						String[] block = findBlock(3, lines, i);
						if (block == null)
						{
						} else
						{
							// Block line j fills row j from column 0; cells not given stay 0, and
							// rows or columns beyond 13 do not fit.
							scene.savedGrid = new int[13][13];
							for (int j = 0; j < block.length; j++)
							{
								int[] line = GameUtil.splitInts(block[j],",");

								for (int k = 0; k < line.length; k++)
								{
									scene.savedGrid[j][k] = line[k];
								}
							}
							// Moves i onto the endTable line so the loop's increment continues
							// after it.
							i += block.length + 1;
						}
					}
			}
	}
	

	/**
	 * Runs the branch chosen by the condition and leaves position on endIf. A command that halts
	 * the script returns false with position on it, and the rest of the branch runs in a later
	 * tick.
	 */
	public final boolean executeIf()
	{
		boolean result = false;
		int ifIndex=lines[position].indexOf("if ");
		// Everything after "if " is the condition, e.g. "if getAiGrade()>=2" gives
		// "getAiGrade()>=2".
		String condition = lines[position].substring(ifIndex+3);
		if(evaluateCondition(condition))
		{
			advance(1);
			while(hasMore())
			{
				result = executeCommand();
				if (!result)
				{
					return false;
				}
				advance(1);
				// Looks at the line that would run next: at else the remaining branch is skipped
				// up to endIf.
				if (lines[position].equals("else"))
				{
					position++;
					while(!lines[position].equals("endIf"))
						position++;
					return result;
				}
				else if (lines[position].equals("endIf"))
				{
						return result;
				}
			}
		}else{
			// False condition: lines are skipped until else, whose branch then runs, or endIf.
			advance(1);
			while(hasMore())
			{
				if (lines[position].equals("else"))
				{
					advance(1);
					while(!lines[position].equals("endIf"))
					{
						if(!executeCommand()){
							return false;
						}
						// Set once an else command has run, so an empty else branch returns false.
						result = true;
						advance(1);
					}
					return result;
				}
				else if (lines[position].equals("endIf"))
				{
					// With no else branch the script halts this tick with position on endIf, which
					// runs as a no-op later.
					return false;
				}
				position++;
			}
		}

		return result;
	}
	
	public final boolean evaluateCondition(String line)
	{
		boolean done=false;
		System.out.println("isCondition  "+line);
        // The left side ends at the first ")", and the operator must follow it directly; e.g.
        // "getAiGrade()>=2" gives bracket 11, operator text ">=2", index 3 and right side "2".
        int bracket = line.indexOf(")");
		String operator = line.substring(bracket+1,line.length()); 
		int operatorIndex =findOperator(operator);
		if(operatorIndex==-1) return false;
		int operand = evaluateFunction(line.substring(0,bracket+1));
		System.out.println(" getFunctionValue "+operand);
		operator = line.substring(bracket+operators[operatorIndex].length()+1,line.length());
		// A function on the right side, as in "isBox()=isBox()", is compared only for equality
		// whatever the operator.
		int tempop=evaluateFunction(operator);
		System.out.println(" getFunctionValuevvvv "+tempop);
		// A literal right side: "true" needs operand above 0, "false" needs 0 or less, anything
		// else is parsed as an int.
		if (tempop==-100){
			if(operator.equals("true"))
				done = operand>0;
			else if(operator.equals("false"))
				done = operand<=0;
			else
				switch (operatorIndex)
				{
					case 0:done = Integer.parseInt(operator) == operand;	break;
					case 1:done = operand > Integer.parseInt(operator);	break;
					case 2:done = operand < Integer.parseInt(operator);	break;
					case 3:done = operand >= Integer.parseInt(operator);break;
					case 4:done = operand <= Integer.parseInt(operator);break;
					case 5:done = operand != Integer.parseInt(operator); break;
				}
		}else{
			done = operand == tempop;
		}
		return done;
	}

	// returns -100 when the text is not a known function call
	public final int evaluateFunction(String line)
	{
		line.trim();
        int bracket = line.indexOf("(");
        int ebracket=line.indexOf(")");
        if (bracket==-1||ebracket==-1){
                return -100;
        }
        else {
                String name = line.substring(0,bracket);
                GameUtil.split(line.substring(bracket+1,ebracket),",");
                // getAiGrade gives the zoneId set by the aiGrade header line; isBox gives 1 or 0
                // from GameState.boxEnabled.
                if(name.equals("getAiGrade"))
                        return scene.zoneId;
                else if(name.equals("isBox")){
                	if(GameState.boxEnabled)
                		return 1;
                	else
                		return 0;
                }
                else
                	return -100;
        }
	}


	/**
	 * Splits at ":" into command and comma-split arguments, e.g. "addFood:3,4,1" gives "addFood"
	 * and {"3","4","1"}, while "endIf" gives args null.
	 */
	public final void parseCommand(String line)
	{
		String[] tempCmd=GameUtil.split(line, ":");
		if(tempCmd.length<2)
		{
			this.command = tempCmd[0];
			this.args = null;
			return;
		}
		this.command = tempCmd[0];
		this.args = GameUtil.split(tempCmd[1], ",");
	}
}
