/*
 * Drives hero select (game state 17) in two ordered tests on one game. The first cycles the three
 * heroes with arrow and digit keys. The notice line moves for owned hero 0 and stays still for
 * locked hero 1. The second buys hero 1 through the SendMessageScreen, first unpaid and then paid.
 * It reopens hero select from the menu that the first test leaves. It also needs the save store to
 * hold no record yet.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class HeroSelectTest {
	private static int noticeY() {
		return GameCanvas.THIS.noticeY;
	}

	@Test
	@Order(1)
	public void cyclesThreeHeroesAndShowsTheLockPromptForTheLockedOnes() {
		GameDriver.startHeroSelect();
		assertEquals(0, Player2.heroType);
		// A lower noticeY after 300 ms shows that the notice scrolls for an owned hero.
		int before = noticeY();
		GameDriver.sleep(300);
		assertTrue(noticeY() < before);

		boolean[] have = (boolean[]) GameDriver.get(GameCanvas.class, null, "have");
		GameDriver.tap(GameDriver.RIGHT);
		assertEquals(1, Player2.heroType);
		assertFalse(have[1]);
		before = noticeY();
		GameDriver.sleep(300);
		assertEquals(before, noticeY());
		// '6' steps right like RIGHT, and '4' steps left like LEFT. Going from 2 to 0 and from 0
		// to 2 shows that the three heroes wrap around.
		GameDriver.tap('6');
		assertEquals(2, Player2.heroType);
		GameDriver.tap(GameDriver.RIGHT);
		assertEquals(0, Player2.heroType);
		GameDriver.tap(GameDriver.LEFT);
		assertEquals(2, Player2.heroType);
		GameDriver.tap('4');
		GameDriver.tap(GameDriver.LEFT);
		assertEquals(0, Player2.heroType);

		GameDriver.tap(GameDriver.RIGHT_SOFT);
		GameDriver.waitState(4);
	}

	@Test
	@Order(2)
	public void buyingAHeroFailsUnpaidAndUnlocksAndSavesItPaid() {
		GameDriver.tap(GameDriver.FIRE);
		GameDriver.waitState(17);
		GameDriver.tap(GameDriver.RIGHT);
		GameDriver.tap(GameDriver.FIRE);
		assertEquals(27, GameDriver.state());
		// itemIndex 3 is the hero purchase, unlike 0 for unlock, 1 for revive and 2 for gold.
		assertEquals(3, GameDriver.intField(SendMessageScreen.class, GameDriver.get(GameCanvas.class, null, "sms"), "itemIndex"));
		GameDriver.tap(GameDriver.FIRE);
		GameDriver.waitSms(27);
		GameDriver.tap(GameDriver.RIGHT_SOFT);
		// The first RIGHT_SOFT leaves the failure banner for the offer (sms state 1). The second
		// closes the offer and goes back to hero select.
		assertEquals(1, GameDriver.smsState());
		GameDriver.tap(GameDriver.RIGHT_SOFT);
		assertEquals(17, GameDriver.state());
		boolean[] have = (boolean[]) GameDriver.get(GameCanvas.class, null, "have");
		assertFalse(have[1]);
		assertNull(SaveStore.loadData());

		GameDriver.pay((byte) 0);
		// Hero 1 is still shown, so the first FIRE reopens its offer and the second sends it.
		GameDriver.tap(GameDriver.FIRE);
		GameDriver.tap(GameDriver.FIRE);
		GameDriver.waitSms(30);
		assertTrue(have[1]);
		// The record holds saved at byte 0, money at bytes 1 to 4 and one flag per hero from byte
		// 5, so byte 6 is hero 1's flag.
		assertEquals(1, SaveStore.loadData()[6]);
		GameDriver.tap(GameDriver.RIGHT_SOFT);
		assertEquals(17, GameDriver.state());
		int before = noticeY();
		GameDriver.sleep(300);
		// Once hero 1 is owned, its notice moves as hero 0's did.
		assertTrue(noticeY() != before);
	}
}
