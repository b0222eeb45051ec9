/*
 * Drives the find-page list from two sources that share mHoldPage. onViewCreated starts a
 * background read of the first cached page and a network load together. Cached results return on
 * mHandler as message 32000002 carrying the page index, the row count and a FindHomePage, and
 * handleNewData copies or appends them into mHoldPage. Server cards replace cached ones, while a
 * first cached page that arrives after them is dropped. Load-more always reads the database after
 * the last shown card, and a request made during a first-page load waits in mLoadMoreAsked until
 * onUpdateEnd.
 */
package com.qq.reader.module.findpage.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.qq.reader.common.readertask.ReaderTaskHandler;
import com.qq.reader.common.readertask.ordinal.ReaderShortTask;
import com.qq.reader.module.bookstore.qnative.page.impl.NativePageBase;
import com.qq.reader.module.findpage.data.FindPageCardDbHelper;
import com.qq.reader.module.findpage.page.FindHomePage;
import com.ixlefen.fangtang.R;

import java.util.List;

/**
 * The find page: the cards cached from the last visit show first (a database load), the server's
 * cards replace them, and load-more reads the next cached cards after the last one shown.
 */
public class FindPageFragment extends FindNativeCommonSwipeRefreshListFragment {
    /**
     * Set when load-more is asked during a first-page load. onUpdateEnd clears it and runs the
     * deferred loadNextDbData.
     */
    private boolean mLoadMoreAsked;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initRefreshBundle();
        // Row id "-1" reads from the first cached row. Page index 1 marks the result as a first
        // page, which handleMessageImp may drop.
        loadDbPage("-1", 1);
        // Marked before the network request, so a load-more tapped meanwhile is deferred instead
        // of reading after a card that may still be replaced.
        isNetLoading = true;
        tryObtainDataWithNet(false, false);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.findpage_fragment_layout;
    }

    @Override
    protected String getListViewCrashTag() {
        return "FindPageFragment";
    }

    @Override
    public void onUpdate() {
        isNetLoading = true;
        super.onUpdate();
    }

    @Override
    protected boolean handleMessageImp(Message msg) {
        // arg1 is the page index that loadDbPage put in the message. Only a first cached page is
        // dropped, and only once mHoldPage already holds cards, so later cached pages still
        // append.
        if (msg.what == 32000002 && msg.arg1 <= 1 && !mHoldPage.getCardList().isEmpty()) {
            // the server's cards came first: the older cached ones don't replace them
            isDBLoading = false;
            onUpdateEnd();
            return true;
        }
        return super.handleMessageImp(msg);
    }

    @Override
    protected void handleNewData(NativePageBase nativePage, int pageIndex) {
        // Skips data that already is mHoldPage, so the page is never copied or appended onto
        // itself.
        if (nativePage == mHoldPage) {
            return;
        }
        // Locks mHoldPage while its card list is replaced (first page) or extended (later pages),
        // so this runs one at a time with other code that locks it.
        synchronized (mHoldPage) {
            if (pageIndex <= 1) {
                mHoldPage.copyFrom(nativePage);
            } else {
                mHoldPage.addMore(nativePage);
            }
        }
    }

    @Override
    protected void handleFooterViewStatus(int pageIndex, int sum) {
        // A later page shorter than PAGE_SIZE means the cache has run out. With PAGE_SIZE 10, a
        // second page of 7 cards sets no-more-data, while a full 10 only stops the loading footer.
        // A short first page never ends paging here.
        if (pageIndex > 1 && sum < FindHomePage.PAGE_SIZE) {
            mXListView.setNoMoreData();
        } else {
            mXListView.stopLoadMore();
        }
    }

    @Override
    public void notifyData() {
        // the adapter keeps its own copy of the page's card list: take the new cards first
        if (mAdapter != null) {
            mAdapter.updateCardList();
        }
        super.notifyData();
    }

    @Override
    public void onUpdateEnd() {
        super.onUpdateEnd();
        // a load-more asked while the first page was loading is answered once it has come
        if (mLoadMoreAsked && canReleasePullDown()) {
            mLoadMoreAsked = false;
            loadNextDbData();
        }
    }

    @Override
    protected void loadNextDbData() {
        if (isNetLoading || isDBLoading || mHoldPage.getCardList().isEmpty()) {
            // the first page is not shown yet: there is no last card to ask after (once it is, onUpdateEnd asks)
            mLoadMoreAsked = isNetLoading || isDBLoading;
            if (!mLoadMoreAsked) {
                mXListView.stopLoadMore();
            }
            return;
        }
        super.loadNextDbData();
        // Page index 2 makes the result append; mEndCardDbID is the row id the read starts after.
        loadDbPage(mEndCardDbID, 2);
    }

    /** Reads the cached cards after afterId in the background; the result comes as 32000002. */
    private void loadDbPage(final String afterId, final int pageIndex) {
        isDBLoading = true;
        // The enter bundle is copied on this thread, so the background task builds its page from a
        // snapshot rather than from mHoldPage's own bundle.
        final Bundle bundle = new Bundle(mHoldPage.getEnterBundle());
        ReaderTaskHandler.getInstance().addTask(new ReaderShortTask() {
            @Override
            public void run() {
                super.run();
                // Runs off the main thread. It reads up to PAGE_SIZE rows after afterId and turns
                // them into cards on a fresh FindHomePage, leaving mHoldPage untouched until the
                // message is handled.
                List<FindPageCardDbHelper.CardRow> rows = FindPageCardDbHelper.getInstance()
                        .queryCards(afterId, FindHomePage.PAGE_SIZE);
                FindHomePage page = new FindHomePage(bundle);
                page.bindFragment(FindPageFragment.this);
                page.loadFromDb(rows);
                if (rows.isEmpty() && pageIndex <= 1) {
                    // nothing cached yet: the network load fills the page
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            isDBLoading = false;
                            onUpdateEnd();
                        }
                    });
                    return;
                }
                // arg2 is the number of rows read, which can exceed the number of cards built when
                // some rows fail to become cards.
                mHandler.sendMessage(Message.obtain(mHandler, 32000002, pageIndex, rows.size(), page));
            }
        });
    }

    @Override
    public Activity getFromActivity() {
        return getActivity();
    }

    @Override
    public void doFunction(Bundle bundle) {
    }
}
