/*
 * Builds the topic list request from the page arguments and turns the reply into cards. buildUrl
 * takes bid from the page's own arguments and all from the bundle it is given, with "0" as the
 * default. parseData adds the hot and previous cards. Only when the topics array is non-empty does
 * it add a head card, fed the whole reply, and then one card per topic. Every card passes through
 * addCard, which keeps only the cards that fill.
 */
package com.qq.reader.module.topiccomment.page;

import android.os.Bundle;

import com.qq.reader.module.bookstore.qnative.BookClubJump;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.impl.NativePageBase;
import com.qq.reader.module.topiccomment.card.TopicCommentHotCard;
import com.qq.reader.module.topiccomment.card.TopicCommentIntroCard;
import com.qq.reader.module.topiccomment.card.TopicCommentIntroHeadCard;
import com.qq.reader.module.topiccomment.card.TopicCommentPreviousCard;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The topics ("pn_topic_list"; the enter bundle's book "bid" and "all"): the current topic ("hot")
 * and the earlier ones ("previous", three with a link to all of them); asked for all of them
 * ("all" 1), every topic ("topics") under its head.
 */
public class TopicListPage extends NativePageBase {
    public TopicListPage(Bundle arguments) {
        super(arguments);
    }

    private long getBid() {
        try {
            // String.valueOf accepts a bid stored as a string or as a number. A missing bid
            // becomes "null" and, like any non-numeric text, falls back to 0.
            return Long.parseLong(String.valueOf(arguments.get("bid")));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public String buildUrl(Bundle bundle) {
        return new BookClubJump(bundle).buildUrl("topic/list?bid=" + getBid() + "&all=" + bundle.getString("all", "0"));
    }

    @Override
    public void parseData(JSONObject json) {
        super.parseData(json);
        addCard(new TopicCommentHotCard(this, "hot", 0), json.optJSONObject("hot"));
        addCard(new TopicCommentPreviousCard(this, "previous", 0), json.optJSONObject("previous"));
        JSONArray topics = json.optJSONArray("topics");
        if (topics != null && topics.length() > 0) {
            addCard(new TopicCommentIntroHeadCard(this, "topicsHead"), json);
            for (int i = 0; i < topics.length(); i++) {
                addCard(new TopicCommentIntroCard(this, "topic" + i), topics.optJSONObject(i));
            }
        }
    }

    /**
     * The listener and bid are set before fillData so the card has them while it fills. A card
     * whose JSON is missing or rejected is dropped. cardMap is keyed by getType, so when two cards
     * share a type, the later one replaces the earlier in the map.
     */
    private void addCard(BaseCard card, JSONObject json) {
        card.setEventListener(getEventListener());
        card.setFromBid(getBid());
        if (json != null && card.fillData(json)) {
            cardList.add(card);
            cardMap.put(card.getType(), card);
        }
    }
}
