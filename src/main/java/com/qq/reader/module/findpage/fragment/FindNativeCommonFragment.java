/*
 * Base fragment for find-page lists. It loads a NativePage through NativePageManager and reacts to
 * results posted back to mHandler. A load starts from onUpdate (pull refresh) or reLoadData
 * (retry), and handleMessageImp routes completion messages to onLoadSuccess or onLoadFailed. Those
 * clear the loading flags, let the subclass merge data and set the footer, and switch between the
 * success, loading and failed views through overridable hooks. The load, retry and load-more paths
 * use mHoldPage, which initRefreshBundle may create before the load.
 */
package com.qq.reader.module.findpage.fragment;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qq.reader.activity.ReaderBaseFragment;
import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.module.bookstore.qnative.NativePageManager;
import com.qq.reader.module.bookstore.qnative.page.NativePage;
import com.qq.reader.module.bookstore.qnative.page.impl.NativePageBase;
import com.qq.reader.module.findpage.card.callback.FindPageCardCallback;
import com.qq.reader.module.findpage.card.interfaces.FindPageTopCard;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.ixlefen.fangtang.R;

public abstract class FindNativeCommonFragment extends ReaderBaseFragment {

    /**
     * The log tag comes from the runtime subclass name, so log lines name the concrete fragment.
     */
    protected final String TAG = getClass().getSimpleName();

    protected View mRootView;

    //数据操作区共用数据
    public NativePage mHoldPage = null;

    protected View mFailedLayout = null;

    public NativePage mNextPage = null;
    /**
     * The two loading flags are cleared by their completion messages and together decide
     * canReleasePullDown.
     */
    public boolean isDBLoading = false;
    public boolean isNetLoading = false;

    /**
     *框架是否具备显示的资格
     */
    protected boolean mIsFrameworkReady = false;

    /**
     * DB id of the last non-pinned card, recorded by loadNextDbData; it keeps "-1" until one is
     * found.
     */
    protected String mEndCardDbID = "-1";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated with attachToRoot false so the container attaches it; initViews wires the
        // failed layout before the view is returned.
        mRootView = inflater.inflate(getLayoutResId(), container, false);
        initViews(mRootView);

        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops pending load results so no message is handled after the fragment is destroyed.
        mHandler.removeCallbacksAndMessages(null);
    }

    protected void initViews(View rootView) {
        // The failed layout is optional; when it is present, tapping it retries through
        // reLoadData.
        mFailedLayout = rootView.findViewById(R.id.loading_failed_layout);//普通的失败页
        if (mFailedLayout != null) {
            mFailedLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FindNativeCommonFragment.this.reLoadData();
                }
            });
        }
    }


    @Override
    protected boolean handleMessageImp(Message msg) {
        switch (msg.what) {
            case 500000:
            // Both network-complete codes are handled as page index 1 with sum 0, unlike the DB
            // messages, which carry these values in arg1 and arg2.
            case 500001: {//从网络加载数据完成
                isNetLoading = false;
                NativePageBase nativePage = ((NativePageBase) msg.obj);
                onLoadSuccess(nativePage, 1, 0);
                return true;
            }
            case 500004: //网络加载失败
                isNetLoading = false;
                NativePageBase nativePage = ((NativePageBase) msg.obj);
                onLoadFailed(nativePage);
                return true;
            case 500005: //网络点击加载更多的接口
                onLoadMore();
                return true;
            // A partial refresh reuses the DB completion path and takes the page index and sum
            // from arg1 and arg2.
            case 32000001: //定点刷新
            {
                isDBLoading = false;

                NativePageBase nativePage1 = ((NativePageBase) msg.obj);
                onLoadSuccess(nativePage1, msg.arg1, msg.arg2);
                return true;
            }
            case 32000002: //从数据库加载数据完成
                isDBLoading = false;
                NativePageBase nativePage2 = ((NativePageBase) msg.obj);
                onLoadSuccess(nativePage2, msg.arg1, msg.arg2);
                return true;
            default:
                return super.handleMessageImp(msg);
        }
    }

    /**
     * Any exception while merging, notifying or updating the footer switches to the failed page.
     * onUpdateEnd runs in both cases, so the pull-down spinner can still be released.
     */
    private void onLoadSuccess(NativePageBase nativePage, int pageIndex, int sum) {
        try {
            handleNewData(nativePage, pageIndex);
            notifyData();
            showSuccessPage();
            handleFooterViewStatus(pageIndex, sum);
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage());
            showFailedPage(nativePage);
        }
        //数据加载结束后的公用操作
        onUpdateEnd();

    }

    protected abstract void handleNewData(NativePageBase nativePage, int pageIndex);

    protected abstract void handleFooterViewStatus(int pageIndex, int sum);


    /**
     * 数据适配器更新
     */
    public void notifyData() {
    }

    public void refresh() {
        notifyData();
    }

    /**
     * Runs onUpdateEnd before the failed page is shown, the reverse of the order on the success
     * path.
     */
    protected void onLoadFailed(NativePageBase oldPage) {
        onUpdateEnd();
        showFailedPage(oldPage);
    }

    protected void onLoadMore() {
        loadNextDbData();
    }

    protected void loadNextDbData() {
        // Only records the last card's DB id and loads nothing. If the last card is pinned
        // (FindPageTopCard), mEndCardDbID keeps its previous value, e.g. "-1". Any other card is
        // cast to FindPageCardCallback.
        if (mHoldPage.getCardList() != null && mHoldPage.getCardList().size() > 0) {
            int nSize = mHoldPage.getCardList().size();
            BaseCard nativeCard = mHoldPage.getCardList().get(nSize - 1);
            if (!(nativeCard instanceof FindPageTopCard)) {
                mEndCardDbID = ((FindPageCardCallback) nativeCard).getCardDBId();
            }
        }
    }



    /**
     * 分页所需相关信息的封装
     */
    protected void initNextPageBundle(Bundle nextpageBundle) {
        // Stores the held page's index and the nextpage marker in the bundle for the next-page
        // load.
        nextpageBundle.putLong("KEY_PAGEINDEX", mHoldPage.getPageIndex());
        nextpageBundle.putString("URL_BUILD_PERE_SIGNAL", "nextpage");
    }


    /**
     * 下拉刷新逻辑
     */
    public void onUpdate() {
        initRefreshBundle();
        // Passing newFlow true starts the load but skips the view switch, so the pull spinner
        // keeps its state until onUpdateEnd.
        tryObtainDataWithNet(false, true);
    }

    public void onUpdateEnd() {
    }


    /**
     * 重试逻辑,对应的会通过tryObtainDataWithNet方法进行
     */
    public void reLoadData() {
        initRefreshBundle();
        // A retry marks the page with refresh action 1000 and passes newFlow false, so the view
        // changes at once to success or loading.
        mHoldPage.setRefreshAction(1000);
        tryObtainDataWithNet(false, false);
    }

    protected void initRefreshBundle() {
    }

    protected void tryObtainDataWithNet(boolean onDBLoaded, boolean newFlow) {
        // If loadPage returns true the success view shows at once, otherwise the loading view.
        // Load results come back later as messages to mHandler.
        boolean loadSuccess = NativePageManager.getInstance().loadPage(getApplicationContext(), mHoldPage, mHandler, false);
        if (newFlow) return;
        if (loadSuccess) {
            showSuccessPage();
        } else {
            showLoadingPage();
        }
    }

    public void showLoadingPage() {
        showBasicLoadingView();
    }

    protected void showBasicLoadingView() {

    }

    public void showFailedPage(@SuppressWarnings("unused") NativePageBase nativePage) {
        showBasicFailedView();
    }

    protected void showBasicFailedView() {

    }

    public void showSuccessPage() {
        showBasicSuccessView();
    }

    protected void showBasicSuccessView() { }

    protected abstract int getLayoutResId();


    /**
     * The pull-down spinner may be released only once neither the DB load nor the network load is
     * pending.
     */
    protected boolean canReleasePullDown() {
        return !isDBLoading && !isNetLoading;
    }


    public boolean isFrameworkReady() {
        return mIsFrameworkReady;
    }
}
