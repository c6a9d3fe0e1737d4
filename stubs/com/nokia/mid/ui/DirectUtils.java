/*
 * Stand-in for the phone's own Nokia UI API, which no registry serves: hands out a
 * DirectGraphics that draws through MIDP 2.0's Graphics.drawRegion.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class DirectUtils {

    // javax.microedition.lcdui.game.Sprite's transforms
    private static final int TRANS_NONE = 0;
    private static final int TRANS_MIRROR = 2;
    private static final int TRANS_MIRROR_ROT180 = 1;

    public static DirectGraphics getDirectGraphics(final Graphics g) {
        return new DirectGraphics() {
            public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
                int transform = TRANS_NONE;
                if (manipulation == DirectGraphics.FLIP_HORIZONTAL) {
                    transform = TRANS_MIRROR;
                } else if (manipulation == DirectGraphics.FLIP_VERTICAL) {
                    transform = TRANS_MIRROR_ROT180;
                }
                g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y,
                        anchor == 0 ? Graphics.TOP | Graphics.LEFT : anchor);
            }
        };
    }
}
