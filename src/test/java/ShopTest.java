/*
 * Starts with 43000 gold and opens the shop (state 28) from the in-game menu. It moves up one
 * entry before each purchase. Lives cost 10000, invincibility 20000, a weapon level 10000 and a
 * bomb 3000. Buying invincibility again, or a bomb with 0 gold left, changes neither the item nor
 * the gold.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

public class ShopTest {
	private static int money() {
		return GameDriver.intField(GameCanvas.class, null, "money");
	}

	@Test
	public void pricesAreTakenOnlyWhenGoldIsEnoughAndInvincibilityIsNotSoldTwice() {
		GameDriver.start((byte) 3, 43000, new boolean[] { true, false, false });
		GameDriver.tap(GameDriver.LEFT_SOFT);
		GameDriver.waitState(4);
		GameDriver.playFromMenu();
		GameDriver.tap(GameDriver.LEFT_SOFT);
		// Two taps of DOWN from entry 0 reach menu entry 2, the shop.
		GameDriver.tap(GameDriver.DOWN);
		GameDriver.tap(GameDriver.DOWN);
		GameDriver.tap(GameDriver.FIRE);
		assertEquals(28, GameDriver.state());
		Player2 player = GameCanvas.player;

		GameDriver.tap(GameDriver.UP);
		int lives = player.lives;
		GameDriver.tap(GameDriver.FIRE);
		assertEquals(lives + 1, player.lives);
		assertEquals(33000, money());

		GameDriver.tap(GameDriver.UP);
		GameDriver.tap(GameDriver.FIRE);
		assertTrue(player.isInvincible());
		assertEquals(13000, money());
		GameDriver.tap(GameDriver.FIRE);
		assertEquals(13000, money());

		GameDriver.tap(GameDriver.UP);
		GameDriver.tap(GameDriver.FIRE);
		// The weapon level rises to 2 and the gold falls from 13000 to 3000.
		assertEquals(2, GameDriver.intField(Player2.class, player, "weaponLevel"));
		assertEquals(3000, money());

		GameDriver.tap(GameDriver.UP);
		int bombs = player.getBombs();
		GameDriver.tap(GameDriver.FIRE);
		assertEquals(bombs + 1, player.getBombs());
		assertEquals(0, money());
		GameDriver.tap(GameDriver.FIRE);
		assertEquals(bombs + 1, player.getBombs());
		assertEquals(0, money());

		GameDriver.tap(GameDriver.RIGHT_SOFT);
		assertEquals(10, GameDriver.state());
	}
}
