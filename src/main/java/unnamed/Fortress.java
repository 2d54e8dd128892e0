/*
 * One side's base in a two-sided duel: it tracks health (0 to 5), energy and a fire charge, and
 * turns each 5 points of charge into a bullet queued in bullets. update advances the action
 * animation and moves every bullet; tryHit then checks whether the head bullet has reached the
 * opposite start x, damages the target through takeDamage and removes that bullet. takeDamage
 * reports to the shared GameScene and ends the round at zero health. The action sprites and the
 * blood image are static and shared, so loadActions must run before paint or before setAction with
 * a non-zero action.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Fortress 
{
	public Player owner;
	private int fireCounter;
	public int energy;
	private int baseX;
	private int baseY;
	private int health;
	private int maxHealth=5;
	private Image houseImage;//[我方，敌方] 房子		
	private Image weaponImage;		
	public boolean paused;
	/**
	 * Row 0 is the own side's bullet start and row 1 the enemy's; each fortress fires from its own
	 * row and aims at the other row's x, so the gap between them is 120 pixels, 30 steps of 4.
	 */
	private static int[][] bulletStarts = 
	{
		{ 60, 10 }, 
		{ 180, 10 } 
	};
	
	/**
	 * 0 means no action is playing; 1 to 4 pick a sprite in setAction, and update chains 3 into 4
	 * when 3 finishes.
	 */
	private int actionType;//动画类型
	/**
	 * Always the first element of bullets, or null when the queue is empty; fire, popBullet and
	 * reset keep it in step.
	 */
	private MovingSprite currentBullet;
	
	private static Image numberImage = GameUtil.loadImage("/res/number1.png");
	private int actionX;
	private int actionY;
	private Sprite actionSprite;
	
	/**
	 * Shared by every Fortress and left null until loadActions runs.
	 */
	private static Sprite houseAction = null;
	private static Sprite weaponAction = null;
	private static Sprite soldierAction = null;
	private static Sprite heavyAction = null;
	private static Image bloodImage = null;
	private Vector bullets = new Vector();//多个子弹
	private GameScene game;
	private boolean isMine;//判断我方敌方
	private int bulletX;
	private int bulletY;
	private int targetX;

	public Fortress(GameScene game, Player owner, boolean isMine) 
	{
		this.owner = owner;
		this.isMine = isMine;//我方
		this.game = game;//游戏场景
		if (owner != null) 
		{
			owner.fortress = this;
		}
		baseY = 0;//Y轴
		if (isMine) 
		{
			baseX = 0;//x轴
			houseImage = GameUtil.loadImage("/res/myHouse.png");
			weaponImage = GameUtil.loadImage("/res/wuqi1.png");
			bulletX = bulletStarts[0][0];
			bulletY = bulletStarts[0][1];
			targetX = bulletStarts[1][0];
		} 
		else 
		{
			houseImage = GameUtil.loadImage("/res/enemyHouse.png");
			weaponImage = GameUtil.loadImage("/res/wuqi2.png");
			// Puts the enemy house flush with the right edge of the 240-pixel layout once paint
			// subtracts 20: a 100-wide image gives baseX 160 and is drawn from 140 to 240.
			baseX = 240 - houseImage.getWidth()+20;
			bulletX = bulletStarts[1][0];
			bulletY = bulletStarts[1][1];
			targetX = bulletStarts[0][0];
		}
		health = maxHealth;
	}

	public final void reset() 
	{
		health = maxHealth;
		currentBullet = null;
		bullets.removeAllElements();
		fireCounter = 0;
	}

	/**
	 * Adds amount to health, so a negative amount is damage and a positive one heals up to
	 * maxHealth; e.g. health 1 with amount -1 becomes 0 and ends the round before the hit is
	 * reported.
	 */
	public final void takeDamage(int amount) 
	{
		health += amount;
		if (health > maxHealth) 
		{
			health = maxHealth;
		}
		if (health <= 0) 
		{
			health = 0;
			// At zero health the other side is shown as the winner, then the hit is shown
			// on every call.
			game.endRound(!isMine);
		}
		game.showHit(isMine);
	}

	//发射动画
	private final void fire()
	{
		setAction(1);
		MovingSprite bullet;//大炮子弹
		bullet = new MovingSprite(weaponImage, 0, 0);
		bullet.setPosition(bulletX, bulletY);
		// Bullets only move horizontally, 4 pixels a tick in the owner's facing direction.
		bullet.setVelocity(owner.facingRight ? 4 : -4, 0);
		bullets.addElement(bullet);//添加元素
		// Only the first queued bullet becomes current; later ones wait until popBullet removes
		// those ahead of them.
		if (bullets.size() == 1) //大炮子弹数量
		{
			currentBullet = (MovingSprite) bullets.elementAt(0);
		}
		game.showFired(isMine);
	}

	//每累计5点发射一次
	private final void addCharge(int n)
	{
		fireCounter += n;//是否大于5
		// Example: counter 3 plus 8 gives 11, which fires and leaves 6; the recursive call with 0
		// fires again and leaves 1 for paintEnergyBar to show.
		if (fireCounter >= 5) 
		{
			fireCounter -= 5;
			fire();//发射
			if (fireCounter >= 5) 
			{
				addCharge(0);
			}
		}
	}

	public final void addEnergy(int amount)
	{
		if (owner.mode == 4)
		{
			// Owner mode 4 doubles both the energy and the charge.
			amount *= 2;
		}
		energy += amount;
		addCharge(amount);
	}

	public final int getCenterX() 
	{
		return baseX + houseImage.getWidth() / 2;
	}

	public final int getCenterY() 
	{
		return baseY + houseImage.getHeight() / 2;
	}

	/**
	 * Removes the head bullet, if any, and promotes the next one, so tryHit and checkCollision
	 * look at the oldest bullet.
	 */
	public final void popBullet() 
	{
		if (bullets.size() > 0) 
		{
			bullets.removeElementAt(0);
		}
		currentBullet = null;
		if (bullets.size() > 0) 
		{
			currentBullet = (MovingSprite) bullets.elementAt(0);
		}
	}

	/**
	 * True only when both sides have a head bullet and those two sprites overlap; later bullets in
	 * either queue are not tested.
	 */
	public static final boolean checkCollision(Fortress source, Fortress target) 
	{
		if (source == null || target == null || source.currentBullet == null || target.currentBullet == null) 
		{
			return false;
		}
		return source.currentBullet.collidesWith(target.currentBullet);
	}

	/**
	 * Counts a hit only when the head bullet's x equals targetX exactly; on a hit the target loses
	 * one health and the bullet is removed from the source's queue.
	 */
	public static final boolean tryHit(Fortress source, Fortress target) 
	{
		if (source == null || source.currentBullet == null)
		{
			return false;
		}
		if (source.currentBullet.posX == source.targetX) 
		{
			target.takeDamage(-1);
			source.popBullet();
			return true;
		}
		return false;
	}

	/**
	 * Action 2 places the sprite on the head bullet, so it needs a non-null currentBullet; action
	 * 0 clears the sprite and returns before setFrame. Every other action restarts its sprite at
	 * frame 0.
	 */
	public final void setAction(int action) 
	{
		this.actionType = action;
		switch (actionType) 
		{
		case 1:
			actionX = getCenterX() - 10;
			actionY = getCenterY();
			actionSprite = soldierAction;
			break;
		case 2:
			actionX = currentBullet.posX;
			actionY = currentBullet.posY + currentBullet.getImageHeight() / 2;
			actionSprite = weaponAction;
			break;
		case 3:
			actionX = getCenterX() - 20;
			actionY = getCenterY();
			actionSprite = heavyAction;
			break;
		case 4:
			actionX = getCenterX();
			actionY = getCenterY();
			actionSprite = houseAction;
			break;
		default:
			actionSprite = null;
			return;
		}
		actionSprite.setFrame(0);
	}

	/**
	 * Guarded by houseAction, so repeat calls load nothing twice; the five shared assets are
	 * loaded together.
	 */
	public static final void loadActions() 
	{
		if (houseAction != null) 
		{
			return;
		}
		houseAction = new Sprite("/res/houseaction.sprite", "/res/houseaction.png");
		weaponAction = new Sprite("/res/wuqiaction.sprite", "/res/wuqiaction.png");
		soldierAction = new Sprite("/res/action1.sprite", "/res/action1.png");
		heavyAction = new Sprite("/res/action2.sprite", "/res/action2.png");
		bloodImage = GameUtil.loadImage("/res/blood.png");
	}

	//画房子图片大小位置/画血量
	public final void paint(Graphics g) {
		g.drawImage(houseImage, baseX - 20, baseY, 0);
		paintBlood(g, baseX + 10 + (isMine ? 80 : -20), baseY + 10);		
		if (actionType != 0)
		{
			actionSprite.paintAt(g, actionX, actionY);//绘制动画位置
		}
	}

	public final void paintBullets(Graphics g) 
	{
		for (int i = 0; i < bullets.size(); ++i) 
		{
			((MovingSprite) bullets.elementAt(i)).draw(g, 0, 0);
		}
	}

	//画血量
	private final void paintBlood(Graphics g, int x, int y) 
	{
		int w = bloodImage.getWidth();
		// Each cell is half the image height; the last arguments pass 1 for a lost health slot and
		// 0 for a filled one.
		int h = bloodImage.getHeight() >> 1;
		int iconXSpan = 0;
		// Slots 0 to 2 go on the top row, and 3 and 4 on a row 15 pixels lower in reverse order.
		// E.g. health 3 draws two lost slots and one full slot on top and two full slots below.
		for (int i = 0; i < maxHealth - health; ++i)
		{
			if (i < 3)
			{
				GameUtil.drawCell(g, bloodImage, x + (w + iconXSpan) * i - bloodImage.getWidth() * 3 - 10, y, w, h, 1, 0);
			}
			else
			{
				GameUtil.drawCell(g, bloodImage, x + (w + iconXSpan) * (5 - i) - bloodImage.getWidth() * 2 - 27, y + 15, w, h, 1, 0);
			}
		}
		for (int i = maxHealth - health; i < maxHealth; ++i)
		{
			if (i < maxHealth - 2)
			{
				GameUtil.drawCell(g, bloodImage, x + (w + iconXSpan) * i - bloodImage.getWidth() * 3 - 10, y, w, h, 0, 0);
			}
			else 
			{
				GameUtil.drawCell(g, bloodImage, x + (w + iconXSpan) * (maxHealth - i) - bloodImage.getWidth() * 2 - 27, y + 15, w, h, 0, 0);
			}
		}

	}

	public final void paintEnergyBar(Graphics g, int x, int y)
	{
		// Shows fireCounter, the charge toward the next shot, which addCharge keeps below 5.
		GameUtil.drawNumber(g, numberImage, fireCounter, x, y, 10);
	}

	/**
	 * A paused fortress freezes both its action and its bullets. An action's last frame is shown
	 * for one extra tick before action 3 hands over to 4 and any other action stops.
	 */
	public final void update() 
	{
		if (paused) 
		{
			return;
		}

		if (actionType != 0)//动画赋值 大炮 士兵 房子
		{ 
			if (actionSprite.frameIndex >= actionSprite.getFrameCount() - 1)
			{
				if (actionType == 3) 
				{
					setAction(4);//显示的动作
				} 
				else 
				{
					setAction(0);
				}
			} 
			else 
			{
				actionSprite.update();
			}
		}

		// update only moves bullets; hits are checked by tryHit.
		for (int i = 0; i < bullets.size(); ++i) {
			((MovingSprite) bullets.elementAt(i)).move();
		}
	}

	public final boolean isLowOnHealth() 
	{
		if (health<=2)
		{
			return true;
		}
		return false;
	}
}
