/*
 * Choosing the entry one step back from the first main-menu entry shows scene 9 with a line
 * starting 感谢, where further -5 and -7 presses change nothing. After 75 updates the game is still
 * running; the 76th sets stopped. With stopped set, run returns after ending the MIDlet, so the
 * emulator no longer reports it as the current one.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest extends EmulatorTest {

    @Test
    public void exitThanksThenStopsTheGameAndDestroysTheMidlet() {
        start(2);
        press(-1, -5);
        assertEquals(9, scene());
        assertTrue(highScores().lines[0].startsWith("感谢"));
        press(-5, -7);
        assertEquals(9, scene());
        update(75);
        assertFalse(game.stopped);
        update(1);
        assertTrue(game.stopped);
        game.run();
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
    }
}
