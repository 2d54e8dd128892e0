package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * A UTF-8 text resource of key=value lines. Blank lines are dropped and every line is trimmed, so
 * level scripts read their lines from here as well.
 */
public final class Config
{
	private String[] lines;
	private Hashtable values = new Hashtable();

	/**
	 * A missing resource throws, which EventScript.loadScript reports and skips.
	 */
	public static final Config load(String path)
	{
		byte[] data = GameUtil.loadBytes(path);
		if (data == null)
		{
			throw new IllegalArgumentException("missing " + path);
		}
		Config config = new Config();
		String text;
		try
		{
			text = new String(data, "UTF-8");
		}
		catch (Exception e)
		{
			// Falls back to the platform encoding where UTF-8 is not supported.
			text = new String(data);
		}
		// A byte order mark at the start is not part of the first key.
		if (text.length() > 0 && text.charAt(0) == '\uFEFF')
		{
			text = text.substring(1);
		}
		Vector kept = new Vector();
		String[] raw = GameUtil.split(text, "\n");
		for (int i = 0; i < raw.length; i++)
		{
			String line = raw[i].trim();
			if (line.length() == 0)
			{
				continue;
			}
			kept.addElement(line);
			int eq = line.indexOf('=');
			// eq > 0 keeps lines with no '=' or a leading '=' out of the map; they still count as
			// lines.
			if (eq > 0)
			{
				// A later duplicate key replaces the earlier value.
				config.values.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
			}
		}
		config.lines = new String[kept.size()];
		kept.copyInto(config.lines);
		return config;
	}

	public final String[] getLines()
	{
		return lines;
	}

	public final String getString(String key)
	{
		return (String) values.get(key);
	}

	/**
	 * A missing or unreadable key gives 0.
	 */
	public final int getInt(String key)
	{
		try
		{
			return Integer.parseInt(getString(key));
		}
		catch (Exception e)
		{
			return 0;
		}
	}

	public final String[] getValues(String key)
	{
		String value = getString(key);
		if (value == null)
		{
			return null;
		}
		// The parts are not trimmed: "a, b" gives "a" and " b".
		return GameUtil.split(value, ",");
	}
}
