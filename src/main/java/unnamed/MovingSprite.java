/*
 * Holds one image at a position that steps by a set velocity on a timer. After a pause, it draws
 * the image 4 pixels lower for a single frame. move and draw share lastMoveTime, so each drop in
 * draw also restarts the wait before the next move step.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MovingSprite {

    private Image image;
    public int posX;
    public int posY;
    private int velocityX;
    private int velocityY;
    public long pauseDuration;
    public long moveInterval;
    public long lastMoveTime;

    public MovingSprite(Image image, int x, int y) {
        this.image = image;
        this.moveInterval = 500L;
    }

    /**
     * Also restarts the timer and picks a new pause of GameUtil.randomInt(1, 4) times 550 ms.
     */
    public final void setPosition(int x, int y) {
        this.posX = x;
        this.posY = y;
        this.lastMoveTime = System.currentTimeMillis();
        this.pauseDuration = GameUtil.randomInt(1, 4) * 550;
    }

    public final void setVelocity(int dx, int dy) {
        this.velocityX = dx;
        this.velocityY = dy;
    }

    public final void move() {
        // The comparison is strict: with the default 500 ms interval, a step needs more than 500
        // ms since the last one.
        if (System.currentTimeMillis() - this.lastMoveTime > this.moveInterval) {
            this.lastMoveTime = System.currentTimeMillis();
            this.posX += this.velocityX;
            this.posY += this.velocityY;
        }
    }

    public final void draw(Graphics graphics, int offsetX, int offsetY) {

        if (System.currentTimeMillis() - this.lastMoveTime > this.pauseDuration) {
            // In MIDP, anchor 0 means the top-left corner.
            graphics.drawImage(this.image, this.posX + offsetX, this.posY + 4 + offsetY, 0);
            this.lastMoveTime = System.currentTimeMillis();
            return;
        }
        graphics.drawImage(this.image, this.posX + offsetX, this.posY + offsetY, 0);
    }

    public final boolean collidesWith(MovingSprite movingSprite) {
        return GameUtil.rectsOverlap(this.posX, this.posY, this.image.getWidth(), this.image.getHeight(), movingSprite.posX, movingSprite.posY, movingSprite.image.getWidth(), movingSprite.image.getHeight());
    }

    public final int getImageHeight() {
        return this.image.getHeight();
    }
}
