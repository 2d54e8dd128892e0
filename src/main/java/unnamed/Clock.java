/*
 * Keeps one shared game time: the static fields are moved by the instance method advance, so every
 * Clock instance drives the same time, and nothing moves it while frozen.
 */
package unnamed;

public final class Clock
{

    private static long time;
    private static boolean frozen;

    public static final long getTime()
    {
        return time;
    }

    /**
     * Freezing also sets GameController.inputLocked to the same value.
     */
    public static final void setFrozen(boolean flag)
    {
        frozen = flag;
        GameController.inputLocked = frozen;
    }

    public Clock()
    {
    }

    public final void advance(long step)
    {
        if (!frozen)
        {
            time += step;
        }
    }
}
