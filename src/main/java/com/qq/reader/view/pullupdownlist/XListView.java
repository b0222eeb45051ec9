/*
 * Pages rows in for a ListView. Its own scroll callback notices when the last row is on screen and
 * calls startLoadMore, which asks the LoadListener once and puts the footer into loading. The host
 * then reports the outcome through stopLoadMore, setNoMoreData, showLoadFailed or their aliases.
 * These clear mLoading and set the footer's state. mNoMoreData blocks further requests until
 * setPullLoadEnable(true) or setFooterLoadMore clears it. The footer row is attached only while
 * pull-load is enabled.
 */
package com.qq.reader.view.pullupdownlist;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * A list that asks its {@link LoadListener} for more rows when it is scrolled to its end, and
 * shows the state of that in its footer (loading, no more data, failed).
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    public interface LoadListener {
        void onLoadMore();
    }

    /**
     * The caller's scroll listener. The list keeps the platform slot for itself and forwards every
     * event here.
     */
    private OnScrollListener mScrollListener;
    private LoadListener mLoadListener;
    private XListViewFooter mFooter;
    /**
     * Whether mFooter is attached, so that it is added at most once and removed only when present.
     */
    private boolean mFooterAdded;
    private boolean mPullLoadEnable;
    /**
     * True from a request until the host answers, so startLoadMore ignores the scrolls in between.
     */
    private boolean mLoading;
    private boolean mNoMoreData;

    public XListView(Context context) {
        this(context, null);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Makes this view the only scroll listener the ListView sees. Callers' listeners go
        // through the override below instead.
        super.setOnScrollListener(this);
    }

    public XListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        super.setOnScrollListener(this);
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        mScrollListener = listener;
    }

    private String mCrashTag;

    /** Names the list in the log when drawing its items fails. */
    public void setCrashTag(String tag) {
        mCrashTag = tag;
    }

    public void setXListViewListener(LoadListener listener) {
        mLoadListener = listener;
    }

    public void setXListFooter(XListViewFooter footer) {
        // The previous footer is detached first; otherwise both would stay in the list.
        if (mFooterAdded && mFooter != null) {
            removeFooterView(mFooter);
            mFooterAdded = false;
        }
        mFooter = footer;
        // With pull-load off, the new footer is only remembered, and setPullLoadEnable(true)
        // attaches it later.
        if (mPullLoadEnable) {
            addFooter();
        }
    }

    public XListViewFooter getXListFooter() {
        // Creates the default footer lazily, so a footer set earlier with setXListFooter wins.
        if (mFooter == null) {
            mFooter = new XListViewFooter(getContext());
        }
        return mFooter;
    }

    private void addFooter() {
        if (!mFooterAdded) {
            // Added with isSelectable false, so taps on the footer row are not item clicks.
            addFooterView(getXListFooter(), null, false);
            mFooterAdded = true;
        }
    }

    /** Whether reaching the end asks for more rows. */
    public void setPullLoadEnable(boolean enable) {
        mPullLoadEnable = enable;
        if (enable) {
            // Turning paging on again forgets an earlier end of data, so the next scroll to the
            // end can ask again.
            mNoMoreData = false;
            addFooter();
            getXListFooter().setState(XListViewFooter.STATE_NORMAL);
        } else if (mFooterAdded) {
            removeFooterView(mFooter);
            mFooterAdded = false;
        }
    }

    /** Shows or hides the footer row. */
    public void setShowFooter(boolean show) {
        getXListFooter().setVisibility(show ? VISIBLE : GONE);
    }

    /** Hides the footer row. */
    public void hideFooter() {
        setShowFooter(false);
    }

    /** Pull-down refresh is the host's SwipeRefreshLayout; kept for callers. */
    public void setPullRefreshEnable(boolean enable) {
    }

    /** The same as {@link #stopLoadMore()}. */
    public void finishLoad() {
        stopLoadMore();
    }

    /** The requested rows have come: ready to ask again. */
    public void stopLoadMore() {
        mLoading = false;
        // The no-more text stays in place when the end was already reached.
        if (mFooter != null && !mNoMoreData) {
            mFooter.setState(XListViewFooter.STATE_NORMAL);
        }
    }

    /** Nothing more to load: the footer says so and reaching the end asks no more. */
    public void setNoMoreData() {
        mLoading = false;
        mNoMoreData = true;
        // The end flag is set even with pull-load off; only the footer display depends on it.
        if (mPullLoadEnable) {
            addFooter();
            getXListFooter().setState(XListViewFooter.STATE_NO_MORE);
        }
    }

    /** The same as {@link #setNoMoreData()}. */
    public void showNoMoreData() {
        setNoMoreData();
    }

    /** The same as {@link #setNoMoreData()}: the list is at its end. */
    public void setFooterEnd() {
        setNoMoreData();
    }

    /** The same as {@link #setNoMoreData()}: the last page has come. */
    public void setFooterComplete() {
        setNoMoreData();
    }

    /** More may come: reaching the end asks for it again. */
    public void setFooterLoadMore() {
        mNoMoreData = false;
        stopLoadMore();
    }

    /** The list takes no more rows (closed): the footer shows nothing and nothing more is asked. */
    public void setFooterClosed() {
        mLoading = false;
        mNoMoreData = true;
        if (mFooter != null) {
            mFooter.setState(XListViewFooter.STATE_UNAVAILABLE);
        }
    }

    /** Loading more failed; reaching the end again tries again. */
    public void showLoadFailed() {
        mLoading = false;
        if (mFooter != null) {
            mFooter.setState(XListViewFooter.STATE_FAILED);
        }
    }

    /** Asks the listener for more rows, once until the answer comes. */
    public void startLoadMore() {
        // Each guard stops a duplicate or pointless request: one is already pending, there is no
        // more data, paging is off, or there is nobody to ask.
        if (mLoading || mNoMoreData || !mPullLoadEnable || mLoadListener == null) {
            return;
        }
        // Flag and footer are set before calling out. A listener that answers synchronously with
        // stopLoadMore then ends in the normal state rather than being overwritten with loading.
        mLoading = true;
        getXListFooter().setState(XListViewFooter.STATE_LOADING);
        mLoadListener.onLoadMore();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (mScrollListener != null) {
            mScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Fires when the last item is on screen: for example, first 15 plus 5 visible of 20 gives
        // 20 >= 20. An empty list never asks. This runs on every scroll frame, which is why
        // startLoadMore must ignore repeats.
        if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
            startLoadMore();
        }
        if (mScrollListener != null) {
            mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    /** The same as {@link #setFooterComplete()}. */
    public void showLoadComplete() {
        setFooterComplete();
    }

    /** The same as {@link #setFooterLoadMore()}. */
    public void resetLoadMore() {
        setFooterLoadMore();
    }

    /** The same as {@link #showLoadFailed()}. */
    public void showLoadMoreFailed() {
        showLoadFailed();
    }
}
