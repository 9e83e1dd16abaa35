/*
 * Checks what a lethal hit does during hero 0's first stage. The three ordered tests share one
 * running game. With a life left, the hero revives in place. With no life left, the unpaid revive
 * offer leads through the failure screens to the menu. Paying for the revive goes on with 116 HP.
 * Each test starts where the previous one left the game. Test 3 starts again from the menu that
 * test 2 ends on.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class DeathTest {
	private static Player2 player() {
		return GameCanvas.player;
	}

	/** Stops the waves, waits out any hurt time, then puts a boss bullet on the body at 1 HP. */
	private static void lethalHit() {
		// A spawnTimer of -1000 and empty unit and bullet pools leave the test's own bullet as the
		// only thing that can hit the hero.
		GameDriver.set(GameCanvas.class, GameCanvas.THIS, "spawnTimer", Integer.valueOf(-1000));
		GameUnit.deactivateAll();
		SpritePool.clearBullets();
		// The wait comes before health is set to 1, so the bullet lands on a hero that is no
		// longer hurt.
		GameDriver.waitFor("hurt ends", () -> !player().isHurt());
		player().health = 1;
		// With zero speed the bullet stays 10 pixels above the hero's position. The 300 ms sleep
		// gives the loop frames to register the hit.
		SpritePool.spawnBullet(5, player().posX, player().posY - 10, 0, 0);
		GameDriver.sleep(300);
	}

	@Test
	@Order(1)
	public void aLethalHitWithALifeLeftRevivesInPlace() {
		GameDriver.startStage();
		player().lives = 1;
		lethalHit();
		assertTrue(player().isAlive());
		assertEquals(0, player().lives);
		// The revive happens over frames, so health reaching 116 is polled for rather than
		// asserted at once.
		GameDriver.waitFor("revive", () -> player().health == 116);
		assertEquals(0, player().state);
		// State 9 is the playing state that startStage waits for, so the revive resumes play with
		// no menu in between.
		assertEquals(9, GameDriver.state());
	}

	@Test
	@Order(2)
	public void withNoLifeLeftTheUnpaidReviveOfferEndsInTheFailureBannerThenTheMenu() {
		lethalHit();
		assertFalse(player().isAlive());
		// State 27 is the SendMessageScreen, and itemIndex 1 is the offer this test declines by
		// not paying.
		assertEquals(27, GameDriver.state());
		assertEquals(1, GameDriver.intField(SendMessageScreen.class, GameDriver.get(GameCanvas.class, null, "sms"), "itemIndex"));
		// No paying sender has been set, so sending ends in sms state 27. The first RIGHT_SOFT
		// leaves that banner and the second closes the offer, giving game state 9 with phase 3
		// before the menu (state 4).
		GameDriver.tap(GameDriver.FIRE);
		GameDriver.waitSms(27);
		GameDriver.tap(GameDriver.RIGHT_SOFT);
		GameDriver.tap(GameDriver.RIGHT_SOFT);
		assertEquals(9, GameDriver.state());
		assertEquals(3, GameDriver.intField(GameCanvas.class, null, "phase"));
		GameDriver.waitState(4);
	}

	@Test
	@Order(3)
	public void aPaidReviveGoesOnWithFullHp() {
		GameDriver.playFromMenu();
		lethalHit();
		assertEquals(27, GameDriver.state());
		// A sender that answers 0 makes the send succeed, which leads to sms state 30.
		GameDriver.pay((byte) 0);
		GameDriver.tap(GameDriver.FIRE);
		GameDriver.waitSms(30);
		GameDriver.tap(GameDriver.RIGHT_SOFT);
		assertEquals(9, GameDriver.state());
		assertTrue(player().isAlive());
		assertEquals(116, player().health);
	}
}
