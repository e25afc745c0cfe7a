/*
 * Runs a football-themed quiz game on a MIDP GameCanvas. A frame thread started in the constructor
 * loops in run, calling updateState and then repaint, while the platform delivers key events to
 * keyPressed and keyReleased. Almost all state lives in static fields that these entry points
 * share. gameState is changed by setState, and directly by paint's dialog overlay and by stopGame;
 * it picks the branch that paint, updateState and keyPressed each take. Text comes from one packed
 * resource read at startup and indexed by lookupString, and progress is kept in a single
 * record-store record by saveSettings and loadSettings. A round loads a question, reveals four
 * answers against a 30-second clock and offers three help options plus a penalty shoot-out as a
 * second chance, with energyLevel counting down from 16 towards a cup win at 0.
 */
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

/**
 * Extends GameCanvas and is also the frame loop's Runnable. The constructor's super(false) keeps
 * key events flowing to keyPressed and keyReleased, which share every static field below with
 * paint and run.
 */
public final class MainCanvas extends GameCanvas implements Runnable {

	/**
	 * The play area is 176 by 204 pixels. paint blacks out a border around it inside a 208-pixel
	 * square and translates by (16, 2), so all drawing code uses these coordinates.
	 */
	private static final int REAL_WIDTH = 176;
	private static final int REAL_HEIGHT = 204;
	// size of the frame corners and of one vertical tile of the frame image
	private static final int CORNER_WIDTH = 9;
	private static final int CORNER_HEIGHT = 9;
	private static final int VERT_RESOLUTION = 37;

	/**
	 * State 8 is the main menu: paint draws it through drawMenu, and keyPressed moves menuCursor
	 * and calls onMenuSelect.
	 */
	public static final int WELCOME_SCREEN = 8;
	/**
	 * Every setState clears this and the end of a completed paint sets it, so keyPressed drops
	 * keys between a state change and the first full frame of the new state.
	 */
	public static boolean active = false;
	/**
	 * Off-screen buffer the size of the play area, created in intro step 2. drawMenu and the state
	 * 20 screen drop it, and state 17, state 24, drawShootout and the state 20 key handler create
	 * it again when it is missing.
	 */
	public static Image offscreenImage;
	public static Graphics screenGraphics;
	/**
	 * drawRanksBoard and the cup screen rebuild their buffer only while this is set, and clear it
	 * when they do.
	 */
	public static boolean needsRedraw;
	/**
	 * One-time second chance after a loss. The first lose-screen key press sets it and keeps the
	 * run; on the next loss the checkpoint prize is paid and energyLevel returns to 16.
	 */
	public static boolean retryUsed = false;
	/**
	 * How many more times the 20-second help hint may appear. A new profile starts with 2, each
	 * hint shown takes one, and the count is saved.
	 */
	public static byte lifelineHintsLeft = 0;
	/**
	 * While false, the 20-second help hint may still appear this round. Using a help option or
	 * showing the hint sets it, and starting play from the board clears it.
	 */
	public static boolean hintOffered = true;
	/**
	 * Toggled by '*' on the board while cheats are on; loadQuestion then takes questions in order
	 * from questionIndex instead of at random.
	 */
	public static boolean questionsInOrder = false;
	/**
	 * Next question for ordered play or for the cheat jump. saveSettings stores it in two bytes,
	 * low byte first.
	 */
	public static int questionIndex = 0;
	public static boolean cheatsOn = false;
	/**
	 * The last four key codes, shifted on each press in states 8 and 17, so that the cheat
	 * sequences can be matched.
	 */
	public static int[] pressedKeys = {0, 0, 0, 0};
	public static boolean halfwayTipShown = false;
	public static boolean gameCompleted = false;
	public static boolean messageShown = true;
	/**
	 * All tunes back to back, read from /f.mid in intro step 5; playMidi cuts each tune out by the
	 * lengths in midiLengths.
	 */
	public static byte[] midiData = null;
	public static int helpPage = 0;
	public static Image backgroundPiece;
	public static Image answerCell;
	public static Image questCellImage;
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
	public static Image correctRedImage;
	public static Image correctGreenImage;
	public static Image corrFrame;
	public static Image corrLine;
	public static Image wrongRedImage;
	public static Image wrongGreenImage;
	public static Image timesUpRedImage;
	public static Image timesUpGreenImage;
	public static Image levelBarsImage;
	public static Image levelBarsSelectImage;
	public static Image turnFinalsImage;
	public static Image splashImage;
	public static Image bandaMenuSplash;
	public static Image arwsMenuSplash;
	public static Image selectLeftImage;
	public static Image selectRightImage;
	/**
	 * Makes the next frame of state 5, state 17 or the shoot-out draw only the loading screen and
	 * return; that frame clears it again.
	 */
	public static boolean showLoading;
	/**
	 * Cleared on the loading frame. State 5 then loads the question and background, and
	 * loadBackground and drawShootout set it once the buffer has been built.
	 */
	public static boolean isBackgroundReady;
	public static int optionsCursor;
	public static int bounceTicks;
	public static boolean ignoreNextKey;
	public static LevelData cupSprites;
	/**
	 * Cup chosen in state 24, from 1 to 3. setState(24) starts it at unlockedCup, and starting a
	 * run copies it into difficulty.
	 */
	public static byte selectedCup = 0;
	/**
	 * Cursor on the question screen: 1 to 4 are answer rows, 5 to 7 the help options held in
	 * jokers[0..2], 8 the double chance, and 0 no selection.
	 */
	public static int curAnswer;
	public static Image[] digitImages;
	/**
	 * Milliseconds left on the question clock. drawTimer subtracts elapsed time from it, and
	 * loadQuestion and the board's start key refill it to 31000.
	 */
	public static long timeLimitMs = 31000L;
	public static String playerName = "DUMMY";
	public static String playerName2;
	public static long winnings = 0L;
	/**
	 * Question rung, raised by one for each correct answer up to 16; the board and question
	 * difficulty follow energyLevel instead.
	 */
	public static byte level = 1;
	/**
	 * Counts down from 16 with each correct answer. 0 means the cup is won, multiples of 4 are
	 * checkpoints, and getQuestionLevel uses it to pick harder questions as it falls.
	 */
	public static byte energyLevel = 16;
	/**
	 * Highest cup that can be started, from 1 to 3, recomputed from winnings by updateUnlockedCup.
	 */
	public static byte unlockedCup = 1;
	/**
	 * Cup being played, from 1 to 3. State 24 sets it from selectedCup and winning a cup raises
	 * it; getQuestionLevel and scaleScore read it.
	 */
	public static byte difficulty = 1;
	/**
	 * Indices 0 to 2 are the fifty-fifty, coach and fans help options tested by keyPressed and the
	 * icons. resetState sets all four entries and saveSettings stores all four.
	 */
	public static boolean[] jokers = new boolean[4];
	public static boolean doubleChanceUsed = false;
	/**
	 * Answer that state 12 judges: 1 to 4, or 0 for none.
	 */
	public static int judgedAnswer;
	/**
	 * Answer the player confirmed. 0 means none, and then time-up shows the loss without judging
	 * anything.
	 */
	public static int chosenAnswer;
	/**
	 * Position from 1 to 4 of the correct answer after shuffleLabels; loadQuestion starts it at 1.
	 */
	public static int correctAnswer;
	/**
	 * Row named by the coach, or 0. A nonzero value makes drawQuestion show the coach text in
	 * place of the question.
	 */
	public static int coachAnswer = 0;
	/**
	 * Time the coach answered; drawTimer holds the clock for 5 seconds after it.
	 */
	public static long coachHintTime = 0L;
	/**
	 * Only slot 0 is read. askFans sets it to 1, which stops drawQuestion and paint from drawing
	 * or scrolling the question text over the fans picture.
	 */
	public static int[] answerStatus = new int[4];
	public static boolean lifelineUsed = false;
	/**
	 * The two rows hidden by the fifty-fifty, 1 to 4, or 0 when none are hidden; the cursor moves
	 * skip them.
	 */
	public static int[] removedAnswers = new int[2];
	/**
	 * One flag per question number, set when loadQuestion picks it. saveSettings packs the first
	 * 848 flags into 106 bytes.
	 */
	public static boolean[] answered = new boolean[860];
	/**
	 * Id of the tune that is playing, or -1; stopMidi resets it to -1.
	 */
	public static int currentMidi = -1;
	/**
	 * Players indexed by tune id, created by playMidi over a slice of midiData and closed and
	 * cleared by stopMidi.
	 */
	public static Player[] midiPlayers = new Player[16];
	public static ByteArrayInputStream[] midiStreams = new ByteArrayInputStream[16];
	/**
	 * Together with soundOn, gates the 500 ms vibration in playFeedback for codes 16 to 30.
	 */
	public static boolean vibrationEnabled = true;
	public static boolean soundOn = true;
	public static LevelData logoSprite;
	public static LevelData refereeSprites;
	public static boolean profileSaved = false;
	/**
	 * Bitmap fonts: index 0 is loaded from /fontmid and index 1 from /font5, and drawText picks
	 * one by its font argument.
	 */
	public static LevelData[] fonts;
	/**
	 * Glyph number for each 8-bit character, filled by initCharTable; characters it does not list
	 * stay 0.
	 */
	public static int[] charCodes;
	/**
	 * Loading step in state 3, from 1 to 8; it is -1 until the first frame of that state.
	 */
	public static int introStep = -1;
	public static boolean isCaching_ = false;
	public static Graphics currentGraphics;
	/**
	 * True only for the first pass of run, which sets lastFrameTime without charging any time to
	 * displayTimeoutMs.
	 */
	public static boolean firstFrame = true;
	public static long displayTimeoutMs = 180000L;
	public static boolean dataLoaded = false;
	/**
	 * Raw string resource, kept only until state 3 copies its payload into stringData and drops
	 * it.
	 */
	public static byte[] stringFile;
	/**
	 * Two-byte offset table followed, from index 11096, by the single-byte string text;
	 * lookupString reads both.
	 */
	public static byte[] stringData;
	/**
	 * String count from the first two bytes of the resource; lookupString returns a fixed text at
	 * or past it.
	 */
	public static int stringCount;
	public static int tutorialPage;
	/**
	 * Bottom-bar texts that drawMessages draws at the end of each paint; an empty string is
	 * skipped.
	 */
	public static String titleText = "";
	public static String subtitleText = "";
	public static Image backgroundImage;
	/**
	 * Ten wrap buffers chosen by wrapTextLines' bufferIndex: 0 to 2 hold help and intro text, 1
	 * holds the question and coach text, and 5 holds answers.
	 */
	public static StringBuffer[] lineBuffers = new StringBuffer[10];
	/**
	 * Set once a page's text has been wrapped so that state 7 reuses lineBuffers[0]; help page
	 * changes and drawQuestion clear it.
	 */
	public static boolean linesWrapped = false;
	/**
	 * Frame count for drawResultIcon's 20-frame cycle; it is set to 0 whenever a result starts.
	 */
	public static long animationTicks = 0L;
	/**
	 * Reference time for the one-second highlights in subStates 4 and 5 and for the result
	 * screens.
	 */
	public static long deadlineTime = 0L;
	/**
	 * Result text, one of strings 30, 31 or 33; drawResultIcon compares against these to choose
	 * its images.
	 */
	public static String resultText;
	/**
	 * Where play goes after the result animation: 5 continues and 19 goes to the lose screen.
	 */
	public static int afterResultState;
	/**
	 * When false, drawTimer shows the time without charging elapsed time to it.
	 */
	public static boolean clockRunning = true;
	/**
	 * Star intro frame number, starting at -1 and raised on each paint in state 2; state 3 follows
	 * after frame 43.
	 */
	public static int frameCounter = -1;
	/**
	 * One colour per star band; drawStars uses the first colorCount of them.
	 */
	public static int[] starColors = {3355392, 6697728, 13395456, 16737843, 16777215, 16777215, 16777215, 16777215};
	/**
	 * 8 bands times 20 lines times two end values, filled by initStars.
	 */
	public static int[] starPoints = new int[320];
	public static Random random = new Random();
	/**
	 * Set by shuffleLabels when a question is complete. loadQuestion does nothing while it is set,
	 * so screens that need a new question clear it.
	 */
	public static boolean questionReady = false;
	/**
	 * First string of each answer group used by "A<group>" labels, indexed by group minus 1.
	 */
	public static final int[] poolStarts = {139, 145, 154, 169, 179, 194, 203, 210, 215, 219, 225, 230, 234, 242, 245, 252,
			257, 267, 271, 279, 283, 291, 301, 305, 315, 330, 334, 349, 357, 361, 365, 369, 371, 373, 377, 381, 387,
			397, 407, 0, 0, 0, 0, 411, 417, 429, 442, 0};
	/**
	 * Size of each answer group, paired by index with poolStarts; e.g. group 1 is the six strings
	 * 139 to 144.
	 */
	public static final int[] poolSizes = {6, 9, 15, 10, 15, 9, 7, 5, 4, 6, 5, 4, 8, 3, 7, 5, 10, 4, 8, 4, 8, 10, 4, 10, 15,
			4, 15, 8, 4, 4, 4, 2, 2, 4, 4, 6, 10, 10, 4, 0, 0, 0, 0, 6, 12, 13, 5, 0};
	/**
	 * Slot 0 is the question text and slots 1 to 4 the answers; before shuffleLabels the correct
	 * answer is in slot 1.
	 */
	public static String[] labels = new String[5];
	/**
	 * Code field of the current question entry; it selects the referee or kit picture and the
	 * answer line width.
	 */
	public static int currentCode;
	/**
	 * Time up to which the clock has been charged. drawTimer subtracts the gap since then, so
	 * moving it forward pauses the clock.
	 */
	public static long lastStateChange = 0L;
	/**
	 * Question counts of the ten levels, which add up to 850. Level n uses the block that starts
	 * after all earlier counts, e.g. level 2 covers questions 136 to 237.
	 */
	public static final int[] questionsPerLevel = {136, 102, 68, 153, 89, 60, 94, 63, 46, 39};
	/**
	 * Set once updateState has handled the clock passing zero, so the time-up branch runs only
	 * once per question.
	 */
	public static boolean timeUp = false;
	/**
	 * Set during the double chance; it stops drawTimer's 5-second hold after the coach.
	 */
	public static boolean answerLocked = false;
	public static int lastBeepSecond = 0;
	/**
	 * Counter that makes drawTimer redraw the digits on every other call below 10 seconds, which
	 * blinks them.
	 */
	public static int clockBlinkCounter = 0;
	/**
	 * Kit frames for kit questions, created on first use by drawKit and dropped when state 20
	 * frees memory.
	 */
	public static KitSprite kitSprite;
	public static long questionShownMs = 0L;
	/**
	 * Frame counter that alternates the blink colours in subStates 4 and 5.
	 */
	public static int blinkCounter = 0;
	/**
	 * Picks tried in the current question block; when it reaches the block size minus 1,
	 * loadQuestion clears the block's answered flags.
	 */
	public static int retryCount = 0;
	public static int lastLevelIndex = -1;
	/**
	 * Longest answer in characters that fits on one row: 16 beside a kit or referee picture, 19 or
	 * 23 otherwise, set by hasKit and drawRefereeLayout.
	 */
	public static int answerWrapLength = 19;
	/**
	 * Set by the board's cheat code, so that loadQuestion uses questionIndex once.
	 */
	public static boolean jumpToQuestion = false;
	public static boolean rungCounted = false;
	/**
	 * Set by loadQuestion so that the next drawTimer call shows 30, however the time rounds.
	 */
	public static boolean clockRestarted;
	/**
	 * Set after each paint from whether gameState is 5; drawHud composes the question HUD only
	 * while it is set.
	 */
	public static boolean onQuestionScreen;
	/**
	 * Line buffers filled by drawWrappedMessage and drawDialog; the ten slots limit how much text
	 * can be wrapped.
	 */
	public static String[] messageLines = new String[10];
	/**
	 * String ids of the current menu's items, filled by buildMenu; only the first menuCount
	 * entries are used.
	 */
	public static int[] menuItems;
	public static int menuCount;
	/**
	 * -1 until a menu is built, then the type last passed to buildMenu.
	 */
	public static int menuType = -1;
	public static int menuCursor;
	public static int[] colCounts;
	/**
	 * Reset to 0 by buildMenu; drawMenu appends colCounts text to the label only when it is
	 * nonzero.
	 */
	public static int pulseCounter;
	public static String message;
	public static boolean drawingResults;
	/**
	 * Read by the state 11 and subState 3 handlers to choose what a confirm or back key does.
	 */
	public static int dialogChoice;
	public static boolean isBonusReady_;
	public static byte arrowOffset;
	public static byte arrowStep = 1;
	/**
	 * Prize for each rung, indexed 0 to 16; scaleScore multiplies it by 10 or 100 on the harder
	 * cups.
	 */
	public static int[] levelScores = {0, 100, 200, 300, 500, 1000, 2000, 3000, 5000, 10000, 20000, 30000, 50000, 100000,
			200000, 300000, 500000};
	/**
	 * Frame counter for the board's blink. It starts at 0, or at 30 when the board is entered from
	 * the menu, and stays at 30 after 8.
	 */
	public static long animTick;
	/**
	 * Set by hideNotify. State 2 clears the screen on it, and the state 23 overlay uses it to
	 * repaint the screen underneath.
	 */
	public static boolean clearNextFrame = false;
	/**
	 * Tune that was playing when the canvas was hidden, or -1; showNotify resumes it.
	 */
	public int pendingPlayer = -1;
	/**
	 * Gates answer keys on the question screen and menu selection. It is cleared when a key is
	 * taken or a question loads, and set again after the reveal or by handlers.
	 */
	public static boolean inputReady = true;
	/**
	 * When set, leaving the board with the back key resets the run first, and the board drops its
	 * status subtitle.
	 */
	public static boolean savePending = false;
	/**
	 * Starts at 1, so the first paint loads the logo and starts the star intro; -1 makes run save
	 * and exit.
	 */
	public static int gameState = 1;
	public static int subState = 0;
	/**
	 * State at the last hideNotify; showNotify tests it.
	 */
	public static int hiddenState = 0;
	/**
	 * True while the canvas is hidden. run then skips updating and painting, and restoreDisplay
	 * makes the canvas current again.
	 */
	public static boolean inBackground = false;
	/**
	 * Minimum length of one pass of run, in milliseconds.
	 */
	public static int frameDelay = 100;
	/**
	 * Outcome kind of a kick. 1 is a plain shot, 2 and 3 push the ball further out, and isGoal
	 * needs 1.
	 */
	public static int shotKind = 0;
	/**
	 * Start time of the last pass of run.
	 */
	public static long lastFrameTime = 0L;
	/**
	 * Time of the last accepted menu select, used for the 200 ms debounce.
	 */
	public static long lastSelectTime;
	/**
	 * False until the first key in state 7, which switches the screen from the prompt to the intro
	 * text.
	 */
	public boolean introTextShown = false;
	/**
	 * Frames left in the cup-turn animation, counting down from 4 to 0; only pose 0 draws names
	 * and locks.
	 */
	public int carouselStep = 0;
	public boolean turningLeft = false;
	/**
	 * Characters of the cup ticker typed out so far; scrollX is its right edge, sliding left 5
	 * pixels a frame once fully typed.
	 */
	public static int typedLength = 0;
	public static int scrollX = 171;
	/**
	 * Frame counter that blinks the board's highlighted row.
	 */
	public static int blinkTicks = 0;
	/**
	 * Cleared by screens that should stay still. run repaints only while it is set, and keyPressed
	 * and paint set it again.
	 */
	public static boolean drawRequested = true;
	/**
	 * Frames left before a long question starts or resumes scrolling; scrollEnabled allows the
	 * scroll at all.
	 */
	public static byte scrollPause;
	public static boolean scrollEnabled;
	/**
	 * Set while paint redraws the screen under a dialog, so that the nested paint switches back to
	 * state 23 when it ends.
	 */
	public static boolean returnToOverlay = false;
	/**
	 * When set, paint draws the free heap in kilobytes in the top-left corner.
	 */
	public static boolean showFreeMemory = false;
	/**
	 * Frame counter for the shoot-out's blinking hints and the kicker's result frames.
	 */
	public static int progressTicks = 0;
	/**
	 * Shoot-out sprites loaded by drawShootout and released when the shoot-out is left; the
	 * positions below are their start values, restored by resetKick.
	 */
	public static LevelData kickerSprite = null;
	public static LevelData keeperSprite = null;
	public static int kickerFrame = 0;
	public static int keeperFrame = 1;
	public static int ballFrame = 6;
	/**
	 * Strength from 0 to 5, grown by drawPowerBar while charging or picked by pickShotPower; it
	 * weights the dives and shots.
	 */
	public static int shotPower = 0;
	/**
	 * Keeper direction using the shot values 1, 2, 3, 4 and 6, or -1 when no dive is made; 0 means
	 * not chosen yet.
	 */
	public static int keeperDive = 0;
	/**
	 * Shot direction: 1 to 3 on the top row and 4 and 6 on the bottom row.
	 */
	public static int shotDirection = 0;
	public static int keeperX = 77;
	public static int keeperY = 81;
	public static int ballX = 86;
	public static int ballY = 144;
	/**
	 * Ball movement per frame during kick steps 4 to 10, set by setBallSteps.
	 */
	public static int ballStepX = 0;
	public static int ballStepY = 0;
	/**
	 * Kick animation step; -1 waits for input.
	 */
	public static int kickStep = -1;
	public static boolean kickRecorded = false;
	/**
	 * State the shoot-out was entered from: 8 from the menu, 5 as the double chance.
	 */
	public static int shootoutFrom = -1;
	/**
	 * Result of each kick: 1 scored, 2 missed, 0 not taken. Even kickCount means the player
	 * shoots, odd means the player keeps goal.
	 */
	public static int[] kickHistory = new int[10];
	public static int kickCount;
	/**
	 * True from a key press on a player kick until its release; while true, drawPowerBar grows
	 * shotPower every second frame.
	 */
	public static boolean charging = false;
	public static int chargeTicks = 2;
	/**
	 * Goals for each side in this shoot-out, shown by drawScoreBoard.
	 */
	public static int playerGoals = 0;
	public static int computerGoals = 0;
	/**
	 * Set once the first-kick and first-save tip boxes have been shown in this shoot-out.
	 */
	public static boolean kickTipShown = false;
	public static boolean saveTipShown = false;
	/**
	 * Branch that drawShootout reached this frame: 0 at the kick tip, 1 at the save tip, 2 in
	 * play.
	 */
	public static byte shootoutPhase;
	/**
	 * Set when a double-chance shoot-out ends. The question screen then redraws all four answers
	 * every frame and answers by itself in subState 8.
	 */
	public static boolean doubleChancePlayed;
	public static boolean shootoutWon;
	/**
	 * Set at the end of the series; closing its result box returns to shootoutFrom.
	 */
	public static boolean shootoutOver;
	public static boolean[] answerShown = new boolean[5];
	/**
	 * Set five seconds after the question appears; the help box in drawOptionPanel needs it.
	 */
	private static boolean helpBoxEnabled;
	/**
	 * Set by useFiftyFifty so that the next question frame draws the referee and kit pictures
	 * again.
	 */
	private static boolean redrawPictures = false;
	/**
	 * Line count of the wrapped question. Above 5 lines, paint draws the question every frame with
	 * scrolling.
	 */
	public static int questionLines = 0;
	public static int scrollOffset = 0;
	public static int scrollStep = -2;
	public static boolean firstQuestionTip = false;
	public static boolean questionDrawn = true;
	public static long lastVibrationTime = 0L;
	/**
	 * Sound thread: playFeedback hands it codes below 16 to play, and run closes it on exit.
	 */
	private static GameScene soundThread;
	/**
	 * Byte length of each tune in midiData, in order. Tune n starts at the sum of the earlier
	 * lengths, e.g. tune 2 starts at 3606 + 222 = 3828.
	 */
	public static final int[] midiLengths = {3606, 222, 1290, 80, 112, 545, 104, 353, 353, 854, 205, 205, 110, 525, 878, 1397,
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
	/**
	 * Name length limits: maxNameLength matches the ten chars of inputBuffer, and confirming needs
	 * at least minNameLength.
	 */
	public static int maxNameLength = 10;
	public static int minNameLength = 2;
	public static char[] inputBuffer = new char[10];
	public static String inputText = "";
	public static int nameLength = 0;
	/**
	 * Time of the last new character. It opens the 2.5-second multi-tap window and keeps the caret
	 * hidden for that long.
	 */
	public static long lastInputMs;
	/**
	 * Key of the last character and the position within that key's letters, for multi-tap.
	 */
	public static int lastTapKey;
	public static int tapIndex;
	public static int caretTicks = 0;
	/**
	 * Label layout of the text box: 1 shows one label at the bottom right, 2 shows one at each
	 * side.
	 */
	private static int dialogType;
	/**
	 * Tells keyPressed in state 23 what the box's keys do, e.g. 1 confirms going to the menu, 3
	 * confirms quitting, 12 is the sound prompt, and 101 and 102 only close the box.
	 */
	private static int dialogArg;
	/**
	 * Text of the box; '|' separates its lines.
	 */
	private static String dialogText;
	/**
	 * State showing before the box opened; closing the box returns there.
	 */
	private static int lastState;
	/**
	 * Title drawn during the shoot-out; it stays empty unless the shoot-out started from the menu.
	 */
	public static String shootoutTitle;
	/**
	 * Set after a recorded kick when more kicks follow; closing the result box then raises
	 * kickCount and resets the kick.
	 */
	public static boolean turnPending = false;

	/**
	 * Drops the question-screen and result-icon images and runs the collector; state 19 calls it
	 * before it loads its full-screen picture.
	 */
	private static void releaseImages() {
		MainCanvas.backgroundPiece = null;
		MainCanvas.answerCell = null;
		MainCanvas.questCellImage = null;
		MainCanvas.clockIcon = null;
		MainCanvas.bottomBarImage = null;
		MainCanvas.arcadeIcon = null;
		MainCanvas.audienceIcon = null;
		MainCanvas.coachIcon = null;
		MainCanvas.coinIcon = null;
		MainCanvas.arcadeIconDisabled = null;
		MainCanvas.audienceIconDisabled = null;
		MainCanvas.coachIconDisabled = null;
		MainCanvas.coinIconDisabled = null;
		MainCanvas.arrowsHelpImage = null;
		MainCanvas.corrFrame = null;
		MainCanvas.correctGreenImage = null;
		MainCanvas.correctRedImage = null;
		MainCanvas.corrLine = null;
		MainCanvas.wrongRedImage = null;
		MainCanvas.wrongGreenImage = null;
		MainCanvas.timesUpRedImage = null;
		MainCanvas.timesUpGreenImage = null;
		System.gc();
	}

	/**
	 * Loading screen: clears the play area to black, sets font 1's palette entries to opaque black
	 * and white, and draws string 97 centred at (88, 102).
	 */
	private static void drawLoading(Graphics graphics) {
		if (graphics != null) {
			fillBackground(graphics, 0);
			setPaletteEntries(1, -16777216, -1);
			drawText(graphics, 1, 88, 102, lookupString(97), 2);
		}
	}

	/**
	 * Prepares a fresh run: an empty name buffer, energyLevel 16, all four jokers back, and the
	 * halfway tip, double chance and retry cleared. winnings and difficulty are kept.
	 */
	private static void resetState() {
		nameLength = 0;
		inputBuffer = new char[10];
		energyLevel = 16;

		for(int i = 0; i < 4; ++i) {
			jokers[i] = true;
		}

		halfwayTipShown = false;
		doubleChanceUsed = false;
		retryUsed = false;
	}

	private static void loadLevelData() {
		// Room for the two-byte string count plus the 77856 payload bytes that state 3 copies out.
		stringFile = new byte[77858];
		try {
			String resourcePath = "/l1";
			// On any failure the method returns and leaves stringFile as freshly allocated.
			InputStream stream = resourcePath.getClass().getResourceAsStream(resourcePath);
			readInto(stream, stringFile);
			stream.close();
			System.gc();
		} catch (Exception e) {
			return;
		}
	}

	/**
	 * A read may return fewer bytes than asked, so reads go on until the buffer is full or the
	 * stream ends. Returns the count read, or -1 when the first read finds the stream empty.
	 */
	private static int readInto(InputStream stream, byte[] buffer) throws IOException {
		int total = stream.read(buffer, 0, buffer.length);
		int count;
		// A read that returns 0 or -1 ends the loop, so a short resource returns only the bytes it
		// had.
		while (total > 0 && total < buffer.length && (count = stream.read(buffer, total, buffer.length - total)) > 0) {
			total += count;
		}
		return total;
	}

	/**
	 * Writes palette row 0 of the chosen font: entry 1 gets fillColor, and entries 2 and 3 get
	 * outlineColor. The catch absorbs the index error for a row with only three entries.
	 */
	private static void setPaletteEntries(int index, int fillColor, int outlineColor) {
		fonts[index].palette[0][1] = fillColor;
		fonts[index].palette[0][2] = outlineColor;
		try {
			fonts[index].palette[0][3] = outlineColor;
		} catch (Exception e) {
			;
		}

	}

	/**
	 * Works like setPaletteEntries, but entry 3 gets its own colour; the board uses it for its
	 * level labels.
	 */
	private static void setPaletteEntryPair(int index, int fillColor, int outlineColor, int extraColor) {
		fonts[index].palette[0][1] = fillColor;
		fonts[index].palette[0][2] = outlineColor;
		try {
			fonts[index].palette[0][3] = extraColor;
		} catch (Exception e) {
			;
		}

	}

	/**
	 * Draws the bottom bar in font 0: titleText left-aligned at y 196, or split at '|' onto y 186
	 * and 196, and subtitleText right-aligned at x 175.
	 */
	private static void drawMessages(Graphics graphics) {
		if(titleText.compareTo("") != 0 || subtitleText.compareTo("") != 0) {
			LevelData.graphics = graphics;
			if(titleText.compareTo("") != 0) {
				int sepIndex;
				if((sepIndex = titleText.indexOf('|')) == -1) {
					drawText(graphics, 0, 1, 196, titleText, 0);
				} else {
					drawText(graphics, 0, 1, 186, titleText.substring(0, sepIndex), 0);
					drawText(graphics, 0, 1, 196, titleText.substring(sepIndex + 1), 0);
				}
			}

			// The subtitle is skipped while answering (state 5, subState 0) and on the board
			// (state 17), which draws its own status text at that spot.
			if(gameState != 5 || subState != 0) {
				if(gameState != 17) {
					if(subtitleText.compareTo("") != 0) {
						drawText(graphics, 0, 175, 196, subtitleText, 1);
					}
				}
			}
		}
	}

	/**
	 * Clears both bottom texts so drawMessages leaves the bar alone, then draws a framed 35-pixel
	 * bar.
	 */
	private static void drawProgressBar(Graphics graphics, int percent) {
		System.gc();
		subtitleText="";
		titleText="";
		graphics.setColor(0);
		graphics.drawRect(69, 198, 37, 4);
		graphics.setColor(16730112);
		graphics.drawRect(70, 199, 35, 2);
		graphics.setColor(16777215);
		// The fill is percent * 35 / 100 minus 1 pixels wide, e.g. 50 gives 16 and 100 gives 34.
		graphics.fillRect(71, 200, (percent * 35 / 100) - 1, 1);
	}

	// Marks line breaks in the text with '\\' and returns the number of lines.
	private static int wrapTextLines(String text, int lineLength, int bufferIndex) {
		// Jumps lineLength chars ahead of the last break. A space there becomes '\\'; otherwise it
		// backs up to the nearest space after the last break. E.g. "ab cd ef " with lineLength 4
		// backs up from 'd' to index 2, then from 'e' to 5, and ends with the final space:
		// "ab\cd\ef\" and 3 lines.
		int lineCount = 0;
		int pos = 0;
		int length = text.length();
		lineBuffers[bufferIndex] = new StringBuffer(text);
		int lastBreak = 0;
		boolean done = false;

		while(!done) {
			// The loop stops when the last break landed on the final space, which the unmodified
			// text argument still shows as ' '.
			if(pos != length - 1 || text.charAt(length - 1) != ' ') {
				if((pos += lineLength) >= length) {
					// The last char always becomes a break, so callers append a space to keep
					// their last word.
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

				// No space since the last break means the word is longer than a line, so a space
				// is inserted lineLength past the break and turned into a break, which splits the
				// word.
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
	 * Draws text already wrapped by wrapTextLines, one line per '\\', in font style at x, moving
	 * down 8 pixels per line, or 11 for style 1.
	 */
	private static void drawWrappedText(Graphics graphics, String text, int x, int y, int style) {
		int start = 0;
		int lineIndex = 0;
		int lineHeight = 8;
		if(style == 1) {
			lineHeight = 11;
		}

		// Only segments ended by '\\' are drawn, so text after the last break never appears; style
		// is also passed as the font index.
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
	 * Draws four corrLine images for this step and recurses down to step 0. Step 3 fills rows 83
	 * to 101 from the top and 117 to 99 from the bottom, and step 0 only the outermost pair.
	 */
	private void drawSpinner(int step, int width, int height) {
		currentGraphics.drawImage(corrLine, 21, 83 + step * 6, 20);
		currentGraphics.drawImage(corrLine, 21, 83 + step * 6 - 3, 20);
		currentGraphics.drawImage(corrLine, 21, 117 - step * 6, 20);
		currentGraphics.drawImage(corrLine, 21, 117 - step * 6 + 3, 20);
		// Recursion ends at 0, so step s draws s + 1 pairs.
		if(step != 0) {
			drawSpinner(step - 1, width, height);
		}

	}

	/**
	 * One frame of the result animation inside the frame image. The images are chosen by comparing
	 * text with strings 30, 31 and 33, and each call advances animationTicks, which the result
	 * screens wait on.
	 */
	private void drawResultIcon(String text) {
		animationTicks += 1L;
		// Each result's images are loaded on first use; releaseImages drops them again.
		if((text.compareTo(lookupString(30)) == 0) && (correctRedImage == null)) {
			try { correctRedImage = Image.createImage("/corr_r.png"); } catch (Exception e) { ; }
		}

		if((text.compareTo(lookupString(30)) == 0) && (correctGreenImage == null)) {
			try { correctGreenImage = Image.createImage("/corr_g.png"); } catch (Exception e) { ; }
		}

		if((text.compareTo(lookupString(31)) == 0) && (wrongRedImage == null)) {
			try { wrongRedImage = Image.createImage("/wrong_r.png"); } catch (Exception e) { ; }
		}

		if((text.compareTo(lookupString(31)) == 0) && (wrongGreenImage == null)) {
			try { wrongGreenImage = Image.createImage("/wrong_g.png"); } catch (Exception e) { ; }
		}

		if((text.compareTo(lookupString(33)) == 0) && (timesUpRedImage == null)) {
			try { timesUpRedImage = Image.createImage("/timesup_r.png"); } catch (Exception e) { ; }
		}

		if((text.compareTo(lookupString(33)) == 0) && (timesUpGreenImage == null)) {
			try { timesUpGreenImage = Image.createImage("/timesup_g.png"); } catch (Exception e) { ; }
		}

		currentGraphics.drawImage(corrFrame, 16, 74, 20);
		Image redImage = null;
		Image greenImage = null;
		int drawX = 0;
		int drawY = 0;

		if((text.compareTo(lookupString(30)) == 0)) {
			redImage = correctRedImage;
			greenImage = correctGreenImage;
			drawX = 24;
			drawY = 86;
		}

		if((text.compareTo(lookupString(31)) == 0)) {
			redImage = wrongRedImage;
			greenImage = wrongGreenImage;
			drawX = 33;
			drawY = 86;
		}

		if((text.compareTo(lookupString(33)) == 0)) {
			redImage = timesUpRedImage;
			greenImage = timesUpGreenImage;
			drawX = 21;
			drawY = 84;
		}

		// A text that matches none of the three leaves the images null, and the failing draw is
		// swallowed, so nothing is drawn.
		try {
			// Ticks 0 to 3 shrink the bar pattern from four pairs to one; ticks 4 to 19 flash the
			// green image on even ticks and the red one on odd ticks.
			switch((int)(animationTicks % 20L)) {
			case 0:
				drawSpinner(3, redImage.getWidth(), redImage.getHeight());
				break;
			case 1:
				drawSpinner(2, redImage.getWidth(), redImage.getHeight());
				break;
			case 2:
				drawSpinner(1, redImage.getWidth(), redImage.getHeight());
				break;
			case 3:
				drawSpinner(0, redImage.getWidth(), redImage.getHeight());
				break;
			case 4:
			case 6:
			case 8:
			case 10:
			case 12:
			case 14:
			case 16:
			case 18:
				currentGraphics.drawImage(greenImage, drawX, drawY, 20);
				break;
			case 5:
			case 7:
			case 9:
			case 11:
			case 13:
			case 15:
			case 17:
			case 19:
				currentGraphics.drawImage(redImage, drawX, drawY, 20);
				break;
			default:
				break;
			}

		} catch (Exception e) { ; }
	}

	/**
	 * Puts both fonts back to opaque black entry 1 and white entries 2 and 3; every screen that
	 * recolours text calls it afterwards.
	 */
	private static void resetFontColors() {
		if(fonts == null) {
			return;
		}
		try {
			fonts[1].palette[0][2] = -1;
			fonts[1].palette[0][1] = -16777216;
			fonts[0].palette[0][2] = -1;
			fonts[0].palette[0][1] = -16777216;
			// The length check keeps a three-entry palette from throwing.
			if(fonts[0].palette[0].length > 3) {
				fonts[0].palette[0][3] = -1;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each string has a two-byte little-endian start offset at index*2, and its end is the next
	 * entry's start. For example, bytes 6..9 holding 0x10,0x00,0x15,0x00 give string 3 the range
	 * 16..21, which is five characters. An index at or past stringCount returns "DUMMY", the
	 * same text as the initial playerName.
	 */
	private static String lookupString(int index) {
		if(index < stringCount) {
			int tableOffset = index << 1;
			int start = (stringData[tableOffset + 0] & 255) + ((stringData[tableOffset + 1] & 255) << 8);
			int end = (stringData[tableOffset + 2] & 255) + ((stringData[tableOffset + 3] & 255) << 8);
			// Offsets are stored in 16 bits. A start below the table position it was read from is
			// raised by 65536, and so is an end below its start; e.g. a start of 0x0010 read at
			// tableOffset 0x0800 becomes 65552.
			if(tableOffset > start) {
				start += 1 << 16;
			}

			if(start > end) {
				end += 1 << 16;
			}

			int textOffset = 11096;
			StringBuffer buffer = new StringBuffer();

			// Each byte becomes one char, so the table holds single-byte text starting at index
			// 11096 of stringData.
			for(int i = start; i < end; ++i) {
				buffer.append((char)(stringData[textOffset + i] & 255));
			}

			return buffer.toString();
		} else {
			return "DUMMY";
		}
	}

	/**
	 * Fills starPoints with two end values for each of 20 lines in 8 bands. Each value is a random
	 * 0 to 49 plus 20 per band plus the squared distance of the line from 10, so outer lines and
	 * later bands are narrower.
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
				starPoints[starIndex++] = Math.abs(random.nextInt() % 50) + y * 20 + dx;
				starPoints[starIndex++] = Math.abs(random.nextInt() % 50) + y * 20 + dx;
			}
		}

	}

	/**
	 * Draws colorCount bands over lines y 92 to 111, each band with its own colour and a narrower
	 * span over the previous one.
	 */
	private static void drawStars(int colorCount, int g) {
		int pointIndex = 0;

		for(int c = 0; c < colorCount; ++c) {
			currentGraphics.setColor(starColors[c]);

			for(int i = 0; i < 20; ++i) {
				int left = starPoints[pointIndex++] - 10 * g;
				// Each line runs from the first value to 176 minus the second. g pushes both ends
				// out by 10 pixels per unit, and a pair whose ends cross draws nothing.
				int right = 176 - starPoints[pointIndex++] + 10 * g;
				if(left < right) {
					currentGraphics.drawLine(left, 92 + i, right, 92 + i);
				}
			}
		}

	}

	/**
	 * Intro frames: frame 10 clears the screen and seeds the stars; frames 11 to 18 redraw the
	 * band strip; frame 19 draws the logo.
	 */
	private static void drawStarIntro() {
		if(frameCounter == 10) {
			currentGraphics.setColor(0);
			currentGraphics.fillRect(0, 0, REAL_WIDTH, REAL_HEIGHT);
		}

		if(frameCounter == 10) {
			initStars();
		}

		if(frameCounter >= 11 && frameCounter <= 19) {
			currentGraphics.setColor(0);
			currentGraphics.fillRect(0, 82, 176, 40);
		}

		// Frames 11 to 14 give bands 2, 4, 6, 8 with g 7, 5, 3, 1, so the bands close in; frames
		// 15 to 18 give bands 2, 4, 6, 8 with g 2, 4, 6, 8, so they spread out.
		if(frameCounter >= 11 && frameCounter <= 14) {
			int starFrame;
			drawStars(starFrame = (frameCounter - 10) * 2, 9 - starFrame);
		}

		if(frameCounter >= 15 && frameCounter <= 18) {
			int starFrame;
			drawStars(starFrame = (frameCounter - 14) * 2, starFrame);
		}

		if(frameCounter == 19) {
			logoSprite.draw(0, 0, 82, 0);
		}
	}

	/**
	 * Tutorial page: string 18 + tutorialPage drawn centred over the splash and grid, one line per
	 * '*'-ended segment, with 76 and 77 in the bar and 80 on the last page.
	 */
	private void drawTutorialPage() {
		int end;
		System.out.println("===========0");
		titleText = lookupString(76);
		subtitleText = lookupString(77);
		if (tutorialPage == 11) {
			subtitleText = lookupString(80);
		}
		// Pages 0 to 11 show strings 18 to 29.
		String s = lookupString(18 + tutorialPage);
		int line = -1;
		currentGraphics.drawImage(splashImage, 0, 0, 20);
		MainCanvas.drawBackgroundGrid(currentGraphics);
		int count = 0;
		// the text holds lines separated by '*'
		while (line != s.lastIndexOf('*', s.length())) {
			line = s.indexOf('*', line + 1);
			++count;
		}
		// The block is placed so that its last line sits at 135, e.g. three lines at 105, 120 and
		// 135.
		int y = 150 - 15 * count;
		// A text without any '*' counts no lines and draws nothing.
		for (line = -1; line != s.lastIndexOf('*', s.length()); y += 15) {
			end = s.indexOf('*', line + 1);
			// Only a placeholder past the first char of its line is replaced, and the prefix runs
			// up to the first placeholder in the whole text.
			if (s.substring(line + 1, end).indexOf("x.x.x") > 0) {
				// the placeholder stands for the application version
				MainCanvas.drawText(currentGraphics, 1, 88, y, new StringBuffer().append(s.substring(line + 1, s.indexOf("x.x.x"))).append(cMIDlet.instance.getAppProperty("MIDlet-Version")).toString(), 2);
			} else {
				MainCanvas.drawText(currentGraphics, 1, 88, y, s.substring(line + 1, end), 2);
			}
			line = end;
		}
	}

	/**
	 * Swaps each answer slot 1 to 4 with a random slot, and moves correctAnswer along with the
	 * correct text.
	 */
	private static void shuffleLabels() {
		for (int i = 1; i <= 4; ++i) {
			// Math.abs of the remainder keeps r within 1 to 4.
			int r = 1 + Math.abs(random.nextInt() % 4);
			if (i == r) continue;
			// For example, with correctAnswer 2, i = 2 and r = 4, the answer moves to 4; with i =
			// 1 and r = 2 it moves to 1.
			if (i == correctAnswer) {
				correctAnswer = r;
			} else if (r == correctAnswer) {
				correctAnswer = i;
			}
			String swap = labels[i];
			MainCanvas.labels[i] = labels[r];
			MainCanvas.labels[r] = swap;
		}
		// Marks the question as ready; loadQuestion does nothing while this flag is set.
		questionReady = true;
	}

	/**
	 * Expands answer templates in slots 1 to 4, in order, so later slots can avoid texts already
	 * placed; any other label is left as it is.
	 */
	private static void resolveLabels() {
		int i;
		for (i = 1; i < 5; ++i) {
			String s;
			if (labels[i].length() < 7 && labels[i].indexOf("AC") == 0) {
				// "AC<code>": the answer of the question entry with that code
				s = labels[i].substring(2, labels[i].length());
				int code = Integer.parseInt(s);
				int offset = 0;
				boolean searching = true;
				while (searching) {
					// Entries are six strings from 447: code, question and four answers. The
					// search steps six strings at a time until the code matches, then takes that
					// entry's first answer, which loadQuestion treats as correct.
					if (Integer.parseInt(MainCanvas.lookupString(447 + offset + 0)) == code) {
						labels[i] = MainCanvas.lookupString(447 + offset + 0 + 2);
						searching = false;
					}
					offset += 6;
				}
				continue;
			}
			if (labels[i].length() < 4 && labels[i].charAt(0) == 'A' && Character.isDigit(labels[i].charAt(1))) {
				// "A<group>": a random entry of that answer group, unlike the earlier labels
				int group = Integer.parseInt(s = labels[i].substring(1, labels[i].length()));
				boolean matches = true;
				// Picks repeat until the text differs, ignoring case, from every earlier slot.
				while (matches) {
					// The group number is 1-based: poolStarts gives the group's first string and
					// poolSizes its size.
					int pick = Math.abs(random.nextInt() % poolSizes[group - 1]);
					MainCanvas.labels[i] = MainCanvas.lookupString(pick + poolStarts[group - 1]);
					matches = false;
					for (int k = 1; k < i; ++k) {
						if (MainCanvas.labels[i].toUpperCase().compareTo(MainCanvas.labels[k].toUpperCase()) != 0) continue;
						matches = true;
					}
				}
				continue;
			}
			if (labels[i].indexOf("rand") == 0) {
				// "rand?low-high": a random number in the range, followed by the unit of the first label
				s = labels[i].substring(5, labels[i].length());
				int dash = s.indexOf("-");
				String low = s.substring(0, dash);
				s = s.substring(dash + 1, s.length());
				int value;
				boolean matches = true;
				while (matches) {
					// The value runs from low to high minus 1, e.g. "10-20" gives 10 to 19.
					value = Integer.parseInt(low) + Math.abs(random.nextInt() % (Integer.parseInt(s) - Integer.parseInt(low)));
					MainCanvas.labels[i] = new StringBuffer().append("").append(value).toString();
					matches = false;
					for (int k = 1; k < i; ++k) {
						if (MainCanvas.labels[i].toUpperCase().compareTo(MainCanvas.labels[k].toUpperCase()) != 0) continue;
						matches = true;
					}
				}
				// The unit is whatever follows the last digit of slot 1 at this point, e.g. "25
				// km" gives " km".
				int pos = labels[1].length() - 1;
				while (pos > 0 && (labels[1].charAt(pos) < '0' || labels[1].charAt(pos) > '9')) {
					--pos;
				}
				MainCanvas.labels[i] = new StringBuffer().append(MainCanvas.labels[i]).append(labels[1].substring(pos + 1, MainCanvas.labels[1].length())).toString();
				continue;
			}
			if (!(labels[i].charAt(0) != 'R' || labels[i].length() != 2)) {
				// "R<kind>": a random number from a range chosen by the kind
				int kind = labels[i].charAt(1) - 48;
				// Ranges by kind: 1 gives 1 to 15, 2 gives 15 to 40, 3 gives 45 to 120, 4 gives
				// 1999 to 2005, 5 gives 1800 to 1995 and 6 gives 15000 to 65000; another kind
				// leaves 0.
				int value = 0;
				boolean soughtRecord = true;
				while (soughtRecord) {
					switch (kind) {
						case 1: {
							value = 1 + Math.abs(random.nextInt() % 15);
							break;
						}
						case 2: {
							value = 15 + Math.abs(random.nextInt() % 26);
							break;
						}
						case 3: {
							value = 45 + Math.abs(random.nextInt() % 76);
							break;
						}
						case 4: {
							value = 1999 + Math.abs(random.nextInt() % 7);
							break;
						}
						case 5: {
							value = 1800 + Math.abs(random.nextInt() % 196);
							break;
						}
						case 6: {
							value = 15000 + Math.abs(random.nextInt() % 50001);
							break;
						}
					}
					MainCanvas.labels[i] = new StringBuffer().append("").append(value).toString();
					soughtRecord = false;
					for (int k = 1; k < i; ++k) {
						if (MainCanvas.labels[i].toUpperCase().compareTo(MainCanvas.labels[k].toUpperCase()) != 0) continue;
						soughtRecord = true;
					}
				}
			}
		}
	}

	/**
	 * Charges elapsed time to timeLimitMs and redraws the seconds over the clock area by copying
	 * that part of the buffer back first, then plays a beep for each second below 5.
	 */
	private static void drawTimer() {
		int groupLength;
		int i;
		// While input is blocked, during the reveal and after a key is taken, the clock stays
		// pinned at 31000.
		if (!inputReady) {
			timeLimitMs = 31000L;
		}
		if (clockRunning) {
			// Within 5 s of coachHintTime, unless answers are locked, the clock is held by moving
			// lastStateChange forward, so the pause is not charged later.
			if (coachHintTime != 0L && System.currentTimeMillis() - coachHintTime <= 5000L && !answerLocked) {
				lastStateChange = System.currentTimeMillis();
			} else {
				MainCanvas.timeLimitMs -= System.currentTimeMillis() - lastStateChange;
				lastStateChange = System.currentTimeMillis();
				coachHintTime = 0L;
			}
		}
		// E.g. 4300 ms gives 4, drawn red; 31000 gives 31, capped to 30; a negative time gives a
		// negative remainder, which is clamped to 0.
		i = (int)(timeLimitMs / 1000L);
		groupLength = i % 60;
		i = groupLength >= 30 ? 30 : groupLength;
		if (i < 0) {
			i = 0;
		}
		if (clockRestarted) {
			i = 30;
			clockRestarted = false;
		}
		// At 10 and above the digits are drawn every call; below 10 they are drawn on every other
		// call, so they blink.
		if (i >= 10 || i <= 10 && clockBlinkCounter++ % 2 == 0) {
			MainCanvas.currentGraphics.setClip(136, 14, 40, 20);
			currentGraphics.drawImage(offscreenImage, 0, 0, 20);
			if (i < 5) {
				MainCanvas.setPaletteEntries(1, -16777216, -65536);
			} else {
				MainCanvas.setPaletteEntries(1, -16777216, -1);
			}
			MainCanvas.drawText(currentGraphics, 1, 148, 22, new StringBuffer().append("").append(i).toString(), 2);
			MainCanvas.resetFontColors();
			currentGraphics.setClip(0, 0, REAL_WIDTH, REAL_HEIGHT);
		}
		// Feedback plays once for each new second below 5, and only when subState is 0;
		// lastBeepSecond holds the last second signalled.
		if (i < 5 && lastBeepSecond != i && subState == 0) {
			lastBeepSecond = i;
			MainCanvas.playFeedback(3);
		}
	}

	/**
	 * Also sets answerWrapLength: 16 when currentCode has a kit frame, otherwise 23.
	 */
	private static boolean hasKit() {
		if (MainCanvas.codeToIndex(currentCode) != -1) {
			answerWrapLength = 16;
			return true;
		}
		answerWrapLength = 23;
		return false;
	}

	// Maps a question code to its kit frame, or -1 when it has none.
	private static int codeToIndex(int code) {
		switch (code) {
			case 34: {
				return 0;
			}
			case 35: {
				return 24;
			}
			case 36: {
				return 6;
			}
			case 37: {
				return 4;
			}
			case 38: {
				return 2;
			}
			case 40: {
				return 22;
			}
			case 41: {
				return 37;
			}
			case 42: {
				return 8;
			}
			case 43: {
				return 0;
			}
			case 146: {
				return 10;
			}
			case 147: {
				return 39;
			}
			case 148: {
				return 11;
			}
			case 149: {
				return 12;
			}
			case 150: {
				return 42;
			}
			case 151: {
				return 14;
			}
			case 152: {
				return 29;
			}
			case 153: {
				return 45;
			}
			case 154: {
				return 30;
			}
			case 155: {
				return 17;
			}
			case 231: {
				return 0;
			}
			case 232: {
				return 23;
			}
			case 233: {
				return 5;
			}
			case 234: {
				return 3;
			}
			case 235: {
				return 1;
			}
			case 236: {
				return 18;
			}
			case 237: {
				return 21;
			}
			case 238: {
				return 36;
			}
			case 239: {
				return 7;
			}
			case 240: {
				return 31;
			}
			case 330: {
				return 47;
			}
			case 331: {
				return 32;
			}
			case 332: {
				return 33;
			}
			case 286: {
				return 34;
			}
			case 287: {
				return 50;
			}
			case 288: {
				return 26;
			}
			case 289: {
				return 9;
			}
			case 290: {
				return 38;
			}
			case 291: {
				return 40;
			}
			case 292: {
				return 41;
			}
			case 293: {
				return 13;
			}
			case 294: {
				return 43;
			}
			case 295: {
				return 28;
			}
			case 296: {
				return 44;
			}
			case 297: {
				return 16;
			}
			case 298: {
				return 46;
			}
			case 299: {
				return 20;
			}
			case 300: {
				return 48;
			}
			case 301: {
				return 49;
			}
			case 302: {
				return 25;
			}
			case 303: {
				return 35;
			}
			case 304: {
				return 27;
			}
			case 39: {
				return 19;
			}
		}
		return -1;
	}

	/**
	 * Draws the kit picture at (105, 83) in a frame when currentCode has one, with
	 * LevelData.graphics pointed at graphics and restored afterwards.
	 */
	private static void drawKit(Graphics graphics, int code) {
		if (!MainCanvas.hasKit()) {
			return;
		}
		Graphics previous = LevelData.graphics;
		LevelData.graphics = graphics;
		if (kitSprite == null) {
			MainCanvas.kitSprite = new KitSprite("/kit.png", 101);
		}
		MainCanvas.drawFrame(graphics, 1605700, 105, 83, 68, 88);
		graphics.setColor(5390955);
		graphics.fillRect(109, 87, 60, 80);
		// E.g. code 36 gives index 6 and draws frame 5; indices 0 and 1 both draw frame 0.
		code = MainCanvas.codeToIndex(code);
		try {
			kitSprite.draw(graphics, 112, 90, code != 0 ? code - 1 : 0);
		}
		catch (Exception exception) {
			// a kit that cannot be drawn is left out
		}
		LevelData.graphics = previous;
	}

	/**
	 * Question codes whose picture is the referee layout; drawOptionPanel clips the highlight
	 * around that picture.
	 */
	private static boolean isRefereeCode() {
		switch (currentCode) {
			case 19: 
			case 20: 
			case 21: 
			case 22: 
			case 23: 
			case 136: 
			case 137: 
			case 138: 
			case 220: 
			case 221: 
			case 222: {
				return true;
			}
		}
		return false;
	}

	/**
	 * The frame and answerWrapLength follow currentCode, while the sprites follow the code argument.
	 * Sprites sit relative to x and top = y + 6, with a shift per code.
	 */
	private static void drawRefereeLayout(Graphics graphics, int x, int y, int code) {
		Graphics previous = LevelData.graphics;
		LevelData.graphics = graphics;
		int top = y + 6;
		if (MainCanvas.isRefereeCode()) {
			MainCanvas.drawFrame(graphics, 5390955, 116, 82, 58, 94);
			graphics.setColor(5390955);
			graphics.fillRect(120, 86, 50, 86);
			answerWrapLength = 16;
		} else {
			answerWrapLength = 19;
		}
		// The referee sheet is loaded on first use and dropped again by releaseQuestionImages.
		if (refereeSprites == null) {
			MainCanvas.refereeSprites = new LevelData();
			refereeSprites.load("/referee", 1, 1, true);
		}
		switch (code) {
			case 19: {
				x += 3;
				MainCanvas.refereeSprites.draw(0, x + 8, top + 12, 0);
				MainCanvas.refereeSprites.draw(6, x + 7 - 3, top, 0);
				MainCanvas.refereeSprites.draw(5, x + 16 - 3, top + 17, 0);
				break;
			}
			case 20: {
				x += 8;
				MainCanvas.refereeSprites.draw(0, x + 8, top + 12, 0);
				MainCanvas.refereeSprites.draw(7, x - 7, top + 20, 0);
				break;
			}
			case 21: {
				x += 10;
				MainCanvas.refereeSprites.draw(0, x + 8, top + 12, 0);
				MainCanvas.refereeSprites.draw(4, x - 11, top + 16, 0);
				MainCanvas.refereeSprites.draw(5, x + 16 - 3, top + 17, 0);
				break;
			}
			case 22: {
				MainCanvas.refereeSprites.draw(0, x + 9, top + 12, 0);
				MainCanvas.refereeSprites.draw(1, x + 2, top + 2, 0);
				MainCanvas.refereeSprites.draw(3, x + 20, top + 19, 0);
				break;
			}
			case 23: {
				MainCanvas.refereeSprites.draw(0, x + 9, top + 12, 0);
				MainCanvas.refereeSprites.draw(1, x + 2, top + 2, 0);
				MainCanvas.refereeSprites.draw(2, x + 3, top + 2, 0);
				MainCanvas.refereeSprites.draw(3, x + 20, top + 19, 0);
				break;
			}
			case 136: {
				MainCanvas.refereeSprites.draw(0, x + 9, top + 12, 0);
				MainCanvas.refereeSprites.draw(11, x + 7, top, 0);
				MainCanvas.refereeSprites.draw(8, x + 14, top + 11, 0);
				break;
			}
			case 137: {
				top += 10;
				MainCanvas.refereeSprites.draw(10, x + 2, top - 11, 0);
				MainCanvas.refereeSprites.draw(0, x + 9, top + 12, 0);
				MainCanvas.refereeSprites.draw(8, x + 14, top + 11, 0);
				MainCanvas.refereeSprites.draw(3, x + 20, top + 19, 0);
				break;
			}
			case 138: {
				x += 14;
				MainCanvas.refereeSprites.draw(9, x - 20, top + 8, 0);
				MainCanvas.refereeSprites.draw(0, x + 9, top + 12, 0);
				MainCanvas.refereeSprites.draw(8, x + 14, top + 11, 0);
				MainCanvas.refereeSprites.draw(3, x + 20, top + 19, 0);
				break;
			}
			case 220: {
				x += 8;
				MainCanvas.refereeSprites.draw(13, x - 10, top + 20, 0);
				MainCanvas.refereeSprites.draw(0, x + 9, top + 12, 0);
				MainCanvas.refereeSprites.draw(8, x + 14, top + 11, 0);
				MainCanvas.refereeSprites.draw(3, x + 20, top + 19, 0);
				break;
			}
			case 221: {
				x += 12;
				MainCanvas.refereeSprites.draw(14, x - 19, top + 20, 0);
				MainCanvas.refereeSprites.draw(0, x + 9, top + 12, 0);
				MainCanvas.refereeSprites.draw(8, x + 14, top + 11, 0);
				MainCanvas.refereeSprites.draw(3, x + 20, top + 19, 0);
				break;
			}
			case 222: {
				x += 7;
				MainCanvas.refereeSprites.draw(12, x - 8, top + 3, 0);
				MainCanvas.refereeSprites.draw(0, x + 9, top + 12, 0);
				MainCanvas.refereeSprites.draw(8, x + 14, top + 11, 0);
				MainCanvas.refereeSprites.draw(3, x + 20, top + 19, 0);
			}
		}
		LevelData.graphics = previous;
	}

	/**
	 * Loads a new question for the given 1-based level. It does nothing while questionReady is
	 * set, and shuffleLabels sets that flag, so repeated calls keep the current question until the
	 * flag is cleared.
	 */
	private static void loadQuestion(int level) {
		// Cleared on every call, so updateState counts the next correct answer once.
		rungCounted = false;
		if (!questionReady) {
			MainCanvas.curAnswer = 0;
			MainCanvas.blinkCounter = 0;
			MainCanvas.answerStatus[0] = 0;
			MainCanvas.chosenAnswer = 0;
			MainCanvas.timeUp = false;
			MainCanvas.clockRunning = true;
			MainCanvas.lifelineUsed = false;
			random.nextInt();
			MainCanvas.inputReady = false;
			// The level becomes 0-based here, and every later index into questionsPerLevel uses the
			// decremented value.
			if (lastLevelIndex != --level) {
				MainCanvas.retryCount = 0;
			}
			int i = 0;
			int base = 0;
			// base is the first question of the level, e.g. level argument 3 becomes 2 and gives
			// base 136 + 102 = 238, so picks fall in 238 to 305.
			while (i < level) {
				base += questionsPerLevel[i];
				++i;
			}
			int questionNumber = 0;
			boolean soughtRecord = true;
			// pick a question of this level that was not asked yet
			while (soughtRecord) {
				soughtRecord = false;
				MainCanvas.retryCount++;
				questionNumber = base + Math.abs(random.nextInt() % questionsPerLevel[level]);
				if (MainCanvas.answered[questionNumber]) {
					soughtRecord = true;
					// After the block size minus 1 tries, the block's flags are cleared so that it
					// can be asked again.
					if (MainCanvas.retryCount >= MainCanvas.questionsPerLevel[level] - 1) {
						retryCount = 0;
						int k = 0;
						while (k < MainCanvas.questionsPerLevel[level]) {
							MainCanvas.answered[k + base] = false;
							++k;
						}
						// These six questions are marked again on every reset, and handleNameKey
						// marks the same six for a new profile, so random picks pass them over.
						MainCanvas.answered[33] = true;
						MainCanvas.answered[39] = true;
						MainCanvas.answered[42] = true;
						MainCanvas.answered[260] = true;
						MainCanvas.answered[264] = true;
						MainCanvas.answered[258] = true;
					}
					continue;
				}
				MainCanvas.answered[questionNumber] = true;
			}
			try {
				// A typed jump replaces the random pick with the question at questionIndex.
				if (MainCanvas.jumpToQuestion) {
					questionNumber = MainCanvas.questionIndex;
					MainCanvas.jumpToQuestion = false;
				}
				System.out.println(new StringBuffer().append("nr:").append(questionNumber).append("/").append(MainCanvas.answered[questionNumber]).toString());
				// With questionsInOrder set, questions are taken in order from questionIndex. Past
				// entry 849 it wraps to 0, and the next call gets 1.
				if (MainCanvas.questionsInOrder) {
					questionNumber = MainCanvas.questionIndex++;
					if (questionNumber >= 850) {
						questionNumber = 0;
						MainCanvas.questionIndex = 1;
					}
				}
				// The entry's first answer is correct; shuffleLabels then moves it.
				correctAnswer = 1;
				System.out.println(new StringBuffer().append("the index base requested is ").append(447 + questionNumber * 6 + 0).toString());
				// Entry n spans strings 447 + 6n to 447 + 6n + 5; the question gets a trailing
				// space for wrapTextLines.
				MainCanvas.currentCode = Integer.parseInt(MainCanvas.lookupString(447 + questionNumber * 6 + 0), 10);
				MainCanvas.labels[0] = new StringBuffer().append(MainCanvas.lookupString(447 + questionNumber * 6 + 1)).append(" ").toString();
				MainCanvas.labels[1] = MainCanvas.lookupString(447 + questionNumber * 6 + 2);
				MainCanvas.labels[2] = MainCanvas.lookupString(447 + questionNumber * 6 + 3);
				MainCanvas.labels[3] = MainCanvas.lookupString(447 + questionNumber * 6 + 4);
				MainCanvas.labels[4] = MainCanvas.lookupString(447 + questionNumber * 6 + 5);
				MainCanvas.resolveLabels();
				MainCanvas.removedAnswers[0] = 0;
				MainCanvas.removedAnswers[1] = 0;
				coachAnswer = 0;
				int slot = 0;
				while (slot < 4) {
					MainCanvas.answerStatus[slot] = 0;
					++slot;
				}
				MainCanvas.shuffleLabels();
			}
			catch (Exception exception) {
				// a question that cannot be loaded leaves the round as it is
			}
			// If loading failed, shuffleLabels was not reached and questionReady stays false, so
			// the next call tries again. The timer restarts either way.
			lastStateChange = System.currentTimeMillis();
			// drawTimer shows 31000 ms as 30, and clockRestarted makes the first frame show 30 as
			// well.
			timeLimitMs = 31000L;
			clockRestarted = true;
		}
	}

	/**
	 * Maps cup and energy to a 1-based question level, one step harder per four rungs, e.g.
	 * difficulty 2 with energyLevel 10 gives 5. Other values give 1.
	 */
	private static int getQuestionLevel() {
		if (difficulty == 1) {
			switch (energyLevel) {
				case 1: 
				case 2: 
				case 3: 
				case 4: {
					return 4;
				}
				case 5: 
				case 6: 
				case 7: 
				case 8: {
					return 3;
				}
				case 9: 
				case 10: 
				case 11: 
				case 12: {
					return 2;
				}
				case 13: 
				case 14: 
				case 15: 
				case 16: {
					return 1;
				}
			}
		}
		if (difficulty == 2) {
			switch (energyLevel) {
				case 1: 
				case 2: 
				case 3: 
				case 4: {
					return 7;
				}
				case 5: 
				case 6: 
				case 7: 
				case 8: {
					return 6;
				}
				case 9: 
				case 10: 
				case 11: 
				case 12: {
					return 5;
				}
				case 13: 
				case 14: 
				case 15: 
				case 16: {
					return 4;
				}
			}
		}
		if (difficulty == 3) {
			switch (energyLevel) {
				case 1: 
				case 2: 
				case 3: 
				case 4: {
					return 10;
				}
				case 5: 
				case 6: 
				case 7: 
				case 8: {
					return 9;
				}
				case 9: 
				case 10: 
				case 11: 
				case 12: {
					return 8;
				}
				case 13: 
				case 14: 
				case 15: 
				case 16: {
					return 7;
				}
			}
		}
		return 1;
	}

	/**
	 * This draws message wrapped inside corr_fr.png on currentGraphics and overwrites messageLines.
	 */
	private static void drawWrappedMessage() {
		messageLines[0] = "";
		int start = 0;
		int lineIdx = 0;
		int width = 0;
		if (message.charAt(message.length() - 1) != ' ')
			message = message + " ";
		// wrap the message into lines of up to seven words
		while (start < message.length() - 1) {
			// Each word keeps its leading space; every word adds 10 to width whatever its length.
			int end = message.indexOf(" ", start + 1);
			String word = message.substring(start, end);
			width += 10;
			if (width < 75) {
				messageLines[lineIdx] = messageLines[lineIdx] + word;
				start = end;
			} else {
				// The word that overflows is not appended. The next pass re-reads it on the new
				// line with its leading space skipped. messageLines has ten slots, so the text must
				// fit in ten lines.
				messageLines[++lineIdx] = "";
				start += 1;
				width = 0;
			}
		}

		int top = 70;
		if (corrFrame == null)
			try {
				corrFrame = Image.createImage("/corr_fr.png");
			} catch (Exception ignored) {
			}
		currentGraphics.drawImage(corrFrame, 16, 74, 20);

		top += 15;
		// The body is drawn in font 0 from y 85, seven pixels per line.
		setPaletteEntries(0, -0x1000000, -12256);
		for (int j = 0; j <= lineIdx; j++) {
			drawText(currentGraphics, 0, 88, top, messageLines[j], 2);
			top += 7;
		}
		setPaletteEntries(1, -0x1000000, -12256);
		resetFontColors();
	}

	/**
	 * Draws text in the answer frame, widened by drawing two clipped halves 18 pixels apart, with
	 * two button labels at y 110.
	 */
	private static void drawDialog(String text, String leftLabel, String rightLabel) {
		messageLines[0] = "";
		int start = 0;
		int lineIdx = 0;
		int width = 0;
		// This is the same wrapping as drawWrappedMessage. The trailing space ends the last word,
		// text must be non-empty, and at most ten lines of seven words fit in messageLines.
		if (text.charAt(text.length() - 1) != ' ')
			text = text + " ";
		while (start < text.length() - 1) {
			int end = text.indexOf(" ", start + 1);
			String word = text.substring(start, end);
			width += 10;
			if (width < 75) {
				messageLines[lineIdx] = messageLines[lineIdx] + word;
				start = end;
			} else {
				messageLines[++lineIdx] = "";
				start += 1;
				width = 0;
			}
		}

		int top = 70;
		if (corrFrame == null)
			try {
				corrFrame = Image.createImage("/corr_fr.png");
			} catch (Exception ignored) {
			}
		// the frame is drawn in two halves to widen it
		currentGraphics.setClip(0, 0, 88, 204);
		currentGraphics.drawImage(corrFrame, 7, 74, 20);
		currentGraphics.setClip(88, 0, 88, 204);
		currentGraphics.drawImage(corrFrame, 25, 74, 20);
		currentGraphics.setClip(0, 0, REAL_WIDTH, REAL_HEIGHT);

		top += 15;
		setPaletteEntries(0, -0x1000000, -12256);
		for (int j = 0; j <= lineIdx; j++) {
			drawText(currentGraphics, 1, 88, top, messageLines[j], 2);
			top += 7;
		}
		setPaletteEntries(1, -0x1000000, -12256);
		// The left label is left-aligned at x 31 and the right label right-aligned at x 145.
		drawText(currentGraphics, 1, 31, 110, leftLabel, 0);
		drawText(currentGraphics, 1, 145, 110, rightLabel, 1);
		resetFontColors();
	}

	/**
	 * Fills menuItems with string ids: type 0 is the main menu, type 1 the options list with sound
	 * (93) and item 92.
	 */
	private static void buildMenu(int type) {
		menuCount = 0;
		pulseCounter = 0;
		titleText = lookupString(76);
		switch (type) {
			default:
				break;
			case 0:
				drawingResults = false;
				menuItems = new int[10];
				System.out.println("position = " + energyLevel + ", _savedGames = " + profileSaved);
				// Item 85 is listed, and listed first, only when profileSaved is set and energyLevel
				// is below 16. drawRanksBoard chooses string 85 under the same energyLevel test.
				if (profileSaved && energyLevel < 16) {
					menuItems[menuCount++] = 85;
				}
				menuItems[menuCount++] = 84;
				menuItems[menuCount++] = 91;
				menuItems[menuCount++] = 86;
				menuItems[menuCount++] = 88;
				menuItems[menuCount++] = 87;
				menuItems[menuCount++] = 89;
				titleText = "";
				break;
			case 1:
				drawingResults = false;
				menuItems = new int[10];
				menuItems[menuCount++] = 93;
				menuItems[menuCount++] = 92;
				break;
		}
		// menuType keeps the type. drawMenu drops the title for type 0, and resetMenu
		// returns either type to the main menu.
		menuType = type;
		menuCursor = 0;
	}

	/**
	 * Draws the menu over the splash: only the selected item's label, between two swinging arrows,
	 * in the bottom band.
	 */
	private static void drawMenu() {
		if (menuType == 0) {
			titleText = "";
		} else {
			titleText = lookupString(76);
		}
		// The game's off-screen buffer and images are dropped before the menu art loads, so they
		// must be created again before drawRanksBoard draws into screenGraphics.
		offscreenImage = null;
		screenGraphics = null;
		releaseBarImages();
		releaseQuestionImages();

		if (splashImage == null)
			try {
				splashImage = Image.createImage("/splash.png");
			} catch (Exception ignored) {
			}
		if (bandaMenuSplash == null || arwsMenuSplash == null)
			try {
				bandaMenuSplash = Image.createImage("/banda_menu_splash.png");
				arwsMenuSplash = Image.createImage("/arws_menu_splash.png");
			} catch (Exception ignored) {
			}
		currentGraphics.drawImage(splashImage, 0, 0, 20);
		currentGraphics.drawImage(bandaMenuSplash, 0, 166, 20);

		// One item is shown at a time; the left and right keys change menuCursor.
		String selectedLabel = lookupString(menuItems[menuCursor]);
		if (pulseCounter != 0)
			selectedLabel = selectedLabel + lookupString(colCounts[menuCursor]);
		// The sound item is recognised by its text, then given the on or off string for soundOn.
		if (selectedLabel.compareTo(lookupString(93)) == 0) {
			selectedLabel = selectedLabel + (soundOn ? lookupString(102) : lookupString(103));
		}

		drawText(currentGraphics, 1, 88, 169, selectedLabel, 2);
		fonts[1].setText(selectedLabel);
		// After fonts[1].setText, LevelData.width places each arrow 4 pixels beyond half of it
		// from centre 88, the left one a further 9 pixels for its own width; the clips show one
		// half of the arrow image each.
		int leftX = 88 - LevelData.width / 2 - 9 - 4;
		int rightX = 88 + LevelData.width / 2 + 4;
		currentGraphics.setClip(leftX - arrowOffset, 166, 9, 15);
		currentGraphics.drawImage(arwsMenuSplash, leftX - arrowOffset, 166, 20);
		currentGraphics.setClip(rightX + arrowOffset, 166, 9, 15);
		currentGraphics.drawImage(arwsMenuSplash, rightX + arrowOffset - 9, 166, 20);
		currentGraphics.setClip(0, 0, REAL_WIDTH, REAL_HEIGHT);
		// the arrows swing back and forth between offsets 0 and 6
		arrowOffset += arrowStep;
		if (arrowOffset == 6 || arrowOffset == 0) {
			arrowStep = (byte) -arrowStep;
		}

		subtitleText = lookupString(75);
		// messageShown is cleared when the game is completed for the first time, so text 126 then
		// appears once.
		if (!messageShown) {
			messageShown = true;
			showTextBox(currentGraphics, lookupString(126), 1, 101);
		}

		setPaletteEntries(1, -0x1000000, -1);
	}

	/**
	 * The back key on either menu returns to the main menu.
	 */
	private static void resetMenu() {
		switch (menuType) {
			default:
				break;
			case 0:
			case 1:
				buildMenu(0);
				break;
		}
	}

	/**
	 * Acts on the selected item: 84 picks a cup (state 24), 85 continues on the board, 86 opens
	 * the options list, 87 the tutorial, 88 help, 89 asks to quit, 91 the bonus shoot-out, 92 asks
	 * to start a new profile and 93 toggles sound.
	 */
	private static void onMenuSelect() {
		switch (menuItems[menuCursor]) {
			case 84:
				// updateUnlockedCup runs before state 24 so that unlockedCup matches winnings.
				// This item keeps splashImage, which drawRanksBoard drops; item 85 drops it here.
				updateUnlockedCup();
				afterResultState = 5;
				typedLength = 0;
				scrollX = 171;
				setState(24);
				bandaMenuSplash = null;
				arwsMenuSplash = null;
				System.gc();
				showLoading = true;
				needsRedraw = true;
				questionReady = false;
				break;
			case 85:
				afterResultState = 5;
				splashImage = null;
				bandaMenuSplash = null;
				arwsMenuSplash = null;
				System.gc();
				setState(17);
				showLoading = true;
				needsRedraw = true;
				questionReady = false;
				break;
			case 86:
				buildMenu(1);
				break;
			case 87:
				setState(9);
				break;
			case 88:
				setState(10);
				helpPage = 0;
				break;
			case 89:
				// Dialog argument 3 confirms with setState(-1), which ends run.
				showTextBox(currentGraphics, lookupString(45), 2, 3);
				break;
			case 91:
				// Item 91 enters state 25 only when gameCompleted or cheatsOn is set. Otherwise
				// text 135 is shown instead.
				if (gameCompleted || cheatsOn) {
					splashImage = null;
					stopMidi(0);
					System.gc();
					setState(25);
				} else {
					showTextBox(currentGraphics, lookupString(135), 1, 101);
				}
				break;
			// Dialog argument 2 starts a new profile with a name to be entered.
			case 92:
				showTextBox(currentGraphics, lookupString(46), 2, 2);
				break;
			case 93:
				soundOn = !soundOn;
				if (!soundOn)
					stopMidi(currentMidi);
				break;
		}
		// Selection is enabled again whatever the item did.
		inputReady = true;
	}

	/**
	 * For example, levelScores[5] is 1000, so this returns 10000 when difficulty is 2 and 100000
	 * when it is 3. The largest value, 500000 times 100, still fits in an int.
	 */
	private static int scaleScore(int idx) {
		if (difficulty == 2)
			return levelScores[idx] * 10;
		if (difficulty == 3)
			return levelScores[idx] * 100;
		return levelScores[idx];
	}

	private static void updateUnlockedCup() {
		byte old = unlockedCup;
		unlockedCup = 1;
		// For example, winnings of 600000 give 2, and 5000000 or more give 3.
		if (winnings >= 500000L)
			unlockedCup = 2;
		if (winnings >= 5000000L)
			unlockedCup = 3;
		// The board transition runs only on a one-step rise while gameState is 20. Going straight
		// from 1 to 3 changes unlockedCup without it.
		if (old == unlockedCup - 1 && gameState == 20) {
			typedLength = 0;
			scrollX = 171;
			setState(24);
			needsRedraw = true;
		}
	}

	private static void releaseBarImages() {
		levelBarsImage = null;
		levelBarsSelectImage = null;
		backgroundPiece = null;
		bottomBarImage = null;
		turnFinalsImage = null;
		System.gc();
	}

	/**
	 * The three bar images load together, only when levelBarsImage is missing, and share one try.
	 */
	private static void loadBarImages() {
		if (bottomBarImage == null)
			try {
				bottomBarImage = Image.createImage("/help_cell.png");
			} catch (Exception ignored) {
			}
		if (levelBarsImage == null)
			try {
				levelBarsImage = Image.createImage("/level_bars.png");
				levelBarsSelectImage = Image.createImage("/level_bars_select.png");
				turnFinalsImage = Image.createImage("/turn_finals.png");
			} catch (Exception ignored) {
			}
	}

	/**
	 * Ranks board. When needsRedraw is set, the board is built into the buffer, copied to the
	 * screen and the method returns; otherwise each frame copies the buffer and blinks the current
	 * rung's row and labels.
	 */
	private static void drawRanksBoard() {
		splashImage = null;
		try {
			if (needsRedraw) {
				needsRedraw = false;
				screenGraphics.setColor(2185802);
				screenGraphics.fillRect(0, 0, REAL_WIDTH, REAL_HEIGHT);
				try {
					releaseQuestionImages();
					loadBarImages();
					resetFontColors();
					backgroundPiece = Image.createImage("/bkground_01.png");
					screenGraphics.drawImage(backgroundPiece, 0, 0, 20);
					backgroundPiece = Image.createImage("/bkground_03.png");
					screenGraphics.drawImage(backgroundPiece, 0, 37, 20);
					backgroundPiece = Image.createImage("/bkground_04_tile.png");
					for (int x = 0; x < 22; x++)
						screenGraphics.drawImage(backgroundPiece, x * 8, 195, 20);
					backgroundPiece = Image.createImage("/bkground_02.png");
					screenGraphics.drawImage(backgroundPiece, 120, 37, 20);
				} catch (Exception ignored) {
				}

				// 16 rows 10 pixels apart from y 35; row y shows the strip of level_bars.png at
				// offset 0, 10, 11 or 20 by y % 4.
				for (int y = 0; y < 16; y++) {
					int top = 35 + y * 10;
					screenGraphics.clipRect(17, top, 112, 11);
					int offset = 0;
					switch (y % 4) {
						case 0:
							offset = 0;
							break;
						case 1:
							offset = 10;
							break;
						case 2:
							offset = 11;
							break;
						case 3:
							offset = 20;
							break;
					}
					screenGraphics.drawImage(levelBarsImage, 17, top - offset, 20);
					screenGraphics.setClip(0, 0, REAL_WIDTH, REAL_HEIGHT);
				}
				screenGraphics.setClip(0, 0, REAL_WIDTH, REAL_HEIGHT);
				// Pieces of turn_finals.png are clipped into the left column, x 4 to 18, beside
				// each group of rows.
				screenGraphics.clipRect(4, 35, 14, 40);
				screenGraphics.drawImage(turnFinalsImage, -24, 35, 20);
				screenGraphics.setClip(0, 0, REAL_WIDTH, REAL_HEIGHT);
				screenGraphics.clipRect(4, 75, 14, 12);
				screenGraphics.drawImage(turnFinalsImage, -10, 51, 20);
				screenGraphics.setClip(0, 0, REAL_WIDTH, REAL_HEIGHT);
				screenGraphics.clipRect(4, 115, 14, 12);
				screenGraphics.drawImage(turnFinalsImage, -10, 103, 20);
				screenGraphics.setClip(0, 0, REAL_WIDTH, REAL_HEIGHT);
				screenGraphics.clipRect(4, 155, 14, 12);
				screenGraphics.drawImage(turnFinalsImage, -10, 155, 20);
				screenGraphics.setClip(0, 0, REAL_WIDTH, REAL_HEIGHT);
				screenGraphics.clipRect(4, 87, 14, 28);
				screenGraphics.drawImage(turnFinalsImage, 4, 87, 20);
				screenGraphics.setClip(0, 0, REAL_WIDTH, REAL_HEIGHT);
				screenGraphics.clipRect(4, 127, 14, 28);
				screenGraphics.drawImage(turnFinalsImage, 4, 127, 20);
				screenGraphics.setClip(0, 0, REAL_WIDTH, REAL_HEIGHT);
				screenGraphics.clipRect(4, 167, 14, 28);
				screenGraphics.drawImage(turnFinalsImage, 4, 167, 20);
				screenGraphics.setClip(0, 0, REAL_WIDTH, REAL_HEIGHT);
				resetFontColors();

				// Name and winnings are drawn twice, one pixel apart, for a shadow; the winnings
				// digits are then redrawn in another colour.
				String introText = playerName2 + " " + lookupString(104);
				setPaletteEntries(1, -0x1000000, -1);
				drawText(screenGraphics, 1, 5, 8, introText, 0);
				drawText(screenGraphics, 1, 4, 7, introText, 0);
				introText = "" + winnings + " " + lookupString(100);
				drawText(screenGraphics, 1, 5, 21, introText, 0);
				drawText(screenGraphics, 1, 4, 20, introText, 0);
				introText = "" + winnings;
				setPaletteEntries(1, -0x1000000, -12256);
				drawText(screenGraphics, 1, 4, 20, introText, 0);

				// Rung i is the row at 35 + (16 - i) * 10, so rung 16 is the top row; every fourth
				// rung gets its own label colour.
				for (int i = 16; i > 0; i--) {
					int top = 35 + (16 - i) * 10;
					switch (i % 4) {
						case 0:
							top++;
							break;
						case 1:
							top -= 2;
							break;
						case 2:
							top--;
							break;
						case 3:
							top += 0;
							break;
					}
					String levelLabel = "";
					if (i % 4 == 0) {
						setPaletteEntryPair(0, -0x1000000, -2171145, -1);
					} else {
						setPaletteEntryPair(0, -0x1000000, -2635, -1);
					}
					if (i <= 12) {
						// Rungs 1 to 12 show string 105 plus 1 to 4, e.g. rung 7 gives 105 + "3";
						// rungs 13 to 16 use strings 106 to 109.
						levelLabel = lookupString(105) + ((i - 1) % 4 + 1);
					} else if (i == 13) {
						levelLabel = lookupString(106);
					} else if (i == 14) {
						levelLabel = lookupString(107);
					} else if (i == 15) {
						levelLabel = lookupString(108);
					} else if (i == 16) {
						levelLabel = lookupString(109);
					}
					drawText(screenGraphics, 0, 19, top + 1, levelLabel, 0);
					String scoreLabel = "" + scaleScore(i) + " " + lookupString(100);
					drawText(screenGraphics, 0, 119, top + 1, scoreLabel, 1);
				}
				setPaletteEntries(0, -0x1000000, -1);
				// The rebuild frame shows the board without a blink.
				currentGraphics.drawImage(offscreenImage, 0, 0, 20);
				return;
			}
		} catch (Exception ignored) {
		}
		currentGraphics.drawImage(offscreenImage, 0, 0, 20);
		// energyLevel is lowered by one only for this frame's arithmetic and restored after the
		// blink.
		energyLevel--;
		int barOffset = energyLevel + 1;
		int rate = 4;
		// While animTick is 8 or less, the row at the original energyLevel blinks with rate 4.
		// After that animTick is pinned at 30, so this branch is always taken and the row above
		// blinks at half speed with rate 8; at energyLevel 0 there is no row above to blink.
		if (animTick++ > 8L) {
			animTick = 30L;
			barOffset = energyLevel;
			rate = 8;
		}
		// blink the highlighted level bar
		if (barOffset >= 0 && barOffset < 16 && blinkTicks % rate < rate / 2) {
			int top = 35 + barOffset * 10;
			switch (barOffset % 4) {
				case 0:
					currentGraphics.clipRect(17, top, 112, 9);
					currentGraphics.drawImage(levelBarsSelectImage, 17, top, 20);
					break;
				case 1:
					currentGraphics.clipRect(17, top, 112, 9);
					currentGraphics.drawImage(levelBarsSelectImage, 17, top - 10, 20);
					break;
				case 2:
					top--;
					currentGraphics.clipRect(17, top, 112, 8);
					currentGraphics.drawImage(levelBarsSelectImage, 17, top - 10, 20);
					break;
				case 3:
					currentGraphics.clipRect(17, top - 2, 112, 10);
					currentGraphics.drawImage(levelBarsSelectImage, 17, top - 1 - 20, 20);
					break;
			}
			currentGraphics.setClip(0, 0, REAL_WIDTH, REAL_HEIGHT);

			int yOffset = 0;
			// idx is the rung of the row, e.g. barOffset 10 gives rung 6, label 105 + "2" and
			// scaleScore(6).
			int idx = 16 - (barOffset + yOffset);
			top = 35 + (16 - idx) * 10;
			switch (idx % 4) {
				case 0:
					top++;
					break;
				case 1:
					top -= 2;
					break;
				case 2:
					top--;
					break;
				case 3:
					top += 0;
					break;
			}
			String activeLabel = "";
			setPaletteEntries(0, -0x1000000, -1);
			if (idx <= 12) {
				activeLabel = lookupString(105) + ((idx - 1) % 4 + 1);
			} else if (idx == 13) {
				activeLabel = lookupString(106);
			} else if (idx == 14) {
				activeLabel = lookupString(107);
			} else if (idx == 15) {
				activeLabel = lookupString(108);
			} else if (idx == 16) {
				activeLabel = lookupString(109);
			}
			drawText(currentGraphics, 0, 19, top + 1, activeLabel, 0);
			String activeScore = "" + scaleScore(idx) + " " + lookupString(100);
			drawText(currentGraphics, 0, 119, top + 1, activeScore, 1);
		}
		energyLevel++;
		setPaletteEntries(0, -0x1000000, -1);
		blinkTicks++;
		// Status text: string 84 at full energy, 85 otherwise, the same test that buildMenu uses
		// for item 85.
		String statusLabel = energyLevel == 16 ? lookupString(84) : lookupString(85);
		drawText(currentGraphics, 0, 176, 196, statusLabel, 1);
	}

	/**
	 * Help slots 1 to 3 are drawn only when their jokers entry is set. A slot shows its
	 * full icon when highlightAll is set or selectedHelp names it, and its dimmed icon otherwise.
	 * The fourth icon shows only while doubleChanceUsed is false, with an overlay when energyLevel is
	 * above 8.
	 */
	private static void drawLifelineIcons(Graphics graphics, boolean highlightAll, int selectedHelp) {
		if (jokers[0]) {
			if (highlightAll || (!highlightAll && selectedHelp == 1)) {
				graphics.drawImage(coinIcon, 14, 173, 20);
			} else {
				graphics.drawImage(coinIconDisabled, 14, 173, 20);
			}
		}
		if (jokers[1]) {
			if (highlightAll || (!highlightAll && selectedHelp == 2)) {
				graphics.drawImage(coachIcon, 54, 173, 20);
			} else {
				graphics.drawImage(coachIconDisabled, 54, 173, 20);
			}
		}
		if (jokers[2]) {
			if (highlightAll || (!highlightAll && selectedHelp == 3)) {
				graphics.drawImage(audienceIcon, 99, 173, 20);
			} else {
				graphics.drawImage(audienceIconDisabled, 99, 173, 20);
			}
		}
		if (!doubleChanceUsed) {
			if (highlightAll) {
				graphics.drawImage(arcadeIcon, 139, 176, 20);
			} else {
				graphics.drawImage(arcadeIconDisabled, 139, 176, 20);
			}
			if (energyLevel > 8) {
				graphics.drawImage(lockIcon, 139, 179, 20);
			}
		}
	}

	/**
	 * Draws a framed box filled with the given color.
	 */
	private static void drawFrame(Graphics g, int bgColor, int x_pos, int y_pos, int width, int height) {
		// The frame image is loaded here if missing, and the box is built from its edges by
		// clipping.
		if (corrFrame == null) {
			try {
				corrFrame = Image.createImage("/corr_fr.png");
			} catch (Exception e) {
			}
		}

		// draw corner top left
		g.setClip(0, 0, REAL_WIDTH, REAL_HEIGHT);
		g.clipRect(x_pos, y_pos, CORNER_WIDTH, CORNER_HEIGHT);
		g.drawImage(corrFrame, x_pos, y_pos, Graphics.LEFT | Graphics.TOP);

		// draw corner bottom right
		g.setClip(0, 0, REAL_WIDTH, REAL_HEIGHT);
		// Drawing the image at x_pos + width - 144 puts its columns 135 to 143 into the 9-pixel
		// clip, and y_pos + height - 55 puts its rows 46 to 54 there.
		g.clipRect(x_pos + width - CORNER_WIDTH, y_pos + height - CORNER_HEIGHT, CORNER_WIDTH, CORNER_HEIGHT);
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
		// The sides are drawn in 37-row passes, the last clipped to what remains; e.g. y_pos 83
		// and height 88 give passes of 37 and 33 rows.
		for (int y = y_pos + CORNER_HEIGHT; y < y_pos + CORNER_HEIGHT + height - CORNER_HEIGHT - CORNER_HEIGHT; y += VERT_RESOLUTION) {
			if (y_pos + height - CORNER_HEIGHT - CORNER_HEIGHT - y < VERT_RESOLUTION) {
				g.clipRect(x_pos, y, CORNER_WIDTH, y_pos + height - y - CORNER_HEIGHT);
			} else {
				g.clipRect(x_pos, y, CORNER_WIDTH, VERT_RESOLUTION);
			}
			g.drawImage(corrFrame, x_pos, y - CORNER_HEIGHT, Graphics.LEFT | Graphics.TOP);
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
		// The inside is filled last and covers any image rows drawn inside the edges.
		g.fillRect(x_pos + CORNER_WIDTH, y_pos + CORNER_HEIGHT, width - CORNER_WIDTH - CORNER_WIDTH, height - CORNER_HEIGHT - CORNER_HEIGHT);


	}
	//---------------------------------------------------------------------------

	/**
	 * Releases the images used on the question screen.
	 */
	private static void releaseQuestionImages() {
		backgroundPiece = null;

		answerCell = null;
		questCellImage = null;
		selectLeftImage = null;
		selectRightImage = null;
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
		refereeSprites = null;

		corrFrame = null;
		corrLine = null;
		System.gc();
	}
	//---------------------------------------------------------------------------

	/**
	 * Loads images required when questions are shown.
	 */
	private static void loadImages() {
		// One try covers every load, so a failure skips the images after it; loaded images are
		// kept until they are released.
		try {
			if (answerCell == null) {
				answerCell = Image.createImage("/answer_cell.png");
			}
			// selectRightImage is loaded with selectLeftImage and has no check of its own, so both
			// must be cleared together.
			if (selectLeftImage == null) {
				selectLeftImage = Image.createImage("/select_l.png");
				selectRightImage = Image.createImage("/select_r.png");
			}
			if (questCellImage == null) {
				questCellImage = Image.createImage("/quest_cell.png");
			}
			if (clockIcon == null) {
				clockIcon = Image.createImage("/clock.png");
			}
			if (bottomBarImage == null) {
				bottomBarImage = Image.createImage("/help_cell.png");
			}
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
			System.out.println("Error loading run time images");
		}
	}
	//---------------------------------------------------------------------------

	/**
	 * Draws a heads-up display during the game.
	 */
	private static void drawHud() {

		// Clears the screen to black; the HUD is composed into the buffer only while
		// onQuestionScreen is set.
		fillBackground(currentGraphics, 0x0);
		if (onQuestionScreen) {
			screenGraphics.drawImage(bottomBarImage, 0, 167, Graphics.LEFT | Graphics.TOP);
			screenGraphics.drawImage(backgroundPiece, 0, 66, Graphics.LEFT | Graphics.TOP);
			screenGraphics.drawImage(answerCell, 0, 65, Graphics.LEFT | Graphics.TOP);
			screenGraphics.drawImage(answerCell, 2, 91, Graphics.LEFT | Graphics.TOP);
			screenGraphics.drawImage(answerCell, 2, 117, Graphics.LEFT | Graphics.TOP);
			screenGraphics.drawImage(answerCell, 2, 143, Graphics.LEFT | Graphics.TOP);

			screenGraphics.drawImage(questCellImage, 0, 0, Graphics.LEFT | Graphics.TOP);
			screenGraphics.drawImage(clockIcon, 133, 5, Graphics.LEFT | Graphics.TOP);
			drawLifelineIcons(screenGraphics, false, 0);
			showLoading = false;
			resetFontColors();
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
		// Progress is saved only when hidden on the board or the question screen.
		if (gameState == 17 || gameState == 5) {
			saveSettings();
		}
		// The state at hide time is kept in hiddenState; showNotify tests it against 21.
		hiddenState = gameState;
		inBackground = true;
		clearNextFrame = true;

		// remember the playing track so it can be resumed when shown again
		try {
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
		// A question in progress cannot be resumed: it goes to the lose screen if a loss or the
		// correct-answer blink was showing, otherwise back to the board, and questionReady is
		// cleared for a new question.
		if (gameState == 5) {
			questionReady = false;
			if (subState == 2 && afterResultState == 19) {
				setState(19);
			} else if (subState == 2 && afterResultState == 20) {
				setState(20);
			} else if (subState == 5) {
				setState(19);
			} else {
				setState(17);
			}
			inputReady = true;
		}

		// Hidden during the shoot-out: the clock is unlocked and restarted from now, and
		// questionReady keeps the question.
		if (hiddenState == 21) {
			questionReady = true;


			clockRunning = true;
			answerLocked = false;

			lastStateChange = System.currentTimeMillis();
		}

		// A tip that was open when the canvas was hidden is shown again on return.
		if ((gameState == 23) && (lastState == 21) && (kickStep == -1)) {
			if (kickTipShown && (kickCount == 0) && (shootoutPhase == 0)) {
				kickTipShown = false;
			}
			if (saveTipShown && (kickCount == 1) && (shootoutPhase == 1)) {
				saveTipShown = false;
			}
		}

		if (gameState == 23) {
			if (lastState == 5) {
				questionReady = false;
				setState(17);
			}
		}


		charging = false;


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
		// Characters not listed map to glyph 0.
		charCodes = new int[256];
		int charIndex = 0;
		// A - Z
		for (int code = 65; code <= 90; ++code) {
			// Glyph numbers: A-Z are 1-26, 0-9 are 27-36, the nine punctuation marks are 37-45 in
			// the order listed, and a-z are 46-71.
			charCodes[code] = ++charIndex;
		}
		// 0 - 9
		for (int code = 48; code <= 57; ++code) {
			charCodes[code] = ++charIndex;
		}
		// . , / = + ! : ? '
		charCodes[46] = ++charIndex;
		charCodes[44] = ++charIndex;
		charCodes[47] = ++charIndex;
		charCodes[61] = ++charIndex;
		charCodes[43] = ++charIndex;
		charCodes[33] = ++charIndex;
		charCodes[58] = ++charIndex;
		charCodes[63] = ++charIndex;
		charCodes[39] = ++charIndex;
		// a - z
		for (int code = 97; code <= 122; ++code) {
			charCodes[code] = ++charIndex;
		}
	}
	//---------------------------------------------------------------------------


	private static void drawText(Graphics g, int font, int x, int y, String text, int anchor) {

		// Only fonts 0 and 1 exist; a higher index draws nothing.
		if (font >= 2) {
			return;
		}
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

		// LevelData.graphics is swapped for the duration of the call, so callers keep their own
		// target.
		Graphics tempGraphics = LevelData.graphics;
		LevelData.graphics = g;
		LevelData.fontStyle = 0;

		fonts[font].drawString(text, x, y, anchor);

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
			// Opens, or creates, the store; record 1 holds the whole save.
			rs = RecordStore.openRecordStore("TriviaSoccer", true);
			if (rs.getNumRecords() > 0) {
				rs.getRecord(1, save, 0);
				// A version byte other than 1 deletes the store and leaves the defaults, with
				// profileSaved still false.
				if (save[pos++] != 1) {
					rs.closeRecordStore();
					deleteRecordStore();
					return;
				}

				profileSaved = true;

				// Fields follow saveSettings' layout; a flag is true only when its byte is exactly
				// 1, or nonzero for jokers.
				soundOn = (save[pos++] == 1);
				difficulty = save[pos++];
				halfwayTipShown = save[pos++] == 1;
				retryUsed = (save[pos++] == 1);
				// A saved 0 is read back as 1.
				energyLevel = save[pos++];
				if (energyLevel == 0) {
					energyLevel = 1;
				}

				gameCompleted = save[pos++] == 1;
				// The low byte is read first, e.g. 0x2C, 0x01 gives 300.
				questionIndex = (save[pos++] & 0xFF) | save[pos++] << 8;
				for (int i = 0; i < 4; i++) {
					jokers[i] = save[pos++] != 0;
				}
				doubleChanceUsed = save[pos++] != 0;
				for (int i = 0; i < 106; i++) {
					for (int j = 0; j < 8; j++) {
						// Bit 7 is the first question of each byte, e.g. 0xA0 sets answered[i * 8]
						// and answered[i * 8 + 2].
						answered[i * 8 + j] = (save[pos] & 1 << (7 - j)) == 1 << (7 - j);
					}
					pos++;
				}
				// Four padding bytes are skipped before winnings and four after it.
				for (int i = 0; i < 4; i++) {
					pos++;
				}
				for (int i = 0; i < 4; i++) {
					// Low byte first, e.g. 0x40, 0x42, 0x0F, 0x00 gives 1000000.
					winnings |= (long) (save[pos++] & 0xFF) << 8 * i;
				}
				// The cup is not stored; it is derived again from winnings.
				updateUnlockedCup();
				for (int i = 0; i < 4; i++) {
					pos++;
				}
				lifelineHintsLeft = save[pos++];

				System.out.println("reading _HelpNotifications = " + lifelineHintsLeft);
				// The name is the next length bytes of the record.
				int length = save[pos++];

				playerName2 = new String(save, pos, length);
			} else {
				// With no record, the defaults are set and profileSaved stays false until a record
				// has been saved.
				firstQuestionTip = true;
				lifelineHintsLeft = 2;
				profileSaved = false;
				soundOn = true;
				unlockedCup = 1;
				difficulty = 1;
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
		// Record layout: version, sound, difficulty, halfwayTipShown, retryUsed, energyLevel,
		// gameCompleted, questionIndex (2 bytes), jokers (4), doubleChanceUsed, 106 answered bytes, 4
		// zero bytes, winnings (4 bytes, low first), 4 zero bytes, lifelineHintsLeft, name
		// length, then the name. That is 134 bytes plus the name.
		save[pos++] = 1;
		RecordStore rs = null;
		try {
			// The store is opened, or created, before the fields are packed.
			rs = RecordStore.openRecordStore("TriviaSoccer", true);
			save[pos++] = soundOn ? (byte) 1 : (byte) 0;
			save[pos++] = difficulty;
			save[pos++] = (byte) (halfwayTipShown ? 1 : 0);
			save[pos++] = (byte) (retryUsed ? 1 : 0);
			save[pos++] = energyLevel;
			save[pos++] = (byte) (gameCompleted ? 1 : 0);
			save[pos++] = (byte) (questionIndex & 0xFF);
			save[pos++] = (byte) (questionIndex >> 8 & 0xFF);
			for (int i = 0; i < 4; i++) {
				save[pos++] = (byte) (jokers[i] ? 1 : 0);
			}
			save[pos++] = (byte) (doubleChanceUsed ? 1 : 0);
			// answered questions packed eight to a byte, first question in the highest bit
			for (int i = 0; i < 848; i += 8) {
				byte bits = 0;
				for (int j = i; j < i + 8; j++) {
					if (answered[j]) {
						// The sum goes through a byte, e.g. questions 0 and 2 give 128 + 32 = 160,
						// stored as -96.
						bits += 1 << 8 - (j - i) - 1;
					}
				}
				save[pos++] = bits;
			}
			for (int i = 0; i < 4; i++) {
				save[pos++] = 0;
			}
			long value = winnings;
			for (int i = 0; i < 4; i++) {
				// Only the low 32 bits of winnings are stored.
				save[pos++] = (byte) (value & 0xFFL);
				value >>= 8;
			}
			for (int i = 0; i < 4; i++) {
				save[pos++] = 0;
			}
			save[pos++] = lifelineHintsLeft;
			System.out.println("saving _HelpNotifications = " + lifelineHintsLeft);
			// The name length takes one byte, and each char keeps only its low 8 bits. A null
			// playerName2 throws here, so nothing is written and the store is closed below.
			save[pos++] = (byte) playerName2.length();
			for (int i = 0; i < playerName2.length(); i++) {
				save[pos++] = (byte) playerName2.charAt(i);
			}
			// The first save adds record 1 and later saves overwrite it.
			if (rs.getNumRecords() == 0) {
				rs.addRecord(save, 0, pos);
			} else {
				rs.setRecord(1, save, 0, pos);
			}
			rs.closeRecordStore();
		} catch (Exception ignore) {
			try {
				rs.closeRecordStore();
			} catch (Exception e) {
			}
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
		// Makes this canvas current, starts the frame thread on run, then starts the sound thread
		// and switches to full screen.
		super(false);
		Display.getDisplay(cMIDlet.instance).setCurrent(this);
		new Thread(this).start();
		soundThread = new GameScene(this);
		soundThread.start();
		setFullScreenMode(true);
	}
	//---------------------------------------------------------------------------

	private void updateState() {

		// Per-frame logic, called by run before each repaint: the time-up check, judging in state
		// 12, the result setup in states 13 and 14, and leaving the result in state 16.
		switch (gameState) {
			case 5:
				switch (subState) {
					case 0:
					case 2:
						// subState 0 is answering and 2 is the result animation.
						int seconds = (int) (timeLimitMs / 1000L);
						// time is up
						if (seconds < 0 && !timeUp) {
							timeUp = true;
							playFeedback(11);
							// chosenAnswer 0 means no answer was chosen, so the loss screen is shown
							// directly. Otherwise the chosen answer is judged in state 12.
							if (chosenAnswer == 0) {
								titleText = "";
								subtitleText = lookupString(78);

								questionReady = false;

								resultText = lookupString(33);

								animationTicks = 0;
								setState(5);
								subState = 2;
								afterResultState = 19;
								saveSettings();
								deadlineTime = System.currentTimeMillis();
							} else {
								judgedAnswer = chosenAnswer;
								setState(12);
							}
						}
						// keyPressed(0) lets subState 2 advance without a real key, because that
						// branch ignores the key and only waits for animationTicks to pass 18; in
						// subState 0, code 0 matches no key and is dropped.
						keyPressed(0);
						break;
					default:
						break;
				}
				return;

			// A correct answer plays tune 10 and goes to 13, a wrong one plays 11 and goes to 14,
			// and 0 goes to 15.
			case 12:
				if (judgedAnswer == correctAnswer) {
					playFeedback(10);
					setState(13);
					return;
				}
				if (judgedAnswer != 0) {
					playFeedback(11);
					setState(14);
					return;
				}
				setState(15);
				return;

			case 13:
				titleText = "";
				subtitleText = lookupString(77);
				// rungCounted ensures the energy drop and the level rise happen only once.
				// level stops at 16.
				if (energyLevel > 0 && !rungCounted) {
					--energyLevel;
				}


				if (level < 16 && !rungCounted) {
					level++;
				}
				rungCounted = true;

				resultText = lookupString(30);
				// setState(16) is replaced at once by setState(5), so the result plays as subState
				// 2 of the question screen.
				setState(16);
				animationTicks = 0;
				subState = 2;
				setState(5);
				afterResultState = 5;
				saveSettings();
				deadlineTime = System.currentTimeMillis();
				return;

			// A wrong answer shows string 31 and then the loss path, through afterResultState 19.
			case 14:
				titleText = "";
				subtitleText = lookupString(77);
				resultText = lookupString(31);
				animationTicks = 0;
				subState = 2;
				setState(5);
				afterResultState = 19;
				saveSettings();
				deadlineTime = System.currentTimeMillis();
				return;

			case 16:
				if (animationTicks > 18L) {
					setState(17);
					needsRedraw = true;

					// A pending afterResultState of 19 goes on to state 19, and afterResultState is
					// reset to 5.
					if (afterResultState == 19) {
						setState(19);
						afterResultState = 5;
						deadlineTime = System.currentTimeMillis();
					}
				}
				break;

			default:
				break;
		}
	}

	/**
	 * Dispatches a key on gameState. The code pairs -1 and 50 with up, -2 and 56 with down, -3 and
	 * 52 with left, -4 and 54 with right, and -5, 53 or -7 with select; -6 is back or options.
	 */
	public final void keyPressed(int keyCode) {
		// Each key press also re-enables repainting through drawRequested.
		System.gc();
		drawRequested = true;
		// Keys are dropped until the current state has painted once.
		if (!active) {
			return;
		}
		// Key presses are ignored while a shoot-out kick is running.
		if (gameState == 21 && kickStep >= 0) {
			return;
		}
		switch (gameState) {
			case 5: {
				needsRedraw = true;
				switch (subState) {
					case 0: {
						// Codes outside this list, or any key while inputReady is false, are
						// dropped.
						if (keyCode != -6 && keyCode != 49 && keyCode != 54 && keyCode != 50 &&
								keyCode != 51 && keyCode != 52 && keyCode != 48 &&
								keyCode != 131072 && keyCode != 262144 && keyCode != 56 &&
								keyCode != 53 && keyCode != -5 && keyCode != 57 &&
								keyCode != -3 && keyCode != -4 && keyCode != -1 &&
								keyCode != -2 && keyCode != -7 || !inputReady) {
							break;
						}
						if (energyLevel > 8 && keyCode == 32768) {
							return;
						}
						// This runs before the inner switch. It stores the old chosenAnswer in judgedAnswer and
						// moves to subState 4. The select case below then overwrites judgedAnswer and
						// chosenAnswer with curAnswer. With doubleChancePlayed set, the press time is pushed
						// 1000 ms into the future.
						if ( (keyCode == -7 || keyCode == 53 || keyCode == -5) &&
								curAnswer >= 1 && curAnswer <= 4) {
							setState(5);
							subState = 4;
							judgedAnswer = chosenAnswer;
							deadlineTime = System.currentTimeMillis() + (doubleChancePlayed ? 1000 : 0);
							inputReady = false;
						}
						// Select confirms or uses a help option, -6 opens the options, left and
						// right move along the help row, up and down move through the answers, and
						// 49 and 51 jump between the two areas.
						switch (keyCode) {
							case -7:
							case -5:
							case 53: {
								if (curAnswer >= 1 && curAnswer <= 4) {
									judgedAnswer = curAnswer;
									chosenAnswer = judgedAnswer;
									inputReady = false;
									break;
								}
								inputReady = false;
								// Values 5 to 7 pick the jokers at indices 0 to 2, and 8 picks the double chance.
								// The double chance is offered only while energyLevel is 8 or less and it has not
								// been used. Setting lifelineUsed blocks any further joker until it is cleared.
								switch (curAnswer) {
									case 5:
										if (jokers[0] && !lifelineUsed) {
											lifelineUsed = true;
											useFiftyFifty();
											jokers[0] = false;
											hintOffered = true;
										}
										break;
									case 6:
										if (jokers[1] && !lifelineUsed) {
											lifelineUsed = true;
											askCoach();
											jokers[1] = false;
											hintOffered = true;
										}
										break;
									case 7:
										if (jokers[2] && !lifelineUsed) {
											lifelineUsed = true;
											askFans();
											jokers[2] = false;
											hintOffered = true;
										}
										break;
									case 8:
										if (!lifelineUsed && energyLevel <= 8 && !doubleChanceUsed) {
											lifelineUsed = true;
											doubleChanceUsed = true;
											setState(25);
											subState = 0;
											questionReady = true;
											clockRunning = false;
											answerLocked = true;
											startDoubleChance();
											hintOffered = true;
										}
										break;
									default:
										break;
								}
								break;
							}
							case -6:
								setState(5);
								subState = 6;
								optionsCursor = 0;
								break;
							// Right moves to the next help slot, wrapping 8 to 5 and skipping used
							// options. E.g. from 8 with jokers[0] used, it becomes 9, wraps to 5
							// and skips to 6.
							case -4:
							case 54: {
								if (curAnswer > 4 && curAnswer <= 8) {
									drawLifelineIcons(screenGraphics, true, 0);
									curAnswer++;
									for (int i = 1; i <= 2; i++) {
										if (curAnswer > 8) {
											curAnswer = 5;
										}
										if (curAnswer == 5 && !jokers[0]) {
											curAnswer++;
										}
										if (curAnswer == 6 && !jokers[1]) {
											curAnswer++;
										}
										if (curAnswer == 7 && !jokers[2]) {
											curAnswer++;
										}
										if (curAnswer == 8 && (energyLevel > 8 || doubleChanceUsed)) {
											curAnswer++;
										}
									}
								}
								break;
							}
							case -3:
							case 52: {
								if (curAnswer > 4 && curAnswer <= 8) {
									drawLifelineIcons(screenGraphics, true, 0);
									curAnswer--;
									for (int i = 1; i <= 2; i++) {
										if (curAnswer <= 4) {
											curAnswer = 8;
										}
										if (curAnswer == 8 && (energyLevel > 8 || doubleChanceUsed)) {
											curAnswer--;
										}
										if (curAnswer == 7 && !jokers[2]) {
											curAnswer--;
										}
										if (curAnswer == 6 && !jokers[1]) {
											curAnswer--;
										}
										if (curAnswer == 5 && !jokers[0]) {
											curAnswer--;
										}
									}
								}
								break;
							}
							// From the help row, down goes to the first answer left; among answers
							// it moves down, wrapping and skipping removed rows, e.g. rows 1 and 2
							// removed and the cursor on 4 give 3.
							case -2:
							case 56: {
								if (curAnswer > 4) {
									drawLifelineIcons(screenGraphics, false, 0);
									curAnswer = 1;
									if (removedAnswers[0] == 1 || removedAnswers[1] == 1) {
										curAnswer++;
									}
									if (removedAnswers[0] != 2 && removedAnswers[1] != 2) {
										break;
									}
									curAnswer++;
									break;
								}
								if (curAnswer >= 0 && curAnswer <= 4) {
									curAnswer++;
									for (int i = 1; i <= 2; i++) {
										if (curAnswer > 4) {
											curAnswer = 1;
										}
										if (curAnswer == 1 && (removedAnswers[0] == 1 || removedAnswers[1] == 1)) {
											curAnswer++;
										}
										if (curAnswer == 2 && (removedAnswers[0] == 2 || removedAnswers[1] == 2)) {
											curAnswer++;
										}
										if (curAnswer == 3 && (removedAnswers[0] == 3 || removedAnswers[1] == 3)) {
											curAnswer++;
										}
										if (curAnswer == 4 && (removedAnswers[0] == 4 || removedAnswers[1] == 4)) {
											curAnswer = 1;
										}
									}
								}
								break;
							}
							// Up mirrors down: from the help row it goes to the last answer left,
							// and among answers it moves up, wrapping 1 to 4.
							case -1:
							case 50: {
								if (curAnswer > 4) {
									drawLifelineIcons(screenGraphics, false, 0);
									curAnswer = 4;
									if (removedAnswers[0] == 4 || removedAnswers[1] == 4) {
										curAnswer--;
									}
									if (removedAnswers[0] != 3 && removedAnswers[1] != 3) {
										break;
									}
									curAnswer--;
									break;
								}
								if (curAnswer >= 0 && curAnswer <= 4) {
									curAnswer--;
									for (int i = 1; i <= 2; i++) {
										if (curAnswer < 1) {
											curAnswer = 4;
										}
										if (curAnswer == 4 && (removedAnswers[0] == 4 || removedAnswers[1] == 4)) {
											curAnswer--;
										}
										if (curAnswer == 3 && (removedAnswers[0] == 3 || removedAnswers[1] == 3)) {
											curAnswer--;
										}
										if (curAnswer == 2 && (removedAnswers[0] == 2 || removedAnswers[1] == 2)) {
											curAnswer--;
										}
										if (curAnswer == 1 && (removedAnswers[0] == 1 || removedAnswers[1] == 1)) {
											curAnswer--;
										}
									}
								}
								break;
							}
							// Key 1 returns from the help row to answer 1.
							case 49: {
								if (curAnswer > 4) {
									drawLifelineIcons(screenGraphics, false, 0);
									curAnswer = 1;
									break;
								}
								// with cheats on, key 1 answers correctly
								if (cheatsOn) {
									curAnswer = correctAnswer;
									keyPressed(-7);
								}
								break;
							}
							// Key 3 jumps from the answers to the first help option left, or back
							// to answer 1, unless a help option was used this question or none is
							// left.
							case 51: {
								if (lifelineUsed) {
									break;
								}
								drawLifelineIcons(screenGraphics, true, 0);
								if (!jokers[0] && !jokers[2] && !jokers[1] &&
										(doubleChanceUsed || !doubleChanceUsed && energyLevel > 8)) {
									break;
								}
								if (curAnswer <= 4) {
									curAnswer = 5;
									if (!jokers[0]) {
										curAnswer++;
										if (!jokers[1]) {
											curAnswer++;
											if (!jokers[2]) {
												curAnswer++;
											}
										}
									}
									break;
								}
								drawLifelineIcons(screenGraphics, false, 0);
								curAnswer = 1;
								break;
							}
							default:
								break;
						}
						break;
					}
					// Result finished: a loss shows the correct answer (subState 5); otherwise a
					// checkpoint at energy 12, 8, 4 or 0 opens state 20 with tune 13, or 14 or 15
					// when the cup is won.
					case 2: {
						if (animationTicks > 18L) {
							subState = 0;
							setState(17);
							if (afterResultState == 19) {
								setState(5);
								subState = 5;
								chosenAnswer = correctAnswer;
								deadlineTime = System.currentTimeMillis();
								break;
							}
							// Any other energy leaves subState 0 on the board, which the
							// setState(17) above has already entered.
							if (energyLevel != 0 && energyLevel != 4 && energyLevel != 8 &&
									energyLevel != 12 && energyLevel != 16) {
								break;
							}
							setState(20);
							if (energyLevel == 0) {
								if (difficulty != 1 && difficulty != 2) {
									if (difficulty == 3) {
										playFeedback(15);
									}
								}
								else {
									playFeedback(14);
								}
							}
							else {
								playFeedback(13);
							}
							ignoreNextKey = true;
						}
						break;
					}
					// Acts on select or back; with drawingResults set, dialogChoice picks the
					// board (7), exit (1), a new profile (2), the menu (3) or the answer highlight
					// (4).
					case 3: {
						if (keyCode != -7 && keyCode != 53 && keyCode != -5 && keyCode != -6) {
							break;
						}
						if (drawingResults) {
							if (dialogChoice == 7) {
								setState(17);
								showLoading = true;
								needsRedraw = true;
							}
							if (dialogChoice == 1) {
								setState(-1);
							}
							if (dialogChoice == 2) {
								resetState();
								setState(6);
								profileSaved = false;
							}
							if (dialogChoice == 3) {
								resetState();
								buildMenu(0);
								setState(WELCOME_SCREEN);
								subState = 0;
								saveSettings();
							}
							if (dialogChoice == 4) {
								setState(5);
								subState = 4;
								judgedAnswer = chosenAnswer;
								deadlineTime = System.currentTimeMillis();
							}
							break;
						}
						if (dialogChoice == 3) {
							setState(5);
							subState = 0;
						}
						else {
							setState(WELCOME_SCREEN);
						}
						if (dialogChoice == 4) {
							setState(5);
							subState = 0;
						}
						break;
					}
					// Options box: optionsCursor 0 to 3 wraps with left and right, and select
					// resumes, toggles sound, asks to go to the menu (dialog 1) or asks to quit
					// (dialog 3).
					case 6: {
						if (keyCode != -6 && keyCode != -3 && keyCode != -7 && keyCode != -4 &&
								keyCode != 54 && keyCode != 52 && keyCode != 53 && keyCode != -5 ||
								!inputReady) {
							break;
						}
						switch (keyCode) {
							case -7:
							case -5:
							case 53:
								inputReady = false;
								subState = 0;
								switch (optionsCursor) {
									case 0:
										setState(5);
										subState = 0;
										break;
									case 1:
										soundOn = !soundOn;
										if (!soundOn) {
											stopMidi(currentMidi);
										}
										break;
									case 2:
										inputReady = true;
										showTextBox(currentGraphics, lookupString(47), 2, 1);
										break;
									case 3:
										inputReady = true;
										showTextBox(currentGraphics, lookupString(45), 2, 3);
										break;
									default:
										break;
								}
								break;
							case -6:
								setState(5);
								subState = 0;
								break;
							case -4:
							case 54:
								optionsCursor = (optionsCursor + 1) % 4;
								break;
							case -3:
							case 52:
								optionsCursor--;
								if (optionsCursor < 0) {
									optionsCursor = 3;
								}
								break;
							default:
								break;
						}
						break;
					}
					// Select resumes the question and back ends the application.
					case 7: {
						switch (keyCode) {
							case -7:
							case -5:
							case 53:
								subState = 0;
								setState(5);
								break;
							case -6:
								setState(-1);
								break;
							default:
								break;
						}
						break;
					}
					default:
						break;
				}
				return;
			}
			// Name entry keys are handled by multi-tap in handleNameKey.
			case 6: {
				handleNameKey(keyCode);
				return;
			}
			// Intro: the first key other than -10 shows the text, and select then moves to name
			// entry.
			case 7: {
				if (!introTextShown && keyCode != -10) {
					introTextShown = true;
					return;
				}
				if (keyCode != 53 && keyCode != -5 && keyCode != -7) {
					break;
				}
				setState(6);
				return;
			}
			case WELCOME_SCREEN: {
				// backgroundPiece is dropped and the splash is reloaded if it was released.
				backgroundPiece = null;
				if (splashImage == null) {
					try {
						splashImage = Image.createImage("/splash.png");
					}
					catch (IOException e) {}
				}
				pressedKeys[0] = pressedKeys[1];
				pressedKeys[1] = pressedKeys[2];
				pressedKeys[2] = pressedKeys[3];
				pressedKeys[3] = keyCode;
				// the sequence * # 1 3 toggles the cheats
				if (pressedKeys[0] == 42 && pressedKeys[1] == 35 &&
						pressedKeys[2] == 49 && pressedKeys[3] == 51) {
					cheatsOn = !cheatsOn;
					if (cheatsOn) {
						showTextBox(currentGraphics, lookupString(111), 1, 101);
						return;
					}
					showTextBox(currentGraphics, lookupString(112), 1, 101);
					return;
				}
				switch (keyCode) {
					case -7:
					case -5:
					case 53:
						// Select needs inputReady and 200 ms since the last accepted select.
						if (!inputReady || System.currentTimeMillis() - lastSelectTime < 200L) {
							break;
						}
						lastSelectTime = System.currentTimeMillis();
						inputReady = false;
						onMenuSelect();
						break;
					case -6:
						resetMenu();
						break;
					case -4:
					case 54:
						menuCursor++;
						if (menuCursor >= menuCount) {
							menuCursor = 0;
						}
						break;
					case -3:
					case 52:
						menuCursor--;
						if (menuCursor < 0) {
							menuCursor = menuCount - 1;
						}
						break;
					default:
						break;
				}
				return;
			}
			// Tutorial pages 0 to 11: right and -7 go forward, left and -6 go back, and leaving
			// either end returns to the menu.
			case 9: {
				switch (keyCode) {
					case -7:
					case -4:
					case 54:
						tutorialPage++;
						if (tutorialPage >= 12) {
							tutorialPage = 0;
							setState(WELCOME_SCREEN);
							buildMenu(0);
						}
						break;
					case -6:
					case -3:
					case 52:
						tutorialPage--;
						if (tutorialPage < 0) {
							tutorialPage = 0;
							setState(WELCOME_SCREEN);
							buildMenu(0);
						}
						break;
					default:
						break;
				}
				return;
			}
			// Help pages 0 to 5; stepping past either end returns to the menu.
			case 10: {
				switch (keyCode) {
					case -7:
					case -5:
					case -4:
					case 53:
					case 54:
						helpPage++;
						linesWrapped = false;
						break;
					case -6:
					case -3:
					case 52:
						helpPage--;
						linesWrapped = false;
						break;
					default:
						break;
				}
				if (helpPage <= 5 && helpPage >= 0) {
					break;
				}
				setState(WELCOME_SCREEN);
				subtitleText = lookupString(75);
				return;
			}
			// Message screen: select acts on dialogChoice 1, 2 or 3, and back returns to state 19,
			// 5 or the menu by dialogChoice.
			case 11: {
				if (keyCode != -7 && keyCode != 53 && keyCode != -5 && keyCode != -6) {
					break;
				}
				titleText = "";
				subtitleText = lookupString(75);
				if (keyCode != -7 && keyCode != 53 && keyCode != -5) {
					if (dialogChoice == 10) {
						return;
					}
					if (dialogChoice == 8) {
						setState(19);
						afterResultState = 5;
						deadlineTime = System.currentTimeMillis();
						return;
					}
					if (dialogChoice == 3) {
						setState(5);
						return;
					}
					setState(WELCOME_SCREEN);
					return;
				}
				if (dialogChoice == 1) {
					setState(-1);
				}
				if (dialogChoice == 2) {
					playerName = playerName2;
					resetState();
					setState(6);
					profileSaved = false;
					subtitleText = "";
					winnings = 0L;
					difficulty = 1;
					updateUnlockedCup();
				}
				if (dialogChoice == 3) {
					resetState();
					buildMenu(0);
					setState(WELCOME_SCREEN);
					return;
				}
				break;
			}
			case 17: {
				pressedKeys[0] = pressedKeys[1];
				pressedKeys[1] = pressedKeys[2];
				pressedKeys[2] = pressedKeys[3];
				pressedKeys[3] = keyCode;
				if (cheatsOn) {
					// # followed by three digits jumps to that question
					if (pressedKeys[0] == 35) {
						System.out.println("_pressedKeys[0] == KEY_POUND");
						for (int i = 1; i < 4; i++) {
							if (pressedKeys[i] == -5) {
								pressedKeys[i] = 53;
							}
						}
						// E.g. # 1 2 3 gives question 123, stored as questionIndex 122; a -5 in
						// the digits counts as 5.
						int question = (pressedKeys[1] - 48) * 100 + (pressedKeys[2] - 48) * 10 +
								(pressedKeys[3] - 48);
						if (question <= 850 && question >= 1) {
							showTextBox(currentGraphics, new StringBuffer().append(lookupString(113)).append(question).toString(), 1, 101);
							questionIndex = question - 1;
							jumpToQuestion = true;
						}
					}
					if (keyCode == 42) {
						questionsInOrder = !questionsInOrder;
						if (questionsInOrder) {
							showTextBox(currentGraphics, lookupString(114), 1, 101);
						}
						else {
							showTextBox(currentGraphics, lookupString(115), 1, 101);
						}
					}
					// Key 5 entered as part of a '#' sequence returns early, so it does not start
					// play, and the buffer is cleared once '#' reaches slot 0.
					if (keyCode == 53) {
						for (int i = 1; i < 4; i++) {
							if (pressedKeys[i] == 35) {
								return;
							}
						}
						if (pressedKeys[0] == 35) {
							for (int i = 0; i < 4; i++) {
								pressedKeys[i] = 0;
							}
							return;
						}
					}
				}
				// Play starts only on -7, on 53, or on -5 while showLoading is false. Any other key,
				// including -5 while showLoading is set, falls into this branch.
				if (keyCode != -7 && keyCode != 53 && (keyCode != -5 || showLoading)) {
					if (keyCode == -6) {
						if (savePending) {
							resetState();
						}
						buildMenu(0);
						setState(WELCOME_SCREEN);
						return;
					}
					break;
				}
				backgroundPiece = null;
				// Full energy means a fresh run, so resetState first restores the help options and
				// tips.
				if (energyLevel == 16) {
					resetState();
				}
				hintOffered = false;
				doubleChancePlayed = false;
				timeLimitMs = 31000L;
				clockRunning = false;
				setState(5);
				subState = 0;
				showLoading = true;
				answerShown[1] = false;
				answerShown[2] = false;
				answerShown[3] = false;
				answerShown[4] = false;
				return;
			}
			// Lose screen: select continues from the board, either keeping energy for the one-time
			// retry or paying the checkpoint prize and starting again at 16.
			case 19: {
				if (keyCode != -7 && keyCode != 53 && keyCode != -5) {
					break;
				}
				backgroundImage = null;
				System.gc();
				lastStateChange = System.currentTimeMillis();
				if (energyLevel != 16) {
					if (!retryUsed) {
						retryUsed = true;
					}
					else {
						// Maps the current energy level up to the next checkpoint of 4, 8, 12 or 16. The prize
						// paid is scaleScore(16 - checkpoint). For example, energy 6 gives checkpoint 8 and
						// scaleScore(8), and energy 14 gives scaleScore(0). Energy 0 hits no case, so it gets
						// scaleScore(16).
						int checkpoint = 0;
						switch (energyLevel) {
							case 1:
							case 2:
							case 3:
							case 4:
								checkpoint = 4;
								break;
							case 5:
							case 6:
							case 7:
							case 8:
								checkpoint = 8;
								break;
							case 9:
							case 10:
							case 11:
							case 12:
								checkpoint = 12;
								break;
							case 13:
							case 14:
							case 15:
							case 16:
								checkpoint = 16;
								break;
							default:
								break;
						}
						winnings += scaleScore(16 - checkpoint);
						energyLevel = 16;
					}
				}
				updateUnlockedCup();
				saveSettings();
				setState(17);
				return;
			}
			// Checkpoint or cup screen. The first key after entry is swallowed so that the box can
			// close; the next one rebuilds the buffer and either continues on the board or, after
			// a cup win, pays scaleScore(16) and moves up a cup.
			case 20: {
				if (keyCode != 53 && keyCode != -7 && keyCode != -5) {
					break;
				}
				if (ignoreNextKey) {
					ignoreNextKey = false;
					return;
				}
				backgroundImage = null;
				answerCell = null;
				System.gc();
				// The state 20 screen dropped the buffer, so it is created again here.
				offscreenImage = Image.createImage(REAL_WIDTH, REAL_HEIGHT);
				screenGraphics = offscreenImage.getGraphics();
				updateUnlockedCup();
				if (energyLevel == 0) {
					resetState();
					winnings += scaleScore(16);
					updateUnlockedCup();
					difficulty++;
					saveSettings();
					// Past difficulty 3 the game is complete. The old gameCompleted is kept in
					// messageShown before gameCompleted is set.
					if (difficulty > 3) {
						buildMenu(0);
						messageShown = gameCompleted;
						gameCompleted = true;
						if (gameState != 24) {
							setState(WELCOME_SCREEN);
							return;
						}
						break;
					}
					if (gameState != 24) {
						typedLength = 0;
						scrollX = 171;
						setState(24);
						showLoading = true;
						needsRedraw = true;
						curAnswer = 5;
						return;
					}
					break;
				}
				saveSettings();
				setState(17);
				showLoading = true;
				needsRedraw = true;
				subState = 0;
				return;
			}
			// Shoot-out: back offers to quit only when the shoot-out came from the menu; keys 1 to
			// 4 and 6 either start charging a kick or choose a dive.
			case 21: {
				switch (keyCode) {
					case -6:
						if (shootoutFrom == WELCOME_SCREEN) {
							showTextBox(currentGraphics, lookupString(47), 2, 1);
							System.gc();
						}
						return;
					case 49:
					case 50:
					case 51:
					case 52:
					case 54: {
						// On a player kick, the press starts charging from step 0; keyReleased
						// picks the direction.
						if (kickCount % 2 == 0) {
							charging = true;
							chargeTicks = 2;
							kickStep = 0;
							return;
						}
						// On a save, the key is the dive, e.g. 54 gives 6; the computer's power
						// and shot are then rolled.
						keeperDive = keyCode - 49 + 1;
						pickShotPower();
						rollComputerShot();
						setBallSteps(shotDirection);
						kickStep = 0;
						switch (keeperDive) {
							case 1:
								keeperFrame = 3;
								break;
							case 2:
								keeperFrame = 5;
								break;
							case 3:
								keeperFrame = 4;
								break;
							case 4:
								keeperFrame = 3;
								break;
							case 5:
								keeperFrame = 2;
								break;
							case 6:
								keeperFrame = 4;
								break;
							default:
								break;
						}
						return;
					}
					default:
						return;
				}
			}
			// Text box: what each key does depends on dialogArg, and most choices return to
			// lastState.
			case 23: {
				switch (dialogArg) {
					case 1:
						switch (keyCode) {
							case -7:
							case -5:
							case 53:
								buildMenu(0);
								System.out.println("Back to mm");
								setState(WELCOME_SCREEN);
								// Leaving from the shoot-out releases both sprites.
								if (lastState == 21) {
									keeperSprite = null;
									kickerSprite = null;
									System.gc();
								}
								break;
							case -6:
								setState(lastState);
								System.out.println(new StringBuffer().append("in confirm exit").append(gameState).toString());
								break;
							default:
								break;
						}
						break;
					case 2:
						switch (keyCode) {
							case -7:
							case -5:
							case 53:
								playerName = playerName2;
								resetState();
								setState(6);
								profileSaved = false;
								subtitleText = "";
								winnings = 0L;
								difficulty = 1;
								updateUnlockedCup();
								selectedCup = 1;
								break;
							case -6:
								setState(lastState);
								break;
							default:
								break;
						}
						break;
					case 3:
						switch (keyCode) {
							case -7:
							case -5:
							case 53:
								setState(-1);
								break;
							case -6:
								setState(lastState);
								break;
							default:
								break;
						}
						break;
					// Back from this box only returns; select sets difficulty to 4 minus curAnswer
					// and restarts at full energy.
					case 11:
						switch (keyCode) {
							case -7:
							case -5:
							case 53:
								setState(lastState);
								difficulty = (byte) (4 - curAnswer);
								energyLevel = 16;
								needsRedraw = true;
								break;
							case -6:
								setState(lastState);
								break;
							default:
								break;
						}
						break;
					// Sound prompt at startup: select turns sound on and plays tune 0, back turns
					// it off; then intro if no profile, else state 6, which goes on to the menu.
					case 12: {
						boolean answered = false;
						switch (keyCode) {
							case -7:
							case -5:
							case 53:
								soundOn = true;
								answered = true;
								playFeedback(0);
								break;
							case -6:
								soundOn = false;
								answered = true;
								break;
							default:
								break;
						}
						if (answered) {
							if (!profileSaved) {
								setState(7);
								break;
							}
							setState(6);
						}
						break;
					}
					// Info boxes close on any key; after a shoot-out kick they also end the series
					// or move to the next kick.
					case 101:
					case 102:
						setState(lastState);
						ignoreNextKey = false;
						// When the shoot-out has finished, control returns to the state it was entered from.
						// Otherwise a pending turn is advanced.
						if (lastState == 21 && shootoutOver) {
							setState(shootoutFrom);
							clockRunning = true;
							lastStateChange = System.currentTimeMillis();
							keeperSprite = null;
							kickerSprite = null;
							showLoading = true;
							System.gc();
							break;
						}
						if (lastState == 21 && turnPending) {
							kickCount++;
							turnPending = false;
							resetKick();
						}
						break;
					default:
						break;
				}
				return;
			}
			// Cup selection: left and up turn one way, right and down the other, back returns to
			// the menu, and select starts an unlocked cup with fresh help options.
			case 24: {
				if (keyCode != -7 && keyCode != 53 && keyCode != -5) {
					if (keyCode == -6) {
						setState(WELCOME_SCREEN);
						needsRedraw = true;
					}
					// Cup selection wraps over 1 to 3 in both directions. Setting carouselStep restarts the
					// turn animation, turningLeft sets its direction, and typedLength and scrollX restart
					// the text.
					if (keyCode == -3 || keyCode == 52 || keyCode == -1 || keyCode == 50) {
						selectedCup--;
						if (selectedCup <= 0) {
							selectedCup = 3;
						}
						carouselStep = 4;
						turningLeft = true;
						typedLength = 0;
						scrollX = 171;
					}
					if (keyCode != -4 && keyCode != 54 && keyCode != -2 && keyCode != 56) {
						break;
					}
					selectedCup++;
					if (selectedCup > 3) {
						selectedCup = 1;
					}
					carouselStep = 4;
					turningLeft = false;
					typedLength = 0;
					scrollX = 171;
					return;
				}
				// A cup above unlockedCup cannot be started.
				if (selectedCup > unlockedCup) {
					return;
				}
				doubleChanceUsed = false;
				savePending = false;
				jokers[0] = true;
				jokers[1] = true;
				jokers[2] = true;
				resetState();
				setState(17);
				splashImage = null;
				System.gc();
				needsRedraw = true;
				difficulty = selectedCup;
				return;
			}
			default:
				break;
		}
	}

	@Override
	public final void keyReleased(final int keyCode) {
		switch (gameState) {
			case 21: {
				// A release is accepted only while charging and kickCount is even.
				// Clearing charging limits it to one release per kick.
				if (!charging) {
					return;
				}
				if (kickCount % 2 != 0) {
					break;
				}
				charging = false;
				// Advanced even for unlisted keys, which keep the previous shotDirection. Starts
				// at -1, so the first accepted release makes it 0.
				++kickStep;
				// number keys 1-4 and 6 select a value
				switch (keyCode) {
					case 49: {
						shotDirection = 1;
						break;
					}
					case 50: {
						shotDirection = 2;
						break;
					}
					case 51: {
						shotDirection = 3;
						break;
					}
					case 52: {
						shotDirection = 4;
						break;
					}
					case 54: {
						shotDirection = 6;
						break;
					}
					default: {
						break;
					}
				}
				rollKeeperDive();
				setBallSteps(shotDirection);
				// keeperDive -1 or 0 leaves keeperFrame unchanged.
				switch (keeperDive) {
					case 1: {
						keeperFrame = 3;
						return;
					}
					case 2: {
						keeperFrame = 5;
						return;
					}
					case 3: {
						keeperFrame = 4;
						return;
					}
					case 4: {
						keeperFrame = 3;
						return;
					}
					case 5: {
						keeperFrame = 2;
						return;
					}
					case 6: {
						keeperFrame = 4;
						break;
					}
					default: {
						break;
					}
				}
				break;
			}
			default: {
				break;
			}
		}
	}

	/**
	 * Makes the canvas current again if it was sent to the background, then asks for a repaint.
	 */
	public final void restoreDisplay() {
		if (inBackground) {
			inBackground = false;
			Display.getDisplay(cMIDlet.instance).setCurrent(this);
		}
		this.repaint();
	}

	/**
	 * Marks the canvas as in the background, so run stops drawing until restoreDisplay.
	 */
	public static void requestRestore() {
		inBackground = true;
	}

	/**
	 * Setting -1 ends run's loop, which saves and closes the application.
	 */
	public static void stopGame() {
		gameState = -1;
	}

	/**
	 * Frame loop on its own thread: each pass runs updateState and repaints synchronously while
	 * the canvas is visible and drawRequested is set, then waits out frameDelay. Screens that
	 * clear drawRequested stay still until a key press sets it again.
	 */
	@Override
	public final void run() {
		MainCanvas.lastSelectTime = System.currentTimeMillis();
		while (gameState != -1) {
			final long currentTimeMillis = System.currentTimeMillis();
			// On the first pass lastFrameTime is still 0, so n becomes 0 and displayTimeoutMs
			// keeps its value.
			if (MainCanvas.firstFrame) {
				int n = (int)(currentTimeMillis - MainCanvas.lastFrameTime);
				if (MainCanvas.lastFrameTime == 0L) {
					n = 0;
					MainCanvas.lastFrameTime = System.currentTimeMillis();
				}
				MainCanvas.displayTimeoutMs -= n;
				if (MainCanvas.displayTimeoutMs < 0L) {
					MainCanvas.displayTimeoutMs = 0L;
				}
				MainCanvas.firstFrame = false;
			}
			MainCanvas.lastFrameTime = currentTimeMillis;
			if (!MainCanvas.inBackground && MainCanvas.drawRequested) {
				this.updateState();
				this.repaint();
				this.serviceRepaints();
			}
			try {
				// The wait spins with yields until 100 ms have passed since the pass began.
				while (System.currentTimeMillis() - currentTimeMillis < MainCanvas.frameDelay) {
					Thread.yield();
				}
			}
			catch (Exception ex) {}
		}
		// On exit the progress is saved, the sound thread is closed and the MIDlet is destroyed.
		saveSettings();
		MainCanvas.soundThread.close();
		cMIDlet.instance.destroyApp(true);
	}

	private static void rollKeeperDive() {
		if (keeperDive == 0) {
			// Only rolls when keeperDive is still 0. An odd kickCount forces -1, otherwise a value
			// from 1-6 with 5 mapped to 6, so the same value set as the keys.
			keeperDive = ((kickCount % 2 != 0) ? -1 : Math.abs(random.nextInt()) % 5 + 1);
			if (keeperDive == 5) {
				++keeperDive;
			}
			// shotPower 0 is raised to 1 and falls into case 1.
			switch (shotPower) {
				case 0: {
					shotPower = 1;
				}
				case 1: {
					// The remainder is signed, from -99 to 99, so negative draws also count as
					// under 75.
					if (random.nextInt() % 100 < 75) {
						keeperDive = ((kickCount % 2 != 0) ? -1 : shotDirection);
					}
					shotKind = 1;
					return;
				}
				case 2: {
					if (Math.abs(random.nextInt() % 100) < 40) {
						keeperDive = ((kickCount % 2 != 0) ? -1 : shotDirection);
					}
					shotKind = 1;
					return;
				}
				case 3: {
					shotKind = 1;
					return;
				}
				case 5: {
					shotKind = 3;
					return;
				}
				case 4: {
					// 0-24 sets shotKind 2, 25-35 sets shotKind 3, 36-40 copies shotDirection, and
					// 41-99 rerolls until keeperDive differs from shotDirection.
					final int roll = Math.abs(random.nextInt() % 100);
					if (roll >= 0 && roll < 25) {
						shotKind = 2;
						return;
					}
					if (roll >= 25 && roll <= 35) {
						shotKind = 3;
						return;
					}
					if (roll >= 35 && roll <= 40) {
						keeperDive = shotDirection;
						shotKind = 1;
						return;
					}
					keeperDive = shotDirection;
					// Only reached for the last 59 rolls; the loop cannot spin forever: an odd
					// kickCount gives -1, and an even one has four other values to reach.
					while (keeperDive == shotDirection) {
						keeperDive = ((kickCount % 2 != 0) ? -1 : (Math.abs(random.nextInt()) % 5 + 1));
						if (keeperDive == 5) {
							++keeperDive;
						}
					}
					shotKind = 1;
					return;
				}
				default: {
					return;
				}
			}
		}
	}

	/**
	 * Rolls the computer's shot when the player keeps goal: a random direction that, at low power,
	 * often matches the keeper's dive, so the save succeeds.
	 */
	private static void rollComputerShot() {
		shotDirection = Math.abs(random.nextInt()) % 5 + 1;
		if (shotDirection == 5) {
			++shotDirection;
		}
		switch (shotPower) {
			case 0:
			case 1: {
				// The signed remainder makes this branch more likely than 75 in 100.
				if (random.nextInt() % 100 < 75) {
					shotDirection = keeperDive;
					shotKind = 1;
					return;
				}
				shotKind = 1;
				return;
			}
			case 2: {
				if (random.nextInt() % 100 < 40) {
					shotDirection = keeperDive;
					shotKind = 1;
					return;
				}
				shotKind = 1;
				return;
			}
			case 3: {
				shotKind = 1;
				return;
			}
			// Power 4 and 5 give shot kind 3, which isGoal never counts.
			case 4:
			case 5: {
				shotKind = 3;
			}
			default: {
			}
		}
	}

	private static void pickShotPower() {
		// Picks phases 1-5 with weights 10, 20, 40, 20 and 10 percent. Math.abs of the remainder
		// keeps it within 0-99.
		final int roll = Math.abs(random.nextInt() % 100);
		if (roll < 10) {
			shotPower = 1;
			return;
		}
		if (roll >= 10 && roll < 30) {
			shotPower = 2;
			return;
		}
		if (roll >= 30 && roll < 70) {
			shotPower = 3;
			return;
		}
		if (roll >= 70 && roll < 90) {
			shotPower = 4;
			return;
		}
		if (roll >= 90) {
			shotPower = 5;
		}
	}

	private static void setBallSteps(final int direction) {
		// shotKind 2 pushes the offset 2 pixels further out and shotKind 3 pushes it 4 further.
		// For example, value 1 with shotKind 3 gives ballStepX -10 and ballStepY -10.
		final int spread = ((shotKind == 2) ? 2 : 0) + ((shotKind == 3) ? 4 : 0);
		// Values 1-3 sit on the upper row (ballStepY -10) and 4 and 6 on the lower row (-6). Any
		// other value leaves the steps unchanged.
		switch (direction) {
			case 1: {
				ballStepX = -6 - spread;
				ballStepY = -10;
				return;
			}
			case 2: {
				ballStepX = 0;
				ballStepY = -10 - spread;
				return;
			}
			case 3: {
				ballStepX = 6 + spread;
				ballStepY = -10;
				return;
			}
			case 4: {
				ballStepX = -6 - spread;
				ballStepY = -6;
				return;
			}
			case 6: {
				ballStepX = 6 + spread;
				ballStepY = -6;
				break;
			}
			default: {
			}
		}
	}

	/**
	 * Draws a title in font 1 in a highlight colour, then the body wrapped to 29 chars below it.
	 */
	private static void drawHelpEntry(final int titleId, final int bodyId, final int titleX, final int titleY, final int bodyX, final int bodyY, final int buffer) {
		setPaletteEntries(1, -16777216, -13310);
		drawText(MainCanvas.currentGraphics, 1, titleX, titleY, lookupString(titleId), 0);
		setPaletteEntries(1, -16777216, -1);
		// Wraps to width 29 into lineBuffers[buffer], so buffer must be in 0-9.
		wrapTextLines(lookupString(bodyId) + " ", 29, buffer);
		final String body = new String(MainCanvas.lineBuffers[buffer]);
		drawWrappedText(MainCanvas.currentGraphics, body, bodyX, bodyY, 1);
	}

	/**
	 * Fills the screen with diagonal lines every 2 pixels, first across the top-right part, then
	 * the bottom-left part.
	 */
	private static void drawBackgroundGrid(final Graphics graphics) {
		graphics.setColor(5769224);
		for (int i = 0; i <= 176; i += 2) {
			graphics.drawLine(i, 0, 176, 176 - i);
		}
		for (int j = 0; j <= 204; j += 2) {
			graphics.drawLine(0, j, 204 - j, 204);
		}
		graphics.setColor(0);
	}

	/**
	 * Draws one frame for gameState. A state may return early, and the shared tail draws the
	 * bottom texts, the free-memory overlay and the return to a dialog.
	 */
	public final void paint(Graphics g) {
		currentGraphics = g;
		drawRequested = true;

		// black border around the 176x204 play area
		currentGraphics.translate(-currentGraphics.getTranslateX(),
				-currentGraphics.getTranslateY());
		currentGraphics.setColor(0, 0, 0);
		currentGraphics.fillRect(0, 0, 208, 2);
		currentGraphics.fillRect(0, 206, 208, 2);
		currentGraphics.fillRect(0, 0, 16, 208);
		currentGraphics.fillRect(192, 0, 16, 208);

		currentGraphics.translate(16, 2);
		currentGraphics.setClip(0, 0, REAL_WIDTH, REAL_HEIGHT);

		try {

			switch (gameState) {

				// State 1 runs once: it clears to white, loads the logo and falls through into
				// state 2 in the same frame.
				case 1:
					updateNotification();
					LevelData.graphics = g;
					g.setClip(0, 0, REAL_WIDTH, REAL_HEIGHT);
					g.setColor(0xffffff);
					g.fillRect(0, 0, REAL_WIDTH, REAL_HEIGHT);

					if (digitImages == null) {
						digitImages = new Image[150];
						logoSprite = new LevelData();
						logoSprite.load("/logo1", true, true, true);
					}

					// Falls through, so the star intro starts in this frame.
					setState(2);
				case 2:

					if (clearNextFrame) {
						currentGraphics.setColor(0x000000);
						currentGraphics.fillRect(0, 0, REAL_WIDTH, REAL_HEIGHT);

						clearNextFrame = false;
					}
					frameCounter++;
					currentGraphics = g;
					drawStarIntro();

					// Saved settings are read during the intro, on frame 10.
					if (frameCounter == 10) {
						loadSettings();
					}

					// After frame 43 the loading screen follows and the intro logo is released.
					if (frameCounter > 43) {

						setState(3);
						logoSprite = null;
					}
					break;

				// Startup loading, one introStep per frame under the logo with a progress bar:
				// strings, buffer, fonts and glyph table, tunes, splash, then the random seed and
				// the sound prompt.
				case 3:

					if (introStep == -1) {
						introStep = 1;
					}
					currentGraphics.setColor(0x000000);
					currentGraphics.fillRect(0, 0, REAL_WIDTH, REAL_HEIGHT);

					if (logoSprite == null) {
						logoSprite = new LevelData();
						logoSprite.load("/logo1", true, true, true);
					}

					LevelData.graphics = g;
					logoSprite.draw(0, 0, 82, 0);

					switch (introStep) {

						case 1:
							// A failed read leaves a zero-filled buffer, so the count is 0 and
							// every lookupString falls back.
							loadLevelData();
							// The first two bytes hold a little-endian 16-bit length, e.g. 0x10,
							// 0x27 gives 0x2710 = 10000. The short cast makes values of 0x8000 and
							// above negative. The payload starts at offset 2, so stringFile
							// must hold at least 77856 + 2 bytes or the copy throws.
							stringCount = (short) ((stringFile[0] & 0xFF) + ((stringFile[1] & 0xFF) << 8));
							stringData = new byte[77856];
							System.arraycopy(stringFile, 2, stringData, 0,
									stringData.length);
							stringFile = null;
							System.gc();
							drawProgressBar(g, 10);
							introStep++;
							break;

						case 2:
							drawProgressBar(g, 20);
							// This is an off-screen buffer the size of the play area. Later
							// screens compose into screenGraphics and copy it to the screen in one
							// drawImage.
							offscreenImage = Image.createImage(REAL_WIDTH, REAL_HEIGHT);
							screenGraphics = offscreenImage.getGraphics();
							introStep++;
							break;

						case 3:
							drawProgressBar(g, 30);
							introStep++;
							break;

						case 4:
							drawProgressBar(g, 40);

							if (fonts == null) {
								fonts = new LevelData[2];
								fonts[0] = new LevelData("/fontmid", 4, 6, true, true, false);
								fonts[1] = new LevelData("/font5", 4, 6, true, true, false);
								initCharTable();
							}
							introStep++;
							break;

						case 5:
							drawProgressBar(g, 50);
							// At most 20000 bytes are taken, and midiData is trimmed to the count
							// read. If the stream cannot be opened or read, sr stays 20000. An
							// empty stream gives -1, which makes the array size negative; that
							// throws to the outer catch, and this step runs again on the next frame.
							byte[] tmp = new byte[20000];
							InputStream is = "a".getClass().getResourceAsStream("/f.mid");
							int sr = 20000;
							try {
								sr = readInto(is, tmp);
								is.close();
							} catch (Exception ex) {
							}
							midiData = new byte[sr];
							System.arraycopy(tmp, 0, midiData, 0, midiData.length);
							System.gc();
							introStep++;
							break;

						case 6:
							drawProgressBar(g, 80);
							try {
								splashImage = Image.createImage("/splash.png");
							} catch (Exception ex) {
							}
							introStep++;
							break;

						case 7:
							drawProgressBar(g, 100);
							introStep++;
							// State 26 shows the sound prompt on the next frame.
							setState(26);

							// seed from the current time with its two halves swapped
							long d = System.currentTimeMillis();
							long s = ((d & ~0L) << 32) | ((d & 0xFFFFFFFF00000000L) >>> 32);
							random.setSeed(s);
							break;
					}

					// The loading steps must not clear the screen on a later hide.
					clearNextFrame = false;
					break;

				// Question screen: load the question and buffer once, show the tips, reveal the
				// answers, then each frame copy the buffer and draw the clock, cursor and subState
				// overlay.
				case 5:
					titleText = lookupString(80);
					subtitleText = "";
					judgedAnswer = 0;

					// When set, this frame draws only the header and returns. Clearing
					// showLoading makes the next frame load the round and background.
					if (showLoading) {
						drawLoading(currentGraphics);
						isBackgroundReady = false;
						showLoading = false;
						return;
					}

					if (!isBackgroundReady) {
						// Load failures are printed and swallowed so the frame still draws.
						// questionDrawn is then cleared so the question gets drawn into the buffer.
						try {
							// After a double chance the same question stays: loadQuestion is
							// skipped and only the background is rebuilt.
							if (!doubleChancePlayed) {
								loadQuestion(getQuestionLevel());
							}
						} catch (Exception ex) {
							System.out.println("Exceptie!" + ex);
						}
						try {
							loadBackground();
						} catch (Exception ex) {
							System.out.println("Exceptieeeeeeeeeeeeeeee " + ex);
						}
						questionDrawn = false;
					}

					// For a new profile, the first question frame shows tip 38 over the buffer and
					// returns; the box runs as state 23 until it is closed.
					if (firstQuestionTip) {
						currentGraphics.drawImage(offscreenImage, 0, 0, g.TOP | g.LEFT);
						showTextBox(currentGraphics, lookupString(38), 1, 101);
						firstQuestionTip = false;
						return;
					}

					// When energyLevel first reaches 8 or less, tip 134 appears once per run,
					// because resetState clears halfwayTipShown.
					if (energyLevel <= 8 && !halfwayTipShown && subState == 0) {
						currentGraphics.drawImage(offscreenImage, 0, 0, g.TOP | g.LEFT);
						showTextBox(currentGraphics, lookupString(134), 1, 102);
						halfwayTipShown = true;
						return;
					}

					// One-time question draw. questionShownMs set here is the zero point for the
					// answer reveal, the timer and the 20-second checks. After the double chance
					// it keeps the earlier value.
					if (!questionDrawn) {

						drawQuestion(screenGraphics);
						if (!doubleChancePlayed) {
							playFeedback(1);
							questionShownMs = System.currentTimeMillis();
						}
						questionDrawn = true;
					}

					inputReady = false;
					helpBoxEnabled = false;

					// reveal the four answers one per second
					if (!answerShown[1] && System.currentTimeMillis()
							- questionShownMs > 1000 || doubleChancePlayed) {
						// && binds tighter than ||. After the double chance, all four answers are
						// redrawn on every frame. Otherwise each is drawn once, at 1, 2, 3 and 4
						// seconds after questionShownMs. Index 0 of answerShown is never used.
						drawAnswerOption(screenGraphics, 1);
						answerShown[1] = true;
					}
					if (!answerShown[2] && System.currentTimeMillis()
							- questionShownMs > 2000 || doubleChancePlayed) {
						drawAnswerOption(screenGraphics, 2);
						answerShown[2] = true;
					}
					if (!answerShown[3] && System.currentTimeMillis()
							- questionShownMs > 3000 || doubleChancePlayed) {
						drawAnswerOption(screenGraphics, 3);
						answerShown[3] = true;
					}
					if (!answerShown[4] && System.currentTimeMillis()
							- questionShownMs > 4000 || doubleChancePlayed) {
						drawAnswerOption(screenGraphics, 4);
						answerShown[4] = true;
						scrollPause = 5;
					}

					// After 5 seconds, or at once after the double chance, buttons and the overlay are
					// enabled.
					if (System.currentTimeMillis() - questionShownMs > 5000 || doubleChancePlayed) {
						inputReady = true;
						helpBoxEnabled = true;
					}

					// useFiftyFifty sets this after repainting the answer cells, so the referee
					// and kit pictures are drawn again over them.
					if (redrawPictures) {
						drawRefereeLayout(screenGraphics, 0x80, 0x50, currentCode);
						drawKit(screenGraphics, currentCode);
						redrawPictures = false;
					}

					currentGraphics.drawImage(offscreenImage, 0, 0, g.TOP | g.LEFT);

					// Questions over five lines are rewrapped into lineBuffers[1] and drawn
					// straight to the screen each frame, clipped to the question cell and offset
					// by scrollOffset; the coach and fans texts stop this.
					if (questionLines > 5 && coachAnswer == 0 && answerStatus[0] == 0
							&& System.currentTimeMillis() - questionShownMs > 0) {
						questionLines = wrapTextLines(labels[0], 20, 1);
						String s = new String(lineBuffers[1]);
						resetFontColors();

						g.setClip(6, 8, 176, 55);
						drawWrappedText(g, s, 6, 8 + scrollOffset, 1);
						g.setClip(0, 0, REAL_WIDTH, REAL_HEIGHT);

						// scroll long question text up and down
						if (scrollEnabled) {

							// Once scrollPause reaches 0, the text moves scrollStep pixels per
							// frame. At either end it reverses and pauses for 5 frames. The bottom
							// end is -11 px per line beyond five, e.g. 8 lines gives -33.
							if (scrollPause > 0) {
								scrollPause--;
							}
							if (scrollPause == 0) {
								scrollOffset += scrollStep;
							}
							if (scrollPause == 0
									&& (scrollOffset >= 0 || scrollOffset <= -11 * (questionLines - 5))) {
								scrollStep = -scrollStep;
								scrollPause = 5;
							}
						}
						linesWrapped = true;
					}

					drawTimer();

					long al = 0L;

					// Between 20 and 21 seconds after the question appears, the help icons are
					// redrawn on every other frame, so they blink.
					if ((al = System.currentTimeMillis() - questionShownMs) > 20000 && al < 21000) {

						if (blinkTicks++ % 2 == 0) {
							drawLifelineIcons(g, false, 0);
						}
					}

					// The cursor and help box are drawn on the screen over the buffer copy, not
					// into the buffer.
					drawOptionPanel();

					switch (subState) {

						// Normal answering. The title follows curAnswer 5 to 8, and any other
						// value gets the default text.
						case 0:
							String title;
							scrollEnabled = true;

							switch (curAnswer) {
								case 5:
									title = lookupString(129);
									break;
								case 6:
									title = lookupString(130);
									break;
								case 7:
									title = lookupString(131);
									break;
								case 8:
									title = lookupString(132);
									break;
								default:
									title = lookupString(133);
									break;
							}

							drawText(g, 0, 88, 196, title, 2);
							break;

						// Result animation: the clock stops while drawResultIcon runs;
						// updateState's keyPressed(0) moves on after 18 ticks.
						case 2:
							scrollEnabled = false;
							clockRunning = false;
							drawResultIcon(resultText);
							resetFontColors();
							break;

						// Message over the question, with strings 54 and 55 in the bar.
						case 3:
							scrollEnabled = false;
							titleText = lookupString(54);
							subtitleText = lookupString(55);
							drawWrappedMessage();
							break;

						case 4:
							// After the double chance without shootoutWon, the highlight is skipped and
							// state 12 follows at once.
							if (doubleChancePlayed && !shootoutWon) {
								scrollEnabled = false;
								setState(12);
								judgedAnswer = chosenAnswer;
								break;
							} else {
								shootoutWon = false;
							}
							scrollEnabled = false;
							if (blinkCounter++ % 2 == 0) {
								setPaletteEntries(0, 0xffffffff, 0xff43095e);
							} else {
								resetFontColors();
							}

							drawAnswerOption(g, chosenAnswer);
							resetFontColors();

							if (System.currentTimeMillis() - deadlineTime > 1000) {
								setState(12);
								judgedAnswer = chosenAnswer;
							}
							break;

						// After a loss, the correct answer blinks for one second from
						// deadlineTime, then the lose screen follows.
						case 5:
							scrollEnabled = false;

							if (blinkCounter++ % 2 == 0) {
								setPaletteEntries(0, 0xffffff00, 0xff000000);
							} else {
								resetFontColors();
							}
							curAnswer = correctAnswer;
							drawAnswerOption(g, correctAnswer);
							resetFontColors();
							if (System.currentTimeMillis() - deadlineTime > 1000) {
								setState(19);
							}
							break;

						case 6:
							scrollEnabled = false;
							String[] m = {lookupString(136),
									lookupString(93),
									lookupString(137),
									lookupString(89)};

							// optionsCursor is the option index 0 to 3. Option 1
							// gets the sound on or off text appended.
							if (optionsCursor == 1) {
								m[optionsCursor] = lookupString(93) + (soundOn
										? lookupString(102)
										: lookupString(103));
							}
							drawDialog(m[optionsCursor], "", lookupString(138));
							bounceTicks++;
							// bounce offset for the arrows around the option
							int i = bounceTicks % 8;

							if (i == 5) {
								i = 3;
							}

							if (i == 6) {
								i = 2;
							}

							if (i == 7) {
								i = 1;
							}

							fonts[1].setText(m[optionsCursor]);
							// The arrows sit half of LevelData.width plus 7 px and the bounce
							// offset either side of the centre x = 88.
							drawText(currentGraphics, 1, 88 - i - LevelData.width / 2 - 7, 85, "((", 1);
							fonts[1].setText(m[optionsCursor]);
							drawText(currentGraphics, 1, 88 + i + (LevelData.width / 2) + 7, 85, "))", 0);
							break;

						case 7:
							scrollEnabled = false;
							drawDialog(lookupString(45), lookupString(127), lookupString(128));
							break;

						case 8:

							// After the double chance. With shootoutWon set, the correct answer is chosen;
							// otherwise a neighbouring wrong one is (2 if the correct answer is 1,
							// else one less). Key code -5 is then passed to keyPressed as if it
							// had been pressed.
							if (doubleChancePlayed && shootoutWon) {
								subState = 0;
								curAnswer = correctAnswer;
								inputReady = true;
								active = true;
								keyPressed(-5);
								break;
							}
							if (doubleChancePlayed && !shootoutWon) {
								subState = 0;
								curAnswer = correctAnswer == 1
										? correctAnswer + 1
										: correctAnswer - 1;

								inputReady = true;
								active = true;
								keyPressed(-5);
							}
							break;

						default:
							break;
					}

					// The hint offer appears only after 20 seconds, with hints left, while
					// hintOffered is false and no dialog is open. Because && binds tighter, the last
					// test is the whole group of double chance not used and energy at or below 8.
					// Setting hintOffered stops it repeating.
					if (al > 20000 && lifelineHintsLeft > 0 && !hintOffered && 0 == subState) {

						if (jokers[0] || jokers[1]
								|| jokers[2] || !doubleChanceUsed && energyLevel <= 8) {
							showTextBox(g, lookupString(39), 1, 101);
							lifelineHintsLeft--;
							hintOffered = true;
						}
					}
					break;

				// Name entry screen: prompt string 17, split at '|', a framed line with the typed
				// text and caret, and bottom texts that depend on the length typed.
				case 6:
					drawHud();

					if (!profileSaved) {
						try {
							g.drawImage(splashImage, 0, 0, g.TOP | g.LEFT);
							drawBackgroundGrid(g);
						} catch (Exception ex) {
						}
						int sepa = 0;

						if ((sepa = lookupString(17).indexOf('|')) == -1) {
							drawText(currentGraphics, 1, 88, 55, lookupString(17), 2);
						} else {
							drawText(currentGraphics, 1, 88, 45, lookupString(17).substring(0, sepa), 2);
							drawText(currentGraphics, 1, 88, 55, lookupString(17).substring(sepa + 1), 2);
						}
						// The input box sits at (42, 81), 92 by 26, with the text centred at y 90.
						drawFrame(g, 0, 42, 81, 92, 26);

						drawText(g, 1, 88, 90, inputText, 2);
						drawCursor(g);

						// "DUMMY" is the initial playerName, so a nonzero compare means a name has
						// been set. The right label appears once nameLength reaches minNameLength.
						if (playerName.compareTo("DUMMY") != 0) {

							setMessages(g, nameLength > 0 ? lookupString(79) : lookupString(83), nameLength >= minNameLength ? lookupString(77) : "");
						} else {

							setMessages(g, nameLength > 0 ? lookupString(79) : "", nameLength >= minNameLength ? lookupString(77) : "");
						}
					} else {
						// Once the profile is saved, this screen hands over to the menu.
						setState(WELCOME_SCREEN);
						buildMenu(0);
					}

					break;

				case 7:
					drawHud();

					try {
						g.drawImage(splashImage, 0, 0, g.TOP | g.LEFT);
					} catch (Exception ex) {
					}

					// After the first key, intro string 1 is wrapped at 30 chars into
					// lineBuffers[0] once and drawn over the grid; before that, string 95 is the
					// prompt.
					if (introTextShown) {
						drawBackgroundGrid(g);
						titleText = "";
						subtitleText = lookupString(78);

						if (!linesWrapped) {
							wrapTextLines(new StringBuffer()
									.append(lookupString(1)).append(" ").toString(),
									30, 0);
						}
						String in = new String(lineBuffers[0]);
						drawWrappedText(currentGraphics, in, 5, 40, 1);
						linesWrapped = true;
						break;
					}
					int sepa = 0;

					if ((sepa = lookupString(95).indexOf('|')) == -1) {
						drawText(g, 1, 88, 174, lookupString(95), 2);
					} else {
						drawText(g, 1, 88, 164, lookupString(95).substring(0, sepa), 2);
						drawText(g, 1, 88, 174, lookupString(95).substring(sepa + 1), 2);
					}
					break;

				case WELCOME_SCREEN:
					drawMenu();
					break;

				case 9:
					drawTutorialPage();
					break;

				// Help pages 0 to 5, each made of one to three title and body entries from strings
				// 0 to 16.
				case 10:
					g.drawImage(splashImage, 0, 0, g.TOP | g.LEFT);
					drawBackgroundGrid(g);
					titleText = lookupString(76);
					subtitleText = lookupString(77);

					switch (helpPage) {
						case 0:
							drawHelpEntry(0, 1, 5, 10, 5, 30, 0);
							break;

						case 1:
							drawHelpEntry(2, 3, 5, 20, 5, 55, 0);
							break;

						case 2:
							drawHelpEntry(2, 4, 5, 20, 5, 55, 0);
							break;

						case 3:
							drawHelpEntry(5, 6, 5, 30, 5, 42, 0);
							drawHelpEntry(7, 8, 5, 123, 5, 135, 1);
							break;

						case 4:
							drawHelpEntry(9, 10, 5, 20, 5, 32, 0);
							drawHelpEntry(11, 12, 5, 64, 5, 76, 1);
							drawHelpEntry(13, 14, 5, 133, 5, 145, 2);
							break;

						case 5:
							drawHelpEntry(15, 16, 5, 20, 5, 55, 0);
							subtitleText = lookupString(80);
							break;
					}

					linesWrapped = true;
					// The page stays still until a key press.
					drawRequested = false;
					break;

				// Message screen: a green strip at y 194 and the wrapped message with strings 54
				// and 55.
				case 11:
					currentGraphics.setColor(0x339933);
					currentGraphics.fillRect(0, 178 + 16, 176, 10);
					titleText = lookupString(54);
					subtitleText = lookupString(55);
					drawWrappedMessage();
					break;

				case 16:
					drawResultIcon(resultText);
					resetFontColors();
					break;

				// Ranks board; the buffer is created if missing, and a loading frame comes first
				// when showLoading is set.
				case 17:

					if (offscreenImage == null) {
						offscreenImage = Image.createImage(REAL_WIDTH, REAL_HEIGHT);
						screenGraphics = offscreenImage.getGraphics();
					}
					questionReady = false;

					if (showLoading) {
						drawLoading(currentGraphics);
						needsRedraw = true;
						showLoading = false;
						return;
					}

					titleText = lookupString(80);
					subtitleText = "";

					// The subtitle is string 78 during a run and 82 at full energy, unless a save
					// is pending.
					if (!savePending) {

						if (energyLevel != 16) {
							subtitleText = lookupString(78);
						} else {
							subtitleText = lookupString(82);
						}
					}

					drawRanksBoard();
					break;

				// Lose screen: lose.png is loaded once after releasing images, with text 40 when
				// the retry is still available and 61 otherwise.
				case 19:
					subState = 0;
					questionReady = false;
					titleText = "";
					subtitleText = lookupString(77);

					if (backgroundImage == null) {
						try {
							releaseImages();
							backgroundImage = Image.createImage("/lose.png");
						} catch (Exception ex) {
						}
						// An anchor of 0 is treated as TOP | LEFT.
						currentGraphics.drawImage(backgroundImage, 0, 0, 0);

						if (!retryUsed && energyLevel != 16) {

							showTextBox(currentGraphics, lookupString(40), 1, 101);
							// retryUsed is true only for the duration of saveSettings and is restored
							// right after.
							if (!retryUsed) {
								retryUsed = true;
								saveSettings();
								retryUsed = false;
							}
						} else {

							showTextBox(currentGraphics, lookupString(61), 1, 101);
						}
						playFeedback(2);

					} else {
						currentGraphics.drawImage(backgroundImage, 0, 0, 0);
					}

					resetFontColors();
					linesWrapped = true;
					break;

				// Checkpoint or cup screen: winners.png when energyLevel is 0 and gool.png
				// otherwise, loaded once after freeing the buffer and the question art.
				case 20:
					titleText = "";
					subtitleText = lookupString(77);

					if (backgroundImage == null) {
						try {
							// free memory before loading the full-screen picture
							screenGraphics = null;
							offscreenImage = null;
							bottomBarImage = null;
							releaseQuestionImages();
							releaseBarImages();
							refereeSprites = null;
							kitSprite = null;
							System.gc();

							if (energyLevel == 0) {
								backgroundImage = Image
										.createImage("/winners.png");
							} else {
								backgroundImage = Image.createImage("/gool.png");
							}
						} catch (Exception ex) {
							System.out.println("Error creating image gool");
						}
					}
					currentGraphics.drawImage(backgroundImage, 0, 0, 0);
					resetFontColors();

					// While the first key is still to be swallowed, the screen shows the cup won
					// (116 plus the cup name) or text 125 in a box.
					if (ignoreNextKey) {
						String s = "";
						String str = null;

						if (energyLevel == 0) {
							s += lookupString(116);

							// difficulty 1 to 3 appends a cup name; other values append nothing.
							switch (difficulty) {
								case 1:
									s += lookupString(118);
									break;
								case 2:
									s += lookupString(119);
									break;
								case 3:
									s += lookupString(120);
									break;
							}
							str = s + "!";
						} else {
							str = lookupString(125);
						}
						showTextBox(g, str, 1, 101);
						return;
					}
					break;

				// Shoot-out frame, drawn by drawShootout.
				case 21:
					drawShootout(g);
					break;

				// Text box over the previous screen; on the question screen the clock keeps
				// running under it.
				case 23:

					if (lastState == 5 && subState == 0) {

						if (clockIcon != null) {
							g.setClip(133, 5, 40, 37);
							g.drawImage(clockIcon, 133, 5, g.TOP | g.LEFT);
							g.setClip(0, 0, REAL_WIDTH, REAL_HEIGHT);
						}
						drawTimer();
					}

					if (dialogArg == 102) {
						lastStateChange = System.currentTimeMillis();
					}

					// Shoot-out boxes stay still until a key press.
					if (lastState == 21) {
						drawRequested = false;
					}

					// After a hide, gameState briefly becomes the previous state and paint
					// recurses to redraw that screen; the nested call sees returnToOverlay,
					// switches back to 23 and returns, and the box is drawn on top.
					if (clearNextFrame) {
						gameState = lastState;
						returnToOverlay = true;
						fillBackground(currentGraphics, 0xff000000);

						clearNextFrame = false;
						paint(g);
					}

					drawTextBox(g);
					titleText = "";
					subtitleText = "";
					break;

				// Cup selection: the splash is drawn into the buffer only on needsRedraw, then
				// each frame copies it and draws the cups, names, lock labels and a ticker that is
				// typed out and then scrolls.
				case 24:

					if (splashImage == null) {
						needsRedraw = true;
					}

					try {

						if (needsRedraw) {
							needsRedraw = false;

							if (screenGraphics == null) {
								offscreenImage = Image.createImage(REAL_WIDTH, REAL_HEIGHT);
								screenGraphics = offscreenImage.getGraphics();
							}

							if (cupSprites == null) {
								cupSprites = new LevelData();
								cupSprites.load("/cupe", 1, 1, true);
							}

							if (splashImage == null) {
								try {
									splashImage = Image.createImage("/splash.png");
								} catch (Exception ex) {
								}
							}

							screenGraphics.drawImage(splashImage, 0, 0, g.TOP | g.LEFT);
							System.gc();
						}
						currentGraphics.drawImage(offscreenImage, 0, 0, g.TOP | g.LEFT);

						int tx = 0;
						int ty = 0;
						int ox = 0;
						int oy = 0;

						LevelData.graphics = g;

						// cup carousel, carouselStep steps the rotation animation
						switch (carouselStep) {

							case 0:
								tx = 88;
								ty = 155;
								ox = 146;
								oy = 140;

								cupSprites.draw(selectedCup - 1, tx, ty, 0);
								// Front cup frames are 0 to 2, and side views of the same cups are
								// 3 to 5. For selectedCup 1 the front is frame 0, the right is (2 %
								// 3) + 3 = 5 (cup 3) and the left is 1 + 3 = 4 (cup 2). The lock
								// checks below use the same cup numbers.
								cupSprites.draw((selectedCup + 1) % 3 + 3, ox, oy, 0);
								cupSprites.draw(selectedCup % 3 + 3, tx - 58, oy, 0);

								switch (selectedCup) {
									case 1:
										drawText(g, 1, 88, 121, lookupString(118), 2);
										break;
									case 2:
										drawText(g, 1, 88, 121, lookupString(119), 2);
										break;
									case 3:
										drawText(g, 1, 88, 121, lookupString(120), 2);
										break;
								}

								// outlined label over locked cups
								if (selectedCup > unlockedCup) {
									setPaletteEntries(1, 0xffffffff, 0xffff0000);
									drawText(g, 1, 88, 149, lookupString(96), 2);
									drawText(g, 1, 88, 151, lookupString(96), 2);
									drawText(g, 1, 87, 150, lookupString(96), 2);
									drawText(g, 1, 89, 150, lookupString(96), 2);
									drawText(g, 1, 88, 150, lookupString(96), 2);
									resetFontColors();
								}

								if (selectedCup % 3 + 1 > unlockedCup) {
									setPaletteEntries(0, 0xffffffff, 0xffff0000);
									drawText(g, 0, tx - 58, 139, lookupString(96), 2);
									drawText(g, 0, tx - 58, 141, lookupString(96), 2);
									drawText(g, 0, tx - 59, 140, lookupString(96), 2);
									drawText(g, 0, tx - 57, 140, lookupString(96), 2);
									drawText(g, 0, tx - 58, 140, lookupString(96), 2);
									resetFontColors();
								}

								if ((selectedCup + 1) % 3 + 1 > unlockedCup) {
									setPaletteEntries(0, 0xffffffff, 0xffff0000);
									drawText(g, 0, tx + 58, 139, lookupString(96), 2);
									drawText(g, 0, tx + 58, 141, lookupString(96), 2);
									drawText(g, 0, tx + 57, 140, lookupString(96), 2);
									drawText(g, 0, tx + 59, 140, lookupString(96), 2);
									drawText(g, 0, tx + 58, 140, lookupString(96), 2);
									resetFontColors();
								}

								break;

							case 1:
								tx = 88;
								ty = 155;
								ox = 146;
								oy = 140;

								cupSprites.draw(selectedCup - 1, tx, ty, 0);
								cupSprites.draw((selectedCup + 1) % 3 + 3, ox, oy, 0);
								cupSprites.draw(selectedCup % 3 + 3, tx - 58, oy, 0);
								break;

							case 2:
								tx = 103;
								ty = 151;
								ox = 117;
								oy = 130;

								if (turningLeft) {
									cupSprites.draw(selectedCup % 3 + 3, tx - 59, ty
											- 8 - 0, 0);
									cupSprites.draw((selectedCup + 1) % 3 + 3, ox, oy, 0);
									cupSprites.draw(selectedCup - 1 + 3, tx, ty,
											0);
								} else {
									cupSprites.draw(selectedCup % 3 + 3, tx - 44, oy,
											0);
									cupSprites.draw((selectedCup + 1) % 3 + 3, tx + 29, oy
											+ 13, 0);
									cupSprites.draw(selectedCup - 1 + 3, tx - 30, ty,
											0);
								}
								break;

							case 3:
								tx = 88;
								ty = 147;
								oy = 125;
								ox = 118;

								if (turningLeft) {
									cupSprites.draw(selectedCup % 3 + 3, tx - 29, ty, 0);
									cupSprites.draw((selectedCup + 1) % 3 + 3, tx, oy, 0);
									cupSprites.draw(selectedCup - 1 + 3, tx + 30, ty, 0);
								} else {
									cupSprites.draw(selectedCup % 3 + 3, tx, oy, 0);
									cupSprites.draw((selectedCup + 1) % 3 + 3, ox, ty, 0);
									cupSprites.draw(selectedCup - 1 + 3, tx - 29, ty, 0);
								}
								break;

							case 4:

								tx = 74;
								ty = 151;
								ox = 58;
								oy = 130;

								if (turningLeft) {
									cupSprites.draw(selectedCup % 3 + 3, tx - 1, ty, 0);
									cupSprites.draw((selectedCup + 1) % 3 + 3, ox + 1, oy, 0);
									cupSprites.draw(selectedCup - 1 + 3, ox + 74, oy + 13,
											0);
								} else {
									cupSprites.draw(selectedCup % 3 + 3, ox + 59, oy, 0);
									cupSprites.draw((selectedCup + 1) % 3 + 3, ox + 45, ty, 0);
									cupSprites.draw(selectedCup - 1 + 3, ox - 14, oy + 13,
											0);
								}
								break;

							default:
								break;
						}

						// carouselStep counts down once per frame through poses 4 to 1, with
						// turningLeft choosing one of two pose sets. Only pose 0 draws names and
						// lock labels.
						if (carouselStep > 0) {
							carouselStep--;
						}

						String levelName = "";

						// Cups 1 and 2 show 121 when they are the highest unlocked cup and 124 up
						// to its first '.' when a higher one is open, and cup 2 shows 122 while
						// locked; cup 3 shows 124 in full when unlocked and 123 otherwise.
						switch (selectedCup) {
							case 1:
								if (unlockedCup == 1) {
									levelName = lookupString(121);
								} else {
									int s = 0;
									levelName = lookupString(124);
									s = levelName.indexOf('.') + 1;
									levelName = levelName.substring(0, s);
								}
								break;

							case 2:
								if (unlockedCup == 1) {
									levelName = lookupString(122);
								} else {
									if (unlockedCup == 2) {
										levelName = lookupString(121);
									} else {
										int s = 0;
										levelName = lookupString(124);
										s = levelName.indexOf('.') + 1;
										levelName = levelName.substring(0, s);
									}
								}
								break;

							case 3:
								levelName = unlockedCup == 3 ? lookupString(124)
										: lookupString(123);
								break;
						}

						// type the text out, then scroll it off to the left
						drawText(g, 1, scrollX, 178, levelName.substring(0,
								typedLength), 1);

						if (scrollX < 0) {
							typedLength = 0;
							scrollX = 171;
						} else {
							if (typedLength < levelName.length()) {
								typedLength++;
							} else {
								scrollX -= 5;
							}
						}
						titleText = lookupString(76);
					} catch (Exception e) {
					}
					break;

				// Sound prompt after loading: a black screen and box 94 with two buttons, handled
				// as dialog argument 12.
				case 26:
					fillBackground(currentGraphics, 0xff000000);
					showTextBox(currentGraphics, lookupString(94), 2, 12);
					break;
			}

			// The question HUD in drawHud follows whether this frame was the question screen.
			if (gameState == 5) {
				onQuestionScreen = true;
			} else {
				onQuestionScreen = false;
			}

			resetFontColors();
			drawMessages(currentGraphics);

			if (showFreeMemory) {
				currentGraphics.setColor(0x000000);
				currentGraphics.fillRect(0, 0, 50, 15);
				currentGraphics.setColor(0xffffff);
				currentGraphics.drawString(
						new StringBuffer()
						.append(Runtime.getRuntime().freeMemory() / 1024)
						.append(" KB").toString(), 0, 0, g.TOP
						| g.LEFT);
			}

			if (returnToOverlay) {
				returnToOverlay = false;
				setState(23);
				return;
			}
		} catch (Throwable e) {
		}
		// States that return early skip this, so keys stay blocked until a frame reaches the end.
		active = true;
	}

	/**
	 * Power bar beside the kicker, a 7 by 40 outline at (4, 136).
	 */
	private static void drawPowerBar(Graphics graphics) {
		graphics.drawRect(4, 136, 7, 40);
		// Counts down on every call. Each time it reaches zero while charging is set, it is
		// rearmed at 2 and the bar grows by one segment.
		chargeTicks--;

		if (charging && chargeTicks == 0) {
			chargeTicks = 2;
			shotPower++;
		}

		if (shotPower >= 5) {
			shotPower = 5;
		}

		// Segments 1 to shotPower stack up from the bottom, each with a brighter red, e.g. power 3
		// fills y 169, 161 and 153; segment 0 has no height.
		for (int i = 0; i <= shotPower; ++i) {
			graphics.setColor(i * 51, 0, 0);
			graphics.fillRect(5, 137 + (5 - i) * 8, 6, i == 0 ? 0 : 8);
		}
	}

	/**
	 * Score board: two columns of five 8-pixel cells, with the score under them.
	 */
	private static void drawScoreBoard(Graphics graphics) {
		graphics.setColor(0, 0, 0);
		graphics.drawRect(150, 135, 16, 40);
		graphics.drawLine(158, 135, 158, 175);
		graphics.drawLine(150, 143, 166, 143);
		graphics.drawLine(150, 151, 166, 151);
		graphics.drawLine(150, 159, 166, 159);
		graphics.drawLine(150, 167, 166, 167);

		// Even kicks go in the left column and odd kicks in the right, one row up per pair from y
		// 168, e.g. kick 5 is drawn at x 159, y 152.
		for (int i = 0; i < kickCount; ++i) {
			int x;
			int y;
			if (i % 2 == 0) {
				x = 151;
				y = 168 - i / 2 * 8;
			} else {
				x = 159;
				y = 168 - i / 2 * 8;
			}

			switch (kickHistory[i]) {
			case 1:
				// Success marker
				drawText(graphics, 0, x, y, "o", 0);
				break;
			case 2:
				// Failure marker
				drawText(graphics, 0, x, y, "x", 0);
				break;
			default:
				break;
			}
		}

		drawText(graphics, 0, 158, 177, "" + playerGoals + "-" + computerGoals, 2);
	}

	/**
	 * Returns the sprites, ball and kick state to their start values for the next kick; kickCount,
	 * the goals and the history are kept.
	 */
	private static void resetKick() {
		kickerFrame = 0;
		keeperFrame = 1;
		ballFrame = 6;
		shotPower = 0;
		keeperX = 77;
		keeperY = 81;
		ballX = 86;
		ballY = 144;
		ballStepX = 0;
		ballStepY = 0;
		kickStep = -1;
		kickRecorded = false;
		keeperDive = 0;
		shotDirection = 0;
	}

	private static int getPlayerGoals() {
		return playerGoals;
	}

	private static int getComputerGoals() {
		return computerGoals;
	}

	/**
	 * A kick is a goal only when keeperDive differs from shotDirection and shotKind is 1.
	 */
	private static boolean isGoal() {
		if (keeperDive != shotDirection && shotKind == 1) {
			return true;
		}
		return false;
	}

	/**
	 * One shoot-out frame after an 80 ms pause: a loading frame, then a frame that builds the
	 * background and loads the sprites, then tips before the first kick and the first save, then
	 * the kick played through kickStep with the power bar, board and result box.
	 */
	private void drawShootout(Graphics graphics) {
		boolean showMessage = false;
		String message = "";

		try {
			Thread.sleep(80L);
		} catch (Exception e) {
		}

		// showNotify reads this to re-show a tip that was open when the canvas was hidden.
		shootoutPhase = 0;
		subtitleText = "";
		titleText = shootoutTitle;
		if (showLoading) {
			drawLoading(graphics);
			showLoading = false;
			isBackgroundReady = false;
		} else if (!isBackgroundReady) {
			// The background goes into the buffer once and the image is dropped; later frames copy
			// the buffer.
			try {
				backgroundImage = Image.createImage("/desBkg.png");
			} catch (Exception e) {
			}
			if (offscreenImage == null) {
				offscreenImage = Image.createImage(REAL_WIDTH, REAL_HEIGHT);
				screenGraphics = offscreenImage.getGraphics();
			}
			screenGraphics.drawImage(backgroundImage, 0, 0, 20);
			backgroundImage = null;
			System.gc();
			kickerSprite = new LevelData();
			kickerSprite.load("pen_p", 1, 1, true);
			keeperSprite = new LevelData();
			keeperSprite.load("pen_g", 1, 1, true);
			// A shoot-out from the menu gets string 80 as its title.
			if (shootoutFrom == WELCOME_SCREEN) {
				titleText = lookupString(80);
				shootoutTitle = titleText;
			}
			shootoutOver = false;
			isBackgroundReady = true;
			graphics.drawImage(offscreenImage, 0, 0, 20);
		} else if (!kickTipShown && kickCount == 0) {
			// The first kick and the first save each show a tip box before play.
			graphics.drawImage(offscreenImage, 0, 0, 20);
			showTextBox(currentGraphics, lookupString(70), 1, 101);
			kickTipShown = true;
		} else {
			shootoutPhase = 1;
			if (!saveTipShown && kickCount == 1) {
				graphics.drawImage(offscreenImage, 0, 0, 20);
				showTextBox(currentGraphics, lookupString(71), 1, 101);
				saveTipShown = true;
			} else {
				shootoutPhase = 2;
				graphics.drawImage(offscreenImage, 0, 0, 20);
				progressTicks++;

				// Blinking direction hints while waiting for the kick
				if (progressTicks % 2 == 0 && kickStep < 0) {
					drawText(graphics, 0, 30, 66, "1", 0);
					drawText(graphics, 0, 87, 66, "2", 2);
					drawText(graphics, 0, 143, 66, "3", 1);
					drawText(graphics, 0, 30, 100, "4", 0);
					drawText(graphics, 0, 143, 100, "6", 1);
					// A small triangle marks the side to act: under the kicker on even kicks,
					// under the keeper on odd ones.
					if (kickCount % 2 == 0) {
						graphics.drawLine(70, 160, 78, 160);
						graphics.drawLine(78, 160, 74, 156);
						graphics.drawLine(74, 156, 70, 160);
					} else {
						graphics.drawLine(84, 113, 92, 113);
						graphics.drawLine(92, 113, 88, 109);
						graphics.drawLine(88, 109, 84, 113);
					}
				}

				// kickStep drives the kick one step per frame. -1 waits for input, 0-3 play the
				// run-up frames, 4-10 move the ball, 11-23 show the result, 24 records it and 25
				// ends the series.
				switch (kickStep) {
				// While waiting, the prompt is string 73 on the player's kicks and 72 on saves.
				case -1:
					kickerFrame = 0;
					keeperFrame = 1;

					if (kickCount % 2 == 0) {
						drawText(graphics, 1, 88, 5, lookupString(73), 2);
					} else {
						drawText(graphics, 1, 88, 5, lookupString(72), 2);
					}
					break;
				case 0:
					kickerFrame = 0;
					keeperFrame = 0;
					++kickStep;
					break;
				case 1:
					kickerFrame = 1;
					keeperFrame = 0;
					++kickStep;
					break;
				case 2:
					kickerFrame = 2;
					keeperFrame = 0;
					// While charging is set, the step stays at 2 and the bar in drawPowerBar
					// keeps growing.
					if (!charging) {
						++kickStep;
					}
					break;
				case 3:
					kickerFrame = 3;
					keeperFrame = 0;
					++kickStep;
					break;
				case 4:
					// The direction is chosen only once, at step 4. keeperDive 1 and 4 move left, 3
					// and 6 move right, 2 moves up, and any other value keeps the current
					// keeperFrame.
					switch (keeperDive) {
					case 1:
						keeperFrame = 2;
						break;
					case 2:
						keeperFrame = 4;
						break;
					case 3:
						keeperFrame = 3;
						break;
					case 4:
						keeperFrame = 2;
						break;
					case 6:
						keeperFrame = 3;
						break;
					default:
						break;
					}
					// falls through into the movement steps
				case 5:
				case 6:
				case 7:
				case 8:
				case 9:
				case 10:
					// Steps 4 to 10 run this seven times, so a sideways shot moves keeperX by 7 *
					// 5 = 35 pixels.
					ballX += ballStepX;
					ballY += ballStepY;
					switch (keeperFrame) {
					case 1:
						keeperY = 76;
						break;
					case 2:
						keeperX -= 5;
						if (keeperDive == 1) {
							keeperY -= 3;
						}
						break;
					case 3:
						keeperX += 5;
						if (keeperDive == 3) {
							keeperY -= 3;
						}
						break;
					case 4:
						keeperY -= 2;
						break;
					default:
						break;
					}
					kickerFrame = 4;
					++kickStep;
					break;
				case 11:
				case 12:
					// For shot kind 2 off the centre, the ball's vertical step reverses for steps
					// 11 and 12.
					if (shotKind == 2 && shotDirection != 2) {
						ballX += ballStepX;
						ballY -= ballStepY;
					}
					// falls through into the result steps
				case 13:
				case 14:
				case 15:
				case 16:
				case 17:
				case 18:
				case 19:
				case 20:
				case 21:
				case 22:
				case 23:
					if (kickStep >= 9) {
						if (!isGoal()) {
							kickerFrame = progressTicks % 4 < 2 ? 6 : 7;
						} else {
							kickerFrame = progressTicks % 4 >= 2 ? 4 : 5;
						}
					}

					// When the sprite's target matches and shotKind is 1, it snaps to frame 5 at a
					// fixed spot just above the ball.
					if (keeperDive == shotDirection && shotKind == 1) {
						keeperFrame = 5;
						keeperY = 73;
						ballX = keeperX + 8;
						ballY = keeperY + 4;
					} else {
						keeperFrame = 0;
						keeperY = 81;
					}

					++kickStep;
					break;
				case 24:
					++kickStep;

					// kickRecorded makes sure the result is scored only once, even though step
					// 24 can be reached again by falling in from above.
					if (!kickRecorded) {
						// Only the ten history slots are written, and goals are counted on the
						// same isGoal test.
						if (kickCount <= 9) {
							kickHistory[kickCount] = isGoal() ? 1 : 2;

							if (isGoal()) {
								if (kickCount % 2 == 0) {
									++playerGoals;
								} else {
									++computerGoals;
								}
							}
						}

						// A player kick reports 62 or 63 with the score; a computer kick reports
						// 65 or 66 for a plain shot and 74 for kinds 2 and 3, plus the winner text
						// 68 or 69 after the tenth kick.
						if (kickCount % 2 == 0) {
							String result = isGoal() ? lookupString(62) : lookupString(63);
							String score = "" + getPlayerGoals() + "-" + getComputerGoals();
							message = result + "|" + lookupString(64) + ": " + score;
							showMessage = true;
						} else {
							String score = "" + getPlayerGoals() + "-" + getComputerGoals();
							message = "";
							switch (shotKind) {
							case 1:
								message = !isGoal() ? lookupString(65) : lookupString(66);
								break;
							case 2:
							case 3:
								message = lookupString(74);
								break;
							default:
								break;
							}

							// kickCount 9 is the last attempt of the fifth pair.
							if (kickCount == 9) {
								if (playerGoals == computerGoals) {
									// Tie after the last pair: drop the oldest pair and keep playing
									for (int i = 0; i <= 7; ++i) {
										kickHistory[i] = kickHistory[i + 2];
									}

									kickHistory[8] = 0;
									kickHistory[9] = 0;
									// E.g. a 3-3 tie after kick 9 shifts the history left by two,
									// clears the last pair and sets kickCount to 7; closing the
									// box raises it to 8, so another pair is played while the goal
									// totals carry on.
									kickCount = 7;
								} else if (playerGoals < computerGoals) {
									message = message + "|" + lookupString(69) + "|" + lookupString(64) + ": " + score;
								} else {
									message = message + "|" + lookupString(68) + "|" + lookupString(64) + ": " + score;
								}
							} else {
								message = message + "|" + lookupString(64) + ": " + score;
							}

							showMessage = true;
						}

						kickRecorded = true;

						// This runs after the tie reset on purpose: a tie sets kickCount to 7,
						// so another pair is scheduled.
						if (kickCount < 9) {
							turnPending = true;
						}
					}
					// falls through into the end-of-series check
				case 25:
					// With kickCount below 9 the step stays at 25 and does not advance.
					if (kickCount == 9) {
						shootoutOver = true;

						// shootoutWon holds whether the first side won or drew.
						if (shootoutFrom == 5) {
							shootoutWon = getPlayerGoals() >= getComputerGoals();
							doubleChancePlayed = true;

							subState = 8;

							// Index 0 of answerShown is left as it is.
							answerShown[1] = false;
							answerShown[2] = false;
							answerShown[3] = false;
							answerShown[4] = false;
							curAnswer = 0;
							answerLocked = false;
						}

						++kickStep;
					}
					break;
				default:
					break;
				}

				// When keeper and shot match, the keeper is drawn under the ball; otherwise the
				// ball is drawn under the keeper.
				if (keeperDive == shotDirection) {
					keeperSprite.draw(keeperFrame, keeperX, keeperY, 0);
					keeperSprite.draw(ballFrame, ballX, ballY, 0);
				} else {
					keeperSprite.draw(ballFrame, ballX, ballY, 0);
					keeperSprite.draw(keeperFrame, keeperX, keeperY, 0);
				}

				kickerSprite.draw(kickerFrame, 57, 89, 0);

				// The power bar shows only on the player's kicks.
				if (kickCount % 2 == 0) {
					drawPowerBar(graphics);
				}

				drawScoreBoard(graphics);

				// The result box opens as state 23, and the frame then stays still until a key
				// press.
				if (showMessage) {
					showTextBox(graphics, message, 1, 101);
					drawRequested = false;
				}
			}
		}
	}

	/**
	 * The rows are 26 pixels tall: curAnswer 1 starts at y 65 and curAnswer 4 at y 143. Each edge is
	 * drawn as a pair of lines in two colours.
	 */
	private static void drawSelectionHighlight() {
		currentGraphics.drawImage(selectLeftImage, 0, 65 + 26 * (curAnswer - 1), 20);
		currentGraphics.drawImage(selectRightImage, 117, 65 + 26 * (curAnswer - 1), 20);
		currentGraphics.setColor(8080017);
		currentGraphics.drawLine(8, 65 + 26 * (curAnswer - 1), 116, 65 + 26 * (curAnswer - 1));
		currentGraphics.drawLine(8, 91 + 26 * (curAnswer - 1), 116, 91 + 26 * (curAnswer - 1));
		currentGraphics.setColor(16246783);
		currentGraphics.drawLine(7, 66 + 26 * (curAnswer - 1), 117, 66 + 26 * (curAnswer - 1));
		currentGraphics.drawLine(7, 90 + 26 * (curAnswer - 1), 117, 90 + 26 * (curAnswer - 1));
	}

	private static void drawOptionPanel() {
		// Left-column highlight for curAnswer 1-4, bottom arrows for curAnswer 5-8
		if (curAnswer > 0) {
			if (curAnswer <= 0 || curAnswer >= 5) {
				currentGraphics.setClip(0, 0, REAL_WIDTH, REAL_HEIGHT);
				// -100 means "no arrow", so curAnswer values outside 5-8 draw nothing here.
				int arrowX = -100;
				switch (curAnswer) {
				case 5:
					arrowX = 7;
					break;
				case 6:
					arrowX = 47;
					break;
				case 7:
					arrowX = 92;
					break;
				case 8:
					arrowX = 132;
					break;
				default:
					break;
				}

				if (arrowX != -100) {
					currentGraphics.drawImage(selectLeftImage, arrowX, 173, 20);
					currentGraphics.drawImage(selectRightImage, arrowX + 28, 173, 20);
				}
			} else {
				// Beside a kit, three clips keep the highlight off the picture at (105, 83);
				// beside the referee, one clip stops it at x 117, and row 1 also gets the top
				// band.
				if (hasKit()) {
					currentGraphics.setClip(0, 0, 200, 82);
					drawSelectionHighlight();
					currentGraphics.setClip(0, 0, 105, 204);
					drawSelectionHighlight();
					currentGraphics.setClip(0, 170, 200, 204);
					drawSelectionHighlight();
				} else if (isRefereeCode()) {
					if (curAnswer == 1) {
						currentGraphics.setClip(0, 0, 200, 75);
						drawSelectionHighlight();
					}

					currentGraphics.setClip(0, 0, 117, 204);
					drawSelectionHighlight();
				} else {
					drawSelectionHighlight();
				}
			}
		}

		// Top-right help box
		if (!lifelineUsed && helpBoxEnabled
				&& (jokers[0] || jokers[1] || jokers[2] || !doubleChanceUsed && energyLevel <= 8)) {
			// The help box shows only while no help option has been used, five seconds have passed
			// and something is left to use; it lists strings 41 to 44 or, on the help row, the
			// selected icon between two arrows.
			currentGraphics.setClip(130, 42, 46, 41);
			drawFrame(currentGraphics, 1612899, 130, 42, 46, 41);
			currentGraphics.setColor(5390955);
			currentGraphics.fillRect(134, 46, 38, 33);
			// On the help row the arrows frame the selected option's icon at the centre (153, 62).
			if (curAnswer > 4) {
				currentGraphics.setClip(132, 58, 9, 10);
				currentGraphics.drawImage(arrowsHelpImage, 135, 58, 20);
				currentGraphics.setClip(165, 58, 9, 10);
				currentGraphics.drawImage(arrowsHelpImage, 159, 58, 20);
				currentGraphics.setClip(0, 0, REAL_WIDTH, REAL_HEIGHT);
			} else {
				setPaletteEntries(0, -16777216, -1);
				drawText(currentGraphics, 0, 153, 48, lookupString(41), 2);
				drawText(currentGraphics, 0, 153, 55, lookupString(42), 2);
				drawText(currentGraphics, 0, 153, 62, lookupString(43), 2);
				drawText(currentGraphics, 0, 153, 69, lookupString(44), 2);
				resetFontColors();
			}

			switch (curAnswer) {
			case 5:
				currentGraphics.drawImage(coinIcon, 153 - coinIcon.getWidth() / 2, 62 - coinIcon.getHeight() / 2, 20);
				break;
			case 6:
				currentGraphics.drawImage(coachIcon, 153 - coachIcon.getWidth() / 2, 62 - coachIcon.getHeight() / 2, 20);
				break;
			case 7:
				currentGraphics.drawImage(audienceIcon, 153 - audienceIcon.getWidth() / 2, 62 - audienceIcon.getHeight() / 2, 20);
				break;
			case 8:
				currentGraphics.drawImage(arcadeIcon, 153 - arcadeIcon.getWidth() / 2, 62 - arcadeIcon.getHeight() / 2, 20);
				break;
			default:
				break;
			}
		}

		currentGraphics.setClip(0, 0, REAL_WIDTH, REAL_HEIGHT);
	}

	/**
	 * Draws the question into the buffer with its picture, or the coach's answer text after the
	 * coach, and resets the scroll. A question over five lines is left for paint to draw each
	 * frame.
	 */
	private static void drawQuestion(Graphics graphics) {
		System.out.println("Question number: " + currentCode);
		linesWrapped = false;
		resetFontColors();
		scrollOffset = 0;
		scrollStep = -2;
		scrollEnabled = true;
		// After the fans, answerStatus[0] is 1 and nothing is drawn here, so the fans picture
		// stays.
		if (coachAnswer == 0 && answerStatus[0] == 0) {
			drawRefereeLayout(graphics, 128, 80, currentCode);
			drawKit(graphics, currentCode);
			if (!linesWrapped) {
				questionLines = wrapTextLines(labels[0], 20, 1);
			}

			if (questionLines <= 5) {
				String question = new String(lineBuffers[1]);
				resetFontColors();
				System.out.println("scriu intrebarea");
				drawWrappedText(graphics, question, 6, 10, 1);
				linesWrapped = true;
				return;
			}
		} else if (coachAnswer != 0) {
			// Coach text: strings 56 and 57, the row number, a comma and string 58, wrapped at 20
			// chars.
			setPaletteEntries(1, -16777216, -16737793);
			String text = new StringBuffer()
					.append(lookupString(56)).append(" ")
					.append(lookupString(57)).append(coachAnswer).append(",")
					.append(lookupString(58)).toString();

			// Any exception from wrapping is caught, and whatever is in lineBuffers[1] is drawn
			// anyway.
			try {
				wrapTextLines(text, 20, 1);
			} catch (Exception e) {
				System.out.println("aici aparea IndexOutOfBounds");
			}

			drawWrappedText(graphics, new String(lineBuffers[1]), 6, 5, 1);

			resetFontColors();
		}
	}

	/**
	 * Builds the question background into the buffer: releases the bar images, loads the question
	 * images, then draws the bottom bar, the background pieces, the answer cell, the question
	 * cell, the clock and the help icons.
	 */
	private static void loadBackground() {
		try {
			releaseBarImages();
			loadImages();
		} catch (Exception e) {
			System.out.println("auauauauauauaua");
		}

		// The bottom bar is drawn before and after the background pieces.
		screenGraphics.drawImage(bottomBarImage, 0, 167, 20);

		try {
			Image image = Image.createImage("/bkground_03.png");
			screenGraphics.drawImage(image, 0, 43, 20);
			image = Image.createImage("/bkground_02.png");
			screenGraphics.drawImage(image, 121, 37, 20);
			System.gc();
		} catch (Exception e) {
			System.out.println("gagagag" + e);
		}

		screenGraphics.drawImage(bottomBarImage, 0, 167, 20);
		screenGraphics.drawImage(answerCell, 0, 65, 20);
		screenGraphics.drawImage(questCellImage, 0, 0, 20);

		// Top right clock icon
		screenGraphics.drawImage(clockIcon, 133, 5, 20);

		try {
			drawLifelineIcons(screenGraphics, false, 0);
		} catch (Exception e) {
			System.out.println("aaaaaaaaaaaaaaaaaaaa" + e);
		}

		// Marks the buffer as complete so drawShootout does not rebuild it.
		showLoading = false;
		isBackgroundReady = true;
	}

	/**
	 * Plays feedback code n: below 16 a sound on the sound thread, 16 to 30 a 500 ms vibration;
	 * nothing happens with sound off.
	 */
	private static void playFeedback(int feedback) {
		if (!soundOn) {
			return;
		}
		// Codes below 16 are sounds, 16 to 30 are vibrations
		if (feedback < 16) {
			if (soundOn) {
				soundThread.play(feedback);
				return;
			}
		} else {
			if (feedback > 30 || !vibrationEnabled) {
				return;
			}

			// Vibration repeats at most once every 500 ms.
			if (System.currentTimeMillis() - lastVibrationTime > 500L) {
				Display.getDisplay(cMIDlet.instance).vibrate(500);
				lastVibrationTime = System.currentTimeMillis();
			}
		}
	}

	/** Plays a MIDI track by ID; always returns true. */
	public static boolean playMidi(int midiId) {
		// Ids 16 and above return at once.
		if (midiId >= 16) {
			return true;
		}
		try {
			stopMidi(currentMidi);
			if (midiId == 0x190 || midiId == 0xc8 || midiId == 0x1f4) {
				midiPlayers[midiId] = null;
			} else {
				// The tune's offset is the sum of the lengths before it, and a new stream and
				// player are made over that slice each time.
				int offset = 0;
				for (int i = 0; i < midiId; i++) {
					offset += midiLengths[i];
				}
				midiStreams[midiId] = new ByteArrayInputStream(midiData, offset, midiLengths[midiId]);
				midiPlayers[midiId] = Manager.createPlayer(midiStreams[midiId], "audio/midi");
			}
			if (midiPlayers[midiId] != null) {
				midiPlayers[midiId].realize();
				currentMidi = midiId;
				midiPlayers[midiId].prefetch();
				midiPlayers[midiId].start();
				currentMidi = midiId;
				midiPlayers[midiId].getDuration();
				return true;
			}
			return true;
		} catch (IOException ex) {
			return true;
		} catch (MediaException ex) {
			stopMidi(midiId);
			midiStreams[midiId] = null;
			return true;
		} catch (Throwable t) {
			return true;
		}
	}

	/** Stops a MIDI player by ID. */
	public static void stopMidi(int midiId) {
		// Ids outside 0 to 30, or with no player, are ignored; whichever id is stopped,
		// currentMidi becomes -1.
		if (midiId > 30 || midiId < 0 || midiPlayers[midiId] == null) {
			return;
		}
		try {
			midiPlayers[midiId].stop();
			midiPlayers[midiId].deallocate();
			currentMidi = -1;
			midiPlayers[midiId].close();
			midiPlayers[midiId] = null;
			System.gc();
		} catch (Throwable t) {
			return;
		}
	}

	/**
	 * Draws an "I" caret after the typed text on every fifth call, once 2.5 seconds have passed
	 * since the last character and there is room for more; the counter wraps after 1000.
	 */
	private static void drawCursor(Graphics graphics) {
		fonts[1].setText(inputText);
		int x = 88 + LevelData.width / 2 + 1;
		if (caretTicks % 5 == 0 && System.currentTimeMillis() - lastInputMs >= 2500L && nameLength < maxNameLength) {
			fonts[1].drawString("I", x, 90, 0);
		}
		if (caretTicks > 1000) {
			caretTicks = 0;
			return;
		}
		caretTicks++;
	}

	/**
	 * Sets both bottom texts and draws them at once.
	 */
	private static void setMessages(Graphics graphics, String title, String subtitle) {
		titleText = title;
		subtitleText = subtitle;
		drawMessages(graphics);
	}

	// Multi-tap name entry: repeated presses of the same key within 2.5 s cycle through its characters.
	private static void handleNameKey(int keyCode) {
		// updateState's keyPressed(0) calls and other zero codes are ignored.
		if (keyCode == 0) {
			return;
		}
		// '*' becomes 58, which selects keypadChars[10], the space.
		if (keyCode == 42) {
			keyCode = 58;
		}
		// Below maxNameLength (10, the size of inputBuffer) any key adds a character; when full, only
		// a quick repeat of the last key may change the last character.
		if (keyCode >= 48 && ((nameLength < maxNameLength && keyCode >= 48 && keyCode <= 58)
				|| (nameLength == maxNameLength && lastTapKey == keyCode && keypadChars[lastTapKey - 48].length > 1
						&& System.currentTimeMillis() - lastInputMs < 2500L))) {
			// E.g. pressing 2 four times quickly gives 'a', 'b', 'c' and '2' in one place; a fifth
			// press wraps back to 'a'. Keys 0 and 1 have one char, so repeats add new chars.
			if (lastTapKey == keyCode && keypadChars[lastTapKey - 48].length > 1
					&& System.currentTimeMillis() - lastInputMs < 2500L) {
				tapIndex++;
				// Past the key's last character, wrap to its first and restart the window; the
				// nameLength-- here stands in for the one skipped below.
				if (tapIndex >= keypadChars[lastTapKey - 48].length) {
					tapIndex = 0;
					lastInputMs = System.currentTimeMillis();
					nameLength--;
				}
			} else {
				lastInputMs = System.currentTimeMillis();
				tapIndex = 0;
			}
			lastTapKey = keyCode;
			if (tapIndex > 0) {
				nameLength--;
			}
			inputBuffer[nameLength] = keypadChars[lastTapKey - 48][tapIndex];
			nameLength++;
			inputText = new String(inputBuffer, 0, nameLength);
		}
		// Back deletes one char; with nothing typed and an earlier name set, it starts a new
		// profile under that name.
		if (keyCode == -6) {
			if (nameLength > 0) {
				if (nameLength >= maxNameLength) {
					nameLength = maxNameLength - 1;
					inputBuffer[nameLength] = '\0';
				} else {
					inputBuffer[nameLength--] = '\0';
				}
				inputText = new String(inputBuffer, 0, nameLength);
				lastInputMs = 0L;
				return;
			}
			// A new profile clears all answered flags, marks the six excluded questions, resets
			// the run, and saves before opening the menu.
			if (playerName.compareTo("DUMMY") != 0) {
				playerName2 = playerName;
				titleText = "";
				subtitleText = lookupString(0x4d);
				for (int i = 0; i < 850; i++) {
					answered[i] = false;
				}
				answered[0x21] = true;
				answered[0x27] = true;
				answered[0x2a] = true;
				answered[0x104] = true;
				answered[0x108] = true;
				answered[0x102] = true;
				winnings = 0L;
				resetState();
				lifelineHintsLeft = 2;
				profileSaved = true;
				saveSettings();
				setState(WELCOME_SCREEN);
				buildMenu(0);
				return;
			}
		} else if (nameLength >= minNameLength && (keyCode == -7 || keyCode == -5)) {
			// Confirming needs at least minNameLength chars and creates the profile the same way.
			playerName2 = inputText;
			titleText = "";
			subtitleText = lookupString(0x4d);
			for (int i = 0; i < 850; i++) {
				answered[i] = false;
			}
			answered[0x21] = true;
			answered[0x27] = true;
			answered[0x2a] = true;
			answered[0x104] = true;
			answered[0x108] = true;
			answered[0x102] = true;
			profileSaved = true;
			lifelineHintsLeft = 2;
			saveSettings();
			setState(WELCOME_SCREEN);
			buildMenu(0);
		}
	}

	// Picks two distinct wrong answers to hide and redraws the remaining ones.
	private static void useFiftyFifty() {
		// Draws rows until one differs from correctAnswer; if the second equals the first, it is
		// drawn again, so the two removed rows are distinct wrong answers.
		int i = 0;
		while (i < 2) {
			int r = 1 + Math.abs(random.nextInt() % 4);
			if (r != correctAnswer) {
				removedAnswers[i] = r;
				if (++i == 2 && removedAnswers[0] == removedAnswers[1]) {
					i--;
				}
			}
		}
		if (answerCell == null) {
			try {
				answerCell = Image.createImage("/answer_cell.png");
			} catch (Exception ex) {
			}
		}
		// The answer cell is repainted and only the two rows left are drawn again into the buffer.
		screenGraphics.drawImage(answerCell, 0, 65, 20);
		for (int option = 1; option <= 4; option++) {
			if (removedAnswers[0] != option && removedAnswers[1] != option) {
				drawAnswerOption(screenGraphics, option);
			}
		}
		jokers[0] = false;
		screenGraphics.drawImage(bottomBarImage, 0, 167, 20);
		drawLifelineIcons(screenGraphics, false, 0);
		// The cursor moves to the first row left, e.g. rows 1 and 2 removed give 3.
		curAnswer = 1;
		if (removedAnswers[0] == 1 || removedAnswers[1] == 1) {
			curAnswer++;
			if (removedAnswers[0] == 2 || removedAnswers[1] == 2) {
				curAnswer++;
			}
		}
		redrawPictures = true;
	}

	/**
	 * Coach: names the correct row for rolls 0 to 90, that is 91 of 100, and otherwise another
	 * row; the answer replaces the question text and the cursor moves to it.
	 */
	private static void askCoach() {
		int roll = Math.abs(random.nextInt() % 100);
		if (roll <= 90) {
			coachAnswer = correctAnswer;
		} else {
			// The loop keeps the highest row that is neither correct nor removed, e.g. correct 4
			// with nothing removed gives 3.
			for (int i = 1; i < 5; i++) {
				if (i != correctAnswer && i != removedAnswers[0] && i != removedAnswers[1]) {
					coachAnswer = i;
				}
			}
		}
		coachHintTime = System.currentTimeMillis();
		// 0x40 + row turns rows 1 to 4 into the letters A to D shown beside the answers.
		String resultStr = new StringBuffer().append(lookupString(0x39)).append((char) (0x40 + coachAnswer))
				.append(lookupString(0x3a)).toString();
		int lines = 0;
		try {
			lines = wrapTextLines(resultStr, 20, 1);
		} catch (Exception ex) {
		}
		String label = new String(lineBuffers[1]);
		screenGraphics.drawImage(questCellImage, 0, 0, 20);
		screenGraphics.drawImage(clockIcon, 133, 5, 20);
		screenGraphics.drawImage(coachIcon, 90, 32, 20);
		resetFontColors();
		// Text of four or more lines starts at y 0, otherwise at 10.
		if (lines >= 4) {
			drawWrappedText(screenGraphics, label, 6, 0, 1);
		} else {
			drawWrappedText(screenGraphics, label, 6, 10, 1);
		}
		jokers[1] = false;
		screenGraphics.drawImage(bottomBarImage, 0, 167, 20);
		drawLifelineIcons(screenGraphics, false, 0);
		curAnswer = coachAnswer;
	}

	/**
	 * Random row 1 to 4 other than exclude, drawn again until it differs.
	 */
	private static int pickOtherChoice(int exclude) {
		int pick = 0;
		for (;;) {
			pick = Math.abs(random.nextInt()) % 4 + 1;
			if (pick != exclude) {
				break;
			}
		}
		return pick;
	}

	/**
	 * Fans: draws the fans picture over the question cell and four letters, each the correct
	 * answer or a random other row.
	 */
	private static void askFans() {
		Image fansImage = null;
		try {
			fansImage = Image.createImage("/fans.png");
		} catch (Exception ex) {
		}
		screenGraphics.drawImage(questCellImage, 0, 0, 20);
		screenGraphics.drawImage(clockIcon, 133, 5, 20);
		screenGraphics.drawImage(fansImage, 6, 5, 20);
		// The test uses the signed remainder, -99 to 99, so negative draws also give the correct
		// letter.
		int c1 = random.nextInt() % 100 < 60 ? correctAnswer : pickOtherChoice(correctAnswer);
		drawText(screenGraphics, 1, 18, 18, new StringBuffer().append("").append((char) (0x40 + c1)).toString(), 0);
		int c2 = random.nextInt() % 100 < 60 ? correctAnswer : pickOtherChoice(correctAnswer);
		drawText(screenGraphics, 1, 46, 18, new StringBuffer().append("").append((char) (0x40 + c2)).toString(), 0);
		int c3 = random.nextInt() % 100 < 60 ? correctAnswer : pickOtherChoice(correctAnswer);
		drawText(screenGraphics, 1, 75, 17, new StringBuffer().append("").append((char) (0x40 + c3)).toString(), 0);
		int c4 = random.nextInt() % 100 < 60 ? correctAnswer : pickOtherChoice(correctAnswer);
		drawText(screenGraphics, 1, 102, 18, new StringBuffer().append("").append((char) (0x40 + c4)).toString(), 0);
		System.gc();
		jokers[2] = false;
		screenGraphics.drawImage(bottomBarImage, 0, 167, 20);
		drawLifelineIcons(screenGraphics, false, 0);
		// answerStatus[0] set to 1 keeps the question text from being drawn over the picture.
		curAnswer = 1;
		answerStatus[0] = 1;
	}

	/**
	 * Grid of lines every 3 pixels inside the box, starting one pixel in.
	 */
	private static void drawHatchPattern(Graphics g, int color, int x, int y, int w, int h) {
		g.setColor(color);
		for (int i = x + 1; i < x + w; i += 3) {
			g.drawLine(i, y, i, y + h);
		}
		for (int j = y + 1; j < y + h; j += 3) {
			g.drawLine(x, j, x + w, j);
		}
	}

	/**
	 * Draws the box centred vertically: up to ten lines split at '|', a hatched inside and the
	 * labels for dialogType.
	 */
	private static void drawTextBox(Graphics graphics) {
		int lastSep = -1;
		String[] lines = new String[10];
		int nLines = 0;
		for (int i = 0; i < dialogText.length(); i++) {
			if (dialogText.charAt(i) == '|') {
				lines[nLines] = dialogText.substring(lastSep + 1, i);
				lastSep = i;
				nLines++;
			}
		}
		lines[nLines++] = dialogText.substring(lastSep + 1);
		// E.g. two lines give a height of 53 and a top of (204 - 53) / 2 = 75; the text starts at
		// 93 and the labels sit at 204 - 75 - 17 = 112.
		int boxHeight = 35 + nLines * 9;
		drawFrame(graphics, 5397, 16, (204 - boxHeight) / 2, 144, boxHeight);
		drawHatchPattern(graphics, 4392034, 25, (204 - boxHeight) / 2 + 9, 126, boxHeight - 18);
		resetFontColors();
		for (int i = 0; i < nLines; i++) {
			drawText(graphics, 0, 88, (204 - boxHeight) / 2 + 18 + 9 * i, lines[i], 2);
		}
		setPaletteEntries(0, -16777216, -2440963);
		// Type 1 shows string 101 at the right; type 2 shows 127 at the right and 128 at the left.
		switch (dialogType) {
		case 1:
			drawText(graphics, 0, 150, 204 - (204 - boxHeight) / 2 - 17, lookupString(0x65), 1);
			break;
		case 2:
			drawText(graphics, 0, 150, 204 - (204 - boxHeight) / 2 - 17, lookupString(0x7f), 1);
			drawText(graphics, 0, 26, 204 - (204 - boxHeight) / 2 - 17, lookupString(0x80), 0);
			break;
		default:
			break;
		}
		resetFontColors();
	}

	/**
	 * Opens a box: notes the current state in lastState, switches to state 23 and draws the box at
	 * once; keyPressed closes it according to arg.
	 */
	private static void showTextBox(Graphics graphics, String text, int dialogType, int arg) {
		lastState = gameState;
		setState(23);
		dialogText = text;
		MainCanvas.dialogType = dialogType;
		dialogArg = arg;
		drawTextBox(graphics);
	}

	/**
	 * Draws answer option 1 to 4 with its letter on its 26-pixel row, on one line when it fits
	 * answerWrapLength and otherwise wrapped into lineBuffers[5] and drawn as two or three lines.
	 */
	private static void drawAnswerOption(Graphics graphics, int option) {
		int y = 0;
		switch (option) {
		case 1:
			y = 65;
			break;
		case 2:
			y = 91;
			break;
		case 3:
			y = 117;
			break;
		case 4:
			y = 143;
			break;
		default:
			break;
		}
		try {
			int index = option;
			// A label with a web-address prefix gets width 16; other labels take the width from
			// hasKit.
			if (labels[index].startsWith("http://www")) {
				answerWrapLength = 16;
			} else {
				hasKit();
			}
			if (labels[index].length() <= answerWrapLength) {
				drawText(graphics, 0, 5, y + 9,
						new StringBuffer().append("").append((char) (0x41 + index - 1)).append("  ").append(labels[index])
								.toString(),
						0);
				return;
			}
			int lineCount = 0;
			int neededLines;
			// For such a label a space is added after each '.', so wrapping can break at dots, and
			// the spaces are removed again after wrapping.
			if (labels[index].startsWith("http://www")) {
				String rawUrl = labels[index];
				String paddedUrl = "";
				for (int i = 0; i < rawUrl.length(); i++) {
					paddedUrl = paddedUrl.concat(rawUrl.substring(i, i + 1));
					if (rawUrl.charAt(i) == '.') {
						paddedUrl = paddedUrl.concat(" ");
					}
				}
				neededLines = wrapTextLines(new StringBuffer().append(paddedUrl).append(" ").toString(), answerWrapLength, 5);
				String trimmed = new String(lineBuffers[5]);
				String compacted = "";
				for (int i = 0; i < trimmed.length(); i++) {
					if (trimmed.charAt(i) != ' ') {
						compacted = compacted.concat(trimmed.substring(i, i + 1));
					}
				}
				lineBuffers[5] = new StringBuffer(compacted);
			} else {
				neededLines = wrapTextLines(new StringBuffer().append(labels[index]).append(" ").toString(), answerWrapLength, 5);
			}
			// Two lines sit at y + 6 and y + 15, three at y + 3, y + 10 and y + 17; any other
			// count draws nothing.
			switch (neededLines) {
			case 2:
				String part1 = new String(lineBuffers[5]);
				String line1 = part1.substring(0, part1.indexOf('\\'));
				String line2 = part1.substring(part1.indexOf('\\') + 1);
				drawText(graphics, 0, 5, y + 6,
						new StringBuffer().append("").append((char) (0x41 + index - 1)).append("  ").append(line1)
								.toString(),
						0);
				drawText(graphics, 0, 6, y + 15, new StringBuffer().append("   ").append(line2).toString(), 0);
				break;
			case 3:
				String part2 = new String(lineBuffers[5]);
				String seg1 = part2.substring(0, part2.indexOf('\\'));
				int offset2 = seg1.length() + 1 + part2.substring(seg1.length() + 1).indexOf('\\');
				String seg2 = part2.substring(part2.indexOf('\\') + 1, offset2);
				String seg3 = part2.substring(offset2 + 1);
				drawText(graphics, 0, 5, y + 3,
						new StringBuffer().append("").append((char) (0x41 + index - 1)).append("  ").append(seg1)
								.toString(),
						0);
				drawText(graphics, 0, 6, y + 10, new StringBuffer().append("   ").append(seg2).toString(), 0);
				drawText(graphics, 0, 6, y + 17, new StringBuffer().append("   ").append(seg3).toString(), 0);
				break;
			default:
				break;
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Applies the setup for the new state, clears active so keyPressed waits for the next full
	 * paint, then stores the state. Only paint's overlay return and stopGame change gameState
	 * without it.
	 */
	private static void setState(int newState) {
		switch (newState) {
		case WELCOME_SCREEN:
			arrowOffset = 0;
			arrowStep = 1;
			break;
		case 17:
			needsRedraw = true;
			// Entering 17 from the welcome screen starts animTick at 30 instead of 0.
			if (gameState != WELCOME_SCREEN) {
				animTick = 0L;
				break;
			}
			animTick = 30L;
			break;
		case 24:
			selectedCup = unlockedCup;
			break;
		case 25:
			// 25 resets the round, notes the state it came from in shootoutFrom, and is stored as
			// 21.
			shootoutFrom = gameState;
			showLoading = true;
			kickCount = 0;
			releaseQuestionImages();
			newState = 21;
			shootoutTitle = "";
			resetKick();
			kickTipShown = false;
			saveTipShown = false;
			turnPending = false;
			playerGoals = 0;
			computerGoals = 0;
			for (int i = 0; i < 10; i++) {
				kickHistory[i] = 0;
			}
			break;
		default:
			break;
		}
		active = false;
		gameState = newState;
	}

	/**
	 * The double chance plays the shoot-out from the question, so the question's tune stops
	 * first, as the menu stops its own before the bonus shoot-out.
	 */
	private static void startDoubleChance() {
		stopMidi(currentMidi);
	}

	/**
	 * Called on the first frame; nothing that frame or the intro draws needs more setup.
	 */
	private static void updateNotification() {
	}
}
