/*
 * Plays hero 0's first stage in eight ordered tests on one running game. They cover loading,
 * movement bounds, auto-fire kills and pickups, enemy bullets, pickup effects, unit paths, the
 * robot form with its bomb and charged volley, and how waves drop and hurt. The first test holds
 * off waves with a negative spawnTimer. Later tests place units and bullets by hand through the
 * static pools. The last test stops the game loop and then calls takeDamage and update itself, so
 * only those calls change the units.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Method;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class PlayTest {
	private static Player2 player() {
		return GameCanvas.player;
	}

	private static void invincible(boolean on) {
		GameDriver.set(Player2.class, player(), "invincible", Boolean.valueOf(on));
	}

	/**
	 * Kinds 21 to 24 are the pickups in the bullets pool. Test 5 uses 22 as health and 21 as
	 * weapon.
	 */
	private static int drops() {
		int drops = 0;
		for (int kind = 21; kind <= 24; kind++) {
			drops += GameDriver.countKind("bullets", kind);
		}
		return drops;
	}

	@Test
	@Order(1)
	public void fireOnHeroOneLoadsTheFirstStageAndPlaysIt() {
		GameDriver.startHeroSelect();
		GameDriver.tap(GameDriver.FIRE);
		// State 8 is loading, and load is checked to lie between 1 and 20 while it runs.
		assertEquals(8, GameDriver.state());
		assertTrue(GameCanvas.load > 0 && GameCanvas.load < 21);
		GameDriver.waitState(9);
		assertEquals(0, GameDriver.intField(GameCanvas.class, GameCanvas.THIS, "stageIndex"));
		assertTrue(GameDriver.get(GameCanvas.class, null, "mapLayer") != null);
		GameDriver.set(GameCanvas.class, GameCanvas.THIS, "spawnTimer", Integer.valueOf(-1000));
	}

	@Test
	@Order(2)
	public void movesWithinTheScreenBounds() {
		// Invincibility is on only while the hero is steered to the edges and is turned off at the
		// end.
		invincible(true);
		// Keys are held long enough to reach each edge, and the asserts read the bounds directly:
		// x stops at 13, y stops at 40 going up ('2') and at 295 going down. '6' moves right like
		// RIGHT.
		GameDriver.repeat(GameDriver.LEFT, 2500);
		assertEquals(13, player().posX);
		GameDriver.repeat('6', 600);
		assertTrue(player().posX > 13);
		GameDriver.repeat('2', 6000);
		assertEquals(40, player().posY);
		GameDriver.repeat(GameDriver.DOWN, 6000);
		assertEquals(295, player().posY);
		invincible(false);
	}

	@Test
	@Order(3)
	public void autoFireKillsAUnitForPointsAndTheLastOfAGroupDropsAPickup() {
		// The test waits for the first hero shots (kind 10) before any target appears.
		GameDriver.waitFor("hero shots", () -> GameDriver.countKind("shots", 10) > 0);
		GameUnit.spawnWave(2);
		GameUnit unit = GameDriver.units()[0];
		assertTrue(unit.active);
		// Leaving only this unit's label in team1Units makes it the last of its group, which the
		// single pickup asserted below relies on.
		GameUnit.team1Units.removeAllElements();
		GameUnit.team1Units.addElement(unit.label);
		unit.pathId = -1;
		unit.pauseTicks = 0;
		unit.posX = player().posX;
		unit.posY = player().posY - 100;
		int score = player().getScore();
		GameDriver.waitFor("kill", () -> !unit.active);
		// The kill is worth 300 points.
		assertEquals(score + 300, player().getScore());
		assertEquals(1, drops());
		GameUnit.deactivateAll();
	}

	@Test
	@Order(4)
	public void anEnemyBulletOnTheBodyCostsHp() {
		SpritePool.clearBullets();
		player().health = 116;
		// An enemy bullet of kind 0 on the body takes GameUnit.attackDamage off the health and
		// starts hurt time.
		SpritePool.spawnBullet(0, player().posX, player().posY - 10, 0, 0);
		GameDriver.waitFor("hit", () -> player().health < 116);
		assertEquals(116 - GameUnit.attackDamage, player().health);
		assertTrue(player().isHurt());
	}

	@Test
	@Order(5)
	public void pickupsRaiseWeaponAndHealthUpToTheirCaps() {
		// The wait lets the hurt time from the last test run out first. A health pickup (kind 22)
		// raises health by 30, from 50 to 80, for 200 points. From 100 it stops at the cap of 116,
		// and the score rises by 400 more.
		GameDriver.waitFor("hurt ends", () -> !player().isHurt());
		player().health = 50;
		int score = player().getScore();
		SpritePool.spawnBullet(22, player().posX, player().posY - 10, 0, 0);
		GameDriver.waitFor("health pickup", () -> player().health == 80);
		assertEquals(score + 200, player().getScore());
		player().health = 100;
		SpritePool.spawnBullet(22, player().posX, player().posY - 10, 0, 0);
		GameDriver.waitFor("capped health", () -> player().health == 116);
		assertEquals(score + 600, player().getScore());
		int level = GameDriver.intField(Player2.class, player(), "weaponLevel");
		SpritePool.spawnBullet(21, player().posX, player().posY - 10, 0, 0);
		// A weapon pickup (kind 21) raises weaponLevel by exactly one.
		GameDriver.waitFor("weapon", () -> GameDriver.intField(Player2.class, player(), "weaponLevel") == level + 1);
	}

	@Test
	@Order(6)
	public void pathsStepThroughTheirStagesAndMirror() throws Exception {
		// Unit 5 is inactive, so the loop leaves it alone while advancePath is called on it by
		// reflection.
		GameUnit unit = GameDriver.units()[5];
		assertFalse(unit.active);
		Method advance = GameUnit.class.getDeclaredMethod("advancePath", boolean.class);
		advance.setAccessible(true);
		unit.pathId = 1;
		unit.posX = 0;
		unit.posY = 0;
		// Path 1 takes 25 steps to move from (0, 0) to (100, 0), which ends its first stage
		// (pathIndex 1). The next step adds 4 to x and 2 to y. With flipX set, the x step is
		// reversed (104 back to 100), while y still rises by 2.
		for (int i = 0; i < 25; i++) {
			advance.invoke(unit, Boolean.FALSE);
		}
		assertEquals(100, unit.posX);
		assertEquals(0, unit.posY);
		assertEquals(1, GameDriver.intField(GameUnit.class, unit, "pathIndex"));
		advance.invoke(unit, Boolean.FALSE);
		assertEquals(104, unit.posX);
		assertEquals(2, unit.posY);
		unit.flipX = true;
		advance.invoke(unit, Boolean.FALSE);
		assertEquals(100, unit.posX);
		assertEquals(4, unit.posY);
	}

	@Test
	@Order(7)
	public void transformsAttacksAsRobotAndFiresChargedVolleyAndBomb() {
		invincible(true);
		// Holding '#' for 150 ms switches to the robot (state 6). Holding '5' attacks (state 8),
		// and an enemy bullet 30 pixels above the hero is turned into kind 9.
		SpritePool.clearAll();
		GameDriver.hold('#', 150);
		GameDriver.waitFor("robot", () -> player().state == 6);
		GameCanvas.THIS.keyPressed('5');
		GameDriver.sleep(150);
		GameCanvas.THIS.keyReleased('5');
		GameDriver.waitFor("robot attack", () -> player().state == 8);
		SpritePool.spawnBullet(0, player().posX, player().posY - 30, 0, 0);
		GameDriver.waitFor("struck bullet", () -> GameDriver.countKind("bullets", 9) == 1);
		GameDriver.waitFor("attack ends", () -> player().state == 6);

		int bombs = player().getBombs();
		// Holding '5' down for 3 s fires one bomb, which costs a bomb and adds one kind 16 shot.
		GameDriver.repeat('5', 3000);
		GameDriver.waitFor("bomb", () -> player().getBombs() == bombs - 1);
		assertEquals(1, GameDriver.countKind("shots", 16));

		GameDriver.hold('#', 150);
		GameDriver.waitFor("plane", () -> player().state == 0);
		// Back in the plane (state 0), holding FIRE for 3 s charges a volley of kind 13 shots.
		GameDriver.repeat(GameDriver.FIRE, 3000);
		GameDriver.waitFor("charged volley", () -> GameDriver.countKind("shots", 13) > 0);
	}

	@Test
	@Order(8)
	public void eachGroupOfAWaveDropsOnceAndContactCostsTheTouchingUnitsAttack() {
		// Stopping the loop means that only the calls below change the units and the pools.
		GameDriver.stop();
		int[] waves = { 4, 6, 25 };
		int[] killOrder = { 2, 0, 1 };
		for (int w = 0; w < waves.length; w++) {
			GameUnit.deactivateAll();
			SpritePool.clearBullets();
			// Both team lists are emptied before each wave, so groups from the previous wave do
			// not count.
			GameUnit.team1Units.removeAllElements();
			GameUnit.team2Units.removeAllElements();
			GameUnit.spawnWave(waves[w]);
			for (int n = 0; n < killOrder.length; n++) {
				GameDriver.units()[killOrder[n]].takeDamage(1000);
			}
			// For waves 4, 6 and 25, killing units 2, 0 and 1 gives exactly two pickups, one for
			// each group.
			assertEquals(2, drops(), "wave " + waves[w]);
		}

		GameUnit.deactivateAll();
		GameUnit.spawnWave(4);
		GameUnit unit = GameDriver.units()[0];
		unit.pathId = -1;
		unit.posX = player().posX;
		unit.posY = player().posY;
		invincible(false);
		// A hurtTimer of 0 lets the contact count. One update with the unit on the hero takes 5
		// off the health.
		GameDriver.set(Player2.class, player(), "hurtTimer", Integer.valueOf(0));
		player().health = 116;
		unit.update();
		assertEquals(116 - 5, player().health);
	}
}
