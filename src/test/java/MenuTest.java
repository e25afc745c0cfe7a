/*
 * Walks the main menu from a fresh profile: the cursor wrapping, the options' sound switch, two
 * paged screens, the exit question declined, a typed key sequence and the profile reset confirmed.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class MenuTest {
	/** The main menu, its items both ways, options, tutorial, help, exit and the cheat. */
	@Test
	public void menuOpensEachItem() throws Exception {
		Emulator.toMenu();
		assertArrayEquals(new int[] {84, 91, 86, 88, 87, 89, 0, 0, 0, 0}, (int[]) Emulator.get("menuItems"));
		// Up from the first of the six non-zero items wraps to the last, index 5; three downs then
		// give 2 (5 to 0, 1, 2).
		Emulator.press(-3);
		assertEquals(5, Emulator.get("menuCursor"));
		Emulator.press(-4, -4, -4);
		assertEquals(2, Emulator.get("menuCursor"));

		Emulator.press(-5);
		assertArrayEquals(new int[] {93, 92, 0, 0, 0, 0, 0, 0, 0, 0}, (int[]) Emulator.get("menuItems"));
		Emulator.press(-5);
		assertEquals(false, Emulator.get("soundOn"));
		Emulator.press(-5);
		assertEquals(true, Emulator.get("soundOn"));
		Emulator.press(-6, -4, -4, -4, -4, -5);
		Emulator.waitForState(9);
		for (int page = 0; page < 12; page++) {
			Emulator.press(-7);
		}
		Emulator.waitForState(8);
		Emulator.press(-4, -4, -4, -5);
		Emulator.waitForState(10);
		for (int page = 0; page < 6; page++) {
			Emulator.press(-7);
		}
		Emulator.waitForState(8);

		Emulator.press(-4, -4, -5);
		Emulator.waitForState(23);
		assertEquals(Emulator.text(45), Emulator.get("dialogText"));
		Emulator.press(-6);
		Emulator.waitForState(8);

		// Typed straight on the menu, these four keys switch cheatsOn on and bring up text 111.
		Emulator.press(42, 35, 49, 51);
		assertEquals(true, Emulator.get("cheatsOn"));
		assertEquals(Emulator.text(111), Emulator.get("dialogText"));
		Emulator.press(-7);
		Emulator.waitForState(8);

		// The same keys as the profile reset in ProfileRestartTest; confirming text 46 leads to
		// state 6, where the name is entered.
		Emulator.press(-4, -4, -4, -5, -4, -5);
		assertEquals(Emulator.text(46), Emulator.get("dialogText"));
		Emulator.press(-7);
		Emulator.waitForState(6);
	}
}
