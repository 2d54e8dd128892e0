package unnamed;

public final class Spawner
{

    private GameScene scene;
    private static FoodItem[] types;
    private long fastInterval;
    private long fastStep;
    private long lastFastTime;
    private long slowInterval;
    private long slowStep;
    private long lastSlowTime;
    private boolean paused;

    public Spawner(GameScene scene)
    {
        this.scene = scene;
    }

    public final void reset()
    {
        lastFastTime = Clock.getTime();
        lastSlowTime = Clock.getTime();
    }

    /**
     * Returns the shared template, not a copy; callers duplicate it before placing it.
     */
    private FoodItem findType(int typeId)
    {
        if (types != null)
        {
            for (int index = 0; index < types.length; index++)
            {
                if (types[index].itemId == typeId)
                {
                    return types[index];
                }
            }
        }
        return null;
    }

    public final void setFastSchedule(long interval, long step)
    {
        fastInterval = interval;
        fastStep = step;
        lastFastTime = Clock.getTime();
    }

    public final void setSlowSchedule(long interval, long step)
    {
        slowInterval = interval;
        slowStep = step;
        lastSlowTime = Clock.getTime();
    }

    public static final void initTypes()
    {
        if (types == null)
        {
            types = FoodItem.loadAll();
        }
    }

    /**
     * Walks edible types in table order and takes the first whose roll of randomInt(0, 100) is at
     * most its value, so earlier types win more often. types[0] is the fallback, so types must not
     * be empty.
     */
    private FoodItem pickFast(int tileX, int tileY)
    {
        FoodItem source = null;
        for (int index = 0; index < types.length; index++)
        {
            if (types[index].value != 0 && types[index].edible && GameUtil.randomInt(0, 100) <= types[index].value)
            {
                source = types[index].duplicate();
                break;
            }
        }

        if (source == null)
        {
            source = types[0].duplicate();
        }
        source.setPosition(tileX, tileY);
        return source;
    }

    private FoodItem pickSlow(int tileX, int tileY)
    {
        FoodItem source = null;
        for (int index = 0; index < types.length; index++)
        {
            if (types[index].value != 0 && !types[index].edible && GameUtil.randomInt(0, 100) <= types[index].value)
            {
                source = types[index].duplicate();
                break;
            }
        }

        if (source == null)
        {
            source = types[0].duplicate();
        }
        source.setPosition(tileX, tileY);
        return source;
    }

    public final void spawnAt(int typeId, int tileX, int tileY)
    {
        FoodItem source;
        if ((source = findType(typeId)) == null)
            return;
        FoodItem item;
        (item = source.duplicate()).setPosition(tileX, tileY);
        scene.addPiece(item);
    }

    public final void spawnRandom(boolean fast)
    {
        int tileX = GameUtil.randomInt(1, 11);
        int tileY = GameUtil.randomInt(1, 11);
        // Returns when isFree reports true for the rolled tile, so no spawn happens on that tick.
        if (scene.isFree(tileX, tileY))
            return;
        if (fast)
        {
            scene.addPiece(pickFast(tileX, tileY));
        } else
        {
            scene.addPiece(pickSlow(tileX, tileY));
        }
    }

    /**
     * At most one spawn per tick; a fast spawn skips the slow check. Each spawn shortens its
     * interval by its step, down to 2000. An interval of 0 turns that schedule off.
     */
    public void tick()
    {
        if (paused)
            return;
        if (fastInterval != 0L && Clock.getTime() - lastFastTime > fastInterval)
        {
            spawnRandom(true);
            lastFastTime = Clock.getTime();
            fastInterval -= fastStep;
            if (fastInterval < 2000L)
            {
                fastInterval = 2000L;
            }
            return;
        }
        if (slowInterval != 0L && Clock.getTime() - lastSlowTime > slowInterval)
        {
            spawnRandom(false);
            lastSlowTime = Clock.getTime();
            slowInterval -= slowStep;
            if (slowInterval < 2000L)
            {
                slowInterval = 2000L;
            }
        }
    }
}
