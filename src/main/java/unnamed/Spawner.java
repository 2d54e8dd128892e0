/*
 * Drops food and other pieces onto a GameScene on two schedules driven by Clock time. initTypes
 * loads the shared type table once. pickFood, pickItem and spawnRandom index that table without a
 * null check, so it must be loaded before tick can spawn, while spawnAt's lookup just adds nothing
 * without it. tick compares elapsed Clock time with each interval and calls spawnRandom, which
 * rolls a tile, picks a type and adds a copy to the scene; since Clock time stops while frozen,
 * spawning stops too.
 */
package unnamed;

public final class Spawner
{

    private GameScene scene;
    /**
     * Static, so one table serves every spawner; pieces added to the scene are copies from
     * duplicate, not the table entries.
     */
    private static FoodItem[] types;
    private long foodInterval;
    private long foodStep;
    private long lastFoodTime;
    private long itemInterval;
    private long itemStep;
    private long lastItemTime;
    private boolean paused;

    public Spawner(GameScene scene)
    {
        this.scene = scene;
    }

    /**
     * Restarts both waits from the current time without touching the intervals or steps.
     */
    public final void reset()
    {
        lastFoodTime = Clock.getTime();
        lastItemTime = Clock.getTime();
    }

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

    public final void setFoodSchedule(long interval, long step)
    {
        foodInterval = interval;
        foodStep = step;
        lastFoodTime = Clock.getTime();
    }

    public final void setItemSchedule(long interval, long step)
    {
        itemInterval = interval;
        itemStep = step;
        lastItemTime = Clock.getTime();
    }

    public static final void initTypes()
    {
        if (types == null)
        {
            types = FoodItem.loadAll();
        }
    }

    private FoodItem pickFood(int tileX, int tileY)
    {
        FoodItem source = null;
        // Types are tried in table order and the first edible one whose roll passes wins, so
        // earlier entries go first. value works as a threshold: value 30 passes when randomInt(0,
        // 100) returns 30 or less, and value 0 never takes part.
        for (int index = 0; index < types.length; index++)
        {
            if (types[index].value != 0 && types[index].edible && GameUtil.randomInt(0, 100) <= types[index].value)
            {
                source = types[index].duplicate();
                break;
            }
        }

        // Nothing passed, so types[0] is used whatever its edible flag.
        if (source == null)
        {
            source = types[0].duplicate();
        }
        source.setPosition(tileX, tileY);
        return source;
    }

    private FoodItem pickItem(int tileX, int tileY)
    {
        FoodItem source = null;
        // Same walk as pickFood, but only over entries with edible false.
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
        // An unknown typeId, or no table loaded yet, adds nothing.
        if ((source = findType(typeId)) == null)
            return;
        FoodItem item;
        (item = source.duplicate()).setPosition(tileX, tileY);
        scene.addPiece(item);
    }

    public final void spawnRandom(boolean food)
    {
        int tileX = GameUtil.randomInt(1, 11);
        int tileY = GameUtil.randomInt(1, 11);
        // Returns when isTaken reports true for the rolled tile, so no spawn happens on that tick.
        if (scene.isTaken(tileX, tileY))
            return;
        if (food)
        {
            scene.addPiece(pickFood(tileX, tileY));
        } else
        {
            scene.addPiece(pickItem(tileX, tileY));
        }
    }

    /**
     * At most one spawn per tick; a food spawn skips the item check. Each spawn shortens its
     * interval by its step, down to 2000. An interval of 0 turns that schedule off.
     */
    public void tick()
    {
        if (paused)
            return;
        // The test is strictly greater, and lastFoodTime restarts from the current time. Example:
        // interval 5000 and step 1000 spawn after 5000 units, then 4000, 3000, and every 2000 from
        // then on.
        if (foodInterval != 0L && Clock.getTime() - lastFoodTime > foodInterval)
        {
            spawnRandom(true);
            lastFoodTime = Clock.getTime();
            foodInterval -= foodStep;
            if (foodInterval < 2000L)
            {
                foodInterval = 2000L;
            }
            return;
        }
        if (itemInterval != 0L && Clock.getTime() - lastItemTime > itemInterval)
        {
            spawnRandom(false);
            lastItemTime = Clock.getTime();
            itemInterval -= itemStep;
            if (itemInterval < 2000L)
            {
                itemInterval = 2000L;
            }
        }
    }
}
