/*
 * Lets one AbsListView feed two scroll listeners, because the view holds only one
 * OnScrollListener. Each event goes to first and then to second, unchanged, and a null listener is
 * skipped.
 */
package com.qq.reader.module.bookstore.qnative.listener;

import android.widget.AbsListView;

/**
 * Hands each scroll event to two listeners; either may be null.
 */
public class CombinedScrollListener implements AbsListView.OnScrollListener {
    private final AbsListView.OnScrollListener first;
    private final AbsListView.OnScrollListener second;

    /**
     * Either argument may be null; both being null makes the combined listener do nothing.
     */
    public CombinedScrollListener(AbsListView.OnScrollListener first, AbsListView.OnScrollListener second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // first always runs before second, so second sees whatever first has changed.
        if (first != null) {
            first.onScrollStateChanged(view, scrollState);
        }
        if (second != null) {
            second.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (first != null) {
            first.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
        if (second != null) {
            second.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }
}
