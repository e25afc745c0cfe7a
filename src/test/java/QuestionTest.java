/*
 * Drives one question screen three times in a row: once answered right, once answered wrong, and
 * once left until the timer runs out. After each, it checks the game fields it reads through
 * Emulator.get. Every step waits for a game state before pressing, so the steps only work in this
 * order and share the rung and retry state between them.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class QuestionTest {
	/** A question's answers come one a second, a right one climbs a rung, wrong ones and time up end the run. */
	@Test
	public void rightAnswerClimbsWrongAnswerAndTimeUpEndTheRun() throws Exception {
		Emulator.toMenu();
		Emulator.toBoard();
		Emulator.press(-5);
		Emulator.waitForState(23);
		Emulator.press(-7);
		// Answers appear one at a time, so once index 2 shows, index 4 must still be hidden.
		Emulator.waitFor(3000, () -> ((boolean[]) Emulator.get("answerShown"))[2]);
		assertTrue(!((boolean[]) Emulator.get("answerShown"))[4]);
		Emulator.waitForAnswers();
		assertTrue((Long) Emulator.get("timeLimitMs") < 31000L);

		Emulator.answer(true);
		Emulator.waitForState(17);
		// A right answer leaves energyLevel at 15, one step away from the 16 it returns to when
		// the run ends.
		assertEquals((byte) 15, Emulator.get("energyLevel"));

		Emulator.press(-5);
		Emulator.waitForAnswers();
		Emulator.answer(false);
		Emulator.waitForState(19);
		Emulator.waitForState(23);
		assertEquals(Emulator.text(40), Emulator.get("dialogText"));
		Emulator.press(-7, -7);
		Emulator.waitForState(17);
		// The wrong answer keeps energyLevel at 15 and uses up the retry.
		assertEquals((byte) 15, Emulator.get("energyLevel"));
		assertEquals(true, Emulator.get("retryUsed"));

		Emulator.press(-5);
		Emulator.waitForAnswers();
		// No answer is given, so the state only changes once the question timer runs out, hence
		// the long wait.
		Emulator.waitFor(25000, () -> Emulator.get("gameState").equals(23));
		assertEquals(Emulator.text(39), Emulator.get("dialogText"));
		Emulator.press(-7);
		Emulator.waitFor(25000, () -> Emulator.get("gameState").equals(19));
		assertEquals(Emulator.text(33), Emulator.get("resultText"));
		Emulator.waitForState(23);
		assertEquals(Emulator.text(61), Emulator.get("dialogText"));
		Emulator.press(-7, -7);
		Emulator.waitForState(17);
		// After the time-up dialogs the run is over: energyLevel is back at 16 and winnings are 0.
		assertEquals((byte) 16, Emulator.get("energyLevel"));
		assertEquals(0L, Emulator.get("winnings"));
	}
}
