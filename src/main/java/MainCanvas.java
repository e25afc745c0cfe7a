import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Player;

public final class MainCanvas extends GameCanvas implements Runnable {
	public static boolean active = false;
	public static Image offscreenImage;
	public static Graphics screenGraphics;
	public static boolean needsRedraw;
	public static boolean paused = false;
	public static byte menuChoice = 0;
	public static boolean isRunning = true;
	public static boolean cheatEnabled = false;
	public static int menuIndex = 0;
	public static boolean vibrateOn = false;
	public static int[] levelCounts = {0, 0, 0, 0};
	public static boolean drawingHud = false;
	public static boolean isGameOver = false;
	public static boolean drawRequested = true;
	public static byte[] midiData = null;
	public static int levelTimer = 0;
	public static Image answerCellAlt;
	public static Image answerCell;
	public static Image backgroundImage2;
	public static Image clockIcon;
	public static Image bottomBarImage;
	public static Image arcadeIcon;
	public static Image arcadeIconDisabled;
	public static Image audienceIcon;
	public static Image audienceIconDisabled;
	public static Image bgImageK;
	public static Image bgImageL;
	public static Image bgImage;
	public static Image bgImageN;
	public static Image logoImage;
	public static Image arrowsHelpImage;
	public static Image correctRedImage;
	public static Image boardImage;
	public static Image corrFrame;
	public static Image corrLine;
	public static Image towerIcon;
	public static Image bombIcon;
	public static Image teamImage;
	public static Image goalImage;
	public static Image helpImage;
	public static Image menuBackground;
	public static Image menuFrame;
	public static Image cursorImage;
	public static Image panelImage;
	public static Image buttonImage;
	public static Image overlayImage;
	public static Image splashImage;
	public static boolean soundOn;
	public static boolean musicOn;
	public static int pressedKey;
	public static int releasedKey;
	public static boolean keyHeld;
	public static LevelData currentLevel;
	public static byte playMode = 0;
	public static int questionIndex;
	public static Image[] digitImages;
	public static long questionTimeMs = 31000L;
	public static String defaultText = new String("DUMMY");
	public static String questionText;
	public static long questionStartMs = 0L;
	public static byte level = 1;
	public static byte energyLevel = 16;
	public static byte stage = 1;
	public static byte round = 1;
	public static boolean[] answerRevealed = new boolean[4];
	public static boolean bonusUnlocked = false;
	public static int score;
	public static int highScore;
	public static int prize;
	public static int correctAnswer = 0;
	public static long timerStartMs = 0L;
	public static int[] answerOrder = new int[4];
	public static boolean answerLocked = false;
	public static int[] removedAnswers = new int[2];
	public static boolean[] questionsUsed = new boolean[860];
	public static int currentSound = -1;
	public static Player[] players = new Player[16];
	public static ByteArrayInputStream[] soundStreams = new ByteArrayInputStream[16];
	public static boolean soundEnabled = true;
	public static boolean musicEnabled = true;
	public static LevelData leftPanel;
	public static LevelData rightPanel;
	public static boolean panelsLoaded = false;
	public static LevelData[] buttonPanels;
	public static int[] panelIds;
	public static int cacheLevel = -1;
	public static boolean isCaching = false;
	public static Graphics currentGraphics;
	public static boolean canvasIdle = true;
	public static long idleTimeoutMs = 180000L;
	public static boolean dataLoaded = false;
	public static byte[] compressedData;
	public static byte[] decodedData;
	public static int decodedLength;
	public static int decodedOffset;
	public static String titleText = "";
	public static String subtitleText = "";
	public static Image loadingImage;
	public static StringBuffer[] lineBuffers = new StringBuffer[10];
	public static boolean isTutorialOn = false;
	public static long animationTicks = 0L;
	public static long lastFrameTime = 0L;
	public static String statusText;
	public static int lineCount;
	public static boolean firstFrame = true;
	public static int frameCounter = -1;
	/**
	 * There is one colour for each band layer, and drawStars uses at most these 8.
	 */
	public static int[] starColors = {3355392, 6697728, 13395456, 16737843, 16777215, 16777215, 16777215, 16777215};
	/**
	 * 320 = 8 rows x 20 columns x 2 values, as filled by initStars and read in order by drawStars.
	 */
	public static int[] starPoints = new int[320];
	public static Random random = new Random();
	public static boolean starsDone = false;
	public static final int[] levelTimes = {139, 145, 154, 169, 179, 194, 203, 210, 215, 219, 225, 230, 234, 242, 245, 252,
			257, 267, 271, 279, 283, 291, 301, 305, 315, 330, 334, 349, 357, 361, 365, 369, 371, 373, 377, 381, 387,
			397, 407, 0, 0, 0, 0, 411, 417, 429, 442, 0};
	public static final int[] levelDurations = {6, 9, 15, 10, 15, 9, 7, 5, 4, 6, 5, 4, 8, 3, 7, 5, 10, 4, 8, 4, 8, 10, 4, 10, 15,
			4, 15, 8, 4, 4, 4, 2, 2, 4, 4, 6, 10, 10, 4, 0, 0, 0, 0, 6, 12, 13, 5, 0};
	public static String[] menuLabels = new String[5];
	public static int menuSelection;
	public static long menuStartMs = 0L;
	public static final int[] labelWidths = {136, 102, 68, 153, 89, 60, 94, 63, 46, 39};
	public static boolean codeAccepted = false;
	public static boolean hintRequested = false;
	public static int scrollOffset = 0;
	public static int eventCount = 0;
	public static Scene scene;
	public static long sceneStartMs = 0L;
	public static int blinkCounter = 0;
	public static int pulseCounter = 0;
	public static int focusedButton = -1;
	public static int layoutId = 19;
	public static boolean isLevelLost = false;
	public static boolean confirmDialog = false;
	public static boolean drawingResults;
	public static String[] scoreNames = new String[10];
	public static int[] menuItems;
	public static int menuCount;
	public static int activeIndex = -1;
	public static int menuCursor;
	public static int[] colCounts;
	public static int dialogChoice;
	public static String message;
	public static boolean hintShown;
	public static int subMenuIndex;
	public static boolean isBonusReady;
	public static byte arrowOffset;
	public static byte arrowStep = 1;
	public static int[] levelScores = {0, 100, 200, 300, 500, 1000, 2000, 3000, 5000, 10000, 20000, 30000, 50000, 100000,
			200000, 300000, 500000};
	public static long levelStartMs;
	public static boolean isRoundOver = false;
	public int pendingPlayer = -1;
	public static boolean inputReady = true;
	public static boolean isMusicMuted = false;
	public static int gameState = 1;
	public static int subState = 0;
	public static int mistakes = 0;
	public static boolean inBackground = false;
	public static int frameDelay = 100;
	public static int behavior = 0;
	public static long finishedAtMs = 0L;
	public static long endedAtMs;
	public boolean animationFlag = false;
	public int cooldownFrames = 0;
	public boolean altLayout = false;
	public static int levelIndex = 0;
	public static int columnShift = 171;
	public static int bufferedCount = 0;
	public static boolean hudVisible = true;
	public static byte countdownTicks;
	public static boolean wasInterrupted;
	public static boolean debugOverlay = false;
	public static boolean boxSolved = false;
	public static int progressTicks = 0;
	public static LevelData activeSprite = null;
	public static LevelData guidePenSprite = null;
	public static int playerPenFrame = 0;
	public static int animStep = 1;
	public static int gridWidth = 6;
	public static int gridHeight = 0;
	public static int originX = 0;
	public static int originY = 0;
	public static int buttonX = 77;
	public static int buttonY = 81;
	public static int buttonWidth = 86;
	public static int buttonHeight = 144;
	public static int marginX = 0;
	public static int marginY = 0;
	public static int hoverIndex = -1;
	public static boolean isAnswerRecorded = false;
	public static int gameMode = -1;
	public static int[] answerHistory = new int[10];
	public static int answerCount;
	public static boolean bonusShown = false;
	public static int lineWidth = 2;
	public static int correctCount = 0;
	public static int secondScore = 0;
	public static boolean bonusOneUsed = false;
	public static boolean bonusTwoUsed = false;
	public static byte dialogState;
	public static boolean isOverlayEnabled;
	public static boolean audienceUsed;
	public static boolean phoneUsed;
	public static boolean[] completedStages = new boolean[5];
	private static boolean answersShown;
	private static boolean answersReady = false;
	public static int eventIndex = 0;
	public static int scrollPosition = 0;
	public static int lastStep = -2;
	public static boolean isScrolling = false;
	public static boolean listDirty = true;
	public static long cacheTimeMs = 0L;
	private static cacheEntryType unusedEntry;
	public static final int[] resourceSizes = {3606, 222, 1290, 80, 112, 545, 104, 353, 353, 854, 205, 205, 110, 525, 878, 1397,
			0};
	// Keypad characters
	public static char[][] keypadChars = {
		{'0'},                      // 0: 0
		{'1'},                      // 1: 1
		{'a','b','c','2'},                // 2: abc2
		{'d','e','f','3'},                // 3: def3
		{'g', 'h', 'i','4'},               // 4: ghi4
		{'j', 'k', 'l','5'},               // 5: jkl5
		{'m', 'n', 'o','6'},               // 6: mno6
		{'p', 'q', 'r', 's','7'},          // 7: pqrs7
		{'t', 'u', 'v','8'},             // 8: tuv8
		{'w', 'x', 'y', 'z','9'},        // 9: wxyz9
		{' '}                       // 10: space
	};
	public static int keypadRows = 10;
	public static int keypadColumns = 2;
	public static char[] inputBuffer = new char[10];
	public static String inputText = "";
	public static int goalCount = 0;
	public static long lastInputMs;
	public static int inputCursor;
	public static int inputMode;
	public static int lastKey = 0;
	private static int keyRepeat;
	private static int charIndex;
	private static String pendingText;
	private static int pendingIndex;
	public static String versionText;
	public static boolean exitRequested = false;

	/**
	 * References are dropped before System.gc() so that the image memory can be reclaimed before
	 * other resources are loaded.
	 */
	private static void releaseImages() {
		MainCanvas.answerCellAlt = null;
		MainCanvas.answerCell = null;
		MainCanvas.backgroundImage2 = null;
		MainCanvas.clockIcon = null;
		MainCanvas.bottomBarImage = null;
		MainCanvas.arcadeIcon = null;
		MainCanvas.audienceIcon = null;
		MainCanvas.bgImageK = null;
		MainCanvas.bgImage = null;
		MainCanvas.arcadeIconDisabled = null;
		MainCanvas.audienceIconDisabled = null;
		MainCanvas.bgImageL = null;
		MainCanvas.bgImageN = null;
		MainCanvas.arrowsHelpImage = null;
		MainCanvas.corrFrame = null;
		MainCanvas.boardImage = null;
		MainCanvas.corrFrame = null;
		MainCanvas.corrLine = null;
		MainCanvas.towerIcon = null;
		MainCanvas.bombIcon = null;
		MainCanvas.teamImage = null;
		MainCanvas.goalImage = null;
		System.gc();
	}

	private static void drawHeader(Graphics graphics) {
		if (graphics != null) {
			fillBackground(graphics, 0);
			setPaletteEntries(1, -16777216, -1);
			drawText(graphics, 1, 88, 102, lookupString(97), 2);
		}
	}

	private static void resetState() {
		goalCount = 0;
		inputBuffer = new char[10];
		energyLevel = 16;

		// All four answers start revealed, and energy starts at 16.
		for(int i = 0; i < 4; ++i) {
			answerRevealed[i] = true;
		}

		drawingHud = false;
		bonusUnlocked = false;
		paused = false;
	}

	private static void loadLevelData() {
		compressedData = new byte[77858];
		try {
			String resourcePath = "/l1";
			// On any failure the method returns and leaves compressedData as freshly allocated.
			InputStream stream = resourcePath.getClass().getResourceAsStream(resourcePath);
			stream.read(compressedData);
			stream.close();
			System.gc();
		} catch (Exception e) {
			return;
		}
	}

	private static void setPaletteEntries(int index, int fillColor, int outlineColor) {
		buttonPanels[index].palette[0][1] = fillColor;
		buttonPanels[index].palette[0][2] = outlineColor;
		// palette[0] may hold only three entries. The index-3 write is guarded so that such
		// palettes keep the first two colours set.
		try {
			buttonPanels[index].palette[0][3] = outlineColor;
		} catch (Exception e) {
			;
		}

	}

	private static void setPaletteEntryPair(int index, int fillColor, int outlineColor, int extraColor) {
		buttonPanels[index].palette[0][1] = fillColor;
		buttonPanels[index].palette[0][2] = outlineColor;
		try {
			buttonPanels[index].palette[0][3] = extraColor;
		} catch (Exception e) {
			;
		}

	}

	private static void drawMessages(Graphics graphics) {
		if(titleText.compareTo("") != 0 || subtitleText.compareTo("") != 0) {
			LevelData.graphics = graphics;
			if(titleText.compareTo("") != 0) {
				int sepIndex;
				// A '|' splits the title over two lines at y 186 and 196. Without one, the title
				// sits on the lower line only.
				if((sepIndex = titleText.indexOf('|')) == -1) {
					drawText(graphics, 0, 1, 196, titleText, 0);
				} else {
					drawText(graphics, 0, 1, 186, titleText.substring(0, sepIndex), 0);
					drawText(graphics, 0, 1, 196, titleText.substring(sepIndex + 1), 0);
				}
			}

			// The subtitle is not drawn in state 17, or in state 5 while subState is 0.
			if(gameState != 5 || subState != 0) {
				if(gameState != 17) {
					if(subtitleText.compareTo("") != 0) {
						drawText(graphics, 0, 175, 196, subtitleText, 1);
					}
				}
			}
		}
	}

	private static void drawProgressBar(Graphics graphics, int percent) {
		// The title and subtitle are cleared so that drawMessages shows nothing over the bar while
		// loading.
		System.gc();
		subtitleText="";
		titleText="";
		graphics.setColor(0);
		graphics.drawRect(69, 198, 37, 4);
		graphics.setColor(16730112);
		graphics.drawRect(70, 199, 35, 2);
		graphics.setColor(16777215);
		// The inner width is 35 pixels. 50 percent fills 16 pixels and 100 percent fills 34. At 0
		// percent the width is -1, and Graphics draws nothing for a negative width.
		graphics.fillRect(71, 200, (percent * 35 / 100) - 1, 1);
	}

	// Marks line breaks in the text with '\\' and returns the number of lines.
	private static int wrapTextLines(String text, int lineLength, int bufferIndex) {
		int lineCount = 0;
		int pos = 0;
		int length = text.length();
		lineBuffers[bufferIndex] = new StringBuffer(text);
		int lastBreak = 0;
		boolean done = false;

		// The wrapped copy lives in lineBuffers[bufferIndex], and the passed string is left as it
		// was. Every lineLength characters a space becomes '\\'. If no space lies between the last
		// break and that point, a space is inserted there and the word is split hard. For example,
		// "ab cd ef " with lineLength 4 becomes "ab\\cd\\ef\\" and the method returns 3.
		while(!done) {
			if(pos != length - 1 || text.charAt(length - 1) != ' ') {
				if((pos += lineLength) >= length) {
					// The last character is always overwritten by the final marker, so the text
					// needs a spare trailing character such as a space, or its last letter is
					// lost.
					lineBuffers[bufferIndex].setCharAt(length - 1, '\\');
					++lineCount;
					done = true;
				}
			} else {
				done = true;
			}

			if(done) {
				break;
			}

			if(lineBuffers[bufferIndex].charAt(pos) == ' ') {
				lineBuffers[bufferIndex].setCharAt(pos, '\\');
				++lineCount;
				lastBreak = pos;
			} else {
				while(lineBuffers[bufferIndex].charAt(pos) != ' ' && pos > lastBreak) {
					--pos;
				}

				// The backward scan reached the previous break without finding a space, so moving
				// on from here would never advance.
				if(lastBreak == pos) {
					pos += lineLength;
					lineBuffers[bufferIndex].insert(pos, ' ');
					++length;
				}

				lastBreak = pos;
				lineBuffers[bufferIndex].setCharAt(pos, '\\');
				++lineCount;
			}
		}

		return lineCount;
	}

	/**
	 * Only the segments that end in '\\' are drawn, so text after the last marker never appears.
	 * This is why wrapTextLines ends every text with one. Lines are 8 pixels apart, or 11 for
	 * style 1.
	 */
	private static void drawWrappedText(Graphics graphics, String text, int x, int y, int style) {
		int start = 0;
		int lineIndex = 0;
		int lineHeight = 8;
		if(style == 1) {
			lineHeight = 11;
		}

		for(int i = 0; i < text.length(); ++i) {
			if(text.charAt(i) == '\\') {
				String line = text.substring(start, i);
				start = i + 1;
				drawText(graphics, style, x, y + lineIndex * lineHeight, line, 0);
				++lineIndex;
			}
		}

	}

	/**
	 * This draws four lines for each step, from step down to 0, mirrored about y 100. For example,
	 * step 3 adds lines at y 101, 98, 99 and 102, and step 0 adds lines at 83, 80, 117 and 120.
	 * The width and height arguments are not used. Anchor 20 is Graphics.TOP | Graphics.LEFT.
	 */
	private void drawSpinner(int step, int width, int height) {
		currentGraphics.drawImage(corrLine, 21, 83 + step * 6, 20);
		currentGraphics.drawImage(corrLine, 21, 83 + step * 6 - 3, 20);
		currentGraphics.drawImage(corrLine, 21, 117 - step * 6, 20);
		currentGraphics.drawImage(corrLine, 21, 117 - step * 6 + 3, 20);
		if(step != 0) {
			drawSpinner(step - 1, width, height);
		}

	}

	/**
	 * The two images for each of the three results load once, on first need, and stay cached until
	 * releaseImages. A failed load leaves the field null, and the draw below then throws into the
	 * empty catch, so only the frame appears.
	 */
	private void drawResultIcon(String text) {
		animationTicks += 1L;
		if((text.compareTo(lookupString(30)) == 0) && (correctRedImage == null)) {
			try { correctRedImage = Image.createImage("/corr_r.png"); } catch (Exception e) { ; }
		}

		if((text.compareTo(lookupString(30)) == 0) && (boardImage == null)) {
			try { boardImage = Image.createImage("/corr_g.png"); } catch (Exception e) { ; }
		}

		if((text.compareTo(lookupString(31)) == 0) && (towerIcon == null)) {
			try { towerIcon = Image.createImage("/wrong_r.png"); } catch (Exception e) { ; }
		}

		if((text.compareTo(lookupString(31)) == 0) && (bombIcon == null)) {
			try { bombIcon = Image.createImage("/wrong_g.png"); } catch (Exception e) { ; }
		}

		if((text.compareTo(lookupString(33)) == 0) && (teamImage == null)) {
			try { teamImage = Image.createImage("/timesup_r.png"); } catch (Exception e) { ; }
		}

		if((text.compareTo(lookupString(33)) == 0) && (goalImage == null)) {
			try { goalImage = Image.createImage("/timesup_g.png"); } catch (Exception e) { ; }
		}

		currentGraphics.drawImage(corrFrame, 16, 74, 20);
		Image correctImage = null;
		Image correctImage2 = null;
		int drawX = 0;
		int drawY = 0;

		if((text.compareTo(lookupString(30)) == 0)) {
			correctImage = correctRedImage;
			correctImage2 = boardImage;
			drawX = 24;
			drawY = 86;
		}

		if((text.compareTo(lookupString(31)) == 0)) {
			correctImage = towerIcon;
			correctImage2 = bombIcon;
			drawX = 33;
			drawY = 86;
		}

		if((text.compareTo(lookupString(33)) == 0)) {
			correctImage = teamImage;
			correctImage2 = goalImage;
			drawX = 21;
			drawY = 84;
		}

		try {
			// This runs a 20-tick cycle. Ticks 0 to 3 draw shrinking line sets (steps 3 to 0), and
			// ticks 4 to 19 flip between the two images on every tick.
			switch((int)(animationTicks % 20L)) {
			case 0:
				drawSpinner(3, correctImage.getWidth(), correctImage.getHeight());
				break;
			case 1:
				drawSpinner(2, correctImage.getWidth(), correctImage.getHeight());
				break;
			case 2:
				drawSpinner(1, correctImage.getWidth(), correctImage.getHeight());
				break;
			case 3:
				drawSpinner(0, correctImage.getWidth(), correctImage.getHeight());
				break;
			case 4:
			case 6:
			case 8:
			case 10:
			case 12:
			case 14:
			case 16:
			case 18:
				currentGraphics.drawImage(correctImage2, drawX, drawY, 20);
				break;
			case 5:
			case 7:
			case 9:
			case 11:
			case 13:
			case 15:
			case 17:
			case 19:
				currentGraphics.drawImage(correctImage, drawX, drawY, 20);
				break;
			default:
				break;
			}

		} catch (Exception e) { ; }
	}

	private static void resetButtonColors() {
		if(buttonPanels == null) {
			return;
		}
		try {
			buttonPanels[1].palette[0][2] = -1;
			buttonPanels[1].palette[0][1] = -16777216;
			buttonPanels[0].palette[0][2] = -1;
			buttonPanels[0].palette[0][1] = -16777216;
			// This length check avoids the out-of-range write that setPaletteEntries catches
			// instead.
			if(buttonPanels[0].palette[0].length > 3) {
				buttonPanels[0].palette[0][3] = -1;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each string has a two-byte little-endian start offset at index*2, and its end is the next
	 * entry's start. For example, bytes 6..9 holding 0x10,0x00,0x15,0x00 give string 3 the range
	 * 16..21, which is five characters. An index at or past decodedLength returns "DUMMY", the
	 * same text as defaultText.
	 */
	private static String lookupString(int index) {
		if(index < decodedLength) {
			int tableOffset = index << 1;
			int start = (decodedData[tableOffset + 0] & 255) + ((decodedData[tableOffset + 1] & 255) << 8);
			int end = (decodedData[tableOffset + 2] & 255) + ((decodedData[tableOffset + 3] & 255) << 8);
			// An offset lower than its own table position is taken to have wrapped past 16 bits,
			// so 65536 is added.
			if(tableOffset > start) {
				start += 1 << 16;
			}

			// An end below the start has wrapped in the same way and is lifted by 65536, which
			// keeps the copy loop counting forward.
			if(start > end) {
				end += 1 << 16;
			}

			int textOffset = 11096;
			StringBuffer buffer = new StringBuffer();

			// Each byte becomes one char, so the table holds single-byte text starting at index
			// 11096 of decodedData.
			for(int i = start; i < end; ++i) {
				buffer.append((char)decodedData[textOffset + i]);
			}

			return buffer.toString();
		} else {
			return "DUMMY";
		}
	}

	/**
	 * This fills all 320 entries as 8 rows by 20 columns by 2 values. Each value is a random
	 * 0..49, plus row*20, plus (column-10) squared. For example, row 2 and column 13 give 40 + 9
	 * plus the random part.
	 */
	private static void initStars() {
		int starIndex = 0;

		for(int y = 0; y < 8; ++y) {
			for(int x = 0; x < 20; ++x) {
				int dx = x - 10;
				if(dx < 0) {
					dx = -dx;
				}

				dx *= dx;
				// Math.abs of nextInt() % 50 keeps the random part within 0..49, whatever the sign
				// of nextInt.
				starPoints[starIndex++] = Math.abs(random.nextInt() % 50) + y * 20 + dx;
				starPoints[starIndex++] = Math.abs(random.nextInt() % 50) + y * 20 + dx;
			}
		}

	}

	/**
	 * Each colour uses 20 value pairs, one per row from y 92 to 111. With 8 colours this uses all
	 * 320 entries of starPoints, so colorCount must not go over 8. Each line runs from the left
	 * inset to 176 minus the right inset, and each side widens by 10*g pixels.
	 */
	private static void drawStars(int colorCount, int g) {
		int pointIndex = 0;

		for(int c = 0; c < colorCount; ++c) {
			currentGraphics.setColor(starColors[c]);

			for(int i = 0; i < 20; ++i) {
				int left = starPoints[pointIndex++] - 10 * g;
				int right = 176 - starPoints[pointIndex++] + 10 * g;
				// A row whose insets cross is skipped, which leaves a gap in the band.
				if(left < right) {
					currentGraphics.drawLine(left, 92 + i, right, 92 + i);
				}
			}
		}

	}

	/**
	 * Frame 10 clears the whole 176x204 area and reseeds the stars. Frames 11 to 19 then clear the
	 * band at y 82..121 before drawing, so earlier frames do not show through.
	 */
	private static void drawLevelScene() {
		if(frameCounter == 10) {
			currentGraphics.setColor(0);
			currentGraphics.fillRect(0, 0, 176, 204);
		}

		if(frameCounter == 10) {
			initStars();
		}

		if(frameCounter >= 11 && frameCounter <= 19) {
			currentGraphics.setColor(0);
			currentGraphics.fillRect(0, 82, 176, 40);
		}

		if(frameCounter >= 11 && frameCounter <= 14) {
			int starFrame;
			// Frames 11 to 14 draw 2, 4, 6 and 8 colours with g of 7, 5, 3 and 1, so colours are
			// added while the band narrows.
			drawStars(starFrame = (frameCounter - 10) * 2, 9 - starFrame);
		}

		if(frameCounter >= 15 && frameCounter <= 18) {
			int starFrame;
			// Frames 15 to 18 draw 2, 4, 6 and 8 colours with g of 2, 4, 6 and 8, so the band
			// widens again.
			drawStars(starFrame = (frameCounter - 14) * 2, starFrame);
		}

		if(frameCounter == 19) {
			leftPanel.draw(0, 0, 82, 0);
		}
	}
}
