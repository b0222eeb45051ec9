package com.qq.reader.module.readpage.readerui.common;

import android.graphics.Rect;

/**
 * Hit-tests one rectangle; a null rectangle never matches, so contains returns false.
 */
public class TouchArea {
    private Rect rect;

    public TouchArea(Rect rect) {
        this.rect = rect;
    }

    public boolean contains(int x, int y) {
        return rect != null ? rect.contains(x, y) : false;
    }
}
