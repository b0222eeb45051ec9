/*
 * Extends the paging list fragment with hooks for subclasses. initViews sets the list's crash tag
 * and then calls initListViews; setViewsData applies showFooter; setXlistViewOnScrollListener
 * installs the subclass's scroll listener when one is given. handleMessageImp also clears the
 * next-page bookkeeping after the base class has handled a load message for the pending next page.
 */
package com.qq.reader.module.bookstore.qnative.fragment;

import android.os.Message;
import android.view.View;

/**
 * A page list screen with pull-down refresh and load-more ({@link NativePageFragmentforOther}) whose
 * subclasses name the list's crash tag, may dress the list (footer, background) in
 * {@link #initListViews(View)} and may take the back key in {@link #onBackPress()}.
 */
public abstract class NativeCommonSwipeRefreshListFragment extends NativePageFragmentforOther {

    /** The tag the list reports its crashes under; null for none. */
    protected abstract String getListViewCrashTag();

    @Override
    protected void initViews(View rootview) {
        super.initViews(rootview);
        // mXListView is null when the layout has no list view; the crash tag is then skipped, but
        // initListViews is still called.
        if (mXListView != null) {
            mXListView.setCrashTag(getListViewCrashTag());
        }
        initListViews(rootview);
    }

    /** Called once the list views are found; subclasses set the footer and the like. */
    protected void initListViews(View root) {
    }

    /** A listener of the list's scrolling that a subclass adds; null for none. */
    protected android.widget.AbsListView.OnScrollListener createCustomScrollListener() {
        return null;
    }

    @Override
    protected void setXlistViewOnScrollListener() {
        android.widget.AbsListView.OnScrollListener listener = createCustomScrollListener();
        if (mXListView != null && listener != null) {
            mXListView.setOnScrollListener(listener);
        }
    }

    /** Whether the list shows its footer row. */
    protected boolean showFooter() {
        return true;
    }

    @Override
    protected void setViewsData() {
        super.setViewsData();
        if (mXListView != null) {
            mXListView.setShowFooter(showFooter());
        }
    }

    /** Whether the screen took the back key itself; by default it does not. */
    public boolean onBackPress() {
        return false;
    }

    @Override
    protected boolean handleMessageImp(Message msg) {
        // a subclass's own handleNewData may merge the next page itself: the next page is done either way
        boolean nextPageLoaded = msg.obj != null && msg.obj == mNextPage && (msg.what == 500000 || msg.what == 500001);
        boolean handled = super.handleMessageImp(msg);
        // Resetting the status to 0 lets loadNextPage start another load; left at 1, every later
        // load-more request would be dropped.
        if (nextPageLoaded) {
            mNextPage = null;
            mCurPageStatus = 0;
        }
        return handled;
    }
}
