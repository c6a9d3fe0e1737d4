/*
 * Implements one fighter in a two-fighter match on a 128-pixel-wide screen. create builds one of
 * five preset characters, and the owning screen drives it through onKey and onKeyReleased for
 * input and update once per tick. A byte state code picks the frame table that plays (1
 * idleFrames, 2 blockFrames, 3 guardStunFrames, 4 punch, 5 kick, 6 attackFrames, 7 hit, 8
 * knockdown, 9 victory, 10 recovery). The two fighters point at each other through opponent: an
 * attack calls the opponent's tryHit, which tests the attacker's current hitbox point against the
 * defender's clip and changes stamina and power on both sides. A special clears the opponent's
 * canAct until the move reaches its window, and an enabled AI feeds key presses into the same
 * onKey path.
 */
import java.util.Vector;

public final class Fighter extends Sprite {
    /**
     * Indexed by the create index, since create reads NAMES[index].
     */
    public static final String[] NAMES = {"山崎", "贝治", "玛丽", "玲美", "健雄"};
    /**
     * Used to scroll the board, to check whether play has started, and to start an input cooldown
     * after a landed key-53 special; it is not set here, so it must be assigned before those calls
     * are reached.
     */
    public GameScreen match;
    /**
     * Each frame table holds sprite frame numbers registered with setFrame in create; these are
     * not pixel data.
     */
    private byte[] blockFrames;
    private byte[] idleFrames;
    private byte[] guardStunFrames;
    private byte[] punchFrames;
    private byte[] kickFrames;
    private byte[] hitFrames;
    private byte[] knockdownFrames;
    private byte[] victoryFrames;
    private byte[] recoveryFrames;
    /**
     * Holds every special move back to back; rangeThresholds marks where each move's run ends.
     */
    private byte[] attackFrames;
    /**
     * Pixels the attacker moves at the same index of attackFrames; 0 means no movement on that
     * step.
     */
    private byte[] lungeSteps;
    /**
     * Last attackFrames index of move 1, move 2 and moves 3/4 in turn; onKey starts later moves
     * just past an earlier entry, and update ends a move once frameIndex passes its entry.
     */
    private byte[] rangeThresholds;
    /**
     * For each move, the attackFrames index where the final hit check runs and the opponent is
     * released.
     */
    private byte[] windowThresholds;
    public byte attackSpeed;
    public byte defenseRate;
    /**
     * Pixels per update when walking toward the opponent in state 2; walking away always moves 1.
     */
    public byte blockRate;
    /**
     * A clean hit by this fighter takes damageFactor * 2 stamina from the defender.
     */
    public byte damageFactor;
    /**
     * Divisor for guarded damage taken by this fighter; it must not be zero, and each create
     * branch sets 1 or 2.
     */
    public byte staminaCost;
    /**
     * Indexed by sprite frame number: hitbox offset from the sprite's left (or top, for the Y
     * table), with -1 for frames that carry no hitbox.
     */
    private byte[] hitboxXTable;
    private byte[] hitboxYTable;
    /**
     * Frame size that placeOnStage subtracts from fixed stage positions at round start.
     */
    private byte homeX;
    private byte homeY;
    public int index;
    public String name;
    public Fighter opponent;
    /**
     * Range 0..100: set to 100 on construction and reset, clamped at 0 by tryHit; at 0,
     * decideAction knocks the fighter down.
     */
    public byte stamina;
    /**
     * Meter for specials, 0..90: gained in tryHit, spent 30 or 90 in onKey, and capped at 90.
     */
    public byte power;
    public byte state = 1;
    /**
     * Frame table now playing; frameIndex indexes into it.
     */
    private byte[] frames;
    public int frameIndex;
    /**
     * Direction of the last direction key: -1 for keys -3/52 and 1 for keys -4/54. In state 2 it
     * is the walking direction, and tryHit compares it with getFacing to decide whether the
     * fighter guards.
     */
    private byte facing;
    /**
     * Counts update calls between frame steps; each state uses its own threshold.
     */
    private byte tick;
    /**
     * In hit or guard stun, grows by 2 per pushback step until the state's threshold is passed.
     */
    private byte aiTimer;
    /**
     * Update calls spent frozen in hit or guard stun before pushback starts; it stops at 5.
     */
    private byte recoverTicks;
    /**
     * Slows special animation to one step every three update calls.
     */
    private byte pauseTicks;
    /**
     * getFacing captured when a special starts, so the lunge direction and mirroring stay fixed
     * for the whole move even if the fighters cross.
     */
    public byte lastDirection;
    /**
     * Which special, 1 to 4, is running; it only has meaning in state 6.
     */
    public byte moveKind;
    /**
     * Cleared on the opponent when a special starts, which holds it in hit or guard stun. It is
     * set again when the special reaches its window, and tryHit sets it on an attacker whose
     * special connects.
     */
    private boolean canAct;
    /**
     * Impact sprites added by tryHit; update ages and removes them, and draw paints them.
     */
    public Vector hitEffects;
    /**
     * Held direction keys, tracked in every state so that recovery and stun can return straight to
     * walking.
     */
    private boolean leftHeld;
    private boolean rightHeld;
    /**
     * Rounds won; win increments it and only a full reset clears it.
     */
    public byte wins;
    private boolean aiEnabled;
    /**
     * Percentage used by think's random checks.
     */
    private int aggression;
    public String quoteIntro;
    public String quoteTaunt;
    public String quoteDefeat;
    public byte tauntRival;
    public byte defeatRival;

    /**
     * Only create calls this, and it fills every frame table a fighter needs. facing starts
     * opposite to side: side -1 gives facing 1.
     */
    private Fighter(byte spriteId, byte layout, byte side) {
        super((short) spriteId, layout);
        this.stamina = 100;
        this.facing = side == -1 ? (byte) 1 : (byte) -1;
        this.canAct = true;
        this.hitEffects = new Vector();
    }

    /**
     * Example: level 0 gives aggression 50 and level 3 gives 80, so at level 3 the AI guards
     * against a running special with an 80% chance on each tick it acts.
     */
    public final void setAi(boolean enabled, int level) {
        this.aiEnabled = enabled;
        this.aggression = (level + 5) * 10;
    }

    public final void setFacing(byte facing) {
        this.facing = facing;
    }

    /**
     * Example: fighter 0 (homeX 30, homeY 57) on side -1 gets x 14 and y 45; any other side gets x
     * 84 and the same y.
     */
    public final void placeOnStage(byte facing) {
        int x;
        if (facing == -1) {
            x = 44 - this.homeX;
        }else {
            x = 84;
        }
        this.setScreenPos(x, 102 - this.homeY);
    }

    /**
     * Returns the direction derived from the opponent's position.
     * @return -1 when the opponent's center lies further right or there is no opponent, otherwise 1
     */
    public final byte getFacing() {
        if (this.opponent != null) {
            // Compares horizontal centers, and a tie returns 1.
            return this.opponent.getScreenX() + (this.opponent.getClipWidth() >> 1)
                    > this.getScreenX() + this.getClipWidth() / 2
                    ? (byte) -1
                    : (byte) 1;
        }
        return -1;
    }

    /**
     * Changes the fighter state and plays the corresponding frames.
     * @param newState The target state
     * @param frame The starting frame index
     */
    public final void setState(byte newState, int frame) {
        // The direction is worked out again from positions on every call, so mirroring follows the
        // opponent.
        this.setStateFacing(newState, frame, this.getFacing());
    }

    /**
     * Resetting tick gives the new animation a full delay. A code outside 1..10 leaves frames
     * unchanged but still sets state and frameIndex. frame must be a valid index of the chosen
     * table, because playFrame reads it at once.
     */
    public final synchronized void setStateFacing(byte newState, int frame, byte facing) {
        this.tick = 0;
        this.state = newState;
        switch (newState) {
            case 1:
                this.frames = this.idleFrames;
                break;
            case 2:
                this.frames = this.blockFrames;
                break;
            case 3:
                this.frames = this.guardStunFrames;
                break;
            case 4:
                this.frames = this.punchFrames;
                break;
            case 5:
                this.frames = this.kickFrames;
                break;
            case 6:
                this.frames = this.attackFrames;
                break;
            case 7:
                this.frames = this.hitFrames;
                break;
            case 8:
                this.frames = this.knockdownFrames;
                break;
            case 9:
                this.frames = this.victoryFrames;
                break;
            case 10:
                this.frames = this.recoveryFrames;
        }
        this.frameIndex = frame;
        this.playFrame(facing);
    }

    /**
     * Used by idle and walking: the frame steps once tick passes 6, which is every 8th call. When
     * the table wraps, stepFrame has reset frameIndex to 0 without drawing, so frame 0 is drawn
     * here.
     */
    private final void tickAnimation() {
        if (this.tick > 6) {
            this.tick = 0;
            if (!this.advanceFrame()) {
                this.playFrame(this.getFacing());
                return;
            }
        } else {
            this.tick++;
        }
    }

    /**
     * At the last entry it rewinds to 0 without drawing and returns false, which callers take as
     * the animation having ended.
     */
    private final boolean stepFrame(byte facing) {
        if (this.frameIndex < this.frames.length - 1) {
            ++this.frameIndex;
            this.playFrame(facing);
            return true;
        } else {
            this.frameIndex = 0;
            return false;
        }
    }

    public final boolean advanceFrame() {
        return this.stepFrame(this.getFacing());
    }

    /**
     * Stun exit. Example in hit stun with threshold 20: aiTimer runs 0, 2, ..., 20, giving 11
     * pushes of 2 pixels, 22 in all, away from the opponent, since getFacing points away. In guard
     * stun, threshold 8 gives 5 pushes, or 10 pixels. After that the fighter is knocked out if
     * stamina is gone; otherwise it goes to walking or idle.
     */
    private final void decideAction(byte threshold) {
        if (this.aiTimer <= threshold) {
            this.sendMove(this.getFacing(), (byte) 2);
            this.aiTimer += 2;
        } else {
            if (this.stamina <= 0) {
                this.setState((byte) 8, 0);
                // The winner enters its victory state and counts the round.
                this.opponent.win();
                return;
            }

            this.aiTimer = 0;
            // A direction held through the stun resumes walking at once.
            if (!this.leftHeld && !this.rightHeld) {
                this.setState((byte) 1, 0);
            } else {
                if (this.leftHeld) {
                    this.facing = -1;
                } else {
                    this.facing = 1;
                }
                this.setState((byte) 2, 0);
            }
        }
    }

    /**
     * facing 1 draws the frame unmirrored; any other value mirrors it.
     */
    private final void playFrame(byte facing) {
        if (facing == 1) {
            this.setFrameIndex(this.frames[this.frameIndex], false);
        } else {
            this.setFrameIndex(this.frames[this.frameIndex], true);
        }
    }

    /**
     * Only an idle or walking fighter acts. In any other state the key only updates the held flags
     * below.
     */
    public final void onKey(int key) {
        if (this.state == 1 || this.state == 2) {
            switch (key) {
                case -4:
                case 54:
                    this.facing = 1;
                    this.setState((byte) 2, 0);
                    break;
                case -3:
                case 52:
                    this.facing = -1;
                    this.setState((byte) 2, 0);
                    break;
                default:
                    break;
                case 35:
                case 42:
                case 48:
                case 53:
                    // Keys 35, 42 and 48 need 30 power. Key 53 needs 90, which is the cap, so it
                    // spends the whole meter. Example: power 60 allows key 42, leaving 30, but not
                    // key 53.
                    if (this.power >= 30 && (key != 53 || this.power >= 90)) {
                        this.lastDirection = this.getFacing();
                        // Holds the opponent's stun recovery for the length of the special; update
                        // releases it at the window.
                        this.opponent.canAct = false;
                        switch (key) {
                            case 35:
                                this.moveKind = 3;
                                // Starts just past move 2's run; for fighter 0 (rangeThresholds 7,
                                // 10, 17) that is index 11.
                                this.setState((byte) 6, this.rangeThresholds[1] + 1);
                                this.power -= 30;
                                break;
                            case 42:
                                this.moveKind = 1;
                                this.setState((byte) 6, 0);
                                this.power -= 30;
                                break;
                            case 48:
                                this.moveKind = 2;
                                // Starts just past move 1's run; for fighter 0 that is index 8.
                                this.setState((byte) 6, this.rangeThresholds[0] + 1);
                                this.power -= 30;
                                break;
                            case 53:
                                // Move 4 starts at 0 and, with the last threshold, plays the whole
                                // attackFrames table.
                                this.moveKind = 4;
                                this.setState((byte) 6, 0);
                                this.power -= 90;
                        }

                        if (key != 53) {
                            SoundManager.playSound(8, false);
                        } else {
                            SoundManager.playSound(9, false);
                        }

                        // The opening frame may already land. tryHit runs for every special, and a
                        // landed key-53 special also starts the match's input cooldown.
                        if (this.opponent.tryHit() && key == 53) {
                            this.match.startInputCooldown();
                        }
                    }
                    break;
                case 49:
                case 51:
                    // The hit check for a punch or kick happens only here, on its first frame;
                    // update then plays the table and moves to recovery.
                    this.setState((byte) 4, 0);
                    SoundManager.playSound(4, false);
                    this.opponent.tryHit();
                    break;
                case 55:
                case 57:
                    this.setState((byte) 5, 0);
                    SoundManager.playSound(2, false);
                    this.opponent.tryHit();
            }
        }

        // Held flags are updated in every state, unlike the actions above.
        if (key != -3 && key != 52) {
            if (key == -4 || key == 54) {
                this.rightHeld = true;
            }
        } else {
            this.leftHeld = true;
        }

    }

    public final byte getMoveKind() {
        // Outside state 6 this gives -1, so callers never see a stale moveKind.
        return this.state == 6 ? this.moveKind : -1;
    }

    public final void onKeyReleased(int key) {
        // Releasing either direction ends walking, even while the other direction is still held.
        if ((key == -3 || key == -4 || key == 52 || key == 54) && this.state == 2) {
            this.setState((byte) 1, 0);
        }

        if (key != -3 && key != 52) {
            if (key == -4 || key == 54) {
                this.rightHeld = false;
            }
        } else {
            this.leftHeld = false;
        }

    }

    /**
     * Forgets held directions without changing state, so the next stun exit or recovery ends in
     * idle.
     */
    public final void clearKeys() {
        this.leftHeld = false;
        this.rightHeld = false;
    }

    /**
     * Called on the defender. The attacker's current hitbox point must lie inside this fighter's
     * clip rectangle, edges included. It returns true for both a clean hit and a guarded one, and
     * false when the attacker has no active hitbox or the point misses.
     */
    public final boolean tryHit() {
        int hitX = this.opponent.hitboxX();
        int hitY = this.opponent.hitboxY();
        if (hitX != -1 && hitY != -1) {
            int screenX = this.getScreenX();
            int screenY = this.getScreenY();
            int clipWidth = this.getClipWidth();
            int clipHeight = this.getClipHeight();
            if (hitX >= screenX && hitX <= screenX + clipWidth && hitY >= screenY && hitY <= screenY + clipHeight) {
                byte dir = this.getFacing();
                // The fighter guards when walking away from the opponent (state 2 with facing
                // equal to getFacing), or in guard stun with the away direction still held; in
                // every other case the hit is clean.
                if ((this.state != 2 || this.facing != dir) && (this.state != 3 || (!this.leftHeld || dir != -1) && (!this.rightHeld || dir != 1))) {
                    // A fighter already in a special or in hit stun can only be hit by a special;
                    // otherwise nothing changes and false is returned.
                    if (this.state != 6 && this.state != 7 || this.opponent.state == 6) {
                        if (this.opponent.state == 6) {
                            // This sets the attacker's own canAct.
                            this.opponent.canAct = true;
                        }

                        // Zeroing aiTimer and recoverTicks restarts the stun timing, so repeated
                        // hits keep the defender stunned.
                        this.aiTimer = 0;
                        this.setState((byte) 7, 0);
                        this.recoverTicks = 0;
                        // Example: an attacker with damageFactor 2 takes 4 stamina; at stamina 3
                        // the result would be -1, so it clamps to 0.
                        if (this.stamina - this.opponent.damageFactor * 2 < 0) {
                            this.stamina = 0;
                        } else {
                            this.stamina -= this.opponent.damageFactor * 2;
                        }

                        // The defender gains 3 power and the attacker 6, both capped at 90; an
                        // attacker in state 6 gains nothing.
                        if (this.power + 3 > 90) {
                            this.power = 90;
                        } else {
                            this.power += 3;
                        }

                        if (this.opponent.state != 6) {
                            if (this.opponent.power + 6 > 90) {
                                this.opponent.power = 90;
                            } else {
                                this.opponent.power += 6;
                            }
                        }

                        this.hitEffects.addElement(new PlayerSprite((byte) 7, hitX, hitY));
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    this.aiTimer = 0;
                    this.setState((byte) 3, 0);
                    // Integer division by the defender's staminaCost: damageFactor 2 against
                    // staminaCost 2 costs 2, and against staminaCost 1 it costs 4, the same as a
                    // clean hit.
                    if (this.stamina - this.opponent.damageFactor * 2 / this.staminaCost < 0) {
                        this.stamina = 0;
                    } else {
                        this.stamina -= this.opponent.damageFactor * 2 / this.staminaCost;
                    }

                    // Guarding gives the defender 1 power and the attacker 2, with the same cap
                    // and the same state 6 exception.
                    if (this.power + 1 > 90) {
                        this.power = 90;
                    } else {
                        ++this.power;
                    }

                    if (this.opponent.state != 6) {
                        if (this.opponent.power + 2 > 90) {
                            this.opponent.power = 90;
                        } else {
                            this.opponent.power += 2;
                        }
                    }

                    this.hitEffects.addElement(new PlayerSprite((byte) 3, hitX, hitY));
                    return true;
                }
            } else {
                return false;
            }
        } else {
            return false;
        }
    }
    /**
     * Runs once per game tick: moves the current state's animation and timers forward, then runs
     * the AI, then ages hit effects.
     */
    public final void update() {
        // Punch and kick (states 4 and 5) are handled in the final branch; every other state
        // branches here.
        if (this.state != 4 && this.state != 5) {
            if (this.state == 10) {
                // Recovery steps every 14th call, once tick passes 12, which is slower than idle.
                if (this.tick > 12) {
                    this.tick = 0;
                    if (!this.advanceFrame()) {
                        if (this.leftHeld) {
                            this.facing = -1;
                            this.setState((byte) 2, 0);
                        } else if (this.rightHeld) {
                            this.facing = 1;
                            this.setState((byte) 2, 0);
                        } else {
                            this.setState((byte) 1, 0);
                        }
                    }
                } else {
                    ++this.tick;
                }
            } else if (this.state == 1) {
                this.tickAnimation();
            } else if (this.state == 2) {
                // Walking away moves 1 pixel and is the guarding pose; walking toward the opponent
                // moves blockRate pixels.
                if (this.getFacing() == this.facing) {
                    this.sendMove(this.facing, (byte) 1);
                } else {
                    this.sendMove(this.facing, this.blockRate);
                }
                this.tickAnimation();
            } else if (this.state == 7 && this.canAct) {
                if (this.recoverTicks < 5) {
                    ++this.recoverTicks;
                } else {
                    this.decideAction((byte) 20);
                }
            } else if (this.state == 3 && this.canAct) {
                if (this.recoverTicks < 5) {
                    ++this.recoverTicks;
                } else {
                    this.decideAction((byte) 8);
                }
            } else if (this.state == 6) {
                // Steps once every three calls.
                if (this.pauseTicks > 1) {
                    this.pauseTicks = 0;
                    // Steps with lastDirection so mirroring stays as it was at the start. A false
                    // return means the table ended, and the idle branch below runs.
                    if (this.stepFrame(this.lastDirection)) {
                        byte threshold = 0;
                        byte window = 0;
                        if (this.moveKind == 1) {
                            threshold = this.rangeThresholds[0];
                            window = this.windowThresholds[0];
                        } else if (this.moveKind == 2) {
                            threshold = this.rangeThresholds[1];
                            window = this.windowThresholds[1];
                        } else if (this.moveKind == 3 || this.moveKind == 4) {
                            threshold = this.rangeThresholds[2];
                            window = this.windowThresholds[2];
                        }

                        // Passing the move's last entry ends move 1 or 2 before it runs into the
                        // next move's frames. Example: fighter 0's move 1 plays entries 0 to 7,
                        // and reaching 8 switches to recovery.
                        if (this.frameIndex > threshold) {
                            this.setState((byte) 10, 0);
                        }else if (this.lungeSteps[this.frameIndex] != 0) {
                            // lungeSteps holds how far the attacker lunges on that frame.
                            // lastDirection is -1 when the opponent was to the right, so its
                            // negation points at the opponent.
                            this.sendMove((byte) (-this.lastDirection), this.lungeSteps[this.frameIndex]);
                            // At the window the opponent is released whatever the check gives.
                            if (this.frameIndex == window) {
                                if (!this.opponent.tryHit() && (this.opponent.state == 7 || this.opponent.state == 3) && this.opponent.stamina > 0) {
                                    // A miss while the opponent is still stunned drops it into
                                    // recovery state 10. An emptied opponent stays stunned, so
                                    // decideAction knocks it out.
                                    this.opponent.setState((byte) 10, 0);
                                }
                                this.opponent.canAct = true;
                            }else if (this.frameIndex < window) {
                                if (this.opponent.tryHit()) {
                                    this.opponent.sendMove((byte) (-this.lastDirection), this.lungeSteps[this.frameIndex]);
                                }else if (this.opponent.state == 7 && this.opponent.stamina > 0) {
                                    this.opponent.setState((byte) 10, 0);
                                }
                            }
                        }else if (this.frameIndex == window) {
                            if (!this.opponent.tryHit() && (this.opponent.state == 7 || this.opponent.state == 3) && this.opponent.stamina > 0) {
                                this.opponent.setState((byte) 10, 0);
                            }
                            this.opponent.canAct = true;
                        }else if (this.frameIndex < window && !this.opponent.tryHit() && this.opponent.state == 7 && this.opponent.stamina > 0) {
                            this.opponent.setState((byte) 10, 0);
                        }
                    } else {
                        this.setState((byte) 1, 0);
                    }
                } else {
                    ++this.pauseTicks;
                }
            }
        } else if (this.tick > 2) {
            this.tick = 0;
            if (!this.advanceFrame()) {
                this.setState((byte) 10, 0);
            }
        } else {
            ++this.tick;
        }

        // The AI runs after the state update on the same tick.
        if (this.aiEnabled) {
            this.think();
        }

        // Removing an effect shifts later ones down, so i is stepped back to visit the element
        // that moved into slot i.
        for (byte i = 0; i < this.hitEffects.size(); ++i) {
            PlayerSprite effect = (PlayerSprite)this.hitEffects.elementAt(i);
            if (!effect.advance()) {
                this.hitEffects.removeElementAt(i);
                --i;
            }
        }
    }
    /**
     * AI that acts on about 90% of ticks once play has started. It guards against specials,
     * sometimes drops a guard, attacks when within 45 pixels, and otherwise mostly walks toward
     * the opponent. Every action goes through onKey or onKeyReleased, so it follows the same state
     * rules as key input.
     */
    private final void think() {
        if (this.match.isPlayStarted() && GameCore.randomBelow(100) < 90) {
            if (this.opponent.state == 6 && GameCore.randomBelow(100) < this.aggression) {
                // Key -3 sets facing -1; with the opponent to the right (getFacing -1) that walks
                // away, which is the guarding direction.
                if (this.getFacing() == -1) {
                    this.onKey(-3);
                }else {
                    this.onKey(-4);
                }
            }else if (this.state == 2 && GameCore.randomBelow(100) < 50) {
                if (this.facing == -1) {
                    this.onKeyReleased(-3);
                }else {
                    this.onKeyReleased(-4);
                }
            }else if (Math.abs(this.getScreenX() - this.opponent.getScreenX()) < 45) {
                // Close range: against a recovering opponent it attacks with probability
                // aggression, and otherwise with aggression - 20, which is 30% at aggression 50.
                if ((this.opponent.state == 10 && GameCore.randomBelow(100) < this.aggression) || GameCore.randomBelow(100) < this.aggression - 20) {
                    // 70% of the time it throws a plain punch or kick; otherwise it tries key 53
                    // on a full meter, then a 30-power special, then falls back to punch or kick.
                    if (GameCore.randomBelow(100) < 70) {
                        if (GameCore.randomBelow(100) < 50) {
                            this.onKey(49);
                        }else {
                            this.onKey(55);
                        }
                    }else if (this.power == 90 && GameCore.randomBelow(100) < this.aggression) {
                        this.onKey(53);
                    }else if (this.power > 30 && GameCore.randomBelow(100) < this.aggression - 10) {
                        // A 0..99 draw mod 3 picks the special; residue 0 gets 34 of the 100
                        // values and residues 1 and 2 get 33 each.
                        int choice = GameCore.randomBelow(100) % 3;
                        if (choice == 0) {
                            this.onKey(42);
                        }else if (choice == 1) {
                            this.onKey(48);
                        }else if (choice == 2) {
                            this.onKey(35);
                        }
                    }else if (GameCore.randomBelow(100) < 50) {
                        this.onKey(49);
                    }else {
                        this.onKey(55);
                    }
                }else if (this.getFacing() == -1) {
                    this.onKey(-3);
                }else {
                    this.onKey(-4);
                }
            }else {
                // At range, with aggression 50 this is 90 + 5 - 5 = 90%. Of those, 90% walk toward
                // the opponent (key -4 when it lies to the right) and 10% walk away.
                if (GameCore.randomBelow(100) < 90 + this.aggression / 10 - 5) {
                    if (GameCore.randomBelow(100) < 90) {
                        if (this.getFacing() == -1) {
                            this.onKey(-4);
                        }else {
                            this.onKey(-3);
                        }
                    }else if (this.getFacing() == -1) {
                        this.onKey(-3);
                    }else {
                        this.onKey(-4);
                    }
                }else if (GameCore.randomBelow(100) > this.aggression) {
                    this.onKey(49);
                }else {
                    this.onKey(55);
                }
            }
        }
    }

    /**
     * Moves the fighter itself while it stays inside the screen margins,
     * otherwise scrolls the board in the opposite direction.
     */
    public final void sendMove(byte dir, byte move) {
        // Left: the fighter walks freely while x is above 9. Inside the 0..9 band it still walks
        // if match.boardX >= 0 or the opponent's right edge reaches 128; otherwise the board
        // scrolls instead.
        if (dir == -1
                && (this.getScreenX() > 9
                        || this.getScreenX() <= 9 && this.getScreenX() > 0 && (this.match.boardX >= 0 || this.opponent.getScreenX() + this.opponent.getClipWidth() >= 128))) {
            this.moveBy(-move, 0);
        } else if (dir == 1
                && (this.getScreenX() + this.getClipWidth() < 118
                        || this.getScreenX() + this.getClipWidth() < 128 && this.getScreenX() + this.getClipWidth() >= 118 && (this.match.boardX + 182 <= 128 || this.opponent.getScreenX() <= 0))) {
            this.moveBy(move, 0);
        } else {
            // The scroll is the opposite of the step: dir -1 with move 2 scrolls the board by +2.
            this.match.moveBoard(move * -dir, this);
        }

    }

    /**
     * The table is indexed by sprite frame number, not by frameIndex. A mirrored sprite reflects
     * the offset to screenX + clipWidth - offset; for example, offset 1, width 50 and screenX 20
     * give 69 instead of 21.
     */
    private final int hitboxX() {
        if (this.hitboxXTable[this.frames[this.frameIndex]] == -1) {
            return -1;
        }else {
            int screenX = this.getScreenX();
            int x = this.hitboxXTable[this.frames[this.frameIndex]] + screenX;
            if (this.mirrored) {
                x += this.getClipWidth() - (x - screenX) * 2;
            }
            return x;
        }

    }

    /**
     * No mirroring is needed vertically; -1 again means no hitbox.
     */
    private final int hitboxY() {
        return this.hitboxYTable[this.frames[this.frameIndex]] == -1 ? -1 : this.hitboxYTable[this.frames[this.frameIndex]] + this.getScreenY();
    }

    /**
     * Starts a round with full stamina, the idle pose and the home position; power and wins carry
     * over unless fullReset is set.
     */
    public final void reset(byte facing, boolean fullReset) {
        this.stamina = 100;
        this.tick = 0;
        this.frameIndex = 0;
        this.canAct = true;
        this.leftHeld = false;
        this.rightHeld = false;
        if (fullReset) {
            this.power = 0;
            this.wins = 0;
        }

        this.tick = 0;
        this.state = 1;
        this.frames = this.idleFrames;
        this.frameIndex = 0;
        this.playFrame(facing);
        this.placeOnStage(facing);
    }

    /**
     * Hit effects are drawn over the fighter, and the painter clip is then set to 0, 0, 128, 128
     * for whatever draws next.
     */
    public final void draw(Painter painter) {
        super.draw(painter);
        for (byte i = 0; i < this.hitEffects.size(); ++i) {
            ((PlayerSprite)this.hitEffects.elementAt(i)).draw(painter);
        }

        painter.setClip(0, 0, 128, 128);
    }

    /**
     * Called by the loser's decideAction once its stamina is gone.
     */
    public final void win() {
        this.setState((byte) 9, 0);
        ++this.wins;
    }

    /**
     * index must be 0 to 4. Each branch fills the frame tables, registers sprite frames 0 to 10
     * with setFrame, and sets stats and quotes; the shared setup after the switch then shows idle
     * frame 0 at the home position.
     */
    public static final Fighter create(int index, byte side) {
        Fighter fighter = null;
        switch (index) {
            case 0:
                fighter = new Fighter((byte) 15, (byte) 11, side);
                fighter.blockFrames = new byte[]{0, 1};
                fighter.idleFrames = new byte[]{0, 1};
                fighter.guardStunFrames = new byte[]{2};
                fighter.punchFrames = new byte[]{3};
                fighter.kickFrames = new byte[]{5};
                fighter.hitFrames = new byte[]{8};
                fighter.knockdownFrames = new byte[]{9};
                fighter.victoryFrames = new byte[]{10};
                fighter.recoveryFrames = new byte[]{1};
                // attackFrames and lungeSteps are parallel and must be the same length. The last
                // rangeThresholds entry is the final index of attackFrames, 17 here for 18
                // entries.
                fighter.attackFrames = new byte[]{3, 1, 3, 1, 3, 4, 4, 4, 5, 7, 5, 7, 6, 6, 6, 6, 6, 1};
                fighter.lungeSteps = new byte[]{0, 0, 0, 0, 0, 4, 4, 4, 4, 0, 4, 0, 4, 4, 4, 4, 4, 0};
                fighter.rangeThresholds = new byte[]{7, 10, 17};
                fighter.windowThresholds = new byte[]{7, 10, 16};
                // Eleven entries, one per sprite frame 0 to 10 registered below; in each branch
                // only frames 3 to 6 carry a hitbox.
                fighter.hitboxXTable = new byte[]{-1, -1, -1, 1, 1, 1, 1, -1, -1, -1, -1};
                fighter.hitboxYTable = new byte[]{-1, -1, -1, 24, 24, 12, 34, -1, -1, -1, -1};
                fighter.homeX = 30;
                fighter.homeY = 57;
                fighter.setFrame((byte) 0, 30, 57, 0, 14, 56);
                fighter.setFrame((byte) 1, 32, 57, 30, 17, 56);
                fighter.setFrame((byte) 2, 30, 57, 62, 14, 56);
                fighter.setFrame((byte) 3, 50, 57, 92, 36, 56);
                fighter.setFrame((byte) 4, 58, 57, 142, 42, 56);
                fighter.setFrame((byte) 5, 54, 57, 200, 45, 56);
                fighter.setFrame((byte) 6, 55, 57, 254, 35, 56);
                fighter.setFrame((byte) 7, 34, 57, 309, 16, 56);
                fighter.setFrame((byte) 8, 31, 57, 343, 17, 56);
                fighter.setFrame((byte) 9, 53, 57, 374, 21, 55);
                fighter.setFrame((byte) 10, 26, 57, 427, 13, 56);
                // Fighter 0 deals 4 stamina per clean hit and takes 2 from a guarded hit by a
                // damageFactor-2 attacker.
                fighter.defenseRate = 2;
                fighter.attackSpeed = 2;
                fighter.blockRate = 2;
                fighter.staminaCost = 2;
                fighter.damageFactor = 2;
                fighter.quoteIntro = "给我好好看看何谓心拳合一";
                fighter.quoteTaunt = "站在这擂台上真够刺激，使出你的真功夫吧！";
                fighter.quoteDefeat = "伊贺流？比传说中的还要厉害吗？";
                fighter.tauntRival = 4;
                fighter.defeatRival = 3;
                break;
            case 1:
                fighter = new Fighter((byte) 11, (byte) 11, side);
                fighter.blockFrames = new byte[]{0, 1};
                fighter.idleFrames = new byte[]{0, 1};
                fighter.guardStunFrames = new byte[]{2};
                fighter.punchFrames = new byte[]{4};
                fighter.kickFrames = new byte[]{5};
                fighter.hitFrames = new byte[]{8};
                fighter.knockdownFrames = new byte[]{9};
                fighter.victoryFrames = new byte[]{10};
                fighter.recoveryFrames = new byte[]{1};
                fighter.attackFrames = new byte[]{3, 2, 3, 4, 4, 3, 7, 6, 7, 6, 7, 4, 4, 4, 4, 2};
                fighter.lungeSteps = new byte[]{0, 0, 0, 0, 4, 4, 0, 4, 4, 4, 0, 4, 4, 4, 4, 0};
                // Move 1 uses entries 0 to 4, move 2 starts at 5, and move 3 starts at 11.
                fighter.rangeThresholds = new byte[]{4, 10, 15};
                fighter.windowThresholds = new byte[]{4, 9, 14};
                fighter.hitboxXTable = new byte[]{-1, -1, -1, 1, 1, 1, 1, -1, -1, -1, -1};
                fighter.hitboxYTable = new byte[]{-1, -1, -1, 30, 15, 18, 43, -1, -1, -1, -1};
                fighter.homeX = 27;
                fighter.homeY = 47;
                fighter.setFrame((byte) 0, 27, 47, 0, 14, 46);
                fighter.setFrame((byte) 1, 28, 47, 27, 14, 46);
                fighter.setFrame((byte) 2, 24, 47, 55, 12, 46);
                fighter.setFrame((byte) 3, 47, 47, 79, 32, 46);
                fighter.setFrame((byte) 4, 39, 47, 126, 41, 46);
                fighter.setFrame((byte) 5, 53, 47, 165, 51, 46);
                fighter.setFrame((byte) 6, 51, 47, 218, 36, 46);
                fighter.setFrame((byte) 7, 40, 47, 269, 17, 46);
                fighter.setFrame((byte) 8, 30, 47, 309, 14, 46);
                fighter.setFrame((byte) 9, 53, 47, 339, 18, 45);
                fighter.setFrame((byte) 10, 31, 47, 392, 17, 46);
                fighter.defenseRate = 1;
                fighter.attackSpeed = 3;
                fighter.blockRate = 2;
                fighter.staminaCost = 2;
                fighter.damageFactor = 2;
                fighter.quoteIntro = "不想成为脚下亡魂的话，还是快投降吧！";
                fighter.quoteTaunt = "即使是美女，我也不会脚下留情！";
                fighter.quoteDefeat = "忍术？别逗我开心吧！";
                fighter.tauntRival = 2;
                fighter.defeatRival = 3;
                break;
            case 2:
                fighter = new Fighter((byte) 9, (byte) 11, side);
                fighter.blockFrames = new byte[]{0, 1};
                fighter.idleFrames = new byte[]{0, 1};
                fighter.guardStunFrames = new byte[]{2};
                fighter.punchFrames = new byte[]{3};
                fighter.kickFrames = new byte[]{5};
                fighter.hitFrames = new byte[]{8};
                fighter.knockdownFrames = new byte[]{9};
                fighter.victoryFrames = new byte[]{10};
                fighter.recoveryFrames = new byte[]{1};
                fighter.attackFrames = new byte[]{3, 1, 3, 1, 4, 4, 4, 7, 5, 7, 5, 7, 6, 6, 6, 6, 6, 7};
                fighter.lungeSteps = new byte[]{0, 0, 0, 0, 0, 4, 4, 0, 4, 0, 4, 0, 4, 4, 4, 4, 4, 0};
                fighter.rangeThresholds = new byte[]{6, 10, 17};
                fighter.windowThresholds = new byte[]{6, 10, 16};
                fighter.hitboxXTable = new byte[]{-1, -1, -1, 1, 1, 1, 1, -1, -1, -1, -1};
                fighter.hitboxYTable = new byte[]{-1, -1, -1, 12, 14, 12, 41, -1, -1, -1, -1};
                fighter.homeX = 31;
                fighter.homeY = 44;
                fighter.setFrame((byte) 0, 31, 44, 0, 18, 43);
                fighter.setFrame((byte) 1, 31, 44, 31, 18, 43);
                fighter.setFrame((byte) 2, 33, 44, 62, 20, 43);
                fighter.setFrame((byte) 3, 48, 44, 95, 44, 43);
                fighter.setFrame((byte) 4, 50, 44, 143, 46, 43);
                fighter.setFrame((byte) 5, 51, 44, 193, 49, 43);
                fighter.setFrame((byte) 6, 46, 44, 244, 32, 43);
                fighter.setFrame((byte) 7, 30, 44, 290, 16, 43);
                fighter.setFrame((byte) 8, 31, 44, 320, 14, 43);
                fighter.setFrame((byte) 9, 53, 44, 351, 23, 38);
                fighter.setFrame((byte) 10, 31, 44, 404, 19, 43);
                fighter.defenseRate = 2;
                fighter.attackSpeed = 2;
                fighter.blockRate = 3;
                // With staminaCost 1, a guarded hit from a damageFactor-2 attacker costs as much
                // as a clean one.
                fighter.staminaCost = 1;
                fighter.damageFactor = 2;
                fighter.quoteIntro = "力量不是一切，看看武术的真谛吧！";
                fighter.quoteTaunt = "我会狠狠的打在你脸上！";
                fighter.quoteDefeat = "真想打歪你的嘴巴！";
                fighter.tauntRival = 1;
                fighter.defeatRival = 5;
                break;
            case 3:
                fighter = new Fighter((byte) 19, (byte) 11, side);
                fighter.blockFrames = new byte[]{0, 1};
                fighter.idleFrames = new byte[]{0, 1};
                fighter.guardStunFrames = new byte[]{2};
                fighter.punchFrames = new byte[]{3};
                fighter.kickFrames = new byte[]{5};
                fighter.hitFrames = new byte[]{8};
                fighter.knockdownFrames = new byte[]{9};
                fighter.victoryFrames = new byte[]{10};
                fighter.recoveryFrames = new byte[]{1};
                fighter.attackFrames = new byte[]{3, 1, 3, 1, 3, 4, 4, 4, 4, 5, 1, 5, 7, 7, 6, 6, 1};
                // Move 3 runs entries 11 to 16; its three 12-pixel steps carry it 36 pixels.
                fighter.lungeSteps = new byte[]{0, 0, 0, 0, 0, 4, 4, 4, 4, 4, 0, 0, 0, 12, 12, 12, 0};
                fighter.rangeThresholds = new byte[]{6, 10, 16};
                fighter.windowThresholds = new byte[]{6, 9, 15};
                fighter.hitboxXTable = new byte[]{-1, -1, -1, 1, 1, 1, 2, -1, -1, -1, -1};
                fighter.hitboxYTable = new byte[]{-1, -1, -1, 18, 27, 28, 8, -1, -1, -1, -1};
                fighter.homeX = 30;
                fighter.homeY = 55;
                fighter.setFrame((byte) 0, 30, 55, 0, 17, 54);
                fighter.setFrame((byte) 1, 31, 55, 30, 17, 54);
                fighter.setFrame((byte) 2, 30, 55, 61, 19, 54);
                fighter.setFrame((byte) 3, 47, 55, 91, 31, 54);
                fighter.setFrame((byte) 4, 54, 55, 138, 35, 54);
                fighter.setFrame((byte) 5, 43, 55, 192, 30, 54);
                fighter.setFrame((byte) 6, 37, 55, 235, 18, 54);
                fighter.setFrame((byte) 7, 39, 55, 272, 22, 54);
                fighter.setFrame((byte) 8, 25, 55, 311, 15, 54);
                fighter.setFrame((byte) 9, 55, 55, 336, 20, 51);
                fighter.setFrame((byte) 10, 23, 55, 391, 14, 54);
                fighter.defenseRate = 2;
                fighter.attackSpeed = 2;
                fighter.blockRate = 3;
                fighter.staminaCost = 1;
                // With damageFactor 1, this fighter's clean hits cost the defender only 2 stamina.
                fighter.damageFactor = 1;
                fighter.quoteIntro = "战斗会在我被击中前结束！";
                fighter.quoteTaunt = "把你的绝招都展示给我看看吧！";
                fighter.quoteDefeat = "我会让你知道，看不起忍术的后果！";
                fighter.tauntRival = 0;
                fighter.defeatRival = 2;
                break;
            case 4:
                fighter = new Fighter((byte) 17, (byte) 11, side);
                fighter.blockFrames = new byte[]{0, 1};
                fighter.idleFrames = new byte[]{0, 1};
                fighter.guardStunFrames = new byte[]{2};
                fighter.punchFrames = new byte[]{3};
                fighter.kickFrames = new byte[]{5};
                fighter.hitFrames = new byte[]{8};
                fighter.knockdownFrames = new byte[]{9};
                fighter.victoryFrames = new byte[]{10};
                fighter.recoveryFrames = new byte[]{1};
                fighter.attackFrames = new byte[]{3, 1, 3, 1, 3, 4, 4, 4, 4, 7, 5, 7, 6, 6, 6, 6, 1};
                fighter.lungeSteps = new byte[]{0, 0, 0, 0, 0, 4, 4, 4, 4, 0, 4, 0, 4, 4, 4, 4, 0};
                // Window equals range for moves 1 and 2, so their last hit check falls on their
                // final step.
                fighter.rangeThresholds = new byte[]{4, 8, 16};
                fighter.windowThresholds = new byte[]{4, 8, 15};
                fighter.hitboxXTable = new byte[]{-1, -1, -1, 1, 1, 1, 1, -1, -1, -1, -1};
                fighter.hitboxYTable = new byte[]{-1, -1, -1, 16, 17, 10, 41, -1, -1, -1, -1};
                fighter.homeX = 37;
                fighter.homeY = 48;
                fighter.setFrame((byte) 0, 37, 48, 0, 23, 47);
                fighter.setFrame((byte) 1, 35, 48, 37, 23, 47);
                fighter.setFrame((byte) 2, 39, 48, 72, 24, 47);
                fighter.setFrame((byte) 3, 55, 48, 111, 52, 47);
                fighter.setFrame((byte) 4, 53, 48, 166, 35, 47);
                fighter.setFrame((byte) 5, 49, 48, 219, 32, 47);
                fighter.setFrame((byte) 6, 60, 48, 268, 38, 76);
                fighter.setFrame((byte) 7, 25, 48, 328, 10, 47);
                fighter.setFrame((byte) 8, 39, 48, 353, 26, 47);
                fighter.setFrame((byte) 9, 51, 48, 392, 19, 43);
                fighter.setFrame((byte) 10, 22, 48, 443, 14, 47);
                fighter.defenseRate = 2;
                fighter.attackSpeed = 2;
                fighter.blockRate = 2;
                fighter.staminaCost = 2;
                fighter.damageFactor = 2;
                fighter.quoteIntro = "你真的有能力站在我面前吗？";
                fighter.quoteTaunt = "你的死期将至，立遗嘱了没有？";
                fighter.quoteDefeat = "我很期待与你一战，快开始吧？";
                fighter.tauntRival = 0;
                fighter.defeatRival = 5;
                break;
            default:
                break;
        }
        fighter.index = index;
        fighter.name = NAMES[index];
        // frames must be set before playFrame, which reads frames[frameIndex] with frameIndex
        // still 0.
        fighter.frames = fighter.idleFrames;
        fighter.placeOnStage(side);
        // side here only chooses mirroring: side 1 draws unmirrored, while the facing field was
        // set to the opposite value in the constructor.
        fighter.playFrame(side);
        return fighter;
    }
}
