/*
 * Keeps the indexes of the items a subclass shows from its list: initRandomItem clamps the display
 * count to the list size and asks getRandomListIndex for that many indexes out of the list.
 */
package com.qq.reader.module.bookstore.qnative.card.impl;

import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.NativePage;

/**
 * A card of books shown a few at a time (mDispaly of them): mRefreshIndex holds the items on
 * show, picked at random for "换一换".
 */
public abstract class ColCard_Books extends BaseCard {
    /** The indexes of the items on show, or null for the first ones. */
    protected int[] mRefreshIndex;

    public ColCard_Books(NativePage page, String type) {
        super(page, type);
    }

    /** Picks the items to show; fresh when the pick is made for newly parsed data. */
    protected void initRandomItem(boolean fresh) {
        int size = getItemList().size();
        if (size == 0) {
            // An empty list clears the indexes.
            mRefreshIndex = null;
            return;
        }
        // The clamp writes mDispaly itself, so it stays lowered: a list of 2 with mDispaly 4 sets
        // it to 2 for this and every later call.
        if (size < mDispaly) {
            mDispaly = size;
        }
        mRefreshIndex = getRandomListIndex(mDispaly, size, fresh);
    }
}
