import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

/**
 * Game canvas whose state lives in static fields; gameState picks the current screen and only
 * setState changes it.
 */
public final class MainCanvas extends GameCanvas implements Runnable {
    public static boolean active = false;
    public static Graphics screenGraphics;
    public static boolean needsRedraw;
    public static boolean paused = false;
    public static byte gameMode2 = 0;
    public static boolean isRunning = true;
    public static int levelIndex = 0;
    public static boolean isGameOver = false;
    public static int[] levelCounts = { 0, 0, 0, 0 };
    public static boolean extraFlag = false;
    public static boolean debugOverlay = false;
    public static boolean defaultFlag = true;
    public static byte[] midiData = null;
    public static Image answerCell;
    public static Image backgroundImage2;
    public static Image clockIcon;
    public static Image bottomBarImage;
    public static Image sideImage;
    public static Image boardImage;
    public static Image bombIcon;
    public static Image arrowImage;
    public static boolean drawingHud;
    public static byte menuChoice = 0;
    public static int answerCount2;
    public static String playerName = new String("DUMMY");
    public static String playerName2;
    public static int correctAnswer;
    public static int bonusCount = 0;
    public static long lastAnswerTime = 0L;
    public static long hintStartTime = 0L;
    public static byte difficulty = 1;
    public static byte difficulty2 = 1;
    public static boolean[] answerStatus = new boolean[4];
    public static int[] answerStatusCounts = new int[4];
    public static int[] doorStates = new int[2];
    public static boolean[] answered = new boolean[860];
    public static int currentMidi = -1;
    public static Player[] midiPlayers = new Player[16];
    public static ByteArrayInputStream[] midiStreams = new ByteArrayInputStream[16];
    public static boolean confirmed = false;
    public static LevelData[] buttonPanels;
    public static String titleText = "";
    public static String subtitleText = "";
    public static Image backgroundImage;
    public static StringBuffer[] lineBuffers = new StringBuffer[10];
    public static Random random = new Random();
    public static String[] labels = new String[5];
    public static int layoutId = 19;
    public static byte arrowOffset;
    public static byte arrowStep = 1;
    public static long animTick;
    public static int gameState = 1;
    public static int bufferedCount = 0;
    public static boolean pendingFlag;
    public static boolean markFlag = false;
    public static int gameMode = -1;
    public static int[] answerHistory = new int[10];
    public static int answerCount;
    public static int correctCount = 0;
    public static int secondScore = 0;
    public static boolean bonusOneUsed = false;
    public static boolean bonusTwoUsed = false;
    private static boolean answersReady = false;
    /**
     * Byte lengths of the MIDI tracks stored back to back in midiData; track n starts at the sum
     * of the lengths before it.
     */
    public static final int[] midiLengths = { 3606, 222, 1290, 80, 112, 545, 104, 353, 353, 854, 205, 205, 110, 525,
            878, 1397, 0 };
    public static int keypadRows = 10;
    public static int keypadColumns = 2;
    public static char[] inputBuffer = new char[10];
    public static String inputText = "";
    public static int goalCount = 0;
    public static long lastInputMs;
    public static int inputCursor;
    public static int inputMode;
    public static int blinkCounter = 0;
    private static int dialogType;
    private static int dialogArg;
    private static String dialogText;
    private static int lastState;
    public static String helpText;
    public static boolean bonusThreeUsed = false;

    public static final int WELCOME_SCREEN = 8;

    /** Plays a MIDI track by ID; always returns true. */
    public static boolean playMidi(int midiId) {
        // Players and streams hold 16 slots, so higher IDs return at once and leave the current
        // track playing.
        if (midiId >= 16) {
            return true;
        }
        try {
            // Release the previous player first so only one track is held at a time.
            stopMidi(currentMidi);
            if (midiId == 0x190 || midiId == 0xc8 || midiId == 0x1f4) {
                midiPlayers[midiId] = null;
            } else {
                int offset = 0;
                // Track 2, for example, starts at 3606 + 222 = 3828 and spans 1290 bytes.
                for (int i = 0; i < midiId; i++) {
                    offset += midiLengths[i];
                }
                midiStreams[midiId] = new ByteArrayInputStream(midiData, offset, midiLengths[midiId]);
                midiPlayers[midiId] = Manager.createPlayer(midiStreams[midiId], "audio/midi");
            }
            // currentMidi must name this player so the next playMidi can stop it through stopMidi.
            if (midiPlayers[midiId] != null) {
                midiPlayers[midiId].realize();
                currentMidi = midiId;
                midiPlayers[midiId].prefetch();
                midiPlayers[midiId].start();
                currentMidi = midiId;
                midiPlayers[midiId].getDuration();
                System.currentTimeMillis();
                return true;
            }
            System.currentTimeMillis();
            return true;
        } catch (IOException ex) {
            return true;
        } catch (MediaException ex) {
            midiPlayers[midiId] = null;
            midiStreams[midiId] = null;
            return true;
        } catch (Throwable t) {
            return true;
        }
    }

    /** Stops a MIDI player by ID. */
    public static void stopMidi(int midiId) {
        // -1, the "nothing playing" value of currentMidi, and empty slots return without effect.
        if (midiId > 30 || midiId < 0 || midiPlayers[midiId] == null) {
            return;
        }
        try {
            // Stop, deallocate, close, then null the slot so a repeat call returns early.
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
     * Text is centred on x = 88, so the caret sits one pixel past its right edge. It shows every
     * fifth frame, only after 2.5 s without a key and while the buffer has room.
     */
    private static void drawCursor(Graphics graphics) {
        buttonPanels[1].measureText(inputText);
        int x = 88 + LevelData.textWidth / 2 + 1;
        if (blinkCounter % 5 == 0 && System.currentTimeMillis() - lastInputMs >= 2500L && goalCount < keypadRows) {
            buttonPanels[1].drawText("I", x, 90, 0);
        }
        if (blinkCounter > 1000) {
            blinkCounter = 0;
            return;
        }
        blinkCounter++;
    }

    private static void setMessages(Graphics graphics, String title, String subtitle) {
        titleText = title;
        subtitleText = subtitle;
        drawMessages(graphics);
    }

    // Multi-tap name entry: repeated presses of the same key within 2.5 s cycle through its characters.
    private static void handleKey(int keyCode) {
        if (keyCode == 0) {
            return;
        }
        // '*' becomes 58, one past '9', so it uses keypadChars[10].
        if (keyCode == 42) {
            keyCode = 58;
        }
        // Below keypadRows (10, the size of inputBuffer) any key adds a character; when full, only
        // a quick repeat of the last key may change the last character.
        if (keyCode >= 48 && ((goalCount < keypadRows && keyCode >= 48 && keyCode <= 58)
                || (goalCount == keypadRows && inputCursor == keyCode && keypadChars[inputCursor - 48].length > 1
                        && System.currentTimeMillis() - lastInputMs < 2500L))) {
            // A repeat of the same key within 2.5 s replaces the last character with the next one
            // on that key. The window runs from the first press of the run, not the latest.
            if (inputCursor == keyCode && keypadChars[inputCursor - 48].length > 1
                    && System.currentTimeMillis() - lastInputMs < 2500L) {
                inputMode++;
                // Past the key's last character, wrap to its first and restart the window; the
                // goalCount-- here stands in for the one skipped below.
                if (inputMode >= keypadChars[inputCursor - 48].length) {
                    inputMode = 0;
                    lastInputMs = System.currentTimeMillis();
                    goalCount--;
                }
            } else {
                lastInputMs = System.currentTimeMillis();
                inputMode = 0;
            }
            inputCursor = keyCode;
            if (inputMode > 0) {
                goalCount--;
            }
            inputBuffer[goalCount] = keypadChars[inputCursor - 48][inputMode];
            goalCount++;
            inputText = new String(inputBuffer, 0, goalCount);
        }
        // With text, -6 deletes one character; with an empty buffer it keeps the existing name
        // unless it is still the DUMMY placeholder.
        if (keyCode == -6) {
            if (goalCount > 0) {
                if (goalCount >= keypadRows) {
                    goalCount = keypadRows - 1;
                    inputBuffer[goalCount] = '\0';
                } else {
                    inputBuffer[goalCount--] = '\0';
                }
                inputText = new String(inputBuffer, 0, goalCount);
                // Zero time makes the next press start a new character even on the same key.
                lastInputMs = 0L;
                return;
            }
            if (playerName.compareTo("DUMMY") != 0) {
                playerName2 = playerName;
                titleText = "";
                subtitleText = lookupString(0x4d);
                // Only the first 850 of 860 flags are cleared, then six fixed entries are preset;
                // the confirm branch below repeats this and must stay in step.
                for (int i = 0; i < 850; i++) {
                    answered[i] = false;
                }
                answered[0x21] = true;
                answered[0x27] = true;
                answered[0x2a] = true;
                answered[0x104] = true;
                answered[0x108] = true;
                answered[0x102] = true;
                lastAnswerTime = 0L;
                resetProgress();
                gameMode2 = 2;
                confirmed = true;
                saveSettings();
                setState(WELCOME_SCREEN);
                buildMenu(0);
                return;
            }
        } else if (goalCount >= keypadColumns && (keyCode == -7 || keyCode == -5)) {
            playerName2 = new String(inputText);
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
            confirmed = true;
            gameMode2 = 2;
            saveSettings();
            setState(WELCOME_SCREEN);
            buildMenu(0);
        }
    }

    // Picks two distinct wrong answers to hide and redraws the remaining ones.
    private static void drawChoices() {
        int i = 0;
        // Draw values 1..4 until two distinct ones other than correctAnswer are found; three
        // candidates remain, so the loop ends.
        while (i < 2) {
            int r = 1 + Math.abs(random.nextInt() % 4);
            if (r != correctAnswer) {
                doorStates[i] = r;
                if (++i == 2 && doorStates[0] == doorStates[1]) {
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
        screenGraphics.drawImage(answerCell, 0, 65, 20);
        for (int option = 1; option <= 4; option++) {
            if (doorStates[0] != option && doorStates[1] != option) {
                drawAnswerOption(screenGraphics, option);
            }
        }
        answerStatus[0] = false;
        screenGraphics.drawImage(bottomBarImage, 0, 167, 20);
        drawButtons(screenGraphics, false, 0);
        answerCount2 = 1;
        // Gives the first option still shown: hidden {1,2} gives 3, {1,3} gives 2, {2,4} gives 1.
        if (doorStates[0] == 1 || doorStates[1] == 1) {
            answerCount2++;
            if (doorStates[0] == 2 || doorStates[1] == 2) {
                answerCount2++;
            }
        }
        answersReady = true;
    }

    private static void drawResultScreen() {
        // Roll is 0..99, so 91 of 100 rolls suggest the correct answer; otherwise the last option
        // neither correct nor hidden is used.
        int roll = Math.abs(random.nextInt() % 100);
        if (roll <= 90) {
            bonusCount = correctAnswer;
        } else {
            for (int i = 1; i < 5; i++) {
                if (i != correctAnswer && i != doorStates[0] && i != doorStates[1]) {
                    bonusCount = i;
                }
            }
        }
        hintStartTime = System.currentTimeMillis();
        // 0x40 + n maps options 1..4 to 'A'..'D'.
        String resultStr = new String(new StringBuffer().append(lookupString(0x39)).append((char) (0x40 + bonusCount))
                .append(lookupString(0x3a)).toString());
        int lines = 0;
        try {
            // If wrapping throws, lines stays 0 and the text takes the lower position.
            lines = wrapTextLines(resultStr, 20, 1);
        } catch (Exception ex) {
        }
        String label = new String(lineBuffers[1]);
        screenGraphics.drawImage(backgroundImage2, 0, 0, 20);
        screenGraphics.drawImage(clockIcon, 133, 5, 20);
        screenGraphics.drawImage(sideImage, 90, 32, 20);
        resetButtonColors();
        // Four or more lines start at the top; fewer are moved down 10 px.
        if (lines >= 4) {
            drawWrappedText(screenGraphics, label, 6, 0, 1);
        } else {
            drawWrappedText(screenGraphics, label, 6, 10, 1);
        }
        answerStatus[1] = false;
        screenGraphics.drawImage(bottomBarImage, 0, 167, 20);
        drawButtons(screenGraphics, false, 0);
        // Selection starts on the suggested option.
        answerCount2 = bonusCount;
    }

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

    private static void drawFans() {
        Image fansImg = null;
        try {
            fansImg = Image.createImage("/fans.png");
        } catch (Exception ex) {
        }
        screenGraphics.drawImage(backgroundImage2, 0, 0, 20);
        screenGraphics.drawImage(clockIcon, 133, 5, 20);
        screenGraphics.drawImage(fansImg, 6, 5, 20);
        // nextInt() % 100 lies in -99..99, so the < 60 test holds for 159 of 199 remainders, about
        // 80%.
        int c1 = random.nextInt() % 100 < 60 ? correctAnswer : pickOtherChoice(correctAnswer);
        drawText(screenGraphics, 1, 18, 18, new StringBuffer().append("").append((char) (0x40 + c1)).toString(), 0);
        int c2 = random.nextInt() % 100 < 60 ? correctAnswer : pickOtherChoice(correctAnswer);
        drawText(screenGraphics, 1, 46, 18, new StringBuffer().append("").append((char) (0x40 + c2)).toString(), 0);
        int c3 = random.nextInt() % 100 < 60 ? correctAnswer : pickOtherChoice(correctAnswer);
        drawText(screenGraphics, 1, 75, 17, new StringBuffer().append("").append((char) (0x40 + c3)).toString(), 0);
        int c4 = random.nextInt() % 100 < 60 ? correctAnswer : pickOtherChoice(correctAnswer);
        drawText(screenGraphics, 1, 102, 18, new StringBuffer().append("").append((char) (0x40 + c4)).toString(), 0);
        // The fans image is local and unreferenced once drawn.
        System.gc();
        answerStatus[2] = false;
        screenGraphics.drawImage(bottomBarImage, 0, 167, 20);
        drawButtons(screenGraphics, false, 0);
        answerCount2 = 1;
        answerStatusCounts[0] = 1;
    }

    /**
     * Lines every 3 px from 1 px inside the box in both directions, forming a grid; for x = 25, w
     * = 126 the verticals fall at 26, 29, ..., 149.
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
     * dialogText lines are separated by '|'; lines holds 10, so at most nine separators fit.
     */
    private static void drawTextBox(Graphics graphics) {
        int lastSep = -1;
        String[] lines = new String[10];
        int nLines = 0;
        for (int i = 0; i < dialogText.length(); i++) {
            if (dialogText.charAt(i) == '|') {
                lines[nLines] = new String(dialogText.substring(lastSep + 1, i));
                lastSep = i;
                nLines++;
            }
        }
        // Text after the last '|', or all of it when there is none.
        lines[nLines++] = new String(dialogText.substring(lastSep + 1));
        // Nine px per line, centred on 204 px; two lines give height 53 and top (204 - 53) / 2 =
        // 75.
        int boxHeight = 35 + nLines * 9;
        drawFrame(graphics, 5397, 16, (204 - boxHeight) / 2, 144, boxHeight);
        drawHatchPattern(graphics, 4392034, 25, (204 - boxHeight) / 2 + 9, 126, boxHeight - 18);
        resetButtonColors();
        for (int i = 0; i < nLines; i++) {
            drawText(graphics, 0, 88, (204 - boxHeight) / 2 + 18 + 9 * i, lines[i], 2);
        }
        setPaletteEntries(0, -16777216, -2440963);
        // Type 1 adds a label at the lower right, type 2 one at each lower corner, other types
        // none.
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
        resetButtonColors();
    }

    /**
     * lastState records the screen to come back to after the box.
     */
    private static void showTextBox(Graphics graphics, String text, int dialogType, int arg) {
        lastState = gameState;
        setState(0x17);
        dialogText = text;
        MainCanvas.dialogType = dialogType;
        dialogArg = arg;
        drawTextBox(graphics);
    }

    /**
     * Rows are 26 px apart from y = 65; only options 1..4 get a row, and labels[0] is not drawn
     * here.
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
            if (labels[index].startsWith("http://www")) {
                layoutId = 16;
            } else {
                isValidCode();
            }
            // A label that fits one line gets its letter prefix, 'A' for option 1.
            if (labels[index].length() <= layoutId) {
                drawText(graphics, 0, 5, y + 9,
                        new StringBuffer().append("").append((char) (0x41 + index - 1)).append("  ").append(labels[index])
                                .toString(),
                        0);
                return;
            }
            int lineCount = 0;
            int neededLines;
            // A space after each '.' gives the wrapper break points inside the URL; all spaces are
            // then removed so the URL shows unchanged.
            if (labels[index].startsWith("http://www")) {
                String rawUrl = new String(labels[index]);
                String paddedUrl = "";
                for (int i = 0; i < rawUrl.length(); i++) {
                    paddedUrl = paddedUrl.concat(rawUrl.substring(i, i + 1));
                    if (rawUrl.charAt(i) == '.') {
                        paddedUrl = paddedUrl.concat(" ");
                    }
                }
                neededLines = wrapTextLines(new StringBuffer().append(paddedUrl).append(" ").toString(), layoutId, 5);
                String trimmed = new String(lineBuffers[5]);
                String compacted = "";
                for (int i = 0; i < trimmed.length(); i++) {
                    if (trimmed.charAt(i) != ' ') {
                        compacted = compacted.concat(trimmed.substring(i, i + 1));
                    }
                }
                lineBuffers[5] = new StringBuffer(compacted);
            } else {
                neededLines = wrapTextLines(new StringBuffer().append(labels[index]).append(" ").toString(), layoutId, 5);
            }
            // lineBuffers[5] holds wrapped lines joined by '\'; two lines are 9 px apart, three
            // are 7 px apart, other counts draw nothing.
            switch (neededLines) {
            case 2:
                String part1 = new String(lineBuffers[5]);
                String line1 = new String(part1.substring(0, part1.indexOf('\\')));
                String line2 = new String(part1.substring(part1.indexOf('\\') + 1));
                drawText(graphics, 0, 5, y + 6,
                        new StringBuffer().append("").append((char) (0x41 + index - 1)).append("  ").append(line1)
                                .toString(),
                        0);
                drawText(graphics, 0, 6, y + 15, new StringBuffer().append("   ").append(line2).toString(), 0);
                break;
            case 3:
                String part2 = new String(lineBuffers[5]);
                String seg1 = new String(part2.substring(0, part2.indexOf('\\')));
                // Index of the second '\': for "ab\cd\ef", 3 + 2 = 5.
                int offset2 = seg1.length() + 1 + part2.substring(seg1.length() + 1).indexOf('\\');
                String seg2 = new String(part2.substring(part2.indexOf('\\') + 1, offset2));
                String seg3 = new String(part2.substring(offset2 + 1));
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
     * Applies entry side effects for the target state before storing it.
     */
    private static void setState(int newState) {
        switch (newState) {
        case WELCOME_SCREEN:
            arrowOffset = 0;
            arrowStep = 1;
            break;
        case 0x11:
            needsRedraw = true;
            // Entering 0x11 from the welcome screen starts animTick at 30 instead of 0.
            if (gameState != WELCOME_SCREEN) {
                animTick = 0L;
                break;
            }
            animTick = 30L;
            break;
        case 0x18:
            menuChoice = difficulty2;
            break;
        case 0x19:
            // 0x19 resets the round, notes the state it came from in gameMode, and is stored as
            // 0x15.
            gameMode = gameState;
            drawingHud = true;
            answerCount = 0;
            releaseImages3();
            newState = 0x15;
            helpText = "";
            resetRoundState();
            bonusOneUsed = false;
            bonusTwoUsed = false;
            bonusThreeUsed = false;
            correctCount = 0;
            secondScore = 0;
            for (int i = 0; i < 10; i++) {
                answerHistory[i] = 0;
            }
            break;
        default:
            break;
        }
        // Cleared on every transition, including a switch to the same state.
        active = false;
        gameState = newState;
    }
}
