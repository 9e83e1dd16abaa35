/*
 * Plays one MIDI resource in an endless loop through a single static Player shared by all callers;
 * load must run first, and exceptions from either method are caught and printed.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public class MusicPlayer {

	private static Player player;

	private static InputStream stream;

	private MusicPlayer() {
	}

	public static void load() {
		try {
			stream = MusicPlayer.class.getResourceAsStream("/music.mid");
			player = Manager.createPlayer(stream, "audio/midi");
			player.setLoopCount(-1);
			player.prefetch();
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	public static void setPlaying(boolean playing)
	{
		try {
			if (playing) {
				player.start();
			} else {
				player.stop();
				// Rewinding after stop makes the next start play the track from its beginning
				// instead of resuming.
				player.setMediaTime(0L);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
