/*
 * Holds two process-wide pixel offsets in static fields that callers set and read; both start at
 * 0, and nothing here applies them to a view.
 */
package com.qq.reader.view;

/** Extra left and top offsets (px) of the page's decorations on bezel-less screens (ScreenModeUtils). */
public class PageDecoration {
    private static int extraPaddingLeft;
    private static int extraPaddingTop;

    public static void setExtraPaddingLeft(int px) {
        extraPaddingLeft = px;
    }

    public static void setExtraPaddingTop(int px) {
        extraPaddingTop = px;
    }

    public static int getExtraPaddingLeft() {
        return extraPaddingLeft;
    }

    public static int getExtraPaddingTop() {
        return extraPaddingTop;
    }
}
