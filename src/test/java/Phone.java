/*
 * Boots SunnetMIDlet in a headless MicroEmulator inside this JVM. It then gives tests key presses,
 * command choices, reflective field access and a polling wait. start must run before the other
 * helpers, because they reach the current MIDlet's display through MIDletBridge. Record stores
 * live in memory and outlive restarts. That is how PlayCountTest and MenuTest can read after a
 * restart what was saved before it.
 */
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/** Runs SunnetMIDlet in MicroEmulator inside the test JVM and sends it keys as a player would. */
final class Phone {
	/**
	 * These raw key codes go straight to the display's keyPressed and keyReleased.
	 */
	static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;

	/**
	 * This stays set for the life of the JVM and is shared by every test class, so only the first
	 * start boots the emulator.
	 */
	private static boolean started;

	/**
	 * Starts the MIDlet, the first time in a new emulator with empty record stores, later again in
	 * the same emulator on the same stores; returns once the splash has handed over to the menu.
	 */
	static SunnetMIDlet start() throws Exception {
		if (!started) {
			started = true;
			Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "--device",
					"org/microemu/device/large/device.xml", "SunnetMIDlet" });
		} else {
			((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
		}
		await("the splash", 5000, () -> current() instanceof FlashCanvas);
		await("the menu", 10000, () -> current() == SunnetMIDlet.getSunnetCanvas());
		// Gives the menu time to settle before the first key.
		Thread.sleep(200);
		return (SunnetMIDlet) MIDletBridge.getCurrentMIDlet();
	}

	/** Whether the host still runs this MIDlet. */
	static boolean running(SunnetMIDlet midlet) {
		return MIDletBridge.getMIDletContext(midlet) != null;
	}

	static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	static Displayable current() {
		return display().getCurrent();
	}

	static void press(int... codes) throws Exception {
		for (int code : codes) {
			DisplayAccess display = display();
			display.keyPressed(code);
			display.keyReleased(code);
			// The pause after each key lets the MIDlet handle it before the next key arrives.
			Thread.sleep(60);
		}
	}

	/** Keeps a key down for a while, as a player holding it. */
	static void hold(int code, long millis) throws Exception {
		display().keyPressed(code);
		Thread.sleep(millis);
		display().keyReleased(code);
	}

	/** Chooses the command with this label on the current screen, as the soft key under it does. */
	static void choose(String label) throws Exception {
		// getCommands is not public, so it is looked up and opened by reflection.
		Method commands = Displayable.class.getDeclaredMethod("getCommands");
		commands.setAccessible(true);
		for (Object command : (Vector<?>) commands.invoke(current())) {
			if (((Command) command).getLabel().equals(label)) {
				display().commandAction((Command) command, current());
				return;
			}
		}
		// Fails the test when no label matches exactly.
		throw new AssertionError("no command " + label);
	}

	/** From the menu: VÁN MỚI, then FIRE once the intro dialog covers the screen. */
	static DragonGameCanvas newGame() throws Exception {
		// FIRE selects menu item 0, where a fresh start leaves the selection.
		press(FIRE);
		await("the game", 3000, () -> current() instanceof DragonGameCanvas);
		DragonGameCanvas game = (DragonGameCanvas) current();
		await("the dialog", 5000, () -> (Integer) field(game, "panelHeight") == game.getHeight());
		press(FIRE);
		await("driving", 5000, () -> !(Boolean) field(game, "inDialog"));
		return game;
	}

	/** Holds LEFT into the wall until the name screen. */
	static void crash(DragonGameCanvas game) throws Exception {
		display().keyPressed(LEFT);
		// Allows up to 30 s for the crash to end the game.
		await("game over", 30000, () -> (Boolean) field(game, "gameOver"));
		display().keyReleased(LEFT);
	}

	static Object field(Object owner, String name) throws Exception {
		return declared(owner, name).get(owner);
	}

	/** Sets a field, where a test starts from a later point of the game. */
	static void field(Object owner, String name, Object value) throws Exception {
		declared(owner, name).set(owner, value);
	}

	private static Field declared(Object owner, String name) throws Exception {
		// Only fields declared on the object's own class are found, not inherited ones.
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}

	interface Condition {
		boolean holds() throws Exception;
	}

	static void await(String what, long millis, Condition condition) throws Exception {
		long end = System.currentTimeMillis() + millis;
		// The condition is tested before the clock, so one that already holds returns at once.
		// Otherwise it is polled every 20 ms, and an exception from it ends the wait.
		while (!condition.holds()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			Thread.sleep(20);
		}
	}
}
