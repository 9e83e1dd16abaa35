import java.lang.reflect.Field;

import org.microemu.app.Headless;

/** Starts GameMidlet in MicroEmulator's Headless host and drives it through the canvas's keys. */
public class GameDriver {
	public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

	public static void start() {
		Headless.main(new String[] { "--resizableDevice", "240", "320", "--appclassloader", "system", "GameMidlet" });
		waitState(2);
	}

	public static Object get(Class c, Object target, String name) {
		try {
			Field f = c.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(target);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static void set(Class c, Object target, String name, Object value) {
		try {
			Field f = c.getDeclaredField(name);
			f.setAccessible(true);
			f.set(target, value);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static int intField(Class c, Object target, String name) {
		return ((Number) get(c, target, name)).intValue();
	}

	/** Active sprites of one kind in SpritePool's "enemies" (hero side) or "bullets" pool. */
	public static int countKind(String pool, int kind) {
		Object[] sprites = (Object[]) get(SpritePool.class, null, pool);
		int n = 0;
		for (int i = 0; i < sprites.length; i++) {
			if (((Boolean) get(SpritePool.class, sprites[i], "active")).booleanValue()
					&& intField(SpritePool.class, sprites[i], "kind") == kind) {
				n++;
			}
		}
		return n;
	}

	public static GameUnit[] units() {
		return (GameUnit[]) get(GameUnit.class, null, "units");
	}

	public static int state() {
		return ((Integer) get(GameCanvas.class, null, "GAME_STATE")).intValue();
	}

	public static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	/** Pressed and released within one frame: seen by isPressed for that frame. */
	public static void tap(int key) {
		GameCanvas.THIS.keyPressed(key);
		GameCanvas.THIS.keyReleased(key);
		sleep(250);
	}

	/** Held across frames: seen by isHeld too. */
	public static void hold(int key, long ms) {
		GameCanvas.THIS.keyPressed(key);
		sleep(ms);
		GameCanvas.THIS.keyReleased(key);
		sleep(250);
	}

	/** Pressed again every half frame, as a held key that repeats, then released. */
	public static void repeat(int key, long ms) {
		for (long t = 0; t < ms; t += 50) {
			GameCanvas.THIS.keyPressed(key);
			sleep(50);
		}
		GameCanvas.THIS.keyReleased(key);
		sleep(250);
	}

	/** Sound on, saved set to 3 behind the unlock gate, then hero 0's first stage. */
	public static void startStage() {
		start();
		tap(LEFT_SOFT);
		waitState(4);
		GameCanvas.saved = 3;
		tap(FIRE);
		waitState(17);
		tap(FIRE);
		waitState(9);
	}

	public static void waitState(int wanted) {
		long end = System.currentTimeMillis() + 10000;
		while (state() != wanted) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("state " + state() + ", wanted " + wanted);
			}
			sleep(20);
		}
	}
}
