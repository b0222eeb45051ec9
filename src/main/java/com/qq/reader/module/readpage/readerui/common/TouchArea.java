package com.qq.reader.module.readpage.readerui.common;

import android.graphics.Rect;

/**
 * Hit-tests one rectangle; a null rectangle never matches, so contains returns false.
 */
public class TouchArea {
    private Rect rect;
    /** What the page context sends (event 1002) when the area is tapped; null for none. */
    private android.os.Bundle event;

    public TouchArea(Rect rect) {
        this.rect = rect;
    }

    public TouchArea(Rect rect, android.os.Bundle event) {
        this.rect = rect;
        this.event = event;
    }

    public android.os.Bundle getEvent() {
        return event;
    }

    public boolean contains(int x, int y) {
        return rect != null ? rect.contains(x, y) : false;
    }
}
