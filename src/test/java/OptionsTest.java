/*
 * Opens the in-question options from the answers screen and tries each of its four items, checking
 * that it returns to the question (game state 5, sub-state 0) or moves on.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class OptionsTest {
	/** The in-question options resume, turn the sound off and on, ask before exit and go back to the menu. */
	@Test
	public void questionOptionsWork() throws Exception {
		Emulator.toMenu();
		Emulator.toQuestion();
		Emulator.press(-6);
		assertEquals(6, Emulator.get("subState"));
		assertEquals(0, Emulator.get("optionsCursor"));
		Emulator.press(-5);
		assertEquals(5, Emulator.get("gameState"));
		assertEquals(0, Emulator.get("subState"));

		Emulator.press(-6, -4, -5);
		assertEquals(false, Emulator.get("soundOn"));
		assertEquals(0, Emulator.get("subState"));
		Emulator.press(-6, -4, -5);
		assertEquals(true, Emulator.get("soundOn"));

		// Up from item 0 wraps to 3, the last item, which asks text 45 before exit.
		Emulator.press(-6, -3);
		assertEquals(3, Emulator.get("optionsCursor"));
		Emulator.press(-5);
		assertEquals(23, Emulator.get("gameState"));
		assertEquals(Emulator.text(45), Emulator.get("dialogText"));
		Emulator.press(-6);
		assertEquals(5, Emulator.get("gameState"));
		assertEquals(0, Emulator.get("subState"));

		Emulator.press(-6, -4, -4, -5);
		assertEquals(Emulator.text(47), Emulator.get("dialogText"));
		Emulator.press(-6);
		assertEquals(5, Emulator.get("gameState"));
		// Item 2 asks text 47; confirming leaves for the main menu, state 8.
		Emulator.press(-6, -4, -4, -5, -7);
		assertEquals(8, Emulator.get("gameState"));
	}
}
