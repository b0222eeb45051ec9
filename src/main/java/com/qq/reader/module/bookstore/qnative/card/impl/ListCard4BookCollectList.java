/*
 * Binds every row through BookCollectListItem.bindView and makes a tap run the item's own click
 * with the card's event listener; subclasses supply the item type and the row layout.
 */
package com.qq.reader.module.bookstore.qnative.card.impl;

import android.view.View;

import com.qq.reader.module.bookstore.qnative.item.BaseItem;
import com.qq.reader.module.bookstore.qnative.item.BookCollectListItem;
import com.qq.reader.module.bookstore.qnative.page.NativePage;

/**
 * A list of collections (topics, book lists): each row binds itself, a tap opens it.
 */
public abstract class ListCard4BookCollectList extends ListCardCommon {

    public ListCard4BookCollectList(NativePage page, String type) {
        super(page, type);
    }

    /**
     * Unlike the base version this casts every item without checking, so subclasses must create
     * BookCollectListItem items or binding throws ClassCastException.
     */
    @Override
    protected void bindItemView(final BaseItem item, View view, int position) {
        ((BookCollectListItem) item).bindView(view, position, false);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The event listener is fetched at tap time, not when the row is bound.
                item.doClick(getEvnetListener());
            }
        });
    }
}
