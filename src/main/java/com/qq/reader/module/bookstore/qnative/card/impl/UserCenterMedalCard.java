/*
 * Fills a user-center card with a medal count, up to four medal icons and a title, and opens a
 * medal page when the card is tapped. parseData copies the card JSON into fields and, when the
 * bound page is a UserCenterPage, takes the viewed user's id from it. attachView then reads those
 * fields to fill the layout, log exposure and click statistics, and choose where a click goes.
 * parseData must run before attachView, because every view decision reads the state that parseData
 * sets.
 */
package com.qq.reader.module.bookstore.qnative.card.impl;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qq.reader.ReaderApplication;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptions;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.utils.ViewUtils;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.listener.EventListener;
import com.qq.reader.module.bookstore.qnative.page.NativePage;
import com.qq.reader.module.bookstore.qnative.page.impl.UserCenterPage;
import com.ixlefen.fangtang.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserCenterMedalCard extends BaseCard {
    /**
     * Read from "medalCount"; zero or a missing key hides the count text and the icon row and
     * switches which statistics events are logged.
     */
    private int count;
    /**
     * Icons of the first four "medalList" entries, one per image slot; a slot whose URL stays null
     * or empty is never given an image to load.
     */
    private String medalIconUrl1;
    private String medalIconUrl2;
    private String medalIconUrl3;
    private String medalIconUrl4;
    /**
     * When non-empty, a click runs this link; when empty, a click opens the medal hall by user id
     * instead.
     */
    private String medalQurl;
    /**
     * Set from UserCenterPage in parseData, or filled from the logged-in user at click time if it
     * is still empty.
     */
    private String userId;
    private final String COUNT = "count";
    /**
     * Also sent as the "type" value of every statistics event, and it picks the card title.
     */
    private int isOwn;//0表示个人中心进入查看的TA的勋章，1表示自己的进来的

    public UserCenterMedalCard(NativePage bindPage, String cardRootName) {
        super(bindPage, cardRootName);
    }

    @Override
    public int getResLayoutId() {
        return R.layout.user_center_medal_card_layout;
    }

    @Override
    protected boolean parseData(JSONObject jsonData) throws Exception {
        // Returning false means the card has no data to show.
        if (jsonData == null) {
            return false;
        }
        this.count = jsonData.optInt("medalCount");
        this.isOwn = jsonData.optInt("isOwn");
        this.medalQurl = jsonData.optString("medalQurl");
        // The instanceof test already rejects null; any other page type leaves userId unset, so a
        // click falls back to the logged-in user.
        NativePage page = getBindPage();
        if (page != null && page instanceof UserCenterPage) {
            UserCenterPage userCenterPage = (UserCenterPage) page;
            this.userId = userCenterPage.userId;
        }
        // A missing "medalList" fails the whole parse even when a count was read, but an empty
        // array succeeds with no icons. For example, a two-entry list fills the first two URLs and
        // leaves the last two null.
        JSONArray jSONArray = jsonData.optJSONArray("medalList");
        if (jSONArray == null) {
            return false;
        }
        // Each index is checked against the length, so entries past the fourth are ignored and a
        // non-object entry leaves its slot empty.
        if (jSONArray.length() > 0) {
            JSONObject jo = jSONArray.optJSONObject(0);
            if (jo != null) {
                this.medalIconUrl1 = jo.optString("icon");
            }

        }
        if (jSONArray.length() > 1) {
            JSONObject jo = jSONArray.optJSONObject(1);
            if (jo != null) {
                this.medalIconUrl2 = jo.optString("icon");
            }

        }
        if (jSONArray.length() > 2) {
            JSONObject jo = jSONArray.optJSONObject(2);
            if (jo != null) {
                this.medalIconUrl3 = jo.optString("icon");
            }

        }
        if (jSONArray.length() > 3) {
            JSONObject jo = jSONArray.optJSONObject(3);
            if (jo != null) {
                this.medalIconUrl4 = jo.optString("icon");
            }

        }
        return true;
    }

    @Override
    public void attachView() {
        View view = getRootView();
        if (view != null) {
            final TextView tvMyMedalCount = (TextView) ViewUtils.findView(view, R.id.tv_my_medal_count);
            // A count of 3 shows "3" followed by a suffix character; otherwise the text view is
            // removed from the layout instead of showing zero.
            if (count > 0) {
                tvMyMedalCount.setText(count + "\u679A");
            } else {
                tvMyMedalCount.setVisibility(View.GONE);
            }
            final ImageView iv1 = (ImageView) ViewUtils.findView(view, R.id.iv_user_center_medal_1);
            final ImageView iv2 = (ImageView) ViewUtils.findView(view, R.id.iv_user_center_medal_2);
            final ImageView iv3 = (ImageView) ViewUtils.findView(view, R.id.iv_user_center_medal_3);
            final ImageView iv4 = (ImageView) ViewUtils.findView(view, R.id.iv_user_center_medal_4);
            if (!TextUtils.isEmpty(medalIconUrl1)) {
                ImageLoader.getInstance(getEvnetListener().getFromActivity()).displayImage(medalIconUrl1, iv1, ImageOptions.getInstance().getIconOptions());
            }

            if (!TextUtils.isEmpty(medalIconUrl2)) {
                ImageLoader.getInstance(getEvnetListener().getFromActivity()).displayImage(medalIconUrl2, iv2, ImageOptions.getInstance().getIconOptions());
            }
            if (!TextUtils.isEmpty(medalIconUrl3)) {
                ImageLoader.getInstance(getEvnetListener().getFromActivity()).displayImage(medalIconUrl3, iv3, ImageOptions.getInstance().getIconOptions());
            }
            if (!TextUtils.isEmpty(medalIconUrl4)) {
                ImageLoader.getInstance(getEvnetListener().getFromActivity()).displayImage(medalIconUrl4, iv4, ImageOptions.getInstance().getIconOptions());
            }
            final LinearLayout llUserCenterMetal = (LinearLayout) ViewUtils.findView(view, R.id.ll_user_center_metal);
            // The listener is set on the root view, so a tap anywhere on the card counts, not only
            // a tap on the icons.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The click event follows the same count > 0 split as the exposure events
                        // below, so clicks with and without medals are logged separately.
                        if (count > 0) {
                            Map<String, String> statParam = new HashMap<String, String>();
                            statParam.put("type", isOwn + "");//isOwn==1为查看自己的勋章0为查看他人的
                            RDM.stat("event_z339", statParam, ReaderApplication.getApplicationImp());
                        } else {
                            Map<String, String> statParam = new HashMap<String, String>();
                            statParam.put("type", isOwn + "");//isOwn==1为查看自己的勋章0为查看他人的
                            RDM.stat("event_z341", statParam, ReaderApplication.getApplicationImp());
                        }
                        if (TextUtils.isEmpty(medalQurl)) {
                            // userId is written back to the field, so later clicks reuse the
                            // logged-in user's id.
                            if (TextUtils.isEmpty(userId)) {
                                userId = LoginManager.getLoginUser().getUserId();
                            }
                            JumpUtil.toMedalHall(userId, 0);
                        } else {
                            EventListener eventListener = getEvnetListener();
                            if (eventListener != null) {
                                Activity activity = eventListener.getFromActivity();
                                // The link only runs while the activity is still alive, so a click
                                // that arrives during teardown does nothing.
                                if (activity != null && !activity.isFinishing()) {
                                    URLCenter.excuteURL(activity,medalQurl, null);
                                }
                            }
                        }
                    } catch (Exception e) {
                    }

                }
            });

            // These exposure statistics are sent on every attachView call, not once per parse.
            if (count > 0) {
                llUserCenterMetal.setVisibility(View.VISIBLE);
                Map<String, String> statParam = new HashMap<String, String>();
                statParam.put("type", isOwn + "");//isOwn==1为查看自己的勋章0为查看他人的
                RDM.stat("event_z338", statParam, ReaderApplication.getApplicationImp());
            } else {
                llUserCenterMetal.setVisibility(View.GONE);
                Map<String, String> statParam = new HashMap<String, String>();
                statParam.put("type", isOwn + "");//isOwn==1为查看自己的勋章0为查看他人的
                RDM.stat("event_z340", statParam, ReaderApplication.getApplicationImp());
            }
            TextView tvMyMedalTitle = (TextView) ViewUtils.findView(view, R.id.tv_my_medal_title);
            // Only the value 1 gives the own-medals title; every other value, including a missing
            // key read as 0, shows the other-user title.
            if (isOwn == 1) {
                tvMyMedalTitle.setText("我的勋章");
            } else {
                tvMyMedalTitle.setText("TA的勋章");
            }
        }
    }
}
