import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ProfileTest {
	/** Issue 2: a profile written by saveSettings reads back whole through loadSettings. */
	@Test
	public void savedProfileReadsBackWhole() throws Exception {
		Emulator.start();
		Emulator.waitForState(23);
		MainCanvas.requestRestore();
		boolean[] flags = new boolean[860];
		for (int i = 0; i < 848; i++) {
			flags[i] = i % 3 == 0 || i % 7 == 1;
		}
		System.arraycopy(flags, 0, MainCanvas.answered, 0, 860);
		MainCanvas.soundOn2 = false;
		MainCanvas.difficulty = 2;
		MainCanvas.settingFlag = true;
		MainCanvas.paused = true;
		MainCanvas.energyLevel = 9;
		MainCanvas.debugOverlay = true;
		MainCanvas.levelIndex = 300;
		MainCanvas.jokers = new boolean[] {true, false, true, false};
		MainCanvas.bonusUnlocked = true;
		MainCanvas.achievements = 123456;
		MainCanvas.gameMode2 = 3;
		MainCanvas.playerName2 = "Pele";
		Emulator.call("saveSettings");

		MainCanvas.answered = new boolean[860];
		MainCanvas.soundOn2 = true;
		MainCanvas.difficulty = 1;
		MainCanvas.settingFlag = MainCanvas.paused = MainCanvas.debugOverlay = MainCanvas.bonusUnlocked = false;
		MainCanvas.energyLevel = 16;
		MainCanvas.levelIndex = 0;
		MainCanvas.jokers = new boolean[4];
		MainCanvas.achievements = 0;
		MainCanvas.gameMode2 = 0;
		MainCanvas.playerName2 = null;
		Emulator.call("loadSettings");

		assertArrayEquals(flags, MainCanvas.answered);
		assertEquals(false, MainCanvas.soundOn2);
		assertEquals(2, MainCanvas.difficulty);
		assertTrue(MainCanvas.settingFlag && MainCanvas.paused && MainCanvas.debugOverlay && MainCanvas.bonusUnlocked);
		assertEquals(9, MainCanvas.energyLevel);
		assertEquals(300, MainCanvas.levelIndex);
		assertArrayEquals(new boolean[] {true, false, true, false}, MainCanvas.jokers);
		assertEquals(123456, MainCanvas.achievements);
		assertEquals(3, MainCanvas.gameMode2);
		assertEquals("Pele", MainCanvas.playerName2);
	}
}
