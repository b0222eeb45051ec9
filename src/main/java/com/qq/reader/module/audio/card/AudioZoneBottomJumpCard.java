/*
 * Bottom link card: parses a title and a "qurl" and shows the title as a tappable label. A tap
 * opens the qurl through URLCenter from the listener's activity.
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

/** A link at the bottom of the audio zone: its title; a tap opens its "qurl". */
public class AudioZoneBottomJumpCard extends BaseCard {
    private String mQurl;

    public AudioZoneBottomJumpCard(NativePage page, String type) {
        super(page, type);
    }

    @Override
    public int getResLayoutId() {
        return R.layout.audio_zone_bottom_jump_card;
    }

    @Override
    protected boolean parseData(JSONObject json) throws Exception {
        mServerTitle = json.optString("title");
        // A missing "qurl" is stored as "".
        mQurl = json.optString("qurl");
        // Parsing always succeeds, even when both fields are empty.
        return true;
    }

    @Override
    public void attachView() {
        TextView jump = (TextView) ViewUtils.findView(getRootView(), R.id.audio_bottom_jump);
        jump.setText(mServerTitle);
        jump.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getEvnetListener() != null) {
                    // The URL opens from the activity of the card's event listener. Without a
                    // listener the tap is ignored.
                    URLCenter.excuteURL(getEvnetListener().getFromActivity(), mQurl);
                }
            }
        });
    }
}
