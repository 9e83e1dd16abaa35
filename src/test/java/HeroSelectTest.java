import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

public class HeroSelectTest {
	private static int buGao() {
		return GameCanvas.THIS.buGao;
	}

	@Test
	public void cyclesThreeHeroesAndShowsTheLockPromptForTheLockedOnes() {
		GameDriver.start();
		GameDriver.tap(GameDriver.LEFT_SOFT);
		GameDriver.waitState(4);
		GameCanvas.saved = 3;
		GameDriver.tap(GameDriver.FIRE);
		GameDriver.waitState(17);
		assertEquals(0, Player2.heroType);
		int before = buGao();
		GameDriver.sleep(300);
		assertTrue(buGao() < before);

		boolean[] have = (boolean[]) GameDriver.get(GameCanvas.class, null, "have");
		GameDriver.tap(GameDriver.RIGHT);
		assertEquals(1, Player2.heroType);
		assertFalse(have[1]);
		before = buGao();
		GameDriver.sleep(300);
		assertEquals(before, buGao());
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
}
