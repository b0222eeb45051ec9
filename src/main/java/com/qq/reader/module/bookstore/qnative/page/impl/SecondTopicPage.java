/*
 * Builds a page holding a single topic-list card. parseData discards the previous cards and keeps
 * the raw response as both object and string. It reads the expiry and page stamp, then wraps the
 * whole topicList array in one card registered under its card id.
 */
package com.qq.reader.module.bookstore.qnative.page.impl;

import android.os.Bundle;

import com.qq.reader.module.bookstore.qnative.card.impl.ListCardCommon;
import com.qq.reader.module.bookstore.qnative.card.impl.MonthAreaSecondTopicCard;
import com.qq.reader.module.bookstore.qnative.page.NativePage2;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 包月加专题
 */
public class SecondTopicPage extends NativePage2 {
    public SecondTopicPage(Bundle arguments) {
        super(arguments);
    }

    @Override
    public void onLoadStateChanged(NativePageBase activity, boolean isLoadMore) {
        // to do nothing
    }

    @Override
    public void parseData(JSONObject jsonData) {
        // Both collections are cleared first so a repeated parse replaces the old card instead of
        // adding a second one.
        cardList.clear();
        cardMap.clear();
        jsonString = jsonData.toString();
        this.jsonData = jsonData;    // JSONObject格式原始数据
        // expireTime arrives in seconds and is stored in milliseconds: 60 becomes 60000, and a
        // missing value becomes 0.
        setExpireTime(jsonData.optLong("expireTime") * 1000);
        pageStamp = jsonData.optLong("pagestamp");
        JSONArray topicList = jsonData.optJSONArray("topicList");

        // Without topicList the page has no cardList.
        if (topicList != null) {
            ListCardCommon card = new MonthAreaSecondTopicCard(this);
            card.setEventListener(getEventListener());
            // The card is added whatever fillData returns.
            card.fillData(topicList);
            cardList.add(card);
            cardMap.put(card.getCardId(), card);
        }
    }
}
