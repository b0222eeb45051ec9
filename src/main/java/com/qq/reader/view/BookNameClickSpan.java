package com.qq.reader.view;

import android.text.TextPaint;
import android.text.style.ClickableSpan;

/** A clickable name (of a book, a list ...) in a text: drawn in the link colour, not underlined. */
public abstract class BookNameClickSpan extends ClickableSpan {
    /** While true (the name is being tapped) it is drawn on a light shade. */
    public boolean pressed;
    /** The name the span stands for. */
    public String keyword;

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(ds.linkColor);
        ds.setUnderlineText(false);
        if (pressed) {
            ds.bgColor = 0x33000000;
        }
    }
}
