/*
 * Boots GameMidlet once per test class inside a headless MicroEmulator, then lets each test build
 * its own MainGame on a chosen scene and drive it step by step. press sends a press and release
 * pair, update advances the scene, and rgb renders and samples one pixel. Private state such as
 * the scene number, the fighters and the current screen's fields is read by reflection through
 * field, which walks the class hierarchy.
 */
import java.lang.reflect.Field;

import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.junit.Before;
import org.junit.BeforeClass;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts GameMidlet in a headless MicroEmulator, then drives a MainGame of the test's own
 * with the keys, updates and renders that the phone would send.
 */
public abstract class EmulatorTest {

    /**
     * Set once by startEmulator; every MainGame built by start is given this MIDlet.
     */
    static MIDlet midlet;
    MainGame game;
    /**
     * Off-screen 128 by 128 target the renderer draws into, so rgb can read back what a render
     * produced.
     */
    Image screen = Image.createImage(128, 128);

    @BeforeClass
    public static void startEmulator() {
        // --appclassloader system runs the game through the test's own class loader, so the
        // classes the tests touch directly are the ones the emulator runs.
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "GameMidlet"});
        midlet = MIDletBridge.getCurrentMIDlet();
    }

    @Before
    public void soundOn() {
        // Sound is a static setting that some tests switch off; switching it back on before each
        // test keeps one test's setting from reaching the next.
        SoundManager.setSoundEnabled(true);
    }

    MainGame start(int scene) {
        game = new MainGame(midlet, (byte) scene, (short) 47, (short) 10);
        // Points rendering at screen, which rgb samples after each render.
        game.renderer.setGraphics(screen.getGraphics());
        return game;
    }

    void press(int... keys) {
        for (int key : keys) {
            // Each key is released right after it is pressed, with no update between, so tests
            // that need a held key call dispatchKeyPressed themselves.
            game.dispatchKeyPressed(key);
            game.dispatchKeyReleased(key);
        }
    }

    void update(int times) {
        for (int i = 0; i < times; i++) {
            game.updateScene();
        }
    }

    int rgb(int x, int y) {
        int[] pixel = new int[1];
        game.renderScene();
        screen.getRGB(pixel, 0, 1, x, y, 1, 1);
        // getRGB returns ARGB; masking drops the alpha byte so a black pixel reads as 0.
        return pixel[0] & 0xFFFFFF;
    }

    HighScores highScores() {
        return (HighScores) field(game, "highScores");
    }

    int scene() {
        // Scene numbers asserted by the tests come from the scene field of HighScores; screenField
        // instead looks up game.scenes by currentScene.
        return highScores().scene;
    }

    Object screenField(String name) {
        return field(game.scenes[game.currentScene], name);
    }

    int screenInt(String name) {
        return ((Number) screenField(name)).intValue();
    }

    Fighter player() {
        return highScores().player;
    }

    Fighter rival() {
        return player().opponent;
    }

    static int storedInt(String store) {
        byte[] data = Storage.getRecord(store, 1);
        // Record 1 of the store holds the value in its first four bytes, decoded by
        // Storage.bytesToInt.
        return Storage.bytesToInt(data[0], data[1], data[2], data[3]);
    }

    static Object field(Object target, String name) {
        // A Class target means a static field: that class's hierarchy is searched and null is
        // passed to Field.get.
        Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
        for (; type != null; type = type.getSuperclass()) {
            try {
                Field f = type.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(target instanceof Class ? null : target);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        // Reached only when the walk passes Object without finding the name.
        throw new AssertionError("no field " + name);
    }
}
