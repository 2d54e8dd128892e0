/*
 * Moves a segment across a 16-pixel grid in four facings, which move treats as up (0), left (1),
 * right (2) and down (3). turnTo records the old facing, switches the animation, snaps to the tile
 * and brings the previous node to the tile centre with a turn frame. move shifts the position by a
 * pixel count and then refreshes the tile.
 */
package unnamed;

public final class GridMover extends SnakeSegment
{

    private int previousDirection;// facing before the last turn

    public GridMover(Player player, byte kind, int facing)
    {
        super(player, kind, facing);
    }

    public final void turnTo(int direction)
    {

        if (facing != direction)
        {
            previousDirection = facing;
            facing = direction;
            int animFrame = getFrameId(kind, direction);
            setSpriteFrame(animFrame - 1);
            // facing already holds the new direction, so the snap uses that direction's edge.
            snapToTile();

            if (prevNode != null)
            {
                int tailFrame = getTurnFrameId(prevNode.kind, direction, isClockwiseTurn(previousDirection, direction));
                prevNode.active = true;
                prevNode.setDirection(direction);
                prevNode.setAnimId(tailFrame - 1);
                prevNode.posX = tileX * 16 + 8;
                prevNode.posY = tileY * 16 + 8;
            }
        }
    }

    public final void move(int t)
    {
        // Facings other than 0 to 3 leave the position alone, but updateTile still runs.
        switch (facing)
        {
            default:
                break;
            case 0:
                posY -= t;
                break;

            case 1:
                posX -= t;
                break;

            case 2:
                posX += t;
                break;

            case 3:
                posY += t;
                break;
        }
        updateTile();
    }

    public final void snapToTile()
    {
        // Puts the position on the tile edge opposite the facing, centred across it: facing up on
        // tile (3, 2) gives (56, 48), the bottom middle of that tile.
        switch (facing)
        {
            case 0:
                posX = tileX * 16 + 8;
                posY = (tileY + 1) * 16;
                break;

            case 1:
                posX = (tileX + 1) * 16;
                posY = tileY * 16 + 8;
                break;

            case 2:
                posX = tileX * 16;
                posY = tileY * 16 + 8;
                break;

            case 3:
                posX = tileX * 16 + 8;
                posY = tileY * 16;
                break;
        }
    }

    public final void setTile(int x, int y)
    {
        tileX = x;
        tileY = y;
        snapToTile();
    }
}
