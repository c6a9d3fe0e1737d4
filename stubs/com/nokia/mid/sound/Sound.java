/*
 * Stand-in for the phone's own Nokia UI API, which no registry serves: a sound on the phone's
 * speaker. Nothing is heard here; it only keeps its data and whether it is playing.
 */
package com.nokia.mid.sound;

public class Sound {

    public static final int FORMAT_TONE = 1;

    private byte[] data;
    private boolean playing;

    public Sound(byte[] data, int type) {
        init(data, type);
    }

    public void init(byte[] data, int type) {
        this.data = data;
    }

    /** loop 0 repeats until stopped, 1 plays once. */
    public void play(int loop) {
        this.playing = true;
    }

    public void stop() {
        this.playing = false;
    }
}
