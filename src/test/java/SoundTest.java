/*
 * Boots GameMidlet from target/classes under the emulator's own MIDlet class loader, so the game
 * and the stub Sound and DeviceControl classes are loaded apart from the test's copies and reached
 * only by reflection. Tests build a MainGame through that loader, send keys with press, and read
 * SoundManager's sounds array and each sound's playing flag to follow which music runs as scenes
 * change, sound is toggled and the screen is hidden.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the game in the emulator's own MIDlet class loader, as the phone's start does, where
 * /sound.dat is read; its classes are reached by reflection.
 */
public class SoundTest {

    static MIDlet midlet;
    static ClassLoader loader;

    @BeforeClass
    public static void startEmulator() throws Exception {
        // --appclasspath gives the MIDlet a class loader of its own, kept in loader.
        Headless.main(new String[] {"--rms", "memory", "--appclasspath", "target/classes", "GameMidlet"});
        midlet = MIDletBridge.getCurrentMIDlet();
        loader = midlet.getClass().getClassLoader();
        // Polls up to 100 times, 20 ms apart, until the backlight level is 100 and a displayable
        // is current, so startup is finished before any test runs.
        for (int i = 0; i < 100 && (lights() != 100 || Display.getDisplay(midlet).getCurrent() == null); i++) {
            Thread.sleep(20);
        }
        // The emulator's own game would reach its title music while the tests run: pause it.
        call(Display.getDisplay(midlet).getCurrent(), "hideNotify");
    }

    static int lights() throws Exception {
        // DeviceControl is loaded through loader: the copy the game calls, not the one on the test
        // class path.
        return ((int[]) EmulatorTest.field(loader.loadClass("com.nokia.mid.ui.DeviceControl"), "levels"))[0];
    }

    static Object call(Object target, String name, Object... args) throws Exception {
        // As in EmulatorTest.field, a Class target calls a static method with a null receiver.
        Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
        for (; type != null; type = type.getSuperclass()) {
            for (Method m : type.getDeclaredMethods()) {
                // Matches by name and argument count only; args arrive boxed, and reflection
                // unboxes them for int parameters.
                if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                    m.setAccessible(true);
                    return m.invoke(target instanceof Class ? null : target, args);
                }
            }
        }
        throw new AssertionError("no method " + name);
    }

    static Object start(int scene) throws Exception {
        // The constructor is looked up by its exact primitive parameter types, with the same
        // arguments as EmulatorTest.start.
        return loader.loadClass("MainGame").getConstructor(MIDlet.class, byte.class, short.class, short.class)
                .newInstance(midlet, (byte) scene, (short) 47, (short) 10);
    }

    static void press(Object game, int... keys) throws Exception {
        for (int key : keys) {
            call(game, "dispatchKeyPressed", key);
            call(game, "dispatchKeyReleased", key);
        }
    }

    static Object sound(int index) throws Exception {
        // sounds is a static array in SoundManager; each entry is a Sound whose playing flag the
        // stub keeps.
        return ((Object[]) EmulatorTest.field(loader.loadClass("SoundManager"), "sounds"))[index];
    }

    static boolean playing(int index) throws Exception {
        return ((Boolean) EmulatorTest.field(sound(index), "playing")).booleanValue();
    }

    static int currentSound() throws Exception {
        return ((Integer) call(loader.loadClass("SoundManager"), "getCurrentSound")).intValue();
    }

    /** Opens the main menu from the fighter select, so that each scene starts its own music. */
    static Object startAtMainMenu() throws Exception {
        Object game = start(6);
        // The fighter select starts sound 5, and -7 to the main menu switches to sound 6.
        assertTrue(playing(5));
        press(game, -7);
        assertEquals(6, currentSound());
        assertTrue(playing(6));
        return game;
    }

    @Test
    public void soundPlaysFromSoundDatOnlyWhileOnAndTheBacklightIsKeptOn() throws Exception {
        assertEquals(100, lights());
        Object game = startAtMainMenu();
        // Settings, sound toggled off, back: the main-menu music stops.
        press(game, -4, -5, -5, -7);
        assertFalse(playing(6));
        press(game, -3, -5);
        // With sound off, entering the fighter select starts nothing, so the current sound stays
        // 6.
        assertEquals(6, currentSound());
        // Back, settings, sound toggled on, back; the next fighter select now starts sound 5.
        press(game, -7, -4, -5, -5, -7);
        press(game, -3, -5);
        assertEquals(5, currentSound());
        assertTrue(playing(5));
    }

    @Test
    public void hidingThePhoneScreenStopsTheMusicAndShowingItRestartsIt() throws Exception {
        Object game = startAtMainMenu();
        Object canvas = EmulatorTest.field(game, "canvas");
        // hideNotify pauses the game and stops the running music; showNotify unpauses it and plays
        // the music again.
        call(canvas, "hideNotify");
        assertTrue(((Boolean) EmulatorTest.field(game, "paused")).booleanValue());
        assertFalse(playing(6));
        call(canvas, "showNotify");
        assertFalse(((Boolean) EmulatorTest.field(game, "paused")).booleanValue());
        assertTrue(playing(6));
    }
}
