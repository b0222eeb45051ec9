package com.qq.reader.module.feed.card;

import android.view.View;

import com.qq.reader.module.bookstore.qnative.page.NativePage;
import com.qq.reader.module.feed.data.impl.FeedBaseCard;

import java.util.ArrayList;

/**
 * A feed card with several tappable parts: {@link #getViews()} names them and a tap on any goes
 * to {@link #doClick(View)}. mIsNeedStatAlg says the items on show still owe their algorithm stat.
 */
public abstract class FeedMultiClickBaseCard extends FeedBaseCard {
    protected boolean mIsNeedStatAlg = true;

    public FeedMultiClickBaseCard(NativePage page, String type) {
        super(page, type);
    }

    /** Handles a tap on one of {@link #getViews()}. */
    protected abstract void doClick(View view);

    /** The card's tappable views. */
    protected abstract ArrayList<View> getViews();
}
