/*
 * Tests the six-entry in-game menu (game state 10) that LEFT_SOFT opens during play. Entries 0 to
 * 5 resume, offer gold, open the shop (state 28), show help, toggle sound and quit to the menu.
 * While the menu is open the stage timer stays frozen. The second test buys gold, first unpaid and
 * then paid, and checks the money and the save record. It starts from the main menu that the first
 * test's quit entry reaches.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class InGameMenuTest {
	private static int timer() {
		return GameDriver.intField(GameCanvas.class, null, "timer");
	}

	private static int page() {
		return GameDriver.intField(GameCanvas.class, GameCanvas.THIS, "menuPage");
	}

	private static int money() {
		return GameDriver.intField(GameCanvas.class, null, "money");
	}

	/** Moves the cursor down to entry n of the six, then confirms. */
	private static void pick(int n) {
		// Adding 6 keeps the difference non-negative before the modulo, so the cursor only ever
		// moves down and wraps. For example, going from cursor 4 to entry 2 takes (2 - 4 + 6) % 6
		// = 4 taps of DOWN.
		int steps = (n - GameDriver.intField(GameCanvas.class, GameCanvas.THIS, "menuCursor") + 6) % 6;
		for (int i = 0; i < steps; i++) {
			GameDriver.tap(GameDriver.DOWN);
		}
		GameDriver.tap(GameDriver.FIRE);
	}

	@Test
	@Order(1)
	public void leftSoftOpensTheMenuOverTheFrozenSceneAndEachEntryDoesItsPart() {
		GameDriver.startStage();
		GameDriver.tap(GameDriver.LEFT_SOFT);
		assertEquals(10, GameDriver.state());
		// The same timer value 300 ms later shows the scene is frozen under the menu.
		int frozen = timer();
		GameDriver.sleep(300);
		assertEquals(frozen, timer());
		GameDriver.tap(GameDriver.RIGHT_SOFT);
		assertEquals(9, GameDriver.state());
		GameDriver.sleep(300);
		assertTrue(timer() > frozen);

		GameDriver.tap(GameDriver.LEFT_SOFT);
		pick(0);
		assertEquals(9, GameDriver.state());

		GameDriver.tap(GameDriver.LEFT_SOFT);
		// Entry 3 opens menu page 1, where FIRE turns the help to its second page and RIGHT_SOFT
		// goes back to page 0.
		pick(3);
		assertEquals(1, page());
		GameDriver.tap(GameDriver.FIRE);
		assertEquals(1, GameDriver.intField(GameCanvas.class, GameCanvas.THIS, "helpPage"));
		GameDriver.tap(GameDriver.RIGHT_SOFT);
		assertEquals(0, page());

		boolean sound = ((Boolean) GameDriver.get(GameCanvas.class, null, "isSoundOpen")).booleanValue();
		// Entry 4 opens page 2, where FIRE flips isSoundOpen.
		pick(4);
		assertEquals(2, page());
		GameDriver.tap(GameDriver.FIRE);
		assertEquals(Boolean.valueOf(!sound), GameDriver.get(GameCanvas.class, null, "isSoundOpen"));
		GameDriver.tap(GameDriver.RIGHT_SOFT);
		assertEquals(0, page());

		// Entry 2 opens state 28, and RIGHT_SOFT there goes back to the menu rather than to play.
		pick(2);
		assertEquals(28, GameDriver.state());
		GameDriver.tap(GameDriver.RIGHT_SOFT);
		assertEquals(10, GameDriver.state());

		pick(1);
		assertEquals(27, GameDriver.state());
		// itemIndex 2 is the gold offer.
		assertEquals(2, GameDriver.intField(SendMessageScreen.class, GameDriver.get(GameCanvas.class, null, "sms"), "itemIndex"));
		GameDriver.tap(GameDriver.RIGHT_SOFT);
		assertEquals(10, GameDriver.state());

		// Quitting unloads the stage, which shows as a null mapLayer, and returns to the main
		// menu.
		pick(5);
		GameDriver.waitState(4);
		assertEquals(null, GameDriver.get(GameCanvas.class, null, "mapLayer"));
	}

	@Test
	@Order(2)
	public void buyingGoldFailsUnpaidAndAddsTenThousandSavedWhenPaid() {
		// GameCanvas.saved is still 3 from the first test, so the menu's start goes straight to
		// hero select.
		GameDriver.playFromMenu();
		GameDriver.tap(GameDriver.LEFT_SOFT);
		pick(1);
		assertEquals(27, GameDriver.state());
		GameDriver.tap(GameDriver.FIRE);
		GameDriver.waitSms(27);
		GameDriver.tap(GameDriver.RIGHT_SOFT);
		GameDriver.tap(GameDriver.RIGHT_SOFT);
		assertEquals(10, GameDriver.state());
		assertEquals(0, money());
		assertFalse(SaveStore.loadData() != null);

		GameDriver.pay((byte) 0);
		// The cursor is still on entry 1 after the failed try, so the first FIRE reopens the gold
		// offer and the second sends it.
		GameDriver.tap(GameDriver.FIRE);
		GameDriver.tap(GameDriver.FIRE);
		GameDriver.waitSms(30);
		assertEquals(10000, money());
		byte[] record = SaveStore.loadData();
		// The money is read back big-endian from bytes 1 to 4. For 10000 these bytes are 0, 0, 39
		// and 16, since 39 * 256 + 16 = 10000.
		assertEquals(10000, ((record[1] & 255) << 24) | ((record[2] & 255) << 16) | ((record[3] & 255) << 8) | (record[4] & 255));
		GameDriver.tap(GameDriver.RIGHT_SOFT);
		// After a success, RIGHT_SOFT returns to the offer (sms state 1), and a second one closes
		// it.
		assertEquals(1, GameDriver.smsState());
		GameDriver.tap(GameDriver.RIGHT_SOFT);
		assertEquals(10, GameDriver.state());
	}
}
