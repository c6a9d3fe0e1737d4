/**
 * Hooks that GameCore calls on the active screen: entering and leaving, pausing, per-tick update,
 * key events and drawing.
 */
public interface Scene {

    public abstract void enter();

    public abstract void exit();

    public abstract void pause();

    public abstract void resume();

    public abstract void update();

    public abstract void keyReleased(int keyCode);

    public abstract void keyPressed(int keyCode);

    public abstract void render(Painter renderer);

}
