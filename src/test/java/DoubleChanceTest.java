import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DoubleChanceTest {
	/**
	 * The double chance plays the shoot-out from the question; won, it answers the
	 * question right and is used up. Seed 1 sends the keeper to 1 on a tap; seed 0 makes the
	 * computer's kick too strong.
	 */
	@Test
	public void wonShootoutAnswersTheQuestion() throws Exception {
		Emulator.toMenu();
		Emulator.toQuestion();
		// At energy 8 or less, text 134 comes over the question once. Winning costs one rung, so
		// energy goes 8 to 7.
		Emulator.set("energyLevel", (byte) 8);
		Emulator.waitForState(23);
		assertEquals(Emulator.text(134), Emulator.get("dialogText"));
		Emulator.waitFor(2000, () -> Emulator.get("active").equals(true));
		Emulator.press(-7);
		Emulator.waitForAnswers();
		// Key 51 and one step reach item 8, the double chance.
		Emulator.press(51, -3);
		assertEquals(8, Emulator.get("curAnswer"));
		Emulator.press(-5);
		Emulator.waitForState(23);
		assertEquals(Emulator.text(70), Emulator.get("dialogText"));
		Emulator.press(-7);

		for (int pair = 0; pair < 5; pair++) {
			// The player kicks with key 50 and seed 1. The computer then kicks against key 49 and
			// seed 0.
			Emulator.kick(50, 0, 1);
			Emulator.press(-7);
			if (pair == 0) {
				Emulator.waitFor(2000, () -> Emulator.text(71).equals(Emulator.get("dialogText")));
				Emulator.press(-7);
			}
			Emulator.kick(49, 0, 0);
			// No key after the fifth pair, because the final score box follows it.
			if (pair < 4) {
				Emulator.press(-7);
			}
		}
		assertEquals(Emulator.text(74) + "|" + Emulator.text(68) + "|" + Emulator.text(64) + ": 5-0", Emulator.get("dialogText"));
		Emulator.press(-7);
		Emulator.waitFor(5000, () -> Emulator.get("gameState").equals(5) && Emulator.get("subState").equals(2));
		assertEquals(Emulator.text(30), Emulator.get("resultText"));
		assertEquals((byte) 7, Emulator.get("energyLevel"));
		assertEquals(true, Emulator.get("doubleChanceUsed"));
	}
}
