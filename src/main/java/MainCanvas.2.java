import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class MainCanvas
extends GameCanvas
implements Runnable {
    public static Image offscreenImage;
    public static Graphics screenGraphics;
    public static boolean needsRedraw;
    public static boolean paused = false;
    public static boolean isRunning = true;
    public static boolean cheatEnabled = false;
    public static int levelIndex = 0;
    public static boolean stateFlag = false;
    public static Image audienceIconDisabled;
    public static Image frameImage;
    public static Image panelImage;
    public static Image bgImage;
    public static Image splashImage;
    public static int answerCount2;
    /**
     * Answer time per question in milliseconds; drawTimer shows at most 30.
     */
    public static long timeLimitMs = 31000L;
    public static byte energyLevel = 16;
    public static byte difficulty3 = 1;
    public static int nextState;
    public static int correctAnswer;
    public static int bonusCount = 0;
    public static long lastAnswerTime = 0L;
    public static int[] answerStatus = new int[4];
    public static boolean actionBusy = false;
    public static int[] doorStates = new int[2];
    /**
     * Asked flags indexed by question number; loadRound skips questions whose flag is set.
     */
    public static boolean[] answered = new boolean[860];
    public static LevelData cupSprites;
    public static Graphics currentGraphics;
    public static int stage;
    public static String titleText = "";
    public static String subtitleText = "";
    public static boolean menuVisible = true;
    public static Random random = new Random();
    public static boolean endgameStarted = false;
    /**
     * labels[0] is the prompt and labels 1..4 the answers; correctAnswer is a 1-based index into
     * them.
     */
    public static String[] labels = new String[5];
    public static int currentCode;
    public static long lastStateChange = 0L;
    /**
     * Questions per level in entry order. They add up to 850, and each level's questions follow
     * those of the earlier levels.
     */
    public static final int[] digitWidths = {136, 102, 68, 153, 89, 60, 94, 63, 46, 39};
    public static boolean gameOver = false;
    public static boolean answerLocked = false;
    public static int cursorX = 0;
    public static int blinkCounter2 = 0;
    public static KitSprite kitSprite;
    public static int blinkCounter3 = 0;
    public static int retryCount = 0;
    public static int lastLevelIndex = -1;
    public static int layoutId = 19;
    public static boolean codeAccepted = false;
    public static boolean hintRequested = false;
    public static boolean isLevelLost;
    public static boolean inputReady = true;
    public static int subState = 0;

    /**
     * Draws the current stage's text on the splash screen, one line per '*'-terminated piece, 15
     * pixels apart. The block ends just above y 150, so three lines land at 105, 120 and 135.
     */
    private void drawTitleLines() {
        int end;
        System.out.println("===========0");
        titleText = lookupString(76);
        subtitleText = lookupString(77);
        if (stage == 11) {
            subtitleText = lookupString(80);
        }
        String s = lookupString(18 + stage);
        int line = -1;
        currentGraphics.drawImage(splashImage, 0, 0, 20);
        MainCanvas.drawBackgroundGrid(currentGraphics);
        // Counts the '*' characters. Text after the last one is never drawn, and a text without
        // any '*' draws nothing.
        int count = 0;
        // the text holds lines separated by '*'
        while (line != s.lastIndexOf('*', s.length())) {
            line = s.indexOf('*', line + 1);
            ++count;
        }
        int y = 150 - 15 * count;
        for (line = -1; line != s.lastIndexOf('*', s.length()); y += 15) {
            end = s.indexOf('*', line + 1);
            // Because the test is indexOf > 0, a placeholder at the very start of a line is left
            // as it is. The prefix is cut at the first placeholder in the whole text, and anything
            // after the placeholder on that line is dropped.
            if (s.substring(line + 1, end).indexOf("x.x.x") > 0) {
                // the placeholder stands for the application version
                MainCanvas.drawText(currentGraphics, 1, 88, y, new StringBuffer().append(s.substring(line + 1, s.indexOf("x.x.x"))).append(cMIDlet.midlet.getAppProperty("MIDlet-Version")).toString(), 2);
            } else {
                MainCanvas.drawText(currentGraphics, 1, 88, y, s.substring(line + 1, end), 2);
            }
            line = end;
        }
    }

    /**
     * Swaps each of the four answers with a random position 1..4 and moves correctAnswer along, so
     * labels[correctAnswer] keeps naming the same answer. Position 0, the prompt, is never moved.
     */
    private static void shuffleLabels() {
        for (int i = 1; i <= 4; ++i) {
            int r;
            int n = r = 1 + Math.abs(random.nextInt() % 4);
            if (i == n) continue;
            // For example, with correctAnswer 2, i = 2 and n = 4, the answer moves to 4; with i =
            // 1 and n = 2 it moves to 1.
            if (i == correctAnswer) {
                correctAnswer = n;
            } else if (n == correctAnswer) {
                correctAnswer = i;
            }
            String arbitrarystring = new String(labels[i]);
            MainCanvas.labels[i] = new String(labels[r]);
            MainCanvas.labels[r] = new String(arbitrarystring);
        }
        // Marks the question as ready; loadRound does nothing while this flag is set.
        endgameStarted = true;
    }

    /**
     * Replaces placeholder answers in labels 1..4 with concrete values. Each random kind redraws
     * until its value differs, ignoring case, from every earlier label, so it needs more
     * candidates than there are earlier labels or the loop never ends.
     */
    private static void resolveLabels() {
        int i;
        for (i = 1; i < 5; ++i) {
            String s;
            // The AC form is tested first; a length under 7 allows codes of up to four digits.
            if (labels[i].length() < 7 && labels[i].indexOf("AC") == 0) {
                // "AC<code>": the answer of the question entry with that code
                s = labels[i].substring(2, labels[i].length());
                int code = Integer.parseInt(s);
                int offset = 0;
                boolean searching = true;
                // The code must belong to some entry, because the loop stops only on a match,
                // stepping six strings per entry.
                while (searching) {
                    if (Integer.parseInt(MainCanvas.lookupString(447 + offset + 0)) == code) {
                        labels[i] = MainCanvas.lookupString(447 + offset + 0 + 2);
                        searching = false;
                    }
                    offset += 6;
                }
                continue;
            }
            // A length under 4 allows group numbers of one or two digits.
            if (labels[i].length() < 4 && labels[i].charAt(0) == 'A' && Character.isDigit(labels[i].charAt(1))) {
                // "A<group>": a random entry of that answer group, unlike the earlier labels
                int group = Integer.parseInt(s = labels[i].substring(1, labels[i].length()));
                boolean matches = true;
                while (matches) {
                    // The group number is 1-based: levelTimes gives the group's first string and
                    // levelDurations its size.
                    int pick = Math.abs(random.nextInt() % levelDurations[group - 1]);
                    MainCanvas.labels[i] = new String(MainCanvas.lookupString(pick + levelTimes[group - 1]));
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
                    value = Integer.parseInt(low) + Math.abs(random.nextInt() % (Integer.parseInt(s) - Integer.parseInt(low)));
                    MainCanvas.labels[i] = new StringBuffer().append("").append(value).toString();
                    matches = false;
                    for (int k = 1; k < i; ++k) {
                        if (MainCanvas.labels[i].toUpperCase().compareTo(MainCanvas.labels[k].toUpperCase()) != 0) continue;
                        matches = true;
                    }
                }
                // The unit is the text after the last digit of labels[1]: "25 km" gives " km", so
                // a drawn 17 becomes "17 km". If labels[1] has no digit, everything after its
                // first character is used.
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
                int value = 0;
                boolean soughtRecord = true;
                while (soughtRecord) {
                    // Ranges with both bounds included: 1 gives 1-15, 2 gives 15-40, 3 gives
                    // 45-120, 4 gives 1999-2005, 5 gives 1800-1995, and 6 gives 15000-65000.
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
     * Counts down the answer time and redraws the seconds inside the 40 by 20 box at 136,14.
     */
    private static void drawTimer() {
        int groupLength;
        int i;
        // Until input is ready, the limit is held at 31000 ms, so no time passes.
        if (!inputReady) {
            timeLimitMs = 31000L;
        }
        if (menuVisible) {
            // Within 5 s of lastAnswerTime, unless answers are locked, the clock is held by moving
            // lastStateChange forward, so the pause is not charged later.
            if (lastAnswerTime != 0L && System.currentTimeMillis() - lastAnswerTime <= 5000L && !answerLocked) {
                lastStateChange = System.currentTimeMillis();
            } else {
                MainCanvas.timeLimitMs -= System.currentTimeMillis() - lastStateChange;
                lastStateChange = System.currentTimeMillis();
                lastAnswerTime = 0L;
            }
        }
        // Seconds wrap at 60 and are capped at 30: 31000 ms reads 31 and shows 30, and a negative
        // limit shows 0.
        i = (int)(timeLimitMs / 1000L);
        groupLength = i % 60;
        i = groupLength >= 30 ? 30 : groupLength;
        if (i < 0) {
            i = 0;
        }
        if (isLevelLost) {
            i = 30;
            isLevelLost = false;
        }
        // Below 10 seconds the digits are redrawn only on every second call, so they blink; 10
        // itself is drawn on every call.
        if (i >= 10 || i <= 10 && blinkCounter2++ % 2 == 0) {
            MainCanvas.currentGraphics.setClip(136, 14, 40, 20);
            // Copying the offscreen image under the clip clears the previous digits.
            currentGraphics.drawImage(offscreenImage, 0, 0, 20);
            // Below 5 seconds, 0xFFFF0000 (red) is passed instead of 0xFFFFFFFF.
            if (i < 5) {
                MainCanvas.setPaletteEntries(1, -16777216, -65536);
            } else {
                MainCanvas.setPaletteEntries(1, -16777216, -1);
            }
            MainCanvas.drawText(currentGraphics, 1, 148, 22, new StringBuffer().append("").append(i).toString(), 2);
            MainCanvas.resetButtonColors();
            // The clip goes back to the full 176 by 204 screen.
            currentGraphics.setClip(0, 0, 176, 204);
        }
        // Feedback plays once for each new second below 5, and only when subState is 0; cursorX
        // holds the last second signalled.
        if (i < 5 && cursorX != i && subState == 0) {
            cursorX = i;
            MainCanvas.playFeedback(3);
        }
    }

    /**
     * Also sets layoutId: 16 when currentCode has a kit frame, otherwise 23.
     */
    private static boolean isValidCode() {
        if (MainCanvas.codeToIndex(currentCode) != -1) {
            layoutId = 16;
            return true;
        }
        layoutId = 23;
        return false;
    }

    // Maps a question code to its kit frame, or -1 when it has none.
    private static int codeToIndex(int code) {
        // Several codes share index 0 (34, 43 and 231).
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
     * The visibility check uses currentCode, while the frame drawn comes from the code argument.
     */
    private static void drawKit(Graphics graphics, int code) {
        if (!MainCanvas.isValidCode()) {
            return;
        }
        // LevelData.graphics points at this target while drawing and is set back at the end, so
        // other LevelData drawing keeps its own target.
        Graphics previous = LevelData.graphics;
        LevelData.graphics = graphics;
        if (kitSprite == null) {
            // The kit image is loaded on first use and kept.
            MainCanvas.kitSprite = new KitSprite("/kit.png", 101);
        }
        MainCanvas.drawFrame(graphics, 1605700, 105, 83, 68, 88);
        graphics.setColor(5390955);
        // The inner fill sits 4 pixels inside the 68 by 88 frame at 105,83.
        graphics.fillRect(109, 87, 60, 80);
        code = MainCanvas.codeToIndex(code);
        try {
            // Index 0 and index 1 both select sprite frame 0; higher indexes are shifted down by
            // one.
            kitSprite.draw(graphics, 112, 90, code != 0 ? code - 1 : 0);
        }
        catch (Exception exception) {
            // a kit that cannot be drawn is left out
        }
        LevelData.graphics = previous;
    }

    /**
     * True exactly for the codes that drawRefereeLayout places sprites for.
     */
    private static boolean isKeeperCode() {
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
     * The frame and layoutId follow currentCode, while the sprites follow the code argument.
     * Sprites sit relative to x and top = y + 6, with a shift per code.
     */
    private static void drawRefereeLayout(Graphics graphics, int x, int y, int code) {
        Graphics previous = LevelData.graphics;
        LevelData.graphics = graphics;
        int top = y + 6;
        if (MainCanvas.isKeeperCode()) {
            MainCanvas.drawFrame(graphics, 5390955, 116, 82, 58, 94);
            graphics.setColor(5390955);
            graphics.fillRect(120, 86, 50, 86);
            layoutId = 16;
        } else {
            layoutId = 19;
        }
        // Referee sprites are loaded once and reused.
        if (cupSprites == null) {
            MainCanvas.cupSprites = new LevelData();
            cupSprites.load("/referee", 1, 1, true);
        }
        switch (code) {
            case 19: {
                x += 3;
                MainCanvas.cupSprites.addSprite(0, x + 8, top + 12, 0);
                MainCanvas.cupSprites.addSprite(6, x + 7 - 3, top, 0);
                MainCanvas.cupSprites.addSprite(5, x + 16 - 3, top + 17, 0);
                break;
            }
            case 20: {
                x += 8;
                MainCanvas.cupSprites.addSprite(0, x + 8, top + 12, 0);
                MainCanvas.cupSprites.addSprite(7, x - 7, top + 20, 0);
                break;
            }
            case 21: {
                x += 10;
                MainCanvas.cupSprites.addSprite(0, x + 8, top + 12, 0);
                MainCanvas.cupSprites.addSprite(4, x - 11, top + 16, 0);
                MainCanvas.cupSprites.addSprite(5, x + 16 - 3, top + 17, 0);
                break;
            }
            case 22: {
                MainCanvas.cupSprites.addSprite(0, x + 9, top + 12, 0);
                MainCanvas.cupSprites.addSprite(1, x + 2, top + 2, 0);
                MainCanvas.cupSprites.addSprite(3, x + 20, top + 19, 0);
                break;
            }
            case 23: {
                MainCanvas.cupSprites.addSprite(0, x + 9, top + 12, 0);
                MainCanvas.cupSprites.addSprite(1, x + 2, top + 2, 0);
                MainCanvas.cupSprites.addSprite(2, x + 3, top + 2, 0);
                MainCanvas.cupSprites.addSprite(3, x + 20, top + 19, 0);
                break;
            }
            case 136: {
                MainCanvas.cupSprites.addSprite(0, x + 9, top + 12, 0);
                MainCanvas.cupSprites.addSprite(11, x + 7, top, 0);
                MainCanvas.cupSprites.addSprite(8, x + 14, top + 11, 0);
                break;
            }
            case 137: {
                // Only this code shifts top, moving the group down by 10 pixels.
                top += 10;
                MainCanvas.cupSprites.addSprite(10, x + 2, top - 11, 0);
                MainCanvas.cupSprites.addSprite(0, x + 9, top + 12, 0);
                MainCanvas.cupSprites.addSprite(8, x + 14, top + 11, 0);
                MainCanvas.cupSprites.addSprite(3, x + 20, top + 19, 0);
                break;
            }
            case 138: {
                x += 14;
                MainCanvas.cupSprites.addSprite(9, x - 20, top + 8, 0);
                MainCanvas.cupSprites.addSprite(0, x + 9, top + 12, 0);
                MainCanvas.cupSprites.addSprite(8, x + 14, top + 11, 0);
                MainCanvas.cupSprites.addSprite(3, x + 20, top + 19, 0);
                break;
            }
            case 220: {
                x += 8;
                MainCanvas.cupSprites.addSprite(13, x - 10, top + 20, 0);
                MainCanvas.cupSprites.addSprite(0, x + 9, top + 12, 0);
                MainCanvas.cupSprites.addSprite(8, x + 14, top + 11, 0);
                MainCanvas.cupSprites.addSprite(3, x + 20, top + 19, 0);
                break;
            }
            case 221: {
                x += 12;
                MainCanvas.cupSprites.addSprite(14, x - 19, top + 20, 0);
                MainCanvas.cupSprites.addSprite(0, x + 9, top + 12, 0);
                MainCanvas.cupSprites.addSprite(8, x + 14, top + 11, 0);
                MainCanvas.cupSprites.addSprite(3, x + 20, top + 19, 0);
                break;
            }
            case 222: {
                x += 7;
                MainCanvas.cupSprites.addSprite(12, x - 8, top + 3, 0);
                MainCanvas.cupSprites.addSprite(0, x + 9, top + 12, 0);
                MainCanvas.cupSprites.addSprite(8, x + 14, top + 11, 0);
                MainCanvas.cupSprites.addSprite(3, x + 20, top + 19, 0);
            }
        }
        LevelData.graphics = previous;
    }

    /**
     * Loads a new question for the given 1-based level. It does nothing while endgameStarted is
     * set, and shuffleLabels sets that flag, so repeated calls keep the current question until the
     * flag is cleared.
     */
    private static void loadRound(int level) {
        hintRequested = false;
        if (!endgameStarted) {
            MainCanvas.answerCount2 = 0;
            MainCanvas.blinkCounter3 = 0;
            MainCanvas.answerStatus[0] = 0;
            MainCanvas.nextState = 0;
            MainCanvas.gameOver = false;
            MainCanvas.menuVisible = true;
            MainCanvas.actionBusy = false;
            random.nextInt();
            MainCanvas.inputReady = false;
            // The level becomes 0-based here, and every later index into digitWidths uses the
            // decremented value.
            if (lastLevelIndex != --level) {
                MainCanvas.retryCount = 0;
            }
            int i = 0;
            int base = 0;
            // base is the level's first question number, the sum of the earlier levels' counts;
            // for level 3 it is 136 + 102 = 238.
            while (i < level) {
                base += digitWidths[i];
                ++i;
            }
            int multiChoiceIndex = 0;
            boolean soughtRecord = true;
            // pick a question of this level that was not asked yet
            while (soughtRecord) {
                soughtRecord = false;
                MainCanvas.retryCount++;
                // Math.abs of a remainder is below the divisor, so the pick stays within base to
                // base + count - 1.
                multiChoiceIndex = base + Math.abs(random.nextInt() % digitWidths[level]);
                if (MainCanvas.answered[multiChoiceIndex]) {
                    soughtRecord = true;
                    // Once the attempts reach one less than the level's question count, the
                    // level's flags are cleared so the search can end.
                    if (MainCanvas.retryCount >= MainCanvas.digitWidths[level] - 1) {
                        retryCount = 0;
                        int k = 0;
                        while (k < MainCanvas.digitWidths[level]) {
                            MainCanvas.answered[k + base + 1] = false;
                            ++k;
                        }
                        // These entries are marked again right after the clear, so they are not
                        // picked.
                        MainCanvas.answered[33] = true;
                        MainCanvas.answered[39] = true;
                        MainCanvas.answered[42] = true;
                        MainCanvas.answered[260] = true;
                        MainCanvas.answered[264] = true;
                        MainCanvas.answered[258] = true;
                    }
                    continue;
                }
                MainCanvas.answered[multiChoiceIndex] = true;
            }
            try {
                // An accepted code replaces the random pick with the question at levelIndex.
                if (MainCanvas.codeAccepted) {
                    multiChoiceIndex = MainCanvas.levelIndex;
                    MainCanvas.codeAccepted = false;
                }
                System.out.println(new StringBuffer().append("nr:").append(multiChoiceIndex).append("/").append(MainCanvas.answered[multiChoiceIndex]).toString());
                // With the cheat on, questions are taken in order from levelIndex. Past entry 849
                // it wraps to 0, and the next call gets 1.
                if (MainCanvas.cheatEnabled) {
                    multiChoiceIndex = MainCanvas.levelIndex++;
                    if (multiChoiceIndex >= 850) {
                        multiChoiceIndex = 0;
                        MainCanvas.levelIndex = 1;
                    }
                }
                // An entry's first answer is the correct one; shuffleLabels then tracks where it
                // moves.
                correctAnswer = 1;
                System.out.println(new StringBuffer().append("the index base requested is ").append(447 + multiChoiceIndex * 6 + 0).toString());
                // Each question is six consecutive strings from 447: the code, the prompt, then
                // four answers. Question 2 starts at 459.
                MainCanvas.currentCode = Integer.parseInt(MainCanvas.lookupString(447 + multiChoiceIndex * 6 + 0), 10);
                MainCanvas.labels[0] = new String(new StringBuffer().append(MainCanvas.lookupString(447 + multiChoiceIndex * 6 + 1)).append(" ").toString());
                MainCanvas.labels[1] = new String(MainCanvas.lookupString(447 + multiChoiceIndex * 6 + 2));
                MainCanvas.labels[2] = new String(MainCanvas.lookupString(447 + multiChoiceIndex * 6 + 3));
                MainCanvas.labels[3] = new String(MainCanvas.lookupString(447 + multiChoiceIndex * 6 + 4));
                MainCanvas.labels[4] = new String(MainCanvas.lookupString(447 + multiChoiceIndex * 6 + 5));
                // Placeholders are resolved before shuffling, so the unit suffix read from
                // labels[1] still comes from the correct answer.
                MainCanvas.resolveLabels();
                MainCanvas.doorStates[0] = 0;
                MainCanvas.doorStates[1] = 0;
                bonusCount = 0;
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
            // If loading failed, shuffleLabels was not reached and endgameStarted stays false, so
            // the next call tries again. The timer restarts either way.
            lastStateChange = System.currentTimeMillis();
            // drawTimer shows 31000 ms as 30, and isLevelLost makes the first frame show 30 as
            // well.
            timeLimitMs = 31000L;
            isLevelLost = true;
        }
    }

    /**
     * Maps energyLevel 1..16, in bands of four, to a rank. Each difficulty step adds 3: difficulty
     * 1 gives 4 down to 1, 2 gives 7 to 4, and 3 gives 10 to 7. For example, difficulty 2 with
     * energy 6 gives 6. Values outside these ranges give 1.
     */
    private static int getLevelRank() {
        if (difficulty3 == 1) {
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
        if (difficulty3 == 2) {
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
        if (difficulty3 == 3) {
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
}
