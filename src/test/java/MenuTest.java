/*
 * Walks the menus of a MainGame started at chosen scenes: splash to title to main menu, wrapping
 * selection in the main menu and the fighter select, the settings screen and its GameEffect
 * records, and the high score, help and about screens. Records are written straight through
 * Storage to check what the next start reads, and TextLayout.wrapText is checked on its own.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.nokia.mid.ui.DeviceControl;

import javax.microedition.lcdui.Display;

import org.junit.Test;

public class MenuTest extends EmulatorTest {

    @Test
    public void startShowsSplashThenTitleThenMainMenu() {
        // GameMidlet put a GameCanvas on the display when the emulator started.
        assertTrue(Display.getDisplay(midlet).getCurrent() instanceof GameCanvas);
        start(0);
        press(-5);
        // The splash ignores the key and lasts 150 updates; the 151st shows the title, which key
        // 55 leaves.
        update(150);
        assertEquals(0, scene());
        update(1);
        assertEquals(1, scene());
        press(55);
        assertEquals(2, scene());
        assertEquals("杯赛模式", highScores().lines[0]);
    }

    @Test
    public void mainMenuStepsWrappingAndOpensTheEntryShown() {
        start(2);
        assertArrayEquals(new String[] {"杯赛模式", "设定", "最高分数", "帮助", "关于", "离开游戏"}, highScores().lines);
        // Selection wraps: one step back from 杯赛模式 lands on 离开游戏.
        press(-1);
        assertEquals("离开游戏", highScores().lines[screenInt("selected")]);
        press(54, 56);
        assertEquals("设定", highScores().lines[screenInt("selected")]);
        // 52, 50 and -3 each step back and -4, -2, 54 and 56 each step forward: from index 1, back
        // three wraps to 4, and forward four gives 8 mod 6 = 2, 最高分数, which 53 opens as scene 3.
        press(52, 50, -3);
        press(-4, -2, 54, 56);
        press(53);
        assertEquals(3, scene());
        // -7 returns to the main menu with 最高分数 still selected, so -6 or -5 reopens it; -7 on the
        // main menu itself goes to scene 9.
        press(-7, -6);
        assertEquals(3, scene());
        press(-7, -5);
        assertEquals(3, scene());
        press(-7, -7);
        assertEquals(9, scene());
    }

    @Test
    public void fighterSelectStepsWrappingAndStartsWithThatFighter() {
        start(2);
        press(-5);
        assertEquals(6, scene());
        assertEquals(0, player().index);
        // -3 steps back and wraps from 0 to 4; 54, 54 and 52 then go forward, forward and back: 4
        // → 0 → 1 → 0.
        press(-3);
        assertEquals(4, player().index);
        press(54, 54, 52);
        assertEquals(0, player().index);
        press(-4);
        press(-5);
        assertEquals(7, scene());
        assertEquals(1, player().index);
        assertEquals(Fighter.NAMES[1], player().name);
        // The opponent is never the player's own fighter.
        assertTrue(player().opponent.index != 1);
        start(6);
        // -7 in the fighter select goes back to the main menu.
        press(-7);
        assertEquals(2, scene());
    }

    @Test
    public void settingsAreStoredAndReadAtTheNextStart() {
        start(2);
        press(-4, -5);
        assertEquals(8, scene());
        // -5 toggles sound off; leaving the settings stores 0 in GameEffect record 1.
        press(-5);
        press(-7);
        assertEquals(2, scene());
        assertFalse(SoundManager.isSoundEnabled());
        assertEquals(0, Storage.getRecord("GameEffect", 1)[0]);
        SoundManager.setSoundEnabled(true);
        // The record, not the current setting, decides at the next start: it reads 0, so sound
        // comes up off.
        Storage.setRecord("GameEffect", 1, new byte[] {0});
        start(2);
        assertFalse(SoundManager.isSoundEnabled());
        // -6 in the settings switches sound back on and stores 1.
        press(-4, -5, -6, -7);
        assertTrue(SoundManager.isSoundEnabled());
        assertEquals(1, Storage.getRecord("GameEffect", 1)[0]);
        // Record 2 set to 0 keeps turnOnLights from raising the backlight level;
        // setLightEnabled(true) then restores it for later tests.
        Storage.setRecord("GameEffect", 2, new byte[] {0});
        start(2);
        int[] lights = (int[]) field(DeviceControl.class, "levels");
        lights[0] = 0;
        SoundManager.turnOnLights();
        assertEquals(0, lights[0]);
        SoundManager.setLightEnabled(true);
    }

    @Test
    public void highScoreShowsTheStoredBest() {
        start(2);
        // The record is written after start, yet the opened screen shows 1234; it is reset to 0
        // afterwards for the other tests.
        Storage.setRecord("HighScore", 1, Storage.intToBytes(1234));
        press(-4, -4, -5);
        assertEquals(3, scene());
        assertArrayEquals(new String[] {"1234"}, highScores().lines);
        press(-7);
        assertEquals(2, scene());
        Storage.setRecord("HighScore", 1, Storage.intToBytes(0));
    }

    @Test
    public void helpIsWrappedAndScrolls() {
        start(2);
        press(-1, -1, -1, -5);
        assertEquals(4, scene());
        String[] lines = highScores().lines;
        assertTrue(lines.length > 7);
        for (int i = 0; i < lines.length; i++) {
            // Every wrapped line, with its trailing space trimmed, fits in 124 pixels of the
            // 128-pixel screen.
            assertTrue(lines[i], HighScores.textRenderer.stringWidth(lines[i].trim()) <= 124);
        }
        // Samples the pixel at (120, 18) before scrolling, so its change can be checked
        // afterwards.
        int bar = rgb(120, 18);
        game.dispatchKeyPressed(-2);
        // Holding -2 scrolls 13 pixels per update: 3 updates give -39.
        update(3);
        assertEquals(-39, screenInt("scrollOffset"));
        assertTrue(rgb(120, 18) != bar);
        press(-7);
        assertEquals(2, scene());
    }

    @Test
    public void helpScrollingStopsAtBothEnds() {
        start(4);
        game.renderScene();
        game.dispatchKeyPressed(50);
        update(5);
        // Holding 50 at the top leaves the offset at 0.
        assertEquals(0, screenInt("scrollOffset"));
        game.dispatchKeyReleased(50);
        game.dispatchKeyPressed(56);
        update(500);
        int limit = screenInt("scrollLimit");
        // At the bottom the offset stops at 90 - (lines + 1) × 13; e.g. 20 lines give 90 - 273 =
        // -183.
        assertEquals(90 - (highScores().lines.length + 1) * 13, limit);
        assertEquals(limit, screenInt("scrollOffset"));
        game.dispatchKeyReleased(56);
        game.dispatchKeyPressed(-1);
        update(2);
        // Holding -1 for 2 updates scrolls back up 26 pixels.
        assertEquals(limit + 26, screenInt("scrollOffset"));
    }

    @Test
    public void aboutShowsTheCredits() {
        start(2);
        press(-1, -1, -5);
        assertEquals(5, scene());
        assertEquals("示例公司", highScores().lines[1].trim());
        press(-7);
        assertEquals(2, scene());
    }

    @Test
    public void wrapTextBreaksAtNewlinesSpacesAndInsideLongWords() {
        TextLayout layout = HighScores.textRenderer;
        int w = layout.charWidth('a');
        // A newline breaks the line and leaves a trailing space, a space breaks before a word that
        // does not fit, a word wider than the limit is cut (6 a's at width 4 give 4 + 2), and a
        // limit narrower than one character still puts one character on each line.
        assertArrayEquals(new String[] {"ab ", "cd"}, layout.wrapText("ab\ncd".toCharArray(), 10 * w));
        assertArrayEquals(new String[] {"aa ", "bb"}, layout.wrapText("aa bb".toCharArray(), 4 * w));
        assertArrayEquals(new String[] {"aaaa", "aa"}, layout.wrapText("aaaaaa".toCharArray(), 4 * w));
        assertArrayEquals(new String[] {"a", "a"}, layout.wrapText("aa".toCharArray(), w - 1));
    }
}
