/*
 * Adds two steps to the page list: refreshBundleWithFilter swaps in the filtered enter bundle, and
 * handleNewData, after the base handling, passes the held ranking page's data to the host screen.
 */
package com.qq.reader.module.bookstore.qnative.fragment;

import android.app.Activity;
import android.os.Bundle;

import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.module.bookstore.qnative.page.impl.CommentSquareActRankPage;
import com.qq.reader.module.bookstore.qnative.page.impl.NativePageBase;

/**
 * A tab of the comment-square heat ranking. Each load hands the tab's rank types (NativePageData)
 * to the screen as message 1000 (arg1 1: mark the shown type in the filter).
 */
public class NativePageFragmentForActRank extends NativePageFragmentforOther {

    /** The enter bundle of the filtered page (the screen installs the new page on mHoldPage). */
    public void refreshBundleWithFilter(Bundle bundle) {
        enterBundle = bundle;
    }

    @Override
    protected void handleNewData(NativePageBase page, boolean isFromNet) {
        super.handleNewData(page, isFromNet);
        Activity activity = getActivity();
        // Only the held page posts, so a next page merged into it sends nothing of its own;
        // nothing is sent when the host is not a ReaderBaseActivity.
        if (page instanceof CommentSquareActRankPage && page == mHoldPage && activity instanceof ReaderBaseActivity) {
            ((ReaderBaseActivity) activity).getHandler()
                    .obtainMessage(1000, 1, 0, ((CommentSquareActRankPage) page).getNativePageData()).sendToTarget();
        }
    }
}
