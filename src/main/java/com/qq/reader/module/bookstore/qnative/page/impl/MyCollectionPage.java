/*
 * Builds the user's collection page from one reply that can carry both book lists and topics. Each
 * collected book list becomes its own square-style card keyed by the list's id. All collected
 * topics go into one topic-list card added after the book lists.
 */
package com.qq.reader.module.bookstore.qnative.page.impl;

import android.os.Bundle;

import com.qq.reader.module.booklist.square.card.BookListSquareCommonCard;
import com.qq.reader.module.bookstore.qnative.BookClubJump;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.card.impl.MonthAreaSecondTopicCard;
import com.qq.reader.module.bookstore.qnative.fragment.NativePageFragmentForMyCollection;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The user's collections by KEY_ACTIONTAG: myCollection_bookList the collected book lists
 * ("bookSheetList", as the square shows them), myCollection_subject the collected topics
 * ("topicList", as the month area's topic list shows them).
 */
public class MyCollectionPage extends NativePageBase {

    public MyCollectionPage(Bundle arguments) {
        super(arguments);
    }

    @Override
    public String buildUrl(Bundle bundle) {
        return new BookClubJump(bundle).buildUrl("collection/list?");
    }

    @Override
    public void parseData(JSONObject json) {
        super.parseData(json);
        JSONArray lists = json.optJSONArray("bookSheetList");
        for (int i = 0; lists != null && i < lists.length(); i++) {
            BaseCard card = new BookListSquareCommonCard(this, "myCollection_bookList");
            card.setEventListener(getEventListener());
            if (card.fillData(lists.optJSONObject(i))) {
                // The card id is set only after the card fills, from the list's "id" (0 when
                // missing), so the map key follows the server's list id.
                card.setCardId(String.valueOf(lists.optJSONObject(i).optLong("id")));
                cardList.add(card);
                cardMap.put(card.getCardId(), card);
            }
        }
        JSONArray topics = json.optJSONArray("topicList");
        // An empty or missing "topicList" adds no card. Otherwise a single card takes the whole
        // array and is added whatever fillData returns.
        if (topics != null && topics.length() > 0) {
            BaseCard card = new MonthAreaSecondTopicCard(this);
            card.setEventListener(getEventListener());
            card.fillData(topics);
            cardList.add(card);
            cardMap.put(card.getCardId(), card);
        }
    }

    @Override
    public Class getFragmentClass() {
        return NativePageFragmentForMyCollection.class;
    }
}
