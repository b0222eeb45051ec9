/*
 * Base fragment for native bookstore screens. It gets a NativePage into the inherited mHoldPage,
 * has NativePageManager load it, and switches between loading, failed and content views as results
 * arrive. onCreateView inflates the subclass layout and wires the shared views. On first launch or
 * restore, initEnterData builds the page; success sets mIsFrameworkReady, binds views and starts
 * loading, and failure finishes the host activity. Load results return as handler messages through
 * handleMessageImp to onLoadSuccess or onLoadFailed, which call the subclass hook handleNewData
 * and update the views. onSaveState stores the page's enter bundle under "key_data" so
 * onRestoreState can rebuild it.
 */
package com.qq.reader.module.bookstore.qnative.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.module.bookstore.qnative.NativePageFactory;
import com.qq.reader.module.bookstore.qnative.NativePageManager;
import com.qq.reader.module.bookstore.qnative.page.NativePage;
import com.qq.reader.module.bookstore.qnative.page.impl.NativePageBase;
import com.ixlefen.fangtang.R;

import java.util.HashMap;

public abstract class NativeCommonFragment extends NativePageAutoSaveStateFragment {
    /**
     * Holds the runtime subclass's simple name, so log lines name the concrete screen rather than
     * this base class.
     */
    protected final String TAG;
    protected View mLoadingProgress;
    protected View mFailedLayout;
    protected View mRootView;

    public NativePage mNextPage;
    /**
     * Set to true only after initEnterData succeeds, on either the launch path or the restore
     * path; isFrameworkReady exposes it.
     */
    protected boolean mIsFrameworkReady;

    public NativeCommonFragment() {
        super();
        this.TAG = getClass().getSimpleName();
        this.mLoadingProgress = null;
        this.mFailedLayout = null;
        this.mNextPage = null;
        this.mIsFrameworkReady = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // attachToRoot is false because the view is returned to the framework, which attaches it
        // itself.
        mRootView = inflater.inflate(getLayoutResId(), container, false);
        initViews(mRootView);
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected void onFirstTimeLaunched() {
        super.onFirstTimeLaunched();
        // With no saved bundle, the page can come only from the hash arguments.
        if (initEnterData(null)) {
            mIsFrameworkReady = true;
            onLaunchSuccess();
        } else {
            onFirstLaunchFaild();
        }
    }

    /**
     * Does nothing when the fragment has no activity; otherwise it closes the screen, because
     * nothing can be shown without a page.
     */
    protected void onFirstLaunchFaild() {
        final Activity act = getActivity();
        if (act != null) {
            Logger.e(TAG, "onFirstTimeLaunched initEnterDataFaild");
            act.finish();
        }
    }

    @Override
    protected void onRestoreState(Bundle bundle) {
        super.onRestoreState(bundle);
        // Reads the bundle that onSaveState wrote; if it is missing, initEnterData gets null and
        // can still use the hash arguments.
        if (initEnterData(bundle.getBundle("key_data"))) {
            mIsFrameworkReady = true;
            onLaunchSuccess();
        } else {
            onRestoreLaunchFaild();
        }
    }

    protected void onRestoreLaunchFaild() {
        final Activity act = getActivity();
        if (act != null) {
            Logger.e(TAG, "onFirstTimeLaunched initEnterDataFaild");
            act.finish();
        }
    }

    protected void onLaunchSuccess() {
        // Views are bound to mHoldPage before loading starts, so a cache hit inside loadPage
        // already finds the adapter in place.
        setViewsData();
        loadPage();
    }

    @Override
    protected void onSaveState(Bundle bundle) {
        super.onSaveState(bundle);
        // Only a page that has an enter bundle is saved, since that bundle is all the restore path
        // needs to rebuild it.
        if (null != mHoldPage && null != mHoldPage.getEnterBundle()) {
            bundle.putBundle("key_data", mHoldPage.getEnterBundle());
        }
    }

    protected void setViewsData() {
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops queued load results so none of them reach the view handlers after the fragment is
        // destroyed.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Lookup order: a ready page object in the hash arguments, then a "key_data" bundle in those
     * arguments, then the saved bundle, which is used only when there are no hash arguments at
     * all. Any exception, such as a wrong-type cast, is logged and swallowed. The result is true
     * only when a page exists and carries an enter bundle.
     */
    private boolean initEnterData(Bundle savedInstanceState) {
        try {
            HashMap<String, Object> map = getHashArguments();
            if (null != map) {
                Object itemObj = map.get("LOCAL_STORE_HOLD_PAGE");
                if (null != itemObj) {
                    mHoldPage = (NativePage) itemObj;
                    // A prebuilt page must be bound here; the factory path receives this fragment
                    // directly in createPage.
                    mHoldPage.bindFragment(this);
                } else {
                    Bundle bundle = (Bundle) map.get("key_data");
                    if (null != bundle) {
                        mHoldPage = NativePageFactory.getInstance().createPage(bundle, this);
                    }
                }
            } else if (null != savedInstanceState) {
                mHoldPage = NativePageFactory.getInstance().createPage(savedInstanceState, this);
            }
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage());
        }
        return mHoldPage != null && mHoldPage.getEnterBundle() != null;
    }

    protected abstract int getLayoutResId();

    protected void initViews(View rootview) {
        // Both views are optional in subclass layouts, which is why every show method null-checks
        // them.
        mLoadingProgress = rootview.findViewById(R.id.loading_layout);
        mFailedLayout = rootview.findViewById(R.id.loading_failed_layout);
        if (null != mFailedLayout) {
            mFailedLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    reLoadData();
                }
            });
        }
    }

    @Override
    protected boolean handleMessageImp(Message msg) {
        boolean handle = false;
        // 500000 and 500001 both go to onLoadSuccess and differ only in the isFromNet flag (true,
        // then false). 500004 goes to onLoadFailed, 500005 requests the next page, and every other
        // code goes to the parent.
        switch (msg.what) {
            case 500000:
                onLoadSuccess(true, (NativePageBase) msg.obj);
                handle = true;
                break;
            case 500001:
                onLoadSuccess(false, (NativePageBase) msg.obj);
                handle = true;
                break;
            case 500004:
                onLoadFailed((NativePageBase) msg.obj);
                handle = true;
                break;
            case 500005:
                onLoadMore();
                handle = true;
                break;
            default:
                handle = super.handleMessageImp(msg);
                break;
        }
        return handle;
    }

    private void onLoadSuccess(boolean isFromNet, NativePageBase page) {
        // An exception from handleNewData or notifyData turns into the failed view. onUpdateEnd
        // runs on both paths.
        try {
            handleNewData(page, isFromNet);
            notifyData();
            showSuccessPage();
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage());
            showFailedPage(page);
        }
        onUpdateEnd();
    }

    protected abstract void handleNewData(NativePageBase page, boolean isFromNet);

    @Override
    public void notifyData() {
        super.notifyData();
    }

    @Override
    public void refresh() {
        notifyData();
    }

    protected void onLoadFailed(NativePageBase page) {
        showFailedPage(page);
        onUpdateEnd();
    }

    protected void onLoadMore() {
        loadNextPage();
    }

    protected void loadPage() {
        // The first load may use the DB cache and is not an update. A cache hit shows content at
        // once; a miss shows the spinner.
        tryObtainDataWithNet(true, false);
    }

    private void loadNextPage() {
        // Works on a copy, so the held page's enter bundle is left unchanged. The new page is
        // loaded without DB cache, and its result returns through mHandler.
        Bundle bd = new Bundle(mHoldPage.getEnterBundle());
        initNextPageBundle(bd);
        mNextPage = NativePageFactory.getInstance().createPage(bd, this);
        NativePageManager.getInstance().loadPage(getApplicationContext(), mNextPage, mHandler, false);
    }

    protected void initNextPageBundle(Bundle bd) {
        // Passes the held page's index unchanged and tags the request with "nextpage"; subclasses
        // can override this to change the keys.
        long index = mHoldPage.getPageIndex();
        bd.putLong("KEY_PAGEINDEX", index);
        bd.putString("URL_BUILD_PERE_SIGNAL", "nextpage");
    }

    public void onUpdate() {
        tryObtainDataWithNet(false, true);
    }

    public void onUpdateEnd() {
    }

    public void reLoadData() {
        // Sets refresh action 1000, then reloads without the DB cache. The view switches to
        // content or the spinner depending on the returned cache flag.
        mHoldPage.setRefreshAction(1000);
        tryObtainDataWithNet(false, false);
    }

    protected void tryObtainDataWithNet(boolean needDbCache, boolean isUpdate) {
        // Example: loadPage gives (true, false), so a cache hit shows the content view and a miss
        // shows the loading view. onUpdate gives (false, true), which leaves the visible state
        // alone while the refresh runs.
        boolean hasCache = NativePageManager.getInstance().loadPage(getApplicationContext(), mHoldPage, mHandler, needDbCache);
        if (!isUpdate) {
            if (hasCache) {
                showSuccessPage();
            } else {
                showLoadingPage();
            }
        }
    }

    public void showLoadingPage() {
        showBasicLoadingView();
    }

    protected void showBasicLoadingView() {
        if (null != mLoadingProgress) {
            mLoadingProgress.setVisibility(View.VISIBLE);
        }
        if (null != mFailedLayout) {
            mFailedLayout.setVisibility(View.GONE);
        }
    }

    public void showFailedPage(NativePageBase page) {
        // If the page already holds data, that content stays visible and the failure is not shown.
        if (!page.hasData()) {
            showBasicFailedView();
        }
    }

    protected void showBasicFailedView() {
        if (null != mLoadingProgress) {
            mLoadingProgress.setVisibility(View.GONE);
        }
        if (null != mFailedLayout) {
            mFailedLayout.setVisibility(View.VISIBLE);
        }
    }

    public void showSuccessPage() {
        showBasicSuccessView();
    }

    protected void showBasicSuccessView() {
        if (null != mLoadingProgress) {
            mLoadingProgress.setVisibility(View.GONE);
        }
        if (null != mFailedLayout) {
            mFailedLayout.setVisibility(View.GONE);
        }
    }

    public boolean isFrameworkReady() {
        return mIsFrameworkReady;
    }
}
