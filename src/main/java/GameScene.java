/**
 * The sound thread: play() only notes the track and returns, and this thread plays it through
 * MainCanvas.playMidi, so paint and the key handlers never wait for the player.
 */
public class GameScene extends Thread {
	/**
	 * -1 means no track waiting. Two play calls before this thread wakes keep only the last id.
	 */
	private int pending = -1;
	private boolean closed = false;

	public GameScene(MainCanvas canvas) {
	}

	public synchronized void play(int id) {
		pending = id;
		notify();
	}

	public synchronized void close() {
		closed = true;
		notify();
	}

	public void run() {
		while(true) {
			int id;
			synchronized(this) {
				while(pending < 0 && !closed) {
					try {
						wait();
					} catch(InterruptedException e) {
						return;
					}
				}
				// Close wins over a waiting track, so nothing plays once close has been called.
				if(closed) {
					return;
				}
				id = pending;
				pending = -1;
			}
			MainCanvas.playMidi(id);
		}
	}
}
