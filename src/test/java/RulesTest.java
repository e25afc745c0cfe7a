import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashSet;
import org.junit.BeforeClass;
import org.junit.Test;

public class RulesTest {
	@BeforeClass
	public static void start() throws Exception {
		Emulator.start();
		// The game is started once and left at state 23 for every test below.
		Emulator.waitForState(23);
	}

	/** Sets the question's answers 1..4 and gives the game's labels array. */
	private static String[] labels(String... answers) throws Exception {
		// labels is the game's own array, so these writes change what resolveLabels and
		// shuffleLabels read.
		String[] labels = (String[]) Emulator.get("labels");
		labels[0] = "Prompt ";
		// Exactly four answers go to slots 1..4, while slot 0 holds the prompt.
		System.arraycopy(answers, 0, labels, 1, 4);
		return labels;
	}

	private static int number(String text, int low, int high) {
		int value = Integer.parseInt(text);
		assertTrue(text, value >= low && value <= high);
		return value;
	}

	/** A<g> draws distinct pool members, AC<code> another question's answer, rand and R1..R6 numbers in range. */
	@Test
	public void resolveLabelsFillsEachForm() throws Exception {
		HashSet<Object> pool2 = new HashSet<>();
		// Texts 145..153 are the nine members of pool 2 that A2 draws from.
		for (int i = 145; i < 154; i++) {
			pool2.add(Emulator.text(i));
		}
		// Inclusive ranges for R1..R6, in that order.
		int[][] ranges = {{1, 15}, {15, 40}, {45, 120}, {1999, 2005}, {1800, 1995}, {15000, 65000}};
		// Twenty rounds, because every result checked here is random.
		for (int n = 0; n < 20; n++) {
			String[] l = labels("Red", "A2", "A2", "A2");
			Emulator.call("resolveLabels");
			// A plain answer is kept as given. The three A2 slots each get a different pool
			// member.
			assertEquals("Red", l[1]);
			assertEquals(4, new HashSet<>(Arrays.asList(l[1], l[2], l[3], l[4])).size());
			assertTrue(pool2.containsAll(Arrays.asList(l[2], l[3], l[4])));

			l = labels("25 km", "rand?10-20", "AC2", "R4");
			Emulator.call("resolveLabels");
			assertTrue(l[2].endsWith(" km"));
			number(l[2].substring(0, l[2].length() - 3), 10, 20);
			// AC2 takes question 2's answer, here "90 minutes".
			assertEquals("90 minutes", l[3]);
			number(l[4], 1999, 2005);

			for (int kind = 1; kind <= 6; kind++) {
				l = labels("R" + kind, "R" + kind, "yes", "no");
				Emulator.call("resolveLabels");
				int a = number(l[1], ranges[kind - 1][0], ranges[kind - 1][1]);
				// Two R answers of the same kind must differ.
				assertTrue(a != number(l[2], ranges[kind - 1][0], ranges[kind - 1][1]));
			}
		}
	}

	/** Shuffling moves correctAnswer along with the right answer. */
	@Test
	public void shuffleKeepsTheRightAnswer() throws Exception {
		for (int n = 0; n < 20; n++) {
			String[] l = labels("right", "w1", "w2", "w3");
			Emulator.set("correctAnswer", 1);
			Emulator.call("shuffleLabels");
			assertEquals("right", l[(Integer) Emulator.get("correctAnswer")]);
			assertEquals("Prompt ", l[0]);
			assertEquals(new HashSet<>(Arrays.asList("right", "w1", "w2", "w3")), new HashSet<>(Arrays.asList(l).subList(1, 5)));
		}
	}

	/** The question level rises by one every four rungs and by three every cup. */
	@Test
	public void levelFollowsCupAndEnergy() throws Exception {
		// Each case is {cup, rung, level}. Cup 1 rung 12 gives 2, and cup 2 rung 16 gives 1 + 3 =
		// 4.
		int[][] cases = {{1, 16, 1}, {1, 13, 1}, {1, 12, 2}, {1, 8, 3}, {1, 1, 4}, {2, 16, 4}, {2, 6, 6}, {2, 4, 7}, {3, 13, 7}, {3, 9, 8}, {3, 2, 10}};
		for (int[] c : cases) {
			Emulator.set("difficulty", (byte) c[0]);
			Emulator.set("energyLevel", (byte) c[1]);
			assertEquals(c[2], Emulator.call("getQuestionLevel"));
		}
	}

	/** A key pressed again within 2.5 s cycles its letters; later, it adds a letter. */
	@Test
	public void multiTapCyclesWithinTheWindow() throws Exception {
		// 50 is key 2; two quick taps give its second letter, b.
		Emulator.call("handleNameKey", 50);
		Emulator.call("handleNameKey", 50);
		assertEquals("b", Emulator.get("inputText"));
		// 2.6 s passes the 2.5 s window, so the next tap adds a new letter instead of cycling.
		Thread.sleep(2600);
		Emulator.call("handleNameKey", 50);
		assertEquals("ba", Emulator.get("inputText"));
	}

	/** The score opens cup 2 at 500000 and cup 3 at 5000000. */
	@Test
	public void cupsOpenFromTheScore() throws Exception {
		// Scores just below and at each of the two thresholds.
		long[] scores = {499999L, 500000L, 4999999L, 5000000L};
		byte[] cups = {1, 2, 2, 3};
		for (int i = 0; i < scores.length; i++) {
			Emulator.set("winnings", scores[i]);
			Emulator.call("updateUnlockedCup");
			assertEquals(cups[i], Emulator.get("unlockedCup"));
		}
	}
}
