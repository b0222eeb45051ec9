/*
 * Keeps the monthly-area store page's banner in step with its list, either inside the list or
 * handed over to the host NativeMonthAreaActivity as the list scrolls. When a page message
 * carrying a MonthAreaPage arrives, it records whether the page has a banner ad, works out whether
 * the banner row is visible, and sets root padding and the pull-refresh indicator offset to match.
 * After that, the scroll listener tells the activity only when visibility changes, and only while
 * this fragment is the activity's current one. Banner auto-scroll starts on resume and stops on
 * pause and finish.
 */
package com.qq.reader.module.bookstore.qnative.fragment;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.RelativeLayout;

import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.core.listener.PauseOnScrollListener;
import com.qq.reader.common.utils.DensityUtil;
import com.qq.reader.module.bookstore.qnative.activity.NativeMonthAreaActivity;
import com.qq.reader.module.bookstore.qnative.page.impl.MonthAreaPage;
import com.qq.reader.view.pullupdownlist.XListView;
import com.ixlefen.fangtang.R;

/**
 * 书城包月
 */
public class NativePageFragmentForMonthArea extends NativePageFragmentforOther
{

    private static final String TAG = "MonthAreaFragment";
    /** banner页面的高度，81dp */
    private static final int DEFAULT_BANNER_HEIGHT = 81;

    /** 是否有banner，用来在滑动的时候做判断 */
    private boolean hasBanner = false;
    /** List当前帧是否能看到banner，用来在滑动的时候做判断 */
    private boolean canSeeBanner;

    public NativePageFragmentForMonthArea()
    {
    }

    public XListView getListView()
    {
        return mXListView;
    }

    @Override
    protected void init(View view)
    {
        super.init(view);
        // The host must be a NativeMonthAreaActivity; its top area height pushes the loading and
        // failure views down so they are not covered.
        int height = ((NativeMonthAreaActivity)getFromActivity()).getTopMarginHeight();
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)mLoadingProgress.getLayoutParams();
        lp.setMargins(0, height, 0, 0);
        mLoadingProgress.setLayoutParams(lp);
        lp = (RelativeLayout.LayoutParams)mFailedLayout.getLayoutParams();
        lp.setMargins(0, height, 0, 0);
        mFailedLayout.setLayoutParams(lp);
        mXListView = (XListView)view.findViewById(R.id.list_layout);
    }

    @Override
    public void notifyData()
    {
        super.notifyData();
        // A hidden fragment must not change the shared banner, so the function_type 11 request
        // goes only from the current fragment.
        if (((NativeMonthAreaActivity)getFromActivity()).getCurrentFragment() == this)
        {// 隐藏状态下不改变Banner的显示
            Bundle bundle = new Bundle();
            bundle.putInt("function_type", 11);
            ((NativeMonthAreaActivity)getFromActivity()).doFunction(bundle);
        }
    }

    /**
     * 为ListView增加滚动监听，为了处理banner的停靠
     */
    @Override
    protected void setXlistViewOnScrollListener()
    {
        // The inner listener is wrapped in PauseOnScrollListener so image loading and banner
        // handling share each scroll event.
        mXListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(getActivity())
                .getLoader(), false, true, new AbsListView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {}

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
                if (!hasBanner)
                {// 没有Banner, 什么都不用做
                    canSeeBanner = false;
                    return;
                }

                // This runs on every scroll callback, not only when the first visible item
                // changes, so start and stop are called repeatedly.
                if (firstVisibleItem <= 0)
                {// banner所在项可见
                    startAdvBannerMoving();
                }
                else
                {// banner所在项已滚出
                    stopAdvBannerMoving();
                }

                NativeMonthAreaActivity activity = (NativeMonthAreaActivity)getFromActivity();
                if (activity.getCurrentFragment() != NativePageFragmentForMonthArea.this) return;// 隐藏状态下不改变Banner的显示

                // With a density of 2, the 81dp threshold is 162px. The banner counts as gone once
                // item 0 has scrolled off, or once item 0's top is above -162.
                boolean outOfRange = isScrollOutOfRange(view, DensityUtil.dp2px(DEFAULT_BANNER_HEIGHT));
                // canSeeBanner acts as an edge detector, so the activity gets one call per
                // crossing rather than one per frame.
                if (canSeeBanner && outOfRange)// 停靠到悬浮
                {
                    activity.setBannerFixed(true);
                    canSeeBanner = false;
                }
                else if (!canSeeBanner && !outOfRange)// 悬浮到停靠
                {
                    activity.setBannerFloating(true);
                    canSeeBanner = true;
                }

            }
        }));
    }

    @Override
    protected boolean handleMessageImp(Message msg)
    {

        // Only these two message codes carrying a MonthAreaPage update the banner state. Every
        // message still reaches the superclass.
        if ((msg.what == 500001 || msg.what == 500000)
                && msg.obj != null
                && msg.obj instanceof MonthAreaPage)
        {
            hasBanner = ((MonthAreaPage)msg.obj).hasBannerAd;
            if (hasBanner)
            {
                // XListView为null时默认能看到banner
                if (mXListView == null)
                    canSeeBanner = true;
                else
                    canSeeBanner = !isScrollOutOfRange(getListView(), DensityUtil.dp2px(DEFAULT_BANNER_HEIGHT));
            }
            else
                canSeeBanner = false;
            // The same visibility result seeds the scroll listener's edge detection, so the first
            // scroll after loading does not issue a redundant switch.
            setMarginTop(hasBanner, canSeeBanner);
        }
        return super.handleMessageImp(msg);
    }

    /**
     * 设置根布局的TopMargin
     * 
     * @param hasBanner
     *            是否有Banner
     * @param canSeeBanner
     *            List当前帧是否能看到banner
     */
    private void setMarginTop(boolean hasBanner, boolean canSeeBanner)
    {
        final NativeMonthAreaActivity activity = (NativeMonthAreaActivity)getFromActivity();
        if (activity != null)
        {
            // Banner mode changes only for the current fragment, but the padding below is applied
            // either way.
            if (activity.getCurrentFragment() == this)
                if (canSeeBanner)
                    activity.setBannerFloating(false);
                else
                    activity.setBannerFixed(false);

            final int topMargin = activity.getTopMarginHeight();
            if (hasBanner)
            {
                // With a banner, the content starts at the very top. The refresh indicator is
                // moved below the top area 200ms later, spanning topMargin to topMargin+128.
                // Without a banner, the root is padded by the top area height instead.
                root.setPadding(0, 0, 0, 0);
                mPullDownView.postDelayed(new Runnable()
                {

                    @Override
                    public void run()
                    {
                        mPullDownView.setProgressViewOffset(false, topMargin, topMargin
                                + 128);
                    }
                }, 200);
            }
            else
                root.setPadding(0, topMargin, 0, 0);

            root.requestLayout();
        }
    }

    /**
     * 是否能看到Banner
     */
    public boolean isCanSeeBanner()
    {
        return canSeeBanner;
    }

    /**
     * 判断背景图所在的ListView item是否完全不可见
     * 
     * @param listView
     *            要检查的列表
     * @param bannerHeight
     *            banner的像素高度
     * @return true 被折叠或滚动到了bannerHeight高度以下；false 没有
     */
    public boolean isScrollOutOfRange(AbsListView listView, int bannerHeight)
    {
        // An empty list has no child, so it returns false, meaning the banner is treated as
        // visible. Example with bannerHeight 162: position 0 with child top -100 gives false;
        // child top -200 gives true; any position above 0 gives true.
        boolean outOfRange = true;
        View last_child = listView.getChildAt(0);
        if (last_child == null)
            outOfRange = false;
        else
        {
            int firstPosition = listView.getFirstVisiblePosition();
            if (firstPosition <= 0 && -last_child.getTop() <= bannerHeight)
                outOfRange = false;
        }
        return outOfRange;
    }

    public void pageExposure()
    {
        // This assumes the held page is a MonthAreaPage and does nothing until both the list and
        // the page exist.
        if (mXListView != null && mHoldPage != null)
        {
            ((MonthAreaPage)mHoldPage).exposeAllCards();
        }
    }
    
    @Override
    public void onActivityFinish()
    {
        super.onActivityFinish();
        stopAdvBannerMoving();
    }
    
    @Override
    public void onResume()
    {
        super.onResume();
        startAdvBannerMoving();
    }
    
    @Override
    public void onPause()
    {
        super.onPause();
        stopAdvBannerMoving();
    }
    
    public void startAdvBannerMoving()
    {
        // mHoldPage is null until a page is held, so this call is skipped early in the lifecycle.
        if (mHoldPage != null)
            ((MonthAreaPage)mHoldPage).startBannerScroll();
    }
    
    public void stopAdvBannerMoving()
    {
        if (mHoldPage != null)
            ((MonthAreaPage)mHoldPage).stopBannerScroll();
    }
    
}
