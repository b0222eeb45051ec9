/*
 * Holds one view and paints it onto a given canvas, skipping it while unset, not visible, or not
 * yet laid out (width 0).
 */
package com.qq.reader.module.readpage.render;

import android.graphics.Canvas;
import android.view.View;

/** Draws a view into the page picture (a layer's content drawn with the page it belongs to). */
public class PageDrawer {
    private View view;

    public void setView(View view) {
        this.view = view;
    }

    public void draw(Canvas canvas) {
        if (view != null && view.getVisibility() == View.VISIBLE && view.getWidth() > 0) {
            view.draw(canvas);
        }
    }
}
