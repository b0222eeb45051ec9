/*
 * Holds one process-wide static bottom padding in pixels, 0 until set, shared by everything that
 * reads it.
 */
package com.qq.reader.readengine.kernel.layer.render;

/** Extra bottom padding (px) the page's renderers keep free on bezel-less screens (ScreenModeUtils). */
public class PageRenderConfig {
    private static int extraPaddingBottom;

    public static void setExtraPaddingBottom(int px) {
        extraPaddingBottom = px;
    }

    public static int getExtraPaddingBottom() {
        return extraPaddingBottom;
    }
}
