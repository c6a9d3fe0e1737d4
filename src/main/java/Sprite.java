/*
 * Animated sprite whose frames are slices of one horizontal image strip, each with its own size,
 * source column and anchor point. Position is stored as the anchor point, so changing frames or
 * mirroring keeps the anchor still and moves the top-left corner. getScreenX and getScreenY derive
 * that corner, and setScreenPos is their inverse. init must run before any frame is set or drawn.
 */
import com.nokia.mid.ui.DirectGraphics;

public class Sprite {
    /**
     * Anchor point of the current frame, not its top-left corner.
     */
    private int posX;
    private int posY;
    private byte frame;
    private short imageIndex;
    public boolean mirrored;
    private short[] clipWidths;
    private short[] clipHeights;
    private byte frameCount;
    private short[] sourceXs;
    /**
     * Per-frame anchor offset from the frame's top-left corner.
     */
    private short[] offsetX;
    private short[] offsetY;

    public Sprite() {
    }

    public Sprite(short imageIndex, byte frameCount) {

        this.init(imageIndex, frameCount);
    }

    protected final void init(short imageIndex, byte frameCount) {
        this.imageIndex = imageIndex;
        this.frameCount = frameCount;
        this.clipWidths = new short[frameCount];
        this.clipHeights = new short[frameCount];
        this.sourceXs = new short[frameCount];
        this.offsetX = new short[frameCount];
        this.offsetY = new short[frameCount];

    }

    public final void setFrame(byte index, int width, int height, int sourceX, int anchorX, int anchorY) {
        this.clipWidths[index] = (short) width;
        this.clipHeights[index] = (short) height;
        this.sourceXs[index] = (short) sourceX;
        this.offsetX[index] = (short) anchorX;
        this.offsetY[index] = (short) anchorY;
    }

    public final void setFrameIndex(byte frame, boolean mirrored) {
        // An out-of-range frame is ignored, but mirrored is still updated.
        if (frame < this.frameCount) {
            this.frame = frame;
        }

        this.mirrored = mirrored;
    }

    public final int getScreenX() {
        // When mirrored, the anchor is measured from the right edge. Example: width 13, anchor 6
        // and posX 50 give a left edge of 44 unmirrored and 50 - (13 - 6) = 43 mirrored.
        return !this.mirrored ? this.posX - this.offsetX[this.frame] : this.posX - (this.getClipWidth() - this.offsetX[this.frame]);
    }

    public final int getScreenY() {
        return this.posY - this.offsetY[this.frame];
    }

    public final int getClipWidth() {
        return this.clipWidths[this.frame];
    }

    public void draw(Painter renderer) {
        if (!this.mirrored) {
            renderer.drawFrame(this.imageIndex, this.getScreenX(), this.getScreenY(), this.clipWidths[this.frame], this.clipHeights[this.frame], -this.sourceXs[this.frame], 0);
        } else {
            renderer.drawSprite(this.imageIndex, this.getScreenX(), this.getScreenY(), this.clipWidths[this.frame], this.clipHeights[this.frame], -this.sourceXs[this.frame], 0, DirectGraphics.FLIP_HORIZONTAL);
        }

    }

    public final int getClipHeight() {
        return this.clipHeights[this.frame];
    }

    public final void setScreenPos(int x, int y) {
        if (!this.mirrored) {
            this.posX = x + this.offsetX[this.frame];
        } else {
            this.posX = x + (this.getClipWidth() - this.offsetX[this.frame]);
        }

        this.posY = y + this.offsetY[this.frame];
    }

    public final void moveBy(int dx, int dy) {
        this.posX += dx;
        this.posY += dy;
    }
}
