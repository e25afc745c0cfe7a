import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class MainCanvas extends GameCanvas implements Runnable {

    public static Image offscreenImage;
    public static Graphics screenGraphics;
    public static boolean needsRedraw;

    public static boolean paused = false;
    public static boolean isRunning = true;
    public static boolean isGameOver = false;

    public static int[] levelCounts = { 0, 0, 0, 0 };

    public static boolean lifelineUsed = false;
    public static boolean debugOverlay = false;
    public static boolean messageShown = true;
    public static int endingVariant = 0;

    public static Image answerCellAlt;
    public static Image bottomBarImage;
    public static Image arcadeIcon;
    public static Image arcadeIconDisabled;
    public static Image audienceIcon;
    public static Image audienceIconDisabled;
    public static Image secondHelpIcon;
    public static Image secondHelpIconDisabled;
    public static Image bgImage;
    public static Image firstHelpIconDisabled;
    public static Image arcadeOverlayIcon;
    public static Image arrowsHelpImage;
    public static Image correctRedImage;
    public static Image boardImage;
    public static Image corrFrame;
    public static Image corrLine;
    public static Image towerIcon;
    public static Image bombIcon;
    public static Image ballImage;
    public static Image levelBarsSelectImage;
    public static Image arrowImage;

    public static Image splashImage;
    public static Image bandaMenuSplash;
    public static Image arwsMenuSplash;
    public static boolean drawingHud;

    public static String playerName2;
    public static long achievements = 0L;
    public static byte energyLevel = 16;
    public static byte difficulty2 = 1;
    public static byte difficulty3 = 1;
    public static boolean[] answerRevealed = new boolean[4];
    public static boolean bonusUnlocked = false;
    public static int currentMidi = -1;
    public static boolean soundOn2 = true;
    public static boolean confirmed = false;
    public static LevelData[] buttonPanels;
    public static Graphics currentGraphics;
    public static String titleText = "";
    public static String subtitableText = "";
    public static int menuItemCount;
    public static boolean endgameStarted = false;
    public static String[] levelNames = new String[10];
    public static int[] menuItems;
    public static int menuCount;
    public static int focusedButton = -1;
    public static int menuCursor;
    public static int[] colCounts;
    public static int pulseCounter;
    public static String message;
    public static boolean drawingResults;
    public static byte arrowOffset;
    public static byte arrowStep = 1;
    public static int[] levelScores = {
            0, 100, 200, 300, 500, 1000, 2000, 3000, 5000, 10000,
            20000, 30000, 50000, 100000, 200000, 300000, 500000
    };
    public static long animTick;
    public static boolean inputReady = true;
    public static int gameState = 1;

    public static int levelTimer = 0;
    public static int columnShift = 171;
    public static int blinkCounter = 0;

    /**
     * This draws message wrapped inside corr_fr.png on currentGraphics and overwrites levelNames.
     */
    private static void drawWrappedMessage() {
        levelNames[0] = "";
        int start = 0;
        int lineIdx = 0;
        int width = 0;
        // The trailing space gives the last word an end index for indexOf. message must be
        // non-empty or charAt fails.
        if (message.charAt(message.length() - 1) != ' ')
            message = message + " ";
        // wrap the message into lines of up to seven words
        while (start < message.length() - 1) {
            int end = message.indexOf(" ", start + 1);
            String word = message.substring(start, end);
            // width counts words, not pixels, and the eighth word reaches 80.
            width += 10;
            if (width < 75) {
                levelNames[lineIdx] = levelNames[lineIdx] + word;
                start = end;
            } else {
                // The word that overflows is not appended. The next pass re-reads it on the new
                // line with its leading space skipped. levelNames has ten slots, so the text must
                // fit in ten lines.
                levelNames[++lineIdx] = "";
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
        setPaletteEntries(0, -0x1000000, -12256);
        for (int j = 0; j <= lineIdx; j++) {
            drawText(currentGraphics, 0, 88, top, levelNames[j], 2);
            top += 7;
        }
        setPaletteEntries(1, -0x1000000, -12256);
        resetButtonColors();
    }

    private static void drawDialog(String text, String leftLabel, String rightLabel) {
        levelNames[0] = "";
        int start = 0;
        int lineIdx = 0;
        int width = 0;
        // This is the same wrapping as drawWrappedMessage. The trailing space ends the last word,
        // text must be non-empty, and at most ten lines of seven words fit in levelNames.
        if (text.charAt(text.length() - 1) != ' ')
            text = text + " ";
        while (start < text.length() - 1) {
            int end = text.indexOf(" ", start + 1);
            String word = text.substring(start, end);
            width += 10;
            if (width < 75) {
                levelNames[lineIdx] = levelNames[lineIdx] + word;
                start = end;
            } else {
                levelNames[++lineIdx] = "";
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
        // The left half is drawn at x 7 and the right half at x 25, so the right side moves out by
        // 18 px. The clip is then restored to the full 176x204 screen.
        currentGraphics.setClip(88, 0, 88, 204);
        currentGraphics.drawImage(corrFrame, 25, 74, 20);
        currentGraphics.setClip(0, 0, 176, 204);

        top += 15;
        setPaletteEntries(0, -0x1000000, -12256);
        for (int j = 0; j <= lineIdx; j++) {
            drawText(currentGraphics, 1, 88, top, levelNames[j], 2);
            top += 7;
        }
        setPaletteEntries(1, -0x1000000, -12256);
        drawText(currentGraphics, 1, 31, 110, leftLabel, 0);
        drawText(currentGraphics, 1, 145, 110, rightLabel, 1);
        resetButtonColors();
    }

    private static void buildMenu(int type) {
        menuCount = 0;
        pulseCounter = 0;
        titleText = lookupString(76);
        switch (type) {
            default:
                break;
            case 0:
                drawingResults = false;
                // The main menu fills at most seven of the ten slots.
                menuItems = new int[10];
                System.out.println("position = " + energyLevel + ", _savedGames = " + confirmed);
                // Item 85 is listed, and listed first, only when confirmed is set and energyLevel
                // is below 16. paintFrame chooses string 85 under the same energyLevel test.
                if (confirmed && energyLevel < 16) {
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
        // focusedButton keeps the menu type. drawMenu drops the title for type 0, and resetMenu
        // returns either type to the main menu.
        focusedButton = type;
        menuCursor = 0;
    }

    private static void drawMenu() {
        if (focusedButton == 0) {
            titleText = "";
        } else {
            titleText = lookupString(76);
        }
        // The game's off-screen buffer and images are dropped before the menu art loads, so they
        // must be created again before paintFrame draws into screenGraphics.
        offscreenImage = null;
        screenGraphics = null;
        releaseImages2();
        releaseImages3();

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

        String selectedLabel = lookupString(menuItems[menuCursor]);
        // colCounts is read only when pulseCounter is non-zero. buildMenu sets pulseCounter to 0,
        // so by default no suffix is added.
        if (pulseCounter != 0)
            selectedLabel = selectedLabel + lookupString(colCounts[menuCursor]);
        // The sound item is recognised by its text, then given the on or off string for soundOn2.
        if (selectedLabel.compareTo(lookupString(93)) == 0) {
            selectedLabel = selectedLabel + (soundOn2 ? lookupString(102) : lookupString(103));
        }

        drawText(currentGraphics, 1, 88, 169, selectedLabel, 2);
        buttonPanels[1].setText(selectedLabel);
        // Each arrow sits 4 px outside the panel and is 9 px wide. The right arrow draws the sheet
        // 9 px further left, so the second half of the sheet shows through its clip.
        int leftX = 88 - LevelData.width / 2 - 9 - 4;
        int rightX = 88 + LevelData.width / 2 + 4;
        currentGraphics.setClip(leftX - arrowOffset, 166, 9, 15);
        currentGraphics.drawImage(arwsMenuSplash, leftX - arrowOffset, 166, 20);
        currentGraphics.setClip(rightX + arrowOffset, 166, 9, 15);
        currentGraphics.drawImage(arwsMenuSplash, rightX + arrowOffset - 9, 166, 20);
        currentGraphics.setClip(0, 0, 176, 204);
        // the arrows swing back and forth between offsets 0 and 6
        arrowOffset += arrowStep;
        // The turn works only while arrowStep is 1 or -1. A larger step could pass 0 or 6 and
        // never reverse.
        if (arrowOffset == 6 || arrowOffset == 0) {
            arrowStep = (byte) -arrowStep;
        }

        subtitableText = lookupString(75);
        // Text box 126 is shown once; after that messageShown stays set.
        if (!messageShown) {
            messageShown = true;
            showTextBox(currentGraphics, lookupString(126), 1, 101);
        }

        setPaletteEntries(1, -0x1000000, -1);
    }

    private static void resetMenu() {
        switch (focusedButton) {
            default:
                break;
            case 0:
            case 1:
                buildMenu(0);
                break;
        }
    }

    private static void onMenuSelect() {
        switch (menuItems[menuCursor]) {
            case 84:
                // updateLevel runs before state 24 so that difficulty2 matches achievements. This
                // item keeps splashImage, which paintFrame drops; item 85 drops it here.
                updateLevel();
                menuItemCount = 5;
                levelTimer = 0;
                columnShift = 171;
                setState(24);
                bandaMenuSplash = null;
                arwsMenuSplash = null;
                System.gc();
                drawingHud = true;
                needsRedraw = true;
                endgameStarted = false;
                break;
            case 85:
                menuItemCount = 5;
                splashImage = null;
                bandaMenuSplash = null;
                arwsMenuSplash = null;
                System.gc();
                setState(17);
                drawingHud = true;
                needsRedraw = true;
                endgameStarted = false;
                break;
            case 86:
                buildMenu(1);
                break;
            case 87:
                setState(9);
                break;
            case 88:
                setState(10);
                endingVariant = 0;
                break;
            case 89:
                showTextBox(currentGraphics, lookupString(45), 2, 3);
                break;
            case 91:
                // Item 91 enters state 25 only when debugOverlay or isGameOver is set. Otherwise
                // text 135 is shown instead.
                if (debugOverlay || isGameOver) {
                    splashImage = null;
                    stopMidi(0);
                    System.gc();
                    setState(25);
                } else {
                    showTextBox(currentGraphics, lookupString(135), 1, 101);
                }
                break;
            case 92:
                showTextBox(currentGraphics, lookupString(46), 2, 2);
                break;
            case 93:
                soundOn2 = !soundOn2;
                // Turning sound off also stops the MIDI playing now.
                if (!soundOn2)
                    stopMidi(currentMidi);
                break;
        }
        // Input is enabled again after every selection, including items that only show a text box.
        inputReady = true;
    }

    /**
     * For example, levelScores[5] is 1000, so this returns 10000 when difficulty3 is 2 and 100000
     * when it is 3. The largest value, 500000 times 100, still fits in an int.
     */
    private static int scaleScore(int idx) {
        if (difficulty3 == 2)
            return levelScores[idx] * 10;
        if (difficulty3 == 3)
            return levelScores[idx] * 100;
        return levelScores[idx];
    }

    private static void updateLevel() {
        byte old = difficulty2;
        difficulty2 = 1;
        // For example, achievements of 600000 give 2, and 5000000 or more give 3.
        if (achievements >= 500000L)
            difficulty2 = 2;
        if (achievements >= 5000000L)
            difficulty2 = 3;
        // The board transition runs only on a one-step rise while gameState is 20. Going straight
        // from 1 to 3 changes difficulty2 without it.
        if (old == difficulty2 - 1 && gameState == 20) {
            levelTimer = 0;
            columnShift = 171;
            setState(24);
            needsRedraw = true;
        }
    }

    private static void releaseImages2() {
        ballImage = null;
        levelBarsSelectImage = null;
        answerCellAlt = null;
        bottomBarImage = null;
        arrowImage = null;
        System.gc();
    }

    private static void loadBarImages() {
        if (bottomBarImage == null)
            try {
                bottomBarImage = Image.createImage("/help_cell.png");
            } catch (Exception ignored) {
            }
        if (ballImage == null)
            try {
                ballImage = Image.createImage("/level_bars.png");
                levelBarsSelectImage = Image.createImage("/level_bars_select.png");
                arrowImage = Image.createImage("/turn_finals.png");
            } catch (Exception ignored) {
            }
    }

    private static void paintFrame() {
        splashImage = null;
        try {
            // The full board is drawn into the off-screen buffer once per needsRedraw and shown.
            // Later frames only blit that buffer and overlay the blinking row.
            if (needsRedraw) {
                needsRedraw = false;
                screenGraphics.setColor(2185802);
                screenGraphics.fillRect(0, 0, 176, 204);
                try {
                    releaseImages3();
                    loadBarImages();
                    resetButtonColors();
                    answerCellAlt = Image.createImage("/bkground_01.png");
                    screenGraphics.drawImage(answerCellAlt, 0, 0, 20);
                    answerCellAlt = Image.createImage("/bkground_03.png");
                    screenGraphics.drawImage(answerCellAlt, 0, 37, 20);
                    answerCellAlt = Image.createImage("/bkground_04_tile.png");
                    for (int x = 0; x < 22; x++)
                        screenGraphics.drawImage(answerCellAlt, x * 8, 195, 20);
                    answerCellAlt = Image.createImage("/bkground_02.png");
                    screenGraphics.drawImage(answerCellAlt, 120, 37, 20);
                } catch (Exception ignored) {
                }

                for (int y = 0; y < 16; y++) {
                    int top = 35 + y * 10;
                    screenGraphics.clipRect(17, top, 112, 11);
                    int offset = 0;
                    // The bar sheet is shifted per row in a cycle of four, so each row shows its
                    // own slice of level_bars.png through the 112x11 clip.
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
                    screenGraphics.drawImage(ballImage, 17, top - offset, 20);
                    screenGraphics.setClip(0, 0, 176, 204);
                }
                screenGraphics.setClip(0, 0, 176, 204);
                screenGraphics.clipRect(4, 35, 14, 40);
                screenGraphics.drawImage(arrowImage, -24, 35, 20);
                screenGraphics.setClip(0, 0, 176, 204);
                screenGraphics.clipRect(4, 75, 14, 12);
                screenGraphics.drawImage(arrowImage, -10, 51, 20);
                screenGraphics.setClip(0, 0, 176, 204);
                screenGraphics.clipRect(4, 115, 14, 12);
                screenGraphics.drawImage(arrowImage, -10, 103, 20);
                screenGraphics.setClip(0, 0, 176, 204);
                screenGraphics.clipRect(4, 155, 14, 12);
                screenGraphics.drawImage(arrowImage, -10, 155, 20);
                screenGraphics.setClip(0, 0, 176, 204);
                screenGraphics.clipRect(4, 87, 14, 28);
                screenGraphics.drawImage(arrowImage, 4, 87, 20);
                screenGraphics.setClip(0, 0, 176, 204);
                screenGraphics.clipRect(4, 127, 14, 28);
                screenGraphics.drawImage(arrowImage, 4, 127, 20);
                screenGraphics.setClip(0, 0, 176, 204);
                screenGraphics.clipRect(4, 167, 14, 28);
                screenGraphics.drawImage(arrowImage, 4, 167, 20);
                screenGraphics.setClip(0, 0, 176, 204);
                resetButtonColors();

                // The name and score are each drawn twice, 1 px apart, to give a shadow. The score
                // number is then redrawn in place in the second color, so only the digits change
                // color.
                String introText = playerName2 + " " + lookupString(104);
                setPaletteEntries(1, -0x1000000, -1);
                drawText(screenGraphics, 1, 5, 8, introText, 0);
                drawText(screenGraphics, 1, 4, 7, introText, 0);
                introText = "" + achievements + " " + lookupString(100);
                drawText(screenGraphics, 1, 5, 21, introText, 0);
                drawText(screenGraphics, 1, 4, 20, introText, 0);
                introText = "" + achievements;
                setPaletteEntries(1, -0x1000000, -12256);
                drawText(screenGraphics, 1, 4, 20, introText, 0);

                // Ranks are drawn from 16 at the top down to 1. The per-case nudges line the text
                // up with the uneven bar art chosen by y % 4 above.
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
                    // Ranks 1 to 12 get string 105 plus a number cycling 1 to 4, so rank 5 gives 1
                    // and rank 12 gives 4. Ranks 13 to 16 each have their own string.
                    if (i <= 12) {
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
                currentGraphics.drawImage(offscreenImage, 0, 0, 20);
                return;
            }
        } catch (Exception ignored) {
        }
        currentGraphics.drawImage(offscreenImage, 0, 0, 20);
        // energyLevel is lowered only for this block and raised again before the status label is
        // chosen, so nothing between here and the increment may return early. barOffset starts as
        // the original value.
        energyLevel--;
        int barOffset = energyLevel + 1;
        int rate = 4;
        // While animTick is 8 or less, the row at the original energyLevel blinks with rate 4.
        // After that animTick is pinned at 30, so this branch is always taken and the row above
        // blinks at half speed with rate 8.
        if (animTick++ > 8L) {
            animTick = 30L;
            barOffset = energyLevel;
            rate = 8;
        }
        // blink the highlighted level bar
        if (barOffset < 16 && blinkCounter % rate < rate / 2) {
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
            currentGraphics.setClip(0, 0, 176, 204);

            int yOffset = 0;
            // Row r shows rank 16 - r, the same mapping as the label loop, so row 0 at y 35 is
            // rank 16 and row 15 is rank 1.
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
            if (idx % 4 == 0) {
                setPaletteEntries(0, -0x1000000, -1);
            } else {
                setPaletteEntries(0, -0x1000000, -1);
            }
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
        blinkCounter++;
        // String 84 is used when energyLevel is 16 and string 85 otherwise, matching the menu's
        // test for item 85.
        String statusLabel = energyLevel == 16 ? lookupString(84) : lookupString(85);
        drawText(currentGraphics, 0, 176, 196, statusLabel, 1);
    }

    /**
     * Help slots 1 to 3 are drawn only when their answerRevealed entry is set. A slot shows its
     * full icon when highlightAll is set or selectedHelp names it, and its dimmed icon otherwise.
     * The fourth icon shows only while bonusUnlocked is false, with an overlay when energyLevel is
     * above 8.
     */
    private static void drawButtons(Graphics graphics, boolean highlightAll, int selectedHelp) {
        if (answerRevealed[0]) {
            if (highlightAll || (!highlightAll && selectedHelp == 1)) {
                graphics.drawImage(bgImage, 14, 173, 20);
            } else {
                graphics.drawImage(firstHelpIconDisabled, 14, 173, 20);
            }
        }
        if (answerRevealed[1]) {
            if (highlightAll || (!highlightAll && selectedHelp == 2)) {
                graphics.drawImage(secondHelpIcon, 54, 173, 20);
            } else {
                graphics.drawImage(secondHelpIconDisabled, 54, 173, 20);
            }
        }
        if (answerRevealed[2]) {
            if (highlightAll || (!highlightAll && selectedHelp == 3)) {
                graphics.drawImage(audienceIcon, 99, 173, 20);
            } else {
                graphics.drawImage(audienceIconDisabled, 99, 173, 20);
            }
        }
        if (!bonusUnlocked) {
            if (highlightAll) {
                graphics.drawImage(arcadeIcon, 139, 176, 20);
            } else {
                graphics.drawImage(arcadeIconDisabled, 139, 176, 20);
            }
            if (energyLevel > 8) {
                graphics.drawImage(arcadeOverlayIcon, 139, 179, 20);
            }
        }
    }

}
