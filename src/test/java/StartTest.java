import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;
import javax.microedition.lcdui.Image;
import org.junit.Test;

public class StartTest {
	/** Issues 2 and 5: the start, from the logo to the main menu. */
	@Test
	public void startTakesTheIntroTheSoundQuestionAndANameToTheMenu() throws Exception {
		Emulator.start();
		Emulator.waitFor(10000, new Callable<Boolean>() {
			public Boolean call() {
				return MainCanvas.gameState == 2 && MainCanvas.frameCounter >= 19;
			}
		});
		Emulator.waitForState(3);
		Emulator.waitForState(23);
		assertEquals(26, Emulator.field("lastState"));
		Emulator.press(-7);
		assertTrue(MainCanvas.soundOn2);
		Emulator.waitForState(7);
		Emulator.press(53, -7);
		Emulator.waitForState(6);

		Emulator.press(53, -7);
		assertEquals(6, MainCanvas.gameState);
		Emulator.press(-6);
		assertEquals("", MainCanvas.inputText);
		Emulator.press(53, 53, 53, 54, 54, 54, 42);
		assertEquals("lo ", MainCanvas.inputText);
		Emulator.press(-6, -7);
		Emulator.waitForState(8);
		assertEquals("lo", MainCanvas.playerName2);
	}

	/** Issue 2: LevelData draws a string in the palette's colours and measures its width. */
	@Test
	public void levelDataDrawsInThePaletteColoursAndMeasures() throws Exception {
		Emulator.start();
		Emulator.waitFor(20000, new Callable<Boolean>() {
			public Boolean call() {
				return MainCanvas.charCodes != null;
			}
		});
		MainCanvas.requestRestore();
		Image image = Image.createImage(80, 20);
		LevelData.graphics = image.getGraphics();
		LevelData.graphics.setColor(0x0000ff);
		LevelData.graphics.fillRect(0, 0, 80, 20);
		LevelData font = new LevelData("/font5", 4, 6, true, true, false);
		font.palette[0][1] = 0xffff0000;
		font.palette[0][2] = 0xff00ff00;
		font.drawString("Go 2", 3, 2, 0);
		int[] rgb = new int[80 * 20];
		image.getRGB(rgb, 0, 80, 0, 0, 80, 20);
		int left = 80, right = -1;
		boolean red = false, green = false;
		for (int i = 0; i < rgb.length; i++) {
			int colour = rgb[i] & 0xffffff;
			if (colour != 0x0000ff) {
				assertTrue(colour == 0xff0000 || colour == 0x00ff00);
				red |= colour == 0xff0000;
				green |= colour == 0x00ff00;
				left = Math.min(left, i % 80);
				right = Math.max(right, i % 80);
			}
		}
		assertTrue(red && green);
		assertEquals(3, left);
		font.setText("Go 2");
		assertEquals(right - left + 1, LevelData.width);
		font.setText("Go");
		assertFalse(right - left + 1 == LevelData.width);
	}
}
