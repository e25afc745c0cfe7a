import java.io.IOException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/*____________________________________________________________________________*/
public final class MainCanvas
    extends GameCanvas implements Runnable {
  public static boolean active = false;
  public static Image screenImageBuffer;
  public static Graphics screenGraphics;
  public static boolean needsRedraw;
  public static boolean freeSkipUsed = false;
  public static boolean disabledClick = true;
  public static boolean cheatOption = false;
  public static int questionIndex = 0;
  public static boolean cheatsEnabled = false;
  public static int[] pressedKeys = {0, 0, 0, 0};
  public static boolean gameFlag = false;
  public static boolean gameCompleted = false;
  public static boolean previouslyCompleted = true;
  public static int helpPage = 0;
  public static Image introImage;
  public static Image resultImage;
  public static Image backgroundImage;
  public static Image frameImage;
  public static Image iconImage;
  public static Image logoImage;
  public static Image doorImage;
  public static Image splashImage;
  public static Image arrowImage;
  public static Image fontImage;
  public static boolean levelReady;
  public static int optionsCursor;
  public static boolean ignoreNextKey;
  public static byte selectedLevel = 0;
  public static int curAnswer;
  public static long timerValue = 31000L;
  public static String playerName = new String("DUMMY");
  public static String enteredName;
  public static long score = 0L;
  public static byte energyLevel = 16;
  public static byte unlockedLevel = 1;
  public static byte difficulty = 1;
  public static boolean[] jokers = new boolean[4];
  public static boolean doubleChanceUsed = false;
  public static int doorSelection;
  public static int doorIndex;
  public static int correctAnswer;
  public static boolean repRun = false;
  public static int[] removedAnswers = new int[2];
  public static int currentSound = -1;
  public static boolean soundOn = true;
  public static boolean fromMenu = false;
  public static Graphics currentGraphics;
  public static int tutorialPage;
  public static String titleText = "";
  public static String subtitleText = "";
  public static Image bgImage;
  public static boolean helpPageDrawn = false;
  public static long animationTicks = 0L;
  public static long pressTaken = 0L;
  public static int nextState;
  public static boolean showMenu = true;
  public static boolean continues = false;
  public static long stateStartTime = 0L;
  public static boolean doubleChanceActive = false;
  public static boolean questionSelected = false;
  public static int menuCount;
  public static int menuCursor;
  public static boolean confirmed;
  public static int dialogChoice;
  public static boolean inputReady = true;
  public static boolean savePending = false;
  public static int gameState = 1;
  public static int menuState = 0;
  public static long lastSelectTime;
  public boolean firstKeyHandled = false;
  public int switchDelay = 0;
  public boolean movingLeft = false;
  public static int slideOffset = 0;
  public static int slideEnd = 171;
  public static int frameCounter = 0;
  public static boolean drawRequested = true;
  public static boolean loaded;
  public static boolean miniGameOver = false;
  public static Actor primaryActor = null;
  public static Actor secondaryActor = null;
  public static int stepCount = 1;
  public static int chosenOption = 0;
  public static int roundIndex = 0;
  public static int activeIndex = -1;
  public static int previousState = -1;
  public static int turn;
  public static boolean opponentMoving = false;
  public static int waitTicks = 2;
  public static boolean bonusActive;
  public static boolean miniGameFinished;
  public static boolean[] levelFlags = new boolean[5];
  private static int dialogType;
  private static int dialogReturnState;
  public static boolean turnPending = false;

  public final void keyPressed(int keyCode) {
    System.gc();
    // Set before the active check, so a redraw is requested even when input is ignored.
    drawRequested = true;
    if (!active) {
      return;
    }
    // Key presses are ignored while the mini-game has an active index running.
    if (gameState == 21 && activeIndex >= 0) {
      return;
    }
    switch (gameState) {
      case 5: {
        needsRedraw = true;
        switch (menuState) {
          case 0: {
            // Only these keys are handled on the question screen, and only while inputReady is
            // true. Selecting a choice clears inputReady, so repeated presses are dropped until it
            // is set again.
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
            // This runs before the inner switch. It stores the old doorIndex in doorSelection and
            // moves to menuState 4. The select case below then overwrites doorSelection and
            // doorIndex with curAnswer. With bonusActive set, the press time is pushed 1000 ms
            // into the future.
            if ( (keyCode == -7 || keyCode == 53 || keyCode == -5) &&
                curAnswer >= 1 && curAnswer <= 4) {
              setState(5);
              menuState = 4;
              doorSelection = doorIndex;
              pressTaken = System.currentTimeMillis() + (bonusActive ? 1000 : 0);
              inputReady = false;
            }
            switch (keyCode) {
              case -7:
              case -5:
              case 53: {
                if (curAnswer >= 1 && curAnswer <= 4) {
                  doorSelection = curAnswer;
                  doorIndex = doorSelection;
                  inputReady = false;
                  break;
                }
                inputReady = false;
                // Values 5 to 7 pick the jokers at indices 0 to 2, and 8 picks the double chance.
                // The double chance is offered only while energyLevel is 8 or less and it has not
                // been used. Setting repRun blocks any further joker until repRun is cleared.
                switch (curAnswer) {
                  case 5:
                    if (jokers[0] && !repRun) {
                      repRun = true;
                      useFiftyFifty();
                      jokers[0] = false;
                      disabledClick = true;
                    }
                    break;
                  case 6:
                    if (jokers[1] && !repRun) {
                      repRun = true;
                      useAskAudience();
                      jokers[1] = false;
                      disabledClick = true;
                    }
                    break;
                  case 7:
                    if (jokers[2] && !repRun) {
                      repRun = true;
                      usePhoneFriend();
                      jokers[2] = false;
                      disabledClick = true;
                    }
                    break;
                  case 8:
                    if (!repRun && energyLevel <= 8 && !doubleChanceUsed) {
                      repRun = true;
                      doubleChanceUsed = true;
                      setState(25);
                      menuState = 0;
                      continues = true;
                      showMenu = false;
                      doubleChanceActive = true;
                      startDoubleChance();
                      disabledClick = true;
                    }
                    break;
                  default:
                    break;
                }
                break;
              }
              case -6:
                setState(5);
                menuState = 6;
                optionsCursor = 0;
                break;
              case -4:
              case 54: {
                // Moves right through the joker row, 5 to 8, and skips jokers that are used or
                // unavailable. Two passes are made so that a wrap from past 8 back to 5 is skipped
                // again. For example, from 8 with jokers[0] gone and the double chance
                // unavailable: 9 wraps to 5, which is then skipped to 6.
                if (curAnswer > 4 && curAnswer <= 8) {
                  redrawMenu(screenGraphics, true, 0);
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
                // Moves left through the joker row with the same skipping in the reverse order.
                // Anything at 4 or below wraps to 8.
                if (curAnswer > 4 && curAnswer <= 8) {
                  redrawMenu(screenGraphics, true, 0);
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
              case -2:
              case 56: {
                // From the joker row this jumps to the first answer not removed by the
                // fifty-fifty. Only two answers are ever removed, so the result is at most 3.
                if (curAnswer > 4) {
                  redrawMenu(screenGraphics, false, 0);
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
                // Cycles down through answers 1 to 4 and skips the two entries in removedAnswers.
                // Two passes handle a wrap that lands on a removed answer.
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
              case -1:
              case 50: {
                // From the joker row this jumps to the last answer not removed, so the result is
                // at least 2.
                if (curAnswer > 4) {
                  redrawMenu(screenGraphics, false, 0);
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
                // Cycles up through answers 4 to 1 and skips removed answers, wrapping below 1 to
                // 4.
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
              case 49: {
                if (curAnswer > 4) {
                  redrawMenu(screenGraphics, false, 0);
                  curAnswer = 1;
                  break;
                }
                // with cheats on, key 1 answers correctly
                if (cheatsEnabled) {
                  curAnswer = correctAnswer;
                  keyPressed(-7);
                }
                break;
              }
              case 51: {
                if (repRun) {
                  break;
                }
                redrawMenu(screenGraphics, true, 0);
                // This is true when all three jokers are gone and the double chance cannot be
                // taken, either because it is used or because energy is above 8. Key 3 then does
                // nothing.
                if (!jokers[0] && !jokers[2] && !jokers[1] &&
                    (doubleChanceUsed || !doubleChanceUsed && energyLevel > 8)) {
                  break;
                }
                // Key 3 toggles between the answer row and the first joker still held. If jokers 0
                // to 2 are all gone, it lands on 8.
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
                redrawMenu(screenGraphics, false, 0);
                curAnswer = 1;
                break;
              }
              default:
                break;
            }
            break;
          }
          case 2: {
            // Keys do nothing here until more than 18 animation ticks have passed.
            if (animationTicks > 18L) {
              menuState = 0;
              setState(17);
              System.currentTimeMillis();
              if (nextState == 19) {
                setState(5);
                menuState = 5;
                doorIndex = correctAnswer;
                pressTaken = System.currentTimeMillis();
                break;
              }
              // Energy levels 0, 4, 8, 12 and 16 are checkpoints that open the result screen.
              // Other levels stay on the question flow.
              if (energyLevel != 0 && energyLevel != 4 && energyLevel != 8 &&
                  energyLevel != 12 && energyLevel != 16) {
                break;
              }
              setState(20);
              // At energy 0, sound 14 plays for difficulty 1 or 2 and sound 15 for difficulty 3.
              // Other checkpoints play sound 13.
              if (energyLevel == 0) {
                if (difficulty != 1 && difficulty != 2) {
                  if (difficulty == 3) {
                    playSound(15);
                  }
                }
                else {
                  playSound(14);
                }
              }
              else {
                playSound(13);
              }
              // Makes the result screen swallow its first select key, so the key that closed this
              // screen does not also dismiss the next one.
              ignoreNextKey = true;
            }
            break;
          }
          case 3: {
            if (keyCode != -7 && keyCode != 53 && keyCode != -5 && keyCode != -6) {
              break;
            }
            if (confirmed) {
              if (dialogChoice == 7) {
                setState(17);
                levelReady = true;
                needsRedraw = true;
              }
              if (dialogChoice == 1) {
                setState(-1);
              }
              if (dialogChoice == 2) {
                saveData();
                setState(6);
                fromMenu = false;
              }
              if (dialogChoice == 3) {
                saveData();
                prepareMenu(0);
                setState(8);
                menuState = 0;
                resetQuestion();
              }
              if (dialogChoice == 4) {
                setState(5);
                menuState = 4;
                doorSelection = doorIndex;
                pressTaken = System.currentTimeMillis();
              }
              break;
            }
            if (dialogChoice == 3) {
              setState(5);
              menuState = 0;
            }
            else {
              setState(8);
            }
            if (dialogChoice == 4) {
              setState(5);
              menuState = 0;
            }
            break;
          }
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
                menuState = 0;
                switch (optionsCursor) {
                  case 0:
                    setState(5);
                    menuState = 0;
                    break;
                  case 1:
                    soundOn = !soundOn;
                    if (!soundOn) {
                      stopSound(currentSound);
                    }
                    break;
                  case 2:
                    inputReady = true;
                    renderText(currentGraphics, lookupString(47), 2, 1);
                    break;
                  case 3:
                    inputReady = true;
                    renderText(currentGraphics, lookupString(45), 2, 3);
                    break;
                  default:
                    break;
                }
                break;
              case -6:
                setState(5);
                menuState = 0;
                break;
              case -4:
              case 54:
                // The options list has four entries, 0 to 3, and wraps in both directions.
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
          case 7: {
            switch (keyCode) {
              case -7:
              case -5:
              case 53:
                menuState = 0;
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
      case 6: {
        handleTextKey(keyCode);
        return;
      }
      case 7: {
        // The first key on this screen is swallowed unless it is -10.
        if (!firstKeyHandled && keyCode != -10) {
          firstKeyHandled = true;
          return;
        }
        if (keyCode != 53 && keyCode != -5 && keyCode != -7) {
          break;
        }
        setState(6);
        return;
      }
      case 8: {
        introImage = null;
        if (splashImage == null) {
          try {
            splashImage = Image.createImage("/splash.png");
          }
          catch (IOException e) {}
        }
        // Keeps the last four key codes, oldest first. State 17 shares this buffer.
        pressedKeys[0] = pressedKeys[1];
        pressedKeys[1] = pressedKeys[2];
        pressedKeys[2] = pressedKeys[3];
        pressedKeys[3] = keyCode;
        // the sequence * # 1 3 toggles the cheats
        if (pressedKeys[0] == 42 && pressedKeys[1] == 35 &&
            pressedKeys[2] == 49 && pressedKeys[3] == 51) {
          cheatsEnabled = !cheatsEnabled;
          if (cheatsEnabled) {
            renderText(currentGraphics, lookupString(111), 1, 101);
            return;
          }
          renderText(currentGraphics, lookupString(112), 1, 101);
          return;
        }
        switch (keyCode) {
          case -7:
          case -5:
          case 53:
            // Select is debounced. It needs inputReady and at least 200 ms since the last accepted
            // select.
            if (!inputReady || System.currentTimeMillis() - lastSelectTime < 200L) {
              break;
            }
            lastSelectTime = System.currentTimeMillis();
            inputReady = false;
            onMenuSelect();
            break;
          case -6:
            onMenuBack();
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
      case 9: {
        switch (keyCode) {
          case -7:
          case -4:
          case 54:
            tutorialPage++;
            // There are 12 tutorial pages, 0 to 11. Stepping past either end resets the page to 0
            // and returns to the main menu.
            if (tutorialPage >= 12) {
              tutorialPage = 0;
              setState(8);
              prepareMenu(0);
            }
            break;
          case -6:
          case -3:
          case 52:
            tutorialPage--;
            if (tutorialPage < 0) {
              tutorialPage = 0;
              setState(8);
              prepareMenu(0);
            }
            break;
          default:
            break;
        }
        return;
      }
      case 10: {
        switch (keyCode) {
          case -7:
          case -5:
          case -4:
          case 53:
          case 54:
            helpPage++;
            helpPageDrawn = false;
            break;
          case -6:
          case -3:
          case 52:
            helpPage--;
            helpPageDrawn = false;
            break;
          default:
            break;
        }
        // Help pages run from 0 to 5. Stepping outside that range returns to the menu.
        if (helpPage <= 5 && helpPage >= 0) {
          break;
        }
        setState(8);
        subtitleText = lookupString(75);
        return;
      }
      case 11: {
        if (keyCode != -7 && keyCode != 53 && keyCode != -5 && keyCode != -6) {
          break;
        }
        titleText = "";
        subtitleText = lookupString(75);
        // This is the -6 key, which cancels. Where it goes depends on which dialog opened this
        // screen.
        if (keyCode != -7 && keyCode != 53 && keyCode != -5) {
          if (dialogChoice == 10) {
            return;
          }
          if (dialogChoice == 8) {
            setState(19);
            nextState = 5;
            pressTaken = System.currentTimeMillis();
            return;
          }
          if (dialogChoice == 3) {
            setState(5);
            return;
          }
          setState(8);
          return;
        }
        if (dialogChoice == 1) {
          setState(-1);
        }
        if (dialogChoice == 2) {
          playerName = new String(enteredName);
          saveData();
          setState(6);
          fromMenu = false;
          subtitleText = "";
          score = 0L;
          difficulty = 1;
          saveScore();
        }
        if (dialogChoice == 3) {
          saveData();
          prepareMenu(0);
          setState(8);
          return;
        }
        break;
      }
      case 17: {
        pressedKeys[0] = pressedKeys[1];
        pressedKeys[1] = pressedKeys[2];
        pressedKeys[2] = pressedKeys[3];
        pressedKeys[3] = keyCode;
        if (cheatsEnabled) {
          // # followed by three digits jumps to that question
          if (pressedKeys[0] == 35) {
            System.out.println("_pressedKeys[0] == KEY_POUND");
            // The -5 key is read as the digit 5 here, so pressing select inside a jump sequence
            // still counts as a digit.
            for (int i = 1; i < 4; i++) {
              if (pressedKeys[i] == -5) {
                pressedKeys[i] = 53;
              }
            }
            // Reads the three keys after # as decimal digits, taking 48 as the code of 0. For
            // example, # 1 2 3 gives 1*100 + 2*10 + 3 = 123, so questionIndex becomes 122. Only
            // results from 1 to 850 are accepted.
            int question = (pressedKeys[1] - 48) * 100 + (pressedKeys[2] - 48) * 10 +
                (pressedKeys[3] - 48);
            if (question <= 850 && question >= 1) {
              renderText(currentGraphics, new StringBuffer().append(lookupString(113)).append(question).toString(), 1, 101);
              questionIndex = question - 1;
              questionSelected = true;
            }
          }
          if (keyCode == 42) {
            cheatOption = !cheatOption;
            if (cheatOption) {
              renderText(currentGraphics, lookupString(114), 1, 101);
            }
            else {
              renderText(currentGraphics, lookupString(115), 1, 101);
            }
          }
          // While a # is among the last three keys, key 5 returns early so that a half-typed jump
          // does not also start the level. Once # is the oldest key, the jump has already been
          // applied above, and the buffer is zeroed so the same sequence cannot fire again as more
          // keys shift in.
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
        // Play starts only on -7, on 53, or on -5 while levelReady is false. Any other key,
        // including -5 when the level is ready, falls into this branch.
        if (keyCode != -7 && keyCode != 53 && (keyCode != -5 || levelReady)) {
          if (keyCode == -6) {
            if (savePending) {
              saveData();
            }
            prepareMenu(0);
            setState(8);
            return;
          }
          break;
        }
        introImage = null;
        // Progress is saved only when a run starts at full energy.
        if (energyLevel == 16) {
          saveData();
        }
        disabledClick = false;
        bonusActive = false;
        timerValue = 31000L;
        showMenu = false;
        setState(5);
        menuState = 0;
        levelReady = true;
        levelFlags[1] = false;
        levelFlags[2] = false;
        levelFlags[3] = false;
        levelFlags[4] = false;
        return;
      }
      case 19: {
        if (keyCode != -7 && keyCode != 53 && keyCode != -5) {
          break;
        }
        bgImage = null;
        System.gc();
        stateStartTime = System.currentTimeMillis();
        if (energyLevel != 16) {
          // The first skip with energy below 16 only sets the flag and pays nothing. Every later
          // one pays out at the checkpoint and restores energy to 16.
          if (!freeSkipUsed) {
            freeSkipUsed = true;
          }
          else {
            // Maps the current energy level up to the next checkpoint of 4, 8, 12 or 16. The prize
            // paid is prizeForLevel(16 - checkpoint). For example, energy 6 gives checkpoint 8 and
            // prizeForLevel(8), and energy 14 gives prizeForLevel(0). Energy 0 hits no case, so it
            // gets prizeForLevel(16).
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
            score += (long) prizeForLevel(16 - checkpoint);
            energyLevel = 16;
          }
        }
        saveScore();
        resetQuestion();
        setState(17);
        return;
      }
      case 20: {
        if (keyCode != 53 && keyCode != -7 && keyCode != -5) {
          break;
        }
        if (ignoreNextKey) {
          ignoreNextKey = false;
          return;
        }
        // The large images are dropped and a collection runs before a new 176x204 offscreen buffer
        // is allocated.
        bgImage = null;
        resultImage = null;
        System.gc();
        screenImageBuffer = Image.createImage(176, 204);
        screenGraphics = screenImageBuffer.getGraphics();
        saveScore();
        System.currentTimeMillis();
        // Energy 0 means the difficulty is cleared. The full prize is paid, then difficulty goes
        // up.
        if (energyLevel == 0) {
          saveData();
          score += (long) prizeForLevel(16);
          saveScore();
          difficulty++;
          resetQuestion();
          // Past difficulty 3 the game is complete. The old completion flag is kept in
          // previouslyCompleted before gameCompleted is set.
          if (difficulty > 3) {
            prepareMenu(0);
            previouslyCompleted = gameCompleted;
            gameCompleted = true;
            if (gameState != 24) {
              setState(8);
              return;
            }
            break;
          }
          if (gameState != 24) {
            slideOffset = 0;
            slideEnd = 171;
            setState(24);
            levelReady = true;
            needsRedraw = true;
            curAnswer = 5;
            return;
          }
          break;
        }
        resetQuestion();
        setState(17);
        levelReady = true;
        needsRedraw = true;
        menuState = 0;
        return;
      }
      case 21: {
        switch (keyCode) {
          case -6:
            if (previousState == 8) {
              renderText(currentGraphics, lookupString(47), 2, 1);
              System.gc();
            }
            return;
          case 49:
          case 50:
          case 51:
          case 52:
          case 54: {
            // On an even turn the key does not pick an option. It only starts the opponent's move.
            if (turn % 2 == 0) {
              opponentMoving = true;
              waitTicks = 2;
              activeIndex = 0;
              return;
            }
            // Keys 1, 2, 3, 4 and 6 map to options 1 to 4 and 6.
            chosenOption = keyCode - 49 + 1;
            beginTurn();
            updateBoard();
            advanceRound(roundIndex);
            activeIndex = 0;
            switch (chosenOption) {
              case 1:
                stepCount = 3;
                break;
              case 2:
                stepCount = 5;
                break;
              case 3:
                stepCount = 4;
                break;
              case 4:
                stepCount = 3;
                break;
              case 5:
                stepCount = 2;
                break;
              case 6:
                stepCount = 4;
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
      case 23: {
        switch (dialogType) {
          case 1:
            switch (keyCode) {
              case -7:
              case -5:
              case 53:
                prepareMenu(0);
                System.out.println("Back to mm");
                setState(8);
                // Leaving from the mini-game releases both actors.
                if (dialogReturnState == 21) {
                  secondaryActor = null;
                  primaryActor = null;
                  System.gc();
                }
                break;
              case -6:
                setState(dialogReturnState);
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
                playerName = new String(enteredName);
                saveData();
                setState(6);
                fromMenu = false;
                subtitleText = "";
                score = 0L;
                difficulty = 1;
                saveScore();
                selectedLevel = 1;
                break;
              case -6:
                setState(dialogReturnState);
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
                setState(dialogReturnState);
                break;
              default:
                break;
            }
            break;
          case 11:
            switch (keyCode) {
              case -7:
              case -5:
              case 53:
                setState(dialogReturnState);
                // The difficulty is the reverse of the chosen row: curAnswer 1 gives difficulty 3,
                // and 3 gives difficulty 1.
                difficulty = (byte) (4 - (byte) curAnswer);
                energyLevel = 16;
                needsRedraw = true;
                break;
              case -6:
                setState(dialogReturnState);
                break;
              default:
                break;
            }
            break;
          case 12: {
            boolean answered = false;
            switch (keyCode) {
              case -7:
              case -5:
              case 53:
                soundOn = true;
                answered = true;
                playSound(0);
                break;
              case -6:
                soundOn = false;
                answered = true;
                break;
              default:
                break;
            }
            if (answered) {
              // After the sound question, a first launch goes to state 7 and a launch from the
              // menu goes to state 6.
              if (!fromMenu) {
                setState(7);
                break;
              }
              setState(6);
            }
            break;
          }
          case 101:
          case 102:
            setState(dialogReturnState);
            ignoreNextKey = false;
            // When the mini-game has finished, control returns to the state it was entered from.
            // Otherwise a pending turn is advanced.
            if (dialogReturnState == 21 && miniGameFinished) {
              setState(previousState);
              showMenu = true;
              stateStartTime = System.currentTimeMillis();
              secondaryActor = null;
              primaryActor = null;
              levelReady = true;
              System.gc();
              break;
            }
            if (dialogReturnState == 21 && turnPending) {
              turn++;
              turnPending = false;
              startNextTurn();
            }
            break;
          default:
            break;
        }
        return;
      }
      case 24: {
        if (keyCode != -7 && keyCode != 53 && keyCode != -5) {
          if (keyCode == -6) {
            setState(8);
            needsRedraw = true;
          }
          // Level selection wraps over 1 to 3 in both directions. Resetting switchDelay and the
          // slide offsets restarts the slide animation, and movingLeft sets its direction.
          if (keyCode == -3 || keyCode == 52 || keyCode == -1 || keyCode == 50) {
            selectedLevel--;
            if (selectedLevel <= 0) {
              selectedLevel = 3;
            }
            switchDelay = 4;
            movingLeft = true;
            slideOffset = 0;
            slideEnd = 171;
          }
          if (keyCode != -4 && keyCode != 54 && keyCode != -2 && keyCode != 56) {
            break;
          }
          selectedLevel++;
          if (selectedLevel > 3) {
            selectedLevel = 1;
          }
          switchDelay = 4;
          movingLeft = false;
          slideOffset = 0;
          slideEnd = 171;
          return;
        }
        // A level above unlockedLevel cannot be started.
        if (selectedLevel > unlockedLevel) {
          return;
        }
        // A new run restores the three jokers and the double chance before saving. jokers[3] is
        // not touched.
        doubleChanceUsed = false;
        savePending = false;
        jokers[0] = true;
        jokers[1] = true;
        jokers[2] = true;
        saveData();
        setState(17);
        splashImage = null;
        System.gc();
        needsRedraw = true;
        difficulty = selectedLevel;
        return;
      }
      default:
        break;
    }
  }
}
