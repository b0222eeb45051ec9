/*
 * Turns the find page's server answer into cards and keeps the whole answer in the card database.
 * parseData saves every card that has a data object through replaceCards and builds only the first
 * PAGE_SIZE of them; loadFromDb rebuilds cards from rows read back later. Both paths end in
 * addCard, which makes the card through FindPageCardFactory, fills it from the row's data and
 * files it under its row id.
 */
package com.qq.reader.module.findpage.page;

import android.os.Bundle;

import com.qq.reader.module.bookstore.qnative.BookClubJump;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.impl.NativePageBase;
import com.qq.reader.module.findpage.card.factory.FindPageCardFactory;
import com.qq.reader.module.findpage.data.FindPageCardDbHelper;
import com.qq.reader.module.findpage.fragment.FindPageFragment;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The find page ("Find_HomePage"). The server gives all its cards ("cardList": {cardName, data});
 * they are kept in the card database as they came, and the page shows them a database page at a
 * time.
 */
public class FindHomePage extends NativePageBase {
    public static final String PAGE_NAME = "Find_HomePage";
    public static final int PAGE_SIZE = 10;

    public FindHomePage(Bundle arguments) {
        super(arguments);
    }

    @Override
    public Class getFragmentClass() {
        return FindPageFragment.class;
    }

    @Override
    public String buildUrl(Bundle bundle) {
        // pageIndex defaults to 1 when the bundle has none.
        return new BookClubJump(bundle).buildUrl(null, "find/homepage?pageIndex=" + bundle.getInt("pageIndex", 1));
    }

    @Override
    public void parseData(JSONObject json) {
        super.parseData(json);
        JSONArray list = json.optJSONArray("cardList");
        List<String[]> rows = new ArrayList<>();
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject item = list.optJSONObject(i);
            JSONObject data = item == null ? null : item.optJSONObject("data");
            // Entries without a data object are neither cached nor shown. The whole entry,
            // cardName included, is stored as the row's JSON.
            if (data != null) {
                rows.add(new String[]{item.optString("cardName"), item.toString()});
            }
        }
        // Old cached cards are cleared first, so once this succeeds the database holds just this
        // answer. The ids come back in the order of rows.
        List<String> ids = FindPageCardDbHelper.getInstance().replaceCards(rows);
        // Example: 25 entries give 25 rows, but only the first 10 are built here, and the rest are
        // reached by load-more from the database. The index is the entry's position, so a card
        // that fails to build leaves a gap.
        for (int i = 0; i < rows.size() && i < PAGE_SIZE; i++) {
            addCard(rows.get(i)[0], ids.get(i), rows.get(i)[1], i, true);
        }
    }

    /** Shows the cached cards as this page's cards (the page the database gave). */
    public void loadFromDb(List<FindPageCardDbHelper.CardRow> rows) {
        cardList.clear();
        cardMap.clear();
        for (FindPageCardDbHelper.CardRow row : rows) {
            // Unlike in parseData, the index is the number of cards already added, so cards that
            // fail to build leave no gap.
            addCard(row.type, row.id, row.json, cardList.size(), false);
        }
    }

    /** json: the card's row as cached, {cardName, data}; index: its place in the list. */
    private void addCard(String cardName, String dbId, String json, int index, boolean fromNet) {
        BaseCard card = FindPageCardFactory.createCard(this, cardName, dbId, fromNet, json, index);
        if (card == null) {
            return;
        }
        try {
            card.setEventListener(getEventListener());
            // Only a card whose fillData accepts the data gets the row id as its card id and
            // enters both cardList and cardMap.
            if (card.fillData(new JSONObject(json).optJSONObject("data"))) {
                card.setCardId(dbId);
                cardList.add(card);
                cardMap.put(dbId, card);
            }
        } catch (Exception e) {
            // a broken cached card is left out
        }
    }
}
