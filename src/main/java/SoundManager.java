/*
 * Static sound and backlight control shared by the whole game. It keeps a table of Nokia tone
 * sounds, each loaded from /sound.dat on first play, and sound and light switches saved as records
 * 1 and 2 of the GameEffect store. The constructor sizes the table and loads the settings, so it
 * must run before the table is used. Only the most recently started sound is tracked, so stopSound
 * and disabling sound act on that one.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DeviceControl;

import java.io.DataInputStream;

public final class SoundManager {

    private static boolean soundEnabled = true;
    private static boolean lightEnabled = true;
    private static Sound[] sounds;
    private static int currentSound;


    protected SoundManager(short soundCount) {
        sounds = new Sound[soundCount];
        loadSettings();
    }

    public static final void loadSound(int index) {
        try {
            DataInputStream stream = Storage.openResource("/sound.dat");
            // Uses the same packed format as /image.dat: a count N, N+1 offsets, and sound i
            // spanning offsets[i] to offsets[i+1] after that table. Any failure is swallowed and
            // leaves the slot null.
            int[] offsets = new int[stream.readInt() + 1];

            for (int i = 0; i < offsets.length; ++i) {
                offsets[i] = stream.readInt();
            }

            byte[] sound = new byte[offsets[index + 1] - offsets[index]];
            stream.skipBytes(offsets[index]);
            stream.readFully(sound);
            sounds[index] = new Sound(sound, Sound.FORMAT_TONE);
            sounds[index].init(sound, Sound.FORMAT_TONE);
            stream.close();
        } catch (Exception ignored) {
        }

    }

    public static final void playSound(int soundIndex, boolean loop) {
        if (soundEnabled) {
            try {
                if (sounds[soundIndex] == null) {
                    loadSound(soundIndex);
                }

                // In the Nokia Sound API a loop count of 0 repeats without end, and 1 plays once.
                if (loop) {
                    sounds[soundIndex].play(0);
                } else {
                    sounds[soundIndex].play(1);
                }

                // Recorded only after play succeeds; a failed play keeps the previous index.
                currentSound = soundIndex;
            } catch (Exception ignored) {
            }
        }

    }

    public static final void stopSound(int index) {
        // Does nothing unless index is the last sound started.
        if (currentSound == index && sounds[index] != null) {
            sounds[index].stop();
        }

    }

    public static final void stopAll() {
        for (int i = 0; i < sounds.length; ++i) {
            if (sounds[i] != null) {
                sounds[i].stop();
            }
        }

    }

    public static final void turnOnLights() {
        if (lightEnabled) {
            DeviceControl.setLights(0, 100);
        }

    }

    private static final void loadSettings() {
        if (Storage.recordStoreExists("GameEffect")) {
            // Records 1 and 2 are the first two ids a new store hands out, which match the two
            // addRecord calls below. A failed read returns the byte -1, which counts as enabled.
            byte[] soundEnabledSettings = Storage.getRecord("GameEffect", 1);
            byte[] lightEnabledSettings = Storage.getRecord("GameEffect", 2);
            // Going through the setters writes the same values back, and a disabled sound also
            // stops the current one.
            setSoundEnabled(soundEnabledSettings[0] != 0);
            setLightEnabled(lightEnabledSettings[0] != 0);
        } else {
            Storage.createRecordStore("GameEffect");
            Storage.addRecord("GameEffect", new byte[]{(byte) 1});
            Storage.addRecord("GameEffect", new byte[]{(byte) 1});
        }

    }

    public static final boolean isSoundEnabled() {
        return soundEnabled;
    }

    public static final void setSoundEnabled(boolean isSoundEnabled) {
        // The record is written before the flag changes; a failed write is ignored and the flag is
        // still set.
        Storage.setRecord("GameEffect", 1, new byte[]{(byte) (isSoundEnabled ? 1 : 0)});
        soundEnabled = isSoundEnabled;
        if (!isSoundEnabled) {
            stopSound(currentSound);
        }

    }

    public static final void setLightEnabled(boolean isLightEnabled) {
        Storage.setRecord("GameEffect", 2, new byte[]{(byte) (isLightEnabled ? 1 : 0)});
        lightEnabled = isLightEnabled;
    }

    public static final int getCurrentSound() {
        return currentSound;
    }

}
