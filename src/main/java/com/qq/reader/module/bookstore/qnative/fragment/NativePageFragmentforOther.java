/*
 * Shows a NativePage's cards in an XListView inside a pull-down refresh layout. Either the page
 * itself is handed in under LOCAL_STORE_HOLD_PAGE, or only its enter bundle is taken from
 * key_data. init wires pull-down to onUpdate and the list end to loadNextPage, and setViewsData
 * binds the adapter to mHoldPage. Next pages load one at a time through mNextPage and
 * mCurPageStatus: loadNextPage starts one, handleNewData merges it into mHoldPage, onLoadFailed
 * drops it, and onDestroy cancels both loads.
 */
package com.qq.reader.module.bookstore.qnative.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qq.reader.common.widget.SwipeRefreshLayout;
import com.qq.reader.module.bookstore.qnative.BookClubJump;
import com.qq.reader.module.bookstore.qnative.NativePageFactory;
import com.qq.reader.module.bookstore.qnative.NativePageManager;
import com.qq.reader.module.bookstore.qnative.adapter.ComicChapterAdapter;
import com.qq.reader.module.bookstore.qnative.page.NativePage;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.impl.NativePageBase;
import com.qq.reader.view.EmptyView;
import com.qq.reader.view.pullupdownlist.XListView;
import com.ixlefen.fangtang.R;

import java.util.HashMap;

/**
 * The fragment that shows a native page as a list of its cards: pull down to refresh, scroll to
 * the end for the next page (when the page pages), an empty view when the page has no cards and
 * the failed view when the load fails.
 */
public class NativePageFragmentforOther extends NativeCommonFragment {
    /** The enter bundle of the held page. */
    protected Bundle enterBundle;
    /**
     * Built by loadNextPage from a copy of the held page's enter bundle, so the held page's own
     * bundle is not changed.
     */
    protected Bundle mNextBundle;
    /** 0 idle, 1 a next page is loading. */
    protected int mCurPageStatus = 0;
    protected View root;
    protected View rl_parentLayout;
    protected XListView mXListView;
    protected SwipeRefreshLayout mPullDownView;
    protected EmptyView emptyView;
    protected ComicChapterAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Runs before super.onCreateView so that enterBundle and a handed-in mHoldPage are ready
        // for the base class's view setup.
        enterBundle = findEnterBundle();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    private Bundle findEnterBundle() {
        HashMap<String, Object> map = getHashArguments();
        if (map == null) {
            return null;
        }
        Object page = map.get("LOCAL_STORE_HOLD_PAGE");
        if (page instanceof NativePage) {
            // held from the start: the views set up in onCreateView (the empty view) read it
            mHoldPage = (NativePage) page;
            return ((NativePage) page).getEnterBundle();
        }
        // Any other type under key_data, or no argument map at all, yields null; setViewsData then
        // falls back to mHoldPage's own enter bundle.
        Object bundle = map.get("key_data");
        return bundle instanceof Bundle ? (Bundle) bundle : null;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.native_page_list_fragment;
    }

    @Override
    protected void initViews(View rootview) {
        super.initViews(rootview);
        init(rootview);
    }

    /**
     * Every view is looked up by id and may be absent from a subclass layout; its field then stays
     * null and its listener is skipped, hence the null checks elsewhere.
     */
    protected void init(View view) {
        root = view;
        rl_parentLayout = view.findViewById(R.id.rl_parentLayout);
        mPullDownView = (SwipeRefreshLayout) view.findViewById(R.id.pull_down_list);
        mXListView = (XListView) view.findViewById(R.id.list_layout);
        emptyView = (EmptyView) view.findViewById(R.id.empty_view);
        if (mPullDownView != null) {
            mPullDownView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    onUpdate();
                }
            });
        }
        if (mXListView != null) {
            mXListView.setXListViewListener(new XListView.LoadListener() {
                @Override
                public void onLoadMore() {
                    loadNextPage();
                }
            });
        }
        if (emptyView != null) {
            configEmptyView();
        }
        setXlistViewOnScrollListener();
    }

    /** Whether scrolling to the end loads the next page; null leaves it to the page. */
    protected Boolean configCanPullLoadMore() {
        return null;
    }

    /** Sets the empty view's texts and image; the default keeps the view's own. */
    protected void configEmptyView() {
    }

    protected void setXlistViewOnScrollListener() {
    }

    @Override
    protected void setViewsData() {
        super.setViewsData();
        // mHoldPage is dereferenced here and below without a check, so a page must be held before
        // the views get their data.
        if (enterBundle == null) {
            enterBundle = mHoldPage.getEnterBundle();
        }
        // The adapter is made once but set to the current mHoldPage on every call, so a replaced
        // page is shown.
        if (mAdapter == null) {
            mAdapter = new ComicChapterAdapter(getActivity());
        }
        mAdapter.setPage(mHoldPage);
        if (mXListView != null) {
            mXListView.setAdapter(mAdapter);
            // A non-null answer from configCanPullLoadMore wins over the page; e.g.
            // NativePageFragmentForCanLoadMore turns load-more on even when canLoadMore is false.
            Boolean canLoadMore = configCanPullLoadMore();
            mXListView.setPullLoadEnable(canLoadMore != null ? canLoadMore : mHoldPage.canLoadMore());
        }
        if (mPullDownView != null) {
            mPullDownView.setEnabled(mHoldPage.isRefreshable());
        }
    }

    @Override
    protected void handleNewData(NativePageBase page, boolean isFromNet) {
        // Only the pending next page is merged, and never into itself; clearing mNextPage and the
        // status lets the next scroll to the end load again.
        if (page == mNextPage && page != mHoldPage) {
            mHoldPage.addMore(page);
            mNextPage = null;
            mCurPageStatus = 0;
            if (mXListView != null) {
                mXListView.stopLoadMore();
            }
        }
        if (mXListView != null && mHoldPage.hasData()) {
            if (!mHoldPage.hasNextPage()) {
                mXListView.setNoMoreData();
            } else {
                // the end reached before the page came (its first layout) found nothing more: ask again
                mXListView.setFooterLoadMore();
            }
        }
    }

    @Override
    protected void onLoadFailed(NativePageBase page) {
        // A failed next page resets the paging state and shows the footer's failure, keeping the
        // held page on screen; only other failures reach the base failure handling.
        if (page == mNextPage && page != mHoldPage) {
            mNextPage = null;
            mCurPageStatus = 0;
            if (mXListView != null) {
                mXListView.showLoadFailed();
            }
            onUpdateEnd();
            return;
        }
        super.onLoadFailed(page);
    }

    @Override
    protected void onLoadMore() {
        loadNextPage();
    }

    /** Loads the page after the held one (once at a time), or says there is no more. */
    public void loadNextPage() {
        // Status 1 means a next page is already loading, so repeated load-more calls are dropped
        // until that load ends.
        if (mCurPageStatus != 0 || mHoldPage == null) {
            return;
        }
        if (!mHoldPage.hasNextPage()) {
            if (mXListView != null) {
                mXListView.setNoMoreData();
            }
            return;
        }
        // e.g. with getNextPageIndex 3, the copy carries KEY_PAGEINDEX 3 and the next-page signal,
        // and the factory builds the page from it.
        mNextBundle = new Bundle(mHoldPage.getEnterBundle());
        mNextBundle.putLong("KEY_PAGEINDEX", mHoldPage.getNextPageIndex());
        mNextBundle.putString("URL_BUILD_PERE_SIGNAL", "nextpage");
        mNextPage = NativePageFactory.getInstance().createPage(mNextBundle, this);
        if (mNextPage == null) {
            return;
        }
        // Set only once a page exists; if the factory returns null, the status stays 0 and a later
        // scroll may try again.
        mCurPageStatus = 1;
        NativePageManager.getInstance().loadPage(getApplicationContext(), mNextPage, mHandler, false);
    }

    @Override
    public void notifyData() {
        super.notifyData();
        if (mAdapter == null || mXListView == null) {
            return;
        }
        // The adapter is set again when it asks for a rebind, when the list has none, or when
        // mHoldPage was replaced; otherwise notifyDataSetChanged refreshes the rows in place.
        if (mAdapter.needsRebind() || mXListView.getAdapter() == null || mAdapter.getPage() != mHoldPage) {
            mAdapter.setPage(mHoldPage);
            mXListView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showSuccessPage() {
        super.showSuccessPage();
        if (emptyView != null) {
            // The empty view shows only when a page is held and has no data.
            emptyView.setVisibility(mHoldPage != null && !mHoldPage.hasData() ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected void showBasicFailedView() {
        super.showBasicFailedView();
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
    }

    /** Loads the page again without the user pulling (a tab tapped again ...); delay shows the spinner first. */
    public void refreshWithoutPulldown(boolean delay) {
        if (mXListView != null) {
            mXListView.setSelection(0);
        }
        // delay only shows the spinner early; the load itself starts at once through reRefresh.
        if (delay && mPullDownView != null) {
            mPullDownView.setRefreshing(true);
        }
        reRefresh();
    }

    /** Loads the page again from the server, keeping what it shows meanwhile. */
    protected void reRefresh() {
        onUpdate();
    }

    public void hideLoadingPage() {
        if (mLoadingProgress != null) {
            mLoadingProgress.setVisibility(View.GONE);
        }
    }

    @Override
    public void onUpdateEnd() {
        super.onUpdateEnd();
        if (mPullDownView != null) {
            mPullDownView.setRefreshing(false);
        }
        // Runs after every load end, so pull-down again follows the page's isRefreshable.
        onLoadFinished();
    }

    /** A load has ended (with data or failed): pull-down refresh is as the page allows again. */
    public void onLoadFinished() {
        if (mHoldPage != null) {
            configCanPullDownRefresh(mHoldPage.isRefreshable());
        }
    }

    /** Whether pulling down reloads the page. */
    protected void configCanPullDownRefresh(boolean canPull) {
        if (mPullDownView != null) {
            mPullDownView.setEnabled(canPull);
        }
    }

    @Override
    public void onDestroy() {
        // loads still running report to nobody
        NativePageManager.getInstance().cancelPageTask(mHoldPage);
        NativePageManager.getInstance().cancelPageTask(mNextPage);
        if (mHoldPage != null) {
            for (BaseCard card : mHoldPage.getCardList()) {
                card.onCardShouldDestroy();
            }
        }
        super.onDestroy();
    }

    /** The host screen is closing. */
    public void onActivityFinish() {
    }

    /** Function 4 with need_reload loads the page again, keeping what it shows meanwhile. */
    @Override
    public void doFunction(Bundle bundle) {
        // Function 4 stops here whatever its flags: without need_reload, or with no page held, it
        // does nothing and never reaches the base doFunction.
        if (bundle != null && bundle.getInt(BookClubJump.KEY_FUNCTION_TYPE, 0) == 4) {
            if (bundle.getBoolean("need_reload") && mHoldPage != null) {
                tryObtainDataWithNet(false, true);
            }
            return;
        }
        super.doFunction(bundle);
    }
}
