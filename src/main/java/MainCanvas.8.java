import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class MainCanvas extends GameCanvas implements Runnable {
    public static Image offscreenImage;
    public static Graphics screenGraphics;
    public static boolean needsRedraw;
    public static boolean isRunning = true;
    public static boolean cheatEnabled = false;
    public static boolean isGameOver = false;
    public static boolean stateFlag = false;
    public static Image answerCell;
    public static Image backgroundImage2;
    public static Image clockIcon;
    public static Image bottomBarImage;
    public static Image option8Icon;
    public static Image option7Icon;
    public static Image option6Icon;
    public static Image option5Icon;
    public static Image arrowsHelpImage;
    public static Image panelImage;
    public static Image frameImage;
    public static Image arrowImage2;
    public static Image arrowRightImage;
    public static boolean drawingHud;
    public static boolean isBackgroundReady;
    public static int tickCount;
    public static byte menuIndex = 0;
    public static int subState;
    public static byte countdown = 16;
    public static boolean[] helpFlags = new boolean[4];
    public static boolean countdownStopped = false;
    public static int waitCount = 0;
    public static int[] questionFlags = new int[4];
    public static boolean panelHidden = false;
    public static boolean vibrationEnabled = true;
    public static boolean soundEnabled = true;
    public static Graphics currentGraphics;
    public static String titleText = "";
    public static String subtitleText = "";
    public static Image descriptionBackground;
    public static StringBuffer[] wrappedLines = new StringBuffer[10];
    public static boolean enabled = false;
    public static String[] questionTexts = new String[5];
    public static int questionNumber;
    public static boolean answerLocked = false;
    public static int nextState = 0;
    public static boolean pauseFlag = false;
    public static int behavior = 0;
    public boolean inputLocked = false;
    public boolean repaintPending = false;
    public static boolean drawRequested = true;
    public static boolean questionActive;
    public static int progressTicks = 0;
    public static PenSprite currentLevel = null;
    public static PenSprite goalSprite = null;
    public static int answerCount2 = 0;
    public static int animStep = 1;
    public static int gridWidth = 6;
    public static int gridHeight = 0;
    public static int originX = 0;
    public static int rollTarget = 0;
    public static int buttonX = 77;
    public static int buttonY = 81;
    public static int buttonWidth = 86;
    public static int buttonHeight = 144;
    public static int marginX = 0;
    public static int marginY = 0;
    public static int activeIndex = -1;
    public static boolean isAnswerRecorded = false;
    public static int gameMode = -1;
    /**
     * One entry per attempt, ten in all (five pairs): 1 marks a success, 2 a miss and 0 an empty
     * cell.
     */
    public static int[] answerHistory = new int[10];
    public static int answerCount;
    public static boolean hintShown = false;
    public static int lineWidth = 2;
    // Scores
    public static int correctCount = 0;
    public static int secondScore = 0;
    public static boolean bonusOneUsed = false;
    public static boolean bonusTwoUsed = false;
    public static byte screenState;
    public static boolean isBonusReady;
    public static boolean isMusicMuted;
    public static boolean isRoundOver;
    public static boolean[] completedStages = new boolean[5];
    private static boolean helpPanelVisible;
    public static int eventCount = 0;
    public static int scrollOffset = 0;
    public static int lastStep = -2;
    public static long lastVibrationTime = 0L;
    private static GameScene cacheEntry;
    public static String helpText;
    public static boolean nextRoundPending = false;

    /**
     * Draws the vertical bar at the left edge; it is only called on even-numbered attempts.
     */
    private static void drawProgressBar(Graphics graphics) {
        graphics.drawRect(4, 136, 7, 40);
        // Counts down on every call. Each time it reaches zero while hintShown is set, it is
        // rearmed at 2 and the bar grows by one segment.
        lineWidth--;

        if (hintShown && lineWidth == 0) {
            lineWidth = 2;
            gridHeight++;
        }

        // Capped at 5 because the outline holds five 8-pixel segments (137 + 5 * 8 = 177).
        if (gridHeight >= 5) {
            gridHeight = 5;
        }

        // Segment i sits at y = 137 + (5 - i) * 8 with red i * 51, so it fills from the bottom and
        // darker steps come first: i = 1 gives y 169 and red 51, i = 5 gives y 137 and red 255. i
        // = 0 draws nothing.
        for (int i = 0; i <= gridHeight; ++i) {
            graphics.setColor(i * 51, 0, 0);
            graphics.fillRect(5, 137 + (5 - i) * 8, 6, i == 0 ? 0 : 8);
        }
    }

    /**
     * Draws a 2 x 5 grid of 8-pixel cells and the score below it.
     */
    private static void drawAnswerBoard(Graphics graphics) {
        graphics.setColor(0, 0, 0);
        graphics.drawRect(150, 135, 16, 40);
        graphics.drawLine(158, 135, 158, 175);
        graphics.drawLine(150, 143, 166, 143);
        graphics.drawLine(150, 151, 166, 151);
        graphics.drawLine(150, 159, 166, 159);
        graphics.drawLine(150, 167, 166, 167);

        for (int i = 0; i < answerCount; ++i) {
            int x;
            int y;
            // Even attempts go in the left column, odd ones in the right. Each pair moves one row
            // up from the bottom: i = 0 and 1 use y 168, i = 8 and 9 use y 136.
            if (i % 2 == 0) {
                x = 151;
                y = 168 - i / 2 * 8;
            } else {
                x = 159;
                y = 168 - i / 2 * 8;
            }

            switch (answerHistory[i]) {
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

        drawText(graphics, 0, 158, 177, "" + correctCount + "-" + secondScore, 2);
    }

    /**
     * Restores the kick animation fields to the same values as their field initializers.
     */
    private static void SetUpNewLevel() {
        answerCount2 = 0;
        animStep = 1;
        gridWidth = 6;
        gridHeight = 0;
        buttonX = 77;
        buttonY = 81;
        buttonWidth = 86;
        buttonHeight = 144;
        marginX = 0;
        marginY = 0;
        activeIndex = -1;
        isAnswerRecorded = false;
        originX = 0;
        rollTarget = 0;
    }

    private static int getFirstScore() {
        return correctCount;
    }

    private static int getSecondScore() {
        return secondScore;
    }

    /**
     * An attempt counts as a success only when originX differs from rollTarget and behavior is 1.
     */
    private static boolean isRoundActive() {
        if (originX != rollTarget && behavior == 1) {
            return true;
        }
        return false;
    }

    private void renderGame(Graphics graphics) {
        boolean showMessage = false;
        String message = "";

        try {
            // Paces each frame at roughly 80 ms.
            Thread.sleep(80L);
        } catch (Exception e) {
        }

        screenState = 0;
        subtitleText = "";
        titleText = helpText;
        // After the header is drawn, the ready flag is cleared so the next call reloads the
        // background.
        if (drawingHud) {
            drawHeader(graphics);
            drawingHud = false;
            isBackgroundReady = false;
        } else if (!isBackgroundReady) {
            try {
                descriptionBackground = Image.createImage("/desBkg.png");
            } catch (Exception e) {
            }
            // The 176 x 204 offscreen buffer is created once and reused on later calls.
            if (offscreenImage == null) {
                offscreenImage = Image.createImage(176, 204);
                screenGraphics = offscreenImage.getGraphics();
            }
            // 20 is Graphics.TOP | Graphics.LEFT (16 + 4), so the image is anchored at its
            // top-left corner.
            screenGraphics.drawImage(descriptionBackground, 0, 0, 20);
            // The source image is dropped after it is copied into the buffer, so it can be
            // collected.
            descriptionBackground = null;
            System.gc();
            currentLevel = new PenSprite();
            currentLevel.load("pen_p", 1, 1, true);
            goalSprite = new PenSprite();
            goalSprite.load("pen_g", 1, 1, true);
            if (gameMode == 8) {
                titleText = lookupString(80);
                helpText = titleText;
            }
            isRoundOver = false;
            isBackgroundReady = true;
            graphics.drawImage(offscreenImage, 0, 0, 20);
        } else if (!bonusOneUsed && answerCount == 0) {
            graphics.drawImage(offscreenImage, 0, 0, 20);
            showTextBox(currentGraphics, lookupString(70), 1, 101);
            bonusOneUsed = true;
        } else {
            screenState = 1;
            if (!bonusTwoUsed && answerCount == 1) {
                graphics.drawImage(offscreenImage, 0, 0, 20);
                showTextBox(currentGraphics, lookupString(71), 1, 101);
                bonusTwoUsed = true;
            } else {
                screenState = 2;
                graphics.drawImage(offscreenImage, 0, 0, 20);
                progressTicks++;

                // Blinking direction hints while waiting for the kick
                if (progressTicks % 2 == 0 && activeIndex < 0) {
                    drawText(graphics, 0, 30, 66, "1", 0);
                    drawText(graphics, 0, 87, 66, "2", 2);
                    drawText(graphics, 0, 143, 66, "3", 1);
                    drawText(graphics, 0, 30, 100, "4", 0);
                    drawText(graphics, 0, 143, 100, "6", 1);
                    if (answerCount % 2 == 0) {
                        graphics.drawLine(70, 160, 78, 160);
                        graphics.drawLine(78, 160, 74, 156);
                        graphics.drawLine(74, 156, 70, 160);
                    } else {
                        graphics.drawLine(84, 113, 92, 113);
                        graphics.drawLine(92, 113, 88, 109);
                        graphics.drawLine(88, 109, 84, 113);
                    }
                }

                // activeIndex drives the kick one step per frame. -1 waits for input, 0-3 play the
                // run-up frames, 4-10 move the ball, 11-23 show the result, 24 records it and 25
                // ends the series.
                switch (activeIndex) {
                case -1:
                    answerCount2 = 0;
                    animStep = 1;

                    if (answerCount % 2 == 0) {
                        drawText(graphics, 1, 88, 5, lookupString(73), 2);
                    } else {
                        drawText(graphics, 1, 88, 5, lookupString(72), 2);
                    }
                    break;
                case 0:
                    answerCount2 = 0;
                    animStep = 0;
                    ++activeIndex;
                    break;
                case 1:
                    answerCount2 = 1;
                    animStep = 0;
                    ++activeIndex;
                    break;
                case 2:
                    answerCount2 = 2;
                    animStep = 0;
                    // While hintShown is set, the step stays at 2 and the bar in drawProgressBar
                    // keeps growing.
                    if (!hintShown) {
                        ++activeIndex;
                    }
                    break;
                case 3:
                    answerCount2 = 3;
                    animStep = 0;
                    ++activeIndex;
                    break;
                case 4:
                    // The direction is chosen only once, at step 4. originX 1 and 4 move left, 3
                    // and 6 move right, 2 moves up, and any other value keeps the current
                    // animStep.
                    switch (originX) {
                    case 1:
                        animStep = 2;
                        break;
                    case 2:
                        animStep = 4;
                        break;
                    case 3:
                        animStep = 3;
                        break;
                    case 4:
                        animStep = 2;
                        break;
                    case 6:
                        animStep = 3;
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
                    // Steps 4 to 10 run this seven times, so a sideways shot moves buttonX by 7 *
                    // 5 = 35 pixels.
                    buttonWidth += marginX;
                    buttonHeight += marginY;
                    switch (animStep) {
                    case 1:
                        buttonY = 76;
                        break;
                    case 2:
                        buttonX -= 5;
                        if (originX == 1) {
                            buttonY -= 3;
                        }
                        break;
                    case 3:
                        buttonX += 5;
                        if (originX == 3) {
                            buttonY -= 3;
                        }
                        break;
                    case 4:
                        buttonY -= 2;
                        break;
                    default:
                        break;
                    }
                    answerCount2 = 4;
                    ++activeIndex;
                    break;
                case 11:
                case 12:
                    // Only here does the second sprite keep moving for two more frames, and its
                    // vertical offset is reversed.
                    if (behavior == 2 && rollTarget != 2) {
                        buttonWidth += marginX;
                        buttonHeight -= marginY;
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
                    // Always true in these cases. The frame toggles every two ticks: 4/5 for a
                    // success, 6/7 otherwise.
                    if (activeIndex >= 9) {
                        if (!isRoundActive()) {
                            answerCount2 = progressTicks % 4 < 2 ? 6 : 7;
                        } else {
                            answerCount2 = progressTicks % 4 >= 2 ? 4 : 5;
                        }
                    }

                    // When the sprite's target matches and behavior is 1, it snaps to frame 5 at a
                    // fixed spot just above the ball.
                    if (originX == rollTarget && behavior == 1) {
                        animStep = 5;
                        buttonY = 73;
                        buttonWidth = buttonX + 8;
                        buttonHeight = buttonY + 4;
                    } else {
                        animStep = 0;
                        buttonY = 81;
                    }

                    ++activeIndex;
                    break;
                case 24:
                    ++activeIndex;

                    // isAnswerRecorded makes sure the result is scored only once, even though step
                    // 24 can be reached again by falling in from above.
                    if (!isAnswerRecorded) {
                        // Guards the ten-entry history array.
                        if (answerCount <= 9) {
                            answerHistory[answerCount] = isRoundActive() ? 1 : 2;

                            if (isRoundActive()) {
                                // Even attempts score for the first side and odd attempts for the
                                // second.
                                if (answerCount % 2 == 0) {
                                    ++correctCount;
                                } else {
                                    ++secondScore;
                                }
                            }
                        }

                        if (answerCount % 2 == 0) {
                            String result = isRoundActive() ? lookupString(62) : lookupString(63);
                            String score = "" + getFirstScore() + "-" + getSecondScore();
                            message = result + "|" + lookupString(64) + ": " + score;
                            showMessage = true;
                        } else {
                            String score = "" + getFirstScore() + "-" + getSecondScore();
                            message = "";
                            switch (behavior) {
                            case 1:
                                message = !isRoundActive() ? lookupString(65) : lookupString(66);
                                break;
                            case 2:
                            case 3:
                                message = lookupString(74);
                                break;
                            default:
                                break;
                            }

                            // answerCount 9 is the last attempt of the fifth pair.
                            if (answerCount == 9) {
                                if (correctCount == secondScore) {
                                    // Tie after the last pair: drop the oldest pair and keep playing
                                    for (int i = 0; i <= 7; ++i) {
                                        // Entries 2-9 move down to 0-7 and the last pair is
                                        // cleared. The board then shows four pairs, and the next
                                        // attempt fills row five again.
                                        answerHistory[i] = answerHistory[i + 2];
                                    }

                                    answerHistory[8] = 0;
                                    answerHistory[9] = 0;
                                    answerCount = 7;
                                } else if (correctCount < secondScore) {
                                    message = message + "|" + lookupString(69) + "|" + lookupString(64) + ": " + score;
                                } else {
                                    message = message + "|" + lookupString(68) + "|" + lookupString(64) + ": " + score;
                                }
                            } else {
                                message = message + "|" + lookupString(64) + ": " + score;
                            }

                            showMessage = true;
                        }

                        isAnswerRecorded = true;

                        // This runs after the tie reset on purpose: a tie sets answerCount to 7,
                        // so another pair is scheduled.
                        if (answerCount < 9) {
                            nextRoundPending = true;
                        }
                    }
                    // falls through into the end-of-series check
                case 25:
                    // With answerCount below 9 the step stays at 25 and does not advance.
                    if (answerCount == 9) {
                        isRoundOver = true;

                        // isMusicMuted holds whether the first side won or drew. Both outcomes
                        // lead to nextState 8.
                        if (gameMode == 5) {
                            isMusicMuted = getFirstScore() >= getSecondScore();
                            isBonusReady = true;

                            if (isMusicMuted) {
                                nextState = 8;
                            } else {
                                nextState = 8;
                            }

                            // Index 0 of completedStages is left as it is.
                            completedStages[1] = false;
                            completedStages[2] = false;
                            completedStages[3] = false;
                            completedStages[4] = false;
                            subState = 0;
                            answerLocked = false;
                        }

                        ++activeIndex;
                    }
                    break;
                default:
                    break;
                }

                // Draw order sets the layering: the sprite drawn second appears on top.
                if (originX == rollTarget) {
                    goalSprite.drawFrame(animStep, buttonX, buttonY, 0);
                    goalSprite.drawFrame(gridWidth, buttonWidth, buttonHeight, 0);
                } else {
                    goalSprite.drawFrame(gridWidth, buttonWidth, buttonHeight, 0);
                    goalSprite.drawFrame(animStep, buttonX, buttonY, 0);
                }

                currentLevel.drawFrame(answerCount2, 57, 89, 0);

                // The power bar appears only on the first side's turns, which are the even
                // attempts.
                if (answerCount % 2 == 0) {
                    drawProgressBar(graphics);
                }

                drawAnswerBoard(graphics);

                // The message box is drawn last so it covers the scene, and further drawing waits
                // until drawRequested is set again.
                if (showMessage) {
                    showTextBox(graphics, message, 1, 101);
                    drawRequested = false;
                }
            }
        }
    }

    /**
     * The rows are 26 pixels tall: subState 1 starts at y 65 and subState 4 at y 143. Each edge is
     * drawn as a pair of lines in two colours.
     */
    private static void drawSelectionHighlight() {
        currentGraphics.drawImage(arrowImage2, 0, 65 + 26 * (subState - 1), 20);
        currentGraphics.drawImage(arrowRightImage, 117, 65 + 26 * (subState - 1), 20);
        currentGraphics.setColor(8080017);
        currentGraphics.drawLine(8, 65 + 26 * (subState - 1), 116, 65 + 26 * (subState - 1));
        currentGraphics.drawLine(8, 91 + 26 * (subState - 1), 116, 91 + 26 * (subState - 1));
        currentGraphics.setColor(16246783);
        currentGraphics.drawLine(7, 66 + 26 * (subState - 1), 117, 66 + 26 * (subState - 1));
        currentGraphics.drawLine(7, 90 + 26 * (subState - 1), 117, 90 + 26 * (subState - 1));
    }

    private static void drawOptionPanel() {
        // Left-column highlight for subState 1-4, bottom arrows for subState 5-8
        if (subState > 0) {
            if (subState <= 0 || subState >= 5) {
                currentGraphics.setClip(0, 0, 176, 204);
                // -100 means "no arrow", so subState values outside 5-8 draw nothing here.
                int arrowX = -100;
                switch (subState) {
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
                    currentGraphics.drawImage(arrowImage2, arrowX, 173, 20);
                    currentGraphics.drawImage(arrowRightImage, arrowX + 28, 173, 20);
                }
            } else {
                // The highlight is drawn through several clip rectangles, so only the parts inside
                // them get painted.
                if (isValidCode()) {
                    currentGraphics.setClip(0, 0, 200, 82);
                    drawSelectionHighlight();
                    currentGraphics.setClip(0, 0, 105, 204);
                    drawSelectionHighlight();
                    currentGraphics.setClip(0, 170, 200, 204);
                    drawSelectionHighlight();
                } else if (isKeeperCode()) {
                    if (subState == 1) {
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
        if (!panelHidden && helpPanelVisible
                && (helpFlags[0] || helpFlags[1] || helpFlags[2] || !countdownStopped && countdown <= 8)) {
            currentGraphics.setClip(130, 42, 46, 41);
            drawPanel(currentGraphics, 1612899, 130, 42, 46, 41);
            currentGraphics.setColor(5390955);
            currentGraphics.fillRect(134, 46, 38, 33);
            if (subState > 4) {
                currentGraphics.setClip(132, 58, 9, 10);
                currentGraphics.drawImage(arrowsHelpImage, 135, 58, 20);
                currentGraphics.setClip(165, 58, 9, 10);
                currentGraphics.drawImage(arrowsHelpImage, 159, 58, 20);
                currentGraphics.setClip(0, 0, 176, 204);
            } else {
                setPaletteEntries(0, -16777216, -1);
                drawText(currentGraphics, 0, 153, 48, lookupString(41), 2);
                drawText(currentGraphics, 0, 153, 55, lookupString(42), 2);
                drawText(currentGraphics, 0, 153, 62, lookupString(43), 2);
                drawText(currentGraphics, 0, 153, 69, lookupString(44), 2);
                resetButtonColors();
            }

            switch (subState) {
            case 5:
                currentGraphics.drawImage(option5Icon, 153 - option5Icon.getWidth() / 2, 62 - option5Icon.getHeight() / 2, 20);
                break;
            case 6:
                currentGraphics.drawImage(option6Icon, 153 - option6Icon.getWidth() / 2, 62 - option6Icon.getHeight() / 2, 20);
                break;
            case 7:
                currentGraphics.drawImage(option7Icon, 153 - option7Icon.getWidth() / 2, 62 - option7Icon.getHeight() / 2, 20);
                break;
            case 8:
                currentGraphics.drawImage(option8Icon, 153 - option8Icon.getWidth() / 2, 62 - option8Icon.getHeight() / 2, 20);
                break;
            default:
                break;
            }
        }

        // Earlier branches leave a narrowed clip, so the full screen is restored for later
        // drawing.
        currentGraphics.setClip(0, 0, 176, 204);
    }

    private static void drawQuestion(Graphics graphics) {
        System.out.println("Question number: " + questionNumber);
        enabled = false;
        resetButtonColors();
        scrollOffset = 0;
        lastStep = -2;
        questionActive = true;
        // The question is drawn only when nothing is pending and the first flag is clear. It must
        // wrap to five lines or fewer to be shown.
        if (waitCount == 0 && questionFlags[0] == 0) {
            drawRefereeLayout(graphics, 128, 80, questionNumber);
            drawKit(graphics, questionNumber);
            if (!enabled) {
                eventCount = wrapTextLines(questionTexts[0], 20, 1);
            }

            if (eventCount <= 5) {
                String question = new String(wrappedLines[1]);
                resetButtonColors();
                System.out.println("scriu intrebarea");
                drawWrappedText(graphics, question, 6, 10, 1);
                // enabled stays false if the text wraps to more than five lines.
                enabled = true;
                return;
            }
        } else if (waitCount != 0) {
            setPaletteEntries(1, -16777216, -16737793);
            String text = new String(new StringBuffer()
                    .append(lookupString(56)).append(" ")
                    .append(lookupString(57)).append(waitCount).append(",")
                    .append(lookupString(58)).toString());

            // Any exception from wrapping is caught, and whatever is in wrappedLines[1] is drawn
            // anyway.
            try {
                wrapTextLines(text, 20, 1);
            } catch (Exception e) {
                System.out.println("aici aparea IndexOutOfBounds");
            }

            drawWrappedText(graphics, new String(wrappedLines[1]), 6, 5, 1);

            resetButtonColors();
        }
    }

    private static void loadBackground() {
        // A failed image load is reported, and drawing continues with the images already held.
        try {
            loadImages2();
            loadImages();
        } catch (Exception e) {
            System.out.println("auauauauauauaua");
        }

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

        // Drawn a second time, after the background pieces, so the bar ends up on top of them.
        screenGraphics.drawImage(bottomBarImage, 0, 167, 20);
        screenGraphics.drawImage(answerCell, 0, 65, 20);
        screenGraphics.drawImage(backgroundImage2, 0, 0, 20);

        // Top right clock icon
        screenGraphics.drawImage(clockIcon, 133, 5, 20);

        try {
            drawButtons(screenGraphics, false, 0);
        } catch (Exception e) {
            System.out.println("aaaaaaaaaaaaaaaaaaaa" + e);
        }

        // Marks the buffer as complete so renderGame does not rebuild it.
        drawingHud = false;
        isBackgroundReady = true;
    }

    private static void playFeedback(int feedback) {
        // Sound off also blocks vibration, because this check comes first.
        if (!soundEnabled) {
            return;
        }
        // Codes below 16 are sounds, 16 to 30 are vibrations
        if (feedback < 16) {
            if (soundEnabled) {
                cacheEntry.play(feedback);
                return;
            }
        } else {
            if (feedback > 30 || !vibrationEnabled) {
                return;
            }

            // Each vibration lasts 500 ms, so a new one starts only after the previous one has
            // ended.
            if (System.currentTimeMillis() - lastVibrationTime > 500L) {
                Display.getDisplay(cMIDlet.instance).vibrate(500);
                lastVibrationTime = System.currentTimeMillis();
            }
        }
    }
}
