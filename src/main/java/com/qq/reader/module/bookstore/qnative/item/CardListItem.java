package com.qq.reader.module.bookstore.qnative.item;

import android.view.View;

/**
 * An item of a list card that shows itself in its row ({@link #bindView}); a tap on the row runs
 * {@link #doClick}.
 */
public abstract class CardListItem extends BaseItem {
    /** Shows the item in view, the row at position; flag is the caller's (unused by the list card). */
    public abstract void bindView(View view, int position, boolean flag);
}
