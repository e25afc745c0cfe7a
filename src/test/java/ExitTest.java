import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {
	/**
	 * Exit from the menu, confirmed, saves and ends the MIDlet: the loop stops, the sound
	 * thread closes and the emulator's launcher takes over. (The in-question exit ends the first
	 * life in ProfileRestartTest.)
	 */
	@Test
	public void exitFromTheMenuSavesAndEndsTheMidlet() throws Exception {
		Emulator.toMenu();
		// Sound off in the options: only a save keeps it.
		Emulator.press(-4, -4, -5, -5, -6);
		assertEquals(false, Emulator.get("soundOn"));
		Emulator.press(-3, -5);
		assertEquals(Emulator.text(45), Emulator.get("dialogText"));
		Emulator.press(-7);
		// The MIDlet has ended once another MIDlet is current.
		Emulator.waitFor(5000, () -> !MIDletBridge.getCurrentMIDlet().getClass().getName().equals("cMIDlet"));
		assertEquals(-1, Emulator.get("gameState"));
		Emulator.waitFor(5000, () -> !((Thread) Emulator.get("soundThread")).isAlive());
		// Setting true before loadSettings proves that the false comes from the store.
		Emulator.set("soundOn", true);
		Emulator.call("loadSettings");
		assertEquals(false, Emulator.get("soundOn"));
	}
}
