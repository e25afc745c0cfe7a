import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;
import javax.microedition.midlet.MIDlet;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts cMIDlet in MicroEmulator without a window, in this JVM (one game per test class: Surefire
 * forks a JVM for each), and plays it with a player's key codes while the game loop paints. The
 * emulator loads the game's classes itself, so the game's state is read through reflection.
 */
public class Emulator {
	public static Class<?> canvas;

	/** The record store is kept in memory, or under user.home with -Drms=file. */
	public static void start() throws Exception {
		// One game per JVM. Later calls reuse the running one.
		if (canvas != null) {
			return;
		}
		Thread host = new Thread() {
			public void run() {
				Headless.main(new String[] {"--quiet", "--rms", System.getProperty("rms", "memory"), "--propertiesjad", "soccerquiz.jad", "cMIDlet"});
			}
		};
		// A daemon thread, so the emulator does not hold the JVM open after the tests.
		host.setDaemon(true);
		host.start();
		// The launcher is a MIDlet too. Only cMIDlet counts as started.
		waitFor(20000, () -> midlet() != null);
		// The class must come from the game's loader. A class loaded here would have statics of
		// its own.
		canvas = midlet().getClass().getClassLoader().loadClass("MainCanvas");
	}

	/** Starts the game and plays the start to the main menu: sound on, the name "lo". */
	public static void toMenu() throws Exception {
		start();
		// State 23 is the first text box, 7 the sound question and 6 the name entry. Multi-tap 5
		// three times and 6 three times type "lo".
		waitForState(23);
		press(-7);
		waitForState(7);
		press(53, -7);
		waitForState(6);
		press(53, 53, 53, 54, 54, 54, -7);
		waitForState(8);
	}

	/** From the main menu: a new game of the first cup, to the ranks board. */
	public static void toBoard() throws Exception {
		press(-5);
		waitForState(24);
		press(-5);
		waitForState(17);
	}

	/** From the main menu: a new game of the first cup, on to the first question's answers. */
	public static void toQuestion() throws Exception {
		toBoard();
		press(-5);
		waitForState(23);
		press(-7);
		waitForAnswers();
	}

	public static void waitForAnswers() throws Exception {
		waitFor(15000, () -> ((boolean[]) get("answerShown"))[4] && get("gameState").equals(5) && get("subState").equals(0) && get("inputReady").equals(true));
	}

	/** Moves the cursor down to the right answer, or to the first other one left, and confirms it. */
	public static void answer(boolean right) throws Exception {
		int correct = (Integer) get("correctAnswer");
		int[] removed = (int[]) get("removedAnswers");
		// The loop stops at the wanted answer. Four more steps cover every place the cursor can
		// take.
		press(-2);
		for (int i = 0; i < 4 && right != get("curAnswer").equals(correct); i++) {
			press(-2);
		}
		// The chosen answer must never be one that 50:50 removed.
		assertTrue(right == get("curAnswer").equals(correct) && removed[0] != (Integer) get("curAnswer") && removed[1] != (Integer) get("curAnswer"));
		press(-5);
	}

	private static MIDlet midlet() {
		MIDlet m = MIDletBridge.getCurrentMIDlet();
		return m != null && m.getClass().getName().equals("cMIDlet") ? m : null;
	}

	/** Presses and releases each key, letting the game loop run a few frames after each. */
	public static void press(int... keys) throws Exception {
		for (int key : keys) {
			// Looked up per key, as the current MIDlet can change between keys.
			DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
			display.keyPressed(key);
			// Held 50 ms, then 350 ms for the game loop to act on the key.
			Thread.sleep(50);
			display.keyReleased(key);
			Thread.sleep(350);
		}
	}

	/**
	 * One kick of the shoot-out, with the game's luck seeded first: holds the key until the power
	 * bar shows power (0: a tap), releases it and waits for the kick's message.
	 */
	public static void kick(int key, int power, long seed) throws Exception {
		((java.util.Random) get("random")).setSeed(seed);
		// The seed is set before the key goes down, so the kick's luck is fixed.
		DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
		display.keyPressed(key);
		Thread.sleep(50);
		// Power 0 releases after 50 ms: a tap.
		waitFor(5000, () -> (Integer) get("shotPower") >= power);
		display.keyReleased(key);
		waitForState(23);
	}

	public static void waitFor(long ms, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + ms;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out in state " + get("gameState") + "/" + get("subState"));
			}
			Thread.sleep(50);
		}
	}

	public static void waitForState(int state) throws Exception {
		waitFor(15000, () -> get("gameState").equals(state));
	}

	public static Object get(String name) throws Exception {
		// All the fields read here are MainCanvas statics, so no instance is passed.
		return field(name).get(null);
	}

	public static void set(String name, Object value) throws Exception {
		field(name).set(null, value);
	}

	private static Field field(String name) throws Exception {
		Field f = canvas.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	/** A text of the string table, as the game reads it. */
	public static String text(int index) throws Exception {
		return (String) call("lookupString", index);
	}

	/** Calls one of MainCanvas's static methods. */
	public static Object call(String name, Object... args) throws Exception {
		for (Method m : canvas.getDeclaredMethods()) {
			// Matched by name and argument count only. The first such method wins.
			if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
				m.setAccessible(true);
				return m.invoke(null, args);
			}
		}
		throw new NoSuchMethodException(name);
	}
}
