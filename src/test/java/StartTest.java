/*
 * Checks that a fresh start asks about sound (state 2), and that LEFT_SOFT turns sound on and
 * moves to state 3 or, already, state 4.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

public class StartTest {
	@Test
	public void asksForSoundThenLeftSoftTurnsItOn() {
		GameDriver.start();
		assertEquals(2, GameDriver.state());
		GameDriver.tap(GameDriver.LEFT_SOFT);
		assertTrue(GameDriver.state() == 3 || GameDriver.state() == 4);
		assertEquals(Boolean.TRUE, GameDriver.get(GameCanvas.class, null, "isSoundOpen"));
	}
}
