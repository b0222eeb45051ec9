/*
 * Builds the home feed's cards from the server's "cardList". buildUrl takes its full address from
 * FeedFirstPageTask. parseData walks the list in order, lets FeedCardFactory pick a card by each
 * entry's type, and adds every card that fills.
 */
package com.qq.reader.module.bookstore.qnative.page.impl;

import android.os.Bundle;

import com.qq.reader.common.readertask.protocol.FeedFirstPageTask;
import com.qq.reader.module.bookstore.qnative.BookClubJump;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.feed.card.FeedCardFactory;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The home feed ("pn_feed"): the first page FeedFirstPageTask asks for (the user's interest in its
 * query). The server gives its cards in order ("cardList"), each with its "type", which picks the
 * card class; a type the app doesn't know is left out.
 */
public class FeedPage extends NativePageBase {
    public FeedPage(Bundle arguments) {
        super(arguments);
    }

    @Override
    public String buildUrl(Bundle bundle) {
        // The task's URL is passed as the full address and no relative path is given.
        return new BookClubJump(bundle).buildUrl(new FeedFirstPageTask(null).getUrl(), null);
    }

    @Override
    public void parseData(JSONObject json) {
        super.parseData(json);
        JSONArray list = json.optJSONArray("cardList");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject item = list.optJSONObject(i);
            // A null entry or an unknown type yields no card, and the entry is skipped.
            BaseCard card = item == null ? null : FeedCardFactory.createCard(this, item.optString("type"));
            if (card == null) {
                continue;
            }
            card.setEventListener(getEventListener());
            if (card.fillData(item)) {
                cardList.add(card);
                // The position is appended to the type so two cards of the same type both stay in
                // the map; for example, type "x" at index 3 is keyed "x3". The index counts
                // skipped entries too.
                cardMap.put(card.getType() + i, card);
            }
        }
    }
}
