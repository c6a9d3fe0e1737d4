import java.util.Vector;

// The keys held down on the canvas: GameCanvas adds and removes them, and reset() forgets them all.
public final class HeldKeys {

    private Vector keys = new Vector();

    public final void press(int keyCode) {
        this.keys.addElement(new Integer(keyCode));
    }

    public final void release(int keyCode) {
        this.keys.removeElement(new Integer(keyCode));
    }

    public final void reset() {
        this.keys.removeAllElements();
    }
}
