import static org.junit.Assert.assertEquals;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** One game: the checkpoints and losses of cup 1, then all three cups won. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CupTest {
	/** Waits for a text box, until it takes keys, and gives its text. */
	private static Object box() throws Exception {
		Emulator.waitFor(15000, () -> Emulator.get("gameState").equals(23) && Emulator.get("active").equals(true));
		return Emulator.get("dialogText");
	}

	/** From the ranks board to the answers, closing the text boxes on the way. */
	private static void nextQuestion() throws Exception {
		Emulator.press(-5);
		Emulator.waitFor(15000, () -> {
			if (Emulator.get("gameState").equals(23) && Emulator.get("active").equals(true)) {
				// Closes every text box that comes up on the way to the answers.
				Emulator.press(-7);
			}
			// Done once the fifth answerShown flag is set in state 5.
			return ((boolean[]) Emulator.get("answerShown"))[4] && Emulator.get("gameState").equals(5);
		});
		Emulator.waitForAnswers();
	}

	/** Rungs 4, 8 and 12 show the goal picture; the second loss pays the last checkpoint's prize. */
	@Test
	public void a_checkpointsAndLosing() throws Exception {
		Emulator.toMenu();
		Emulator.toBoard();
		// Energy counts the rungs left of 16. At energies 13, 9 and 5 the next answer is rung 4, 8
		// and 12 (17 - energy).
		for (byte energy : new byte[] {13, 9, 5}) {
			Emulator.set("energyLevel", energy);
			nextQuestion();
			Emulator.answer(true);
			assertEquals(Emulator.text(125), box());
			// lastState 20 follows a right answer, 19 a wrong one.
			assertEquals(20, Emulator.get("lastState"));
			Emulator.press(-7, -7);
			Emulator.waitForState(17);
			assertEquals((byte) (energy - 1), Emulator.get("energyLevel"));
		}

		nextQuestion();
		Emulator.answer(false);
		assertEquals(Emulator.text(40), box());
		assertEquals(19, Emulator.get("lastState"));
		Emulator.press(-7, -7);
		Emulator.waitForState(17);
		// The first loss takes no energy and pays nothing.
		assertEquals((byte) 4, Emulator.get("energyLevel"));
		assertEquals(0L, Emulator.get("winnings"));

		nextQuestion();
		Emulator.answer(false);
		assertEquals(Emulator.text(61), box());
		assertEquals(19, Emulator.get("lastState"));
		Emulator.press(-7, -7);
		Emulator.waitForState(17);
		// The second loss starts the cup over at 16 and pays the checkpoint prize.
		assertEquals((byte) 16, Emulator.get("energyLevel"));
		assertEquals(50000L, Emulator.get("winnings"));
	}

	/** Each cup won pays its prize and opens the next; the third opens the bonus shoot-out. */
	@Test
	public void b_winningCups() throws Exception {
		// This runs after a_ in the same JVM and game, so difficulty starts at 1.
		for (int cup = 1; cup <= 3; cup++) {
			assertEquals((byte) cup, Emulator.get("difficulty"));
			// At energy 1, the next right answer is the cup's last rung.
			Emulator.set("energyLevel", (byte) 1);
			nextQuestion();
			Emulator.answer(true);
			assertEquals(Emulator.text(116) + "" + Emulator.text(117 + cup) + "!", box());
			assertEquals(20, Emulator.get("lastState"));
			assertEquals((byte) 0, Emulator.get("energyLevel"));
			long before = (Long) Emulator.get("winnings");
			// The prize is read before the box closes. It is paid only on closing.
			int prize = (Integer) Emulator.call("scaleScore", 16);
			Emulator.press(-7, -7);
			assertEquals(before + prize, Emulator.get("winnings"));
			assertEquals((byte) 16, Emulator.get("energyLevel"));
			if (cup < 3) {
				Emulator.waitForState(24);
				// Winning a cup opens the carousel on the next cup.
				assertEquals((byte) (cup + 1), Emulator.get("selectedCup"));
				Emulator.press(-5);
				Emulator.waitForState(17);
			}
		}
		assertEquals(Emulator.text(126), box());
		assertEquals(true, Emulator.get("gameCompleted"));
		Emulator.press(-7);
		Emulator.waitForState(8);
		// Two steps one way and one back put the cursor on item 91. After the third cup this opens
		// text 70.
		Emulator.press(-4, -4, -3);
		assertEquals(8, Emulator.get("gameState"));
		assertEquals(91, ((int[]) Emulator.get("menuItems"))[(Integer) Emulator.get("menuCursor")]);
		Emulator.press(-5);
		assertEquals(Emulator.text(70), box());
	}
}
