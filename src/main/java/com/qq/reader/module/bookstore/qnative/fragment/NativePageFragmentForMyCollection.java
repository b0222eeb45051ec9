/*
 * Shows collected book lists or subjects as a native card page that loads more when pulled, with
 * NativePageFactory building pages and NativePageManager loading them through the shared mHandler.
 * tryObtainDataWithNet starts the first load and shows cached data at once, or the loading view
 * otherwise. loadNextPage builds each follow-up page from a copy of the entry bundle. doFunction
 * removes one card by id from mHoldPage and pushes the changed list through mAdapter. init picks
 * the empty-view texts from the entry action tag.
 */
package com.qq.reader.module.bookstore.qnative.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.module.bookstore.qnative.NativePageFactory;
import com.qq.reader.module.bookstore.qnative.NativePageManager;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.listener.EventListener;
import com.ixlefen.fangtang.R;

import java.util.List;

public class NativePageFragmentForMyCollection extends NativePageFragmentforOther implements EventListener {
    @Override
    protected Boolean configCanPullLoadMore() {
        return true;
    }

    // Removes the card whose id is passed in the bundle and refreshes the list.
    @Override
    public void doFunction(Bundle bd) {
        // The id arrives under the key_data key; an empty or missing id leaves the list as it is.
        String cardId = bd.getString("key_data");
        if (!TextUtils.isEmpty(cardId)) {
            List<BaseCard> list = this.mHoldPage.getCardList();
            for (int i = 0; i < list.size(); i++) {
                if (cardId.equals(list.get(i).getCardId())) {
                    // Only the first card with a matching id is removed, and the method returns
                    // right after, so the loop never continues over shifted indexes.
                    list.remove(i);
                    this.mAdapter.setPage(this.mHoldPage);
                    this.mAdapter.updateCardList();
                    // The adapter is notified through runOnUiThread, so the list view refreshes on
                    // the UI thread whichever thread called doFunction.
                    getFromActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            NativePageFragmentForMyCollection.this.mAdapter.notifyDataSetChanged();
                        }
                    });
                    return;
                }
            }
        }
    }

    @Override
    protected void tryObtainDataWithNet(boolean isError, boolean isLoadMore) {
        // The load starts on every call, including load-more calls, and its result is taken as
        // whether cached data is available.
        boolean hasCache = NativePageManager.getInstance().loadPage(getApplicationContext(), this.mHoldPage, this.mHandler, false);
        if (!isLoadMore) {
            if (hasCache) {
                notifyData();
                hideLoadingPage();
                return;
            }
            showLoadingPage();
        }
    }

    @Override
    public void loadNextPage() {
        if (this.mCurPageStatus == 0) {
            if (this.mHoldPage.hasNextPage()) {
                if (this.mNextBundle == null) {
                    this.mNextBundle = new Bundle(this.enterBundle);
                }
                long pi = this.mHoldPage.getNextPageIndex();
                // A zero index leaves the bundle without the page index and the nextpage signal.
                if (pi != 0) {
                    this.mNextBundle.putLong("KEY_PAGEINDEX", pi);
                    this.mNextBundle.putString("URL_BUILD_PERE_SIGNAL", "nextpage");
                }
                this.mNextPage = NativePageFactory.getInstance().createPage(this.mNextBundle, this);
                // The status is set to 1 before the request starts, so later calls do nothing
                // while it stays 1.
                this.mCurPageStatus = 1;
                this.mNextPage.setRequestType(1001);
                NativePageManager.getInstance().loadPage(getApplicationContext(), this.mNextPage, this.mHandler, false);
            } else if (this.mXListView != null) {
                this.mXListView.setNoMoreData();
            }
        }
    }

    @Override
    protected void init(View contentView) {
        super.init(contentView);
        String actionTag = this.enterBundle.getString("KEY_ACTIONTAG");
        this.emptyView.setImageResource(R.drawable.empty04);
        // Only the book-list tag gets a button, which opens the first tab of the book list square;
        // tags other than subject keep the default texts.
        if ("myCollection_bookList".equals(actionTag)) {
            this.emptyView.setMode(4).setButtonText("去书单广场逛逛").setTitle("暂无收藏的书单").setContent((CharSequence) null);
            this.emptyView.setButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        URLCenter.excuteURL(NativePageFragmentForMyCollection.this.getFromActivity(), "uniteqqreader://nativepage/booklist/booklistSquare?tabIndex=0");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else if ("myCollection_subject".equals(actionTag)) {
            this.emptyView.setMode(1).setTitle("暂无收藏的专题").setContent((CharSequence) null);
        }
        this.rl_parentLayout.setBackgroundColor(getResources().getColor(R.color.white));
    }
}
