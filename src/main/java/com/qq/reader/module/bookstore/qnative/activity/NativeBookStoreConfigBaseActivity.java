/*
 * Base for screens that show one native page in a list. refresh asks NativePageManager to load
 * pageData with this activity's handler. The load task's messages come back through
 * handleMessageImp, which redraws the adapter and toggles the list, the refresh spinner and the
 * failed view. The view fields, pageData and adapter are only read here, so subclasses must set
 * them before refreshing.
 */
package com.qq.reader.module.bookstore.qnative.activity;

import android.os.Message;
import android.view.View;
import android.widget.ListView;

import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.common.widget.SwipeRefreshLayout;
import com.qq.reader.module.bookstore.qnative.NativePageManager;
import com.qq.reader.module.bookstore.qnative.adapter.ComicChapterAdapter;
import com.qq.reader.module.bookstore.qnative.storage.task.BaseNativeDataTask;
import com.qq.reader.module.bookstore.qnative.page.NativePage;

/**
 * A screen that shows one native page (pageData) in its own list, with pull-down refresh, a
 * loading state and a failed view; subclasses find the views in {@link #initViews()}.
 */
public abstract class NativeBookStoreConfigBaseActivity extends ReaderBaseActivity {
    protected SwipeRefreshLayout swipeRefreshLayout;
    protected ListView listView;
    protected View loadingFailedLayout;
    protected NativePage pageData;
    protected ComicChapterAdapter adapter;

    /** Finds the screen's views. */
    protected void initViews() {
    }

    /** Shows that the page is loading. */
    protected void showLoading() {
    }

    protected void hideLoadingFailed() {
        if (loadingFailedLayout != null) {
            loadingFailedLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The list goes INVISIBLE rather than GONE, so it keeps its space in the layout.
     */
    protected void showLoadingFailed() {
        if (loadingFailedLayout != null) {
            loadingFailedLayout.setVisibility(View.VISIBLE);
        }
        if (listView != null) {
            listView.setVisibility(View.INVISIBLE);
        }
    }

    /** Shows the list (show), or hides it; refreshing keeps the pull-down spinner turning. */
    protected void showContent(boolean show, boolean refreshing) {
        hideLoadingFailed();
        if (listView != null) {
            listView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        }
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(refreshing);
        }
    }

    /** Loads the page again from the server. */
    protected void refresh() {
        if (pageData != null) {
            // Results arrive as messages on mHandler and are handled in handleMessageImp.
            NativePageManager.getInstance().loadPage(getApplicationContext(), pageData, mHandler, false);
        }
    }

    @Override
    protected boolean handleMessageImp(Message msg) {
        switch (msg.what) {
            case BaseNativeDataTask.MSG_FROM_NET:
            case BaseNativeDataTask.MSG_FROM_CACHE:
                // Only a message whose object is this very page, checked by identity, feeds the
                // adapter. The content is shown either way, with the spinner stopped.
                if (msg.obj == pageData && adapter != null) {
                    adapter.setPage(pageData);
                    adapter.notifyDataSetChanged();
                }
                showContent(true, false);
                return true;
            case BaseNativeDataTask.MSG_FAILED:
                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                // A failure after data has already arrived leaves the shown content in place; the
                // failed view appears only when there is nothing to show.
                if (pageData == null || !pageData.hasData()) {
                    showLoadingFailed();
                }
                return true;
            default:
                return super.handleMessageImp(msg);
        }
    }
}
