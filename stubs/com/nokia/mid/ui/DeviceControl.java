/*
 * Stand-in for the phone's own Nokia UI API, which no registry serves: the phone's backlight.
 * There is no light here; it only keeps the level last set for each light.
 */
package com.nokia.mid.ui;

public class DeviceControl {

    private static int[] levels = new int[1];

    public static void setLights(int num, int level) {
        levels[num] = level;
    }
}
