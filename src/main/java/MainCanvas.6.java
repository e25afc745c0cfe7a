import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class MainCanvas extends GameCanvas implements Runnable {

    public static boolean paused;
    public static byte gameMode2;
    public static boolean isRunning;
    public static Image answerCellAlt;
    public static Image arrowImage;
    public static Image bandaMenuSplash;
    public static Image arwsMenuSplash;
    public static Image arrowImage2;
    public static Image arrowRightImage;
    public static Graphics currentGraphics;
    public static boolean firstFrame;
    public static long displayTimeoutMs;
    public static StringBuffer[] lineBuffers;
    public static Random random;
    public static int gameState;
    public static boolean inBackground;
    public static int frameDelay;
    public static int behavior;
    public static long lastFrameTime;
    public static long startTimeMs;
    public static boolean drawRequested;
    public static int animStep;
    public static int gridHeight;
    public static int originX;
    public static int selectedValue;
    public static int marginX;
    public static int marginY;
    public static int activeIndex;
    public static int answerCount;
    public static boolean hintShown;
    private static CacheEntry cacheEntry;

    @Override
    public final void keyReleased(final int n) {
        switch (gameState) {
            case 21: {
                // A release is accepted only while the hint is shown and answerCount is even.
                // Clearing hintShown limits it to one release per hint.
                if (!hintShown) {
                    return;
                }
                if (answerCount % 2 != 0) {
                    break;
                }
                hintShown = false;
                // Advanced even for unlisted keys, which keep the previous selectedValue. Starts
                // at -1, so the first accepted release makes it 0.
                ++activeIndex;
                // number keys 1-4 and 6 select a value
                switch (n) {
                    case 49: {
                        selectedValue = 1;
                        break;
                    }
                    case 50: {
                        selectedValue = 2;
                        break;
                    }
                    case 51: {
                        selectedValue = 3;
                        break;
                    }
                    case 52: {
                        selectedValue = 4;
                        break;
                    }
                    case 54: {
                        selectedValue = 6;
                        break;
                    }
                    default: {
                        break;
                    }
                }
                rollNextValue();
                setOffsets(selectedValue);
                // originX -1 or 0 leaves animStep unchanged.
                switch (originX) {
                    case 1: {
                        animStep = 3;
                        return;
                    }
                    case 2: {
                        animStep = 5;
                        return;
                    }
                    case 3: {
                        animStep = 4;
                        return;
                    }
                    case 4: {
                        animStep = 3;
                        return;
                    }
                    case 5: {
                        animStep = 2;
                        return;
                    }
                    case 6: {
                        animStep = 4;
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

    public final void restoreDisplay() {
        // Pairs with requestRestore: the canvas is made current again only if it was marked as
        // backgrounded.
        if (inBackground) {
            inBackground = false;
            Display.getDisplay(cMIDlet.instance).setCurrent(this);
        }
        this.repaint();
    }

    public static void requestRestore() {
        inBackground = true;
    }

    public static void stopGame() {
        gameState = -1;
    }

    @Override
    public final void run() {
        MainCanvas.startTimeMs = System.currentTimeMillis();
        while (gameState != -1) {
            final long currentTimeMillis = System.currentTimeMillis();
            // firstFrame is only set in the static initializer, so the timeout is reduced once.
            // With lastFrameTime still 0, the elapsed time counts as 0 rather than the whole
            // epoch.
            if (MainCanvas.firstFrame) {
                int n = (int)(currentTimeMillis - MainCanvas.lastFrameTime);
                if (MainCanvas.lastFrameTime == 0L) {
                    n = 0;
                    MainCanvas.lastFrameTime = System.currentTimeMillis();
                }
                MainCanvas.displayTimeoutMs -= n;
                // Clamped so the timeout never goes negative.
                if (MainCanvas.displayTimeoutMs < 0L) {
                    MainCanvas.displayTimeoutMs = 0L;
                }
                MainCanvas.firstFrame = false;
            }
            MainCanvas.lastFrameTime = currentTimeMillis;
            // Skipped while backgrounded, but the frame timing below still runs.
            if (!MainCanvas.inBackground && MainCanvas.drawRequested) {
                this.updateState();
                this.repaint();
                this.serviceRepaints();
            }
            try {
                // Busy-waits, yielding, until frameDelay ms have passed since the frame started.
                // With 100 ms this gives about 10 frames per second.
                while (System.currentTimeMillis() - currentTimeMillis < MainCanvas.frameDelay) {
                    Thread.yield();
                }
            }
            catch (Exception ex) {}
        }
        // Reached only after stopGame sets gameState to -1. Settings are saved and the cache
        // closed before the MIDlet is destroyed.
        saveSettings();
        MainCanvas.cacheEntry.close();
        cMIDlet.instance.destroyApp(true);
    }

    private static void rollNextValue() {
        if (originX == 0) {
            // Only rolls when originX is still 0. An odd answerCount forces -1, otherwise a value
            // from 1-6 with 5 mapped to 6, so the same value set as the keys.
            originX = ((answerCount % 2 != 0) ? -1 : Math.abs(random.nextInt()) % 5 + 1);
            if (originX == 5) {
                ++originX;
            }
            switch (gridHeight) {
                // Falls through into case 1, so phase 0 is promoted to phase 1 before rolling.
                case 0: {
                    gridHeight = 1;
                }
                case 1: {
                    if (random.nextInt() % 100 < 75) {
                        originX = ((answerCount % 2 != 0) ? -1 : selectedValue);
                    }
                    behavior = 1;
                    return;
                }
                case 2: {
                    if (Math.abs(random.nextInt() % 100) < 40) {
                        originX = ((answerCount % 2 != 0) ? -1 : selectedValue);
                    }
                    behavior = 1;
                    return;
                }
                case 3: {
                    behavior = 1;
                    return;
                }
                case 5: {
                    behavior = 3;
                    return;
                }
                case 4: {
                    // 0-24 sets behavior 2, 25-35 sets behavior 3, 36-40 copies selectedValue, and
                    // 41-99 rerolls until originX differs from selectedValue.
                    final int abs = Math.abs(random.nextInt() % 100);
                    if (abs >= 0 && abs < 25) {
                        behavior = 2;
                        return;
                    }
                    if (abs >= 25 && abs <= 35) {
                        behavior = 3;
                        return;
                    }
                    if (abs >= 35 && abs <= 40) {
                        originX = selectedValue;
                        behavior = 1;
                        return;
                    }
                    originX = selectedValue;
                    // Only reached for the last 59 rolls; the loop cannot spin forever: an odd
                    // answerCount gives -1, and an even one has four other values to reach.
                    while (originX == selectedValue) {
                        originX = ((answerCount % 2 != 0) ? -1 : (Math.abs(random.nextInt()) % 5 + 1));
                        if (originX == 5) {
                            ++originX;
                        }
                    }
                    behavior = 1;
                    return;
                }
                default: {
                    return;
                }
            }
        }
    }

    private static void rollSelectedValue() {
        selectedValue = Math.abs(random.nextInt()) % 5 + 1;
        if (selectedValue == 5) {
            ++selectedValue;
        }
        switch (gridHeight) {
            case 0:
            case 1: {
                if (random.nextInt() % 100 < 75) {
                    selectedValue = originX;
                    behavior = 1;
                    return;
                }
                behavior = 1;
                return;
            }
            case 2: {
                if (random.nextInt() % 100 < 40) {
                    selectedValue = originX;
                    behavior = 1;
                    return;
                }
                behavior = 1;
                return;
            }
            case 3: {
                behavior = 1;
                return;
            }
            case 4:
            case 5: {
                behavior = 3;
            }
            default: {
            }
        }
    }

    private static void pickPhase() {
        // Picks phases 1-5 with weights 10, 20, 40, 20 and 10 percent. abs of the remainder keeps
        // it within 0-99.
        final int abs = Math.abs(random.nextInt() % 100);
        if (abs < 10) {
            gridHeight = 1;
            return;
        }
        if (abs >= 10 && abs < 30) {
            gridHeight = 2;
            return;
        }
        if (abs >= 30 && abs < 70) {
            gridHeight = 3;
            return;
        }
        if (abs >= 70 && abs < 90) {
            gridHeight = 4;
            return;
        }
        if (abs >= 90) {
            gridHeight = 5;
        }
    }

    private static void setOffsets(final int n) {
        // behavior 2 pushes the offset 2 pixels further out and behavior 3 pushes it 4 further.
        // For example, value 1 with behavior 3 gives marginX -10 and marginY -10.
        final int n2 = 0 + ((behavior == 2) ? 2 : 0) + ((behavior == 3) ? 4 : 0);
        // Values 1-3 sit on the upper row (marginY -10) and 4 and 6 on the lower row (-6). Any
        // other value leaves the margins unchanged.
        switch (n) {
            case 1: {
                marginX = -6 - n2;
                marginY = -10;
                return;
            }
            case 2: {
                marginX = 0;
                marginY = -10 - n2;
                return;
            }
            case 3: {
                marginX = 6 + n2;
                marginY = -10;
                return;
            }
            case 4: {
                marginX = -6 - n2;
                marginY = -6;
                return;
            }
            case 6: {
                marginX = 6 + n2;
                marginY = -6;
                break;
            }
            default: {
            }
        }
    }

    private static void drawStatusLine(final int n, final int n2, final int n3, final int n4, final int n5, final int n6, final int n7) {
        setPaletteEntries(1, -16777216, -13310);
        drawFrame(MainCanvas.currentGraphics, 1, n3, n4, lookupString(n), 0);
        setPaletteEntries(1, -16777216, -1);
        // Wraps to width 29 into lineBuffers[n7], so n7 must be in 0-9.
        wrapTextLines(lookupString(n2) + " ", 29, n7);
        final String s = new String(MainCanvas.lineBuffers[n7]);
        drawWrappedText(MainCanvas.currentGraphics, s, n5, n6, 1);
    }

    private static void drawBackgroundGrid(final Graphics graphics) {
        graphics.setColor(5769224);
        // Diagonals every 2 pixels, from the top edge to the right edge of a 176 square and then
        // from the left edge to the bottom edge of a 204 square.
        for (int i = 0; i <= 176; i += 2) {
            graphics.drawLine(i, 0, 176, 176 - i);
        }
        for (int j = 0; j <= 204; j += 2) {
            graphics.drawLine(0, j, 204 - j, 204);
        }
        // Reset to black so later drawing does not inherit the grid colour.
        graphics.setColor(0);
    }

    static {
        MainCanvas.paused = false;
        MainCanvas.gameMode2 = 0;
        MainCanvas.isRunning = true;
        MainCanvas.firstFrame = true;
        // 180000 ms is three minutes.
        MainCanvas.displayTimeoutMs = 180000L;
        MainCanvas.lineBuffers = new StringBuffer[10];
        MainCanvas.random = new Random();
        MainCanvas.gameState = 1;
        MainCanvas.inBackground = false;
        MainCanvas.frameDelay = 100;
        MainCanvas.behavior = 0;
        MainCanvas.lastFrameTime = 0L;
        MainCanvas.drawRequested = true;
        MainCanvas.animStep = 1;
        MainCanvas.gridHeight = 0;
        MainCanvas.originX = 0;
        MainCanvas.selectedValue = 0;
        MainCanvas.marginX = 0;
        MainCanvas.marginY = 0;
        MainCanvas.activeIndex = -1;
        MainCanvas.hintShown = false;
    }
}
