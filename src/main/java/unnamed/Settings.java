package unnamed;

/**
 * Billing settings read from the sms file.
 */
public final class Settings
{
	public static int pageSize;

	public static final void load(String path)
	{
		// A missing pageSize key loads as 0, since Config.getInt gives 0 for an absent key.
		pageSize = Config.load(path).getInt("pageSize");
	}
}
