package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;

/**
 * Plays one sound resource through MMAPI. Where the runtime has no player for it, it stays quiet.
 */
public final class AudioPlayer
{
	private javax.microedition.media.Player player;

	/**
	 * loops is the number of times the sound plays, -1 for ever.
	 */
	public AudioPlayer(String path, String type, int loops)
	{
		// Any failure here, a missing resource included, leaves player null, so play and close
		// then do nothing.
		try
		{
			InputStream in = AudioPlayer.class.getResourceAsStream(path);
			player = Manager.createPlayer(in, type);
			player.realize();
			player.setLoopCount(loops);
		}
		catch (Throwable e)
		{
			System.out.println("no sound " + path + ": " + e);
			player = null;
		}
	}

	public final void play()
	{
		try
		{
			if (player != null)
			{
				player.start();
			}
		}
		catch (Throwable e)
		{
			System.out.println("sound failed: " + e);
		}
	}

	public final void close()
	{
		if (player != null)
		{
			player.close();
			// Cleared so that a second close does nothing.
			player = null;
		}
	}
}
