import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.microemu.MIDletBridge;

public class ProfileRestartTest {
	/**
	 * The profile and the run in progress outlive the game. Each life of the game is a
	 * JVM of its own (MicroEmulator keeps static state), with its record store in one user.home.
	 */
	@Test
	public void profileAndRunComeBackAfterTheGameIsClosed() throws Exception {
		File home = Files.createTempDirectory("home").toFile();
		// Each life runs in a JVM of its own. Both share one user.home, so the second life reads
		// the record store the first wrote.
		life(home, "close");
		life(home, "restart");
	}

	private static void life(File home, String life) throws Exception {
		File log = new File(home, life + ".log");
		// -Drms=file puts the store under user.home.
		Process game = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Duser.home=" + home, "-Drms=file",
				"-Dsun.reflect.inflationThreshold=2147483647", "-cp", System.getProperty("java.class.path"), "ProfileRestartTest", life)
				.redirectErrorStream(true).redirectOutput(log).start();
		if (!game.waitFor(4, TimeUnit.MINUTES)) {
			game.destroyForcibly();
		}
		// The log is the failure message. Exit code 0 means every step passed.
		assertEquals(new String(Files.readAllBytes(log.toPath())), 0, game.exitValue());
	}

	public static void main(String[] args) {
		try {
			if (args[0].equals("close")) {
				close();
			} else {
				restart();
			}
			System.exit(0);
		} catch (Throwable t) {
			t.printStackTrace();
			System.exit(1);
		}
	}

	/** A name, a won first cup, one right answer, then sound off and exit from the in-question options. */
	private static void close() throws Exception {
		Emulator.toMenu();
		// The prize of the first cup, which takes sixteen questions to win.
		Emulator.set("winnings", 500000L);
		Emulator.toQuestion();
		// One right answer, so energy is 15 when the game is started again.
		Emulator.answer(true);
		Emulator.waitForState(17);
		Emulator.press(-5);
		Emulator.waitForAnswers();
		Emulator.press(-6, -4, -5);
		assertEquals(false, Emulator.get("soundOn"));
		// The fourth options item is exit. Confirming text 45 saves and ends the MIDlet.
		Emulator.press(-6, -4, -4, -4, -5);
		assertEquals(Emulator.text(45), Emulator.get("dialogText"));
		Emulator.press(-7);
		Emulator.waitFor(5000, () -> !MIDletBridge.getCurrentMIDlet().getClass().getName().equals("cMIDlet"));
	}

	/** The profile is back; continue resumes the run at its rung; the profile reset starts over. */
	private static void restart() throws Exception {
		Emulator.start();
		Emulator.waitForState(23);
		// The name "lo" was typed by toMenu in the first life.
		assertEquals("lo", Emulator.get("playerName2"));
		assertEquals(false, Emulator.get("soundOn"));
		assertEquals(500000L, Emulator.get("winnings"));
		assertEquals((byte) 2, Emulator.get("unlockedCup"));
		Emulator.press(-6);
		Emulator.waitForState(8);
		// Item 85 stands where a new profile has 84.
		assertEquals(85, ((int[]) Emulator.get("menuItems"))[0]);

		Emulator.press(-5);
		Emulator.waitForState(17);
		Emulator.press(-5);
		Emulator.waitForAnswers();
		// The run resumes with one rung climbed.
		assertEquals((byte) 15, Emulator.get("energyLevel"));

		Emulator.press(-6, -4, -4, -5, -7);
		Emulator.waitForState(8);
		// Resetting the profile asks for a name again. Winnings go back to 0 and the first item to
		// 84.
		Emulator.press(-4, -4, -4, -5, -4, -5, -7);
		Emulator.waitForState(6);
		Emulator.press(53, 53, 53, 54, 54, 54, -7);
		Emulator.waitForState(8);
		assertEquals(0L, Emulator.get("winnings"));
		assertArrayEquals(new int[] {84, 91, 86, 88, 87, 89, 0, 0, 0, 0}, (int[]) Emulator.get("menuItems"));
	}
}
