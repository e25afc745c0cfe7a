import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

/**
 * A bitmap font or sprite sheet read from one of the game's resource files, drawn on the shared
 * LevelData.graphics. File layout (big endian, as DataInputStream reads it): one byte n, then n
 * ARGB ints (the palette, entry 0 is transparent), then a short frame count, then for each frame
 * its width and height (unsigned bytes), its x and y offset from the drawing point (signed bytes)
 * and width * height palette indexes, one byte a pixel, row by row. In a font, frame i is the
 * glyph that MainCanvas.charCodes gives as i + 1.
 */
public class LevelData {

	/** The target of all drawing. */
	public static Graphics graphics;
	/** Pixel width of the text given to the last setText (or drawString). */
	public static int width;
	/** Which palette drawString uses; the game keeps it at 0. */
	public static int fontStyle;

	/** palette[0] maps pixel indexes to ARGB colours; the game recolours fonts through it. */
	public int[][] palette;

	private int[] frameWidth;
	private int[] frameHeight;
	private int[] frameX;
	private int[] frameY;
	private byte[][] pixels;
	private int spaceWidth;

	public LevelData() {
	}

	/**
	 * A font. spaceWidth is how far a character with no glyph (such as a space) moves the pen;
	 * the other arguments are fixed at the one call site and this format does not need them.
	 */
	public LevelData(String path, int spaceWidth, int unused, boolean a, boolean b, boolean c) {
		this.spaceWidth = spaceWidth;
		read(path);
	}

	/** A sprite sheet; only the path matters, the other arguments are fixed at every call. */
	public void load(String path, int a, int b, boolean c) {
		read(path);
	}

	/** A sprite sheet; only the path matters, the other arguments are fixed at the call. */
	public void load(String path, boolean a, boolean b, boolean c) {
		read(path);
	}

	private void read(String path) {
		// With a leading slash, Class.getResourceAsStream reads the name as absolute.
		if (!path.startsWith("/")) {
			path = "/" + path;
		}
		try {
			DataInputStream in = new DataInputStream(getClass().getResourceAsStream(path));
			// The count is one unsigned byte, so a palette has at most 255 colours.
			int[] colours = new int[in.readUnsignedByte()];
			for (int i = 0; i < colours.length; i++) {
				colours[i] = in.readInt();
			}
			// read keeps only one palette, so palette[fontStyle] needs fontStyle 0.
			palette = new int[][] { colours };
			int count = in.readUnsignedShort();
			frameWidth = new int[count];
			frameHeight = new int[count];
			frameX = new int[count];
			frameY = new int[count];
			pixels = new byte[count][];
			for (int f = 0; f < count; f++) {
				frameWidth[f] = in.readUnsignedByte();
				frameHeight[f] = in.readUnsignedByte();
				frameX[f] = in.readByte();
				frameY[f] = in.readByte();
				// Width and height are unsigned bytes, so a frame holds at most 255 * 255 indexes.
				pixels[f] = new byte[frameWidth[f] * frameHeight[f]];
				in.readFully(pixels[f]);
			}
			in.close();
		} catch (Exception e) {
			System.out.println("cannot read " + path);
		}
	}

	/** Draws a frame at x, y (plus the frame's own offset). Every caller passes flags 0. */
	public void draw(int frame, int x, int y, int flags) {
		// Frame numbers out of range draw nothing.
		if (pixels != null && frame >= 0 && frame < pixels.length) {
			// blit changes the colour, so it is saved here and put back afterwards.
			int colour = graphics.getColor();
			blit(frame, x, y, palette[0]);
			graphics.setColor(colour);
		}
	}

	/**
	 * Draws a frame as runs of one colour with fillRect, which keeps the target's clip and
	 * translation (MicroEmulator's drawRGB ignores both and writes transparent pixels through).
	 * The callers restore the target's colour afterwards.
	 */
	private void blit(int f, int x, int y, int[] colours) {
		int w = frameWidth[f];
		byte[] p = pixels[f];
		x += frameX[f];
		y += frameY[f];
		for (int row = 0; row < frameHeight[f]; row++) {
			int i = row * w;
			int run = 0;
			while (run < w) {
				// & 0xff reads the index unsigned (0..255).
				int k = p[i + run] & 0xff;
				int end = run + 1;
				// Extends the run while the index stays the same. Row 0,0,3,3,3,0 gives runs of
				// widths 2, 3 and 1.
				while (end < w && (p[i + end] & 0xff) == k) {
					end++;
				}
				// Index 0 is transparent. Its run draws nothing but still moves the pen. In the
				// row above, only one fillRect is made: width 3 at x + 2.
				if (k != 0) {
					graphics.setColor(colours[k]);
					graphics.fillRect(x + run, y + row, end - run, 1);
				}
				run = end;
			}
		}
	}

	/** The frame of a character's glyph, or -1 for none. */
	private int glyph(char c) {
		// Characters from 256 up, and code 0, have no glyph.
		int code = c < 256 ? MainCanvas.charCodes[c] : 0;
		// Codes beyond the frame count also count as no glyph.
		return code > 0 && code <= pixels.length ? code - 1 : -1;
	}

	/**
	 * Measures text into width. Neighbouring glyphs share their one-pixel outline column, so a
	 * glyph moves the pen by its frame width less one.
	 */
	public void setText(String text) {
		int w = 0;
		for (int i = 0; i < text.length(); i++) {
			int g = glyph(text.charAt(i));
			// Glyphs 6 and 5 wide give 5 + 4 = 9.
			w += g < 0 ? spaceWidth : frameWidth[g] - 1;
		}
		// The +1 adds back the last glyph's outline column, so 9 becomes 10. Empty text measures
		// 0.
		width = w > 0 ? w + 1 : 0;
	}

	/**
	 * Draws text with its top at y. anchor: Graphics.RIGHT ends it at x, Graphics.HCENTER centres
	 * it on x, anything else (Graphics.LEFT, 0) starts it at x.
	 */
	public void drawString(String text, int x, int y, int anchor) {
		setText(text);
		if ((anchor & Graphics.RIGHT) != 0) {
			x -= width;
		} else if ((anchor & Graphics.HCENTER) != 0) {
			// Text 10 wide centred on x 50 starts at 45.
			x -= width / 2;
		}
		int[] colours = palette[fontStyle];
		int colour = graphics.getColor();
		for (int i = 0; i < text.length(); i++) {
			int g = glyph(text.charAt(i));
			if (g < 0) {
				x += spaceWidth;
			} else {
				blit(g, x, y, colours);
				x += frameWidth[g] - 1;
			}
		}
		graphics.setColor(colour);
	}
}
