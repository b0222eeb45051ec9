/*
 * Renders a book-review event card. parseData copies the event's JSON fields into instance fields,
 * and attachView later reads them to style the status badge, the action button, the time range,
 * the reward text and up to three term lines. The host activity is captured in attachView and
 * reused by every click handler, so the reward, list-page and help-center actions depend on the
 * card having been attached. Status 1 gives the running layout with a reward, recommend-ticket or
 * monthly-ticket button. Any other status gives the ended layout, with a link that opens this
 * event's web page.
 */
package com.qq.reader.module.bookstore.qnative.card.impl;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.activity.WebBrowserForContents;
import com.qq.reader.appconfig.AppConfig2;
import com.qq.reader.appconfig.AppSwitches;
import com.qq.reader.common.login.LoginCallback;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.utils.ViewUtils;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.NativePage;
import com.ixlefen.fangtang.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 书评活动
 */
public class BookCommentDetailEventCard extends BaseCard {
    /**
     * Event id. It is sent with both stat events and appended to the list page URL in
     * showNameList.
     */
    private long aid;
    /**
     * Book id, passed as the bid query parameter of the action URL built in showRewardDialog.
     */
    private long bid;
    /**
     * 1 means running. Every other value, including the 0 default for a missing key, is treated as
     * ended.
     */
    private int status;
    /**
     * Start and end are epoch seconds; attachView multiplies them by 1000 before formatting.
     */
    private long startTime;
    private long endTime;
    private String reward;
    /**
     * Entries are separated by <br/>, and only the first three entries are displayed.
     */
    private String terms;
    /**
     * Chooses the action: 0 is reward, 1 is recommend ticket and 2 is monthly ticket. Any other
     * value hides the button.
     */
    private int btnStatus;
    private String moreExplainUrl;
    /**
     * Set in attachView from the event listener and null before that. The click handlers,
     * showRewardDialog, showNameList and go2HelpCenter all read it.
     */
    private Activity activity;

    public BookCommentDetailEventCard(NativePage nativePage, String str) {
        super(nativePage, str);
    }

    @Override
    public int getResLayoutId() {
        return R.layout.book_comment_detail_event;
    }

    @Override
    protected boolean parseData(JSONObject jSONObject) {
        status = jSONObject.optInt("status");
        startTime = jSONObject.optLong("startTime");
        endTime = jSONObject.optLong("endTime");
        reward = jSONObject.optString("reward");
        terms = jSONObject.optString("terms");
        btnStatus = jSONObject.optInt("button");
        moreExplainUrl = jSONObject.optString("more");
        aid = jSONObject.optLong("aid");
        bid = jSONObject.optLong("bid");
        return true;
    }

    @Override
    public void attachView() {
        // Must be captured first, because both status branches below read resources through it.
        activity = getEvnetListener().getFromActivity();
        TextView tvState = (TextView) ViewUtils.findView(getRootView(), R.id.tv_state_event);
        ImageView ivLine = (ImageView) ViewUtils.findView(getRootView(), R.id.iv_line_event);
        TextView tvTime = (TextView) ViewUtils.findView(getRootView(), R.id.tv_time_event);
        TextView tvReward = (TextView) ViewUtils.findView(getRootView(), R.id.tv_reward_event);
        TextView tvNameList = (TextView) ViewUtils.findView(getRootView(), R.id.tv_name_list_event);
        TextView tvTerm1 = (TextView) ViewUtils.findView(getRootView(), R.id.tv_term1_event);
        TextView tvTerm2 = (TextView) ViewUtils.findView(getRootView(), R.id.tv_term2_event);
        TextView tvTerm3 = (TextView) ViewUtils.findView(getRootView(), R.id.tv_term3_event);
        Button btnReward = (Button) ViewUtils.findView(getRootView(), R.id.btn_reward_event);
        TextView tvExplain = (TextView) ViewUtils.findView(getRootView(), R.id.tv_explain_event);
        ImageView ivQues = (ImageView) ViewUtils.findView(getRootView(), R.id.iv_ques_event);
        // Running layout: red badge and divider, the list link hidden, and the action button shown
        // only for btnStatus 0, 1 or 2.
        if (status == 1) {
            tvState.setText("进行中");
            tvState.setBackgroundResource(R.drawable.bg_event_book_comment);
            tvState.setTextColor(activity.getResources().getColor(R.color.text_color_c401));
            ivLine.setImageResource(R.color.red_bookcomment_event);
            tvNameList.setVisibility(View.GONE);
            if (btnStatus == 0 || btnStatus == 1 || btnStatus == 2) {
                btnReward.setVisibility(View.VISIBLE);
                switch (btnStatus) {
                    case 0:
                        btnReward.setText("立即打赏");
                        break;
                    case 1:
                        btnReward.setText("投推荐票");
                        break;
                    case 2:
                        btnReward.setText("投月票");
                        break;
                }
                // The exposure stat event_E8 fires on each attachView in which the button is
                // shown. It is tagged with btnStatus as origin and aid as event_id.
                if (activity != null) {
                    Map<String, String> params = new HashMap<>();
                    params.put("origin", Integer.toString(btnStatus) );
                    params.put("event_id", Long.toString(aid));
                    RDM.stat("event_E8", params, activity.getApplicationContext());
                }
            } else {
                btnReward.setVisibility(View.GONE);
            }
            btnReward.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Logged-out users go through login first. The callback stored in
                    // mLoginNextTask opens the dialog only when the login result is 1. If the
                    // activity is not a ReaderBaseActivity, neither login nor the dialog starts.
                    if (!LoginManager.isLoggedIn()) {
                        LoginCallback callback = new LoginCallback() {
                            @Override
                            public void onLoginResult(int i) {
                                switch (i) {
                                    case 1:
                                        showRewardDialog();
                                        break;
                                }
                            }
                        };
                        if (activity instanceof ReaderBaseActivity) {
                            ((ReaderBaseActivity) activity).mLoginNextTask = callback;
                            ((ReaderBaseActivity) activity).startLogin();
                        }
                    } else {
                        showRewardDialog();
                    }
                    //add stat click
                    if (activity != null) {
                        // The click stat event_E9 is sent on every tap, before login completes and
                        // whether or not the dialog opens.
                        Map<String, String> params = new HashMap<>();
                        params.put("origin", Integer.toString(btnStatus) );
                        params.put("event_id", Long.toString(aid));
                        RDM.stat("event_E9", params, activity.getApplicationContext());
                    }
                }
            });
        } else {
            // Ended layout: gray badge and divider, the action button hidden, and the list link
            // shown instead.
            tvState.setText("已结束");
            tvState.setBackgroundResource(R.drawable.bg_event_book_comment_gray);
            tvState.setTextColor(activity.getResources().getColor(R.color.text_color_c102));
            ivLine.setImageResource(R.color.tencent_tls_ui_shadowgray);
            tvNameList.setVisibility(View.VISIBLE);
            btnReward.setVisibility(View.GONE);
            tvNameList.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showNameList();
                }
            });
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm");

        // The fields hold seconds and Date expects milliseconds, so startTime 3600 becomes 3600000
        // ms. The pattern formats both ends in the device's default time zone.
        String start = sdf.format(new Date(startTime * 1000));
        String end = sdf.format(new Date(endTime * 1000));
        StringBuilder sb = new StringBuilder();
        sb.append(start).append(" — ").append(end);
        tvTime.setText(sb.toString());
        // An empty reward leaves whatever text the layout already holds.
        if (!TextUtils.isEmpty(reward)) {
            tvReward.setText(reward);
        }
        // String.split drops trailing empty pieces. So terms "<br/>" gives length 0 and hides all
        // three lines, while an empty string gives one empty piece and shows a blank first line.
        // "a<br/>b<br/>c<br/>d" gives four pieces, and only a, b and c appear.
        String[] termArray = terms.split("<br/>");
        if (termArray.length == 0) {
            tvTerm1.setVisibility(View.GONE);
            tvTerm2.setVisibility(View.GONE);
            tvTerm3.setVisibility(View.GONE);
        } else if (termArray.length == 1) {
            tvTerm1.setVisibility(View.VISIBLE);
            tvTerm2.setVisibility(View.GONE);
            tvTerm3.setVisibility(View.GONE);
            tvTerm1.setText(termArray[0]);
        } else if (termArray.length == 2) {
            tvTerm1.setVisibility(View.VISIBLE);
            tvTerm2.setVisibility(View.VISIBLE);
            tvTerm3.setVisibility(View.GONE);
            tvTerm1.setText(termArray[0]);
            tvTerm2.setText(termArray[1]);
        } else {
            tvTerm1.setVisibility(View.VISIBLE);
            tvTerm2.setVisibility(View.VISIBLE);
            tvTerm3.setVisibility(View.VISIBLE);
            tvTerm1.setText(termArray[0]);
            tvTerm2.setText(termArray[1]);
            tvTerm3.setText(termArray[2]);
        }

        // The explain text and the question icon open the same help-center entry.
        tvExplain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                go2HelpCenter();
            }
        });
        ivQues.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                go2HelpCenter();
            }
        });
    }


    private void showRewardDialog() {
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append("uniteqqreader://nativepage/client/");
        switch (btnStatus) {
            case 0:
                urlBuilder.append("reward");
                break;
            case 1:
                urlBuilder.append("recommend");
                break;
            case 2:
                urlBuilder.append("monthlyticket");
                break;
        }
        urlBuilder.append("?bid=").append(bid);
        urlBuilder.append("&cid=").append(1);
        urlBuilder.append("&isFrom=").append(9);
        try {
            URLCenter.excuteURL(activity, urlBuilder.toString(), null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends activityId=aid to AppConfig2.activityListUrl and passes the result under the
     * WebContent extra to the web browser activity.
     */
    private void showNameList() {
        Intent intent = new Intent();
        intent.setClass(activity, WebBrowserForContents.class);
        intent.putExtra("com.qq.reader.WebContent", AppConfig2.activityListUrl + "activityId=" + aid);
        activity.startActivity(intent);
    }

    private void go2HelpCenter() {
        StringBuilder sbr = new StringBuilder();
        sbr.append("uniteqqreader://nativepage/helpcenter/detail")
                .append("?qid=");
        // The question id depends on AppSwitches.isDebug, so debug and release builds open
        // different help entries.
        if (AppSwitches.isDebug) {
            sbr.append("1127");
        } else
            sbr.append("1312");
        String url = sbr.toString();
        try {
            if (activity != null && !TextUtils.isEmpty(url))
                URLCenter.excuteURL(activity, url, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
