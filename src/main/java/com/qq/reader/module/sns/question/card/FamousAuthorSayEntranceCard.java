/*
 * Renders an entrance card whose title, icon URL, message and jump link come from server JSON.
 * parseData must run before attachView, because attachView and its click handler read the fields
 * that parseData fills. attachView binds those fields to the layout and installs a click handler.
 * The handler follows the link, or opens a default page when there is none, and then records a
 * statistics event.
 */
package com.qq.reader.module.sns.question.card;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.ReaderApplication;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptions;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.common.utils.ViewUtils;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.NativePage;
import com.ixlefen.fangtang.R;

import org.json.JSONObject;

/**
 * 作家有话说入口
 */
public class FamousAuthorSayEntranceCard extends BaseCard {

    /**
     * Keys in the server JSON object. The icon URL arrives under pic and the jump link under qurl.
     */
    private static final String JSON_KEY_TITLE = "title";
    private static final String JSON_KEY_ICON = "pic";
    private static final String JSON_KEY_MSG = "msg";
    private static final String JSON_KEY_QURL = "qurl";

    /**
     * Filled by parseData and read later by attachView and the click handler.
     */
    private String mTitle;
    private String mIcon;
    private String mMsg;
    private String mJumpUrl;

    public FamousAuthorSayEntranceCard(NativePage p, String cardRootName) {
        super(p, cardRootName);
    }

    @Override
    public int getResLayoutId() {
        return R.layout.famous_author_say_entrance_layout;
    }

    @Override
    public void attachView() {
        TextView title = (TextView) ViewUtils.findView(getRootView(), R.id.author_title);
        title.setText(mTitle);

        ImageView icon = (ImageView) ViewUtils.findView(getRootView(), R.id.author_icon);
        ImageLoader.getInstance(getEvnetListener().getFromActivity())
                .displayImage(mIcon, icon, ImageOptions.getInstance().getIconOptions());

        TextView questionCount = (TextView) ViewUtils.findView(getRootView(), R.id.question_count);
        // An empty message hides the count view with GONE, so it takes no layout space instead of
        // showing a blank line.
        if (!TextUtils.isEmpty(mMsg)) {
            questionCount.setVisibility(View.VISIBLE);
            questionCount.setText(mMsg);
        } else {
            questionCount.setVisibility(View.GONE);
        }

        ViewUtils.findView(getRootView(), R.id.content_layout)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!TextUtils.isEmpty(mJumpUrl)) {
                            // An exception from handling the link is printed and swallowed, so the
                            // stat call below still runs.
                            try {
                                URLCenter.excuteURL(getEvnetListener().getFromActivity(), mJumpUrl, null);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            // no jump url from the server: open the default page
                            JumpUtil.openDefaultPage(getEvnetListener().getFromActivity(), 0, 0, null);
                        }

                       // Runs on every click, whichever branch was taken and even when the jump
                       // threw.
                       RDM.stat("event_z495",null,ReaderApplication.getApplicationImp());
                    }
                });
    }

    @Override
    public boolean parseData(JSONObject json) {
        // optString returns an empty string for a missing key, so absent fields become empty
        // values and parsing always returns true.
        mTitle = json.optString(JSON_KEY_TITLE);
        mIcon = json.optString(JSON_KEY_ICON);
        mMsg = json.optString(JSON_KEY_MSG);
        mJumpUrl = json.optString(JSON_KEY_QURL);
        return true;
    }

}
