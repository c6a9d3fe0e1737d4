/*
 * Base of the game: it owns the renderer, canvas, key state and scene array, and runs the
 * fixed-rate update loop on one thread while the canvas repaints on another. Every call into the
 * current scene goes through a synchronized method on this object, so updates, drawing and key
 * handling never overlap. A subclass must fill scenes and select currentScene before start is
 * called. Setting stopped ends both loops and destroys the MIDlet.
 */
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public abstract class GameCore implements Runnable {
    public GameCanvas canvas;
    public Painter renderer;
    public HeldKeys input = new HeldKeys();
    protected Scene[] scenes;
    protected byte currentScene;
    public int frameDelay = 40;
    protected boolean stopped;
    protected boolean paused;

    private MIDlet midlet;
    private static Random random;


    public GameCore(MIDlet midlet, short imageCount, short soundCount) {
        this.midlet = midlet;
        this.renderer = new Painter(imageCount);
        this.canvas = new GameCanvas(this);
        // Only the constructor's effect is needed here: it sizes the static sound table and loads
        // the saved sound and light settings.
        new SoundManager(soundCount);
    }

    public final void start() {
        new Thread(this).start();
        new Thread(this.canvas).start();
        Display.getDisplay(this.midlet).setCurrent(this.canvas);
    }

    public abstract void switchScene(byte scene);

    protected final synchronized void pauseScene() {
        this.scenes[this.currentScene].pause();
    }

    protected final synchronized void resumeScene() {
        this.scenes[this.currentScene].resume();
    }

    protected final synchronized void renderScene() {
        this.scenes[this.currentScene].render(this.renderer);
    }

    protected final synchronized void dispatchKeyReleased(int keyCode) {
        this.scenes[this.currentScene].keyReleased(keyCode);
    }

    protected final synchronized void dispatchKeyPressed(int keyCode) {
        this.scenes[this.currentScene].keyPressed(keyCode);

    }

    protected final synchronized void updateScene() {
        this.scenes[this.currentScene].update();

    }

    public final void run() {
        while (!this.stopped) {
            long time = System.currentTimeMillis();
            if (!this.paused) {
                this.updateScene();
                // Called on every unpaused tick so the backlight stays on while the game runs,
                // when lights are enabled.
                SoundManager.turnOnLights();
            }

            time = System.currentTimeMillis() - time;

            try {
                // Sleeps only the rest of the frame: with frameDelay 40 and an update taking 15 ms
                // it sleeps 25 ms, and an update longer than 40 ms gets no sleep.
                if (time < this.frameDelay) {
                    Thread.sleep(this.frameDelay - time);
                }
            } catch (Exception ignored) {
            }
        }

        this.midlet.notifyDestroyed();

    }



    public static final int randomBelow(int limit) {

        if (random == null) {
            random = new Random(System.currentTimeMillis());
        }

        int value;
        do {
            // Example for limit 3: the remainder lies in -3..3 and its absolute value in 0..3.
            // Zero is drawn again, leaving 1..3, and subtracting 1 returns 0..2, so a positive
            // limit gives results in 0..limit-1.
            value = Math.abs(random.nextInt() % (limit + 1));
        } while (value == 0);

        return value - 1;
    }

    public final void stop() {
        this.stopped = true;
    }

}
