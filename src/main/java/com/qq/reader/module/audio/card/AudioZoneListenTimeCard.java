/*
 * Shows a listening-time promotion as a card. parseData reads the title, description and link from
 * the card's JSON. attachView, which needs parseData to have run first, writes the two texts into
 * the inflated layout and makes the whole card a tap target that runs the link.
 */
package com.qq.reader.module.audio.card;

import android.view.View;
import android.widget.TextView;

import com.ixlefen.fangtang.R;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.utils.ViewUtils;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.NativePage;

import org.json.JSONObject;

/** The listening-time activity: its title and text; a tap opens the activity ("qurl"). */
public class AudioZoneListenTimeCard extends BaseCard {
    private String mDesc;
    private String mQurl;

    public AudioZoneListenTimeCard(NativePage page, String type) {
        super(page, type);
    }

    @Override
    public int getResLayoutId() {
        return R.layout.audio_zone_listen_time_card;
    }

    @Override
    protected boolean parseData(JSONObject json) throws Exception {
        mServerTitle = json.optString("title");
        mDesc = json.optString("desc");
        // Missing keys give empty strings, never null, so the setText calls in attachView never
        // receive null.
        mQurl = json.optString("qurl");
        // Always true, so the card is kept even when every key is missing.
        return true;
    }

    @Override
    public void attachView() {
        ((TextView) ViewUtils.findView(getRootView(), R.id.audio_listen_title)).setText(mServerTitle);
        ((TextView) ViewUtils.findView(getRootView(), R.id.audio_listen_desc)).setText(mDesc);
        getRootView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without an event listener there is no activity to open the link from, so the tap
                // does nothing.
                if (getEvnetListener() != null) {
                    URLCenter.excuteURL(getEvnetListener().getFromActivity(), mQurl);
                }
            }
        });
    }
}
