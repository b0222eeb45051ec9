/*
 * Builds the topic picker from two sources: the history loaded through TopicTextHelper and the
 * server's topics array. Each group goes through addGroup, which adds a title card and then one
 * select card per topic; history cards are highlighted. The fragment class returned here turns a
 * tap on a topic into a result for the opener.
 */
package com.qq.reader.module.topiccomment.page;

import android.os.Bundle;

import com.ixlefen.fangtang.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.module.bookstore.qnative.BookClubJump;
import com.qq.reader.module.bookstore.qnative.page.impl.NativePageBase;
import com.qq.reader.module.topiccomment.card.TopicCommentSelectCard;
import com.qq.reader.module.topiccomment.card.TopicCommentTitleCard;
import com.qq.reader.module.topiccomment.fragment.NativePageFragmentForTopicSelect;
import com.qq.reader.module.topiccomment.text.TopicTextHelper;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Picks a topic for a post ("pn_topic_select"): the topics picked lately (kept on the device)
 * and then every topic the server gives ("topics": {id, aggtopicName}), each group under its title.
 * The pick goes back to the opener (see {@link NativePageFragmentForTopicSelect}).
 */
public class TopicSelectPage extends NativePageBase {
    public TopicSelectPage(Bundle arguments) {
        super(arguments);
    }

    @Override
    public String buildUrl(Bundle bundle) {
        return new BookClubJump(bundle).buildUrl("topic/select?");
    }

    @Override
    public Class getFragmentClass() {
        return NativePageFragmentForTopicSelect.class;
    }

    @Override
    public void parseData(JSONObject json) {
        super.parseData(json);
        addGroup(R.string.topic_select_history, TopicTextHelper.loadTopicHistory(), true);
        addGroup(R.string.comment_topic_all, json.optJSONArray("topics"), false);
    }

    private void addGroup(int titleRes, JSONArray topics, boolean highlight) {
        // An empty group gets no title either, so a user with no history sees only the server's
        // group.
        if (topics == null || topics.length() == 0) {
            return;
        }
        // Ids use the running card count, which keeps them unique across both groups. For example,
        // with an empty list, a title and 3 history cards that all fill give title0, topic1 to
        // topic3, and then title4.
        TopicCommentTitleCard title = new TopicCommentTitleCard(this, "title" + cardList.size());
        title.setGroupName(ReaderApplication.getApplicationImp().getString(titleRes));
        title.setEventListener(getEventListener());
        // The title fills from an empty object, and its text comes from setGroupName. Titles are
        // never put into cardMap.
        if (title.fillData(new JSONObject())) {
            cardList.add(title);
        }
        for (int i = 0; i < topics.length(); i++) {
            TopicCommentSelectCard card = new TopicCommentSelectCard(this, "topic" + cardList.size());
            card.setHighlight(highlight);
            card.setEventListener(getEventListener());
            if (card.fillData(topics.optJSONObject(i))) {
                cardList.add(card);
                // cardMap is keyed by getType, so among cards that share a type only the last one
                // stays in the map.
                cardMap.put(card.getType(), card);
            }
        }
    }
}
