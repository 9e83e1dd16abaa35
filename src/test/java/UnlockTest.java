/*
 * Covers the unlock screen that holding FIRE opens from the menu before play is unlocked:
 * SendMessageScreen item 0, in its state 1. Four ordered tests check the unpaid failure, its
 * more-info pages, three paid messages unlocking play with the count saved, and the cancelled and
 * no-record answers. Between tests the game is stopped and started again, and GameCanvas.saved is
 * reset by hand, since a static field keeps its value across a restart.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class UnlockTest {
	private static Object sms() {
		return GameDriver.get(GameCanvas.class, null, "sms");
	}

	private static void openUnlockScreen() {
		GameDriver.tap(GameDriver.LEFT_SOFT);
		GameDriver.waitState(4);
		GameDriver.hold(GameDriver.FIRE, 150);
		assertEquals(27, GameDriver.state());
		assertEquals(0, GameDriver.intField(SendMessageScreen.class, sms(), "itemIndex"));
		assertEquals(1, GameDriver.smsState());
	}

	@Test
	@Order(1)
	public void unpaidSendFailsShowsMoreInfoAndRightSoftOnThePromptEndsTheGame() {
		GameDriver.start();
		openUnlockScreen();
		GameDriver.hold(GameDriver.FIRE, 150);
		GameDriver.waitSms(27);
		// A failed send shows PayManager.failInfo. FIRE then opens more info (sms state 28), and
		// RIGHT_SOFT goes back to the offer with nothing counted or saved.
		assertArrayEquals(PayManager.failInfo, (String[]) GameDriver.get(SendMessageScreen.class, sms(), "lines"));
		GameDriver.hold(GameDriver.FIRE, 150);
		assertEquals(28, GameDriver.smsState());
		GameDriver.hold(GameDriver.RIGHT_SOFT, 150);
		assertEquals(1, GameDriver.smsState());
		assertTrue(GameCanvas.isRun);
		assertEquals(0, GameCanvas.saved);
		assertNull(SaveStore.loadData());

		// RIGHT_SOFT on the offer itself ends the game loop.
		GameDriver.hold(GameDriver.RIGHT_SOFT, 150);
		assertFalse(GameCanvas.isRun);
	}

	@Test
	@Order(2)
	public void moreInfoPagesStayWithinTheText() {
		// stop joins the loop that test 1 ended and resets isRun and the latched keys, so start
		// can run again.
		GameDriver.stop();
		GameDriver.start();
		openUnlockScreen();
		GameDriver.tap(GameDriver.FIRE);
		GameDriver.waitSms(27);
		GameDriver.tap(GameDriver.FIRE);
		assertEquals(28, GameDriver.smsState());
		int pages = ((String[]) GameDriver.get(SendMessageScreen.class, sms(), "lines")).length;
		assertTrue(pages >= 8);
		GameDriver.hold(GameDriver.DOWN, 1500);
		// Eight lines show at a time, so holding DOWN stops at lines.length - 8, for example 4 for
		// 12 lines, and holding UP stops at 0.
		assertEquals(pages - 8, GameDriver.intField(SendMessageScreen.class, sms(), "scrollOffset"));
		GameDriver.hold(GameDriver.UP, 1500);
		assertEquals(0, GameDriver.intField(SendMessageScreen.class, sms(), "scrollOffset"));
		GameDriver.tap(GameDriver.RIGHT_SOFT);
		assertEquals(1, GameDriver.smsState());
	}

	@Test
	@Order(3)
	public void threePaidMessagesUnlockPlayAndTheCountIsSaved() {
		GameDriver.pay((byte) 0);
		// The first two paid sends stay on the offer (sms state 1), with saved and record byte 0
		// counting 1 and 2. The third reaches sms state 30 with 3 saved, and closing it opens hero
		// select.
		for (int sent = 1; sent < 3; sent++) {
			GameDriver.tap(GameDriver.FIRE);
			GameDriver.waitSms(1);
			assertEquals(sent, GameCanvas.saved);
			assertEquals(sent, SaveStore.loadData()[0]);
		}
		GameDriver.tap(GameDriver.FIRE);
		GameDriver.waitSms(30);
		assertEquals(3, SaveStore.loadData()[0]);
		GameDriver.tap(GameDriver.RIGHT_SOFT);
		GameDriver.waitState(17);

		GameDriver.stop();
		// saved is set to 0 first so that reading 3 after the start shows the record was loaded.
		GameCanvas.saved = 0;
		GameDriver.start((byte) 3, 0, new boolean[] { true, false, false });
		assertEquals(3, GameCanvas.saved);
		GameDriver.tap(GameDriver.LEFT_SOFT);
		GameDriver.waitState(4);
		GameDriver.tap(GameDriver.FIRE);
		GameDriver.waitState(17);
	}

	@Test
	@Order(4)
	public void cancelledAndNoRecordAnswersShowTheirScreens() {
		GameDriver.stop();
		GameCanvas.saved = 0;
		GameDriver.start();
		openUnlockScreen();
		// An answer of 1 leads to sms state 29. An answer of -1 leads to the same failure screen
		// and text as an unpaid send, and saved stays 0.
		GameDriver.pay((byte) 1);
		GameDriver.tap(GameDriver.FIRE);
		GameDriver.waitSms(29);
		GameDriver.tap(GameDriver.RIGHT_SOFT);
		assertEquals(1, GameDriver.smsState());
		GameDriver.pay((byte) -1);
		GameDriver.tap(GameDriver.FIRE);
		GameDriver.waitSms(27);
		assertArrayEquals(PayManager.failInfo, (String[]) GameDriver.get(SendMessageScreen.class, sms(), "lines"));
		assertEquals(0, GameCanvas.saved);
	}
}
