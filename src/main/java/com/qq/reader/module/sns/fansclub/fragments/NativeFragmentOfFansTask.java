/*
 * Shows a fan club task page: a swipe-refresh card list whose title bar fades in and out as the
 * list top scrolls, a right button that opens the active-points record after login if needed, and
 * an optional jump to the daily-task card. setViewsData reads the title, scroll target, source
 * component and book id from the page's enter bundle, and onUpdateEnd performs any pending jump
 * once data is non-empty. doFunction dispatches card actions by function_type: 4 reloads, 9 opens
 * or returns to the fans club, and 1 opens the vote dialog. Data is also reloaded on every resume
 * after the first, and through message 1232 when activity result 60001 arrives.
 */
package com.qq.reader.module.sns.fansclub.fragments;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.TextView;

import com.qq.reader.ReaderApplication;
import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.common.login.LoginCallback;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.utils.DensityUtil;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.fragment.NativeCommonSwipeRefreshListFragment;
import com.qq.reader.module.bookstore.qnative.page.impl.NativePageBase;
import com.qq.reader.module.sns.fansclub.activity.NativeBookstoreFansClubActivity;
import com.qq.reader.module.worldnews.callback.WorldNewsCallback;
import com.qq.reader.module.worldnews.strategy.WorldNewsStrategy;
import com.qq.reader.module.worldnews.controller.WorldNewsManager;
import com.qq.reader.module.worldnews.strategy.NeverShowStrategy;
import com.qq.reader.view.EmptyView;
import com.ixlefen.fangtang.R;

import java.util.HashMap;
import java.util.List;

public class NativeFragmentOfFansTask extends NativeCommonSwipeRefreshListFragment implements WorldNewsCallback
{
    /**
     * Bundle keys read in setViewsData; SCROLL_DAY_TASK is the only scroll target
     * scrollToTargetPos acts on.
     */
    public static String FROM_COMPONENT_NAME = "from_component_name";
    public static String TYPE_SCROLL_TO = "type_scroll_to";
    public static String SCROLL_DAY_TASK = "daytask";

    /**
     * The first resume is skipped because loadPage already fetches data.
     */
    private boolean firstResume = true;
    /**
     * Set from the enter bundle and cleared after the first successful jump.
     */
    private boolean needScroll = false;
    private String mFromComponentName;
    private long mBid;
    /**
     * True while the title text is shown; showTitleGroup sets it and hideTitleGroup clears it, and
     * each method acts only on a change.
     */
    private boolean mIsTitleBarInvisible = true;

    /**
     * 以下分别为:整个标题头部、标题文字、标题右侧按钮、空布局提示文字
     */
    private View mTitleGroup;
    protected TextView mTitleView;
    private Button mTitleRightBtn;
    protected EmptyView mEmptyView;

    /**
     * The title bar background is animated between these two colors.
     */
    private int mTitleBarStartColor;
    private int mTitleBarEndColor;

    private float mTitleHeight;
    /**
     * Both heights stay 0 until the posted runnable runs after layout. For example, a 96px title
     * at density 2 gives 308 − 96 = 212px of scroll before the title shows.
     */
    private float mScrollHeight;
    private String scrollPos;

    @Override
    protected void initViews(View rootView)
    {
        super.initViews(rootView);
        // Back returns to the previous page when onBackPress handles it and finishes the activity
        // otherwise.
        View leftBack = rootView.findViewById(R.id.profile_header_left_back);
        if (leftBack != null)
        {
            leftBack.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    if (!onBackPress())
                    {
                        getActivity().finish();
                    }
                }
            });
        }
        mTitleView = (TextView) rootView.findViewById(R.id.profile_header_title);
        mTitleRightBtn = (Button) rootView.findViewById(R.id.profile_header_right_button);
        mEmptyView = (EmptyView) rootView.findViewById(R.id.noresult_layout);
        //以下为顶部标题栏变色相关
        mTitleGroup = rootView.findViewById(R.id.common_titler);
        // Posted so the title height is read after layout, when getHeight is no longer 0.
        mTitleGroup.post(new Runnable()
        {
            @Override
            public void run()
            {
                mTitleHeight = mTitleGroup.getHeight();
                mScrollHeight = DensityUtil.dip2px(154f) - mTitleHeight;
            }
        });
        Resources res = ReaderApplication.getApplicationImp().getResources();
        mTitleBarStartColor = res.getColor(R.color.skin_set_bookshelf_scroll_title_bar_start_color);
        mTitleBarEndColor = res.getColor(R.color.skin_set_bookshelf_scroll_title_bar_end_color);
        HashMap<String, String> map = new HashMap<String, String>();
        if (mHoldPage != null && mHoldPage.getEnterBundle() != null)
        {
        	// Origin is "1" when CTYPE is 9 and "0" otherwise; the map stays empty without a page
        	// or enter bundle.
        	map.put("origin",mHoldPage.getEnterBundle().getInt("CTYPE") == 9?"1":"0");
        }
        RDM.stat("event_Z226", map, ReaderApplication.getApplicationImp()); 

    }

    @Override
    protected void loadPage()
    {
        tryObtainDataWithNet(false, false);
    }

    @Override
    protected void initListViews(View rootView)
    {
        super.initListViews(rootView);
    }

    @Override
    public void doFunction(Bundle data)
    {
        if (data != null)
        {
            // A missing function_type reads as 0 and hits the default branch.
            int type = data.getInt("function_type");

            switch (type)
            {
                case 4:
                    onUpdate();
                    break;
                case 9:
                    // When the page was opened from the fans club activity, finishing returns
                    // there instead of stacking another fans club page.
                    if(NativeBookstoreFansClubActivity.class.getName().equals(mFromComponentName))
                    {
                        if(getActivity() != null)
                        {
                            getActivity().finish();
                        }
                    }
                    else
                    {
                        int ctype = data.getInt("CTYPE", 0);
                        // mBid comes from setViewsData and is 0 if the enter bundle had no book
                        // id.
                        JumpUtil.goFansClub(getActivity(), Long.valueOf(mBid), null, ctype, false, 4, null);
                    }
                    break;
                case 1:
                    int taskKey = data.getInt("KEY_TASK_KEY");
                    showVoteDialog(taskKey);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        WorldNewsManager.getInstance().registerItem(this);
        // Every resume after the first reloads, so changes made on other pages appear.
        if (firstResume)
        {
            firstResume = false;
        }
        else
        {
            onUpdate();
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Unregistering here pairs with the registration in onResume.
        WorldNewsManager.getInstance().unregisterItem(this);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
    }
    
    private void showVoteDialog(int taskKey)
    {
        JumpUtil.openVoteDialog(getActivity(), mBid, taskKey, 5, 0, null);
    }

    @Override
    protected boolean handleMessageImp(Message msg)
    {
        boolean isHandled = false;
        switch (msg.what)
        {
        // 1232 is posted by onActivityResult; other messages go to the superclass.
        case 1232:
        	onUpdate();
        	isHandled = true;
        	break;
        default:
        	isHandled = super.handleMessageImp(msg);
        	break;
        }
        return isHandled;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 60001)
        {
            // Sending through the handler means the reload runs on the handler's looper after the
            // result callback returns.
            mHandler.sendEmptyMessage(1232);
        }
    }

    @Override
    public void onUpdateEnd()
    {
        super.onUpdateEnd();
        // The jump happens at most once; an empty page leaves needScroll set for a later update.
        if (needScroll && mHoldPage != null && !mHoldPage.isEmptyPage())
        {
            scrollToTargetPos(scrollPos);
            needScroll = false;
        }
    }

    //设置顶部标题的文字和右侧按钮的文字
    @Override
    protected void setViewsData()
    {
        super.setViewsData();
        // Requires mHoldPage to be set before views are filled.
        Bundle argument = mHoldPage.getEnterBundle();
        String titleValue = argument.getString("LOCAL_STORE_IN_TITLE");
        if (!TextUtils.isEmpty(titleValue))
        {
            mTitleView.setText(titleValue);
        }
        mTitleRightBtn.setText("活跃点记录");
        scrollPos = argument.getString(TYPE_SCROLL_TO);
        needScroll = !TextUtils.isEmpty(scrollPos);
        mFromComponentName = argument.getString(FROM_COMPONENT_NAME);
        mBid = argument.getLong("URL_BUILD_PERE_BOOK_ID", 0);

        mTitleRightBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                RDM.stat("event_Z319",null,ReaderApplication.getApplicationImp());	
                Activity activity = getFromActivity();
                if(activity != null)
                {
                    // A logged-in user goes straight to the record; otherwise, on a
                    // ReaderBaseActivity, the record opens only when login reports result 1. Other
                    // activity types do nothing.
                    if (LoginManager.isLoggedIn())
                    {
                        goFansRecord(activity);
                    }
                    else if (activity instanceof ReaderBaseActivity)
                    {
                        LoginCallback loginCallback = new LoginCallback()
                        {
                            @Override
                            public void onLoginResult(int resultCode)
                            {
                                switch (resultCode)
                                {
                                    case 1:
                                        goFansRecord(activity);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        };
                        ((ReaderBaseActivity) activity).setLoginNextTask(loginCallback);
                        ((ReaderBaseActivity) activity).startLogin();
                    }
                }
            }
        });

    }

    private void goFansRecord(Activity activity)
    {
        JumpUtil.goFansActiveRecord(activity, mBid, "acquire", null);

    }

    @Override
    public void showFailedPage(NativePageBase nativePageBase)
    {
        // The failure page replaces the list only when it has no cards, so a failed refresh keeps
        // existing cards on screen.
        if (mAdapter != null && mAdapter.getCount() == 0)
        {
            super.showFailedPage(nativePageBase);
        }
    }

    @Override
    protected String getListViewCrashTag()
    {
        return "NativePageFragmentOfFansTask";
    }

    @Override
    protected int getLayoutResId()
    {
        return R.layout.nativebookstore_fansclub_task_fragment;
    }

    @Override
    protected void handleNewData(NativePageBase page, boolean hasdata) {
    	// Next-page results are appended; any other result replaces the held page's content.
    	if(page.isNextPage()){
    		mHoldPage.addMore(page);
    	}else{
    		mHoldPage.copyFrom(page);
    	}
    }
    
    private void scrollToTargetPos(String scrollTo)
    {
        if (SCROLL_DAY_TASK.equals(scrollTo))
        {
            List<BaseCard> cardsList = mHoldPage.getCardList();
            if (cardsList != null)
            {
                //获取目标card
                int pos = 0;
                // pos stays 0 when no "daytask" card exists, so the list jumps to the top.
                for (int i = 0; i < cardsList.size(); i++)
                {
                    BaseCard card = cardsList.get(i);
                    if ("daytask".equals(card.getType()))
                    {
                        pos = i;
                        break;
                    }
                }
                // The offset keeps the target card below the title bar. At density 2 with a 96px
                // title, it is 96 − 16 = 80px.
                int offset = (int) (mTitleHeight -  DensityUtil.dip2px(8f));
                mXListView.setSelectionFromTop(pos, offset);
            }
        }
    }

    @Override
    protected AbsListView.OnScrollListener createCustomScrollListener()
    {
        return new AbsListView.OnScrollListener()
        {
            // Starts false, so the first hide sets the color without animation and later hides
            // animate.
            boolean wasHidden = false;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
                int visibleChildCount = view.getChildCount();
                if (firstVisibleItem == 0 && visibleChildCount > 0)
                {
                    View firstView = view.getChildAt(0);
                    // With the first item at top, the title shows only past mScrollHeight; while
                    // the height is still 0 the title stays hidden.
                    if (mScrollHeight > 0 && Math.abs(firstView.getTop()) > mScrollHeight)
                    {
                        showTitleGroup(true);
                    }
                    else
                    {
                        hideTitleGroup(wasHidden);
                        wasHidden = true;
                    }
                }
                else
                {
                    // Any later item at the top means the header has scrolled away, so the title
                    // is shown.
                    showTitleGroup(true);
                }

            }
        };
    }

    //显示标题栏
    private void showTitleGroup(boolean needAnim)
    {
        if (!mIsTitleBarInvisible)
        {
            mIsTitleBarInvisible = true;
            mTitleView.setVisibility(View.VISIBLE);
            mTitleRightBtn.setVisibility(View.VISIBLE);
            if (needAnim)
            {
                // Fades the background from the start color to the end color over 200 ms.
                ObjectAnimator recoverAnim = ObjectAnimator.ofObject(mTitleGroup,
                        "backgroundColor", new ArgbEvaluator(), mTitleBarStartColor, mTitleBarEndColor);
                recoverAnim.setDuration(200);
                recoverAnim.start();
            }
            else
            {
                mTitleGroup.setBackgroundColor(mTitleBarEndColor);
            }

        }
    }

    //隐藏标题栏
    private void hideTitleGroup(boolean needAnim)
    {
        if (mIsTitleBarInvisible)
        {
            mIsTitleBarInvisible = false;
            mTitleView.setVisibility(View.GONE);
            // The right button stays visible in both states; only the title text is hidden.
            mTitleRightBtn.setVisibility(View.VISIBLE);
            if (needAnim)
            {
                ObjectAnimator disapprearAnim = ObjectAnimator.ofObject(mTitleGroup,
                        "backgroundColor", new ArgbEvaluator(), mTitleBarEndColor, mTitleBarStartColor);
                disapprearAnim.setDuration(200);
                disapprearAnim.start();
            }
            else
            {
                mTitleGroup.setBackgroundColor(mTitleBarStartColor);
            }
        }
    }

    @Override
    protected boolean showFooter()
    {
        return false;
    }

    @Override
    protected void showBasicSuccessView()
    {
        super.showBasicSuccessView();
        // An empty page hides the footer and shows the empty-result view in its place.
        if (mHoldPage != null && mHoldPage.isEmptyPage())
        {
            mXListView.hideFooter();
            mEmptyView.setVisibility(View.VISIBLE);
        }
        else
        {
            mEmptyView.setVisibility(View.GONE);
        }
    }

	@Override
	public WorldNewsStrategy getShowWorldNewsStrategy() {
		// NeverShowStrategy is returned even though isWorldNewsCanShow returns true.
		return new NeverShowStrategy();
	}

	public boolean isWorldNewsCanShow() {
		return true;
	}

	public int getPageOrigin() {
		return -1;
	}
	
	public Context getWorldNewsContext() {
		Activity activity = getActivity();
		// Null when there is no activity or it is finishing.
		return (activity == null || activity.isFinishing()) ? null : activity;
	}

}
