/*
 * Base find-page fragment that shows the held page in an XListView inside a SwipeRefreshLayout,
 * fed by a ComicChapterAdapter. A swipe calls onUpdate, and the list's load-more posts message
 * 500005, which the parent routes to onLoadMore. The parent's view hooks are mapped onto the
 * spinner, the failed layout and the list's visibility. initRefreshBundle creates mHoldPage and
 * the adapter on first use, so the first refresh or retry also sets up the list.
 */
package com.qq.reader.module.findpage.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AbsListView;

import com.qq.reader.ReaderApplication;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.core.listener.PauseOnScrollListener;
import com.qq.reader.common.widget.SwipeRefreshLayout;
import com.qq.reader.module.bookstore.qnative.NativePageFactory;
import com.qq.reader.module.bookstore.qnative.adapter.ComicChapterAdapter;
import com.qq.reader.module.bookstore.qnative.listener.CombinedScrollListener;
import com.qq.reader.module.bookstore.qnative.listener.EventListener;
import com.qq.reader.module.findpage.view.FindPageXListViewFooter;
import com.qq.reader.view.pullupdownlist.XListView;
import com.ixlefen.fangtang.R;

public abstract class FindNativeCommonSwipeRefreshListFragment extends FindNativeCommonFragment implements EventListener {

    protected SwipeRefreshLayout mPullDownView;

    protected XListView mXListView = null;
    protected ComicChapterAdapter mAdapter;
    /**
     * Page index written into the enter bundle on every refresh; it starts at 1.
     */
    public int refresh_pageIndex = 1;

    @Override
    protected void initViews(View rootView) {
        super.initViews(rootView);

        mPullDownView = (SwipeRefreshLayout)rootView.findViewById(R.id.pull_down_list);
        mXListView = (XListView)rootView.findViewById(R.id.list_layout);
        // The layout must contain both views, since initListViews uses them directly.
        initListViews(rootView);
    }

    protected void initListViews(View rootView) {
        mPullDownView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A swipe starts the reload and then reports the refresh stat; onUpdateEnd clears
                // the spinner later.
                onUpdate();
                doStatRefresh();
            }
        });
        mXListView.setCrashTag(getListViewCrashTag());
        mXListView.setPullRefreshEnable(true);
        mXListView.setPullLoadEnable(true);

        mXListView.setXListFooter(new FindPageXListViewFooter(getActivity()));
        mXListView.setXListViewListener(new XListView.LoadListener() {
            @Override
            public void onLoadMore() {
                // Load-more goes through the handler instead of a direct call, so it runs after
                // messages that are already queued.
                mHandler.sendEmptyMessage(500005);
            }
        });

        // Combines the pause-on-scroll image listener with the optional listener a subclass
        // supplies.
        mXListView.setOnScrollListener(new CombinedScrollListener(createPauseScrollListener(), createCustomScrollListener()));
    }

    abstract protected String getListViewCrashTag();

    protected void doStatRefresh() {
    }

    @Override
    public void onUpdate() {
        if(mPullDownView != null && mHoldPage != null){
            // Marks a pull refresh (1001) only when the refresh view exists and a page is already
            // held. The first refresh, before mHoldPage exists, goes out unmarked.
            mHoldPage.setRefreshAction(1001);//标记为下拉刷新
        }
        super.onUpdate();
    }

    @Override
    public void onUpdateEnd(){
        super.onUpdateEnd();
        // The spinner stays on while either the DB load or the network load is still in flight.
        if(mPullDownView != null && canReleasePullDown()){
            mPullDownView.setRefreshing(false);
        }
    }

    @Override
    protected void showBasicLoadingView() {
        if(mPullDownView != null){
            mPullDownView.setRefreshing(true);
        }
        if(mFailedLayout != null){
            mFailedLayout.setVisibility(View.GONE);
        }
        // The list is made INVISIBLE, not GONE, so it keeps its layout space while loading.
        mXListView.setVisibility(View.INVISIBLE);

    }

    @Override
    protected void showBasicFailedView() {
        if(mPullDownView != null){
            mPullDownView.setRefreshing(false);
        }

        // A missing adapter counts as not empty. The failed layout replaces the list only when an
        // adapter exists with no rows; otherwise the data already shown stays visible.
        final boolean isEmpty = mAdapter != null && mAdapter.getCount() <= 0;
        if(isEmpty) {
            if (mFailedLayout != null) {
                mFailedLayout.setVisibility(View.VISIBLE);
            }
            mXListView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void showBasicSuccessView() {
        if(mPullDownView != null && canReleasePullDown()){
            mPullDownView.setRefreshing(false);
        }
        if(mFailedLayout != null){
            mFailedLayout.setVisibility(View.GONE);
        }
        mXListView.setVisibility(View.VISIBLE);
    }

    @Override
    public void notifyData() {
        if(mAdapter != null) {
            // Rebinds when the adapter asks for it or the list has no adapter yet; otherwise a
            // change notification is enough.
            if (mAdapter.needsRebind() || mXListView.getAdapter() == null) {
                mXListView.setAdapter(mAdapter);
            }else{
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 数据适配器配置数据
     */
    protected void setViewsData() {
        // Falls back to the application context when the fragment has no activity.
        if(mAdapter == null){
            FragmentActivity activity = getActivity();
            if(activity != null){
                mAdapter = new ComicChapterAdapter(activity);
            }
            else{
                mAdapter = new ComicChapterAdapter(ReaderApplication.getApplicationImp());
            }
        }
        // The footer flag is set before setAdapter, which is called every time, even when the
        // adapter already existed.
        mAdapter.setPage(mHoldPage);
        mXListView.setShowFooter(showFooter());
        mXListView.setAdapter(mAdapter);
    }

    protected boolean showFooter() {
        return true;
    }

    @Override
    protected void initRefreshBundle() {
        // With a page and an enter bundle, only the page index is updated. Otherwise a
        // Find_HomePage page is created with this fragment as its event listener and bound to the
        // list. This also replaces a held page that has no enter bundle.
        if(mHoldPage != null && mHoldPage.getEnterBundle() != null) {
            mHoldPage.getEnterBundle().putInt("pageIndex", refresh_pageIndex);
        }else{
            Bundle b = new Bundle();
            b.putString("KEY_JUMP_PAGENAME", "Find_HomePage");
            b.putInt("pageIndex", refresh_pageIndex);
            mHoldPage = NativePageFactory.getInstance().createPage(b, this);
            setViewsData();
        }
    }

    private PauseOnScrollListener createPauseScrollListener(){
        return new PauseOnScrollListener(ImageLoader.getInstance(this).getLoader(), true, true);
    }

    protected AbsListView.OnScrollListener createCustomScrollListener(){
        // Subclasses override this to add their own scroll handling, which initListViews combines
        // with the pause listener.
        return null;
    }

}
