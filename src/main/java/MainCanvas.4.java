import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

public final class MainCanvas extends GameCanvas implements Runnable {

	private static final int REAL_WIDTH = 176;
	private static final int REAL_HEIGHT = 204;
	// size of the frame corners and of one vertical tile of the frame image
	private static final int CORNER_WIDTH = 9;
	private static final int CORNER_HEIGHT = 9;
	private static final int VERT_RESOLUTION = 37;

	public static Graphics screenGraphics;
	public static boolean needsRedraw;
	public static boolean cheatEnabled = false;
	public static byte gameMode2 = 0;
	public static boolean isRunning = true;
	public static boolean paused = false;
	public static int levelIndex = 0;
	public static int levelCounts[] = {0, 0, 0, 0};
	public static boolean settingFlag = false;

	public static boolean debugOverlay = false;
	public static Image answerCellAlt;
	public static Image answerCell;

	public static Image backgroundImage2;
	public static Image clockIcon;

	public static Image bottomBarImage;
	public static Image arcadeIcon;
	public static Image arcadeIconDisabled;
	public static Image audienceIcon;
	public static Image audienceIconDisabled;

	public static Image coachIcon;

	public static Image coachIconDisabled;

	public static Image coinIcon;
	public static Image coinIconDisabled;
	public static Image lockIcon;
	public static Image arrowsHelpImage;
	public static Image boardImage;
	public static Image corrFrame;
	public static Image corrLine;
	public static Image bombIcon;
	public static Image teamImage;
	public static Image goalImage;
	public static Image ballImage;
	public static Image overlayImage;
	public static Image arrowImage;
	public static Image splashImage;
	public static Image bandaMenuSplash;
	public static Image arrowImage2;
	public static Image arrowRightImage;
	public static boolean drawingHud;
	public static long timeLimitMs = 31000L;
	public static String playerName2;
	public static long achievements = 0;
	public static byte difficulty = 1;
	public static byte energyLevel = 16;

	public static byte difficulty2 = 1;

	public static byte difficulty3 = 1;
	public static boolean[] answerRevealed = new boolean[4];
	public static boolean bonusUnlocked = false;
	public static int currentTeam;
	public static int nextState;
	// correct answer
	public static int correctAnswer;
	// array of already answered questions
	public static boolean[] answered = new boolean[1147 - 287];
	// current playing music
	public static int currentMidi = -1;
	public static Player[] midiPlayers = new Player[16];
	public static boolean soundOn2 = true;
	public static LevelData cupSprites;

	public static boolean confirmed = false;

	public static LevelData[] buttonPanels;
	public static int[] charCodes;
	public static Graphics currentGraphics;

	public static String titleText = "";

	public static String subtitleText = "";

	public static long animationTicks = 0;
	public static long deadlineTime = 0;
	public static String menuTitle;
	public static int menuItemCount;

	public static boolean menuVisible = true;

	public static boolean endgameStarted = false;
	public static long lastStateChange = 0;
	public static boolean gameOver = false;
	public static boolean answerLocked = false;
	public static boolean hintRequested = false;
	public static boolean drawingResults;
	public static boolean clearNextFrame = false;

	public int pendingPlayer = -1;

	public static boolean inputReady = true;
	public static int gameState = 1;
	public static int subState = 0;
	public static int mistakes = 0;
	public static boolean inBackground = false;
	private static int lastState;
	// current menu item
	public static int activeIndex = -1;
	public static int answerCount;
	public static boolean hintShown = false;
	public static boolean bonusOneUsed = false;
	public static boolean bonusTwoUsed = false;
	public static byte screenState;
	public static boolean isCaching = false;
	private static GameScene cacheEntry;

	/**
	 * Draws a framed box filled with the given color.
	 */
	private static void drawFrame(Graphics g, int bgColor, int x_pos, int y_pos, int width, int height) {
		if (corrFrame == null) {
			try {
				corrFrame = Image.createImage("/corr_fr.png");
			} catch (Exception e) {
			}
		}

		// draw corner top left
		g.setClip(0, 0, REAL_WIDTH, REAL_HEIGHT);
		// clipRect only narrows the current clip, so every piece first resets the clip to the full
		// screen; without that reset each piece would be clipped to the intersection with the
		// previous one.
		g.clipRect(x_pos, y_pos, CORNER_WIDTH, CORNER_HEIGHT);
		g.drawImage(corrFrame, x_pos, y_pos, Graphics.LEFT | Graphics.TOP);

		// draw corner bottom right
		g.setClip(0, 0, REAL_WIDTH, REAL_HEIGHT);
		g.clipRect(x_pos + width - CORNER_WIDTH, y_pos + height - CORNER_HEIGHT, CORNER_WIDTH, CORNER_HEIGHT);
		// The frame image is drawn shifted so that its right and bottom corners land in the clip:
		// the right corner starts at column 135 (144 - 9) of the image and the bottom corner at
		// row 46 (55 - 9).
		g.drawImage(corrFrame, x_pos + width - 144, y_pos + height - 55,
				Graphics.LEFT | Graphics.TOP);

		// draw corner bottom left
		g.setClip(0, 0, REAL_WIDTH, REAL_HEIGHT);
		g.clipRect(x_pos, y_pos + height - CORNER_HEIGHT, CORNER_WIDTH, CORNER_HEIGHT);
		g.drawImage(corrFrame, x_pos, y_pos + height - 55,
				Graphics.LEFT | Graphics.TOP);

		// draw corner top right
		g.setClip(0, 0, REAL_WIDTH, REAL_HEIGHT);
		g.clipRect(x_pos + width - CORNER_WIDTH, y_pos, CORNER_WIDTH, CORNER_HEIGHT);
		g.drawImage(corrFrame, x_pos + width - 144, y_pos,
				Graphics.LEFT | Graphics.TOP);

		// draw upper horizontal part
		g.setClip(0, 0, REAL_WIDTH, REAL_HEIGHT);
		g.clipRect(x_pos + CORNER_WIDTH, y_pos, width - CORNER_WIDTH - CORNER_WIDTH, CORNER_HEIGHT);
		g.drawImage(corrFrame, x_pos, y_pos, Graphics.LEFT | Graphics.TOP);

		// draw bottom horizontal part
		g.setClip(0, 0, REAL_WIDTH, REAL_HEIGHT);
		g.clipRect(x_pos + CORNER_WIDTH, y_pos + height - CORNER_HEIGHT, width - CORNER_WIDTH - CORNER_WIDTH, CORNER_HEIGHT);
		g.drawImage(corrFrame, x_pos, y_pos + height - 55,
				Graphics.LEFT | Graphics.TOP);

		// draw left vertical part
		g.setClip(0, 0, REAL_WIDTH, REAL_HEIGHT);
		// The edge between the corners is tiled from image rows 9 to 45, so each tile is 37 px
		// high (55 - 9 - 9). With height 100 the edge spans 82 px and is drawn as tiles of 37, 37
		// and 8. A height of 18 or less draws no edge tiles.
		for (int y = y_pos + CORNER_HEIGHT; y < y_pos + CORNER_HEIGHT + height - CORNER_HEIGHT - CORNER_HEIGHT; y += VERT_RESOLUTION) {
			if (y_pos + height - CORNER_HEIGHT - CORNER_HEIGHT - y < VERT_RESOLUTION) {
				g.clipRect(x_pos, y, CORNER_WIDTH, y_pos + height - y - CORNER_HEIGHT);
			} else {
				g.clipRect(x_pos, y, CORNER_WIDTH, VERT_RESOLUTION);
			}
			// Drawn 9 px higher so that the first image row under the clip is row 9, just below
			// the corner.
			g.drawImage(corrFrame, x_pos, y - CORNER_HEIGHT, Graphics.LEFT | Graphics.TOP);
			// Reset after each tile because the next clipRect would otherwise intersect with this
			// tile's clip.
			g.setClip(0, 0, REAL_WIDTH, REAL_HEIGHT);
		}

		// draw right vertical part
		for (int y = y_pos + CORNER_HEIGHT; y < y_pos + CORNER_HEIGHT + height - CORNER_HEIGHT - CORNER_HEIGHT; y += VERT_RESOLUTION) {
			if (y_pos + height - CORNER_HEIGHT - CORNER_HEIGHT - y < VERT_RESOLUTION) {
				g.clipRect(x_pos + width - CORNER_WIDTH, y, CORNER_WIDTH, y_pos + height - y - CORNER_HEIGHT);
			} else {
				g.clipRect(x_pos + width - CORNER_WIDTH, y, CORNER_WIDTH, VERT_RESOLUTION);
			}
			g.drawImage(corrFrame, x_pos + width - 144, y - CORNER_HEIGHT, Graphics.LEFT | Graphics.TOP);
			g.setClip(0, 0, REAL_WIDTH, REAL_HEIGHT);
		}

		// fill the inside of the frame
		g.setClip(0, 0, REAL_WIDTH, REAL_HEIGHT);
		g.setColor(bgColor);
		// On return the clip is left at the full screen.
		g.fillRect(x_pos + CORNER_WIDTH, y_pos + CORNER_HEIGHT, width - CORNER_WIDTH - CORNER_WIDTH, height - CORNER_HEIGHT - CORNER_HEIGHT);


	}
	//---------------------------------------------------------------------------

	/**
	 * Releases the images used on the question screen.
	 */
	private static void releaseImages3() {
		// Each image set to null here is reloaded by loadImages on its next call, because
		// loadImages only loads an image whose field is null.
		answerCellAlt = null;

		answerCell = null;
		backgroundImage2 = null;
		arrowImage2 = null;
		arrowRightImage = null;
		clockIcon = null;
		bottomBarImage = null;
		coinIcon = null;
		coinIconDisabled = null;

		coachIcon = null;

		coachIconDisabled = null;

		audienceIcon = null;
		audienceIconDisabled = null;
		arcadeIcon = null;
		arcadeIconDisabled = null;
		lockIcon = null;
		arrowsHelpImage = null;
		cupSprites = null;

		corrFrame = null;
		corrLine = null;
		// Only a hint to the VM; the images are freed once nothing else refers to them.
		System.gc();
	}
	//---------------------------------------------------------------------------

	/**
	 * Loads images required when questions are shown.
	 */
	private static void loadImages() {
		try {
			if (answerCell == null) {
				answerCell = Image.createImage("/answer_cell.png");
			}
			// arrowRightImage is loaded with arrowImage2 and has no check of its own, so both must
			// be cleared together.
			if (arrowImage2 == null) {
				arrowImage2 = Image.createImage("/select_l.png");
				arrowRightImage = Image.createImage("/select_r.png");
			}
			if (backgroundImage2 == null) {
				backgroundImage2 = Image.createImage("/quest_cell.png");
			}
			if (clockIcon == null) {
				clockIcon = Image.createImage("/clock.png");
			}
			if (bottomBarImage == null) {
				bottomBarImage = Image.createImage("/help_cell.png");
			}
			// coinIcon guards the whole icon group. If a load in the group fails, the fields after
			// it stay null and are not retried while coinIcon is set.
			if (coinIcon == null) {
				coinIcon = Image.createImage("/coin_icon.png");
				coinIconDisabled = Image.createImage("/coin_icon_dsbl.png");

				coachIcon = Image.createImage("/coach_icon.png");

				coachIconDisabled = Image.createImage("/coach_icon_dsbl.png");

				audienceIcon = Image.createImage("/audience_icon.png");
				audienceIconDisabled = Image.createImage("/audience_icon_dsbl.png");

				arcadeIcon = Image.createImage("/arcade_icon.png");
				arcadeIconDisabled = Image.createImage("/arcade_icon_dsbl.png");

				lockIcon = Image.createImage("/lock_icon.png");

				arrowsHelpImage = Image.createImage("/arws_help.png");

			}
			if (corrFrame == null) {
				corrFrame = Image.createImage("/corr_fr.png");
			}
			if (corrLine == null) {
				corrLine = Image.createImage("/corr_line.png");
			}
		} catch (Exception e) {
			// On failure the images loaded before the error are kept; the rest stay null until the
			// next call.
			System.out.println("Error loading run time images");
		}
	}
	//---------------------------------------------------------------------------

	/**
	 * Draws a heads-up display during the game.
	 */
	private static void drawHud() {

		fillBackground(currentGraphics, 0x0);
		if (drawingResults) {
			screenGraphics.drawImage(bottomBarImage, 0, 167, Graphics.LEFT | Graphics.TOP);
			screenGraphics.drawImage(answerCellAlt, 0, 66, Graphics.LEFT | Graphics.TOP);
			screenGraphics.drawImage(answerCell, 0, 65, Graphics.LEFT | Graphics.TOP);
			screenGraphics.drawImage(answerCell, 2, 91, Graphics.LEFT | Graphics.TOP);
			screenGraphics.drawImage(answerCell, 2, 117, Graphics.LEFT | Graphics.TOP);
			screenGraphics.drawImage(answerCell, 2, 143, Graphics.LEFT | Graphics.TOP);

			// Drawn after the answer cells, so it lies on top of any overlap with them.
			screenGraphics.drawImage(backgroundImage2, 0, 0, Graphics.LEFT | Graphics.TOP);
			screenGraphics.drawImage(clockIcon, 133, 5, Graphics.LEFT | Graphics.TOP);
			drawButtons(screenGraphics, false, 0);
			drawingHud = false;
			resetButtonColors();
		}

	}
	//---------------------------------------------------------------------------

	private static void fillBackground(Graphics g, int color) {
		g.setColor(color);
		g.fillRect(0, 0, REAL_WIDTH, REAL_HEIGHT);
	}

	//---------------------------------------------------------------------------

	/**
	 * Saves the settings and stops the music when the application is hidden.
	 */
	public final void hideNotify() {
		// Settings are saved on hide only in states 17 and 5.
		if (gameState == 17 || gameState == 5) {
			saveSettings();
		}
		// The state at hide time is kept in mistakes; showNotify tests it against 21.
		mistakes = gameState;
		inBackground = true;
		clearNextFrame = true;

		// remember the playing track so it can be resumed when shown again
		try {
			// Throwable is caught so that a failing player query still lets stopMidi run.
			if (currentMidi != -1 && midiPlayers[currentMidi] != null && midiPlayers[currentMidi].getState() == Player.STARTED) {
				pendingPlayer = currentMidi;
			} else {
				pendingPlayer = -1;
			}
		} catch (Throwable e) {
		}

		stopMidi(currentMidi);
	}
	//---------------------------------------------------------------------------

	/**
	 * Restores the game state when the application is shown again.
	 */
	public final void showNotify() {
		inBackground = false;
		if (gameState == 5) {
			endgameStarted = false;
			if (subState == 2 && menuItemCount == 19) {
				setState(19);
			} else if (subState == 2 && menuItemCount == 20) {
				setState(20);
			} else if (subState == 5) {
				setState(19);
			} else {
				setState(17);
			}
			inputReady = true;
		}

		if (mistakes == 21) {
			endgameStarted = true;


			menuVisible = true;
			answerLocked = false;

			lastStateChange = System.currentTimeMillis();
		}

		if ((gameState == 23) && (lastState == 21) && (activeIndex == -1)) {
			if (bonusOneUsed && (answerCount == 0) && (screenState == 0)) {
				bonusOneUsed = false;
			}
			if (bonusTwoUsed && (answerCount == 1) && (screenState == 1)) {
				bonusTwoUsed = false;
			}
		}

		if (gameState == 23) {
			if (lastState == 5) {
				endgameStarted = false;
				setState(17);
			}
		}


		hintShown = false;


		// resume the track that was playing when the canvas was hidden
		if (pendingPlayer != -1 && pendingPlayer != 1) {
			playFeedback(pendingPlayer);
			pendingPlayer = -1;
		}

	}
	//---------------------------------------------------------------------------

	/**
	 * Builds the table mapping characters to glyph indices of the bitmap font.
	 */
	private static void initCharTable() {
		// Index 0 means no glyph. Only characters below 256 can be looked up.
		charCodes = new int[256];
		int charIndex = 0;
		// A - Z
		for (int code = 65; code <= 90; ++code) {
			// Glyph numbers: A-Z are 1-26, 0-9 are 27-36, the nine punctuation marks are 37-45 in
			// the order listed, and a-z are 46-71. The byte cast changes nothing because 71 fits
			// in a byte.
			charCodes[code] = (byte) (++charIndex);
		}
		// 0 - 9
		for (int code = 48; code <= 57; ++code) {
			charCodes[code] = (byte) (++charIndex);
		}
		// . , / = + ! : ? '
		charCodes[46] = (byte) (++charIndex);
		charCodes[44] = (byte) (++charIndex);
		charCodes[47] = (byte) (++charIndex);
		charCodes[61] = (byte) (++charIndex);
		charCodes[43] = (byte) (++charIndex);
		charCodes[33] = (byte) (++charIndex);
		charCodes[58] = (byte) (++charIndex);
		charCodes[63] = (byte) (++charIndex);
		charCodes[39] = (byte) (++charIndex);
		// a - z
		for (int code = 97; code <= 122; ++code) {
			charCodes[code] = (byte) (++charIndex);
		}
	}
	//---------------------------------------------------------------------------


	private static void drawText(Graphics g, int font, int x, int y, String text, int anchor) {

		// Only fonts 0 and 1 are drawn; any other index draws nothing.
		if (font >= 2) {
			return;
		}
		// Anchor codes: 0 is left, 1 is right, 2 is centred, and any other value is left.
		switch (anchor) {
			case 0:
				anchor = Graphics.LEFT;
				break;
			case 1:
				anchor = Graphics.RIGHT;
				break;
			case 2:
				anchor = Graphics.HCENTER;
				break;
			default:
				anchor = Graphics.LEFT;
				break;
		}

		Graphics tempGraphics = LevelData.graphics;
		// The shared LevelData.graphics is swapped for this call and restored afterwards.
		// fontStyle is left at 0.
		LevelData.graphics = g;
		LevelData.fontStyle = 0;

		buttonPanels[font].drawString(text, x, y, anchor);

		LevelData.graphics = tempGraphics;
	}
	//---------------------------------------------------------------------------

	/**
	 * Loads the user's settings from the MIDP record store.
	 */
	private static void loadSettings() {
		int pos = 0;
		RecordStore rs = null;
		byte[] save = new byte[1000];
		try {
			rs = RecordStore.openRecordStore("TriviaSoccer", true);
			if (rs.getNumRecords() > 0) {
				rs.getRecord(1, save, 0);
				// The first byte is the format version. A record with any other version deletes
				// the whole store, and the defaults stay in place.
				if (save[pos++] != 1) {
					rs.closeRecordStore();
					deleteRecordStore();
					return;
				}

				confirmed = true;

				soundOn2 = (save[pos++] == 1);
				difficulty3 = save[pos++];
				settingFlag = save[pos++] == 1;
				cheatEnabled = (save[pos++] == 1);
				energyLevel = save[pos++];
				// An energy level of 0 is read back as 1.
				if (energyLevel == 0) {
					energyLevel = 1;
				}

				debugOverlay = save[pos++] == 1;
				// The level index is stored low byte first.
				levelIndex = save[pos++] | save[pos++] << 8;
				for (int i = 0; i < 4; i++) {
					answerRevealed[i] = save[pos++] != 0;
				}
				bonusUnlocked = save[pos++] != 0;
				// The order of fields read must match the order saveSettings writes them in.
				for (int i = 0; i < 106; i++) {
					pos++;
					for (int j = 0; j < 8; j++) {
						answered[i + j] = (save[pos] & 1 << (7 - j)) != 1 << (7 - j);
					}
				}
				for (int i = 0; i < 4; i++) {
					pos++;
				}
				for (int i = 0; i < 4; i++) {
					achievements |= (long) ((save[pos++] & 0xFF) << 8 * i);
				}
				updateLevel();
				for (int i = 0; i < 4; i++) {
					pos++;
				}
				gameMode2 = save[pos++];

				System.out.println("reading _HelpNotifications = " + gameMode2);
				int length = save[pos++];

				playerName2 = new String(save, pos, length);
			} else {
				// With no record, the defaults are set and confirmed stays false until a record
				// has been saved.
				isCaching = true;
				gameMode2 = 2;
				confirmed = false;
				soundOn2 = true;
				difficulty2 = 1;
				difficulty3 = 1;
			}
			rs.closeRecordStore();
			// catch any exception
		} catch (Exception ignore) {
		}
	}
	//---------------------------------------------------------------------------

	/**
	 * Saves MIDP save record with user's settings.
	 */
	private static void saveSettings() {
		byte[] save = new byte[1000];
		int pos = 0;
		// Record layout: version, sound, difficulty3, settingFlag, cheatEnabled, energyLevel,
		// debugOverlay, levelIndex (2 bytes), answerRevealed (4), bonusUnlocked, 106 answered
		// bytes, 4 zero bytes, achievements (4 bytes, low first), 4 zero bytes, gameMode2, name
		// length, then the name. That is 134 bytes plus the name.
		save[pos++] = 1;
		try {
			RecordStore rs = RecordStore.openRecordStore("TriviaSoccer", true);
			save[pos++] = soundOn2 ? (byte) 1 : (byte) 0;
			save[pos++] = difficulty3;
			save[pos++] = (byte) (settingFlag ? 1 : 0);
			save[pos++] = (byte) (cheatEnabled ? 1 : 0);
			save[pos++] = energyLevel;
			save[pos++] = (byte) (debugOverlay ? 1 : 0);
			save[pos++] = (byte) (levelIndex & 0xFF);
			save[pos++] = (byte) (levelIndex >> 8 & 0xFF);
			for (int i = 0; i < 4; i++) {
				save[pos++] = (byte) (answerRevealed[i] ? 1 : 0);
			}
			save[pos++] = (byte) (bonusUnlocked ? 1 : 0);
			// answered questions packed eight to a byte, first question in the highest bit
			for (int i = 0; i < 848; i += 8) {
				byte bits = 0;
				for (int j = i; j < i + 8; j++) {
					if (answered[j]) {
						bits += 1 << 8 - (j - i) - 1;
					}
				}
				save[pos++] = bits;
			}
			for (int i = 0; i < 4; i++) {
				save[pos++] = 0;
			}
			long value = achievements;
			for (int i = 0; i < 4; i++) {
				// Only the low 32 bits of achievements are stored.
				save[pos++] = (byte) (int) (value & 0xFFL);
				value >>= 8;
			}
			for (int i = 0; i < 4; i++) {
				save[pos++] = 0;
			}
			save[pos++] = gameMode2;
			System.out.println("saving _HelpNotifications = " + gameMode2);
			// The name length takes one byte, and each char keeps only its low 8 bits. A null
			// playerName2 throws here, so nothing is written.
			save[pos++] = (byte) playerName2.length();
			for (int i = 0; i < playerName2.length(); i++) {
				save[pos++] = (byte) playerName2.charAt(i);
			}
			// The first save adds the record. Later saves overwrite record 1, the record
			// loadSettings reads.
			if (rs.getNumRecords() == 0) {
				rs.addRecord(save, 0, pos);
			} else {
				rs.setRecord(1, save, 0, pos);
			}
			rs.closeRecordStore();
		} catch (Exception ignore) {
		}
	}
	//---------------------------------------------------------------------------

	/**
	 * Delete the record store object.
	 */
	private static void deleteRecordStore() {
		try {
			RecordStore.deleteRecordStore("TriviaSoccer");
		} catch (Exception ignore) {
		}
	}
	//---------------------------------------------------------------------------

	public MainCanvas() {
		// false keeps the key events delivered to the key handlers.
		super(false);
		Display.getDisplay(cMIDlet.instance).setCurrent(this);
		new Thread(this).start();
		cacheEntry = new GameScene(this);
		cacheEntry.start();
		setFullScreenMode(true);
	}
	//---------------------------------------------------------------------------

	private void updateState() {

		switch (gameState) {
			case 5:
				switch (subState) {
					case 0:
					case 2:
						// Integer division truncates toward zero, so -999 ms still gives 0
						// seconds; time-up fires only once timeLimitMs reaches -1000.
						int seconds = (int) (timeLimitMs / 1000L);
						// time is up
						if (seconds < 0 && !gameOver) {
							gameOver = true;
							playFeedback(11);
							// nextState 0 means no answer was chosen, so the loss screen is shown
							// directly. Otherwise the chosen answer is judged in state 12.
							if (nextState == 0) {
								titleText = "";
								subtitleText = lookupString(78);

								endgameStarted = false;

								menuTitle = lookupString(33);

								animationTicks = 0;
								setState(5);
								subState = 2;
								menuItemCount = 19;
								saveSettings();
								deadlineTime = System.currentTimeMillis();
							} else {
								currentTeam = nextState;
								setState(12);
							}
						}
						keyPressed(0);
						break;
					default:
						break;
				}
				return;

			case 12:
				// An answer of 0 that does not match correctAnswer counts as no answer and goes to
				// state 15, not 14.
				if (currentTeam == correctAnswer) {
					playFeedback(10);
					setState(13);
					return;
				}
				if (currentTeam != 0) {
					playFeedback(11);
					setState(14);
					return;
				}
				setState(15);
				return;

			case 13:
				titleText = "";
				subtitleText = lookupString(77);
				// hintRequested ensures the energy drop and the difficulty rise happen only once.
				// difficulty stops at 16.
				if (energyLevel > 0 && !hintRequested) {
					--energyLevel;
				}


				if (difficulty < 16 && !hintRequested) {
					difficulty++;
				}
				hintRequested = true;

				menuTitle = lookupString(30);
				// The state ends as 5, because setState(5) follows.
				setState(16);
				animationTicks = 0;
				subState = 2;
				setState(5);
				menuItemCount = 5;
				saveSettings();
				deadlineTime = System.currentTimeMillis();
				return;

			case 14:
				titleText = "";
				subtitleText = lookupString(77);
				menuTitle = lookupString(31);
				animationTicks = 0;
				subState = 2;
				setState(5);
				menuItemCount = 19;
				saveSettings();
				deadlineTime = System.currentTimeMillis();
				return;

			case 16:
				// The state changes only after more than 18 animation ticks.
				if (animationTicks > 18L) {
					setState(17);
					needsRedraw = true;

					// A pending menuItemCount of 19 goes on to state 19, and menuItemCount is
					// reset to 5.
					if (menuItemCount == 19) {
						setState(19);
						menuItemCount = 5;
						deadlineTime = System.currentTimeMillis();
					}
				}
				break;

			default:
				break;
		}
	}

}
