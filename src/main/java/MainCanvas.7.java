import java.io.InputStream;
import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class MainCanvas extends GameCanvas implements Runnable {

    public static boolean active = false;
    public static Image tempImg;
    public static Graphics tempGraphics;
    public static boolean needsRedraw;
    public static boolean isDemo = false;
    public static byte hintsLeft = 0;
    public static boolean isRunning = true;
    public static boolean cheatEnabled = false;
    public static boolean isGameOver = false;
    public static boolean lowEnergyWarned = false;
    public static boolean isDebug = false;
    public static boolean optionEnabled = true;

    public static byte[] midiData = null;
    public static int endingVariant = 0;

    public static Image clockIcon;
    public static Image bottomBarImage;
    public static Image audienceIconDisabled;
    public static Image bgImage;
    public static Image bgImageN;
    public static Image bgImageO;
    public static Image corrFrame;
    public static Image towerIcon;
    public static Image bombIcon;
    public static Image goalImage;
    public static Image ballImage;
    public static Image bgImageZ;
    public static Image arrowImage;
    public static Image splashImage;

    public static boolean drawingHud;
    public static boolean useAlternatePosition;
    public static int currentTimeSec;
    public static int maxTimeSec;
    public static boolean isHintShown;
    public static LevelData currentLevel;
    public static byte menuChoice = 0;
    public static int selectedAnswer;
    public static Image[] digitImages;
    public static long timeLimitMs = 31000L;
    /**
     * "DUMMY" is compared against on the name screen to tell whether a name has been entered.
     */
    public static String playerName = new String("DUMMY");
    /**
     * 16 counts as full. The code tests it against 16, 8 and 0.
     */
    public static byte energyLevel = 16;
    public static byte unlockedLevel = 1;
    public static byte wonLevel = 1;
    public static boolean[] answerRevealed = new boolean[4];
    public static boolean bonusUnlocked = false;
    public static int currentTeam;
    public static int nextState;
    public static int correctAnswer;
    public static int bonusCount = 0;
    public static int[] answerStatus = new int[4];
    public static boolean soundOn = true;
    public static LevelData leftPanel;
    public static LevelData cupSprites;
    public static boolean confirmed = false;
    public static LevelData[] buttonPanels;
    public static int introStep = -1;
    public static Graphics currentGraphics;
    public static byte[] compressedData;
    public static byte[] decodedData;
    public static int decodedLength;
    public static String titleText = "";
    public static String subtitleText = "";
    public static Image backgroundImage;
    public static StringBuffer[] lineBuffers = new StringBuffer[10];
    public static boolean linesWrapped = false;
    public static long deadlineTime = 0L;
    public static String menuTitle;
    public static boolean drawText = true;
    /**
     * Starts at -1 so that the first counted frame is 0.
     */
    public static int frameCounter = -1;
    public static Random random = new Random();
    public static boolean endgameStarted = false;
    public static String[] labels = new String[5];
    public static int currentCode;
    public static long lastStateChange = 0L;
    public static KitSprite kitSprite;
    public static long scoreTimeMs = 0L;
    public static int blinkCounter = 0;
    public static boolean isGameState;
    public static boolean clearNextFrame = false;
    public static boolean showButtons = true;
    public static boolean vibrate = false;
    /**
     * State 1 is the first-paint setup.
     */
    public static int state = 1;
    public static int subState = 0;
    public boolean animationFlag = false;
    public int cooldownFrames = 0;
    public boolean altLayout = false;
    public static int levelTimer = 0;
    /**
     * Start x of the cup-screen ticker, which it returns to after scrolling off.
     */
    public static int columnShift = 171;
    public static int bufferedCount = 0;
    public static boolean drawGUI = true;
    public static byte countdownTicks;
    public static boolean scrollEnabled;
    public static boolean returnToOverlay = false;
    public static boolean debugOverlay = false;
    public static boolean isBonusReady;
    public static boolean isMusicMuted;
    /**
     * Indexed 1 to 4, one entry per revealed answer.
     */
    public static boolean[] completedStages = new boolean[5];
    private static boolean isOverlayEnabled;
    private static boolean answersReady = false;
    public static int eventCount = 0;
    public static int scrollOffset = 0;
    /**
     * Scroll step in pixels per frame. Its sign flips at each end.
     */
    public static int lastStep = -2;
    public static boolean isCaching = false;
    public static boolean canvasIdle = true;
    public static int keypadColumns = 2;
    public static String inputText = "";
    public static int goalCount = 0;
    private static int dialogArg;
    private static int lastState;

    /**
     * Each call draws one frame of whatever state holds. Every Throwable is caught and discarded,
     * so a failure ends only the current frame and the next paint tries again.
     */
    public final void paint(Graphics g) {
        currentGraphics = g;
        drawGUI = true;

        // black border around the 176x204 play area
        currentGraphics.translate(-currentGraphics.getTranslateX(),
                -currentGraphics.getTranslateY());
        // The translate above moves the origin back to the screen corner, whatever offset g
        // arrives with. That puts these bars at absolute positions, including when paint recurses
        // from the overlay state.
        currentGraphics.setColor(0, 0, 0);
        // The screen is 208x208. Bars of 2 rows at the top and bottom and 16 columns at each side
        // leave 208-32 = 176 by 208-4 = 204 pixels, which is the play area used everywhere below.
        currentGraphics.fillRect(0, 0, 208, 2);
        currentGraphics.fillRect(0, 206, 208, 2);
        currentGraphics.fillRect(0, 0, 16, 208);
        currentGraphics.fillRect(192, 0, 16, 208);

        // From here on every coordinate is relative to the play area, and the clip keeps drawing
        // inside it.
        currentGraphics.translate(16, 2);
        currentGraphics.setClip(0, 0, 176, 204);

        try {

            switch (state) {

                // There is no break after setState(2), so the first frame also runs the state-2
                // code.
                case 1:
                    updateNotification();
                    LevelData.graphics = g;
                    g.setClip(0, 0, 176, 204);
                    g.setColor(0xffffff);
                    g.fillRect(0, 0, 176, 204);

                    // A null digitImages marks that the one-time setup has not run yet.
                    if (digitImages == null) {
                        digitImages = new Image[150];
                        leftPanel = new LevelData();
                        leftPanel.load("/logo1", true, true, true);
                    }

                    setState(2);
                case 2:

                    if (clearNextFrame) {
                        currentGraphics.setColor(0x000000);
                        currentGraphics.fillRect(0, 0, 176, 204);

                        clearNextFrame = false;
                    }
                    // frameCounter starts at -1, so the first frame counts as 0. Settings load on
                    // frame 10, and the logo is dropped on the 45th frame, when the count reaches
                    // 44.
                    frameCounter++;
                    currentGraphics = g;
                    onTick();

                    if (frameCounter == 10) {
                        loadSettings();
                    }

                    if (frameCounter > 43) {

                        setState(3);
                        // State 3 reloads the logo if this reference is null.
                        leftPanel = null;
                    }
                    break;

                case 3:

                    // Loading runs one introStep per paint, so the progress bar is shown between
                    // the heavy steps. -1 means loading has not started.
                    if (introStep == -1) {
                        introStep = 1;
                    }
                    currentGraphics.setColor(0x000000);
                    currentGraphics.fillRect(0, 0, 176, 204);

                    if (leftPanel == null) {
                        leftPanel = new LevelData();
                        leftPanel.load("/logo1", true, true, true);
                    }

                    LevelData.graphics = g;
                    leftPanel.draw(0, 0, 82, 0);

                    switch (introStep) {

                        case 1:
                            loadLevelData();
                            // The first two bytes hold a little-endian 16-bit length, e.g. 0x10,
                            // 0x27 gives 0x2710 = 10000. The short cast makes values of 0x8000 and
                            // above negative. The payload starts at offset 2, so compressedData
                            // must hold at least 77856 + 2 bytes or the copy throws.
                            decodedLength = (short) ((compressedData[0] & 0xFF) + ((compressedData[1] & 0xFF) << 8));
                            decodedData = new byte[77856];
                            System.arraycopy(compressedData, 2, decodedData, 0,
                                    decodedData.length);
                            // The reference is dropped before gc so the packed copy can be
                            // reclaimed before the next steps allocate.
                            compressedData = null;
                            System.gc();
                            drawProgressBar(g, 10);
                            introStep++;
                            break;

                        case 2:
                            drawProgressBar(g, 20);
                            // This is an off-screen buffer the size of the play area. Later
                            // screens compose into tempGraphics and copy it to the screen in one
                            // drawImage.
                            tempImg = Image.createImage(176, 204);
                            tempGraphics = tempImg.getGraphics();
                            introStep++;
                            break;

                        case 3:
                            drawProgressBar(g, 30);
                            introStep++;
                            break;

                        case 4:
                            drawProgressBar(g, 40);

                            if (buttonPanels == null) {
                                buttonPanels = new LevelData[2];
                                buttonPanels[0] = new LevelData("/fontmid", 4, 6, true, true, false);
                                buttonPanels[1] = new LevelData("/font5", 4, 6, true, true, false);
                                initCharTable();
                            }
                            introStep++;
                            break;

                        case 5:
                            drawProgressBar(g, 50);
                            // At most 20000 bytes are taken, in a single read, and midiData is
                            // trimmed to the count returned. If the stream cannot be opened or
                            // read, sr stays 20000. A read of -1 makes the array size negative;
                            // that throws to the outer catch, and this step runs again on the next
                            // frame.
                            byte[] tmp = new byte[20000];
                            InputStream is = "a".getClass().getResourceAsStream("/f.mid");
                            int sr = 20000;
                            try {
                                sr = is.read(tmp, 0, tmp.length);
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
                                // On failure splashImage stays null. State 24 checks for null and
                                // loads it again.
                                splashImage = Image.createImage("/splash.png");
                            } catch (Exception ex) {
                            }
                            introStep++;
                            break;

                        case 7:
                            drawProgressBar(g, 100);
                            introStep++;
                            setState(26);

                            // seed from the current time with its two halves swapped
                            long d = System.currentTimeMillis();
                            // d & ~0L is d itself. The left shift keeps only the low half, moved
                            // up, and the right part brings the high half down. For example
                            // 0x0000012345678 9AB becomes 0x456789AB00000123.
                            long s = ((d & ~0L) << 32) | ((d & 0xFFFFFFFF00000000L) >>> 32);
                            random.setSeed(s);
                            break;
                    }

                    // Any pending clear request is dropped because this screen fills black on
                    // every frame anyway.
                    clearNextFrame = false;
                    break;

                case 5:
                    titleText = lookupString(80);
                    subtitleText = "";
                    currentTeam = 0;

                    // When set, this frame draws only the header and returns. Clearing
                    // useAlternatePosition makes the next frame load the round and background.
                    if (drawingHud) {
                        drawHeader(currentGraphics);
                        useAlternatePosition = false;
                        drawingHud = false;
                        return;
                    }

                    if (!useAlternatePosition) {
                        // Load failures are printed and swallowed so the frame still draws.
                        // canvasIdle is then cleared so the question gets drawn into the buffer.
                        try {
                            if (!isBonusReady) {
                                int as = getLevelRank();
                                loadRound(as);
                            }
                        } catch (Exception ex) {
                            System.out.println("Exceptie!" + ex);
                        }
                        try {
                            loadBackground();
                        } catch (Exception ex) {
                            System.out.println("Exceptieeeeeeeeeeeeeeee " + ex);
                        }
                        canvasIdle = false;
                    }

                    // One-shot text box drawn over the current buffer. The rest of the frame is
                    // skipped.
                    if (isCaching) {
                        currentGraphics.drawImage(tempImg, 0, 0, g.TOP | g.LEFT);
                        showTextBox(currentGraphics, lookupString(38), 1, 101);
                        isCaching = false;
                        return;
                    }

                    // Shown at most once, when energy has dropped to 8 or below from the starting
                    // 16 and no sub-dialog is open.
                    if (energyLevel <= 8 && !lowEnergyWarned && subState == 0) {
                        currentGraphics.drawImage(tempImg, 0, 0, g.TOP | g.LEFT);
                        showTextBox(currentGraphics, lookupString(134), 1, 102);
                        lowEnergyWarned = true;
                        return;
                    }

                    // One-time question draw. scoreTimeMs set here is the zero point for the
                    // answer reveal, the timer and the 20-second checks. Bonus rounds keep the
                    // earlier value.
                    if (!canvasIdle) {

                        drawQuestion(tempGraphics);
                        if (!isBonusReady) {
                            playFeedback(1);
                            scoreTimeMs = System.currentTimeMillis();
                        }
                        canvasIdle = true;
                    }

                    showButtons = false;
                    isOverlayEnabled = false;

                    // reveal the four answers one per second
                    if (!completedStages[1] && System.currentTimeMillis()
                            - scoreTimeMs > 1000 || isBonusReady) {
                        // && binds tighter than ||. During a bonus round, all four answers are
                        // redrawn on every frame. Otherwise each is drawn once, at 1, 2, 3 and 4
                        // seconds after scoreTimeMs. Index 0 of completedStages is never used.
                        drawAnswerOption(tempGraphics, 1);
                        completedStages[1] = true;
                    }
                    if (!completedStages[2] && System.currentTimeMillis()
                            - scoreTimeMs > 2000 || isBonusReady) {
                        drawAnswerOption(tempGraphics, 2);
                        completedStages[2] = true;
                    }
                    if (!completedStages[3] && System.currentTimeMillis()
                            - scoreTimeMs > 3000 || isBonusReady) {
                        drawAnswerOption(tempGraphics, 3);
                        completedStages[3] = true;
                    }
                    if (!completedStages[4] && System.currentTimeMillis()
                            - scoreTimeMs > 4000 || isBonusReady) {
                        drawAnswerOption(tempGraphics, 4);
                        completedStages[4] = true;
                        // Primes the pause used before the question text starts scrolling.
                        countdownTicks = 5;
                    }

                    // After 5 seconds, or at once in a bonus round, buttons and the overlay are
                    // enabled.
                    if (System.currentTimeMillis() - scoreTimeMs > 5000 || isBonusReady) {
                        showButtons = true;
                        isOverlayEnabled = true;
                    }

                    // One-shot draw at (0x80, 0x50), which is (128, 80).
                    if (answersReady) {
                        drawRefereeLayout(tempGraphics, 0x80, 0x50, currentCode);
                        drawKit(tempGraphics, currentCode);
                        answersReady = false;
                    }

                    // Everything after this blit is drawn straight to the screen, so it must be
                    // drawn again on every frame.
                    currentGraphics.drawImage(tempImg, 0, 0, g.TOP | g.LEFT);

                    // Applies to text longer than 5 lines. The clip is 55 px tall from y = 8,
                    // which is 5 lines at 11 px.
                    if (eventCount > 5 && bonusCount == 0 && answerStatus[0] == 0
                            && System.currentTimeMillis() - scoreTimeMs > 0) {
                        eventCount = wrapTextLines(labels[0], 20, 1);
                        String s = new String(lineBuffers[1]);
                        resetButtonColors();

                        g.setClip(6, 8, 176, 55);
                        drawWrappedText(g, s, 6, 8 + scrollOffset, 1);
                        g.setClip(0, 0, 176, 204);

                        // scroll long question text up and down
                        if (scrollEnabled) {

                            // Once countdownTicks reaches 0, the text moves lastStep pixels per
                            // frame. At either end it reverses and pauses for 5 frames. The bottom
                            // end is -11 px per line beyond five, e.g. 8 lines gives -33.
                            if (countdownTicks > 0) {
                                countdownTicks--;
                            }
                            if (countdownTicks == 0) {
                                scrollOffset += lastStep;
                            }
                            if (countdownTicks == 0
                                    && (scrollOffset >= 0 || scrollOffset <= -11 * (eventCount - 5))) {
                                lastStep = -lastStep;
                                countdownTicks = 5;
                            }
                        }
                        linesWrapped = true;
                    }

                    drawTimer();

                    long al = 0L;

                    // Between 20 and 21 seconds, the buttons are drawn on every other frame, which
                    // makes them blink.
                    if ((al = System.currentTimeMillis() - scoreTimeMs) > 20000 && al < 21000) {

                        if (bufferedCount++ % 2 == 0) {
                            drawButtons(g, false, 0);
                        }
                    }

                    drawOptionPanel();

                    switch (subState) {

                        // Normal answering. The title follows selectedAnswer 5 to 8, and any other
                        // value gets the default text.
                        case 0:
                            String title = new String();
                            String message = null;
                            scrollEnabled = true;

                            switch (selectedAnswer) {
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

                        case 2:
                            scrollEnabled = false;
                            drawText = false;
                            drawResultIcon(menuTitle);
                            resetButtonColors();
                            break;

                        case 3:
                            scrollEnabled = false;
                            titleText = lookupString(54);
                            subtitleText = lookupString(55);
                            drawWrappedMessage();
                            break;

                        case 4:
                            // In a bonus round without isMusicMuted, the highlight is skipped and
                            // state 12 follows at once.
                            if (isBonusReady && !isMusicMuted) {
                                scrollEnabled = false;
                                setState(12);
                                currentTeam = nextState;
                                break;
                            } else {
                                isMusicMuted = false;
                            }
                            scrollEnabled = false;
                            // The parity of blinkCounter alternates the palette from one frame to
                            // the next.
                            if (blinkCounter++ % 2 == 0) {
                                setPaletteEntries(0, 0xffffffff, 0xff43095e);
                            } else {
                                resetButtonColors();
                            }

                            drawAnswerOption(g, nextState);
                            resetButtonColors();

                            // The chosen answer blinks until more than a second has passed since
                            // deadlineTime.
                            if (System.currentTimeMillis() - deadlineTime > 1000) {
                                setState(12);
                                currentTeam = nextState;
                            }
                            break;

                        case 5:
                            scrollEnabled = false;

                            if (blinkCounter++ % 2 == 0) {
                                setPaletteEntries(0, 0xffffff00, 0xff000000);
                            } else {
                                resetButtonColors();
                            }
                            selectedAnswer = correctAnswer;
                            drawAnswerOption(g, correctAnswer);
                            resetButtonColors();
                            // The correct answer blinks for a second, then state 19 follows.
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

                            // currentTimeSec is used here as the option index 0 to 3. Option 1
                            // gets the sound on or off text appended.
                            if (currentTimeSec == 1) {
                                m[currentTimeSec] = lookupString(93) + (soundOn
                                        ? lookupString(102)
                                        : lookupString(103));
                            }
                            drawDialog(m[currentTimeSec], "", lookupString(138));
                            maxTimeSec++;
                            int i = 0;

                            // bounce offset for the arrows around the option
                            i = maxTimeSec % 8;

                            if (i == 5) {
                                i = 3;
                            }

                            if (i == 6) {
                                i = 2;
                            }

                            if (i == 7) {
                                i = 1;
                            }

                            buttonPanels[1].setText(m[currentTimeSec]);
                            // The arrows sit half of LevelData.wordWidth plus 7 px and the bounce
                            // offset either side of the centre x = 88.
                            drawText(currentGraphics, 1, 88 - i - LevelData.wordWidth / 2 - 7, 85, "((", 1);
                            buttonPanels[1].setText(m[currentTimeSec]);
                            drawText(currentGraphics, 1, 88 + i + (LevelData.wordWidth / 2) + 7, 85, "))", 0);
                            break;

                        case 7:
                            scrollEnabled = false;
                            drawDialog(lookupString(45), lookupString(127), lookupString(128));
                            break;

                        case 8:

                            // Bonus round. With isMusicMuted set, the correct answer is chosen;
                            // otherwise a neighbouring wrong one is (2 if the correct answer is 1,
                            // else one less). Key code -5 is then passed to keyPressed as if it
                            // had been pressed.
                            if (isBonusReady && isMusicMuted) {
                                subState = 0;
                                selectedAnswer = correctAnswer;
                                showButtons = true;
                                active = true;
                                keyPressed(-5);
                                break;
                            }
                            if (isBonusReady && !isMusicMuted) {
                                subState = 0;
                                selectedAnswer = correctAnswer == 1
                                        ? correctAnswer + 1
                                        : correctAnswer - 1;

                                showButtons = true;
                                active = true;
                                keyPressed(-5);
                            }
                            break;

                        default:
                            break;
                    }

                    // The hint offer appears only after 20 seconds, with hints left, while
                    // isRunning is false and no dialog is open. Because && binds tighter, the last
                    // test is the whole group of bonus-not-unlocked and energy at or below 8.
                    // Setting isRunning stops it repeating.
                    if (al > 20000 && hintsLeft > 0 && !isRunning && 0 == subState) {

                        if (answerRevealed[0] || answerRevealed[1]
                                || answerRevealed[2] || !bonusUnlocked && energyLevel <= 8) {
                            showTextBox(g, lookupString(39), 1, 101);
                            hintsLeft--;
                            isRunning = true;
                        }
                    }
                    break;

                // Name entry. A '|' in the prompt splits it onto two lines, at y 45 and 55.
                case 6:
                    drawHud();

                    if (!confirmed) {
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
                        drawFrame(g, 0, 42, 81, 92, 26);

                        drawText(g, 1, 88, 90, inputText, 2);
                        drawCursor(g);

                        // "DUMMY" is the initial playerName, so a nonzero compare means a name has
                        // been set. The right label appears once goalCount reaches keypadColumns.
                        if (playerName.compareTo("DUMMY") != 0) {

                            setMessages(g, goalCount > 0 ? lookupString(79) : lookupString(83), goalCount >= keypadColumns ? lookupString(77) : "");
                        } else {

                            setMessages(g, goalCount > 0 ? lookupString(79) : "", goalCount >= keypadColumns ? lookupString(77) : "");
                        }
                    } else {
                        // Once confirmed, this screen hands over to the menu.
                        setState(8);
                        buildMenu(0);
                    }

                    break;

                case 7:
                    drawHud();

                    try {
                        g.drawImage(splashImage, 0, 0, g.TOP | g.LEFT);
                    } catch (Exception ex) {
                    }

                    if (animationFlag) {
                        drawBackgroundGrid(g);
                        titleText = "";
                        subtitleText = lookupString(78);

                        // Text is wrapped only once, while linesWrapped is false, instead of on
                        // every frame.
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

                    // Same '|' split as the name prompt, here at y 164 and 174.
                    if ((sepa = lookupString(95).indexOf('|')) == -1) {
                        drawText(g, 1, 88, 174, lookupString(95), 2);
                    } else {
                        drawText(g, 1, 88, 164, lookupString(95).substring(0, sepa), 2);
                        drawText(g, 1, 88, 174, lookupString(95).substring(sepa + 1), 2);
                    }
                    break;

                case 8:
                    drawMenu();
                    break;

                case 9:
                    drawTitleLines();
                    break;

                case 10:
                    g.drawImage(splashImage, 0, 0, g.TOP | g.LEFT);
                    drawBackgroundGrid(g);
                    titleText = lookupString(76);
                    subtitleText = lookupString(77);

                    switch (endingVariant) {
                        case 0:
                            drawStatusLine(0, 1, 5, 10, 5, 30, 0);
                            break;

                        case 1:
                            drawStatusLine(2, 3, 5, 20, 5, 55, 0);
                            break;

                        case 2:
                            drawStatusLine(2, 4, 5, 20, 5, 55, 0);
                            break;

                        case 3:
                            drawStatusLine(5, 6, 5, 30, 5, 42, 0);
                            drawStatusLine(7, 8, 5, 123, 5, 135, 1);
                            break;

                        case 4:
                            drawStatusLine(9, 10, 5, 20, 5, 32, 0);
                            drawStatusLine(11, 12, 5, 64, 5, 76, 1);
                            drawStatusLine(13, 14, 5, 133, 5, 145, 2);
                            break;

                        case 5:
                            drawStatusLine(15, 16, 5, 20, 5, 55, 0);
                            subtitleText = lookupString(80);
                            break;
                    }

                    linesWrapped = true;
                    drawGUI = false;
                    break;

                case 11:
                    currentGraphics.setColor(0x339933);
                    // Covers y 194 to 203, the bottom 10 rows of the 204-row area.
                    currentGraphics.fillRect(0, 178 + 16, 176, 10);
                    titleText = lookupString(54);
                    subtitleText = lookupString(55);
                    drawWrappedMessage();
                    break;

                case 16:
                    drawResultIcon(menuTitle);
                    resetButtonColors();
                    break;

                case 17:

                    // The buffer is recreated if state 20 released it.
                    if (tempImg == null) {
                        tempImg = Image.createImage(176, 204);
                        tempGraphics = tempImg.getGraphics();
                    }
                    endgameStarted = false;

                    if (drawingHud) {
                        drawHeader(currentGraphics);
                        needsRedraw = true;
                        drawingHud = false;
                        return;
                    }

                    titleText = lookupString(80);
                    subtitleText = "";

                    if (!vibrate) {

                        if (energyLevel != 16) {
                            subtitleText = lookupString(78);
                        } else {
                            subtitleText = lookupString(82);
                        }
                    }

                    paintFrame();
                    break;

                case 19:
                    subState = 0;
                    endgameStarted = false;
                    titleText = "";
                    subtitleText = lookupString(77);

                    // A null backgroundImage marks the first frame of this state. Images are
                    // released, the picture is loaded, and the message and feedback run once.
                    // Later frames only redraw the picture.
                    if (backgroundImage == null) {
                        try {
                            releaseImages();
                            backgroundImage = Image.createImage("/lose.png");
                        } catch (Exception ex) {
                        }
                        currentGraphics.drawImage(backgroundImage, 0, 0, 0);

                        if (!isDemo && energyLevel != 16) {

                            showTextBox(currentGraphics, lookupString(40), 1, 101);
                            // isDemo is true only for the duration of saveSettings and is restored
                            // right after.
                            if (!isDemo) {
                                isDemo = true;
                                saveSettings();
                                isDemo = false;
                            }
                        } else {

                            showTextBox(currentGraphics, lookupString(61), 1, 101);
                        }
                        playFeedback(2);

                    } else {
                        currentGraphics.drawImage(backgroundImage, 0, 0, 0);
                    }

                    resetButtonColors();
                    linesWrapped = false;
                    linesWrapped = true;
                    break;

                case 20:
                    titleText = "";
                    subtitleText = lookupString(77);

                    // Energy 0 selects the winners picture and anything else the goal picture.
                    // Both are loaded only once, while backgroundImage is null.
                    if (backgroundImage == null) {
                        try {
                            // free memory before loading the full-screen picture
                            tempGraphics = null;
                            tempImg = null;
                            bottomBarImage = null;
                            releaseGameImages();
                            releaseSprites();
                            cupSprites = null;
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
                    resetButtonColors();

                    if (isHintShown) {
                        String s = new String("");
                        String str = null;

                        if (energyLevel == 0) {
                            s += lookupString(116);

                            // wonLevel 1 to 3 appends a cup name; other values append nothing.
                            switch (wonLevel) {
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
                        // The return skips drawMessages and the closing steps for this frame.
                        return;
                    }
                    break;

                case 21:
                    renderGame(g);
                    break;

                // Overlay state. A text box is drawn over the frame of lastState. When
                // clearNextFrame is set, the state is switched back to lastState and paint
                // recurses once so that screen repaints underneath. Its returnToOverlay check then
                // sets state 23 again, and drawTextBox draws on top of the result.
                case 23:

                    if (lastState == 5 && subState == 0) {

                        if (clockIcon != null) {
                            g.setClip(133, 5, -3, 37);
                            g.drawImage(clockIcon, 133, 5, g.TOP | g.LEFT);
                            g.setClip(0, 0, 176, 204);
                        }
                        drawTimer();
                    }

                    // While dialog 102 is shown, lastStateChange is refreshed on every frame.
                    if (dialogArg == 102) {
                        lastStateChange = System.currentTimeMillis();
                    }

                    if (lastState == 21) {
                        drawGUI = false;
                    }

                    if (clearNextFrame) {
                        state = lastState;
                        returnToOverlay = true;
                        fillBackground(currentGraphics, 0xff000000);

                        clearNextFrame = false;
                        paint(g);
                    }

                    drawTextBox(g);
                    titleText = "";
                    subtitleText = "";
                    break;

                case 24:

                    // A missing splash forces the buffer to be rebuilt.
                    if (splashImage == null) {
                        needsRedraw = true;
                    }

                    try {

                        if (needsRedraw) {
                            needsRedraw = false;

                            if (tempGraphics == null) {
                                tempImg = Image.createImage(176, 204);
                                tempGraphics = tempImg.getGraphics();
                            }

                            if (currentLevel == null) {
                                currentLevel = new LevelData();
                                currentLevel.load("/cupe", 1, 1, true);
                            }

                            if (splashImage == null) {
                                try {
                                    splashImage = Image.createImage("/splash.png");
                                } catch (Exception ex) {
                                }
                            }

                            tempGraphics.drawImage(splashImage, 0, 0, g.TOP | g.LEFT);
                            System.gc();
                        }
                        currentGraphics.drawImage(tempImg, 0, 0, g.TOP | g.LEFT);

                        int tx = 0;
                        int ty = 0;
                        int ox = 0;
                        int oy = 0;

                        LevelData.graphics = g;

                        // cup carousel, cooldownFrames steps the rotation animation
                        switch (cooldownFrames) {

                            case 0:
                                tx = 88;
                                ty = 155;
                                ox = 146;
                                oy = 140;

                                currentLevel.draw(menuChoice - 1, tx, ty, 0);
                                // Front cup frames are 0 to 2, and side views of the same cups are
                                // 3 to 5. For menuChoice 1 the front is frame 0, the right is (2 %
                                // 3) + 3 = 5 (cup 3) and the left is 1 + 3 = 4 (cup 2). The lock
                                // checks below use the same cup numbers.
                                currentLevel.draw((menuChoice + 1) % 3 + 3, ox, oy, 0);
                                currentLevel.draw(menuChoice % 3 + 3, tx - 58, oy, 0);

                                switch (menuChoice) {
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
                                if (menuChoice > unlockedLevel) {
                                    setPaletteEntries(1, 0xffffffff, 0xffff0000);
                                    drawText(g, 1, 88, 149, lookupString(96), 2);
                                    drawText(g, 1, 88, 151, lookupString(96), 2);
                                    drawText(g, 1, 87, 150, lookupString(96), 2);
                                    drawText(g, 1, 89, 150, lookupString(96), 2);
                                    drawText(g, 1, 88, 150, lookupString(96), 2);
                                    resetButtonColors();
                                }

                                if (menuChoice % 3 + 1 > unlockedLevel) {
                                    setPaletteEntries(0, 0xffffffff, 0xffff0000);
                                    drawText(g, 0, tx - 58, 139, lookupString(96), 2);
                                    drawText(g, 0, tx - 58, 141, lookupString(96), 2);
                                    drawText(g, 0, tx - 59, 140, lookupString(96), 2);
                                    drawText(g, 0, tx - 57, 140, lookupString(96), 2);
                                    drawText(g, 0, tx - 58, 140, lookupString(96), 2);
                                    resetButtonColors();
                                }

                                if ((menuChoice + 1) % 3 + 1 > unlockedLevel) {
                                    setPaletteEntries(0, 0xffffffff, 0xffff0000);
                                    drawText(g, 0, tx + 58, 139, lookupString(96), 2);
                                    drawText(g, 0, tx + 58, 141, lookupString(96), 2);
                                    drawText(g, 0, tx + 57, 140, lookupString(96), 2);
                                    drawText(g, 0, tx + 59, 140, lookupString(96), 2);
                                    drawText(g, 0, tx + 58, 140, lookupString(96), 2);
                                    resetButtonColors();
                                }

                                break;

                            case 1:
                                tx = 88;
                                ty = 155;
                                ox = 146;
                                oy = 140;

                                currentLevel.draw(menuChoice - 1, tx, ty, 0);
                                currentLevel.draw((menuChoice + 1) % 3 + 3, ox, oy, 0);
                                currentLevel.draw(menuChoice % 3 + 3, tx - 58, oy, 0);
                                break;

                            case 2:
                                tx = 103;
                                ty = 151;
                                ox = 117;
                                oy = 130;

                                if (altLayout) {
                                    currentLevel.draw(menuChoice % 3 + 3, tx - 59, ty
                                            - 8 - 0, 0);
                                    currentLevel.draw((menuChoice + 1) % 3 + 3, ox, oy, 0);
                                    currentLevel.draw(menuChoice - 1 + 3, tx, ty,
                                            0);
                                } else {
                                    currentLevel.draw(menuChoice % 3 + 3, tx - 44, oy,
                                            0);
                                    currentLevel.draw((menuChoice + 1) % 3 + 3, tx + 29, oy
                                            + 13, 0);
                                    currentLevel.draw(menuChoice - 1 + 3, tx - 30, ty,
                                            0);
                                }
                                break;

                            case 3:
                                tx = 88;
                                ty = 147;
                                oy = 125;
                                ox = 118;

                                if (altLayout) {
                                    currentLevel.draw(menuChoice % 3 + 3, tx - 29, ty, 0);
                                    currentLevel.draw((menuChoice + 1) % 3 + 3, tx, oy, 0);
                                    currentLevel.draw(menuChoice - 1 + 3, tx + 30, ty, 0);
                                } else {
                                    currentLevel.draw(menuChoice % 3 + 3, tx, oy, 0);
                                    currentLevel.draw((menuChoice + 1) % 3 + 3, ox, ty, 0);
                                    currentLevel.draw(menuChoice - 1 + 3, tx - 29, ty, 0);
                                }
                                break;

                            case 4:

                                tx = 74;
                                ty = 151;
                                ox = 58;
                                oy = 130;

                                if (altLayout) {
                                    currentLevel.draw(menuChoice % 3 + 3, tx - 1, ty, 0);
                                    currentLevel.draw((menuChoice + 1) % 3 + 3, ox + 1, oy, 0);
                                    currentLevel.draw(menuChoice - 1 + 3, ox + 74, oy + 13,
                                            0);
                                } else {
                                    currentLevel.draw(menuChoice % 3 + 3, ox + 59, oy, 0);
                                    currentLevel.draw((menuChoice + 1) % 3 + 3, ox + 45, ty, 0);
                                    currentLevel.draw(menuChoice - 1 + 3, ox - 14, oy + 13,
                                            0);
                                }
                                break;

                            default:
                                break;
                        }

                        // cooldownFrames counts down once per frame through poses 4 to 1, with
                        // altLayout choosing one of two pose sets. Only pose 0 draws names and
                        // lock labels.
                        if (cooldownFrames > 0) {
                            cooldownFrames--;
                        }

                        String levelName = "";

                        // The text is cut after the first '.'. If there is no '.', indexOf gives
                        // -1 and the result is empty.
                        switch (menuChoice) {
                            case 1:
                                if (unlockedLevel == 1) {
                                    levelName = lookupString(121);
                                } else {
                                    int s = 0;
                                    levelName = lookupString(124);
                                    s = levelName.indexOf('.') + 1;
                                    levelName = levelName.substring(0, s);
                                }
                                break;

                            case 2:
                                if (unlockedLevel == 1) {
                                    levelName = lookupString(122);
                                } else {
                                    if (unlockedLevel == 2) {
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
                                levelName = unlockedLevel == 3 ? lookupString(124)
                                        : lookupString(123);
                                break;
                        }

                        // type the text out, then scroll it off to the left
                        drawText(g, 1, columnShift, 178, levelName.substring(0,
                                levelTimer), 1);

                        // One character is typed per frame until the text is complete, then it
                        // moves left 5 px per frame from x = 171. It takes 35 steps to drop below
                        // 0 at -4, and then it starts over.
                        if (columnShift < 0) {
                            levelTimer = 0;
                            columnShift = 171;
                        } else {
                            if (levelTimer < levelName.length()) {
                                levelTimer++;
                            } else {
                                columnShift -= 5;
                            }
                        }
                        titleText = lookupString(76);
                    } catch (Exception e) {
                    }
                    break;

                case 26:
                    fillBackground(currentGraphics, 0xff000000);
                    showTextBox(currentGraphics, lookupString(94), 2, 12);
                    break;
            }

            // True only while the question screen is current.
            if (state == 5) {
                isGameState = true;
            } else {
                isGameState = false;
            }

            resetButtonColors();
            drawMessages(currentGraphics);

            // Shows free heap in KB in the top-left corner.
            if (debugOverlay) {
                currentGraphics.setColor(0x000000);
                currentGraphics.fillRect(0, 0, 50, 15);
                currentGraphics.setColor(0xffffff);
                currentGraphics.drawString(
                        new StringBuffer()
                        .append(Runtime.getRuntime().freeMemory() / 1024)
                        .append(" KB").toString(), 0, 0, g.TOP
                        | g.LEFT);
            }

            // This is set only by the overlay case. After the underlying state has drawn inside
            // the nested paint, control goes back to state 23. The return skips the active
            // assignment for the nested call only; the outer call still reaches it.
            if (returnToOverlay) {
                returnToOverlay = false;
                setState(23);
                return;
            }
        } catch (Throwable e) {
        }
        // Set after every frame that reaches the end, including one that threw. The early returns
        // leave it unchanged.
        active = true;
    }
}
