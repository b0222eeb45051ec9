/*
 * Reads one topic entry from JSON into public fields using opt getters, so missing keys give 0 or
 * an empty string instead of throwing; "qurl" fills linkUrl and "dtype" fills dataType.
 */
package com.qq.reader.module.bookstore.secondpage.item;

import com.qq.reader.module.bookstore.qnative.item.BaseItem;

import org.json.JSONObject;

public class TopicItem extends BaseItem {
    public long topicId;
    public String linkUrl;
    public String pushName;
    public String title;
    public String imageUrl;
    public String dataType = "";
    @Override
    public void parseData(JSONObject data) {
        topicId = data.optLong("topicId");
        linkUrl = data.optString("qurl");
        pushName = data.optString("pushName");
        title = data.optString("title");
        imageUrl = data.optString("imageUrl");
        dataType = data.optString("dtype");
    }
}
