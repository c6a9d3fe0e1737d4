/**
 * Short one-shot animation sprite: type 3 uses image 29 with two frames, and type 7 uses image 28
 * with three, each frame a slice of one horizontal strip placed near the given point. advance
 * shows a new frame on every third call for positions 0 to 2, then returns false. For type 3 the
 * third position is ignored by setFrameIndex.
 */
public final class PlayerSprite extends Sprite {

    private byte frameDelay;
    private byte pos;

    public PlayerSprite(byte type, int x, int y) {
        super();
        this.setFrameIndex((byte) 0, false);
        switch (type) {
            case 3:
                this.init((short) 29, (byte) 2);
                this.setFrame((byte) 0, 13, 16, 0, 6, 15);
                this.setFrame((byte) 1, 19, 16, 13, 9, 15);
                this.setScreenPos(x - 6, y - 7);
                break;
            case 7:
                this.init((short) 28, (byte) 3);
                this.setFrame((byte) 0, 16, 25, 0, 8, 24);
                this.setFrame((byte) 1, 23, 25, 16, 12, 24);
                this.setFrame((byte) 2, 27, 25, 39, 13, 24);
                this.setScreenPos(x - 8, y - 12);
        }
    }

    // Returns false once the last animation frame has been shown.
    public final boolean advance() {
        if (this.frameDelay <= 1) {
            ++this.frameDelay;
        } else if (this.pos <= 2) {
            this.setFrameIndex(this.pos, false);
            ++this.pos;
            this.frameDelay = 0;
        } else {
            return false;
        }
        return true;
    }

}
