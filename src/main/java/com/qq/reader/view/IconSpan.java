/*
 * An ImageSpan aligned to the text baseline. When the drawable has no size yet, getDrawable gives
 * it its intrinsic size, so the span always has a width and height to draw with.
 */
package com.qq.reader.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/** A small icon drawn in a line of text, in place of the characters it spans, sized to the text. */
public class IconSpan extends ImageSpan {
    public IconSpan(Context context, int resId) {
        super(context, resId, ALIGN_BASELINE);
    }

    @Override
    public Drawable getDrawable() {
        Drawable d = super.getDrawable();
        // Only empty bounds are replaced, so bounds set earlier by a caller are kept.
        if (d.getBounds().isEmpty()) {
            d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        }
        return d;
    }
}
