/*
 * Wraps the Graphics of the current paint call, and its Nokia DirectGraphics, behind drawing
 * methods that address images by index. Images load lazily into a fixed table on first use, either
 * from a PNG named after the index or from the packed /image.dat. They stay cached until
 * clearImages. setGraphics must be called at the start of each paint before any other drawing
 * method.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Painter {

    private Image[] images;
    private Graphics graphics = null;
    private DirectGraphics directGraphics = null;

    protected Painter(short count) {
        this.images = new Image[count];
    }

    public final void loadImage(int index) {

        // Loads the image from its own PNG first, and from /image.dat if that fails
        try {
            if (this.images[index] == null) {
                this.images[index] = Image.createImage("/" + index + ".png");
            }
        } catch (Exception e1) {
            DataInputStream inputStream;
            byte[] data;
            int i;
            int[] offsets;
            try {
                inputStream = Storage.openResource("/image.dat");
                // The pack starts with a count N followed by N+1 offsets; image i is the bytes
                // from offsets[i] to offsets[i+1], counted from the end of that table. Example:
                // count 2 with offsets 0, 300, 700 makes image 1 a 400-byte block starting 300
                // bytes after the table.
                offsets = new int[inputStream.readInt() + 1];
                // An index past the pack's count loads nothing, and any read error is swallowed,
                // so in both cases the slot stays null.
                if (index < offsets.length - 1) {
                    for (i = 0; i < offsets.length; ++i) {
                        offsets[i] = inputStream.readInt();
                    }

                    data = new byte[offsets[index + 1] - offsets[index]];
                    inputStream.skipBytes(offsets[index]);
                    inputStream.readFully(data);
                    this.images[index] = Image.createImage(data, 0, data.length);
                }
                inputStream.close();
            }

            catch (Exception e) {
            }
        }
    }

    private final Image getImage(int index) {
        if (this.images[index] == null) {
            this.loadImage(index);
        }

        return this.images[index];
    }

    public final int getImageWidth(int index) {
        return this.getImage(index).getWidth();
    }

    public final int getImageHeight(int index) {
        return this.getImage(index).getHeight();
    }

    /**
     * Drops every cached image, and each one is reloaded on its next use.
     */
    public final void clearImages() {
        for (int i = 0; i < this.images.length; ++i) {
            this.images[i] = null;
        }

    }

    protected final void setGraphics(Graphics graphics) {
        this.graphics = graphics;
        this.directGraphics = DirectUtils.getDirectGraphics(graphics);
    }

    public final void drawImage(int index, int x, int y) {
        // Anchor 0 places the image's top-left corner at (x, y).
        this.graphics.drawImage(this.getImage(index), x, y, 0);
    }

    public final void drawFrame(int index, int clipX, int clipY, int w, int h, int offsetX, int offsetY) {
        // Clips to a w x h window at (clipX, clipY) and shifts the image so one region of a
        // horizontal strip lands in it; an offsetX of -13 shows the strip from its column 13.
        this.setClip(clipX, clipY, w, h);
        this.drawImage(index, clipX + offsetX, clipY + offsetY);
    }

    public final void drawText(String text, int x, int y) {
        this.graphics.drawString(text, x, y, 0);
    }

    public final void drawRect(int x, int y, int w, int h) {
        this.graphics.drawRect(x, y, w, h);
    }

    public final void fillRect(int x, int y, int w, int h) {
        this.graphics.fillRect(x, y, w, h);
    }

    public final void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
        this.graphics.fillArc(x, y, width, height, startAngle, arcAngle);
    }

    public final void setClip(int x, int y, int w, int h) {
        this.graphics.setClip(x, y, w, h);
    }

    public final void setColor(int r, int g, int b) {
        this.graphics.setColor(r, g, b);
    }

    public final void setColorValue(int value) {
        this.graphics.setColor(value);
    }

    public final void drawLine(int x1, int y1, int x2, int y2) {
        this.graphics.drawLine(x1, y1, x2, y2);
    }

    public final void translate(int x, int y) {
        this.graphics.translate(x, y);
    }

    public final void drawSprite(int image, int x, int y, int w, int h, int offsetX, int offsetY, int transform) {
        this.setClip(x, y, w, h);

        // Flipping mirrors the whole image, so the placement is measured from its right edge.
        // Example: a 32-wide image with w 19 and offsetX -13 is drawn at x + 13 - 32 + 19 = x,
        // which puts the flipped columns 13-31 into the clip window.
        if (transform == DirectGraphics.FLIP_HORIZONTAL) {
            this.directGraphics.drawImage(this.getImage(image), x - offsetX - this.getImage(image).getWidth() + w, y + offsetY, 0, transform);
        } else {
            // Without a horizontal flip, offsetX is added horizontally and the image's bottom edge
            // sits at the bottom of the window, raised by offsetY.
            this.directGraphics.drawImage(this.getImage(image), x + offsetX, y - offsetY - this.getImage(image).getHeight() + h, 0, transform);
        }

    }

    public final void drawImageTransformed(int image, int x, int y, int transform) {
        this.directGraphics.drawImage(this.getImage(image), x, y, 0, transform);
    }

}
