import java.lang.reflect.Method;
import java.util.concurrent.Callable;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts cMIDlet in MicroEmulator without a window, in this JVM (one game per test class: Surefire
 * forks a JVM for each), and plays it with a player's key codes while the game loop paints.
 */
public class Emulator {
	private static boolean started;

	public static void start() throws Exception {
		if (started) {
			return;
		}
		started = true;
		Thread host = new Thread() {
			public void run() {
				Headless.main(new String[] {"--usesystemclassloader", "--quiet", "--rms", "memory", "--propertiesjad",
						"soccerquiz.jad", "cMIDlet"});
			}
		};
		host.setDaemon(true);
		host.start();
		waitFor(20000, new Callable<Boolean>() {
			public Boolean call() {
				return cMIDlet.instance != null;
			}
		});
	}

	/** Presses and releases a key, then lets the game loop run a few frames. */
	public static void press(int... keys) throws Exception {
		for (int key : keys) {
			DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
			display.keyPressed(key);
			Thread.sleep(50);
			display.keyReleased(key);
			Thread.sleep(350);
		}
	}

	public static void waitFor(long ms, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + ms;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out in state " + MainCanvas.gameState + "/" + MainCanvas.subState);
			}
			Thread.sleep(50);
		}
	}

	public static void waitForState(final int state) throws Exception {
		waitFor(10000, new Callable<Boolean>() {
			public Boolean call() {
				return MainCanvas.gameState == state;
			}
		});
	}

	/** Reads one of MainCanvas's private static fields. */
	public static Object field(String name) throws Exception {
		java.lang.reflect.Field f = MainCanvas.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(null);
	}

	/** Calls one of MainCanvas's private static methods. */
	public static Object call(String name, Object... args) throws Exception {
		for (Method m : MainCanvas.class.getDeclaredMethods()) {
			if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
				m.setAccessible(true);
				return m.invoke(null, args);
			}
		}
		throw new NoSuchMethodException(name);
	}
}
