/*
 * Plays tournaments on a MainGame started at the main menu. startTournament clears the stored high
 * score and picks a fighter, toFight skips the intro lines and waits out the round intro with the
 * rival's AI off, and winMatch or loseMatch let the round clock decide by pinning stamina. Tests
 * then assert on fighter states, stamina, power and wins, on the stored HighScore record, and on
 * fields of the current screen read by reflection.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class FightTest extends EmulatorTest {

    /** From the main menu: 杯赛模式, then the given fighter. */
    void startTournament(int fighter) {
        // Zeroing the stored best first makes the stored-score checks depend only on this run.
        Storage.setRecord("HighScore", 1, Storage.intToBytes(0));
        start(2);
        press(-5);
        for (int i = 0; i < fighter; i++) {
            // Each press steps the fighter select one fighter forward from index 0, as MenuTest's
            // select test shows.
            press(-4);
        }
        press(-5);
    }

    /** Skips the intro and the two lines, then waits out the round intro; the rival's AI is off. */
    void toFight() {
        // With the AI off the rival stays idle, so the hits and the clock results below depend
        // only on the test's own input.
        rival().setAi(false, 0);
        press(-5);
        update(1);
        press(-5, -5, -5, -5);
        update(75);
        // scenes[1] holds the fight screen; play must have started once the intro is over, or the
        // steps that follow are out of step with the game.
        assertTrue(game.scenes[1] instanceof GameScreen && ((GameScreen) game.scenes[1]).isPlayStarted());
    }

    /** Both rounds go to the player on the clock, with equal stamina; the tally is filled and closed. */
    void winMatch() {
        toFight();
        // Capped at 6000 updates so a round that never ends fails the test instead of hanging it.
        for (int i = 0; player().wins < 2; i++) {
            assertTrue(i < 6000);
            update(1);
        }
        // After 75 updates the tally is up; the first press fills it, the second closes it, and
        // one more update brings the next stage or the tournament's end.
        update(75);
        press(-5, -5);
        update(1);
    }

    /** Both rounds go to the rival on the clock, the player having less stamina. */
    void loseMatch() {
        toFight();
        for (int i = 0; rival().wins < 2; i++) {
            assertTrue(i < 6000);
            // Re-pinned on every update so the rival, left at full stamina, is ahead whenever the
            // clock runs out.
            player().stamina = 50;
            update(1);
        }
        // Waits until the lost match's continue phase, which
        // continueReplaysTheLostStageWithTheScoreKept checks is phase 3.
        update(76);
    }

    /** Puts the player right beside the rival, both idle. */
    void closeIn() {
        // The player's new x is rival x minus the player's clip width plus 6, so its right edge
        // reaches 6 pixels past the rival's x.
        player().moveBy(rival().getScreenX() - player().getScreenX() - player().getClipWidth() + 6, 0);
    }

    @Test
    public void aMatchIsFoughtAndWonThenTheNextRivalComes() {
        startTournament(0);
        assertEquals(7, scene());
        Fighter first = rival();
        toFight();
        int x = player().getScreenX();
        // Key 54 held walks the player: state 2 while held, back to 1 on release, with its x
        // grown.
        game.dispatchKeyPressed(54);
        assertEquals(2, player().state);
        update(10);
        game.dispatchKeyReleased(54);
        assertEquals(1, player().state);
        assertTrue(player().getScreenX() > x);
        closeIn();
        // Key 49 at close range puts the player in state 4 and takes stamina from the rival.
        press(49);
        assertEquals(4, player().state);
        assertTrue(first.stamina < 100);
        update(20);
        // After 20 updates, key 55 puts the player in state 5.
        press(55);
        assertEquals(5, player().state);
        // Restoring the rival to 100 leaves both sides level, so the rounds go to the player on
        // the clock.
        first.stamina = 100;
        for (int i = 0; player().wins < 2; i++) {
            assertTrue(i < 6000);
            update(1);
        }
        update(75);
        // One match won is worth 100 points; shownScore catches up to it after the first press.
        assertEquals(100, screenInt("score"));
        press(-5);
        assertEquals(100, screenInt("shownScore"));
        press(-5);
        update(1);
        assertTrue(rival() != first);
        // The next rival is neither the first one nor index 0, the player's own fighter.
        assertTrue(rival().index != first.index && rival().index != 0);
        assertEquals(0, player().wins);
    }

    @Test
    public void winningTheFourthMatchEndsTheTournamentAndStoresTheScore() {
        startTournament(2);
        for (int stage = 0; stage < 4; stage++) {
            winMatch();
        }
        // Phase 2 follows the fourth win; 4 × 100 = 400 is stored because only 0 was stored
        // before.
        assertEquals(2, screenInt("phase"));
        assertEquals(400, storedInt("HighScore"));
        press(-5);
        // -5 on the final tally returns to the main menu and clears matchInProgress.
        assertEquals(2, scene());
        assertFalse(highScores().matchInProgress);
    }

    @Test
    public void continueReplaysTheLostStageWithTheScoreKept() {
        startTournament(1);
        winMatch();
        Fighter lost = rival();
        loseMatch();
        // Phase 3 follows a lost match; 26 updates later deathTimer reads 8.
        assertEquals(3, screenInt("phase"));
        update(26);
        assertEquals(8, screenInt("deathTimer"));
        // -6 during the countdown continues: back to phase 1 against the same rival, with its wins
        // reset and the 100 from the first match kept.
        press(-6);
        assertEquals(1, screenInt("phase"));
        assertEquals(lost.index, rival().index);
        assertEquals(0, rival().wins);
        assertEquals(100, screenInt("score"));
        loseMatch();
        // Losing again and letting 10 × 26 updates pass runs the countdown out, landing on the
        // main menu with 100 stored.
        update(10 * 26);
        assertEquals(2, scene());
        assertEquals(100, storedInt("HighScore"));
        assertFalse(highScores().matchInProgress);
    }

    @Test
    public void pauseMenuResumesSetsSoundAndLeaves() {
        startTournament(0);
        toFight();
        press(-7);
        assertTrue(((Boolean) screenField("paused")).booleanValue());
        // -7 opened the pause menu; while it is open, key 54 leaves the player in state 1.
        press(54);
        assertEquals(1, player().state);
        // 56 moves to 设定 and 53 opens it, replacing menuItems with the sound entries, index 0
        // selected.
        press(56, 53);
        assertEquals("开启音效", ((String[]) screenField("menuItems"))[0]);
        assertEquals(0, screenInt("menuIndex"));
        // -2 then -5 leaves sound off and brings back the pause menu with 设定 still selected.
        press(-2, -5);
        assertFalse(SoundManager.isSoundEnabled());
        assertEquals("设定", ((String[]) screenField("menuItems"))[screenInt("menuIndex")]);
        // 50 moves the selection and -6 resumes play, after which key 54 walks the player again.
        press(50, -6);
        assertFalse(((Boolean) screenField("paused")).booleanValue());
        game.dispatchKeyPressed(54);
        assertEquals(2, player().state);
        // From a fresh pause, -2 and two 56 presses reach the entry that -5 turns into a return to
        // the main menu.
        press(-7, -2, 56, 56, -5);
        assertEquals(2, scene());
    }

    @Test
    public void hidingThePhoneScreenOpensThePauseMenu() {
        startTournament(0);
        toFight();
        game.canvas.hideNotify();
        assertTrue(game.paused);
        // While paused the pixel at (64, 100) renders black; showing the screen again keeps the
        // pause until -5 is pressed, and only then does the pixel change.
        assertEquals(0, rgb(64, 100));
        game.canvas.showNotify();
        assertFalse(game.paused);
        assertEquals(0, rgb(64, 100));
        press(-5);
        assertNotEquals(0, rgb(64, 100));
    }

    @Test
    public void leavingAFightAndContinuingReturnsToTheSameMatch() {
        startTournament(3);
        toFight();
        Object match = game.scenes[1];
        Fighter rival = rival();
        rival.stamina = 77;
        // -6 in a running fight leaves for the main menu, whose first line becomes 继续游戏.
        press(-6);
        assertEquals(2, scene());
        assertEquals("继续游戏", highScores().lines[0]);
        update(1);
        // Choosing it after one update returns to scene 7 with the very same GameScreen and rival
        // objects, stamina 77 intact and input live.
        press(-5);
        assertEquals(7, scene());
        assertSame(match, game.scenes[1]);
        assertSame(rival, rival());
        assertEquals(77, rival.stamina);
        game.dispatchKeyPressed(54);
        assertEquals(2, player().state);
    }

    @Test
    public void cleanAndGuardedHitsCostStaminaAndGivePowerUpToNinety() {
        startTournament(0);
        toFight();
        closeIn();
        // The rival starts at 89 so the check shows its power stops at 90 after a clean hit, while
        // the hitter's goes to 6.
        rival().power = 89;
        press(49);
        assertEquals(7, rival().state);
        assertEquals(100 - 2 * player().damageFactor, rival().stamina);
        assertEquals(90, rival().power);
        assertEquals(6, player().power);

        // startTournament again resets the whole match for the guarded case.
        startTournament(0);
        toFight();
        closeIn();
        // onKey(-4) makes the rival guard, so key 51's hit finds it in state 3 and its cost is
        // divided by staminaCost; now the guarding rival gains 1 power and the hitter's 89 stops
        // at 90.
        rival().onKey(-4);
        player().power = 89;
        press(51);
        assertEquals(3, rival().state);
        assertEquals(100 - 2 * player().damageFactor / rival().staminaCost, rival().stamina);
        assertEquals(1, rival().power);
        assertEquals(90, player().power);
    }

    @Test
    public void specialsNeedThirtyPowerAndTheSuperNinety() {
        startTournament(0);
        toFight();
        player().power = 29;
        // With 29 power, keys 42, 48 and 35 start nothing and spend nothing, since specials need
        // 30.
        press(42, 48, 35);
        assertEquals(1, player().state);
        assertEquals(29, player().power);
        player().power = 89;
        // Key 53 is the super: at 89 power it fails, while 48 succeeds and costs 30 (89 → 59).
        press(53);
        assertEquals(1, player().state);
        assertEquals(89, player().power);
        press(48);
        assertEquals(6, player().state);
        assertEquals(59, player().power);
        // 200 updates let the special run out before the super at exactly 90, which drains power
        // to 0.
        update(200);
        player().power = 90;
        press(53);
        assertEquals(6, player().state);
        assertEquals(0, player().power);
    }

    @Test
    public void aSpecialThatEmptiesTheStaminaBarKnocksOutThoughALaterFrameMisses() {
        startTournament(0);
        toFight();
        closeIn();
        // Stamina equals one hit of 2 × damageFactor, so key 42's first hitting frame empties it;
        // the knock-out, rival state 8, and the round win follow within 60 updates.
        rival().stamina = (byte) (2 * player().damageFactor);
        player().power = 30;
        press(42);
        assertEquals(0, rival().stamina);
        update(60);
        assertEquals(8, rival().state);
        assertEquals(1, player().wins);
    }

    /** Runs the round until the clock or a knock-out ends it. */
    void playRound(int playerStamina, int rivalStamina) {
        // Stamina is pinned on every update so the clock, not hits, decides; 3000 updates caps the
        // round.
        for (int i = 0; player().state != 8 && rival().state != 8; i++) {
            assertTrue(i < 3000);
            player().stamina = (byte) playerStamina;
            rival().stamina = (byte) rivalStamina;
            update(1);
        }
        // Then waits 76 + 75 updates before the next round or check.
        update(76 + 75);
    }

    @Test
    public void theClockGivesTheRoundToTheFighterWithMoreStamina() {
        startTournament(0);
        toFight();
        // 40 against 60 gives the round to the rival; 61 against 60 then gives one to the player.
        playRound(40, 60);
        assertEquals(0, player().wins);
        assertEquals(1, rival().wins);
        playRound(61, 60);
        assertEquals(1, player().wins);
    }

    @Test
    public void theHighScoreIsOverwrittenOnlyWhenBeaten() {
        startTournament(4);
        winMatch();
        // The stored best is raised to 101 after the first win, so the 100 held when the match is
        // lost does not replace it.
        Storage.setRecord("HighScore", 1, Storage.intToBytes(101));
        loseMatch();
        update(10 * 26);
        assertEquals(101, storedInt("HighScore"));

        startTournament(4);
        // 401 beats the 400 a full run earns, so the record stays 401.
        Storage.setRecord("HighScore", 1, Storage.intToBytes(401));
        for (int stage = 0; stage < 4; stage++) {
            winMatch();
        }
        assertEquals(2, screenInt("phase"));
        assertEquals(401, storedInt("HighScore"));
    }

    @Test
    public void theRivalOrderHoldsEveryOtherFighterOnce() {
        for (int fighter = 0; fighter < Fighter.NAMES.length; fighter++) {
            // 20 runs per fighter cover several rival orders.
            for (int run = 0; run < 20; run++) {
                startTournament(fighter);
                byte[] order = ((byte[]) screenField("stageOrder")).clone();
                Arrays.sort(order);
                byte[] others = new byte[4];
                // others lists 0 to 4 without the chosen fighter, e.g. fighter 2 gives {0, 1, 3,
                // 4}; the sorted stageOrder must equal it.
                for (int i = 0, j = 0; i < 5; i++) {
                    if (i != fighter) {
                        others[j++] = (byte) i;
                    }
                }
                assertArrayEquals(others, order);
            }
        }
    }
}
