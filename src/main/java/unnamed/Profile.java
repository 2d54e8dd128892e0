package unnamed;

/**
 * What a snake brings with it whichever side plays it: the skill of its own.
 */
public final class Profile
{
	public int baseSkill;
}
