/*
 * Grid version of the native fragment. It finds a pull-to-refresh layout and a sticky-header grid,
 * routes pull gestures into onUpdate, and keeps the grid's visibility matched to the loading,
 * failed and content states. setViewsData binds a subclass-supplied ComicChapterAdapter to the
 * held page, and notifyData either notifies the adapter or rebinds it to the grid.
 */
package com.qq.reader.module.bookstore.qnative.fragment;

import android.view.View;

import com.qq.reader.common.widget.SwipeRefreshLayout;
import com.qq.reader.module.bookstore.qnative.adapter.ComicChapterAdapter;
import com.qq.reader.module.feed.mypreference.StickyGridHeadersGridView;
import com.ixlefen.fangtang.R;

public abstract class NativeCommonGridViewFragment extends NativeCommonFragment {
    protected SwipeRefreshLayout mPullDownView;
    protected ComicChapterAdapter mAdapter;
    protected StickyGridHeadersGridView mGridView;

    public NativeCommonGridViewFragment() {
        super();
        this.mGridView = null;
    }

    @Override
    protected void initViews(View rootview) {
        super.initViews(rootview);
        // Subclass layouts need both ids, because initGridView and the visibility overrides use
        // these fields directly.
        mPullDownView = (SwipeRefreshLayout) rootview.findViewById(R.id.pull_down_list);
        mGridView = (StickyGridHeadersGridView) rootview.findViewById(R.id.list_layout);
        initGridView(rootview);
    }

    protected void initGridView(View root) {
        mPullDownView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull gesture goes through onUpdate, which marks the page with refresh action
                // 1001 and reloads without changing the visible state.
                NativeCommonGridViewFragment.this.onUpdate();
            }
        });
    }

    @Override
    public void onUpdate() {
        if (null != mPullDownView && null != mHoldPage) {
            mHoldPage.setRefreshAction(1001);
        }
        super.onUpdate();
    }

    @Override
    public void onUpdateEnd() {
        super.onUpdateEnd();
        if (null != mPullDownView) {
            // Runs after every load result, success or failure, so the spinner always stops.
            mPullDownView.setRefreshing(false);
        }
    }

    @Override
    protected void showBasicLoadingView() {
        super.showBasicLoadingView();
        // INVISIBLE keeps the grid's layout space while the loading or failed view covers it.
        mGridView.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void showBasicFailedView() {
        super.showBasicFailedView();
        mGridView.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void showBasicSuccessView() {
        super.showBasicSuccessView();
        mGridView.setVisibility(View.VISIBLE);
    }

    @Override
    public void notifyData() {
        super.notifyData();
        if (null != mAdapter) {
            // a rebuilt adapter or an unbound grid needs setAdapter instead of a plain notify
            if (!mAdapter.needsRebind() && null != mGridView.getAdapter()) {
                mAdapter.notifyDataSetChanged();
            } else {
                mAdapter.updateCardList();
                mGridView.setAdapter(mAdapter);
            }
        }
    }

    @Override
    protected void setViewsData() {
        super.setViewsData();
        // The adapter is created once and reused; setPage points it at the current held page on
        // each launch or restore.
        if (mAdapter == null) {
            mAdapter = getGridviewAdapter();
        }
        mAdapter.setPage(mHoldPage);
        mGridView.setAdapter(mAdapter);
        // Headers scroll away with the grid instead of pinning to the top.
        mGridView.setAreHeadersSticky(false);
    }

    protected abstract ComicChapterAdapter getGridviewAdapter();

    /** Whether the screen took the back key itself; by default it does not. */
    public boolean onBackPress() {
        return false;
    }
}
