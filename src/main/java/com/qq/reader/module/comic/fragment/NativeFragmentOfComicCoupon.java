/*
 * Shows the user's comic coupon list as a swipe-refresh list page with a back button, a title
 * taken from the enter bundle and a coupon footer. loadPage requests data over the network. Each
 * result is either appended to the held page or replaces its data, and after a success the footer
 * shows the complete, load-more or failed state. The list reloads on every resume except the
 * first, and when doFunction receives function type 4.
 */
package com.qq.reader.module.comic.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.qq.reader.module.bookstore.qnative.fragment.NativeCommonSwipeRefreshListFragment;
import com.qq.reader.module.bookstore.qnative.page.impl.NativePageBase;
import com.qq.reader.module.comic.views.ComicCouponXListFooter;
import com.ixlefen.fangtang.R;

/**
 * 我的漫画券
 */
public class NativeFragmentOfComicCoupon extends NativeCommonSwipeRefreshListFragment {
    protected TextView mTitleView;
    /**
     * Lets onResume skip the first resume, so only later resumes reload the list.
     */
    private boolean firstResume = true;

    @Override
    protected String getListViewCrashTag() {
        return null;
    }

    @Override
    protected void initViews(View root) {
        super.initViews(root);
        View backView = root.findViewById(com.ixlefen.fangtang.R.id.profile_header_left_back);
        if (null != backView) {
            backView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Finishes the activity only when onBackPress does not handle the press.
                    if (!onBackPress()) {
                        getActivity().finish();
                    }
                }
            });
        }
        mTitleView = (TextView) root.findViewById(R.id.profile_header_title);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (firstResume) {
            firstResume = false;
        } else {
            onUpdate();
        }
    }

    @Override
    public void doFunction(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        // Type 4 triggers a reload; a missing key reads as 0 and, like any other type, is ignored.
        int type = bundle.getInt("function_type");
        switch (type) {
            case 4:
                onUpdate();
                break;
            default:
                break;
        }
    }

    @Override
    protected void initListViews(View root) {
        super.initListViews(root);
        mXListView.setXListFooter(new ComicCouponXListFooter(mXListView.getContext()));
        mXListView.setBackgroundColor(getResources().getColor(R.color.comic_coupon_list_bg));
    }

    @Override
    protected void setViewsData() {
        super.setViewsData();
        // The title view keeps its layout text when the bundle has no non-empty title.
        String title = mHoldPage.getEnterBundle().getString("LOCAL_STORE_IN_TITLE");
        if (!TextUtils.isEmpty(title)) {
            mTitleView.setText(title);
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.nativebookstore_common_list_fragment;
    }

    @Override
    protected void handleNewData(NativePageBase holdPage, boolean isSwipeRefreshing) {
        // Load-more results are appended to the held page; any other result replaces its data.
        if (holdPage.isLoadMore()) {
            mHoldPage.addMore(holdPage);
        } else {
            mHoldPage.replaceData(holdPage);
        }
    }

    @Override
    public void showSuccessPage() {
        super.showSuccessPage();
        // The last-page check takes priority over hasNextPage; when neither holds, the footer
        // shows a load-more failure.
        if (mHoldPage.isLastPage()) {
            mXListView.showLoadComplete();
        } else if (mHoldPage.hasNextPage()) {
            mXListView.resetLoadMore();
        } else {
            mXListView.showLoadMoreFailed();
        }
    }

    @Override
    public void showFailedPage(NativePageBase failedPage) {
        // A failure replaces the screen only while the adapter is empty; when items are already
        // shown, the list stays and the failed page is not displayed.
        if (mAdapter != null && mAdapter.getCount() == 0) {
            super.showFailedPage(failedPage);
        }
    }

    @Override
    protected void loadPage() {
        tryObtainDataWithNet(false, false);
    }

}
