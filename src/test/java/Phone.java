import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Runs SunnetMIDlet in MicroEmulator inside the test JVM and sends it keys as a player would. */
final class Phone {
	static final int LEFT_SOFT = -6, RIGHT_SOFT = -7;

	static void start() {
		Headless.main(new String[] { "--appclassloader", "system", "--device",
				"org/microemu/device/large/device.xml", "SunnetMIDlet" });
	}

	static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	static Displayable current() {
		return display().getCurrent();
	}

	static void press(int code) {
		display().keyPressed(code);
		display().keyReleased(code);
	}

	/** The device's key code for a game action such as Canvas.FIRE. */
	static int key(int gameAction) {
		return ((Canvas) current()).getKeyCode(gameAction);
	}

	interface Condition {
		boolean holds() throws Exception;
	}

	static void await(String what, long millis, Condition condition) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (!condition.holds()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			Thread.sleep(20);
		}
	}
}
