/*
 * Plays the three lifelines on three questions of one new game, reading the game's fields and its
 * question-screen buffer through Emulator's reflection; one key puts the cursor on the first
 * lifeline not yet used, and each lifeline used drops out of what that key reaches.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import org.junit.Test;

public class LifelineTest {
	/** The colour of a pixel of the question screen's buffer. */
	private static int pixel(int x, int y) throws Exception {
		Object image = Emulator.get("offscreenImage");
		// The buffer's class comes from the emulator's class loader, so getRGB is found and called
		// by reflection; it reads one pixel into rgb[0], and the mask drops the alpha byte so only
		// the RGB colour is compared.
		Method getRGB = image.getClass().getMethod("getRGB", int[].class, int.class, int.class, int.class, int.class, int.class, int.class);
		getRGB.setAccessible(true);
		int[] rgb = new int[1];
		getRGB.invoke(image, rgb, 0, 1, x, y, 1, 1);
		return rgb[0] & 0xffffff;
	}

	/** Whether some pixel of the box differs from the colour. */
	private static boolean drawnOver(int x, int y, int colour) throws Exception {
		// Scans the 10x10 square whose top-left corner is x, y and stops at the first pixel that
		// differs; false only when all 100 pixels match.
		for (int i = 0; i < 10; i++) {
			for (int j = 0; j < 10; j++) {
				if (pixel(x + i, y + j) != colour) {
					return true;
				}
			}
		}
		return false;
	}

	/** 50:50, the coach and the fans each work once, and a used one leaves the row. */
	@Test
	public void eachLifelineWorksOnce() throws Exception {
		Emulator.toMenu();
		Emulator.toQuestion();
		Emulator.press(51);
		assertEquals(5, Emulator.get("curAnswer"));
		assertEquals(0x968232, pixel(20, 180));
		Emulator.press(-5);
		int[] removed = (int[]) Emulator.get("removedAnswers");
		int correct = (Integer) Emulator.get("correctAnswer");
		assertTrue(removed[0] != removed[1] && removed[0] > 0 && removed[1] > 0 && removed[0] != correct && removed[1] != correct);
		assertEquals(false, ((boolean[]) Emulator.get("jokers"))[0]);
		assertEquals(0x3c3250, pixel(20, 180));
		// Four presses down visit each answer the cursor can reach, and none of them may be a
		// removed one.
		for (int i = 0; i < 4; i++) {
			int cur = (Integer) Emulator.get("curAnswer");
			assertTrue(cur != removed[0] && cur != removed[1]);
			Emulator.press(-2);
		}
		Emulator.press(51);
		assertTrue((Integer) Emulator.get("curAnswer") <= 4);
		Emulator.answer(true);
		Emulator.waitForState(17);

		Emulator.press(-5);
		Emulator.waitForAnswers();
		// With 50:50 used, the same key now lands on 6, the next lifeline.
		Emulator.press(51);
		assertEquals(6, Emulator.get("curAnswer"));
		Emulator.press(-3);
		assertEquals(7, Emulator.get("curAnswer"));
		Emulator.press(-4);
		assertEquals(6, Emulator.get("curAnswer"));
		Emulator.press(-5);
		int tip = (Integer) Emulator.get("coachAnswer");
		assertTrue(tip >= 1 && tip <= 4);
		assertEquals(tip, Emulator.get("curAnswer"));
		assertEquals(false, ((boolean[]) Emulator.get("jokers"))[1]);
		Emulator.answer(true);
		Emulator.waitForState(17);

		Emulator.press(-5);
		Emulator.waitForAnswers();
		Emulator.press(51);
		assertEquals(7, Emulator.get("curAnswer"));
		Emulator.press(-5);
		assertEquals(false, ((boolean[]) Emulator.get("jokers"))[2]);
		assertEquals(0x6e5a3c, pixel(10, 10));
		// The fans' result must draw something into each of four 10x10 squares on row 17 that
		// would otherwise keep the background colour read at 10, 10.
		for (int x : new int[] {18, 46, 75, 102}) {
			assertTrue(drawnOver(x, 17, 0x6e5a3c));
		}
		Emulator.press(51);
		assertNotEquals(5, Emulator.get("curAnswer"));
		assertTrue((Integer) Emulator.get("curAnswer") <= 4);
	}
}
