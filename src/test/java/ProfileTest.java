/*
 * Writes a profile through saveSettings, sets every field it holds to another value, then reads it
 * back with loadSettings and compares; each saved value differs from the one set between save and
 * load, so any field left unread fails the test.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ProfileTest {
	/** A profile written by saveSettings reads back whole through loadSettings. */
	@Test
	public void savedProfileReadsBackWhole() throws Exception {
		Emulator.start();
		Emulator.waitForState(23);
		Emulator.call("requestRestore");
		// Only the first 848 of the 860 flags are set, in a pattern where 0, 1, 3, 6 and 8 are
		// true and 2, 4, 5 and 7 are false; the last 12 stay false and must read back false.
		boolean[] flags = new boolean[860];
		for (int i = 0; i < 848; i++) {
			flags[i] = i % 3 == 0 || i % 7 == 1;
		}
		// The flags are copied into the game's own answered array, so saveSettings finds them in
		// the array it already holds.
		System.arraycopy(flags, 0, (boolean[]) Emulator.get("answered"), 0, 860);
		Emulator.set("soundOn", false);
		Emulator.set("difficulty", (byte) 2);
		Emulator.set("halfwayTipShown", true);
		Emulator.set("retryUsed", true);
		Emulator.set("energyLevel", (byte) 9);
		Emulator.set("gameCompleted", true);
		Emulator.set("questionIndex", 300);
		Emulator.set("jokers", new boolean[] {true, false, true, false});
		Emulator.set("doubleChanceUsed", true);
		Emulator.set("winnings", 123456L);
		Emulator.set("lifelineHintsLeft", (byte) 3);
		Emulator.set("playerName2", "Pele");
		Emulator.call("saveSettings");

		// A new all-false array replaces it, so only loadSettings can bring the pattern back.
		Emulator.set("answered", new boolean[860]);
		Emulator.set("soundOn", true);
		Emulator.set("difficulty", (byte) 1);
		for (String flag : new String[] {"halfwayTipShown", "retryUsed", "gameCompleted", "doubleChanceUsed"}) {
			Emulator.set(flag, false);
		}
		Emulator.set("energyLevel", (byte) 16);
		Emulator.set("questionIndex", 0);
		Emulator.set("jokers", new boolean[4]);
		Emulator.set("winnings", 0L);
		Emulator.set("lifelineHintsLeft", (byte) 0);
		Emulator.set("playerName2", null);
		Emulator.call("loadSettings");

		assertArrayEquals(flags, (boolean[]) Emulator.get("answered"));
		assertEquals(false, Emulator.get("soundOn"));
		assertEquals((byte) 2, Emulator.get("difficulty"));
		for (String flag : new String[] {"halfwayTipShown", "retryUsed", "gameCompleted", "doubleChanceUsed"}) {
			assertEquals(true, Emulator.get(flag));
		}
		assertEquals((byte) 9, Emulator.get("energyLevel"));
		assertEquals(300, Emulator.get("questionIndex"));
		assertArrayEquals(new boolean[] {true, false, true, false}, (boolean[]) Emulator.get("jokers"));
		assertEquals(123456L, Emulator.get("winnings"));
		assertEquals((byte) 3, Emulator.get("lifelineHintsLeft"));
		assertEquals("Pele", Emulator.get("playerName2"));
	}
}
