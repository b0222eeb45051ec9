/*
 * Shows the user's growth-level screen: a header with the level image, five stars and point
 * counts, two linked pagers of privileges grouped by level, and a bottom bar for decoration gifts,
 * rules and monthly VIP. Each onResume shows the loading state and queues a UserGradeInfoTask. Its
 * listener parses the JSON reply into a UserGrowLevelInfo and posts it to the handler, so
 * handleMessageImp runs fillData, which fills the root, header, content and bottom sections in
 * that order. Title pages sit one index ahead of body pages because of an extra leading start
 * node. Red-dot tab ids live in redTabStr and in GrowLevelPrefs until the gift block is clicked.
 */
package com.qq.reader.module.usercenter.fragment;

import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qq.reader.ReaderApplication;
import com.qq.reader.appconfig.AppConfig;
import com.qq.reader.appconfig.AppConfig2;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ProtocolTaskListener;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolTask;
import com.qq.reader.common.utils.DensityUtil;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.common.utils.networkUtil.NetworkChecker;
import com.qq.reader.common.web.js.JSPay;
import com.qq.reader.module.bookstore.qweb.fragment.BaseFragment;
import com.qq.reader.module.usercenter.model.GrowLevel;
import com.qq.reader.module.usercenter.model.PrivilegeGroup;
import com.qq.reader.module.usercenter.model.PrivilegeItem;
import com.qq.reader.module.usercenter.model.PrivilegeTitle;
import com.qq.reader.module.usercenter.model.UserGrowLevelInfo;
import com.qq.reader.module.usercenter.protocol.UserGradeInfoTask;
import com.qq.reader.module.usercenter.view.GiftMonthlyDialog;
import com.qq.reader.module.usercenter.view.IndicatorViewPager;
import com.qq.reader.module.usercenter.view.PrivilegeBodyView;
import com.qq.reader.module.usercenter.view.PrivilegeDetailDialog;
import com.qq.reader.module.usercenter.view.PrivilegeLineView;
import com.qq.reader.module.usercenter.adapter.ContentViewPagerAdapter;
import com.qq.reader.module.usercenter.adapter.TitleViewPagerAdapter;
import com.qq.reader.view.ViewPagerScroller;
import com.tencent.util.WeakReferenceHandler;
import com.ixlefen.fangtang.R;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * onCreateView must run before onResume, because loadData switches views that initView looks up.
 * It is also where the handler is created that every network result is posted to.
 */
public class UserCenterGrowLevelFragment extends BaseFragment {
    /**
     * Message codes sent by the network listener and read back in handleMessageImp.
     */
    private static final int MSG_INIT_SUCCESS = 0;
    private static final int MSG_INIT_FIAIED = 1;

    /**
     * A full level is level MAX_LEVEL with MAX_STARS stars, and only then does the header show the
     * total instead of the gap. MAX_LEVEL also bounds the level keys "1" to "6" read from
     * powerList.
     */
    private static final int MAX_STARS = 5;
    private static final int MAX_LEVEL = 6;

    /** root view **/
    private View mRoot;
    /**
     * The three section containers; initHeadChildView, initContentChildView and
     * initBottomChildView search inside these, so initRootChildView must run first.
     */
    private View mHeaderView;
    private View mContentView;
    private View mBottomView;

    /**
     * Opens the monthly gift page when clicked, and is also the target of the looping shake
     * animation.
     */
    private ImageView mGiftMothly;
    /**
     * These two views and mContent are switched together by showLoadingPage, showContentView and
     * showFailedPage.
     */
    private View mLoadingProgress;
    private View mFailedLayout;

    /** header view **/
    ObjectAnimator animator;
    /**
     * Given the user's level through setImageLevel, so the drawable can pick its picture by that
     * level value.
     */
    private ImageView mHeaderLevelImg;
    private TextView mHeaderGraderDetail;
    private ImageView mHeaderQuestionIntro;
    private TextView mHeaderStarCount;
    private TextView mHeaderGapCount;
    private TextView mAllCount;
    /**
     * Each star is solid when the star count is at least its position (1 to 5), otherwise hollow.
     */
    private ImageView star1;
    private ImageView star2;
    private ImageView star3;
    private ImageView star4;
    private ImageView star5;
    /**
     * Exactly one of these two rows is visible: the reach-six row only at full level, the other
     * one at every other level.
     */
    private LinearLayout mUnReachSixView;
    private LinearLayout mReachSixView;

    /** content view **/
    private IndicatorViewPager mTitleViewPager;// 所有需说明的目录头
    /**
     * Body page i shows privilegeInfos[i], while the matching title page is i + 1.
     */
    private ViewPager mContentViewPager;// 所有需说明的界面内容。

    /**
     * Both values are in dp and feed the title pager's side padding and the width of its end
     * lines.
     */
    private int dotWidth = 18; // 圆形按钮的宽度(单位dp)
    private int leftMarginWidth = 30;// 圆形按钮左边的间距（单位dp)

    /**
     * Set from the response in setHeaderViewData before setContentViewData calls setDefaultStatus,
     * which reads it to pick the start pages.
     */
    private int currentLevel = 1;
    /**
     * Comma-joined tab ids from the latest response, for example "3,5". It is reset only when a
     * response carries a non-empty redTab.
     */
    private String redTabStr = "";

    /** button view **/
    private View mContent;

    /**
     * Decoration-gift block; clicking it forwards the red-dot tab ids and clears them.
     */
    private View mDecorateGift;
    private View mRule;
    private View mOpenMonthly;
    /**
     * Red dot on the decoration-gift block, shown while new or cached tab ids exist.
     */
    private ImageView mBottomRedTip;

    private TextView mBottonVipMonth;// 底部包月VIP
    private TextView mBottomVipMonthTip;// 描述继续包月还是开通包月。

    /**
     * Starts empty and is replaced by each successful load. Later steps read the level, red tabs
     * and time from it.
     */
    private UserGrowLevelInfo mUserGrowLevelInfo;
    /**
     * One group per level key found in powerList, in ascending level order; cleared and refilled
     * on each parse.
     */
    private List<PrivilegeGroup> privilegeInfos;

    // 各个级别的标题view
    List<PrivilegeLineView> titleViewList = new ArrayList<PrivilegeLineView>();

    // 各个级别的内容体页面的view，跟具体的内容转化为view
    List<View> viewConentList = new ArrayList<View>();

    /**
     * Creates the handler before anything can post to it, then builds fresh model holders and
     * inflates the layout with no parent.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mHandler = new WeakReferenceHandler(this);
        mUserGrowLevelInfo = new UserGrowLevelInfo();
        privilegeInfos = new ArrayList<PrivilegeGroup>();
        mRoot = inflater.inflate(getLayoutResourceId(), null);
        this.initView();
        return mRoot;
    }

    // 取得布局资源
    public int getLayoutResourceId() {
        return R.layout.user_center_grade_info_fragment;
    }

    /**
     * Reloads on every resume, so coming back from the gift, rule or VIP pages refreshes the level
     * and red dot.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadData();
    }

    /** 销毁数据 **/
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dropping pending messages keeps a late network result from reaching fillData after the
        // fragment is destroyed.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        // The gift-icon animator repeats forever, so it is stopped and released here.
        if (animator != null) {
            animator.end();
            animator.cancel();
            animator = null;
        }
    }

    /**
     * Switches to the loading state first, so the reply's success or failure handling sets the
     * final state.
     */
    private void loadData() {
        showLoadingPage();
        getDataFromNet();
    }

    /**
     * Skips all view setup when there is no root or no attached activity. The order matters
     * because the section lookups depend on initRootChildView.
     */
    private void initView() {
        if (mRoot == null) {
            return;
        }
        if (this.getActivity() == null) {
            return;
        }
        initRootChildView();
        initHeadChildView();
        initContentChildView();
        initBottomChildView();
        initClickListener();
    }

    private void initRootChildView() {
        // 头布局
        mHeaderView = mRoot.findViewById(R.id.user_grade_header);
        // 内容布局
        mContentView = mRoot.findViewById(R.id.user_grade_body);
        // 底部布局
        mBottomView = mRoot.findViewById(R.id.user_grade_bottom);

        mGiftMothly = (ImageView) mRoot.findViewById(R.id.user_grade_gifts);

        mLoadingProgress = mRoot.findViewById(R.id.loading_layout);
        mFailedLayout = mRoot.findViewById(R.id.loading_failed_layout);
        // The content container hidden while loading or after a failure.
        mContent = mRoot.findViewById(R.id.conntent_rl);

    }

    private void initHeadChildView() {
        // 头布局
        mHeaderLevelImg = (ImageView) mHeaderView.findViewById(R.id.user_grade_level_img);
        mHeaderGraderDetail = (TextView) mHeaderView.findViewById(R.id.user_grade_detail);
        mHeaderQuestionIntro = (ImageView) mHeaderView.findViewById(R.id.user_grade_intro);
        mHeaderStarCount = (TextView) mHeaderView.findViewById(R.id.user_grade_count);
        mHeaderGapCount = (TextView) mHeaderView.findViewById(R.id.user_grade_gap_count);
        mAllCount = (TextView) mHeaderView.findViewById(R.id.user_grade_all_count);
        mUnReachSixView = (LinearLayout) mHeaderView.findViewById(R.id.user_grade_unreach_six_ll);
        mReachSixView = (LinearLayout) mHeaderView.findViewById(R.id.user_grade_reach_six_ll);

        star1 = (ImageView) mHeaderView.findViewById(R.id.user_grade_star1_img);
        star2 = (ImageView) mHeaderView.findViewById(R.id.user_grade_star2_img);
        star3 = (ImageView) mHeaderView.findViewById(R.id.user_grade_star3_img);
        star4 = (ImageView) mHeaderView.findViewById(R.id.user_grade_star4_img);
        star5 = (ImageView) mHeaderView.findViewById(R.id.user_grade_star5_img);
    }

    /**
     * The pagers get the replacement scroller and their listeners here, once, before any adapter
     * is set.
     */
    private void initContentChildView() {
        // 内容 布局
        mTitleViewPager = (IndicatorViewPager) mContentView.findViewById(R.id.user_grade_vp_title);
        mContentViewPager = (ViewPager) mContentView.findViewById(R.id.user_grade_vp_body);
        setScrollerelocity(mTitleViewPager);
        setScrollerelocity(mContentViewPager);
        setPageChangeListener();
    }

    private void initBottomChildView() {
        // The existing comments name each bottom block's click target; the listeners are attached
        // in initClickListener.
        mDecorateGift = mBottomView.findViewById(R.id.user_grade_gift_rl);// 装扮礼领取的块点击
        mRule = mBottomView.findViewById(R.id.user_grade_rule_ll);// 规则说明点击
        mOpenMonthly = mBottomView.findViewById(R.id.user_grade_openmonth_ll);// 开通包月VIP点击
        mBottonVipMonth = (TextView) mBottomView.findViewById(R.id.user_grade_month_title);
        mBottomVipMonthTip = (TextView) mBottomView.findViewById(R.id.user_grade_month_intro);
        mBottomRedTip = (ImageView) mBottomView.findViewById(R.id.user_grade_gift_redtip);

    }

    /**
     * Attaches every click handler and then checks the network once.
     */
    private void initClickListener() {
        // 点击领取月礼。
        mGiftMothly.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    if (getActivity() != null) {
                        AppConfig2.GrowLevelConfig growLevrlConfig = null;
                        URLCenter.excuteURL(getActivity(), growLevrlConfig.giftUrl);
                    }
                    // The event is reported whether or not the activity is still attached.
                    RDM.stat("event_Z136", null, ReaderApplication.getApplicationImp());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // 点击问号进入活动说明页面。
        mHeaderQuestionIntro.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                AppConfig2.GrowLevelConfig growLevelConfig = null;
                String introUrl = growLevelConfig.introUrl;
                try {
                    if (getActivity() != null) {
                        URLCenter.excuteURL(getActivity(), introUrl);
                    }
                    // Reported whether or not the activity is still attached.
                    RDM.stat("event_Z129", null, ReaderApplication.getApplicationImp());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // 点击装扮礼领取。
        mDecorateGift.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Carries the tab ids to mark under RANK_DECO_JUMP_EXTRA_KEY. When there are none,
                // the bundle stays empty.
                Bundle bundlerank = new Bundle();
                // Fresh ids from the latest response win over the cached ones. For example,
                // redTabStr "3,5" is passed as ["3","5"].
                if (!TextUtils.isEmpty(redTabStr)) {// 有新的红点
                    String[] redTabsCount = redTabStr.split(",");
                    if (redTabsCount != null) {
                        bundlerank.putStringArray("RANK_DECO_JUMP_EXTRA_KEY", redTabsCount); // 标记红点
                    }
                } else {// 获取缓存中的标记值。
                    // Falls back to ids saved by an earlier load that were never cleared by a
                    // click.
                    String cacheRedTabStr = AppConfig.GrowLevelPrefs.getRedTabStr();
                    if (!TextUtils.isEmpty(cacheRedTabStr)) {
                        String[] redTabsCount = cacheRedTabStr.split(",");
                        if (redTabsCount != null) {
                            bundlerank.putStringArray("RANK_DECO_JUMP_EXTRA_KEY", redTabsCount); // 标记红点
                        }
                    }
                }
                // Hiding the dot and clearing the cache means only a later response with a
                // non-empty redTab can bring the dot back through the cache.
                mBottomRedTip.setVisibility(View.INVISIBLE);

                // 重置。
                AppConfig.GrowLevelPrefs.setRedTabStr("");
                if (getActivity() != null) {
                    JumpUtil.jump(getActivity(), bundlerank, null);
                }
                // Reported whether or not the activity is still attached.
                RDM.stat("event_Z135", null, ReaderApplication.getApplicationImp());
            }
        });
        // 规则说明H5页按钮。
        mRule.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                AppConfig2.GrowLevelConfig growLevelConfig = null;
                String introUrl = growLevelConfig.introUrl;
                try {
                    if (getActivity() != null) {
                        URLCenter.excuteURL(getActivity(), introUrl);
                    }
                    // Same page and event flow as the question-mark icon, but with its own event
                    // id.
                    RDM.stat("event_Z133", null, ReaderApplication.getApplicationImp());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // 开通包月VIP
        mOpenMonthly.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Payment starts only while an activity is attached; the event is counted either
                // way.
                if (getActivity() != null) {
                    JSPay pay = new JSPay(getActivity());
                    pay.openVip();
                }
                RDM.stat("event_Z134", null, ReaderApplication.getApplicationImp());
            }
        });

        // 重新加载
        if (mFailedLayout != null) {
            // Tapping the failure page retries the whole load.
            mFailedLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadData();
                }
            });
        }

        // The failed page shown here is replaced by the loading page when onResume calls loadData
        // right after.
        if (!NetworkChecker.isNetworkAvailable(getApplicationContext())) {
            showFailedPage();
        }
    }

    /*************************************************************************** 数据回填 ********************************************************************************/

    private void getDataFromNet() {
        // The request is made for the user id stored in GrowLevelPrefs.
        long userId = AppConfig.GrowLevelPrefs.getUserId();
        // Neither callback touches views; both post a message, so the UI work runs later in
        // handleMessageImp.
        UserGradeInfoTask task = new UserGradeInfoTask(userId, new ProtocolTaskListener() {
            @Override
            public void onConnectionRecieveData(ReaderProtocolTask readerProtocolTask, String jsonStr, long size) {
                try {
                    // A malformed reply throws JSONException and is reported as a failure. Missing
                    // keys fall back to the opt defaults of 0 or an empty string.
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    if (jsonObject != null) {
                        UserGrowLevelInfo userGrowLevelInfo = new UserGrowLevelInfo();
                        // 等级值信息
                        GrowLevel growLevelObj = new GrowLevel();
                        // The growlevel object supplies the level, star count, points and gap
                        // shown in the header.
                        growLevelObj.parse(jsonObject.optJSONObject(JSON_KEY_GROWLEVEL));
                        // vip包月信息
                        int vipStatus = jsonObject.optInt(JSON_KEY_VIPSTATUS);
                        // 等级介绍
                        String powerList = jsonObject.optString(JSON_KEY_POWERLIST);
                        // 是否显示礼包
                        int isShowGift = jsonObject.optInt(JSON_KEY_ISSHOWGIFT);
                        // 当前月的礼包图片
                        String giftImage = jsonObject.optString(JSON_KEY_GIFTIMAGE);
                        // 排名信息
                        String rankInfo = jsonObject.optString(JSON_KEY_RNAKINFO);
                        // 时间戳
                        long time = jsonObject.optLong(JSON_KEY_REDTIME);
                        // 当时Tab的红点
                        String redTab = jsonObject.optString(JSON_KEY_REDTAB);
                        // 设置值
                        userGrowLevelInfo.setGrowLevel(growLevelObj);
                        userGrowLevelInfo.setVipStatus(vipStatus);
                        // powerList is read with optString, so a nested JSON value arrives as its
                        // JSON text and is parsed again in setContentViewData.
                        userGrowLevelInfo.setPowerList(powerList);
                        userGrowLevelInfo.setIsShowGift(isShowGift);
                        userGrowLevelInfo.setGiftImage(giftImage);
                        userGrowLevelInfo.setRankInfo(rankInfo);
                        userGrowLevelInfo.setTime(time);
                        userGrowLevelInfo.setRedTab(redTab);
                        // 使用Handler
                        mHandler.obtainMessage(MSG_INIT_SUCCESS, userGrowLevelInfo).sendToTarget();
                    }
                } catch (JSONException e) {
                    // Parse failures end on the same failed page as connection errors.
                    mHandler.obtainMessage(MSG_INIT_FIAIED, null).sendToTarget();
                }
            }

            @Override
            public void onConnectionError(ReaderProtocolTask arg0, Exception arg1) {
                mHandler.obtainMessage(MSG_INIT_FIAIED, null).sendToTarget();
            }
        });
        // The task is queued on the shared scheduler; the result comes back through the listener
        // above.
        TaskScheduler.getInstance().addTask(task);
    }

    /**
     * Keys of the grade-info reply; JSON_KEY_REDTIME feeds setTime and, later, the stored
     * last-gift time.
     */
    public static final String JSON_KEY_GROWLEVEL = "growlevel";
    public static final String JSON_KEY_VIPSTATUS = "vipStatus";
    public static final String JSON_KEY_POWERLIST = "powerList";
    public static final String JSON_KEY_ISSHOWGIFT = "isShowGift";
    public static final String JSON_KEY_GIFTIMAGE = "giftImage";
    public static final String JSON_KEY_RNAKINFO = "rankInfo";
    public static final String JSON_KEY_REDTIME = "time";
    public static final String JSON_KEY_REDTAB = "redTab";

    /**
     * 数据填充
     */
    private void fillData(Object uiData) {
        // A null payload means failure. The content is shown before the sections are filled, so a
        // UserGrowLevelInfo payload always leaves the content state visible.
        if (uiData != null) {
            showContentView();
            if (uiData instanceof UserGrowLevelInfo) {
                mUserGrowLevelInfo = (UserGrowLevelInfo) uiData;
                // The order matters: the header sets currentLevel, which the content step uses to
                // pick its start pages.
                setRootViewData();
                setHeaderViewData(mUserGrowLevelInfo.getGrowLevel());
                setContentViewData(mUserGrowLevelInfo.getPowerList());
                setBottomViewData(mUserGrowLevelInfo.getVipStatus());
            }
        } else {
            showFailedPage();
        }
    }

    // 设置root里面的数据
    private void setRootViewData() {
        // Runs the monthly dialog check and restarts the gift-icon shake on every successful load.
        autoGiftMonthlyDialog();
        showAnimationGiftIcon();

    }

    // 每月首次展示时弹出月礼对话框
    private void autoGiftMonthlyDialog() {
        // Months are compared as "yyyyMM" strings, so the dialog shows at most once per calendar
        // month.
        String lastGiftMonth = AppConfig.GrowLevelPrefs.getLastGiftMonth();
        String giftMonth = getCurrentMonth();
        boolean isShowGift = mUserGrowLevelInfo.getIsShowGift() == 1;
        boolean isShowMonthDialog = !lastGiftMonth.equals(giftMonth);
        String giftImage = mUserGrowLevelInfo.getGiftImage();

        // All three must hold: a gift image, isShowGift equal to 1, and a month not yet recorded.
        if (!TextUtils.isEmpty(giftImage) && isShowGift && isShowMonthDialog) {
            if (getActivity() != null) {
                GiftMonthlyDialog dialog = new GiftMonthlyDialog(getActivity());
                dialog.setImageUrl(giftImage);
                if (dialog != null && getActivity() != null && !getActivity().isFinishing()) {
                    dialog.show();
                }
            }
            // The month is recorded whenever the three conditions hold, even when no activity was
            // attached and no dialog appeared.
            AppConfig.GrowLevelPrefs.setLastGiftMonth(giftMonth);

        }
    }

    // 设置头部数据
    private void setHeaderViewData(GrowLevel growLevel) {
        // 当前阶数，图片显示
        mHeaderLevelImg.setImageLevel(growLevel.getLevel());
        // Kept for setDefaultStatus, which runs later in the same fillData pass.
        currentLevel = (growLevel.getLevel());// 刷新

        // 当前星星展示
        star1.setImageResource(getStarResouceID(growLevel.getStarCount(), 1));
        star2.setImageResource(getStarResouceID(growLevel.getStarCount(), 2));
        star3.setImageResource(getStarResouceID(growLevel.getStarCount(), 3));
        star4.setImageResource(getStarResouceID(growLevel.getStarCount(), 4));
        star5.setImageResource(getStarResouceID(growLevel.getStarCount(), 5));

        // For example, level 3 with 2 stars gives "三阶二星". A value outside 1 to 6 maps to an empty
        // string, so 0 stars gives "三阶星".
        mHeaderGraderDetail.setText(getTextByLevel(growLevel.getLevel(), growLevel.getStarCount()));

        // Only level 6 with 5 stars counts as full. Level 6 with 4 stars still shows the current
        // points and the gap.
        if (growLevel.getLevel() == MAX_LEVEL && growLevel.getStarCount() == MAX_STARS) {// 满级时显示总星值
            mReachSixView.setVisibility(View.VISIBLE);
            mUnReachSixView.setVisibility(View.GONE);
            mAllCount.setText("" + growLevel.getPoints());

        } else {// 此情况下显示下一级需要的差值步骤
            mReachSixView.setVisibility(View.GONE);
            mUnReachSixView.setVisibility(View.VISIBLE);
            mHeaderStarCount.setText("" + growLevel.getPoints()); // 现有星值
            mHeaderGapCount.setText("" + growLevel.getGap()); // 下一步需要的
        }
    }

    // 解析接口返回的数据设置
    private void setContentViewData(String powerList) {
        // An empty powerList hides the whole privilege section and leaves the pagers untouched.
        if (TextUtils.isEmpty(powerList)) {
            mContentView.setVisibility(View.GONE);
        } else {
            mContentView.setVisibility(View.VISIBLE);
            try {
                JSONObject json = new JSONObject(powerList);
                if (json != null) {
                    // Cleared only after the text parses as an object, so a text that fails to
                    // parse leaves the previous load's groups in place.
                    privilegeInfos.clear();
                    // Reads the keys "1" to "6". A missing key is skipped, so list positions need
                    // not equal level - 1: keys "1" and "3" give groups at index 0 and 1 with
                    // levels 1 and 3.
                    for (int i = 0; i < MAX_LEVEL; i++) {
                        int index = i + 1;
                        JSONArray jss = json.optJSONArray(index + "");
                        if (jss != null) {
                            PrivilegeGroup group = new PrivilegeGroup();
                            List<PrivilegeItem> items = new ArrayList<PrivilegeItem>();
                            group.level = index;
                            for (int k = 0; k < jss.length(); k++) {
                                JSONObject obj = jss.optJSONObject(k);
                                // Array entries that are not objects are skipped, not parsed.
                                if (obj == null) {
                                    continue;
                                }
                                PrivilegeItem item = new PrivilegeItem();
                                item.parse(obj);
                                items.add(item);
                            }
                            group.privileges = items;
                            privilegeInfos.add(group);
                        }
                    }
                }
            } catch (JSONException e) {
                Logger.e("growlevel", e.getMessage());
                // Groups parsed before the error stay in the list, and setViewPagerData still
                // rebuilds the pagers from them.
                mContentView.setVisibility(View.GONE);
            }
            setViewPagerData();
        }
    }

    /**
     * The adapters must be set before setDefaultStatus reads their counts.
     */
    private void setViewPagerData() {
        setTitleViewPageData();
        setBodyViewPagerData();
        setDefaultStatus();
    }

    // 根据等级将主题部分和内容部分跳转到相应的位置。
    private void setDefaultStatus() {
        // Level 0 selects title page 1, the first real group. Level n selects title page n when it
        // is within range. With 6 groups, level 6 gives title page 6 of 7 and body page 5 of 6.
        if (currentLevel == 0) {
            mTitleViewPager.setCurrentItem(1);
        } else if (currentLevel > 0 && currentLevel < mTitleViewPager.getAdapter().getCount()) {
            mTitleViewPager.setCurrentItem(currentLevel);
        }

        // Body pages have no start node, so the body page is level - 1.
        if (currentLevel > 0 && currentLevel <= mContentViewPager.getAdapter().getCount()) {
            mContentViewPager.setCurrentItem(currentLevel - 1);
        }
    }

    /**
     * 初始化的Adapter。
     */
    private void setTitleViewPageData() {
        if (this.getActivity() != null) {
            if (privilegeInfos != null && privilegeInfos.size() > 0) {
                // The old title views are discarded and rebuilt; titleViewList must keep the same
                // order as the adapter pages, because the page listener indexes it by page
                // position.
                titleViewList.clear();
                mTitleViewPager.removeAllViews();
                // 处理首页、尾页的尺寸
                int lineWidth = getTitleViewPagerLineWidth(getActivity());
                // Starting at -1 adds the start node, so the title pager has privilegeInfos.size()
                // + 1 pages.
                for (int i = -1; i < privilegeInfos.size(); i++) {
                    PrivilegeLineView titleView = null;
                    if (i == -1) {
                        // 起始节点
                        PrivilegeTitle title = new PrivilegeTitle(-1, "");
                        titleView = new PrivilegeLineView(getActivity(), title, lineWidth);
                        // The start node is given group level 0 along with the user's level before
                        // its special start styling.
                        titleView.setViewStatus(mUserGrowLevelInfo.getGrowLevel().getLevel(), 0);
                        titleView.setBeginViewStatus();// 显示特殊样式
                    } else {
                        PrivilegeGroup group = privilegeInfos.get(i);
                        // The label comes from the group's level, not its list index, so skipped
                        // levels keep their true numbers.
                        PrivilegeTitle title = new PrivilegeTitle(i, getCountToZh(group.level) + "阶");
                        titleView = new PrivilegeLineView(getActivity(), title, lineWidth);
                        titleView.setViewStatus(mUserGrowLevelInfo.getGrowLevel().getLevel(), group.level);
                        // A click on group i selects title page i + 1 and body page i, keeping the
                        // two pagers aligned.
                        final int position = i;
                        titleView.setIClickListener(new PrivilegeLineView.IClickListener() {
                            @Override
                            public void onClick() {
                                try {
                                    mTitleViewPager.setCurrentItem(position + 1);
                                    mContentViewPager.setCurrentItem(position);
                                } catch (Exception e) {
                                }
                            }
                        });
                        // The last group gets the end style, matching the start node's special
                        // style at the other end.
                        if (i == privilegeInfos.size() - 1) {
                            titleView.setEndViewStatus();
                        }
                    }
                    if (titleView != null) {
                        titleViewList.add(titleView);
                    }
                }
                TitleViewPagerAdapter mPagerAdapter = new TitleViewPagerAdapter(titleViewList);
                mTitleViewPager.setAdapter(mPagerAdapter);
                // Keeps up to three pages on each side attached, so nearby titles stay built while
                // the selection moves.
                mTitleViewPager.setOffscreenPageLimit(3);

                // 设置需求尺寸
                int paddingW = 0;
                if (getActivity() != null) {
                    // 此处转换的时候为像素值
                    int paddding = DensityUtil.dip2px(dotWidth + leftMarginWidth);
                    // Side padding of the end-line width plus one dot and its left margin shows
                    // the selected title centred with its neighbours in view.
                    paddingW = lineWidth + paddding;
                } else {
                    paddingW = DensityUtil.dip2px(110);
                }
                mTitleViewPager.setPadding(paddingW, 0, paddingW, 0);
            }
        }
    }

    /**
     * Builds one PrivilegeBodyView per group, in the same order as the title pages after the start
     * node.
     */
    private void setBodyViewPagerData() {

        if (this.getActivity() != null) {
            if (privilegeInfos != null && privilegeInfos.size() > 0) {
                viewConentList.clear();
                mContentViewPager.removeAllViews();
                for (int i = 0; i < privilegeInfos.size(); i++) {
                    PrivilegeGroup group = privilegeInfos.get(i);
                    // Each body view gets the user's level together with its group.
                    PrivilegeBodyView bodyView = new PrivilegeBodyView(this.getActivity(), mUserGrowLevelInfo.getGrowLevel()
                            .getLevel(), group);
                    bodyView.setOnItemClick(new PrivilegeBodyView.OnItemClickListener() {
                        @Override
                        public void onItemClick(View parent, int position, PrivilegeItem item) {
                            // An item click opens its detail dialog only while an attached,
                            // unfinished activity exists; the event is counted either way.
                            if (getActivity() != null) {
                                PrivilegeDetailDialog dialog = new PrivilegeDetailDialog(getActivity());
                                dialog.setPrivilege(item);
                                if (dialog != null && getActivity() != null && !getActivity().isFinishing()) {
                                    dialog.show();
                                }
                            }
                            RDM.stat("event_Z132", null, ReaderApplication.getApplicationImp());
                        }
                    });
                    viewConentList.add(bodyView);
                }
                // 构造适配器
                ContentViewPagerAdapter mPagerAdapter = new ContentViewPagerAdapter(viewConentList);
                mContentViewPager.setAdapter(mPagerAdapter);
                mContentViewPager.setOffscreenPageLimit(3);
            }

        }
    }

    // 设置PageChange监听
    private void setPageChangeListener() {
        // Only the body pager drives the other pager; title changes from swipes do not move the
        // body.
        mContentViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int arg0) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
                // State 2 is ViewPager's settling state. The body page read here plus one selects
                // the title, so body page 2 selects title page 3.
                if (arg0 == 2) {// 滑动即将停止
                    int level = mContentViewPager.getCurrentItem() + 1;
                    // The bounds check keeps the title selection inside the title adapter's page
                    // count.
                    if (level >= 0 && level < mTitleViewPager.getAdapter().getCount()) {
                        mTitleViewPager.setCurrentItem(level);
                    }
                }
            }
        });

        // 上部标题逻辑。
        mTitleViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int arg0) {
                // Page positions match titleViewList indexes, because the adapter was built from
                // that list; index 0 is the start node.
                for (int i = 0; i < titleViewList.size(); i++) {
                    PrivilegeLineView viewlist = titleViewList.get(i);
                    TextView view = viewlist.getmTitleView();
                    if (view != null) {

                        // The selected title gets the larger text_size_class_2 and a sel
                        // background; every other title gets text_size_class_1. Each background is
                        // chosen by isArrived.
                        if (arg0 == i) {// 选中状态
                            if (viewlist.isArrived()) {
                                view.setBackgroundResource(R.drawable.round_privlege_title_arrive_sel_bg);
                            } else {
                                view.setBackgroundResource(R.drawable.round_privlege_title_unarrive_sel_bg);
                            }
                            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, ReaderApplication.getApplicationImp()
                                    .getResources().getDimensionPixelOffset(R.dimen.text_size_class_2));

                        } else {
                            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, ReaderApplication.getApplicationImp()
                                    .getResources().getDimensionPixelOffset(R.dimen.text_size_class_1));
                            if (viewlist.isArrived()) {
                                view.setBackgroundResource(R.drawable.round_privlege_title_arrive_bg);
                            } else {
                                view.setBackgroundResource(R.drawable.round_privlege_title_unarrive_bg);
                            }
                        }

                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
    }

    /**
     * Replaces ViewPager's private mScroller field by reflection with a ViewPagerScroller, so page
     * changes use that scroller's timing.
     */
    private void setScrollerelocity(ViewPager pager) {
        try {
            Field mScroller = null;
            mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            ViewPagerScroller scroller = new ViewPagerScroller(pager.getContext(), null);
            mScroller.set(pager, scroller);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    // 设置底部包月VIP信息
    private void setBottomViewData(int vipStatus) {

        // vipStatus 0 gives the open text and an empty tip argument. Any other value gives the
        // renew text and "中" for the string resource format.
        String titleOpenVip = vipStatus == 0 ? "开通包月VIP" : "续费包月VIP";
        String tipOpenVip = vipStatus == 0 ? "" : "中";

        mBottonVipMonth.setText(titleOpenVip);
        mBottomVipMonthTip.setText(getApplicationContext().getString(R.string.user_center_grow_rule_detail, tipOpenVip));
        // 设置装扮礼领取的红点
        showDecorateGiftRedtip();
    }

    // 展示装扮礼领取的红点
    private void showDecorateGiftRedtip() {

        boolean isShowGiftRedtip = false;
        String redTab = mUserGrowLevelInfo.getRedTab();
        // The literal text "null" is treated like an empty value, and then redTabStr keeps
        // whatever value it had before.
        if (!TextUtils.isEmpty(redTab) && !"null".equalsIgnoreCase(redTab)) {

            JSONArray jsonArray;
            try {
                // redTab is expected to be JSON array text. Each element is read with optInt, so a
                // non-number becomes 0, and [3,5] becomes "3,5".
                jsonArray = new JSONArray(redTab);
                if (jsonArray != null) {
                    redTabStr = "";
                    for (int j = 0; j < jsonArray.length(); j++) {

                        if (j == jsonArray.length() - 1) {
                            redTabStr = redTabStr + jsonArray.optInt(j);
                        } else {
                            redTabStr = redTabStr + jsonArray.optInt(j) + ",";
                        }
                    }
                }

            } catch (JSONException e) {
                // On a parse failure redTabStr keeps the value it had before this response.
                e.printStackTrace();
            }

        }
        // Ids cached by an earlier load keep the dot visible even when this response brings none.
        String cacheRedTabStr = AppConfig.GrowLevelPrefs.getRedTabStr();
        if (!TextUtils.isEmpty(cacheRedTabStr)) {
            isShowGiftRedtip = true;
        }
        // 有新标记或缓存中有标记时显示红点
        if (!TextUtils.isEmpty(redTabStr) || isShowGiftRedtip) {
            mBottomRedTip.setVisibility(View.VISIBLE);
            // New ids overwrite the cache, and the cache is cleared only by the gift-block click.
            if (!TextUtils.isEmpty(redTabStr)) {
                // 进行标记更新。
                AppConfig.GrowLevelPrefs.setRedTabStr(redTabStr);
            }
        } else {
            mBottomRedTip.setVisibility(View.INVISIBLE);
        }
        // 设置当前时间的红点时间戳。
        AppConfig.GrowLevelPrefs.setLastGiftTime(mUserGrowLevelInfo.getTime());
    }

    // 取等级星级描述
    private String getTextByLevel(int level, int star) {
        // Builds the header label from the level and star numerals, for example "二阶五星".
        String fixLevel = getCountToZh(level);
        String fixStar = getCountToZh(star);
        StringBuilder builder = new StringBuilder();
        builder.append(fixLevel).append("阶").append(fixStar).append("星");
        return builder.toString();
    }

    private int getStarResouceID(int curlev, int slevel) {
        // For example, with 3 stars, positions 1 to 3 are solid and 4 to 5 are hollow.
        return curlev >= slevel ? R.drawable.star_solid : R.drawable.star_hollow;
    }

    @Override
    protected boolean handleMessageImp(Message msg) {
        boolean handled;
        // An exception thrown while filling the UI is swallowed here. In both paths
        // super.handleMessageImp decides the returned handled flag.
        try {
            switch (msg.what) {
            case MSG_INIT_SUCCESS:
                fillData(msg.obj);
                break;
            case MSG_INIT_FIAIED:
                showFailedPage();
                break;
            default:
                break;
            }
            handled = super.handleMessageImp(msg);
        } catch (Exception e) {
            handled = super.handleMessageImp(msg);
        }
        return handled;
    }

    private void showLoadingPage() {
        mLoadingProgress.setVisibility(View.VISIBLE);
        mFailedLayout.setVisibility(View.GONE);
        // Loading uses INVISIBLE for the content, which keeps its layout space, while the failure
        // page uses GONE.
        mContent.setVisibility(View.INVISIBLE);
    }

    private void showContentView() {
        mLoadingProgress.setVisibility(View.GONE);
        mFailedLayout.setVisibility(View.GONE);
        mContent.setVisibility(View.VISIBLE);
    }

    private void showFailedPage() {
        mLoadingProgress.setVisibility(View.GONE);
        mFailedLayout.setVisibility(View.VISIBLE);
        mContent.setVisibility(View.GONE);
    }

    // 得到用户是否登录
    public boolean isLogin() {
        // Login state comes from LoginManager.
        return LoginManager.isLoggedIn();
    }

    @Override
    public void onPreLoad() {

    }

    @Override
    public void onLoading() {

    }

    @Override
    public void onLoadFinished() {

    }

    /**
     * 数字转换为汉字版本
     */
    private String getCountToZh(int number) {

        // Gives the Chinese numeral for 1 to 6 and an empty string for any other value, including
        // 0.
        String count = "";
        switch (number) {
        case 1:
            count = "一";
            break;
        case 2:
            count = "二";
            break;
        case 3:
            count = "三";
            break;
        case 4:
            count = "四";
            break;
        case 5:
            count = "五";
            break;
        case 6:
            count = "六";
            break;
        default:
            break;
        }
        return count;
    }

    private String getCurrentMonth() {
        // The "yyyyMM" stamp is compared with the saved month in autoGiftMonthlyDialog.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMM", Locale.CHINA);
        String currentMonth = dateFormat.format(new Date());
        return currentMonth;
    }

    /**
     * 获取第一和最后一个靠近的view的大小
     */
    public int getTitleViewPagerLineWidth(Context context) {
        // Screen width minus two dots, two left margins and 8 dp, divided by 4 and rounded up. If
        // dip2px gives 312 px for 104 dp on a 1080 px screen, this is (1080 - 312) / 4 = 192 with
        // no remainder.
        int width = 0;
        try {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            int viewPagerWidth = wm.getDefaultDisplay().getWidth();
            int allMarginWidth = DensityUtil.dip2px(dotWidth * 2 + leftMarginWidth * 2 + 8);
            int gl = (viewPagerWidth - allMarginWidth) % 4;
            width = (viewPagerWidth - allMarginWidth) / 4;
            if (gl != 0) {
                width = width + 1;
            }
            // A zero width, or any exception while reading the display, falls back to 70 dp.
            if (width == 0) {
                width = DensityUtil.dip2px(70);
            }
        } catch (Exception ex) {
            width = DensityUtil.dip2px(70);
        }
        if (width == 0) {
            width = DensityUtil.dip2px(70);
        }
        return width;
    }

    /**
     * Peak shake angle in degrees; RotateAni scales it by its rotation argument.
     */
    private float offSetAni = 20;
    public ObjectAnimator RotateAni(View view, float rotation) {
        // Keyframe fractions are of the 4000 ms duration: scale rises to 1.2 at 96 ms and returns
        // to 1 at 200 ms. Rotation swings ±offSetAni × rotation until 144 ms, then holds at 0 for
        // the rest of the cycle.
        PropertyValuesHolder pScaleX = PropertyValuesHolder.ofKeyframe(View.SCALE_X, Keyframe.ofFloat(0, 1), Keyframe.ofFloat(0.024f, 1.2f), Keyframe.ofFloat(0.05f, 1), Keyframe.ofFloat(1, 1));
        PropertyValuesHolder pScaleY = PropertyValuesHolder.ofKeyframe(View.SCALE_Y, Keyframe.ofFloat(0, 1), Keyframe.ofFloat(0.024f, 1.2f), Keyframe.ofFloat(0.05f, 1), Keyframe.ofFloat(1, 1));
        PropertyValuesHolder pRotation = PropertyValuesHolder.ofKeyframe(View.ROTATION, Keyframe.ofFloat(0, 0), Keyframe.ofFloat(0.008f, offSetAni * rotation),
                Keyframe.ofFloat(0.016f, -offSetAni * rotation), Keyframe.ofFloat(0.024f, offSetAni * rotation), Keyframe.ofFloat(0.032f, -offSetAni * rotation),
                Keyframe.ofFloat(0.036f, 0), Keyframe.ofFloat(0.5f, 0), Keyframe.ofFloat(1, 0));
        ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(view, pScaleX, pScaleY, pRotation);
        objectAnimator.setDuration(4000);
        return objectAnimator;
    }

    private void showAnimationGiftIcon() {
        // Cancelling the previous animator keeps repeated loads from stacking several shakes on
        // the same icon.
        if (animator != null) {
            animator.cancel();
        }
        animator = RotateAni(mGiftMothly, 1f);
        // The 1500 ms delay applies before the first run; with infinite repeats, each cycle is a
        // short shake followed by about 3.8 s of rest.
        animator.setStartDelay(1500);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.start();
    }

}
