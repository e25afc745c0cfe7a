import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class RanksTest {
	/** The ranks board starts the question; with the cheat, # and three digits pick it. */
	@Test
	public void ranksBoardStartsThePickedQuestion() throws Exception {
		Emulator.toMenu();
		// 42, 35, 49 and 51 are the MIDP codes for *, #, 1 and 3.
		Emulator.press(42, 35, 49, 51, -7, -5, -5);
		Emulator.waitForState(17);
		assertEquals((byte) 16, Emulator.get("energyLevel"));
		Emulator.press(35, 49, 50, 51);
		// # followed by 1, 2, 3 is echoed after text 113.
		assertEquals(Emulator.text(113) + "123", Emulator.get("dialogText"));
		Emulator.press(-7, 42);
		assertEquals(true, Emulator.get("questionsInOrder"));
		Emulator.press(-7, 42, -7);
		assertEquals(false, Emulator.get("questionsInOrder"));
		Emulator.press(53);
		// Key 5 starts the question whose code was typed.
		Emulator.waitFor(5000, () -> Emulator.get("currentCode").equals(123));
		assertEquals(5, Emulator.get("lastState"));
	}

	/** Each cup pays ten times the prizes of the one before. */
	@Test
	public void prizesScaleWithTheCup() throws Exception {
		Emulator.start();
		int[] top = {0, 500000, 5000000, 50000000};
		for (byte cup = 1; cup <= 3; cup++) {
			Emulator.set("difficulty", cup);
			assertEquals(top[cup], Emulator.call("scaleScore", 16));
			// Rung 1 pays a 5000th of rung 16, so 500000 / 5000 = 100 in cup 1.
			assertEquals(top[cup] / 5000, Emulator.call("scaleScore", 1));
		}
	}
}
