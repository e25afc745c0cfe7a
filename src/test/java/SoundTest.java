import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SoundTest {
	/** Waits for the sound thread to hand track id to playMidi, which notes it in currentMidi. */
	private static void heard(int id) throws Exception {
		// equals compares the values, since == on a boxed Integer would compare identities.
		Emulator.waitFor(35000, () -> Emulator.get("currentMidi").equals(id));
	}

	/**
	 * With sound on each event asks the sound thread for its tune; turning sound off
	 * stops the tune that plays, and then nothing is asked for. (No audio device here: the
	 * players fail to open a line, so the requests are checked, not what is heard.)
	 */
	@Test
	public void tunesPlayWhileSoundIsOnAndNoneWhileOff() throws Exception {
		Emulator.toMenu();
		heard(0);
		Emulator.toQuestion();
		heard(1);
		Emulator.waitFor(25000, () -> Emulator.get("gameState").equals(23));
		Emulator.press(-7);
		heard(3);
		Emulator.answer(false);
		heard(11);
		Emulator.waitForState(23);
		Emulator.press(-7, -7);
		Emulator.waitForState(17);

		// The climb to a checkpoint and to the cup is shortened by setting the rung.
		Emulator.set("energyLevel", (byte) 13);
		Emulator.press(-5);
		Emulator.waitForAnswers();
		Emulator.answer(true);
		// From rung 13 a right answer reaches a checkpoint: tune 10 is asked for, then tune 13.
		heard(10);
		heard(13);
		Emulator.press(-7, -7);
		Emulator.waitForState(17);
		// At rung 1 a right answer wins the cup and asks for tune 14.
		Emulator.set("energyLevel", (byte) 1);
		Emulator.press(-5);
		Emulator.waitForState(23);
		Emulator.press(-7);
		Emulator.waitForAnswers();
		Emulator.answer(true);
		heard(14);
		Emulator.press(-7, -7);
		Emulator.waitForState(24);

		Emulator.press(-6);
		Emulator.waitForState(8);
		Emulator.press(-4, -4, -5, -5, -6);
		assertEquals(false, Emulator.get("soundOn"));
		// Turning sound off stops the tune and resets currentMidi to -1.
		assertEquals(-1, Emulator.get("currentMidi"));
		Emulator.press(-5);
		Emulator.waitForState(24);
		Emulator.press(-5, -5);
		Emulator.waitForAnswers();
		Emulator.answer(true);
		Emulator.waitForState(17);
		// With sound off no player is made, so all 16 slots stay null.
		assertArrayEquals(new Object[16], (Object[]) Emulator.get("midiPlayers"));
	}
}
