/*
 * Stand-in for the phone's own Nokia UI API, which no registry serves: the drawing calls the
 * game makes beyond MIDP's Graphics.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

public interface DirectGraphics {

    /** Draws the image; manipulation 0 as it is, 8192 mirrored left-right, 16384 upside down. */
    void drawImage(Image img, int x, int y, int anchor, int manipulation);
}
