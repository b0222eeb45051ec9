/*
 * Holds four process-wide static paddings in pixels for the text layout, each 0 until its setter
 * runs. A later set replaces the value for every reader; there is no per-book or per-view copy.
 */
package com.qq.reader.readengine.layout;

/**
 * Extra page paddings (px) for the text layout on bezel-less screens, set by
 * ScreenModeUtils.initReaderPageBezelLess for the current orientation.
 */
public class PageLayoutConfig {
    private static int extraPaddingLeft;
    private static int extraPaddingTop;
    private static int extraPaddingRight;
    private static int extraPaddingBottom;

    public static void setExtraPaddingLeft(int px) {
        extraPaddingLeft = px;
    }

    public static void setExtraPaddingTop(int px) {
        extraPaddingTop = px;
    }

    public static void setExtraPaddingRight(int px) {
        extraPaddingRight = px;
    }

    public static void setExtraPaddingBottom(int px) {
        extraPaddingBottom = px;
    }

    public static int getExtraPaddingLeft() {
        return extraPaddingLeft;
    }

    public static int getExtraPaddingTop() {
        return extraPaddingTop;
    }

    public static int getExtraPaddingBottom() {
        return extraPaddingBottom;
    }
}
