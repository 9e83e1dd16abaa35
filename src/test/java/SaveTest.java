/*
 * Starts the game from a save record holding saved 3, money 12345 and heroes 0 and 2 owned. It
 * checks that these values are loaded at start and that the menu's start then opens hero select.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

public class SaveTest {
	@Test
	public void theRecordInStoreBxjgIsReadAtStart() {
		GameDriver.start((byte) 3, 12345, new boolean[] { true, false, true });
		assertEquals(3, GameCanvas.saved);
		assertEquals(12345, GameDriver.intField(GameCanvas.class, null, "money"));
		assertTrue(((boolean[]) GameDriver.get(GameCanvas.class, null, "have"))[2]);
		GameDriver.tap(GameDriver.LEFT_SOFT);
		GameDriver.waitState(4);
		GameDriver.tap(GameDriver.FIRE);
		GameDriver.waitState(17);
	}
}
