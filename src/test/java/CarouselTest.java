import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CarouselTest {
	/** The cup carousel turns both ways, a locked cup stays shut, an open one starts. */
	@Test
	public void cupCarouselStartsOnlyOpenCups() throws Exception {
		Emulator.toMenu();
		// Fire opens the carousel (state 24) on cup 1. One step from cup 1 wraps round to cup 3.
		Emulator.press(-5);
		Emulator.waitForState(24);
		assertEquals((byte) 1, Emulator.get("selectedCup"));
		Emulator.press(-3);
		assertEquals((byte) 3, Emulator.get("selectedCup"));
		// Cups 3 and 2 are locked, so fire stays in state 24.
		Emulator.press(-5);
		assertEquals(24, Emulator.get("gameState"));
		Emulator.press(-4, -4);
		assertEquals((byte) 2, Emulator.get("selectedCup"));
		Emulator.press(-5);
		assertEquals(24, Emulator.get("gameState"));
		Emulator.press(-3, -5);
		Emulator.waitForState(17);
		assertEquals((byte) 1, Emulator.get("difficulty"));
	}
}
