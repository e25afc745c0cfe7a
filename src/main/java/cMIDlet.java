import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: the first startApp creates the canvas, which runs the game; a later one brings it
 * back after pauseApp.
 */
public class cMIDlet extends MIDlet {
	public static cMIDlet instance;
	private MainCanvas canvas;

	protected void startApp() {
		// startApp runs again after every pause. The canvas is made only on the first call.
		if(canvas == null) {
			instance = this;
			canvas = new MainCanvas();
		} else {
			canvas.restoreDisplay();
		}
	}

	protected void pauseApp() {
		MainCanvas.requestRestore();
	}

	public void destroyApp(boolean unconditional) {
		MainCanvas.stopGame();
		notifyDestroyed();
	}
}
