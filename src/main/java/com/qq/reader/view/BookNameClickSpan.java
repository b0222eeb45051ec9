package com.qq.reader.view;

import android.text.TextPaint;
import android.text.style.ClickableSpan;

/** A clickable name (of a book, a list ...) in a text: drawn in the link colour, not underlined. */
public abstract class BookNameClickSpan extends ClickableSpan {
    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(ds.linkColor);
        ds.setUnderlineText(false);
    }
}
