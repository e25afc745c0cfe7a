/*
 * The first test gathers every non-blank line not starting with "#" from the string source files,
 * taken in sorted file order. It checks there are 5547 of them and that each equals Emulator.text
 * at its position, so string ids are line positions. The second test forces every question, level
 * by level, by its global index. It checks the code, four distinct resolved answers, and the right
 * answer at correctAnswer.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;

public class StringsTest {
	/** The shipped /l1 reads back, through lookupString, every string of its source. */
	@Test
	public void everyStringReadsBack() throws Exception {
		Emulator.start();
		Emulator.waitFor(20000, () -> (Integer) Emulator.get("stringCount") > 0);
		List<String> source = new ArrayList<String>();
		File[] files = new File("src/main/strings").listFiles();
		// listFiles gives no fixed order, and the string ids depend on the order in which the
		// files are concatenated.
		Arrays.sort(files);
		for (File file : files) {
			for (String line : Files.readAllLines(file.toPath())) {
				if (!line.trim().isEmpty() && !line.startsWith("#")) {
					source.add(line);
				}
			}
		}
		assertEquals(5547, source.size());
		for (int i = 0; i < source.size(); i++) {
			assertEquals(source.get(i), Emulator.text(i));
		}
	}

	/** Every question loads for its level, with four answers and no placeholder left. */
	@Test
	public void everyQuestionLoadsWithItsRightAnswer() throws Exception {
		Emulator.start();
		Emulator.waitFor(20000, () -> (Integer) Emulator.get("stringCount") > 0);
		Emulator.call("requestRestore");
		int[] perLevel = (int[]) Emulator.get("questionsPerLevel");
		int q = 0;
		for (int level = 1; level <= 10; level++) {
			// q keeps counting across levels, so it is a global question index and not a per-level
			// one.
			for (int i = 0; i < perLevel[level - 1]; i++, q++) {
				Emulator.set("questionReady", false);
				Emulator.set("jumpToQuestion", true);
				Emulator.set("questionIndex", q);
				Emulator.call("loadQuestion", level);
				String[] labels = (String[]) Emulator.get("labels");
				assertEquals(q + 1, Emulator.get("currentCode"));
				assertEquals(true, Emulator.get("questionReady"));
				for (int k = 1; k <= 4; k++) {
					// Each answer must have lost its placeholder forms: A<n>, AC<n>, rand..., or R
					// with one digit.
					assertFalse(labels[k], labels[k].matches("A\\d+|AC\\d+|rand.*|R\\d"));
					for (int j = 1; j < k; j++) {
						assertFalse(labels[k], labels[k].equalsIgnoreCase(labels[j]));
					}
				}
				// Each question takes six strings starting at 447, with the right answer third;
				// for example, q = 3 reads 447 + 18 + 2 = 467.
				String right = Emulator.text(447 + q * 6 + 2);
				// A right answer written as AC<code> resolves to another question's text, so it
				// cannot be compared raw.
				assertTrue(right, right.startsWith("AC") || labels[(Integer) Emulator.get("correctAnswer")].equals(right));
			}
		}
	}
}
