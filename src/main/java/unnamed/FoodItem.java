/*
 * Describes food items. loadAll builds one template per entry of /res/food.txt, and duplicate
 * turns a template into a placeable copy with its own looping sprite. setPosition places that copy
 * on a 16-pixel grid and draw paints it with an offset. applyEffects reads the item's effect
 * entries and applies them to a Player.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class FoodItem 
{
	public int itemId;
	public String name;
	public String title;
	public boolean edible;
	public Image image;
	private AnimatedSprite sprite;
	
	public String imagePath;
	/**
	 * One int array per effect, in the form applyEffects reads; null when the item has none.
	 */
	public int[][] effects;
	public int value;
	public int phase;
	
	public int screenX;
	public int screenY;
	
	public int gridX;
	public int gridY;
	
	public int kind;
	
	public FoodItem() 
	{
	}
	
	public FoodItem(int id, String name, String title, String assetPath, int[][] effects, int value, boolean edible)
	{
		this.itemId = id;
		this.name = name;
		this.title = title;
		this.imagePath = assetPath;
		this.effects = effects;
		this.value = value;
		this.edible = edible;
		this.image = GameUtil.loadImage(assetPath);
	}
	
	/**
	 * Centres the sprite in its 16-pixel cell: gridX 2 with a frame 10 pixels wide gives 32 + 3 =
	 * 35. Needs the sprite made by duplicate(), because items built by the constructors have none
	 * and would throw NullPointerException.
	 */
	public final void setPosition(int x, int y) 
	{
		this.gridX = x;
		this.gridY = y;
		this.screenX = 16 * gridX + (16 - sprite.frameWidth) / 2;
		this.screenY = 16 * gridY + (16 - sprite.frameHeight) / 2;
	}
	
	public final FoodItem duplicate() 
	{
		FoodItem clone = new FoodItem();
		clone.itemId = this.itemId;
		clone.name = this.name;
		clone.title = this.title;
		clone.imagePath = this.imagePath;
		clone.image = this.image;
		clone.effects = this.effects;
		clone.value = this.value;
		clone.kind = this.kind;
		clone.edible = this.edible;
		// The copy shares image and effects with the template but gets its own sprite: four frames
		// across, looping forever.
		clone.sprite = new AnimatedSprite(clone.image, 4, 0, -1);
		clone.phase = 0;
		
		return clone;
	}
	
	public static final void applyEffects(Player board, FoodItem item, GameScene scene) 
	{
		if (item.effects != null) 
		{
			for (int i = 0; i < item.effects.length; i++) 
			{
				// the first value of each entry selects the effect type
				int[] effectData = item.effects[i];
				switch (effectData[0]) 
				{
				case 0:
					board.addScore(effectData[1]);
					break;
				case 1:
					board.stats.add(effectData[1]);
					break;
				case 3:
					board.addScore(effectData[1], effectData[2]);
					break;
				// Other effect types, such as 2, are ignored; type 3 needs at least three values
				// in its entry.
				default:
					break;
				}
			}
		}
	}
	
	public static final FoodItem[] loadAll() 
	{
		Config file = Config.load("/res/food.txt");
		int count = file.getInt("count");
		if(count <= 0) return null;
		FoodItem[] items = new FoodItem[count];
		for(int i = 0; i < count; i++)
		{
			String[] values = file.getValues(i+"");
			int id = Integer.parseInt(values[0]);
			String name = values[1];
			String title = values[2];
			String imagePath = "/res/"+ values[3] +".png";
			String effectsStr = values[4];
			int[][] effects = null;
			// The text null marks no effects; otherwise entries are split on & and each entry's
			// numbers on |.
			if(!effectsStr.equals("null"))
			{
				String[] temp = GameUtil.split(effectsStr, "&");
				effects = new int[temp.length][];
				for(int j = 0; j < temp.length; j++)
				{
					effects[j] = GameUtil.splitInts(temp[j], "|");
				}
			}
			int value = Integer.parseInt(values[5]);

			// Only the exact text t makes the item edible.
			boolean edible = values[6].equals("t");
			FoodItem item = new FoodItem(id, name, title, imagePath, effects, value, edible);
			items[i] = item;
		}
		
		return items;
	}
	
	public final void draw(Graphics g, int x, int y) 
	{
		if(sprite != null) sprite.paintAt(g, screenX + x, screenY + y);
	}
}
