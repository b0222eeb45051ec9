/*
 * Base for feed cards with several tappable parts. A subclass supplies the views and the click
 * handling, then calls bindClickViews to wire each view to doClick. Before each doClick runs, the
 * tapped view and its list index are recorded for the handler to read.
 */
package com.qq.reader.module.feed.card;

import android.view.View;

import com.qq.reader.module.bookstore.qnative.page.NativePage;
import com.qq.reader.module.feed.data.impl.FeedBaseCard;

import com.qq.reader.module.bookstore.qnative.listener.DebouncedClickListener;

import java.util.ArrayList;

/**
 * A feed card with several tappable parts: {@link #getViews()} names them and a tap on any goes
 * to {@link #doClick(View)}. mIsNeedStatAlg says the items on show still owe their algorithm stat.
 */
public abstract class FeedMultiClickBaseCard extends FeedBaseCard {
    /**
     * Starts true for every new card.
     */
    protected boolean mIsNeedStatAlg = true;

    public FeedMultiClickBaseCard(NativePage page, String type) {
        super(page, type);
    }

    /** Handles a tap on one of {@link #getViews()}. */
    protected abstract void doClick(View view);

    /** The card's tappable views. */
    protected abstract ArrayList<View> getViews();

    private View mLastPressedView;
    /**
     * -1 until the first tap, so a read before any click gives no valid index.
     */
    private int mClickIndex = -1;

    /**
     * Sends a tap on any of {@link #getViews()} to {@link #doClick(View)}, after noting the view
     * ({@link #getLastPressedView()}) and its place in the list ({@link #getClickIndex()}).
     */
    protected void bindClickViews() {
        // getViews() is asked once per call, so call this after the views exist. A null list binds
        // nothing.
        final ArrayList<View> views = getViews();
        for (int i = 0; views != null && i < views.size(); i++) {
            // Copied into a final local so that each listener keeps its own index rather than the
            // loop's last value.
            final int index = i;
            views.get(i).setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    // Recorded before doClick so that doClick reads this very tap through
                    // getLastPressedView and getClickIndex.
                    mLastPressedView = v;
                    mClickIndex = index;
                    doClick(v);
                }
            });
        }
    }

    /** The view of the latest tap. */
    protected View getLastPressedView() {
        return mLastPressedView;
    }

    /** The place of the latest tapped view in {@link #getViews()}. */
    protected int getClickIndex() {
        return mClickIndex;
    }
}
