import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;

/** Starts GameMidlet in MicroEmulator's Headless host and drives it through the canvas's keys. */
public class GameDriver {
	public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

	private static final String[] ARGS = { "--resizableDevice", "240", "320", "--appclassloader", "system", "GameMidlet" };

	public static void start() {
		Headless.main(ARGS);
		waitShown();
	}

	/** As Headless.main does, with the save record put in store BXJG before the MIDlet starts. */
	public static void start(byte saved, int money, boolean[] have) {
		Common emulator = (Common) get(Headless.class, new Headless(), "emulator");
		ArrayList args = new ArrayList(Arrays.asList(ARGS));
		args.add(0, "--rms");
		args.add(1, "memory");
		emulator.initParams(args, new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
		SaveStore.saveData(record(saved, money, have));
		emulator.initMIDlet(true);
		waitShown();
	}

	/** The loop latches keys from the constructor on, but paint reads them only once the canvas is shown. */
	private static void waitShown() {
		waitFor("sound question shown", () -> state() == 2 && GameCanvas.THIS.isShown());
	}

	public static byte[] record(byte saved, int money, boolean[] have) {
		byte[] data = new byte[5 + have.length];
		data[0] = saved;
		for (int i = 0; i < 4; i++) {
			data[1 + i] = (byte) (money >> (24 - 8 * i));
		}
		for (int i = 0; i < have.length; i++) {
			data[5 + i] = (byte) (have[i] ? 1 : 0);
		}
		return data;
	}

	/** Ends the running game's loop, as the menu's exit does, so that another start can follow. */
	public static void stop() {
		Thread loop = (Thread) get(GameMidlet.class, get(GameMidlet.class, null, "instance"), "gameThread");
		GameCanvas.isRun = false;
		try {
			loop.join(5000);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		GameCanvas.isRun = true;
		String[] keys = { "pendingPressed", "pendingReleased", "heldKeys", "pressedKeys", "releasedKeys" };
		for (int i = 0; i < keys.length; i++) {
			set(GameCanvas.class, null, keys[i], Integer.valueOf(0));
		}
	}

	/** Puts a billing service that answers with the given code into the game's SendMessageScreen. */
	public static void pay(final byte answer) {
		set(SendMessageScreen.class, get(GameCanvas.class, null, "sms"), "sender", new PayManager() {
			public byte send(byte type, int count) {
				return answer;
			}
		});
	}

	public static int smsState() {
		return intField(SendMessageScreen.class, get(GameCanvas.class, null, "sms"), "state");
	}

	public static void waitSms(final int wanted) {
		waitFor("sms state " + wanted, () -> smsState() == wanted);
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

	/** Active sprites of one kind in SpritePool's "shots" (hero side) or "bullets" pool. */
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

	/** Sound on, then saved set to 3 behind the unlock gate, so that start opens hero select. */
	public static void startHeroSelect() {
		start();
		tap(LEFT_SOFT);
		waitState(4);
		GameCanvas.saved = 3;
		tap(FIRE);
		waitState(17);
	}

	/** Hero 0's first stage. */
	public static void startStage() {
		startHeroSelect();
		tap(FIRE);
		waitState(9);
	}

	/** From the main menu with the gate passed: start, then the first stage with the shown hero. */
	public static void playFromMenu() {
		tap(FIRE);
		waitState(17);
		tap(FIRE);
		waitState(9);
	}

	public static void waitState(final int wanted) {
		waitFor("game state " + wanted, () -> state() == wanted);
	}

	/** Polls up to 15 s; fails naming what it waited for and the state the game is in. */
	public static void waitFor(String what, BooleanSupplier done) {
		long end = System.currentTimeMillis() + 15000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError(what + " not reached; game state " + state());
			}
			sleep(20);
		}
	}
}
