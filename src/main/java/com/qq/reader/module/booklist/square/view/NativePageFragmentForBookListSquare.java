/*
 * A list fragment for one square tab that keeps the sort filter in its request bundle and reloads
 * with it. Before a network fetch and before each next-page request, it copies the activity's
 * current sort model into the bundle under "searchParams", so every page of a tab is requested
 * with the same filters. The activity writes a new model with addSerializableToBundle and then
 * calls refreshWithoutPulldown. doFunction drops the card whose id matches key_booklist_id from
 * the held page and redraws the list.
 */
package com.qq.reader.module.booklist.square.view;

import android.os.Bundle;

import com.qq.reader.ReaderApplication;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.module.bookstore.qnative.NativePageFactory;
import com.qq.reader.module.bookstore.qnative.NativePageManager;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.fragment.NativePageFragmentforOther;
import com.qq.reader.module.bookstore.qnative.listener.EventListener;
import com.ixlefen.fangtang.R;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public class NativePageFragmentForBookListSquare extends NativePageFragmentforOther implements EventListener {

    public void addSerializableToBundle(String key, Serializable model) {
        // enterBundle is the bundle that later fetches and the next-page copy are built from.
        enterBundle.putSerializable(key, model);
    }

    @Override
    public void refreshWithoutPulldown(boolean delay) {
        // Nothing happens without a pull-down view or while a refresh is already running.
        if (mPullDownView == null) {
            return;
        }
        if (!mPullDownView.isRefreshing()) {
            // Jumps back to the top when the list is scrolled down and has rows.
            if (mXListView != null && mXListView.getFirstVisiblePosition() > 0) {
                if (mXListView.getChildCount() > 0) {
                    mXListView.setSelection(0);
                }
            }
            if (delay) {
                mPullDownView.setRefreshing(true);
            }
            // When delay is true, the refreshing state is shown and reRefresh waits 500 ms; when
            // it is false, reRefresh is posted at once. A detached fragment posts nothing.
            long delayTime = delay ? 500 : 0;
            if (!isDetached()) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        reRefresh();
                    }
                }, delayTime);
            }
        }
    }

    @Override
    protected void configEmptyView() {
        // A cache key containing "honor" gets the type 1 no-result view. All others, and a tab made
        // again from saved state (its page comes back later), get the type 0 empty view.
        String tag = mHoldPage == null ? "" : mHoldPage.getRequestUrl();
        if (tag.contains("honor")) {
            emptyView.setMode(1);
            emptyView.setImageResource(R.drawable.empty07);
            emptyView.setTitle(getApplicationContext().getString(R.string.no_result_text));
            emptyView.setContent(getApplicationContext().getString(R.string.no_result_text_1));
        } else {
            emptyView.setMode(0);
            emptyView.setImageResource(R.drawable.empty08);
            emptyView.setContent(getApplicationContext().getString(R.string.empty_page_title_content_title));
        }
    }

    @Override
    protected Boolean configCanPullLoadMore() {
        return true;
    }

    @Override
    public void loadNextPage() {
        // Only status 0 starts a load. It is set to 1 below, so further calls skip loading while
        // it stays 1.
        if (mCurPageStatus == 0) {
            if (mHoldPage.hasNextPage()) {
                // The next-page bundle is copied from enterBundle once and then reused; only its
                // page index, signal and searchParams are updated each time.
                if (mNextBundle == null) {
                    mNextBundle = new Bundle(enterBundle);
                }
                long pageIndex = mHoldPage.getNextPageIndex();
                // A next index of 0 adds neither a page index nor the nextpage signal.
                if (pageIndex != 0) {
                    mNextBundle.putLong("KEY_PAGEINDEX",
                            pageIndex);
                    mNextBundle.putString(
                            "URL_BUILD_PERE_SIGNAL",
                            "nextpage");
                }
                //更新加载下一页的请求参数
                mNextBundle.putSerializable("searchParams",
                        ((NativeBookListSquareActivity) getActivity()).getSortSelectModel());
                mNextPage = NativePageFactory.getInstance().createPage(
                        mNextBundle, this);
                mCurPageStatus = 1;
                mNextPage.setRequestType(1001);
                NativePageManager.getInstance().loadPage(
                        getApplicationContext(), mNextPage, mHandler, false);
            } else {
                if (mXListView != null) {
                    mXListView.stopLoadMore();
                }
            }
        }

        // The stat is sent on every call, even when no load starts. Its type numbers (classics 0,
        // most_new 1, most_hot 2) differ from the URL tab numbers, and other tags send no type.
        HashMap<String, String> map = new HashMap<>();
        String actionTag = enterBundle.getString("KEY_ACTIONTAG");
        if ("classics".equals(actionTag)) {
            map.put("type", "0");
        } else if ("most_new".equals(actionTag)) {
            map.put("type", "1");
        } else if ("most_hot".equals(actionTag)) {
            map.put("type", "2");
        }
        RDM.stat("event_D253", map, ReaderApplication.getApplicationImp());
    }

    @Override
    protected void tryObtainDataWithNet(boolean delay, boolean showPop) {
        // The activity's current model goes into the bundle before the superclass fetch, so a
        // reload uses the filters held by the activity.
        if (getActivity() != null && getActivity() instanceof NativeBookListSquareActivity) {
            addSerializableToBundle("searchParams",
                    ((NativeBookListSquareActivity) getActivity()).getSortSelectModel());
        }
        super.tryObtainDataWithNet(delay, showPop);
    }

    @Override
    public void doFunction(Bundle bundle) {
        // A missing id defaults to "1". Only the first matching card is removed; then the adapter
        // is given the page again and the list is redrawn.
        String listId = bundle.getString("key_booklist_id", "1");
        List<BaseCard> cards = mHoldPage.getCardList();
        for (int i = 0; i < cards.size(); i++) {
            final BaseCard card = cards.get(i);
            if (card.getCardId().equals(listId)) {
                cards.remove(card);
                mAdapter.setPage(mHoldPage);
                mXListView.invalidateViews();
                mAdapter.notifyDataSetChanged();
                break;
            }
        }
    }
}
