/*
 * In one test, pausing the MIDlet or hiding the canvas during play opens the in-game menu (state
 * 10) and moves the music from STARTED to PREFETCHED. pauseApp also clears isVisible. Starting the
 * MIDlet again or showing the canvas starts the music again.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.microedition.media.Player;

import org.junit.jupiter.api.Test;

public class PauseTest {
	private static Object visible() {
		return GameDriver.get(GameCanvas.class, null, "isVisible");
	}

	@Test
	public void pauseOrHidingTurnsPlayIntoTheMenuAndResumeShowsItAgain() {
		GameDriver.startStage();
		GameMidlet midlet = (GameMidlet) GameDriver.get(GameMidlet.class, null, "instance");
		Player music = (Player) GameDriver.get(MusicPlayer.class, null, "player");
		assertEquals(Player.STARTED, music.getState());
		midlet.pauseApp();
		assertEquals(10, GameDriver.state());
		assertEquals(Boolean.FALSE, visible());
		assertEquals(Player.PREFETCHED, music.getState());
		midlet.startApp();
		GameDriver.sleep(300);
		assertEquals(Boolean.TRUE, visible());
		assertEquals(Player.STARTED, music.getState());
		// Resuming leaves the menu open, so RIGHT_SOFT is still needed to get back to play.
		GameDriver.tap(GameDriver.RIGHT_SOFT);
		assertEquals(9, GameDriver.state());

		GameCanvas.THIS.hideNotify();
		assertEquals(10, GameDriver.state());
		assertEquals(Player.PREFETCHED, music.getState());
		GameCanvas.THIS.showNotify();
		assertEquals(Player.STARTED, music.getState());
	}
}
