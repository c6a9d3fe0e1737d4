/*
 * Full-screen Nokia canvas that runs the repaint loop on its own thread and draws the current
 * scene inside a centered 128x128 area, filling the surrounding borders with one color. Key events
 * go into the shared HeldKeys first and are then passed to the scene. Visibility changes set the
 * core's paused flag, and both this loop and the update loop check that flag.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends FullCanvas implements Runnable {

    private GameCore game;
    /**
     * Fixed pause in milliseconds between repaints; unlike the update loop, it does not subtract
     * the time spent drawing.
     */
    private int frameSleep = 40;
    protected static final Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    private int offsetX;
    private int offsetY;
    private int borderColor;


    protected GameCanvas(GameCore game) {
        this.game = game;
    }

    protected final void hideNotify() {
        // Setting paused stops both the repaint loop and the update loop from doing work until
        // showNotify clears it.
        this.game.paused = true;
        this.game.pauseScene();
    }

    protected final void showNotify() {
        // A show that follows a hide resumes the scene; any other show, such as the first one,
        // computes the letterbox with a white border.
        if (this.game.paused) {
            this.game.paused = false;
            this.game.resumeScene();
        } else {
            this.setLetterbox(true, 0x00FFFFFF);
        }

    }

    protected final void paint(Graphics g) {
        g.setFont(font);
        Painter renderer = this.game.renderer;
        renderer.setGraphics(g);
        // Scenes draw in 128x128 coordinates, and this translation moves their origin to the
        // top-left of the centered area.
        renderer.translate(this.offsetX, this.offsetY);
        this.game.renderScene();

        if (this.offsetY > 0 || this.offsetX > 0) {
            // Undo the translation and reset the clip, which scene drawing may have narrowed, so
            // the bands can cover the whole screen.
            renderer.translate(-this.offsetX, -this.offsetY);
            renderer.setClip(0, 0, this.getWidth(), this.getHeight());
            renderer.setColorValue(this.borderColor);
        }

        if (this.offsetY > 0) {
            renderer.fillRect(0, 0, this.game.canvas.getWidth(), this.offsetY);
            // The bottom band starts just below the play area; on a screen 208 pixels high offsetY
            // is 40, so the bands cover rows 0-39 and 168-207.
            renderer.fillRect(0, 128 + this.offsetY, this.game.canvas.getWidth(), this.offsetY);
        }

        if (this.offsetX > 0) {
            renderer.fillRect(0, this.offsetY, this.offsetX, 128);
            renderer.fillRect(128 + this.offsetX, this.offsetY, this.offsetX, 128);
        }

    }

    protected final void keyReleased(int keyCode) {
        this.game.input.release(keyCode);
        this.game.dispatchKeyReleased(keyCode);
    }

    protected final void keyPressed(int keyCode) {
        this.game.input.press(keyCode);
        this.game.dispatchKeyPressed(keyCode);
    }

    // Centers the 128x128 play area and sets the color of the borders around it.
    public final void setLetterbox(boolean centered, int color) {
        if (centered) {
            // Example: a width of 176 gives (176 - 128) / 2 = 24; a screen narrower than 128 gives
            // a negative offset, and paint then draws no side bands.
            this.offsetX = (this.getWidth() - 128) / 2;
            this.offsetY = (this.getHeight() - 128) / 2;
            this.borderColor = color;
        } else {
            this.offsetY = this.offsetX = 0;
        }

    }

    public final void run() {
        while (!this.game.stopped) {
            if (!this.game.paused) {
                this.repaint();
                // Blocks until the paint has finished, so frames are not queued faster than they
                // are drawn.
                this.serviceRepaints();
            }

            try {
                Thread.sleep(frameSleep);
            } catch (Exception ignored) {
            }
        }
    }

}
