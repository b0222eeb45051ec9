/*
 * Shows a section header whose text is supplied by the caller through setGroupName. parseData
 * ignores the JSON and always returns true, so the header is always shown.
 */
package com.qq.reader.module.topiccomment.card;

import android.widget.TextView;

import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.NativePage;
import com.ixlefen.fangtang.R;

import org.json.JSONObject;

public class TopicCommentTitleCard extends BaseCard {

    /**
     * Stays null until setGroupName is called, and in that case attachView shows an empty header.
     */
    private String groupName;

    public TopicCommentTitleCard(NativePage nativePage, String str) {
        super(nativePage, str);
    }

    @Override
    public int getResLayoutId() {
        return R.layout.topic_title_item_layout;
    }

    @Override
    protected boolean parseData(JSONObject jsonObject) throws Exception {
        return true;
    }

    public void setGroupName(String name) {
        groupName = name;
    }

    @Override
    public void attachView() {
        ((TextView)getRootView()).setText(groupName);
    }
}
