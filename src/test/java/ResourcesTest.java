/*
 * Finds every quoted "/name.png" literal in the MainCanvas source, loads each one through
 * Image.createImage, and expects 40 distinct names. It then loads seven named sheets through
 * LevelData and requires each to have a palette. Last, it cuts /f.mid into 16 slices using the
 * game's midiLengths and parses each slice as a MIDI sequence.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.microedition.lcdui.Image;
import javax.sound.midi.MidiSystem;
import org.junit.Test;

public class ResourcesTest {
	/** Every picture and sheet the code names loads, and /f.mid holds 16 MIDI files. */
	@Test
	public void everyResourceLoads() throws Exception {
		Emulator.start();
		String code = new String(Files.readAllBytes(Paths.get("src/main/java/MainCanvas.java")));
		Matcher png = Pattern.compile("\"(/\\w+\\.png)\"").matcher(code);
		Set<String> pictures = new HashSet<String>();
		while (png.find()) {
			assertNotNull(png.group(1), Image.createImage(png.group(1)));
			pictures.add(png.group(1));
		}
		assertEquals(40, pictures.size());
		// LevelData is loaded with the canvas's class loader so the test drives the same class the
		// game uses.
		Class<?> levelData = Emulator.canvas.getClassLoader().loadClass("LevelData");
		for (String sheet : new String[] {"/logo1", "/cupe", "/referee", "pen_p", "pen_g", "/fontmid", "/font5"}) {
			Object data = levelData.getConstructor().newInstance();
			levelData.getMethod("load", String.class, int.class, int.class, boolean.class).invoke(data, sheet, 1, 1, true);
			assertNotNull(sheet, levelData.getField("palette").get(data));
		}

		int[] sizes = (int[]) Emulator.get("midiLengths");
		InputStream in = getClass().getResourceAsStream("/f.mid");
		byte[] midi = new byte[20000];
		// A single read fills the 20000-byte buffer; the final assertion compares the summed slice
		// lengths with the count this read returned.
		int length = in.read(midi);
		int offset = 0;
		for (int i = 0; i < 16; i++) {
			// getSequence throws if a slice is not a complete MIDI file, so a wrong entry in
			// midiLengths fails the test here.
			MidiSystem.getSequence(new ByteArrayInputStream(midi, offset, sizes[i]));
			offset += sizes[i];
		}
		assertEquals(offset, length);
	}
}
