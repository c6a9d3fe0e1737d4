/*
 * Runs one single-player tournament: the player's fighter meets each other fighter once, in a
 * random order, in best-of-three matches, and the file draws and scores them. Each stage starts
 * with an intro banner, then a two-speaker dialogue box, then a round banner, then timed play.
 * After each round, update() either starts a new round, shows the score tally and loads the next
 * stage, ends on the victory screen (phase 2), or goes to the continue countdown (phase 3). The
 * update, keyPressed and render methods read the same timers, so the counters' 75-step limits and
 * their order act as one state machine. moveBoard lets fighters scroll the arena.
 */
import com.nokia.mid.ui.DirectGraphics;

public final class GameScreen implements Scene {

    private GameCore game;
    private HighScores highScores;

    /**
     * Image ids for fighter portraits, indexed by Fighter.index; each fighter's index must be
     * below this array's length.
     */
    public static final byte [] ICON_INDEX = {16,12,10,20,18};
    /**
     * Position in stageOrder of the current opponent; it only grows, through advanceStage.
     */
    private byte stageIndex;
    // random stage order
    private byte [] stageOrder;

    private byte phase; // 1 fight, 2 tournament won, 3 continue after a lost match
    /**
     * leftUnit and rightUnit are the fighters shown on the left and right HUD sides, chosen by
     * facing in pickUnit.
     */
    private Fighter mainUnit, rivalUnit, leftUnit, rightUnit;
    /**
     * Source offsets into the avatar strip, 9 pixels per fighter index, so index 3 gives -27.
     */
    private int leftOffset, rightOffset;
    private boolean showShadows;
    /**
     * Counts 0 to 75 for the stage intro banner; 76 means the dialogue has been opened.
     */
    private byte introTimer;
    /**
     * Counts 0 to 75 for the round banner; fighter input is accepted only at 75.
     */
    private byte playTimer;
    private byte finishTimer;
    /**
     * Round clock in seconds, from 99; it drops once every 26 update calls.
     */
    private byte countdown;
    private byte tick;
    private byte roundCount;
    private short timeLeft;
    private short lifeLeft;
    private int score;
    private int shownScore;

    /**
     * True until the player dismisses the score tally after winning a match; update() will not
     * move on to the next stage while it is set.
     */
    private boolean tallyPending;
    /**
     * -1 when the dialogue is over, 2 while the right fighter speaks, 1 while the left fighter
     * speaks.
     */
    private byte menuState;
    private byte scrollIndex;
    private String[] textLines = new String[0];
    /**
     * Left margin for dialogue text; set to 40 when the left portrait is drawn at the left edge.
     */
    private byte textOffset;
    private boolean paused;
    private byte menuIndex;
    private String [] menuItems = {"继续游戏", "设定", "主目录"};
    private byte deathTimer;
    /**
     * While nonzero, update() freezes the fighters, keyPressed ignores keys and render flashes
     * white on alternate frames.
     */
    private byte inputCooldown;
    private boolean flashToggle;

    /**
     * Arena scroll offset. The arena is 182 pixels wide on a 128 pixel screen, so moveBoard keeps
     * this between -54 and 0; -27 centres it.
     */
    public int boardX;

    public GameScreen(GameCore game, HighScores highScores) {
        this.game = game;
        this.highScores = highScores;
        highScores.matchInProgress = true;
        mainUnit = highScores.player;
        mainUnit.match = this;
        mainUnit.setFacing((byte)-1);

        // Builds a random order of every fighter index except the player's, using rejection
        // sampling: draws that equal the player's index or an earlier entry are drawn again. With
        // five names and player index 2, the result is some ordering of 0, 1, 3 and 4.
        stageOrder = new byte[Fighter.NAMES.length - 1];
        int seed = mainUnit.index;

        for (byte i = 0; i < stageOrder.length; i++) {
            boolean exists;
            do {
                stageOrder[i] = (byte) GameCore.randomBelow(Fighter.NAMES.length);
                exists = false;
                if (stageOrder[i] != seed) {
                    for (byte j = 0; j < i; j++) {
                        if (stageOrder[i] == stageOrder[j]) {
                            exists = true;
                            break;
                        }
                    }
                } else {
                    exists = true;
                }
            } while (exists);
        }

        // stageIndex is still 0 here, so the first opponent is stageOrder[0] with AI level 0.
        rivalUnit = Fighter.create(stageOrder[stageIndex], (byte) 1);
        rivalUnit.setAi(true, 0);
        rivalUnit.match = this;
        showShadows = true;
        mainUnit.opponent = rivalUnit;
        rivalUnit.opponent = mainUnit;
        countdown = 99;
        tallyPending = true;
        // The player was just given facing -1, so leftUnit is the player and rightUnit the rival.
        leftUnit = pickUnit((byte)-1);
        rightUnit = pickUnit((byte)1);
        leftOffset = -(leftUnit.index * 9);
        rightOffset = -(rightUnit.index * 9);
        boardX = -27;
    }

    /**
     * Clears the pause and forces phase 1, so play continues from the current stage state after a
     * scene switch.
     */
    public final void enter() {
        paused = false;
        phase = 1;
        SoundManager.stopAll();
    }

    public final void exit() {
        game.input.reset();
    }

    /**
     * Each step moves at most one counter: intro, then dialogue (menuState), then round banner,
     * then the timed fight, then the finish delay, then the tally or what follows the round.
     */
    public final void update() {
        if (!paused && phase == 1) {
            if (inputCooldown != 0) {
                inputCooldown--;
            } else {
                mainUnit.update();
                rivalUnit.update();
                // The player can skip the intro by pressing confirm, which sets introTimer to 75
                // at once.
                if (introTimer < 75) {
                    introTimer++;
                } else if (introTimer == 75) {
                    game.input.reset();
                    menuState = 2;
                    // The right fighter speaks first; its lines are wrapped to 83 pixels, and
                    // keyPressed then hands over to the left fighter.
                    textLines = HighScores.textRenderer.wrapText(unitLabel(rightUnit).toCharArray(), 83);
                    scrollIndex = 0;
                    introTimer++;
                } else if (menuState == -1) {
                    if (playTimer < 75) {
                        playTimer++;
                        // Input is reset when the banner starts and when play begins, so keys held
                        // during the banner do not reach the fight.
                        if (playTimer == 1 || playTimer == 75) {
                            game.input.reset();
                        }
                    } else if (mainUnit.state != 8 && rivalUnit.state != 8) {
                        // Time out: the fighter with more stamina wins and the other is put in
                        // state 8; a tie goes to the player.
                        if (countdown <= 0) {
                            if (mainUnit.stamina >= rivalUnit.stamina) {
                                mainUnit.win();
                                rivalUnit.setState((byte)8, 0);
                            } else {
                                rivalUnit.win();
                                mainUnit.setState((byte)8, 0);
                            }
                        }
                        // tick runs from 0 to 25, so one clock second is 26 update calls.
                        if (tick >= 25) {
                            tick = 0;
                            countdown--;
                        } else {
                            tick++;
                        }
                    } else if (finishTimer < 75) {
                        // The result sound is chosen once, on the first finish step: 7 if the
                        // player is in state 9, else 3.
                        if (finishTimer == 0) {
                            if (mainUnit.state == 9) {
                                SoundManager.playSound(7, false);
                            } else {
                                SoundManager.playSound(3, false);
                            }
                        }
                        finishTimer++;
                        // At the end of the finish delay in a match the player has just won, the
                        // leftover stamina and seconds are added to the score. Stamina 40 with 31
                        // seconds left adds 71.
                        if (finishTimer == 75 && mainUnit.state == 9 && mainUnit.wins == 2) {
                            score += mainUnit.stamina + countdown;
                            timeLeft += countdown;
                            lifeLeft += mainUnit.stamina;
                        }
                    } else if (mainUnit.wins != 2 || shownScore >= score || !tallyPending) {
                        // A lost match goes to the continue screen, with a 9-second countdown and
                        // the looping sound 1.
                        if (rivalUnit.wins == 2) {
                            game.input.reset();
                            showShadows = false;
                            mainUnit.setScreenPos(64 - (mainUnit.getClipWidth() >> 1), 82 - mainUnit.getClipHeight());
                            deathTimer = 9;
                            tick = 0;
                            phase = 3;
                            SoundManager.playSound(1, true);
                        } else if (!resetRound() && !tallyPending && !advanceStage()) {
                            game.input.reset();
                            // The high score is a 4-byte int in record 1 of the HighScore store
                            // and is only overwritten by a larger score.
                            byte[] raw = Storage.getRecord("HighScore", 1);
                            int hs = Storage.bytesToInt(raw[0], raw[1], raw[2], raw[3]);
                            if (score > hs) {
                                Storage.setRecord("HighScore", 1, Storage.intToBytes(score));
                            }
                            showShadows = false;
                            mainUnit.setScreenPos(64 - (mainUnit.getClipWidth() >> 1),
                                    112 - mainUnit.getClipHeight() - 25);
                            phase = 2;
                            SoundManager.playSound(0, true);
                        }
                    } else {
                        // count the displayed score up towards the earned score
                        shownScore++;
                    }
                }
            }
        } else if (phase == 3) {
            // Counts the continue digit from 9 to 0, one step per 26 calls; keyPressed can restart
            // the stage first.
            if (deathTimer != 0) {
                if (tick >= 25 && deathTimer != 0) {
                    tick = 0;
                    deathTimer--;
                } else {
                    tick++;
                }
            } else {
                // The countdown ran out without a continue: the score is saved if higher and
                // control goes to scene 2.
                byte[] raw = Storage.getRecord("HighScore", 1);
                int hs = Storage.bytesToInt(raw[0], raw[1], raw[2], raw[3]);
                if (score > hs) {
                    Storage.setRecord("HighScore", 1, Storage.intToBytes(score));
                }
                highScores.matchInProgress = false;
                game.switchScene((byte)2);
            }
        }
    }

    /**
     * Returns true and sets up a new round only while neither fighter has two wins; both fighters
     * go back to their starting sides and the arena is re-centred.
     */
    private final boolean resetRound() {
        game.input.reset();
        if (mainUnit.wins < 2 && rivalUnit.wins < 2) {
            boardX = -27;
            mainUnit.reset((byte)-1, false);
            rivalUnit.reset((byte)1, false);
            // roundCount picks the round-number frame in the banner, 19 pixels per round.
            roundCount++;
            playTimer = 0;
            finishTimer = 0;
            countdown = 99;
            tick = 0;
            return true;
        }
        return false;
    }

    /**
     * Returns false on the last entry of stageOrder, which means the tournament is won.
     */
    private final boolean advanceStage() {
        game.input.reset();
        if (stageIndex != stageOrder.length - 1) {
            loadStage(++stageIndex);
            return true;
        }
        return false;
    }

    /**
     * Sets up the whole stage: the player is reset with true as the second argument, a new rival
     * is created whose AI level is the stage number, and every intro, dialogue, round and tally
     * counter is cleared. The score and shownScore are kept.
     */
    private final void loadStage(int stage) {
        game.input.reset();
        showShadows = true;
        mainUnit.reset((byte)-1, true);
        rivalUnit = Fighter.create(stageOrder[stage], (byte)1);
        rivalUnit.match = this;
        rivalUnit.setAi(true, stage);
        mainUnit.opponent = rivalUnit;
        rivalUnit.opponent = mainUnit;
        introTimer = 0;
        playTimer = 0;
        finishTimer = 0;
        countdown = 99;
        tick = 0;
        roundCount = 0;
        tallyPending = true;
        timeLeft = 0;
        lifeLeft = 0;
        textOffset = 0;
        // The rival object was replaced, so rightUnit must be picked again; leftUnit stays the
        // player.
        rightUnit = pickUnit((byte)1);
        rightOffset = -(rightUnit.index * 9);
        boardX = -27;
    }

    /**
     * Used by the continue screen: replays the current stage against the same opponent index and
     * keeps the score.
     */
    private final void restartGame() {
        game.input.reset();
        SoundManager.stopAll();
        loadStage(stageIndex);
        phase = 1;
        textOffset = 0;
    }

    /**
     * Releases are passed on only once play has begun, matching the check in isPlayStarted.
     */
    public final void keyReleased(int key) {
        if (!paused && playTimer >= 75) {
            mainUnit.onKeyReleased(key);
        }
    }

    public final void keyPressed(int key) {
        if (phase == 1) {
            if (inputCooldown != 0) {
                return;
            }
            // Key -6 while playing pauses and leaves for scene 2; key -7 only pauses. Both clear
            // the player's held keys first.
            if (key == -6 && !paused) {
                mainUnit.clearKeys();
                paused = true;
                game.switchScene((byte)2);
                return;
            }
            if (key == -7) {
                mainUnit.clearKeys();
                paused = true;
                return;
            }
            if (paused) {
                // Menu navigation: keys -1 and 50 move up, -2 and 56 move down, each stopping at
                // the ends; -6, -5 and 53 select. Any other key does nothing.
                if (key != -1 && key != 50) {
                    if (key == -2 || key == 56) {
                        if (menuIndex != menuItems.length - 1) {
                            menuIndex++;
                        }
                    } else if (key == -6 || key == -5 || key == 53) {
                        // Items are matched by their literal text, so the same literals must be
                        // used when menuItems is rebuilt.
                        if (menuItems[menuIndex] == "继续游戏") {
                            paused = false;
                        } else if (menuItems[menuIndex] == "设定") {
                            // Opening the sound submenu sets the highlighted entry from the
                            // current sound setting.
                            if (SoundManager.isSoundEnabled()) {
                                menuIndex = 0;
                            } else {
                                menuIndex = 1;
                            }
                            menuItems = new String[]{"开启音效", "关闭音效"};
                        } else if (menuItems[menuIndex] == "主目录") {
                            game.switchScene((byte)2);
                        } else if (menuItems[menuIndex] == "开启音效" || menuItems[menuIndex] == "关闭音效") {
                            if (menuItems[menuIndex] == "开启音效") {
                                SoundManager.setSoundEnabled(true);
                            } else {
                                SoundManager.setSoundEnabled(false);
                            }
                            // After a sound choice, the main menu comes back with its second
                            // entry, the one that opened the submenu, highlighted.
                            menuIndex = 1;
                            menuItems = new String[]{"继续游戏", "设定", "主目录"};
                        }
                    }
                } else if (menuIndex != 0) {
                    menuIndex--;
                }
            } else {
                // Confirm during the intro jumps it to its end; update() then opens the dialogue.
                if ((key == -5 || key == 53) && introTimer < 75) {
                    introTimer = 75;
                    return;
                }
                if ((key == -5 || key == 53 || key == -2) && menuState != -1 && introTimer >= 75) {
                    // Pages the dialogue 5 lines at a time while lines remain past this page. With
                    // 12 lines it goes 0, then 5, then 10; from 10, 14 < 11 fails and the next
                    // speaker comes.
                    if (scrollIndex + 5 - 1 < textLines.length - 1) {
                        scrollIndex += 5;
                        return;
                    }
                    if (menuState != 1) {
                        menuState = 1;
                        textLines = HighScores.textRenderer.wrapText(unitLabel(leftUnit).toCharArray(), 83);
                        scrollIndex = 0;
                        // The left speaker's text is pushed right by 40 pixels so it clears the
                        // portrait drawn at the left edge.
                        textOffset = 40;
                        return;
                    } else {
                        game.input.reset();
                        menuState = -1;
                        return;
                    }
                }
                // Fight keys go to the player only during play, not once it is in state 8 or 9.
                // After a won match, the first confirm fills in the tally and the second dismisses
                // it.
                if (playTimer == 75 && mainUnit.state != 9 && mainUnit.state != 8) {
                    mainUnit.onKey(key);
                } else if (mainUnit.wins == 2 && tallyPending && (key == -5 || key == 53)) {
                    if (shownScore < score) {
                        shownScore = score;
                    } else {
                        tallyPending = false;
                    }
                }
            }
        } else if (phase == 2) {
            // On the victory screen, confirm ends the tournament and returns to scene 2.
            if (key == -5 || key == 53) {
                highScores.matchInProgress = false;
                game.switchScene((byte)2);
            }
        } else if (phase == 3 && (key == -5 || key == -6 || key == 53)) {
            restartGame();
        }
    }

    /**
     * Chooses the dialogue line: the taunt if the opponent is the taunt target, else the defeat
     * line if the opponent is that target, else the intro line.
     */
    private final String unitLabel(Fighter unit) {
        if (unit.tauntRival == unit.opponent.index) return unit.quoteTaunt;
        if (unit.defeatRival == unit.opponent.index) return unit.quoteDefeat;
        return unit.quoteIntro;
    }

    public final boolean isPlayStarted() {
        return playTimer >= 75;
    }

    /**
     * Sets a 16-step freeze with white flashing, counted down in update().
     */
    public final void startInputCooldown() {
        inputCooldown = 16;
    }

    public final void render(Painter g) {
        if (phase == 1) {
            // During the freeze, frames alternate between a plain white screen and the normal
            // scene.
            if (inputCooldown != 0) {
                if (!flashToggle) {
                    g.setColor(255, 255, 255);
                    g.fillRect(0, 0, 128, 128);
                    flashToggle = true;
                    return;
                }
                flashToggle = false;
            }

            // If either fighter's move kind is 4, a red screen replaces the arena background.
            if (mainUnit.getMoveKind() != 4 && rivalUnit.getMoveKind() != 4) {
                drawBoard(g);
            } else {
                drawWarning(g);
            }

            g.setColor(0, 0, 0);
            g.drawRect(3, 12, 55, 6);
            g.drawRect(69, 12, 55, 6);
            g.setColor(255, 204, 0);
            g.fillRect(4, 13, 54, 4);
            g.fillRect(70, 13, 54, 4);
            g.setColor(255, 255, 255);
            // Health bars are 54 pixels wide, with stamina out of 100. The lost part is painted
            // white on the side facing the centre: stamina 50 gives 27 white pixels.
            int dmg = 54 - (54 * leftUnit.stamina / 100);
            g.fillRect(58 - dmg, 13, dmg, 4);
            dmg = 54 - (54 * rightUnit.stamina / 100);
            g.fillRect(70, 13, dmg, 4);
            g.setColor(255, 255, 255);

            HighScores.textRenderer.drawText(g, 12, 0, leftUnit.name);
            HighScores.textRenderer.drawAligned(g, 116, 0, rightUnit.name, (byte)2);

            g.setColor(0, 0, 0);
            g.drawRect(1, 118, 55, 6);
            g.drawRect(71, 118, 55, 6);
            g.setColor(107, 194, 255);
            g.fillRect(2, 119, 54, 4);
            g.fillRect(72, 119, 54, 4);
            g.setColor(255, 255, 255);

            int fill;
            // Power bars fill in proportion to power out of 90. At 90, fill stays 0 and the whole
            // white cover is drawn only during the first 100 ms of each 200 ms, so the full bar
            // blinks.
            fill = 0;
            if (leftUnit.power < 90) {
                fill = 54 * leftUnit.power / 90;
            }
            if (leftUnit.power < 90 || leftUnit.power == 90 && System.currentTimeMillis() % 200L < 100L) {
                g.fillRect(2 + fill, 119, 54 - fill, 4);
            }
            fill = 0;
            if (rightUnit.power < 90) {
                fill = 54 * rightUnit.power / 90;
            }
            if (rightUnit.power < 90 || rightUnit.power == 90 && System.currentTimeMillis() % 200L < 100L) {
                g.fillRect(72, 119, 54 - fill, 4);
            }

            // One win marker per match win: the left ones go right from x 2, the right ones go
            // left from x 110, 16 pixels apart.
            for (byte round = 0; round < leftUnit.wins; round++) {
                g.drawImage(38, 2 + (round * 16), 21);
            }
            for (byte round = 0; round < rightUnit.wins; round++) {
                g.drawImage(38, 126 - (round + 1) * 16, 21);
            }

            // Shadows are ellipses as wide as each fighter's clip, at a fixed floor height; they
            // are hidden on the red screen and after the tournament ends.
            if (showShadows && mainUnit.getMoveKind() != 4 && rivalUnit.getMoveKind() != 4) {
                g.setColor(164, 164, 164);
                g.fillArc(mainUnit.getScreenX(), 99, mainUnit.getClipWidth(), 6, 0, 360);
                g.fillArc(rivalUnit.getScreenX(), 99, rivalUnit.getClipWidth(), 6, 0, 360);
            }

            mainUnit.draw(g);
            rivalUnit.draw(g);

            g.drawFrame(25, 0, 109, 20, 8, 0, 0);
            // The power badge frame is chosen by band: below 30, below 60, below 90, and full,
            // giving source offsets -20 to -50.
            if (leftUnit.power < 30) {
                g.drawFrame(25, 20, 109, 10, 8, -20, 0);
            } else if (leftUnit.power < 60) {
                g.drawFrame(25, 20, 109, 10, 8, -30, 0);
            } else if (leftUnit.power < 90) {
                g.drawFrame(25, 20, 109, 10, 8, -40, 0);
            } else {
                g.drawFrame(25, 20, 109, 10, 8, -50, 0);
            }

            g.drawFrame(25, 97, 109, 20, 8, 0, 0);
            if (rightUnit.power < 30) {
                g.drawFrame(25, 117, 109, 10, 8, -20, 0);
            } else if (rightUnit.power < 60) {
                g.drawFrame(25, 117, 109, 10, 8, -30, 0);
            } else if (rightUnit.power < 90) {
                g.drawFrame(25, 117, 109, 10, 8, -40, 0);
            } else {
                g.drawFrame(25, 117, 109, 10, 8, -50, 0);
            }

            g.drawFrame(23, 2, 2, 9, 9, leftOffset, 0); // avatar
            g.drawSprite(23, 117, 2, 9, 9, rightOffset, 0, DirectGraphics.FLIP_HORIZONTAL); // avatar hFlip

            // The clock is drawn as two digit frames, 10 pixels per digit: 47 uses offsets -40 and
            // -70.
            g.drawFrame(37, 54, 20, 10, 8, countdown / 10 * -10, 0);
            g.drawFrame(37, 64, 20, 10, 8, countdown % 10 * -10, 0);

            g.setClip(0, 0, 128, 128);
            // The draw order below follows update(): intro banner, then dialogue box, then round
            // banner, then the tally or result image.
            if (introTimer < 75) {
                g.drawImageTransformed(21, 0, 30, DirectGraphics.FLIP_HORIZONTAL);
                g.drawImageTransformed(ICON_INDEX[leftUnit.index], 0, 60 - g.getImageHeight(ICON_INDEX[leftUnit.index]), DirectGraphics.FLIP_HORIZONTAL);

                g.drawImage(21, 45, 70);
                g.drawImage(ICON_INDEX[rightUnit.index], 128 - g.getImageWidth(ICON_INDEX[rightUnit.index]), 100 - g.getImageHeight(ICON_INDEX[rightUnit.index]));
                g.drawImage(32, 54, 64);
            } else if (menuState != -1) {
                g.setColor(155, 155, 155);
                g.drawRect(0, 30, 127, 55);
                g.setColor(255, 255, 255);
                g.fillRect(1, 31, 126, 54);

                if (menuState == 2) {
                    g.drawImage(ICON_INDEX[rightUnit.index], 128 - g.getImageWidth(ICON_INDEX[rightUnit.index]) - 1, 31);
                } else if (menuState == 1) {
                    g.drawImageTransformed(ICON_INDEX[leftUnit.index], 1, 31, DirectGraphics.FLIP_HORIZONTAL);
                }

                // The page arrow uses the same more-lines test as the paging in keyPressed.
                if (scrollIndex + 5 - 1 < textLines.length - 1) {
                    g.drawImageTransformed(41, 61, 80, DirectGraphics.FLIP_VERTICAL);
                }

                g.setColor(0, 0, 0);
                byte row = scrollIndex;
                byte lines = 0;
                while (row < textLines.length && lines < 5) {
                    HighScores.textRenderer.drawText(g, 5 + textOffset, 32 + 13 * (row - scrollIndex), textLines[row]);
                    row++;
                    lines++;
                }
            } else if (playTimer < 75) {
                // The round banner shows three images, each for 25 steps; the first one includes
                // the round number.
                if (playTimer < 25) {
                    g.drawImage(34, 35, 55);
                    g.drawFrame(33, 55, 55, 19, 18, roundCount * -19, 0); // round count
                    g.setClip(0, 0, 128, 128);
                } else if (playTimer < 50) {
                    g.drawImage(31, 45, 54);
                } else if (playTimer < 75) {
                    g.drawImage(30, 42, 51);
                }
            } else if (mainUnit.state != 8 && rivalUnit.state != 8 || finishTimer >= 75) {
                if (mainUnit.wins == 2 && tallyPending) {
                    g.setColor(155, 155, 155);
                    g.drawRect(5, 47, 118, 42);
                    g.setColor(255, 255, 255);
                    g.fillRect(6, 48, 117, 41);

                    g.setColor(0, 0, 0);
                    HighScores.textRenderer.drawText(g, 16, 49, "剩余生命");
                    HighScores.textRenderer.drawText(g, 85, 49, ""+lifeLeft);
                    HighScores.textRenderer.drawText(g, 16, 61, "剩余时间");
                    HighScores.textRenderer.drawText(g, 85, 61, ""+timeLeft);
                    g.drawLine(10, 74, 116, 74);
                    HighScores.textRenderer.drawText(g, 16, 76, "得分");
                    HighScores.textRenderer.drawText(g, 85, 76, ""+shownScore);
                }
            } else if (mainUnit.state == 9) {
                g.drawImage(36, 41, 50);
            } else if (mainUnit.state == 8) {
                g.drawImage(35, 45, 55);
            }

            // The pause overlay shows only the highlighted menu item, with up and down arrows
            // where the index can still move.
            if (paused) {
                g.setColor(0, 0, 0);
                g.fillRect(0, 96, 128, 32);
                g.setColor(255, 255, 255);
                HighScores.textRenderer.drawAligned(g, 64, 106, menuItems[menuIndex], (byte)1);
                HighScores.textRenderer.drawText(g, 3, 113, "选择");
                HighScores.textRenderer.drawAligned(g, 64, 64, "暂停", (byte)1);
                if (menuIndex != 0) {
                    g.drawImage(41, 60, 100);
                }
                if (menuIndex != menuItems.length - 1) {
                    g.drawSprite(41, 60, 120, 7, 4, 0, 0, DirectGraphics.FLIP_VERTICAL);
                    g.setClip(0, 0, 128, 128);
                }
            }
        } else if (phase == 2) {
            g.setColor(254, 187, 32);
            g.fillRect(0, 0, 128, 38);

            g.drawImage(42, 19, 5);
            g.drawImageTransformed(42, 64, 5, DirectGraphics.FLIP_HORIZONTAL);

            g.fillRect(0, 102, 128, 25);
            g.setColor(155, 155, 155);
            g.fillRect(0, 38, 128, 64);
            g.drawImage(7, -27, 54);
            g.drawImageTransformed(7, 64, 54, DirectGraphics.FLIP_HORIZONTAL);
            g.drawImage(8, 32, 81);
            mainUnit.draw(g);

            g.setColor(0, 0, 0);
            HighScores.textRenderer.drawAligned(g, 42, 113, "得分", (byte)1);
            HighScores.textRenderer.drawText(g, 74, 113, ""+score);

            // Each frame of the victory screen draws a fresh random choice among 6 cells 15 pixels
            // wide for every tile, so the border flickers.
            for (byte i = 0; i < 7; i++) {
                g.drawFrame(44, 11 + i * 15, -3, 15, 15, GameCore.randomBelow(100) % 6 * -15, 0);
                g.drawFrame(44, 11 + i * 15, 25, 15, 15, GameCore.randomBelow(100) % 6 * -15, 0);
            }
            g.drawFrame(44, 11, 12, 15, 15, GameCore.randomBelow(100) % 6 * -15, 0);
            g.drawFrame(44, 101, 12, 15, 15, GameCore.randomBelow(100) % 6 * -15, 0);
        } else if (phase == 3) {
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, 128, 128);
            g.setColor(255, 255, 255);
            HighScores.textRenderer.drawText(g, 64 - HighScores.textRenderer.stringWidth("\u7ee7\u7eed"), 97, "\u7ee7\u7eed");
            HighScores.textRenderer.drawAligned(g, 42, 113, "\u5f97\u5206", (byte)1);
            HighScores.textRenderer.drawText(g, 74, 113, ""+score);
            g.drawImage(43, 27, 10);
            g.setColor(155, 155, 155);
            g.fillArc(34, 66, 60, 22, 0, 360);

            // The continue digit comes from deathTimer, 10 pixels per digit.
            g.drawFrame(37, 85, 97, 10, 8, deathTimer * -10, 0);
            mainUnit.draw(g);
        }
    }

    /**
     * Returns the player if it has the given facing, otherwise the rival.
     */
    private final Fighter pickUnit(byte facing) {
        if (mainUnit.getFacing() == facing) return mainUnit;
        return rivalUnit;
    }

    public final void moveBoard(int dx, Fighter unit) {
        // scroll the arena only while the other fighter stays on screen
        Fighter other = unit == mainUnit ? rivalUnit : mainUnit;
        // A push scrolls only toward an arena edge not yet reached. The other fighter is then
        // shifted by as much as the arena scrolled, so it keeps its place on the arena.
        if ((dx <= 0 || boardX >= 0 || other.getScreenX() + other.getClipWidth() >= 128) &&
            (dx >= 0 || boardX + 182 <= 128 || other.getScreenX() < 0)) {
            // The arena did not scroll, so the other fighter is left where it is.
            return;
        }
        int oldBoardX = boardX;
        // Clamps the offset to the range 0 to -54. From -3 a push of 5 gives 0, and the other
        // fighter moves only 3. From -27 a push of 5 gives -22, and it moves 5.
        if (boardX + dx > 0) {
            boardX = 0;
        } else if (boardX + 182 + dx < 128) {
            boardX = -54;
        } else {
            boardX += dx;
        }
        other.moveBy(boardX - oldBoardX, 0);
    }

    /**
     * Tiles the 182-pixel arena with 18-pixel blocks from boardX, so the tiles, pillars and floor
     * pieces scroll with moveBoard.
     */
    private final void drawBoard(Painter g) {
        g.setColor(91, 24, 2);
        g.fillRect(0, 0, 128, 128);
        int x = boardX;
        while (x < boardX + 182) {
            for (byte row = 0; row < 5; row++) {
                g.drawImage(26, x, 18 * row);
            }
            x += 18;
        }
        for (byte row = 0; row < 10; row++) {
            g.drawImage(27, boardX + 36, 9 * row);
            g.drawImage(27, boardX + 140, 9 * row);
        }
        g.drawImage(7, boardX, 69);
        g.drawImageTransformed(7, boardX + 91, 69, DirectGraphics.FLIP_HORIZONTAL);
        g.drawImage(8, boardX + 59, 96);
    }

    private final void drawWarning(Painter g) {
        g.setColor(255, 0, 0);
        g.fillRect(0, 0, 128, 128);
    }

    /**
     * Stops all sound and clears the player's held keys, so no key stays held after the pause.
     */
    public final void pause() {
        mainUnit.clearKeys();
        paused = true;
        SoundManager.stopAll();
    }

    public final void resume() {
        // Only the looping tracks this class starts (0 on victory, 1 on continue) are restarted;
        // one-shot result sounds are not replayed.
        if (SoundManager.getCurrentSound() == 1 || SoundManager.getCurrentSound() == 0) {
            SoundManager.playSound(SoundManager.getCurrentSound(), true);
        }
    }
}
