/*
 * Shows a membership gift card that either sends non-members to the sign-up page or lets members
 * claim a daily gift. parseData must run before attachView, because attachView reads vipType and
 * getGiftStatus. attachView finds the views, derives userStatus, and then lets updateViews pick
 * the title, tip and button resources into shared fields that setViewData writes to the views. A
 * click claims the gift through an asynchronous protocol task. On success its callback rewrites
 * those same fields and posts a view refresh, a page reload and a gift dialog to the main thread.
 * Exposure and click statistics both report userStatus as their origin.
 */
package com.qq.reader.module.bookstore.qnative.card.impl;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qq.reader.ReaderApplication;
import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.common.login.LoginCallback;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.login.model.LoginUser;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ProtocolTaskListener;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolTask;
import com.qq.reader.common.readertask.protocol.OpenVipObtainGiftTask;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.common.utils.ViewUtils;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.NativePage;
import com.qq.reader.module.bookstore.qnative.page.impl.MonthAreaPage;
import com.qq.reader.view.adv.GiftDialog;
import com.qq.reader.view.ReaderToast;
import com.ixlefen.fangtang.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OpenVIPObtainGiftCard extends BaseCard {

    private static final String TAG = "OpenVIPObtainGiftCard";

    /**
     * 1 or 2 select the member layouts in updateViews, and any other value gets the non-member
     * layout; the same value is sent as "origin" in both statistics events.
     */
    private int userStatus;
    private RelativeLayout rl_open_vip_obtain_gift;

    /**
     * These four display fields are set by updateViews and again by a successful claim, then read
     * by setViewData and the click listener.
     */
    int titleStringId;
    boolean tipVisible;
    boolean obtainStateEnable;
    int obtainStateStringId;

    private int vipType;
    private int getGiftStatus;
    private String giftRewardInfo;
    private String nextGetGiftTime;
    /**
     * Toasts and view updates from the task callbacks are posted through this main-looper handler,
     * so they reach the UI thread whichever thread the callback runs on.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private LoginUser userinfo;

    public OpenVIPObtainGiftCard(NativePage bindPage, String name) {
        super(bindPage, name);
    }

    @Override
    public int getResLayoutId() {
        return R.layout.localstore_card_open_vip;
    }

    @Override
    protected boolean parseData(JSONObject jsonObject) throws Exception {
        // getGiftStatus：0 今天未领取，其他 今天已领取
        if (jsonObject == null) {
            // With no JSON the card reports a failed parse, and the fields keep their defaults.
            return false;
        } else {
            // optInt gives 0 for a missing key, so an absent getGiftStatus reads as not yet
            // claimed today.
            vipType = jsonObject.optInt("vipType");
            getGiftStatus = jsonObject.optInt("getGiftStatus");
            giftRewardInfo = jsonObject.optString("giftRewardInfo");
            nextGetGiftTime = jsonObject.optString("nextGetGiftTime");
            // The suffix is added only when a time is present, so an empty time stays empty in the
            // tip.
            if(!TextUtils.isEmpty(nextGetGiftTime)){
                nextGetGiftTime += "可再次领取";
            }
            return true;
        }
    }

    @Override
    public void attachView() {

        rl_open_vip_obtain_gift = (RelativeLayout) ViewUtils.findView(getRootView(), R.id.rl_open_vip_obtain_gift);
        tv_obtain_state = (TextView) ViewUtils.findView(getRootView(), R.id.tv_obtain_state);
        tv_open_vip_obtain_gift_title = (TextView) ViewUtils.findView(getRootView(), R.id.tv_open_vip_obtain_gift_title);
        tv_open_vip_obtain_gift_tip = (TextView) ViewUtils.findView(getRootView(), R.id.tv_open_vip_obtain_gift_tip);
        rl_open_vip_obtain_gift.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is disabled once today's gift is claimed. The chosen string id picks
                // the action: obtain_gift_go is set only for non-members and opens the sign-up
                // flow, while any other enabled state claims the gift.
                if (obtainStateEnable) {
                    statClick();
                    if (R.string.obtain_gift_go == obtainStateStringId) {
                        toOpenVip();
                    } else {
                        ObtainGift();
                    }
                }
            }
        });

        // userStatus must be settled first, because updateViews branches on it.
        judgeUserStatus();
        updateViews();

        // Passing false checks only that the month tab is current, not the view's on-screen
        // geometry.
        cardExposure(false);
    }

    @Override
    public void cardExposure(boolean inner) {
        if (!isVisibleToUser(inner)) {
            return;
        }

        Map<String, String> paramsMap = new HashMap<>();

        paramsMap.put("origin", String.valueOf(userStatus));
        RDM.stat("event_Z615", paramsMap, ReaderApplication.getApplicationImp());
    }

    private boolean isVisibleToUser(boolean requireParamVisible) {
        boolean isVisible = true;
        // The cast means this card works only on a MonthAreaPage.
        if (!((MonthAreaPage) getBindPage()).isCurrentTab()) {
            isVisible = false;
        } else if (requireParamVisible) {
            final View view = getRootView();
            if (view == null) {
                return false;
            }
            View parentView = (View) view.getParent();
            if (parentView == null) {
                return false;
            }
            Rect visibleRect = new Rect();
            if (!view.getGlobalVisibleRect(visibleRect)) {
                return false;
            }
        }
        return isVisible;
    }

    private void statClick() {
        Map<String, String> paramsMap = new HashMap<>();

        paramsMap.put("origin", String.valueOf(userStatus));
        RDM.stat("event_Z616", paramsMap, ReaderApplication.getApplicationImp());
    }

    /**
     * Queues the claim request on the task scheduler and returns at once; all results arrive in
     * the listener below.
     */
    private void ObtainGift(){

        OpenVipObtainGiftTask protocolTask = new OpenVipObtainGiftTask(
                new ProtocolTaskListener() {
                    @Override
                    public void onConnectionRecieveData(ReaderProtocolTask task,String result,long code) {
                        Logger.i(TAG, "onConnectionRecieveData" + result);
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(result);
                            // The response code is compared as text, so a numeric 0 also matches
                            // through optString.
                            if ("0".equals(jsonObject.optString("code"))) {
                                // getStatus -4 means no gifts are left today, -3 to -1 show a
                                // network error, and 0 is success; any other value is ignored
                                // without feedback.
                                switch (jsonObject.optInt("getStatus")) {
                                    case -4:
                                        showErrorToast(R.string.gift_no_left_today);
                                        break;
                                    case -3:
                                    case -2:
                                    case -1:
                                        showErrorToast(R.string.common_net_error);
                                        break;
                                    case 0:
                                        final int monthStatus = jsonObject.optInt("monthStatus");
                                        JSONArray getGiftList = jsonObject.optJSONArray("getGiftList");
                                        nextGetGiftTime = jsonObject.optString("nextGetGiftTime");
                                        // The tip shows this text from now on, because
                                        // obtainStateEnable turns false just below.
                                        nextGetGiftTime += "可再次领取";
                                        // These lines repeat updateViews' "already obtained"
                                        // branch, leaving a disabled button and the next-claim
                                        // time without a new parse.
                                        getGiftStatus = 1;
                                        obtainStateEnable = false;
                                        obtainStateStringId = R.string.obtain_gift_obtained;

                                        int i = 0;
                                        final List<GiftItem> arrayList = new ArrayList<>();
                                        // A missing gift list still opens the dialog, just with an
                                        // empty list.
                                        if (null != getGiftList) {
                                            for (; i < getGiftList.length(); i++) {
                                                GiftItem giftItem = new GiftItem();

                                                giftItem.parseJson(getGiftList.getJSONObject(i));
                                                arrayList.add(giftItem);
                                            }
                                        }

                                        // After a claim, the card's views, the page reload and the
                                        // dialog are all handled on the main thread, and the
                                        // dialog receives monthStatus together with the parsed
                                        // items.
                                        mHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                setViewData();
                                                refreshPageData();
                                                new GiftDialog(getEvnetListener().getFromActivity(),monthStatus,arrayList).show();
                                            }
                                        });
                                        break;
                                    default:
                                        break;
                                }
                            } else {
                                showErrorToast(R.string.common_net_error);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onConnectionError(ReaderProtocolTask task,Exception e) {
                        Logger.i(TAG, "onConnectionError:" + e.getMessage());
                        // A connection failure shows a toast asking the user to check the network.
                        showErrorToast(R.string.net_not_available);
                        e.printStackTrace();

                    }
                });
        TaskScheduler.getInstance().addTask(protocolTask);
    }

    /**
     * Posting through mHandler lets this be called from the task callbacks whatever thread they
     * run on.
     */
    private void showErrorToast(final int rid) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                ReaderToast.makeText(ReaderApplication.getApplicationImp(), rid, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 如果没有登录触发登录并去开通页
     */
    private void toOpenVip() {
        if (!LoginManager.isLoggedIn()) {
            // For a logged-out user, this continuation is stored on the activity before login
            // starts, so it runs once login reports back.
            LoginCallback next = new LoginCallback() {
                @Override
                public void onLoginResult(int type) {
                    switch (type) {
                        // Type 1 is taken as a successful login. The page reloads, and only a user
                        // whose VIP status is still 0 goes on to the sign-up page; an existing
                        // member just sees refreshed data.
                        case 1:
                            LoginUser loginInfo = getLoginUser();
                            refreshPageData();
                            if (isLogin()) {
                                if (loginInfo.getVipStatus(ReaderApplication.getApplicationImp()) == 0) {
                                    JumpUtil.toOpenVip(getEvnetListener().getFromActivity());
                                }
                            }
                            break;
                        default:
                            break;
                    }
                }
            };
            // The host activity must be a ReaderBaseActivity, or this cast throws.
            ReaderBaseActivity activity = (ReaderBaseActivity) getEvnetListener().getFromActivity();
            activity.setLoginNextTask(next);
            activity.startLogin();
        } else {
            JumpUtil.toOpenVip(getEvnetListener().getFromActivity());
        }
    }

    /**
     * Sends function_type 4 with need_reload set to the page's event listener; the card does not
     * see the result.
     */
    private void refreshPageData() {
        Bundle bundle = new Bundle();
        bundle.putInt("function_type", 4);
        bundle.putBoolean("need_reload", true);
        getEvnetListener().doFunction(bundle);
    }

    /**
     * vipType 1 from the card data forces the monthly layout even without login. Otherwise a
     * logged-in user's VIP status is used, and a logged-out user gets 0. For example, vipType 0
     * with a logged-in user of status 2 gives userStatus 2.
     */
    private void judgeUserStatus() {
        if (vipType == 1) {
            userStatus = 1;
        } else if (isLogin()) {
            userinfo = getLoginUser();
            userStatus = userinfo.getVipStatus(ReaderApplication.getApplicationImp());
        } else {
            userStatus = 0;
        }
    }

    // userStatus：1 月度会员，2 年度会员，其他为非会员
    private void updateViews() {
        if(1 == userStatus || 2 == userStatus){
            if(1 == userStatus){
                titleStringId = R.string.obtain_gift_title_monthly_vip;
            }else {
                titleStringId = R.string.obtain_gift_title_yearly_vip;
            }
            // Example: userStatus 2 and getGiftStatus 0 give the yearly title, a visible tip with
            // giftRewardInfo and an enabled "to obtain" button that calls ObtainGift.
            if(0 == getGiftStatus){
                tipVisible = true;
                obtainStateEnable = true;
                obtainStateStringId = R.string.obtain_gift_to_obtain;
            }else {
                tipVisible = true;
                obtainStateEnable = false;
                obtainStateStringId = R.string.obtain_gift_obtained;
            }
        }else{
            // Any other status, 0 included, hides the tip and makes the button open the sign-up
            // flow.
            titleStringId = R.string.obtain_gift_title_not_vip;
            tipVisible = false;
            obtainStateEnable = true;
            obtainStateStringId = R.string.obtain_gift_go;
        }
        setViewData();
    }

    private void setViewData() {
        tv_open_vip_obtain_gift_title.setText(getEvnetListener().getFromActivity().getResources().getString(titleStringId));
        if(tipVisible){
            tv_open_vip_obtain_gift_tip.setVisibility(View.VISIBLE);
            // An enabled button shows the reward text, and a disabled one shows when the next
            // claim is possible.
            tv_open_vip_obtain_gift_tip.setText(obtainStateEnable ? giftRewardInfo : nextGetGiftTime);
        }else {
            tv_open_vip_obtain_gift_tip.setVisibility(View.GONE);
        }
        tv_obtain_state.setText(getEvnetListener().getFromActivity().getResources().getString(obtainStateStringId));
        tv_obtain_state.setEnabled(obtainStateEnable);
    }

    private TextView tv_open_vip_obtain_gift_title;
    private TextView tv_open_vip_obtain_gift_tip;
    private TextView tv_obtain_state;


    /**
     * Holds one entry of the claim response's getGiftList, which is passed to GiftDialog.
     */
    public class GiftItem {
        private String name;
        private int num;
        private int type;
        private String desc;
        private String imgUrl;

        public String getName(){
            return name;
        }
        public int getNum(){
            return num;
        }

        public String getDesc(){
            return desc;
        }
        public String getImgUrl(){
            return imgUrl;
        }

        public void parseJson(JSONObject jsonObject) {
            // A null object leaves every field at its default, with strings null and numbers 0.
            if (null != jsonObject) {
                name = jsonObject.optString("name");
                num = jsonObject.optInt("num");
                type = jsonObject.optInt("type");
                desc = jsonObject.optString("desc");
                imgUrl = jsonObject.optString("imgUrl");
            }
        }
    }

}
