/*
 * Starts every card of fixed content in data state 1001.
 */
package com.qq.reader.module.bookstore.qnative.card;

import com.qq.reader.module.bookstore.qnative.page.NativePage;

/**
 * A card that shows fixed content (a notice, an empty state) rather than server data; it sets
 * its data state (mDataState 1001) itself.
 */
public abstract class BaseEmptyCard extends BaseCard {

    public BaseEmptyCard(NativePage page, String type) {
        super(page, type);
        this.mDataState = 1001;
    }
}
