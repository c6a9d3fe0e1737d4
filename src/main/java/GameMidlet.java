/*
 * Entry point that starts one MainGame on the first startApp, with scene 0, 47 image slots and 10
 * sound slots.
 */
import javax.microedition.midlet.MIDlet;

public class GameMidlet extends MIDlet {

    private static boolean started;

    public final void startApp() {
        if (!started) {
            started = true;
            new MainGame(this, (byte) 0, (short) 47, (short) 10).start();
        }
    }

    public final void pauseApp() {
    }

    public final void destroyApp(boolean b) {
    }
}
