/*
 * Drives a month-area card that shows the reader's membership status and a carousel of banner ads.
 * parseData fills the item list with AdvItems from the "bannerAd" list, keeps the "openButtonAd"
 * title, and hands any "popAd" to the event listener. attachView then applies that tip text and
 * builds the banner pager from the item list. Banner auto-scroll and the exposure stat only start
 * when the owning MonthAreaPage reports itself visible. The two public methods let outside code
 * pause and resume the carousel.
 */
package com.qq.reader.module.bookstore.qnative.card.impl;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qq.reader.ReaderApplication;
import com.qq.reader.appconfig.AppConfig2;
import com.qq.reader.common.login.model.LoginUser;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.utils.DensityUtil;
import com.qq.reader.common.utils.ViewUtils;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.cservice.adv.AdvManager2;
import com.qq.reader.module.bookstore.qnative.activity.NativeMonthAreaActivity;
import com.qq.reader.module.bookstore.qnative.item.AdvItem;
import com.qq.reader.module.bookstore.qnative.item.BaseItem;
import com.qq.reader.module.bookstore.qnative.page.NativePage;
import com.qq.reader.module.bookstore.qnative.page.impl.MonthAreaPage;
import com.qq.reader.module.bookstore.qnative.view.MonthAreaPopDialog;
import com.qq.reader.view.CirclePageIndicator;
import com.qq.reader.view.HeadViewPager;
import com.ixlefen.fangtang.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptions;

/**
 * Extends PayMonthGuide with a banner carousel, an open-button tip and month-vip intro links;
 * getBindPage() must return a MonthAreaPage, because several methods cast it without checking.
 */
public class MonthAreaUserInfoAndBannerCard extends PayMonthGuide {
    public static final String TAG = "MonthAreaUserInfoCard";
    /**
     * Title from the "openButtonAd" node, or null when that node is absent; a non-empty value
     * shows the tip and widens the user-info right margin.
     */
    private String openBtnTip = null;

    public MonthAreaUserInfoAndBannerCard(NativePage nativePage) {
        super(nativePage, TAG);
    }

    /**
     * Reports a banner exposure only when the page is visible and, if the flag asks for it, the
     * card's root view is actually on screen.
     */
    @Override
    public void cardExposure(boolean firstCompeletelyVisible) {
        if (isVisibleToUser(firstCompeletelyVisible)) {
            bannerExposure();
        }
    }

    @Override
    public void attachView() {
        // Runs the base attach first; the need_reload flag, the tip and the banner are then
        // applied on top of the views it set up.
        super.attachView();
        mBindActionLogin.getBundle().putBoolean("need_reload", true);
        showOpenBtnTip();
        showAdvBanner();
    }

    /**
     * Shows or hides the open-button tip from the parsed title and adjusts the user-info right
     * margin to match.
     */
    private void showOpenBtnTip() {
        TextView openBtnTip = getOpenBtnTip();
        LinearLayout userInfoLayout = getUserInfoLayout();
        RelativeLayout.LayoutParams linearParms = (RelativeLayout.LayoutParams) userInfoLayout.getLayoutParams();
        if (!TextUtils.isEmpty(this.openBtnTip)) {
            openBtnTip.setVisibility(View.VISIBLE);
            openBtnTip.setText(this.openBtnTip);
            // The 45dp right margin leaves room for the visible tip; the else branch drops it to
            // 14dp when the tip is gone.
            linearParms.setMargins(0, 0, DensityUtil.dip2px(45.0f), 0);
        } else {
            openBtnTip.setVisibility(View.GONE);
            linearParms.setMargins(0, 0, DensityUtil.dip2px(14.0f), 0);
        }
        userInfoLayout.setLayoutParams(linearParms);
    }

    /**
     * Builds one ImageView per item up front and reuses the same view for a position each time the
     * pager asks for it; positions map one-to-one onto the item list.
     */
    private class BannerPagerAdapter extends PagerAdapter {
        private Context context;
        private List<ImageView> imageViews = new ArrayList();
        private List<BaseItem> items = new ArrayList();

        public BannerPagerAdapter(Context context, List<BaseItem> items) {
            this.context = context;
            this.items = items;
            int size = items.size();
            for (int i = 0; i < size; i++) {
                ImageView imageView = new ImageView(context);
                // -1 and -1 are MATCH_PARENT for both width and height, so each banner image fills
                // the pager page.
                imageView.setLayoutParams(new AbsListView.LayoutParams(-1, -1));
                // Colour 0 is fully transparent, so nothing shows behind the image while it loads.
                imageView.setBackgroundColor(0);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                this.imageViews.add(imageView);
            }
        }

        @Override
        public int getCount() {
            return this.items == null ? 0 : this.items.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = null;
            // Returns null without adding anything when the position has no prepared ImageView.
            if (!(position >= this.imageViews.size() || this.imageViews.get(position) == null)) {
                imageView = this.imageViews.get(position);
                if (!(position >= this.items.size() || this.items.get(position) == null)) {
                    // The cast holds because parseData only ever adds AdvItem instances to the
                    // item list.
                    loadBannerImage(imageView, (AdvItem) this.items.get(position));
                }
                // A view can have only one parent, so a view still attached elsewhere is detached
                // before being added to this container.
                if (imageView.getParent() == null) {
                    container.addView(imageView);
                } else {
                    ((ViewGroup) imageView.getParent()).removeView(imageView);
                    container.addView(imageView);
                }
            }
            return imageView;
        }

        private void loadBannerImage(ImageView imageView, final AdvItem item) {
            // On click, the click stat is recorded first; a qurl that URLCenter accepts is
            // executed and the handler returns even if that throws, and only an unmatched qurl
            // falls back to item.doClick.
            MonthAreaUserInfoAndBannerCard.this.setImage(imageView, item.getImageUrl(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MonthAreaUserInfoAndBannerCard.this.bannerClick();
                    String qurl = item.getQurl();
                    if (URLCenter.isMatchQURL(qurl)) {
                        try {
                            URLCenter.excuteURL(MonthAreaUserInfoAndBannerCard.this.getEvnetListener().getFromActivity(), qurl);
                            return;
                        } catch (Exception e) {
                            e.printStackTrace();
                            return;
                        }
                    }
                    item.doClick(MonthAreaUserInfoAndBannerCard.this.getEvnetListener());
                }
            });
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    /**
     * Replaces the intro layout's click handler. Logged-in vip type 0 and unknown types open
     * INTRO_URL with viptype=0, types 1 and 3 open viptype=1, and type 2 opens INTRO_URL_TYPE2. A
     * logged-out user gets INTRO_URL with isLogin=false, and any exception is printed and
     * swallowed.
     */
    private void changeListener() {
        getMonthvipIntroLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    RDM.stat("event_C91", null, ReaderApplication.getApplicationImp());
                    if (MonthAreaUserInfoAndBannerCard.this.isLogin()) {
                        switch (NativeMonthAreaActivity.getVipType(MonthAreaUserInfoAndBannerCard.this.getLoginUser())) {
                            case 0:
                                JumpUtil.openWebPage(MonthAreaUserInfoAndBannerCard.this.getEvnetListener().getFromActivity(), AppConfig2.MonthVip.INTRO_URL + "?viptype=0&isLogin=true", null);
                                return;
                            case 1:
                            case 3:
                                JumpUtil.openWebPage(MonthAreaUserInfoAndBannerCard.this.getEvnetListener().getFromActivity(), AppConfig2.MonthVip.INTRO_URL + "?viptype=1&isLogin=true", null);
                                return;
                            case 2:
                                JumpUtil.openWebPage(MonthAreaUserInfoAndBannerCard.this.getEvnetListener().getFromActivity(), AppConfig2.MonthVip.INTRO_URL_TYPE2 + "?viptype=2&isLogin=true", null);
                                return;
                            default:
                                JumpUtil.openWebPage(MonthAreaUserInfoAndBannerCard.this.getEvnetListener().getFromActivity(), AppConfig2.MonthVip.INTRO_URL + "?viptype=0&isLogin=true", null);
                                return;
                        }
                    }
                    JumpUtil.openWebPage(MonthAreaUserInfoAndBannerCard.this.getEvnetListener().getFromActivity(), AppConfig2.MonthVip.INTRO_URL + "?isLogin=false", null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Attaches one shared touch listener that dims the pressed views to half alpha; it returns
     * false, so the views' own click handling still runs.
     */
    private void changeUI() {
        View.OnTouchListener onTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    // Action 0 is ACTION_DOWN, 1 is ACTION_UP and 3 is ACTION_CANCEL; only up and
                    // cancel restore full alpha.
                    case 0:
                        v.setAlpha(0.5f);
                        break;
                    case 1:
                        v.setAlpha(1.0f);
                        break;
                    case 3:
                        v.setAlpha(1.0f);
                        break;
                    // ACTION_MOVE and every other action keep the view dimmed until an up or
                    // cancel arrives.
                    default:
                        v.setAlpha(0.5f);
                        break;
                }
                return false;
            }
        };
        try {
            getFullWidthButton().setOnTouchListener(onTouchListener);
            getClassifyEntranceLayout().setOnTouchListener(onTouchListener);
            getMonthvipIntroLayout().setOnTouchListener(onTouchListener);
            getMonthvipActivityLayout().setOnTouchListener(onTouchListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void refresh() {
        initViews();
    }

    /**
     * With no ads, the banner container is hidden and the user-info container gets a 14dp top
     * margin so it does not sit flush against the card top.
     */
    private void showAdvBanner() {
        if (getItemList() == null || getItemList().size() <= 0) {
            getAdvContainer().setVisibility(View.GONE);
            RelativeLayout.LayoutParams layoutParms = (RelativeLayout.LayoutParams) getUserInfoContainer().getLayoutParams();
            layoutParms.setMargins(layoutParms.leftMargin, DensityUtil.dip2px(14.0f), layoutParms.rightMargin, layoutParms.bottomMargin);
            getUserInfoContainer().setLayoutParams(layoutParms);
            return;
        }
        final HeadViewPager advViewPager = getAdvViewPager();
        final CirclePageIndicator advViewPagerIndicator = getAdvViewPagerIndicator();
        // A fresh adapter is set on every call, so the pages always reflect the item list as of
        // the last parseData.
        advViewPager.setAdapter(new BannerPagerAdapter(getEvnetListener().getFromActivity(), getItemList()));
        advViewPagerIndicator.setViewPager(getAdvViewPager());
        advViewPagerIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int arg0) {
                // Each page change logs an exposure for the newly selected ad and restarts
                // auto-scroll, but only while the card is actually on screen.
                if (MonthAreaUserInfoAndBannerCard.this.isVisibleToUser(true)) {
                    MonthAreaUserInfoAndBannerCard.this.bannerExposure();
                    advViewPager.startAutoScroll();
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
        // Only page visibility is checked here, so the first exposure and auto-scroll can start
        // before the card has scrolled into view.
        if (isVisibleToUser(false)) {
            advViewPager.startAutoScroll();
            bannerExposure();
        }
    }

    // The page must be shown; when isPartVisible is set, the card itself must also be on screen.
    private boolean isVisibleToUser(boolean isPartVisible) {
        // Without a visible page both checks fail at once, whatever the card's own on-screen
        // state.
        if (!((MonthAreaPage) getBindPage()).isPageVisible()) {
            return false;
        }
        if (!isPartVisible) {
            return true;
        }
        View rootView = getRootView();
        if (rootView == null) {
            return false;
        }
        if (rootView.getParent() == null) {
            return false;
        }
        // getGlobalVisibleRect returns false when the view is entirely clipped or off screen,
        // which covers a card scrolled out of the list.
        return rootView.getGlobalVisibleRect(new Rect());
    }

    /**
     * Logs event_Z613 with the current page's ad id and sends nothing when that id is null or
     * empty.
     */
    private void bannerExposure() {
        HeadViewPager advViewPager = getAdvViewPager();
        if (advViewPager != null) {
            String aid = getAdvId(advViewPager.getCurrentItem());
            if (!TextUtils.isEmpty(aid)) {
                Map<String, String> map = new HashMap(1);
                map.put("aid", aid);
                RDM.stat("event_Z613", map, getEvnetListener().getFromActivity());
            }
        }
    }

    /**
     * Logs event_Z614 for the current page; unlike the exposure stat, the aid is put in the map
     * even when getAdvId returns null.
     */
    private void bannerClick() {
        HeadViewPager advViewPager = getAdvViewPager();
        if (advViewPager != null) {
            Map<String, String> map = new HashMap(1);
            map.put("aid", getAdvId(advViewPager.getCurrentItem()));
            RDM.stat("event_Z614", map, getEvnetListener().getFromActivity());
        }
    }

    @Override
    protected void classifyEntranceClickStat() {
        Map<String, String> map = new HashMap(1);
        if (isLogin() && getLoginUser() != null) {
            map.put("origin", getLoginUser().isOriginVip(ReaderApplication.getApplicationImp()) ? "1" : "0");
        }
        RDM.stat("event_C292", map, ReaderApplication.getApplicationImp());
    }

    /**
     * Maps a pager position to its ad id as a string, for example position 1 of three items gives
     * the second item's id. A null list or a position at or past the end, such as 3 with three
     * items, yields null.
     */
    private String getAdvId(int currentItem) {
        List<BaseItem> itemList = getItemList();
        if (itemList == null || currentItem >= itemList.size()) {
            return null;
        }
        return String.valueOf(((AdvItem) itemList.get(currentItem)).getId());
    }

    @Override
    public int getResLayoutId() {
        return R.layout.card_month_area_user_info_and_banner;
    }

    @Override
    protected boolean parseData(JSONObject json) throws Exception {
        long adId = 0;
        JSONObject fullScreeAdNode = json.optJSONObject("popAd");
        if (fullScreeAdNode != null) {
            MonthAreaPopDialog.AdvInfo fullScreeAdInfo = new MonthAreaPopDialog.AdvInfo();
            fullScreeAdInfo.parseData(fullScreeAdNode);
            Bundle data = new Bundle();
            // Function type 13 carries the parsed AdvInfo under KEY_EXTRA_INFO for the event
            // listener to act on.
            data.putInt("function_type", 13);
            data.putSerializable("KEY_EXTRA_INFO", fullScreeAdInfo);
            getEvnetListener().doFunction(data);
        }
        JSONObject openButtonAdNode = json.optJSONObject("openButtonAd");
        if (openButtonAdNode != null) {
            // optString gives an empty string for a missing title, which showOpenBtnTip treats the
            // same as null and hides the tip.
            this.openBtnTip = openButtonAdNode.optString("title");
        } else {
            this.openBtnTip = null;
        }
        // Cleared first so a repeated parse replaces the banners instead of appending duplicates.
        getItemList().clear();
        JSONObject bannerAdObject = json.optJSONObject("bannerAd");
        if (bannerAdObject != null) {
            JSONArray array = bannerAdObject.optJSONArray("dataList");
            if (array != null) {
                int adCount = array.length();
                if (adCount > 0) {
                    for (int i = 0; i < adCount; i++) {
                        try {
                            JSONObject jsonItem = array.getJSONObject(i);
                            // A non-numeric adId throws NumberFormatException, which the per-item
                            // catch absorbs, so only that ad is skipped and later ones still load.
                            adId = Long.valueOf(jsonItem.optString("adId", "0")).longValue();
                            AdvItem advItem = new AdvItem();
                            advItem.parseData(jsonItem);
                            advItem.setQurl(jsonItem.optString("qurl"));
                            advItem.setId(adId);
                            addItem(advItem);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        ((MonthAreaPage) getBindPage()).hasBannerAd = getItemList().size() > 0;
        return true;
    }

    @Override
    public void getProfileData() {
    }

    @Override
    public void initViews() {
        super.initViews();
        if (getProfileLayout() != null) {
            changeUI();
            changeListener();
        }
    }

    @Override
    protected void setLoginInfo(LoginUser loginUser) {
        switch (NativeMonthAreaActivity.getVipType(loginUser)) {
            case 1:
                getBookVipInfo().setText(loginUser.getMonthVipEndTime(ReaderApplication.getApplicationImp()) + "到期");
                getFullWidthButton().setText("续费");
                getClassifyEntranceText().setText("免费书库");
                break;
            case 2:
                getBookVipInfo().setText(loginUser.getMonthVipEndTime(ReaderApplication.getApplicationImp()) + "到期");
                getFullWidthButton().setText("续费");
                getClassifyEntranceText().setText("免费书库");
                break;
            case 3:
                getBookVipInfo().setText("已开通");
                getFullWidthButton().setVisibility(View.GONE);
                getOpenBtnTip().setVisibility(View.GONE);
                getClassifyEntranceText().setText("免费书库");
                break;
            default:
                getBookVipInfo().setText("开通包月，尊享特权");
                getFullWidthButton().setText("开通");
                getClassifyEntranceText().setText("包月书库");
                break;
        }
        ImageLoader.getInstance(getBookVipimg().getContext()).displayImage(loginUser.getVipIconUrl(ReaderApplication.getApplicationImp()), getBookVipimg(), ImageOptions.getInstance().getIconOptions());
        if (AdvManager2.hasUnreadAdv(false)) {
            getMonthvipUserRedTip().setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void setUnloginInfo(TextView userInfo) {
        getProfileLayout().setVisibility(View.VISIBLE);
        userInfo.setText("未登录");
        getBookVipInfo().setText("开通包月，尊享特权");
        getBookVipimg().setVisibility(View.GONE);
        getFullWidthButton().setText("登录");
        getClassifyEntranceText().setText("包月书库");
        if (AdvManager2.hasUnreadAdv(false)) {
            getNoMonthvipUserRedTip().setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each of these getters searches the root view on every call instead of caching, so it
     * reflects whatever root view is current.
     */
    private TextView getOpenBtnTip() {
        return (TextView) ViewUtils.findView(getRootView(), R.id.tv_user_info_open_tip);
    }

    private FrameLayout getAdvContainer() {
        return (FrameLayout) ViewUtils.findView(getRootView(), R.id.fl_adv_container);
    }

    private LinearLayout getUserInfoContainer() {
        return (LinearLayout) ViewUtils.findView(getRootView(), R.id.ll_user_info_container);
    }

    private LinearLayout getUserInfoLayout() {
        return (LinearLayout) ViewUtils.findView(getRootView(), R.id.ll_user_info);
    }

    private HeadViewPager getAdvViewPager() {
        return (HeadViewPager) ViewUtils.findView(getRootView(), R.id.vp_adv);
    }

    private CirclePageIndicator getAdvViewPagerIndicator() {
        return (CirclePageIndicator) ViewUtils.findView(getRootView(), R.id.indicator_adv_vp);
    }

    @Override
    protected String getCategoryTitle() {
        String actionTag = getBindPage().getEnterBundle().getString("KEY_ACTIONTAG");
        if (!TextUtils.isEmpty(actionTag)) {
            if ("PayMonth_Boy".equals(actionTag)) {
                return "男生";
            }
            if ("PayMonth_Girl".equals(actionTag)) {
                return "女生";
            }
            if ("PayMonth_Publish".equals(actionTag)) {
                return "出版";
            }
        }
        return "";
    }

    @Override
    protected String getCategoryId() {
        String actionTag = getBindPage().getEnterBundle().getString("KEY_ACTIONTAG");
        if (!TextUtils.isEmpty(actionTag)) {
            if ("PayMonth_Boy".equals(actionTag)) {
                return "1";
            }
            if ("PayMonth_Girl".equals(actionTag)) {
                return "2";
            }
            if ("PayMonth_Publish".equals(actionTag)) {
                return "3";
            }
        }
        return "";
    }

    /**
     * Safe to call before the banner exists: a missing pager is simply ignored.
     */
    public void stopAdvBannerMoving() {
        HeadViewPager advViewPager = getAdvViewPager();
        if (advViewPager != null) {
            advViewPager.stopAutoScroll();
        }
    }

    /**
     * Resumes auto-scroll only when the page is visible and the card is on screen, so hidden
     * banners stay paused.
     */
    public void startAdvBannerMoving() {
        if (isVisibleToUser(true)) {
            HeadViewPager advViewPager = getAdvViewPager();
            if (advViewPager != null) {
                advViewPager.startAutoScroll();
            }
        }
    }
}
