/*
 * Takes stages through their boss fights in four ordered tests on one game. They cover the boss
 * arriving after a warning, the bonuses added on the result screen, and five cleared bosses ending
 * the game. The last test stops the loop and counts volleys fired by a separate Boss that it
 * updates itself. reachBoss skips a stage's waves by setting waveIndex to 43 and makes the hero
 * invincible, so each stage only has to be waited through by phase.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class StagesTest {
	private static int phase() {
		return GameDriver.intField(GameCanvas.class, null, "phase");
	}

	private static int bossField(String name) {
		return GameDriver.intField(Boss.class, GameCanvas.boss, name);
	}

	private static void waitPhase(final int wanted) {
		GameDriver.waitFor("phase " + wanted, () -> phase() == wanted);
	}

	/** Moves a running stage on to the end of its table, then to its boss. */
	private static void reachBoss() {
		GameDriver.waitState(9);
		GameCanvas.player.makeInvincible();
		// The stage passes through phase 4 before it reaches phase 1. The first test times this
		// passage at over 2.5 s.
		GameDriver.set(GameCanvas.class, GameCanvas.THIS, "waveIndex", Integer.valueOf(43));
		waitPhase(4);
		waitPhase(1);
	}

	private static int enemyBullets() {
		int n = 0;
		for (int kind = 0; kind <= 8; kind++) {
			n += GameDriver.countKind("bullets", kind);
		}
		return n;
	}

	/** Bullets of one kind that a fighting boss of the given type fires on the ticks after from, up to to. */
	private static int fired(int type, int from, int to, int kind) {
		// Bullets are cleared first so that only this boss's bullets are counted. Setting phase 1
		// and tick to from lets the boss fire as if it had been fighting since that tick.
		SpritePool.clearBullets();
		Boss boss = new Boss(type);
		GameDriver.set(Boss.class, boss, "phase", Byte.valueOf((byte) 1));
		GameDriver.set(Boss.class, boss, "tick", Integer.valueOf(from));
		for (int t = from; t < to; t++) {
			boss.update();
		}
		return GameDriver.countKind("bullets", kind);
	}

	@Test
	@Order(1)
	public void afterTheWarningTheBossComesDownFiresAndTakesDamage() {
		GameDriver.startStage();
		long warned = System.currentTimeMillis();
		reachBoss();
		assertTrue(System.currentTimeMillis() - warned > 2500);
		int y = bossField("posY");
		GameDriver.sleep(1000);
		assertTrue(bossField("posY") > y);
		// Boss health below 600 shows the hero's shots are hitting.
		GameDriver.waitFor("boss hit and firing", () -> bossField("health") < 600 && enemyBullets() > 0);
		int score = GameCanvas.player.getScore();
		// Damage equal to the remaining health kills the boss. This adds 1000 points, clears enemy
		// bullets and leads to the result screen (state 14).
		GameCanvas.boss.takeDamage(bossField("health"));
		assertEquals(score + 1000, GameCanvas.player.getScore());
		assertEquals(0, enemyBullets());
		GameDriver.waitState(14);
	}

	@Test
	@Order(2)
	public void resultAddsBombBonusWithoutFullHealthAndFireGoesOnWithTheScore() {
		// With health 100 the result total is the score plus 200 per bomb. At the full 116 it
		// gains another 1000. For example, 2 bombs give score + 400, or score + 1400 at full
		// health.
		GameCanvas.player.health = 100;
		GameDriver.sleep(300);
		int score = GameCanvas.player.getScore();
		assertEquals(score + GameCanvas.player.getBombs() * 200, GameCanvas.scores);
		GameCanvas.player.health = 116;
		GameDriver.sleep(300);
		int total = score + GameCanvas.player.getBombs() * 200 + 1000;
		assertEquals(total, GameCanvas.scores);
		GameDriver.tap(GameDriver.FIRE);
		// FIRE loads stage index 1 through state 8, and the hero keeps the result total as the
		// score.
		assertEquals(8, GameDriver.state());
		assertEquals(1, GameDriver.intField(GameCanvas.class, GameCanvas.THIS, "stageIndex"));
		GameDriver.waitState(9);
		assertEquals(total, GameCanvas.player.getScore());
	}

	@Test
	@Order(3)
	public void theFifthBossClearsTheGameAndFireReturnsToTheMenu() {
		// The loop covers the second to fifth stages. Each of the first three ends on result state
		// 14, and the fifth ends on state 15, after which FIRE goes back to the menu.
		for (int stage = 1; stage < 5; stage++) {
			reachBoss();
			GameCanvas.boss.takeDamage(100000);
			GameDriver.waitState(stage < 4 ? 14 : 15);
			GameDriver.tap(GameDriver.FIRE);
		}
		GameDriver.waitState(4);
	}

	@Test
	@Order(4)
	public void spreadsSweepOverTheirWholeWindowsAndTheLateVolleyFires() {
		GameDriver.stop();
		// 7 * 8 counts the seven updates from tick 11 to 17 for boss type 1 (kind 1), and again
		// from tick 86 to 92 (kind 7). Boss type 2 fires 18 bullets of kind 5 over ticks 100 to
		// 104.
		assertEquals(7 * 8, fired(1, 11, 18, 1));
		assertEquals(7 * 8, fired(1, 86, 93, 7));
		assertEquals(18, fired(2, 100, 105, 5));
	}
}
