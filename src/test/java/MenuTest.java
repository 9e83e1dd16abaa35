/*
 * Walks the main menu from a fresh start in five ordered tests on one running game. They cover
 * declining sound, moving the cursor over the four items, the settings screen, the help screen and
 * exit. Each test relies on the cursor and state the previous one leaves. Test 3 expects cursor 0,
 * so one DOWN picks settings. Test 4 expects cursor 1, so one DOWN picks help. Test 5 expects
 * cursor 2, so one DOWN reaches exit.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.microemu.MIDletBridge;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class MenuTest {
	private static int cursor() {
		return ((Integer) GameDriver.get(GameCanvas.class, GameCanvas.THIS, "coverCursor")).intValue();
	}

	private static boolean sound() {
		return ((Boolean) GameDriver.get(GameCanvas.class, null, "isSoundOpen")).booleanValue();
	}

	@Test
	@Order(1)
	public void rightSoftTurnsSoundOffAndLoadsTheMenu() {
		GameDriver.start();
		GameDriver.tap(GameDriver.RIGHT_SOFT);
		GameDriver.waitState(4);
		assertFalse(sound());
		// Declining sound still loads the cover, so coverSprite is set once state 4 is reached.
		assertTrue(GameDriver.get(GameCanvas.class, GameCanvas.THIS, "coverSprite") != null);
	}

	@Test
	@Order(2)
	public void upAndDownWrapAroundTheFourItems() {
		assertEquals(0, cursor());
		GameDriver.tap(GameDriver.UP);
		// UP from the first item wraps to the last, item 3.
		assertEquals(3, cursor());
		GameDriver.tap(GameDriver.DOWN);
		// DOWN wraps back to 0 and '8' then moves down to 1. '2' then acts as UP.
		GameDriver.tap('8');
		assertEquals(1, cursor());
		GameDriver.tap('2');
		assertEquals(0, cursor());
	}

	@Test
	@Order(3)
	public void settingsToggleSoundAndGoBack() {
		GameDriver.tap(GameDriver.DOWN);
		GameDriver.tap(GameDriver.FIRE);
		assertEquals(13, GameDriver.state());
		// Test 1 left sound off. In settings, LEFT turns it on, LEFT_SOFT turns it off and FIRE
		// turns it on again.
		GameDriver.tap(GameDriver.LEFT);
		assertTrue(sound());
		GameDriver.tap(GameDriver.LEFT_SOFT);
		assertFalse(sound());
		GameDriver.tap(GameDriver.FIRE);
		assertTrue(sound());
		GameDriver.tap(GameDriver.RIGHT_SOFT);
		assertEquals(4, GameDriver.state());
	}

	@Test
	@Order(4)
	public void helpScrollsAndFireSwitchesToAbout() {
		GameDriver.tap(GameDriver.DOWN);
		GameDriver.tap(GameDriver.FIRE);
		assertEquals(12, GameDriver.state());
		// helpScroll grows with no key pressed, so the help text scrolls by itself.
		int before = ((Integer) GameDriver.get(GameCanvas.class, GameCanvas.THIS, "helpScroll")).intValue();
		GameDriver.sleep(300);
		assertTrue(((Integer) GameDriver.get(GameCanvas.class, GameCanvas.THIS, "helpScroll")).intValue() > before);
		GameDriver.tap(GameDriver.FIRE);
		// FIRE alternates helpPage between 1 and 0.
		assertEquals(1, GameDriver.get(GameCanvas.class, GameCanvas.THIS, "helpPage"));
		GameDriver.tap(GameDriver.FIRE);
		assertEquals(0, GameDriver.get(GameCanvas.class, GameCanvas.THIS, "helpPage"));
		GameDriver.tap(GameDriver.RIGHT_SOFT);
		assertEquals(4, GameDriver.state());
	}

	@Test
	@Order(5)
	public void exitEndsTheLoopAndDestroysTheMidlet() {
		GameDriver.tap(GameDriver.DOWN);
		assertEquals(3, cursor());
		GameDriver.tap(GameDriver.FIRE);
		// isRun is false right after FIRE. The 500 ms sleep gives the loop thread time to finish.
		// A different current MIDlet shows that this one is no longer the running one.
		assertFalse(GameCanvas.isRun);
		Object midlet = GameDriver.get(GameMidlet.class, null, "instance");
		Thread loop = (Thread) GameDriver.get(GameMidlet.class, midlet, "gameThread");
		GameDriver.sleep(500);
		assertFalse(loop.isAlive());
		assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
	}
}
