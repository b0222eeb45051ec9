/*
 * Classifies a touch point on a view by thirds of its width and height, using integer division.
 */
package com.qq.reader.module.readpage.readerui.common;

import android.view.View;

public class TouchZones {
    public static int getZone(View view, float x, float y) {
        return computeZone(x, y, view.getWidth(), view.getHeight());
    }

    // Right third and lower middle give 0, left third and upper middle give 1, the center gives 2.
    public static int computeZone(float x, float y, int width, int height) {
        int zone = 0;
        // Example: width 100 gives a third of 33, so x ≥ 66 is zone 0 and x < 33 is zone 1; y is
        // checked only in the middle column.
        int verticalThird = height / 3;
        int horizontalThird = width / 3;
        if (x >= horizontalThird * 2) {
            zone = 0;
        } else if (x < horizontalThird) {
            zone = 1;
        } else if (y >= verticalThird * 2) {
            zone = 0;
        } else if (y < verticalThird) {
            zone = 1;
        } else {
            zone = 2;
        }
        return zone;
    }

    public static boolean isInCenter(View view, float x, float y) {
        int width = view.getWidth();
        int horizontalThird = width / 3;
        // The right edge is width minus third, so width 100 gives a center of [33, 67), one pixel
        // wider than computeZone's middle column [33, 66).
        return x >= horizontalThird && x < width - horizontalThird;
    }
}
