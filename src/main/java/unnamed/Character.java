/*
 * Animates one figure with a small state machine over its sprite. The public state methods call
 * setState, which swaps in the matching sprite sequence. paint draws, ends each one-shot state
 * once its last frame shows, and in state 5 walks the figure right and checks it against the
 * limits from setWalkLimits. reset clears the two flags and has to run before each new walk, since
 * a set reachedCursor blocks the stop at the cursor.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Character
{

    public int typeIndex;
    public Sprite sprite;
    public int posX;
    public int posY;
    private int cursorX;
    private int exitX;
    public Image image;
    public boolean reachedCursor;
    public boolean exited;
    /**
     * Starts at 0 without choosing a sequence, so the sprite shows whatever sequence it already
     * had until a state method runs.
     */
    public int state = 0;

    public final void reset()
    {
        reachedCursor = false;
        exited = false;
    }

    public Character(Sprite sprite, int typeIndex)
    {
        this.sprite = sprite;
        this.typeIndex = typeIndex;
    }

    public final void setPosition(int x, int y)
    {
        posX = x;
        posY = y;
    }

    /**
     * States 2, 3 and 4 each play their sequence once and move on: 2 to 1, 3 to 0, and 4 to 5.
     * State 5 walks right 4 pixels per paint. The first time the frame's right side reaches
     * cursorX it switches to 4, and reachedCursor then keeps that from repeating.
     */
    public final void paint(Graphics g)
    {
        sprite.paintAt(g, posX, posY);
        switch (state)
        {
            default:
                break;
            case 2:
                if (sprite.frameIndex >= sprite.getFrameCount() - 1)
                {
                    // Returning here skips sprite.update, so the sequence just chosen by the new
                    // state is drawn from its first frame on the next paint.
                    select();
                    return;
                }
                break;

            case 3:
                if (sprite.frameIndex >= sprite.getFrameCount() - 1)
                {
                    idle();
                    return;
                }
                break;

            case 4:
                if (sprite.frameIndex >= sprite.getFrameCount() - 1)
                {
                    setState(5);
                    return;
                }
                break;

            case 5:
            {
                posX += 4;
                int edge;
                // Example: posX 96 becomes 100, and with a frame right of 24 the edge is 124;
                // against cursorX 120 the figure stops once in state 4, which ends in state 5
                // again and walks on.
                if ((edge = posX + sprite.getFrameRight()) >= cursorX && !reachedCursor)
                {
                    setState(4);
                    reachedCursor = true;
                    // Breaking rather than returning still lets sprite.update run, and exited
                    // keeps its value from the previous paint.
                    break;
                }

                // Updated only while walking in state 5, as the frame's right side reaches
                // exitX.
                exited = edge >= exitX;
                break;

            }
        }
        sprite.update();
    }

    public final void blur()
    {
        setState(3);
    }

    public final void focus()
    {
        setState(2);
    }

    public final void select()
    {
        setState(1);
    }

    public final void idle()
    {
        setState(0);
    }

    public final void walkOut()
    {
        setState(5);
    }

    private void setState(int s)
    {
        state = s;
        // Each state picks a fixed id and setSequence gets the id minus 1, so idle plays sequence
        // 32 and walkOut sequence 37. A state outside 0 to 5 keeps id 0 and asks for sequence -1,
        // which setSequence rejects with IndexOutOfBoundsException unless it returns early first.
        int frameId = 0;
        switch (state)
        {
            case 0:
                frameId = 33;
                break;
            case 1:
                frameId = 34;
                break;
            case 2:
                frameId = 35;
                break;
            case 3:
                frameId = 37;
                break;
            case 4:
                frameId = 36;
                break;
            case 5:
                frameId = 38;
                break;
        }
        sprite.setSequence(frameId - 1);
    }

    /**
     * Both limits are compared with posX plus the frame's right side, so they are in the same
     * coordinates as posX.
     */
    public final void setWalkLimits(int cursorX, int exitX)
    {
        this.cursorX = cursorX;
        this.exitX = exitX;
    }
}
