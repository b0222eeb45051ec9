/*
 * A CardTitle with the same layout and behavior; both constructors pass straight through to
 * CardTitle, so all inflation and setters come from there.
 */
package com.qq.reader.module.bookstore.qnative.card.impl;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The title row of a card with the title at the left and its introduction at the right end.
 */
public class CardLeftTitle extends CardTitle {
    public CardLeftTitle(Context context) {
        super(context);
    }

    public CardLeftTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
