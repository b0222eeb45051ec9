/*
 * Paints a span in a given colour without underline, and while pressed fills its background with
 * the same colour at low alpha.
 */
package com.qq.reader.view;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;

/**
 * A clickable topic in a text: drawn in its colour, not underlined, with a light background while
 * pressed ({@link #setPressed}).
 */
public abstract class TopicClickSpan extends ClickableSpan {
    private final int mColor;
    private boolean mPressed;

    public TopicClickSpan(int color) {
        mColor = color;
    }

    public void setPressed(boolean pressed) {
        mPressed = pressed;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(mColor);
        ds.setUnderlineText(false);
        // The pressed fill keeps the red, green and blue of the colour with alpha 0x33, so
        // 0xFF3366CC gives 0x333366CC. The change shows on the next redraw of the text.
        ds.bgColor = mPressed ? Color.argb(0x33, Color.red(mColor), Color.green(mColor), Color.blue(mColor)) : Color.TRANSPARENT;
    }
}
