import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The team kits: one PNG strip of 60x80 frames side by side, drawn one frame at a time through
 * a clip.
 */
public class KitSprite {

	private static final int FRAME_WIDTH = 60;
	private static final int FRAME_HEIGHT = 80;

	private Image strip;

	/** count is the caller's fixed 101 and is not needed: the strip's width gives the frames. */
	public KitSprite(String path, int count) {
		try {
			strip = Image.createImage(path);
		} catch (Exception e) {
			System.out.println("cannot read " + path);
		}
	}

	/** Draws frame (0..49) with its top-left corner at x, y; the caller's clip is kept. */
	public void draw(Graphics g, int x, int y, int frame) {
		if (strip == null) {
			return;
		}
		int cx = g.getClipX();
		int cy = g.getClipY();
		int cw = g.getClipWidth();
		int ch = g.getClipHeight();
		// clipRect narrows the caller's clip, so the frame never draws outside it.
		g.clipRect(x, y, FRAME_WIDTH, FRAME_HEIGHT);
		// Shifting the strip left puts the wanted frame under the clip. Frame 2 starts the strip
		// at x - 120.
		g.drawImage(strip, x - frame * FRAME_WIDTH, y, Graphics.TOP | Graphics.LEFT);
		g.setClip(cx, cy, cw, ch);
	}
}
