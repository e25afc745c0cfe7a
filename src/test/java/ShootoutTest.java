import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ShootoutTest {

	private static String score(int result, String score) throws Exception {
		// The result text comes first, then text 64 with the score; | separates the lines.
		return Emulator.text(result) + "|" + Emulator.text(64) + ": " + score;
	}

	/**
	 * The bonus shoot-out: the tips, power and aim, the dives, the board, a tie that goes
	 * to sudden death, the result and the menu. Seeds: 0 makes the computer's kick too strong, 1
	 * sends the keeper to 1 on a tap, 8 makes the computer shoot at 6.
	 */
	@Test
	public void bonusShootoutGoesToSuddenDeath() throws Exception {
		Emulator.toMenu();
		// 42, 35, 49 and 51 are *, #, 1 and 3.
		Emulator.press(42, 35, 49, 51, -7);
		Emulator.waitForState(8);
		Emulator.press(-4, -5);
		Emulator.waitForState(23);
		assertEquals(Emulator.text(70), Emulator.get("dialogText"));
		Emulator.press(-7);

		Emulator.kick(52, 5, 0);
		// Key 4 aims the shot at direction 4.
		assertEquals(4, Emulator.get("shotDirection"));
		assertEquals(score(63, "0-0"), Emulator.get("dialogText"));
		Emulator.press(-7);
		Emulator.waitFor(2000, () -> Emulator.text(71).equals(Emulator.get("dialogText")));
		Emulator.press(-7);
		Emulator.kick(49, 0, 8);
		// Key 1 sends the player's keeper to 1 while seed 8 shoots at 6, so the computer scores:
		// 0-1.
		assertEquals(1, Emulator.get("keeperDive"));
		assertEquals(score(66, "0-1"), Emulator.get("dialogText"));
		Emulator.press(-7);
		// Seed 1 sends the computer's keeper to 1 and the shot goes to 2, so the player scores:
		// 1-1.
		Emulator.kick(50, 0, 1);
		assertEquals(2, Emulator.get("shotDirection"));
		assertEquals(1, Emulator.get("keeperDive"));
		assertEquals(score(62, "1-1"), Emulator.get("dialogText"));
		Emulator.press(-7);
		// Key 6 dives where seed 8 shoots, so the score stays 1-1.
		Emulator.kick(54, 0, 8);
		assertEquals(score(65, "1-1"), Emulator.get("dialogText"));
		// Three more pairs leave the score level, which sends the shoot-out on to sudden death.
		for (int pair = 2; pair < 5; pair++) {
			Emulator.press(-7);
			Emulator.kick(51, 5, 0);
			Emulator.press(-7);
			Emulator.kick(51, 0, 0);
		}
		assertEquals(Emulator.text(74), Emulator.get("dialogText"));
		assertEquals(7, Emulator.get("kickCount"));
		assertArrayEquals(new int[] {1, 2, 2, 2, 2, 2, 2, 2, 0, 0}, (int[]) Emulator.get("kickHistory"));

		Emulator.press(-7);
		Emulator.kick(50, 0, 1);
		Emulator.press(-7);
		Emulator.kick(51, 0, 0);
		// In sudden death, a goal against a miss decides it at 2-1.
		assertEquals(Emulator.text(74) + "|" + Emulator.text(68) + "|" + Emulator.text(64) + ": 2-1", Emulator.get("dialogText"));
		assertArrayEquals(new int[] {1, 2, 2, 2, 2, 2, 2, 2, 1, 2}, (int[]) Emulator.get("kickHistory"));
		assertEquals(2, Emulator.call("getPlayerGoals"));
		assertEquals(1, Emulator.call("getComputerGoals"));
		Emulator.press(-7);
		Emulator.waitForState(8);
	}

	/** PickShotPower gives each of the five power phases, and no other. */
	@Test
	public void pickPhaseGivesEachPhase() throws Exception {
		Emulator.start();
		boolean[] seen = new boolean[6];
		// 1000 draws make each of the five phases all but certain to show up.
		for (int i = 0; i < 1000; i++) {
			Emulator.call("pickShotPower");
			seen[(Integer) Emulator.get("shotPower")] = true;
		}
		// Phases run 1..5; 0 must never come.
		assertArrayEquals(new boolean[] {false, true, true, true, true, true}, seen);
	}
}
