/*
 * A list screen with its own header and a GeneralXListFooter that stands in for both the empty
 * page and the unavailable page. initViews wires the back button to finish the activity and
 * installs the footer; setViewsData copies the enter bundle and sets the title; handleNewData then
 * picks the footer state for each loaded page. Because the footer carries the empty page,
 * showSuccessPage always hides the base empty view and configCanPullLoadMore always keeps the
 * footer on.
 */
package com.qq.reader.module.bookstore.qnative.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.qq.reader.module.bookstore.qnative.page.impl.NativePageBase;
import com.qq.reader.module.bookstore.qnative.view.GeneralXListFooter;
import com.qq.reader.view.pullupdownlist.XListViewFooter;
import com.ixlefen.fangtang.R;

/**
 * A list screen with its own title bar (back button and title from the enter bundle's
 * LOCAL_STORE_IN_TITLE) and a {@link GeneralXListFooter} that also shows the empty page and the
 * "service unavailable" page. Subclasses pick the footer's texts, say when a loaded page counts as
 * unavailable and may add a scroll listener.
 */
public abstract class NativeGeneralRefreshListFragment extends NativePageFragmentforOther {
    protected TextView mTitleView;
    /** The enter bundle of the held page (the same as enterBundle). */
    protected Bundle mEnterBundle;

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        mTitleView = (TextView) view.findViewById(R.id.profile_header_title);
        View back = view.findViewById(R.id.profile_header_left_back);
        if (back != null) {
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Activity activity = getActivity();
                    if (activity != null) {
                        activity.finish();
                    }
                }
            });
        }
        if (mXListView != null) {
            // The footer is built once, here, so its pagination setting comes from
            // supportPagination as mHoldPage stands when the views are made; later pages change
            // only the footer's state.
            mXListView.setXListFooter(new GeneralXListFooter(getActivity(), createFooterParams()));
            AbsListView.OnScrollListener listener = createCustomScrollListener();
            if (listener != null) {
                mXListView.setOnScrollListener(listener);
            }
        }
    }

    @Override
    protected void setViewsData() {
        super.setViewsData();
        mEnterBundle = enterBundle;
        // Without LOCAL_STORE_IN_TITLE in the bundle, the title keeps whatever the layout gives
        // it.
        if (mTitleView != null && mEnterBundle != null && mEnterBundle.getString("LOCAL_STORE_IN_TITLE") != null) {
            mTitleView.setText(mEnterBundle.getString("LOCAL_STORE_IN_TITLE"));
        }
    }

    /** Whether the list pages (the new footer style). */
    protected boolean supportPagination() {
        // True when no page is held yet, so a footer made before the first load assumes the list
        // pages.
        return mHoldPage == null || mHoldPage.canLoadMore();
    }

    protected GeneralXListFooter.FooterConfig createFooterParams() {
        return new GeneralXListFooter.FooterConfig(supportPagination());
    }

    /** Whether the loaded page says its content is unavailable (the footer then says so). */
    protected boolean handleUnAvailableData(NativePageBase page) {
        return false;
    }

    /** A listener for the list's scrolling; null for none. */
    protected AbsListView.OnScrollListener createCustomScrollListener() {
        return null;
    }

    @Override
    protected Boolean configCanPullLoadMore() {
        // the footer also shows the empty and unavailable pages, so it is always there
        return Boolean.TRUE;
    }

    @Override
    protected void handleNewData(NativePageBase page, boolean isFromNet) {
        super.handleNewData(page, isFromNet);
        if (mXListView == null) {
            return;
        }
        // Checked in this order: unavailable closes the footer, then an empty list shows the empty
        // state, then a last page shows no more data, and only otherwise the footer offers more;
        // e.g. a page that is both empty and unavailable shows as unavailable.
        if (handleUnAvailableData(page)) {
            mXListView.setFooterClosed();
        } else if (mHoldPage.isListEmpty()) {
            mXListView.setNoMoreData();
            mXListView.getXListFooter().setState(XListViewFooter.STATE_EMPTY);
        } else if (!mHoldPage.hasNextPage()) {
            mXListView.setNoMoreData();
        } else {
            mXListView.setFooterLoadMore();
        }
    }

    @Override
    public void showSuccessPage() {
        super.showSuccessPage();
        // the footer shows the empty page
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
    }
}
