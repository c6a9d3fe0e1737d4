/*
 * Stand-in for the phone's own Nokia UI API, which no registry serves: the drawing calls the
 * game makes beyond MIDP's Graphics.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

public interface DirectGraphics {

    int FLIP_HORIZONTAL = 8192;
    int FLIP_VERTICAL = 16384;

    /** Draws the image as it is (manipulation 0), mirrored left-right or upside down. */
    void drawImage(Image img, int x, int y, int anchor, int manipulation);
}
