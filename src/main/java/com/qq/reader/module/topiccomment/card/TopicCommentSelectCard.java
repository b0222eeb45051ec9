/*
 * Shows one selectable topic whose name and id come from the card JSON. If the name is empty,
 * parseData returns false and the card is not shown. attachView displays the tag-formatted name,
 * coloured by the highlight flag. A click sends a bundle with function_type 0 to the event
 * listener, saves the topic to history and records a stat. setHighlight must be called before
 * attachView for the colour to change.
 */
package com.qq.reader.module.topiccomment.card;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.qq.reader.ReaderApplication;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.utils.ViewUtils;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.NativePage;
import com.qq.reader.module.topiccomment.text.TopicTextHelper;
import com.ixlefen.fangtang.R;

import org.json.JSONObject;

public class TopicCommentSelectCard extends BaseCard {

    private String topicName;
    private long topicId;
    /**
     * This flag is read only in attachView, so changing it later has no visible effect until the
     * view is attached again.
     */
    private boolean highlight;

    public TopicCommentSelectCard(NativePage nativePage, String str) {
        super(nativePage, str);
    }

    @Override
    public int getResLayoutId() {
        return R.layout.topic_select_item_layout;
    }

    @Override
    protected boolean parseData(JSONObject jsonObject) throws Exception {
        boolean shouldShow = false;
        if (jsonObject != null) {
            topicName = jsonObject.optString("aggtopicName");
            // optLong gives 0 when "id" is missing, and that 0 is still sent and saved on click.
            topicId = jsonObject.optLong("id");
            shouldShow = !TextUtils.isEmpty(topicName);
        }
        return shouldShow;
    }

    @Override
    public void attachView() {
        View child = getRootView();
        if (child != null) {
            Resources resources = child.getResources();
            TextView name = (TextView) ViewUtils.findView(child, R.id.topic_name);
            name.setText(TopicTextHelper.formatTopicTag(topicName));
            name.setTextColor(highlight ? resources.getColor(R.color.text_color_c401) : resources.getColor(R.color.text_color_c101));
            child.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The bundle reuses the same keys that parseData read from the JSON, carrying
                    // the selected name and id back to the page's handler.
                    Bundle bundle = new Bundle();
                    bundle.putInt("function_type", 0);
                    bundle.putString("aggtopicName", topicName);
                    bundle.putLong("id", topicId);
                    getEvnetListener().doFunction(bundle);
                    TopicTextHelper.saveTopicHistory(topicName,topicId);
                    RDM.stat("event_C347", null, ReaderApplication.getApplicationImp());
                }
            });
        }
    }

    public boolean isHighlight() {
        return highlight;
    }

    public void setHighlight(boolean highlight) {
        this.highlight = highlight;
    }
}
