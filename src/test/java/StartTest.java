/*
 * The first test follows startup through the game states. It answers the sound dialog and types a
 * name with repeated key presses, then checks that the menu state stores the name with its
 * trailing space dropped. The second test builds a font LevelData and recolours two palette
 * entries. It draws "Go 2" onto a blue image and checks that only those two colours appear. It
 * also checks that the drawing starts at the given x and that setText's measured width equals the
 * drawn span.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Constructor;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import org.junit.Test;

public class StartTest {
	/** The start, from the logo and the star intro to the main menu. */
	@Test
	public void startTakesTheIntroTheSoundQuestionAndANameToTheMenu() throws Exception {
		Emulator.start();
		// The game must reach state 2 and stay there for at least 19 frames before moving on.
		Emulator.waitFor(10000, () -> Emulator.get("gameState").equals(2) && (Integer) Emulator.get("frameCounter") >= 19);
		Emulator.waitForState(3);
		Emulator.waitForState(23);
		// The dialog in state 23 must have been opened from state 26.
		assertEquals(26, Emulator.get("lastState"));
		assertEquals("Do you want|sound?", Emulator.get("dialogText"));
		Emulator.press(-7);
		assertEquals(true, Emulator.get("soundOn"));
		Emulator.waitForState(7);
		Emulator.press(53, -7);
		Emulator.waitForState(6);

		Emulator.press(53, -7);
		// Here the same keys leave the game in state 6.
		assertEquals(6, Emulator.get("gameState"));
		Emulator.press(-6);
		assertEquals("", Emulator.get("inputText"));
		// Repeated presses of one key cycle through its letters, and the last key adds a space,
		// giving "lo ".
		Emulator.press(53, 53, 53, 54, 54, 54, 42);
		assertEquals("lo ", Emulator.get("inputText"));
		Emulator.press(-6, -7);
		Emulator.waitForState(8);
		// The stored name loses the trailing space typed at the entry screen.
		assertEquals("lo", Emulator.get("playerName2"));
	}

	/** LevelData draws a string in the palette's colours and measures its width. */
	@Test
	public void levelDataDrawsInThePaletteColoursAndMeasures() throws Exception {
		Emulator.start();
		Emulator.waitFor(20000, () -> Emulator.get("charCodes") != null);
		Emulator.call("requestRestore");
		Class<?> levelData = Emulator.canvas.getClassLoader().loadClass("LevelData");
		Constructor<?> make = levelData.getConstructor(String.class, int.class, int.class, boolean.class, boolean.class, boolean.class);
		Object font = make.newInstance("/font5", 4, 6, true, true, false);
		int[] colours = ((int[][]) levelData.getField("palette").get(font))[0];
		// Opaque red and green make glyph pixels easy to tell apart from the blue background.
		colours[1] = 0xffff0000;
		colours[2] = 0xff00ff00;
		Image image = Image.createImage(80, 20);
		Graphics g = image.getGraphics();
		g.setColor(0x0000ff);
		g.fillRect(0, 0, 80, 20);
		// graphics is a static field, set with a null receiver, so every LevelData draws into this
		// image.
		levelData.getField("graphics").set(null, g);
		levelData.getMethod("drawString", String.class, int.class, int.class, int.class).invoke(font, "Go 2", 3, 2, 0);

		int[] rgb = new int[80 * 20];
		image.getRGB(rgb, 0, 80, 0, 0, 80, 20);
		int left = 80, right = -1;
		boolean red = false, green = false;
		for (int i = 0; i < rgb.length; i++) {
			// Masking drops alpha so the colours compare as plain RGB.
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
		// The leftmost non-blue pixel sits exactly at the x of 3 passed to drawString.
		assertEquals(3, left);
		levelData.getMethod("setText", String.class).invoke(font, "Go 2");
		// width is static and filled by setText; with left at 3, a right edge of 20 would require
		// width 18.
		assertEquals(right - left + 1, levelData.getField("width").get(null));
	}
}
