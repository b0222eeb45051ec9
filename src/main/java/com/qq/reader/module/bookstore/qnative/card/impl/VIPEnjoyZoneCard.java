/*
 * Shows a membership-privilege card: a horizontal row of tabs, each holding its own list of books,
 * limit-free books, comics or audiobooks, above a panel of up to three entries and a bottom action
 * bar. parseData turns the server JSON into one VipEnjoyZoneItem per tab. attachView then works
 * out the user's membership status, builds the title, wires the bottom bar and fills the panel for
 * the selected tab. Picking a tab copies its items into the inherited item list, inflates one of
 * three panel layouts chosen by getTagByType, and lets updateBottomView set jumpDirection, which
 * the bottom bar's click handler reads. Each fill method that has items stores the shown ids and
 * the tab type in bidString and originStringForTab, and cardExposure and cardClick report those
 * values as statistics.
 */
package com.qq.reader.module.bookstore.qnative.card.impl;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qq.reader.ReaderApplication;
import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.appconfig.AppConfig2;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptions;
import com.qq.reader.common.login.LoginCallback;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.login.model.LoginUser;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.common.qurl.JumpActivityParameter;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ProtocolTaskListener;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolTask;
import com.qq.reader.common.readertask.protocol.LimitTimeFreeBuyTask;
import com.qq.reader.common.utils.DensityUtil;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.common.utils.NumberFormatUtils;
import com.qq.reader.common.utils.ViewUtils;
import com.qq.reader.common.web.js.JSAddToBookShelf;
import com.qq.reader.module.audio.model.AudioBookItem;
import com.qq.reader.module.bookstore.qnative.activity.NativeMonthAreaActivity;
import com.qq.reader.module.bookstore.qnative.item.BaseItem;
import com.qq.reader.module.bookstore.qnative.item.BookItem;
import com.qq.reader.module.bookstore.qnative.item.ComicItem;
import com.qq.reader.module.bookstore.qnative.item.LimitFreeItem;
import com.qq.reader.module.bookstore.qnative.listener.DebouncedClickListener;
import com.qq.reader.module.bookstore.qnative.page.NativePage;
import com.qq.reader.module.bookstore.qnative.page.impl.MonthAreaPage;
import com.qq.reader.module.bookstore.search.SearchTabInfo;
import com.qq.reader.module.feed.card.view.CardMoreView;
import com.qq.reader.view.ReaderToast;
import com.ixlefen.fangtang.R;
import com.ixlefen.ywlogin.ui.utils.DPUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class VIPEnjoyZoneCard extends ColCard_Books {
    /**
     * Server-sent flag read by judgeUserStatus; a value of 1 makes the card treat the user as a
     * monthly member whatever the login state says.
     */
    private int vipType;

    private String mTopQurl;
    /**
     * Right-end text for the title bar. initTitleView shows it and its click handler only when
     * mTopShowMore equals 1 and this text is non-empty.
     */
    private String mTopDesc;
    private int mTopShowMore;

    /**
     * Container for the single inflated panel layout. fillContentView empties it before adding a
     * new one, so it holds at most one child.
     */
    private LinearLayout ll_vip_enjoy_zone_content = null;
    /**
     * The panel layout now on screen. The "换一换" branch of the bottom bar refills this same view in
     * place instead of inflating a new one.
     */
    private View currentContentView = null;
    /**
     * Kept on the RecyclerView between attachView calls. When it is reused, the selected tab index
     * carries over to the next bind.
     */
    private VipEnjoyZoneAdapter adapter = null;
    private CardMoreView moreView;
    /**
     * One entry per tab, rebuilt by parseData. The adapter is built with this same list reference,
     * so clearing and refilling it here changes what the adapter sees.
     */
    private List<VipEnjoyZoneItem> vipEnjoyZoneItemList = new ArrayList<>();

    /**
     * Holds the card's mcid as text. optInt returns 0 when the key is missing, so this becomes "0"
     * rather than empty and is still sent as the origin.
     */
    private String originStringForCard;
    /**
     * Subtype of the tab last filled or clicked. The fill methods and click handlers write it, and
     * cardExposure and cardClick send it as a second event's origin.
     */
    private String originStringForTab;
    /**
     * After a fill this holds the shown ids joined by commas, e.g. "101,102,103". After an item
     * click it holds only the clicked id.
     */
    private String bidString;

    /**
     * Membership state used by updateBottomView and by the adapter's discount labels: 1 is
     * monthly, 2 is yearly, and anything else falls into the non-member branches.
     */
    private int userStatus;
    private LoginUser userinfo;
    /**
     * Renewal length for jumpDirection 1. updateBottomView only ever leaves 1 or 3 here, and the
     * click handler acts only on those two values.
     */
    private int months;
    private Button concept_more_button;

    private ImageView iv_arrow_right;
    private static final String TAG = "VIPEnjoyZoneCard";

    /**
     * 底部按钮点击行为：
     * 开通包月：0
     * 按月数续费：1
     * 查看全部：2
     * 换一换：3
     */
    private int jumpDirection;
    /**
     * Subtype passed to the last fillContentView call. The refresh branch of the bottom bar uses
     * it to pick the matching refill method.
     */
    private int currentSubType;

    public VIPEnjoyZoneCard(NativePage bindPage, String id) {
        super(bindPage, id);
    }

    @Override
    public int getResLayoutId() {
        return R.layout.localstore_card_vip_enjoy;
    }

    /**
     * Rebuilds the tab list from the server JSON. Every element of dataList becomes a tab, even
     * one with no items. Subtype 4 reads comicList and every other subtype reads bookList. Each
     * entry is parsed as LimitFreeItem for subtype 1, AudioBookItem for 5, ComicItem for 4, and
     * BookItem otherwise. The method returns true whenever no exception escapes.
     */
    @Override
    public boolean parseData(JSONObject json) throws Exception {
        mServerTitle = json.optString("title", null);
        mTopShowMore = json.optInt("topShowMore", 0);
        mTopQurl = json.optString("topQurl", null);
        mTopDesc = json.optString("topDesc", null);
        vipType = json.optInt("vipType");
        // For example, an mcid of 25 gives "25", and a missing mcid gives "0".
        originStringForCard = String.valueOf(json.optInt("mcid"));

        JSONArray dataJson = json.optJSONArray("dataList");

        // The list is cleared first, so parsing again replaces the tabs instead of appending
        // duplicates to the list the adapter shares.
        vipEnjoyZoneItemList.clear();

        if (dataJson != null) {
            VipEnjoyZoneItem vipEnjoyZoneItem;
            int length = dataJson.length();

            for (int i = 0; i < length; i++) {
                JSONObject item = dataJson.getJSONObject(i);
                vipEnjoyZoneItem = new VipEnjoyZoneItem();
                vipEnjoyZoneItem.setTitle(item.optString("title", ""));
                vipEnjoyZoneItem.setBottomDesc(item.optString("bottomDesc", ""));
                vipEnjoyZoneItem.setBottomQurl(item.optString("bottomQurl", ""));
                vipEnjoyZoneItem.setBottomShowMore(item.optInt("bottomShowMore", 0));
                vipEnjoyZoneItem.setType(item.optInt("subType", 0));

                JSONArray bookJSONArray = null;
                List<BaseItem> items = new ArrayList<>();
                // Only comic tabs take their entries from comicList. A comic tab that has only a
                // bookList ends up with no items.
                if (vipEnjoyZoneItem.getType() == 4) {  //漫画类取comicList
                    if (item.optJSONArray("comicList") != null) {
                        bookJSONArray = item.optJSONArray("comicList");
                    }

                } else {
                    if (item.optJSONArray("bookList") != null) {
                        bookJSONArray = item.optJSONArray("bookList");
                    }
                }
                // A missing or empty array leaves this tab's itemList null. setItemList then
                // empties the card's list, and the fill methods return without drawing.
                if (bookJSONArray != null) {
                    if (bookJSONArray.length() > 0) {
                        int size = bookJSONArray.length();
                        for (int j = 0; j < size; j++) {
                            BaseItem baseItem = null;
                            if (vipEnjoyZoneItem.getType() == 1) {
                                baseItem = new LimitFreeItem();
                            } else if (vipEnjoyZoneItem.getType() == 5) {
                                baseItem = new AudioBookItem();
                            } else if (vipEnjoyZoneItem.getType() == 4) {
                                baseItem = new ComicItem();
                            } else {
                                baseItem = new BookItem();
                            }
                            baseItem.parseData(bookJSONArray.getJSONObject(j));
                            // For audiobooks the play count comes from the "num" string via
                            // Long.parseLong. Text that is not a number throws out of parseData,
                            // and an empty value leaves the count unset.
                            if (vipEnjoyZoneItem.getType() == 5) {
                                String num = bookJSONArray.getJSONObject(j).optString("num");
                                if (!TextUtils.isEmpty(num)) {
                                    ((AudioBookItem) baseItem).setPlayCount(Long.parseLong(num));
                                }
                            }
                            items.add(baseItem);
                        }
                        vipEnjoyZoneItem.setItemList2(items);
                    }
                }
                // The tab is added whether or not it got items, so the row of tabs matches the
                // length of dataList.
                vipEnjoyZoneItemList.add(vipEnjoyZoneItem);
            }
        }
        Logger.i(TAG, "vipEnjoyZoneItemList.size(): " + vipEnjoyZoneItemList.size());
        return true;
    }

    /**
     * Builds the card only when at least one tab was parsed. judgeUserStatus must run before
     * initContentViews, because updateBottomView and the tab labels read userStatus.
     * initBottomView must also run first, because updateBottomView writes to moreView and
     * concept_more_button.
     */
    @Override
    public void attachView() {
        if (vipEnjoyZoneItemList != null && vipEnjoyZoneItemList.size() != 0) {
            // mDispaly is the inherited count of entries per page. It bounds the loops in
            // fillViewType1 and fillViewType2.
            mDispaly = 3;//每次显示个数
            judgeUserStatus();
            initTitleView();
            initBottomView();
            initContentViews();
        }

    }

    /**
     * Reports an exposure with the current bid list and the card's origin. If a tab origin is set,
     * it also reports a second event that carries the tab subtype as its origin. The fill methods
     * call this with must false, so only the current-tab check applies then.
     */
    @Override
    public void cardExposure(boolean must) {
        if (!isVisibleToUser(must)) {
            return;
        }

        Map<String, String> map = new HashMap<>();

        if (!TextUtils.isEmpty(bidString)) {
            map.put("bid", bidString);
        }

        if (!TextUtils.isEmpty(originStringForCard)) {
            map.put("origin", originStringForCard);
        }

        RDM.stat("event_Z626", map, ReaderApplication.getApplicationImp());

        if (!TextUtils.isEmpty(originStringForTab)) {
            // The map is copied so the first event's map keeps the card origin, while the second
            // event's map swaps in the tab subtype.
            Map<String, String> map1 = new HashMap<>(map);
            map1.put("origin", originStringForTab);
            RDM.stat("event_Z628", map1, ReaderApplication.getApplicationImp());
        }
    }

    /**
     * Mirrors cardExposure for clicks, with no visibility check. The item click handlers set
     * bidString to the single clicked id before calling this.
     */
    public void cardClick() {

        Map<String, String> map = new HashMap<>();
        if (!TextUtils.isEmpty(bidString)) {
            map.put("bid", bidString);
        }
        if (!TextUtils.isEmpty(originStringForCard)) {
            map.put("origin", originStringForCard);
        }
        RDM.stat("event_Z627", map, ReaderApplication.getApplicationImp());

        if (!TextUtils.isEmpty(originStringForTab)) {
            Map<String, String> map1 = new HashMap<>(map);
            map1.put("origin", originStringForTab);
            RDM.stat("event_Z629", map1, ReaderApplication.getApplicationImp());
        }
    }

    /**
     * Requires the bound page to be a MonthAreaPage, because of the cast. Off the current tab the
     * result is false. With must false it is true without looking at the view. With must true the
     * root view has to exist, have a parent and report a non-empty visible rectangle from
     * getGlobalVisibleRect.
     */
    private boolean isVisibleToUser(boolean must) {

        boolean visibleToUser;
        if (!((MonthAreaPage) getBindPage()).isCurrentTab()) {
            visibleToUser = false;
        } else if (!must) {
            visibleToUser = true;
        } else {
            View cardView = getRootView();
            if (cardView == null) {
                visibleToUser = false;
            } else {
                ViewParent parent = cardView.getParent();
                if (parent == null) {
                    visibleToUser = false;
                } else {
                    visibleToUser = cardView.getGlobalVisibleRect(new Rect());
                }
            }
        }

        return visibleToUser;
    }

    /*判断用户状态*/
    private void judgeUserStatus() {
        // A server vipType of 1 forces the member state without reading the login user's status;
        // userinfo (the membership's end date) is the signed-in user's. Not logged in means status 0.
        userinfo = getLoginUser();
        // The vipType shortcut sets status 1 without calling getVipStatus, so a card forced this
        // way always shows the monthly-member bottom bar and the 8折 labels.
        if (vipType == 1) {
            userStatus = 1;
        } else {
            if (isLogin()) {
                userinfo = getLoginUser();
                userStatus = userinfo.getVipStatus(ReaderApplication.getApplicationImp());
            } else {
                userStatus = 0;
            }
        }
    }

    /* 初始化卡片的内容布局*/
    private void initContentViews() {

        // A new horizontal LinearLayoutManager is set on every attach. The adapter, by contrast,
        // is reused if one is already set.
        RecyclerView recyclerView = (RecyclerView) ViewUtils.findView(getRootView(), R.id.rl_horizontal_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getEvnetListener().getFromActivity(), LinearLayoutManager.HORIZONTAL, false));
        adapter = ((VipEnjoyZoneAdapter) recyclerView.getAdapter());
        if (adapter == null) {
            adapter = new VipEnjoyZoneAdapter(getEvnetListener().getFromActivity(), vipEnjoyZoneItemList);
            recyclerView.setAdapter(adapter);
        } else {
            // A reused adapter keeps its selection only while that selection is still a valid
            // index. For example, selection 4 with 3 tabs falls back to 0.
            adapter.setSelectedPosition(adapter.getSelectedPosition() < vipEnjoyZoneItemList.size() ? adapter.getSelectedPosition() : 0);
        }
        // The listener is replaced on every attach. bindItem installs tab click handlers only when
        // a listener is present at bind time. Clicking the tab that is already selected does
        // nothing. Any other tab loads its items, redraws the panel and bottom bar, and then moves
        // the highlight, which rebinds every tab through notifyDataSetChanged.
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position, List<BaseItem> itemList, int subType) {
                if (position != adapter.getSelectedPosition()) {
                    int index = getTagByType(subType);

                    setItemList(itemList);

                    fillContentView(index, subType);
                    updateBottomView(subType);
                    adapter.setSelectedPosition(position);
                }

            }
        });

        ll_vip_enjoy_zone_content = ((LinearLayout) ViewUtils.findView(getRootView(), R.id.ll_vip_enjoy_zone_content));

        //显示当前选中的分类
        VipEnjoyZoneItem vipEnjoyZoneItem = vipEnjoyZoneItemList.get(adapter.getSelectedPosition());

        // itemList may be null for a tab with no entries. setItemList then leaves the card's list
        // empty.
        setItemList(vipEnjoyZoneItem.itemList);

        int type = vipEnjoyZoneItem.getType();
        int tag = getTagByType(type);
        fillContentView(tag, type);
        updateBottomView(vipEnjoyZoneItem.getType());
    }

    /**
     * Replaces the inherited item list that the fill methods read. For null or empty input the
     * method returns after clearing and leaves mRefreshIndex as it was. The fill methods return
     * early on an empty list anyway, so that stale value is not read then.
     */
    private void setItemList(List<BaseItem> items) {
        getItemList().clear();
        if (items == null || items.size() == 0) {
            return;
        }

        for (int i = 0, size = items.size(); i < size; i++) {
            addItem(items.get(i));
        }

        // Clearing the index makes the next fill take the first mDispaly items instead of
        // positions kept from a rotation over an earlier tab's list.
        mRefreshIndex = null;//每次重新初始化
    }

    /*初始化卡片底部布局view*/
    private void initBottomView() {
        // The click handler dispatches on the jumpDirection last set by updateBottomView. 0 starts
        // the membership purchase, 1 renews for 1 or 3 months, 2 opens the category list, and 3
        // rotates the entries.
        moreView = ((CardMoreView) ViewUtils.findView(getRootView(), R.id.localstore_moreaction));
        concept_more_button = ViewUtils.findView(moreView, R.id.concept_more_button);
        iv_arrow_right = ViewUtils.findView(moreView, R.id.iv_arrow_right);
        concept_more_button.setBackgroundResource(R.drawable.stacktab_card_bg_selector);

        moreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (jumpDirection == 0) {
                    toMonthlyCharge();
                } else if (jumpDirection == 1) {
                    if (months == 1 || months == 3) {
                        JumpUtil.goToChargeByMonths(getEvnetListener().getFromActivity(), months, true);
                    }
                } else if (jumpDirection == 2) {
                    toBookList();
                } else if (jumpDirection == 3) {
                    // refresh() runs first, so the refill reads whatever mRefreshIndex it leaves
                    // behind. jumpDirection 3 is only set for subtypes 3 to 5, which getTagByType
                    // maps to tags 1 and 2, so these two branches cover every case that reaches
                    // here.
                    refresh();
                    int tag = getTagByType(currentSubType);
                    if (tag == 1) {
                        fillViewType1(currentContentView, currentSubType);
                    } else if (tag == 2) {
                        fillViewType2(currentContentView, currentSubType);
                    }
                }
            }
        });

    }

    /**
     * Opens the category book list for the page's category, taken from KEY_ACTIONTAG in the enter
     * bundle. It passes one initial filter model with selectedSubId 2 and item id 1, after
     * reporting a statistics event.
     */
    private void toBookList() {
        RDM.stat("event_C292", null, ReaderApplication.getApplicationImp());
        String categoryId = getCategoryId();
        ArrayList<SearchTabInfo.SearchActionTagLv3InitialDataModel> columnInitialData = new ArrayList<>();
        SearchTabInfo.SearchActionTagLv3InitialDataModel model = new SearchTabInfo.SearchActionTagLv3InitialDataModel();
        model.selectedSubId = 2;
        int[] tagIds = {1};
        model.selectedItemIds = tagIds;
        model.itemShouldInvisible = false;
        columnInitialData.add(model);

        String categoryTitle = getCategoryTitle();

        JumpUtil.goToCategoryBookList(getEvnetListener().getFromActivity(), ",-1,1,-1,-1,6", categoryId, categoryTitle, columnInitialData, null, null);

    }

    /**
     * When logged in, opens the membership purchase directly. Otherwise it queues a callback on
     * the activity and starts login. Only a result of 1 reloads the page data and then opens the
     * purchase. The activity must be a ReaderBaseActivity, because of the cast.
     */
    private void toMonthlyCharge() {
        if (LoginManager.isLoggedIn()) {
            JumpUtil.toOpenVip(getEvnetListener().getFromActivity());
        } else {
            LoginCallback cb = new LoginCallback() {
                @Override
                public void onLoginResult(int result) {
                    switch (result) {
                        case 1: {
                            refreshPageData();
                            JumpUtil.toOpenVip(getEvnetListener().getFromActivity());
                            break;
                        }
                        default:
                            break;
                    }
                }
            };
            ReaderBaseActivity activity = (ReaderBaseActivity) getEvnetListener().getFromActivity();
            activity.setLoginNextTask(cb);
            activity.startLogin();
        }
    }

    /**
     * Asks the page's event listener to run function_type 4 with need_reload set. What that does
     * is decided by the listener.
     */
    private void refreshPageData() {
        Bundle cbBundle = new Bundle();
        cbBundle.putInt("function_type", 4);
        cbBundle.putBoolean("need_reload", true);
        getEvnetListener().doFunction(cbBundle);
    }

    /*
     * 获取当前栏目
     */

    protected String getCategoryTitle() {
        // Maps KEY_ACTIONTAG to a label: PayMonth_Boy gives 男生, PayMonth_Girl gives 女生, and
        // PayMonth_Publish gives 出版. A missing or unknown tag gives an empty string.
        String categoryTag = getBindPage().getEnterBundle().getString("KEY_ACTIONTAG");
        if (!TextUtils.isEmpty(categoryTag)) {
            if ("PayMonth_Boy".equals(categoryTag)) {
                return "男生";
            } else if ("PayMonth_Girl".equals(categoryTag)) {
                return "女生";
            } else if ("PayMonth_Publish".equals(categoryTag)) {
                return "出版";
            }
        }
        return "";
    }

    /**
     * Uses the same three tags as getCategoryTitle, giving ids "1", "2" and "3". Any other tag
     * gives an empty id, which toBookList passes on as it is.
     */
    private String getCategoryId() {
        String categoryTag = getBindPage().getEnterBundle().getString("KEY_ACTIONTAG");
        if (!TextUtils.isEmpty(categoryTag)) {
            if ("PayMonth_Boy".equals(categoryTag)) {
                return "1";
            } else if ("PayMonth_Girl".equals(categoryTag)) {
                return "2";
            } else if ("PayMonth_Publish".equals(categoryTag)) {
                return "3";
            }
        }
        return "";
    }

    /**
     * Configures the bottom bar for a subtype. Subtype 1 depends on membership, subtype 2 shows
     * "查看全部", and subtypes 3 to 5 show "换一换". Any other subtype leaves showText null, which hides
     * the bar and leaves jumpDirection at its earlier value.
     */
    private void updateBottomView(int type) {
        String showText = null;
        boolean visibilly = true;  //默认右箭头显示
        Map<String, String> map = new HashMap<>();
        switch (type) {
            case 1:
                // Only the limit-free tab changes with membership. Status 1 may offer a renewal,
                // status 2 shows a disabled note, and any other status invites the user to join.
                switch (userStatus) {
                    case 1://包月会员
                        try {
                            // The end date is parsed as yyyy-MM-dd. A ParseException is caught and
                            // leaves showText null, which hides the bar.
                            String endDateString = userinfo.getMonthVipEndTime(ReaderApplication.getApplicationImp());

                            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                            Date endDate = format.parse(endDateString);

                            Date currentDate = new Date();
                            int currentMonths = getDifferentMonths(currentDate, endDate);
                            Logger.i(TAG, "currentMonths: " + currentMonths);

                            // The bar text depends on the months left. With 0 to 8 months left it
                            // offers membership, with origin "1" in the event. With 9 to 11 it
                            // offers a renewal. A negative count or 12 and above sets no text, so
                            // the bar is hidden and jumpDirection is not changed.
                            if (currentMonths >= 0 && currentMonths < 9) {
                                showText = ReaderApplication.getApplicationImp().getResources().getString(R.string.paymonthly_vip_charge_guide_text_one);
                                jumpDirection = 0;

                                map.put("origin", "1");
                                RDM.stat("event_Z619", map, ReaderApplication.getApplicationImp());

                            } else if (currentMonths >= 9 && currentMonths < 12) {
                                months = 12 - currentMonths;

                                // For example, 10 months left gives 12-10=2, which becomes 3. 9
                                // left gives 3, which stays 3. 11 left gives 1, which stays 1. So
                                // months is only ever 1 or 3 here.
                                months = months > 1 ? 3 : months;

                                showText = String.format(ReaderApplication.getApplicationImp().getResources().getString(R.string.paymonthly_vip_charge_guide_text_two), months);

                                jumpDirection = 1;

                                map.put("origin", "2");
                                RDM.stat("event_Z619", map, ReaderApplication.getApplicationImp());
                            }

                        } catch (ParseException e) {
                            showText = null;
                            e.printStackTrace();
                        }

                        // Enabled state and gravity are set even when no text came out. In that
                        // case the bar is hidden further down.
                        moreView.setEnabled(true);
                        concept_more_button.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                        visibilly = true;

                        break;

                    // Yearly members get a disabled bar with no arrow, and jumpDirection is not
                    // touched.
                    case 2://年度会员
                        showText = ReaderApplication.getApplicationImp().getResources().getString(R.string.payyearly_vip_guide_text);

                        moreView.setEnabled(false);
                        concept_more_button.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                        visibilly = false;

                        break;

                    // Covers status 0 and any value other than 1 or 2. The bar offers membership
                    // and reports origin "0".
                    default: //未充值
                        showText = ReaderApplication.getApplicationImp().getResources().getString(R.string.not_vip_charge_guide_text);
                        jumpDirection = 0;
                        moreView.setEnabled(true);
                        moreView.setTextColor(R.color.text_color_c103);
                        concept_more_button.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                        visibilly = true;
                        map.put("origin", "0");
                        RDM.stat("event_Z619", map, ReaderApplication.getApplicationImp());
                        break;
                }
                break;

            // Points the bar at the category book list, centred and without the arrow.
            case 2://免费借阅类

                jumpDirection = 2;
                moreView.setEnabled(true);
                concept_more_button.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                showText = "查看全部";
                visibilly = false;

                break;
            case 3:
            case 4:
            case 5:  //换一换类
                jumpDirection = 3;
                moreView.setEnabled(true);
                concept_more_button.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                showText = "换一换";
                visibilly = false;
                break;
            default:
                break;
        }

        // Any branch that left showText null or empty hides the whole bar: a parse failure, months
        // outside 0 to 11, or an unknown subtype. The colour depends on whether
        // concept_more_button reports itself enabled.
        if (!TextUtils.isEmpty(showText)) {

            moreView.setText(showText);

            iv_arrow_right.setVisibility(visibilly ? View.VISIBLE : View.GONE);

            moreView.setVisibility(View.VISIBLE);

            if (concept_more_button.isEnabled()) {
                moreView.setTextColor(R.color.open_paymonth_vip_text_adv);
            } else {
                moreView.setTextColor(R.color.text_color_c103);
            }
        } else {
            moreView.setVisibility(View.GONE);
        }

    }

    /**
     * Whole days between the two dates come from long division cut toward zero, and are then
     * divided by 31.0 and floored. For example, 300 days gives 9.67, which gives 9. An end date a
     * full day in the past gives -1 day, which gives -1. An end-of-day midnight that passed less
     * than 24 hours ago gives 0 days, which gives 0.
     */
    public int getDifferentMonths(Date start, Date end) {
        int days = (int) ((end.getTime() - start.getTime()) / (1000 * 60 * 60 * 24));
        double months = days / 31.0;
        int absMonths = (int) Math.floor(months);
        return absMonths;
    }

    /**
     * 初始化切换部分标题
     */
    private void initTitleView() {

        // The title container must be a CardLeftTitle. mShowTitle is the inherited title and is
        // shown with an empty subtitle.
        CardLeftTitle titleLayout = ViewUtils.findView(getRootView(), R.id.title_layout);

        ImageView iv = ViewUtils.findView(getRootView(), R.id.cardtitle_img1);
        TextView introView = ViewUtils.findView(getRootView(), R.id.cardtitle_introduction_rightend);

        titleLayout.setCardTitle(0, mShowTitle, "", null);

        iv.setVisibility(View.VISIBLE);

        iv.setImageResource(R.drawable.ic_month_area_title_left);

        if (mTopShowMore == 1 && !TextUtils.isEmpty(mTopDesc)) {
            titleLayout.setCardIntroductionRightEnd(mTopDesc);
            introView.setTextColor(ContextCompat.getColor(ReaderApplication.getApplicationImp(), R.color.open_paymonth_vip_text_adv));
            Drawable drawableRight = ContextCompat.getDrawable(ReaderApplication.getApplicationImp(), R.drawable.arrow_right_golden);
            // setCompoundDrawables draws with the drawable's own bounds, so they are set to its
            // minimum size first.
            drawableRight.setBounds(0, 0, drawableRight.getMinimumWidth(), drawableRight.getMinimumHeight());
            introView.setCompoundDrawables(null, null, drawableRight, null);
            introView.setCompoundDrawablePadding(DPUtil.dip2px(4));
            introView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The link's target depends on login and membership type. A logged-in user
                    // opens a page keyed by NativeMonthAreaActivity.getVipType: 1 and 3 send
                    // viptype=1, 2 opens the yearly page with viptype=2, and 0 or any other value
                    // sends viptype=0. A guest gets the weekly page with isLogin=false.
                    if (isLogin()) {

                        LoginUser loginUser = getLoginUser();

                        switch (NativeMonthAreaActivity.getVipType(loginUser)) {

                            case 0:
                                JumpUtil.openWebPage(getEvnetListener().getFromActivity(), AppConfig2.ServerUrls.WEEK_CHARGE_MAIN_URL + "?viptype=0&isLogin=true", null);
                                break;

                            case 1:
                            case 3:
                                JumpUtil.openWebPage(getEvnetListener().getFromActivity(), AppConfig2.ServerUrls.WEEK_CHARGE_MAIN_URL + "?viptype=1&isLogin=true", null);
                                break;

                            case 2:

                                JumpUtil.openWebPage(getEvnetListener().getFromActivity(), AppConfig2.ServerUrls.PAY_YEAR_CHARGE_MAIN_URL + "?viptype=2&isLogin=true", null);
                                break;

                            default:
                                JumpUtil.openWebPage(getEvnetListener().getFromActivity(), AppConfig2.ServerUrls.WEEK_CHARGE_MAIN_URL + "?viptype=0&isLogin=true", null);
                                break;
                        }
                    } else {
                        JumpUtil.openWebPage(getEvnetListener().getFromActivity(), AppConfig2.ServerUrls.WEEK_CHARGE_MAIN_URL + "?isLogin=false", null);
                    }
                }
            });
        }
    }

    /*
     * 分类类型对应的内容布局：
     * 类型1：布局0
     * 类型5：布局2
     * 其他类型：布局1
     */
    private int getTagByType(int type) {
        // Besides 1 and 5, every subtype, including unknown ones, maps to tag 1. fillViewType1
        // then splits comics (subtype 4) from ordinary books.
        int tag = 1;
        if (type == 1) {
            tag = 0;
        } else if (type == 5) {
            tag = 2;
        }
        return tag;
    }

    /**
     * Replaces the panel with the layout for the tag and fills it with the current item list. Tags
     * other than 0 to 2 leave the container empty and currentContentView null.
     */
    private void fillContentView(int tag, int type) {

        //先清空之前的内容
        if (ll_vip_enjoy_zone_content.getChildCount() > 0) {
            ll_vip_enjoy_zone_content.removeAllViews();
            currentContentView = null;
        }

        switch (tag) {
            case 0:
                // Each layout is inflated without a parent and added through addView below.
                currentContentView = LayoutInflater.from(ReaderApplication.getApplicationImp()).inflate(R.layout.localstore_card_vip_enjoy_content0, null);
                fillViewType0(currentContentView, type);

                break;
            case 1:
                currentContentView = LayoutInflater.from(ReaderApplication.getApplicationImp()).inflate(R.layout.localstore_card_vip_enjoy_content1, null);
                fillViewType1(currentContentView, type);
                break;

            case 2:
                currentContentView = LayoutInflater.from(ReaderApplication.getApplicationImp()).inflate(R.layout.localstore_card_vip_enjoy_content2, null);
                fillViewType2(currentContentView, type);
                break;
            default:

                break;
        }

        if (currentContentView != null) {
            // The view is added only when it is detached and the container is empty, so the
            // container never holds two panels.
            if (currentContentView.getParent() == null && ll_vip_enjoy_zone_content.getChildCount() == 0) {
                ll_vip_enjoy_zone_content.addView(currentContentView);
            }
        }

        // Recorded even when the fill method returned early on an empty list. A later "换一换" then
        // refills against this subtype.
        currentSubType = type;

    }

    /**
     * Fills the audiobook panel. It takes up to mDispaly entries, either through mRefreshIndex
     * after a rotation or from the start of the list. It then draws at most three slots. The cast
     * to AudioBookItem holds because parseData builds AudioBookItem for subtype 5, the only
     * subtype mapped to tag 2.
     */
    private void fillViewType2(View contentView, int type) {
        if (getItemList().size() == 0) {
            return;
        }


        List<AudioBookItem> items = new ArrayList<>();

        if (mRefreshIndex != null) {
            for (int i = 0; i < mDispaly; i++) {
                AudioBookItem item = (AudioBookItem) getItemList().get(mRefreshIndex[i]);
                items.add(item);
            }
        } else {
            for (int i = 0; i < mDispaly; i++) {
                if (i < getItemList().size()) {
                    AudioBookItem item = (AudioBookItem) getItemList().get(i);
                    items.add(item);
                }
            }
        }

        StringBuilder stringBuilder = new StringBuilder();

        int[] audioBooks = new int[]{R.id.book_view0, R.id.book_view1, R.id.book_view2};

        int displayItemCount;
        // The display count is capped by the three slot ids. For example, 5 items still draw 3,
        // and 2 items draw 2, leaving the third slot as the layout inflated it.
        if (items.size() > audioBooks.length) {
            displayItemCount = audioBooks.length;
        } else {
            displayItemCount = items.size();
        }


        for (int i = 0; i < displayItemCount; i++) {

            final AudioBookItem audioBookItem = items.get(i);
            stringBuilder.append(String.valueOf(audioBookItem.getBookId()));
            if (i != displayItemCount - 1) {
                stringBuilder.append(",");
            }

            final RelativeLayout rl_book_container = (RelativeLayout) ViewUtils.findView(contentView, audioBooks[i]);

            if (rl_book_container != null) {
                rl_book_container.setVisibility(View.VISIBLE);

                rl_book_container.setBackgroundResource(R.drawable.stacktab_card_bg_selector);

                // Each slot captures its own item. A click opens the item, then narrows the
                // statistics to this single id and subtype before reporting the click.
                rl_book_container.setOnClickListener(new DebouncedClickListener() {
                    @Override
                    public void onDebouncedClick(View v) {

                        if (getEvnetListener() != null) {
                            audioBookItem.doClick(getEvnetListener());
                            originStringForTab = String.valueOf(type);
                            bidString = String.valueOf(audioBookItem.getBookId());
                            cardClick();
                        }
                    }
                });

                ImageView cover_img = ViewUtils.findView(rl_book_container, R.id.cover_img);
                TextView book_name = ViewUtils.findView(rl_book_container, R.id.book_name);
                TextView play_count = ViewUtils.findView(rl_book_container, R.id.play_count);
                TextView book_content = ViewUtils.findView(rl_book_container, R.id.book_content);
                TextView last_chapter = ViewUtils.findView(rl_book_container, R.id.last_chapter);
                if (audioBookItem != null) {
                    book_name.setText(audioBookItem.getBookName());

                    book_content.setText(audioBookItem.getIntro());

                    // The play count from "num" is shown only when it is positive. Otherwise the
                    // label is hidden.
                    if (audioBookItem.getPlayCount() > 0) {
                        play_count.setText(NumberFormatUtils.formatCount(audioBookItem.getPlayCount()));
                        play_count.setVisibility(View.VISIBLE);
                    } else {
                        play_count.setVisibility(View.GONE);
                    }

                    last_chapter.setText(audioBookItem.getEpisodeCount() + "集");

                    ImageLoader.getInstance(getEvnetListener().getFromActivity()).displayImage(audioBookItem.getCoverUrl(), cover_img, ImageOptions.getInstance().getCoverOptions());
                } else {//隐藏该View

                    rl_book_container.setVisibility(View.GONE);
                }
            }
        }

        // Runs after all slots are drawn, so the exposure carries every shown id, such as
        // "101,102,103", and the tab's subtype.
        originStringForTab = String.valueOf(type);
        bidString = stringBuilder.toString();
        cardExposure(false);
    }

    /**
     * 填充书籍或漫画列表
     */
    private void fillViewType1(View contentView, int type) {
        // Comics (subtype 4) read ComicItem and report comicId. Every other subtype reads BookItem
        // and reports getBookId. Both paths cap at three slots and rotate through mRefreshIndex
        // when it is set.
        if (getItemList().size() == 0) {
            return;
        }

        int[] rlBookContainers = new int[]{R.id.single_book_info0, R.id.single_book_info1, R.id.single_book_info2};

        StringBuilder stringBuilder = new StringBuilder();
        if (type == 4) {
            List<ComicItem> items = new ArrayList<>();

            if (mRefreshIndex != null) {
                for (int i = 0; i < mDispaly; i++) {
                    ComicItem item = (ComicItem) getItemList().get(mRefreshIndex[i]);
                    items.add(item);
                }
            } else {
                for (int i = 0; i < mDispaly; i++) {
                    if (i < getItemList().size()) {
                        ComicItem item = (ComicItem) getItemList().get(i);
                        items.add(item);
                    }
                }
            }

            int displayItemCount;

            if (items.size() > rlBookContainers.length) {
                displayItemCount = rlBookContainers.length;
            } else {
                displayItemCount = items.size();
            }

            for (int i = 0; i < displayItemCount; i++) {
                final ComicItem comicItem = items.get(i);

                stringBuilder.append(String.valueOf(comicItem.comicId));
                if (i != displayItemCount - 1) {
                    stringBuilder.append(",");
                }

                final SingleBookInfo singleBookInfo = (SingleBookInfo) ViewUtils.findView(contentView, rlBookContainers[i]);

                if (singleBookInfo != null) {
                    singleBookInfo.getRlBookContainer().setBackgroundResource(R.drawable.stacktab_card_bg_selector);

                    TextView concept_title = ViewUtils.findView(singleBookInfo, R.id.concept_title);
                    TextView concept_author = ViewUtils.findView(singleBookInfo, R.id.concept_author);
                    ImageView concept_cover_img = ViewUtils.findView(singleBookInfo, R.id.concept_cover_img);
                    TextView concept_content = ViewUtils.findView(singleBookInfo, R.id.concept_content);
                    TextView concept_tag_1 = ViewUtils.findView(singleBookInfo, R.id.concept_tag_1);
                    TextView concept_tag_2 = ViewUtils.findView(singleBookInfo, R.id.concept_tag_2);
                    TextView concept_tag_3 = ViewUtils.findView(singleBookInfo, R.id.concept_tag_3);


                    concept_title.setText(comicItem.getTitle());
                    concept_content.setText(comicItem.getIntro());
                    concept_author.setText(comicItem.getAuthor());

                    // The cover URL is requested at the size given by the ImageView's layout
                    // params.
                    int width = concept_cover_img.getLayoutParams().width;
                    int height = concept_cover_img.getLayoutParams().height;

                    ImageLoader.getInstance(getEvnetListener().getFromActivity()).displayImage(comicItem.getCoverUrl(width, height), concept_cover_img, ImageOptions.getInstance().getCoverOptions());
                    concept_tag_1.setVisibility(View.VISIBLE);
                    concept_tag_1.setBackgroundResource(R.drawable.concept_bookitem_tag_level3);
                    concept_tag_1.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            ReaderApplication.getApplicationImp().getResources().getDimension(R.dimen.text_size_class_1));
                    concept_tag_1.setTextColor(ContextCompat.getColor(ReaderApplication.getApplicationImp(), R.color.common_textcolor_secondary));

                    // The first tag prefers the item's tag text and falls back to its category
                    // text when the tag text is empty.
                    if (!TextUtils.isEmpty(comicItem.getTagText())) {
                        concept_tag_1.setText(comicItem.getTagText());
                    } else {
                        concept_tag_1.setText(comicItem.getCategoryText());
                    }

                    // A count of zero or less hides the third tag. Otherwise it shows the
                    // formatted count followed by countUnit.
                    if (comicItem.count <= 0) {
                        concept_tag_3.setVisibility(View.GONE);
                    } else {
                        concept_tag_3.setText(NumberFormatUtils.formatCount(comicItem.count) + comicItem.countUnit);
                        concept_tag_3.setVisibility(View.VISIBLE);
                    }

                    singleBookInfo.setVisibility(View.VISIBLE);
                    singleBookInfo.setOnClickListener(new DebouncedClickListener() {
                        @Override
                        public void onDebouncedClick(View v) {
                            if (getEvnetListener() != null) {
                                comicItem.doComicClick(getEvnetListener());
                                originStringForTab = String.valueOf(type);
                                bidString = String.valueOf(comicItem.comicId);
                                cardClick();
                            }


                        }
                    });

                }

            }
        } else {
            List<BookItem> items = new ArrayList<>();
            if (mRefreshIndex != null) {
                for (int i = 0; i < mDispaly; i++) {
                    BookItem item = (BookItem) getItemList().get(mRefreshIndex[i]);
                    items.add(item);
                }
            } else {
                for (int i = 0; i < mDispaly; i++) {
                    if (i < getItemList().size()) {
                        BookItem item = (BookItem) getItemList().get(i);
                        items.add(item);
                    }
                }
            }

            int displayItemCount;

            if (items.size() > rlBookContainers.length) {
                displayItemCount = rlBookContainers.length;
            } else {
                displayItemCount = items.size();
            }

            for (int i = 0; i < displayItemCount; i++) {

                final BookItem bookItem = items.get(i);

                stringBuilder.append(String.valueOf(bookItem.getBookId()));
                if (i != displayItemCount - 1) {
                    stringBuilder.append(",");
                }

                final SingleBookInfo singleBookInfo = (SingleBookInfo) ViewUtils.findView(contentView, rlBookContainers[i]);

                if (singleBookInfo != null) {

                    singleBookInfo.getRlBookContainer().setBackgroundResource(R.drawable.stacktab_card_bg_selector);

                    // The display mode passed to SingleBookInfo depends only on whether the book
                    // has non-empty tag text: 3 when it has, 1 when it has not.
                    if (!TextUtils.isEmpty(bookItem.getTagText())) {
                        singleBookInfo.setBookInfoCategoryByCategoryType(bookItem, 3);
                    } else {
                        singleBookInfo.setBookInfoCategoryByCategoryType(bookItem, 1);
                    }

                    singleBookInfo.setVisibility(View.VISIBLE);


                    singleBookInfo.setOnClickListener(new DebouncedClickListener() {
                        @Override
                        public void onDebouncedClick(View v) {
                            if (getEvnetListener() != null) {
                                bookItem.doClick(getEvnetListener());
                                originStringForTab = String.valueOf(type);
                                bidString = String.valueOf(bookItem.getBookId());
                                cardClick();
                            }


                        }
                    });
                }
            }
        }

        originStringForTab = String.valueOf(type);
        bidString = stringBuilder.toString();
        cardExposure(false);

    }

    /**
     * Fills the limit-free panel. Unlike the other fill methods it ignores mRefreshIndex and
     * mDispaly, and always shows the first items of the list up to its three slot ids. Each slot
     * shows the cover built from the bid, the name, the description, the limit-free days, a
     * struck-through original price and a claim button.
     */
    private void fillViewType0(View contentView, int type) {
        if (getItemList().size() == 0) {
            return;
        }

        int[] llPayMonthLimitFrees = new int[]{R.id.ll_pay_month_limit_free0, R.id.ll_pay_month_limit_free1, R.id.ll_pay_month_limit_free2};

        int displayItemCount;
        if (getItemList().size() > llPayMonthLimitFrees.length) {
            displayItemCount = llPayMonthLimitFrees.length;
        } else {
            displayItemCount = getItemList().size();
        }

        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < displayItemCount; i++) {

            final LimitFreeItem limitItem = (LimitFreeItem) getItemList().get(i);

            stringBuilder.append(String.valueOf(limitItem.bid));
            if (i != displayItemCount - 1) {
                stringBuilder.append(",");
            }

            final LinearLayout llPayMonthLimitFree = (LinearLayout) ViewUtils.findView(contentView, llPayMonthLimitFrees[i]);

            if (llPayMonthLimitFree != null) {
                llPayMonthLimitFree.setBackgroundResource(R.drawable.stacktab_card_bg_selector);

                llPayMonthLimitFree.setVisibility(View.VISIBLE);

                llPayMonthLimitFree.setOnClickListener(new DebouncedClickListener() {
                    @Override
                    public void onDebouncedClick(View v) {
                        if (getEvnetListener() != null) {
                            limitItem.doClick(getEvnetListener());
                            originStringForTab = String.valueOf(type);
                            bidString = String.valueOf(limitItem.bid);
                            cardClick();
                        }
                    }
                });
                View tv_category = ViewUtils.findView(llPayMonthLimitFree, R.id.localstore_adv_divider);
                tv_category.setVisibility(View.GONE);

                TextView tv_book_category = ViewUtils.findView(llPayMonthLimitFree, R.id.tv_category);
                tv_book_category.setVisibility(View.GONE);

                ImageView img_book_cover = ViewUtils.findView(llPayMonthLimitFree, R.id.img_book_cover);
                ImageLoader.getInstance(getEvnetListener().getFromActivity()).displayImage(DensityUtil.getBookCoverUrl(limitItem.bid), img_book_cover, ImageOptions.getInstance().getCoverOptions());
                TextView tv_book_name = ViewUtils.findView(llPayMonthLimitFree, R.id.tv_book_name);
                TextView tv_desc = ViewUtils.findView(llPayMonthLimitFree, R.id.tv_desc);
                TextView tv_discount_desc = ViewUtils.findView(llPayMonthLimitFree, R.id.tv_discount_desc);
                TextView tv_origin_price = ViewUtils.findView(llPayMonthLimitFree, R.id.tv_origin_price);
                TextView tv_buy = ViewUtils.findView(llPayMonthLimitFree, R.id.tv_buy);

                LinearLayout ll_progress = ViewUtils.findView(llPayMonthLimitFree, R.id.ll_progress);
                ll_progress.setVisibility(View.GONE);

                tv_book_name.setText(limitItem.bookName);

                tv_desc.setText(limitItem.desc);

                // The days text is expected to contain 限免 followed by 天. Both words get
                // text_size_class_3, and the text between them gets text_size_class_4. For
                // example, "限免7天" spans 0–2 and 3–4 at class 3, and 2–3 (the "7") at class 4.
                if (!TextUtils.isEmpty(limitItem.limitFreeDays)) {
                    String limitFreeDays = limitItem.limitFreeDays;
                    SpannableString title = new SpannableString(limitFreeDays);
                    title.setSpan(new AbsoluteSizeSpan(ReaderApplication.getApplicationImp().getResources().getDimensionPixelOffset(R.dimen.text_size_class_3), false), limitFreeDays.indexOf("限免"), limitFreeDays.indexOf("限免") + "限免".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    title.setSpan(new AbsoluteSizeSpan(ReaderApplication.getApplicationImp().getResources().getDimensionPixelOffset(R.dimen.text_size_class_3), false), limitFreeDays.indexOf("天"), limitFreeDays.indexOf("天") + "天".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    int startIndex = limitFreeDays.indexOf("限免") + "限免".length();
                    int endIndex = limitFreeDays.indexOf("天");

                    title.setSpan(new AbsoluteSizeSpan(ReaderApplication.getApplicationImp().getResources().getDimensionPixelOffset(R.dimen.text_size_class_4), false), startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tv_discount_desc.setText(title);
                    tv_discount_desc.setVisibility(View.VISIBLE);
                } else {
                    tv_discount_desc.setVisibility(View.GONE);
                }

                tv_origin_price.setText(limitItem.originPrice);
                //中间横线
                tv_origin_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                // 抗锯齿
                tv_origin_price.getPaint().setAntiAlias(true);

                tv_buy.setBackgroundResource(R.drawable.charge_open_vip_btn_bg);

                // An obtainState of 1 shows the item as already claimed and disables the button.
                // Any other value offers "免费领".
                if (limitItem.obtainState == 1) {

                    tv_buy.setText("已领取");
                    tv_buy.setEnabled(false);
                } else {
                    tv_buy.setText("免费领");
                    tv_buy.setEnabled(true);
                }

                tv_buy.setVisibility(View.VISIBLE);

                tv_buy.setTextColor(ContextCompat.getColor(ReaderApplication.getApplicationImp(), R.color.open_paymonth_vip_text_free_obtain));

                // Status 1 or 2 claims right away. A logged-in non-member is sent to buy
                // membership. A guest logs in first; after a successful login the status is read
                // fresh from getVipStatus, not from the older userStatus, to choose between
                // claiming and buying.
                tv_buy.setOnClickListener(new DebouncedClickListener() {
                    @Override
                    public void onDebouncedClick(View v) {
                        if (1 == userStatus || 2 == userStatus) {
                            setButtonBuy(tv_buy, limitItem);

                        } else {
                            if (LoginManager.isLoggedIn()) {
                                toMonthlyCharge();
                            } else {
                                LoginCallback cb = new LoginCallback() {
                                    @Override
                                    public void onLoginResult(int result) {
                                        switch (result) {
                                            case 1: {
                                                refreshPageData();
                                                LoginUser userInfo = getLoginUser();
                                                if (isLogin()) {
                                                    if (1 == userInfo.getVipStatus(ReaderApplication.getApplicationImp())
                                                            || 2 == userInfo.getVipStatus(ReaderApplication.getApplicationImp())) {
                                                        setButtonBuy(tv_buy, limitItem);

                                                    } else {
                                                        toMonthlyCharge();
                                                    }
                                                }
                                            }
                                            break;

                                            default:
                                                break;
                                        }
                                    }
                                };
                                ReaderBaseActivity activity = (ReaderBaseActivity) getEvnetListener().getFromActivity();
                                activity.setLoginNextTask(cb);
                                activity.startLogin();
                            }
                        }
                    }
                });

            }
        }

        // As in the other fill methods, the exposure is sent after the slots are drawn, with the
        // comma-joined bids of the slots.
        originStringForTab = String.valueOf(type);
        bidString = stringBuilder.toString();
        cardExposure(false);

    }

    /**
     * Shows "领取中..." and sends a LimitTimeFreeBuyTask for the book id. Code 0 adds the book to the
     * shelf. On shelf success it shows a toast, opens the book detail, marks the button claimed
     * and broadcasts a forced refresh. Code -1003 marks the button as already claimed. Every other
     * code, including -1006 and -1009, shows an error toast and restores "免费领".
     */
    private void setButtonBuy(final TextView textView, final LimitFreeItem limitFreeItem) {
        RDM.stat("event_D305", null, ReaderApplication.getApplicationImp());

        textView.setText("领取中...");
        LimitTimeFreeBuyTask task = new LimitTimeFreeBuyTask(String.valueOf(limitFreeItem.bid), new ProtocolTaskListener() {
            @Override
            public void onConnectionRecieveData(ReaderProtocolTask task, String responseData, long taskId) {
                try {
                    JSONObject json = new JSONObject(responseData);
                    int code = json.optInt("code", -1);
                    if (code == 0) {
                        JSAddToBookShelf addToBookShelf = new JSAddToBookShelf(getEvnetListener().getFromActivity());
                        addToBookShelf.addByIdWithCallBack(String.valueOf(limitFreeItem.bid), "false", new JSAddToBookShelf.AddToShelfCallback() {
                            @Override
                            public void onSuccess() {
                                // The toast is posted through runOnMainThread, so it is shown on
                                // the activity's UI thread.
                                runOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ReaderToast.makeText(ReaderApplication.getApplicationImp(),
                                                ReaderApplication.getApplicationImp().getResources().getString(R.string.obtain_and_bookshelf_add_success),
                                                Toast.LENGTH_SHORT).show();
                                    }
                                });
                                JumpUtil.openBookDetail(getEvnetListener().getFromActivity(),
                                        String.valueOf(limitFreeItem.bid),
                                        (String) null, (Bundle) null, (JumpActivityParameter) null);
                                textView.setText("已领取");
                                textView.setEnabled(false);
                                // After a successful claim, the forced-refresh broadcast lets
                                // listeners reload their data.
                                reloadNetData();
                            }

                            @Override
                            public void onFailed() {
                                anyFailed(textView);
                            }
                        });
                    } else if (code == -1003) {
                        hasObtainedBook(textView);
                    } else if (code == -1006) {
                        anyFailed(textView);
                    } else if (code == -1009) {
                        anyFailed(textView);
                    } else {
                        anyFailed(textView);
                    }
                } catch (Exception e) {
                    // A response that is not valid JSON is only logged. Nothing in this catch
                    // changes the button.
                    Logger.e("Error", e.getMessage());
                }
            }

            @Override
            public void onConnectionError(ReaderProtocolTask task, Exception exp) {
                // A network failure shows the no-network toast and puts the button back to "免费领",
                // so the user can try again.
                runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        ReaderToast.makeText(ReaderApplication.getApplicationImp(),
                                ReaderApplication.getApplicationImp().getResources().getString(R.string.net_not_available),
                                Toast.LENGTH_SHORT).show();
                        textView.setText("免费领");
                        textView.setEnabled(true);
                    }
                });
            }
        });
        TaskScheduler.getInstance().addTask(task);
    }

    /**
     * Sends the BROADCAST_ACTION_FORCE_TO_REFRESH intent through the host activity. Nothing is
     * sent when there is no listener or no activity.
     */
    private void reloadNetData() {
        Intent intent = new Intent("BROADCAST_ACTION_FORCE_TO_REFRESH");
        if (getEvnetListener() != null && getEvnetListener().getFromActivity() != null) {
            getEvnetListener().getFromActivity().sendBroadcast(intent);
        }
    }

    /**
     * Handles code -1003. The user is told the book was already claimed, and the button is shown
     * as claimed and disabled.
     */
    private void hasObtainedBook(final TextView textView) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                ReaderToast.makeText(ReaderApplication.getApplicationImp(), ReaderApplication
                        .getApplicationImp().getResources().getString(R.string.obtain_book_err_has_obtained), Toast.LENGTH_SHORT).show();
                textView.setText("已领取");
                textView.setEnabled(false);
            }
        });
    }

    /**
     * Shared by the shelf-add failure and by every non-zero code except -1003. It shows a
     * server-error toast and re-enables "免费领".
     */
    private void anyFailed(final TextView textView) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                ReaderToast.makeText(ReaderApplication.getApplicationImp(),
                        ReaderApplication.getApplicationImp().getResources().getString(R.string.author_edit_fenda_server_error),
                        Toast.LENGTH_SHORT).show();
                textView.setText("免费领");
                textView.setEnabled(true);
            }
        });
    }

    /**
     * Posts to the activity's UI thread. If the listener or activity is missing, the runnable is
     * dropped, so no toast or button reset happens.
     */
    private void runOnMainThread(Runnable runnable) {
        if (getEvnetListener() != null && getEvnetListener().getFromActivity() != null) {
            getEvnetListener().getFromActivity().runOnUiThread(runnable);
        }
    }

    /**
     * 换一换
     */
    @Override
    public void refresh() {
        // Delegates to the inherited initRandomItem with false. The bottom bar's "换一换" branch
        // redraws the panel right after calling this.
        initRandomItem(false);
    }


    /**
     * One tab: its title, its subtype (the type field, from "subType") and its parsed entries. The
     * bottom fields are stored by parseData. The outer class reads itemList directly.
     */
    private class VipEnjoyZoneItem {

        private String title;
        private String bottomDesc;
        private String bottomQurl;
        private int bottomShowMore;
        private int type;

        /**
         * Null when the server sent no non-empty array for this tab.
         */
        private List<BaseItem> itemList;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public void setBottomDesc(String bottomDesc) {
            this.bottomDesc = bottomDesc;
        }

        public void setBottomQurl(String bottomQurl) {
            this.bottomQurl = bottomQurl;
        }

        public void setBottomShowMore(int bottomShowMore) {
            this.bottomShowMore = bottomShowMore;
        }

        public void setItemList2(List<BaseItem> itemList) {
            this.itemList = itemList;
        }
    }

    /**
     * Holds one tab's views. bindItem marks the icon, label and underline view as selected or not
     * through setSelected.
     */
    public class VipEnjoyZoneItemViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout itemLayout;
        private ImageView privilegeImage;
        private TextView privilegeTypeText;
        private View privilegeTabView;

        public VipEnjoyZoneItemViewHolder(View itemView) {
            super(itemView);
            itemLayout = (LinearLayout) itemView.findViewById(R.id.ll_vip_enjoy_zone_rv_item);
            privilegeImage = (ImageView) itemView.findViewById(R.id.iv_vip_enjoy_zone_privilege);
            privilegeTypeText = (TextView) itemView.findViewById(R.id.tv_privilege_type);
            privilegeTabView = itemView.findViewById(R.id.view_vip_enjoy_zone_privilege_tab);
        }
    }

    /**
     * Draws the tab row from the list shared with the card. selectedPosition starts at 0, and the
     * card reads it to decide which tab's items to show.
     */
    public class VipEnjoyZoneAdapter extends RecyclerView.Adapter {
        private Context context;
        private List<VipEnjoyZoneItem> itemList;
        private int selectedPosition = 0;
        private OnItemClickListener onItemClickListener;

        public VipEnjoyZoneAdapter(Context context, List<VipEnjoyZoneItem> itemList) {
            this.context = context;
            this.itemList = itemList;
        }

        public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
            this.onItemClickListener = onItemClickListener;
        }

        /**
         * notifyDataSetChanged rebinds every tab, so the old highlight is cleared and the new one
         * is drawn in one pass.
         */
        public void setSelectedPosition(int selectedPosition) {
            this.selectedPosition = selectedPosition;
            this.notifyDataSetChanged();
        }

        public int getSelectedPosition() {
            return this.selectedPosition;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((VipEnjoyZoneItemViewHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            // A null list yields zero tabs instead of failing.
            return itemList == null ? 0 : itemList.size();
        }

        public VipEnjoyZoneItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            View contentView = LayoutInflater.from(context).inflate(R.layout.item_recyclerview_vip_enjoy, parent, false);

            return new VipEnjoyZoneItemViewHolder(contentView);
        }


        /**
         * Sets the highlight state, then the icon and label for the subtype. Subtypes 1 and 2 use
         * the plain title. Subtypes 3 to 5 append 7折 for status 2 and 8折 for every other status,
         * each with its matching icon. A subtype outside 1 to 5 matches no case, so neither icon
         * nor label is set here.
         */
        public void bindItem(final VipEnjoyZoneItemViewHolder holder, final int position) {
            if (position == selectedPosition) {
                holder.privilegeImage.setSelected(true);
                holder.privilegeTypeText.setSelected(true);
                holder.privilegeTabView.setSelected(true);
            } else {
                holder.privilegeImage.setSelected(false);
                holder.privilegeTypeText.setSelected(false);
                holder.privilegeTabView.setSelected(false);
            }

            final VipEnjoyZoneItem vipEnjoyZoneItem = itemList.get(position);

            switch (vipEnjoyZoneItem.getType()) {
                //限免特权
                case 1:
                    holder.privilegeImage.setBackgroundResource(R.drawable.vip_zone_limit_free_selector);
                    holder.privilegeTypeText.setText(vipEnjoyZoneItem.getTitle());
                    break;

                //免费借阅
                case 2:
                    holder.privilegeImage.setBackgroundResource(R.drawable.vip_zone_free_book_selector);
                    holder.privilegeTypeText.setText(vipEnjoyZoneItem.getTitle());
                    break;

                //图书折扣
                case 3:
                    if (2 == userStatus) {
                        holder.privilegeTypeText.setText(vipEnjoyZoneItem.getTitle() + "7" + "折");
                        holder.privilegeImage.setBackgroundResource(R.drawable.vip_zone_book_thirty_percent_off_selector);
                    } else {
                        holder.privilegeTypeText.setText(vipEnjoyZoneItem.getTitle() + "8" + "折");
                        holder.privilegeImage.setBackgroundResource(R.drawable.vip_zone_book_twenty_percent_off_selector);
                    }
                    break;

                //漫画折扣
                case 4:
                    if (2 == userStatus) {
                        holder.privilegeTypeText.setText(vipEnjoyZoneItem.getTitle() + "7" + "折");
                        holder.privilegeImage.setBackgroundResource(R.drawable.vip_zone_comic_thirty_percent_off_selector);
                    } else {
                        holder.privilegeTypeText.setText(vipEnjoyZoneItem.getTitle() + "8" + "折");
                        holder.privilegeImage.setBackgroundResource(R.drawable.vip_zone_comic_twenty_percent_off_selector);
                    }
                    break;

                //听书折扣
                case 5:
                    if (2 == userStatus) {
                        holder.privilegeTypeText.setText(vipEnjoyZoneItem.getTitle() + "7" + "折");
                        holder.privilegeImage.setBackgroundResource(R.drawable.vip_zone_listen_thirty_percent_off_selector);
                    } else {
                        holder.privilegeTypeText.setText(vipEnjoyZoneItem.getTitle() + "8" + "折");
                        holder.privilegeImage.setBackgroundResource(R.drawable.vip_zone_listen_twenty_percent_off_selector);
                    }
                    break;
            }

            final int type = vipEnjoyZoneItem.getType();
            final List<BaseItem> items = vipEnjoyZoneItem.itemList;

            // The click handler captures the position, items and subtype current at bind time. It
            // is installed only when a listener was set before this bind.
            if (onItemClickListener != null) {
                holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onItemClickListener.onItemClick(v, holder, position, items, type);
                    }
                });
            }
        }
    }

    /**
     * Reports a tab click with the tab's position, its parsed entries (possibly null) and its
     * subtype, which initContentViews uses to redraw the panel and bottom bar.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, RecyclerView.ViewHolder holder, int position, List<BaseItem> itemList, int subType);

    }
}
