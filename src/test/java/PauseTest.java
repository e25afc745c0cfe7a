import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Form;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PauseTest {
	/** As a call comes in: the MIDlet is paused and another screen hides the canvas (hideNotify). */
	private static void hide() throws Exception {
		MIDletAccess access = MIDletBridge.getMIDletAccess();
		// Cleared first, so the wait sees this hide and not an earlier one.
		Emulator.set("hiddenState", -1);
		// Paused first, then covered by another screen, as happens when a call comes in.
		access.pauseApp();
		access.getDisplayAccess().setCurrent(new Form("call"));
		// hideNotify notes the screen it hid in hiddenState.
		Emulator.waitFor(5000, () -> Emulator.get("hiddenState").equals(Emulator.get("gameState")));
	}

	/** The MIDlet is started again and shows the canvas (showNotify). */
	private static void show() throws Exception {
		MIDletAccess access = MIDletBridge.getMIDletAccess();
		access.startApp();
		Emulator.waitFor(5000, () -> access.getDisplayAccess().getCurrent().getClass().getName().equals("MainCanvas"));
	}

	/** Hiding stops the tune and saves the run; showing resumes the tune and a screen to go on from. */
	@Test
	public void a_hidingSavesAndStopsTheTuneShowingGoesOn() throws Exception {
		Emulator.toMenu();
		// Tune 0 plays on the menu.
		Emulator.waitFor(5000, () -> Emulator.get("currentMidi").equals(0));
		hide();
		// Hiding stops the tune (-1).
		assertEquals(-1, Emulator.get("currentMidi"));
		show();
		Emulator.waitFor(5000, () -> Emulator.get("currentMidi").equals(0));
		assertEquals(8, Emulator.get("gameState"));
		// The menu takes keys again after being shown.
		Emulator.press(-4);
		assertEquals(1, Emulator.get("menuCursor"));

		// One step back to item 0, since toQuestion presses fire on the current item.
		Emulator.press(-3);
		Emulator.toQuestion();
		// Sound off in the in-question options: only a save keeps it.
		Emulator.press(-6, -4, -5);
		assertEquals(false, Emulator.get("soundOn"));
		hide();
		// Set true before loading, so the false can come only from the save made on hiding.
		Emulator.set("soundOn", true);
		Emulator.call("loadSettings");
		assertEquals(false, Emulator.get("soundOn"));
		show();
		// Shown again in a question, the game goes on from the ranks board (17).
		Emulator.waitForState(17);
		Emulator.press(-5);
		Emulator.waitForAnswers();
	}

	/** Shown again after the cup's last right answer, the ranks board keeps energy 0 frame after frame. */
	@Test
	public void b_showingAfterTheLastRungKeepsTheBoard() throws Exception {
		// Runs after a_ in the same JVM and game, in name order. Energy 1 makes the next right
		// answer the last rung.
		Emulator.set("energyLevel", (byte) 1);
		// Energy 8 or less first brings its one-time text box over the question.
		Emulator.waitFor(5000, () -> Emulator.get("gameState").equals(23) && Emulator.get("active").equals(true));
		Emulator.press(-7);
		Emulator.waitForAnswers();
		Emulator.answer(true);
		// Hidden while the result shows, before the game moves on.
		Emulator.waitFor(5000, () -> Emulator.get("subState").equals(2) && Emulator.get("afterResultState").equals(5));
		hide();
		show();
		Emulator.waitForState(17);
		// Two seconds of frames must leave energy at 0.
		Thread.sleep(2000);
		assertEquals((byte) 0, Emulator.get("energyLevel"));
	}
}
