/*
 * Shows a fans ranking list inside FansRankActivity and keeps that activity's bottom area in step
 * with the page that is loaded. After each data notification, and after each tab-based re-sort, it
 * reads the "action_tag" value and the bottom item from the FansRankPage and passes them to the
 * activity. doFunction reads commands from a bundle: "pk_pos" re-sorts the cards,
 * "refresh_all_tab" asks the activity to reload every tab, and "refresh_current_tab" reloads only
 * this tab silently. Paging builds a next-page bundle from the enter bundle and requests it with
 * load type 1001.
 */
package com.qq.reader.module.sns.fansclub.fragments;

import android.os.Bundle;
import android.widget.AbsListView;

import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.core.listener.PauseOnScrollListener;
import com.qq.reader.module.bookstore.qnative.NativePageFactory;
import com.qq.reader.module.bookstore.qnative.NativePageManager;
import com.qq.reader.module.bookstore.qnative.fragment.NativePageFragmentforOther;
import com.qq.reader.module.sns.fansclub.activity.FansRankActivity;
import com.qq.reader.module.sns.fansclub.page.FansRankPage;
import com.qq.reader.module.sns.fansclub.item.FansRankItem;

/**
 * 排行榜的fragment
 */
public class NativeFragmentOfFansRank extends NativePageFragmentforOther
{

	@Override
	protected void setXlistViewOnScrollListener()
	{
		// Image loading is tied to scrolling through PauseOnScrollListener, and scroll state
		// changes are passed on to FansRankScrollListener.
		mXListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader
				.getInstance(getActivity()).getLoader(), false, true, new FansRankScrollListener()));
	}
	
	@Override
	public void onLoadFinished()
	{
		super.onLoadFinished();

	}

	@Override
	public void notifyData()
	{
		super.notifyData();
		// The bottom data is pushed after every notify, so the activity's bottom area always
		// reflects the page that was just bound.
		updateActivityBottomData();
	}

	private void updateActivityBottomData()
	{
		if (mHoldPage != null)
		{
			if (mHoldPage instanceof FansRankPage)
			{
				Bundle bundle = ((FansRankPage)mHoldPage).getExtraBundle();
				if (bundle != null)
				{
					// "-1" is passed on when the page bundle has no "action_tag" entry.
					String vote = bundle.getString("action_tag", "-1");
					if (getActivity() != null && getActivity() instanceof FansRankActivity)
					{
						FansRankItem item = ((FansRankPage)mHoldPage).getBottomItem();
						((FansRankActivity)getActivity()).updateBottomData(vote, item);
					}
				}
			}
		}
		
	}

	/**
	 * onScrollStateChanged casts getActivity() without a check, so it requires the host to be a
	 * FansRankActivity; it reports its state with child index 1.
	 */
	public class FansRankScrollListener implements AbsListView.OnScrollListener
	{
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState)
		{
            ((FansRankActivity) getActivity()).onChildScrollStateChanged(1, scrollState);
        }

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
		{
			
		}
	}
	
	/**
	 * 按选中tab的位置重排卡片
	 * @param targetTabPos
	 */
	public void reComopseCardSort(int targetTabPos) {
		// Tab position 0 never triggers a re-sort. For example, pk_pos 2 sorts the cards for tab
		// 2, rebinds the adapter, redraws it and refreshes the bottom data.
		if (targetTabPos != 0 && mHoldPage != null && mHoldPage instanceof FansRankPage) {
			((FansRankPage)mHoldPage).sortCardsByTab(targetTabPos);
			// The page is rebound before refreshCards, so the cards are rebuilt from the re-sorted
			// list before the view is notified.
			mAdapter.setPage(mHoldPage);
			mAdapter.refreshCards();
			mAdapter.notifyDataSetChanged();
			updateActivityBottomData();
		}
	}
	
	
	@Override
	public void doFunction(Bundle bundle) {
		super.doFunction(bundle);
		
		if (bundle != null) {
			if (bundle.containsKey("pk_pos")) {
				// A missing or zero position falls through the guard in reComopseCardSort and does
				// nothing.
				int targetTabPos = bundle.getInt("pk_pos", 0);
				reComopseCardSort(targetTabPos);
			}
			
			if (bundle.containsKey("refresh_all_tab")
					&& bundle.getBoolean("refresh_all_tab", false) 
					&& getActivity() != null && getActivity() instanceof FansRankActivity) {
				
				((FansRankActivity)getActivity()).refreshAllTabs();
				
			}
			
			if (bundle.containsKey("refresh_current_tab")
					&& bundle.getBoolean("refresh_current_tab", false) 
					&& getActivity() != null && getActivity() instanceof FansRankActivity) {
				
				reLoadCurrentFragmentData();
			}
		}
	}
	
	@Override
	protected void tryObtainDataWithNet(boolean refreshDesktop, boolean silent)
    {
    	// A true result is treated as data being available at once, so the list is filled and
    	// loading hidden; otherwise the loading page stays until the handler reports back.
    	boolean result = NativePageManager.getInstance().requestPage(getApplicationContext(), mHoldPage,
    			mHandler, false);
        // Silent requests such as reLoadCurrentFragmentData change no loading UI here.
        if (!silent)
        {
            if (result)
            {
                notifyData();
                hideLoadingPage();
            }
            else showLoadingPage();
        }
    }
	
	
	public void reLoadCurrentFragmentData() {
		if (mPullDownView != null && mHoldPage != null) {
			// Load type 1001 is the same type loadNextPage sets on its requests.
			mHoldPage.setLoadType(1001);
			mPullDownView.setRefreshing(true);    			
			tryObtainDataWithNet(false, true);    			
			// Pull-down refresh is switched off while this reload runs.
			configCanPullDownRefresh(false);
		}
	}
	
	
	@Override
	public void loadNextPage()
    {
        // Status 0 means no next-page request is pending; setting it to 1 keeps repeated scroll
        // triggers from firing duplicate requests.
        if (mCurPageStatus == 0)
        {
            if (mHoldPage.hasNextPage())
            {
                // The next bundle is copied from the enter bundle only once and then reused, so
                // each call overwrites the page index in it.
                if (mNextBundle == null) mNextBundle = new Bundle(enterBundle);
                long pageindex = mHoldPage.getNextPageIndex();
                // An index of 0 leaves the bundle as it is, without a page index or the "nextpage"
                // signal.
                if (pageindex != 0)
                {
                    mNextBundle.putLong("KEY_PAGEINDEX", pageindex);
                    mNextBundle.putString("URL_BUILD_PERE_SIGNAL", "nextpage");
                }
                mNextPage = NativePageFactory.getInstance().createPage(mNextBundle, this);
                mCurPageStatus = 1;
                mNextPage.setLoadType(1001);
                NativePageManager.getInstance().requestPage(getApplicationContext(), mNextPage, mHandler, false);
            }
            else if(mXListView != null)
            {
                mXListView.showNoMoreData();
            }
        }
    }
	
}
