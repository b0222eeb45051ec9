/*
 * Builds the comic store page from the "cardList" array, where each column's "type" picks the card
 * class. Columns are handled in array order, so the page order follows the server's order; a
 * weekly rank column expands into one card per comic, and unknown types add nothing. All cards go
 * through addCard, which keeps only those that fill and gives each a key built from its position.
 */
package com.qq.reader.module.comic.page;

import android.os.Bundle;

import com.qq.reader.module.bookstore.qnative.BookClubJump;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.impl.NativePageBase;
import com.qq.reader.module.comic.card.ComicColumnListCard;
import com.qq.reader.module.comic.card.ComicCountDownCard;
import com.qq.reader.module.comic.card.ComicStoreFourItemCard;
import com.qq.reader.module.comic.card.ComicStoreTitleCard;
import com.qq.reader.module.comic.card.ComicTopicLongImageCard;
import com.qq.reader.module.comic.card.ComicWeeklyRankItemCard;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The comic store ("pn_comic_store"): its columns in order ("cardList"), each with its "type" (the
 * card's class name); a weekly rank column gives one rank card per comic ("items").
 */
public class ComicStorePage extends NativePageBase {
    public ComicStorePage(Bundle arguments) {
        super(arguments);
    }

    @Override
    public String buildUrl(Bundle bundle) {
        return new BookClubJump(bundle).buildUrl("comic/store?");
    }

    @Override
    public void parseData(JSONObject json) {
        super.parseData(json);
        JSONArray list = json.optJSONArray("cardList");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject column = list.optJSONObject(i);
            // A non-object element becomes type "", which matches no branch and is skipped.
            String type = column == null ? "" : column.optString("type");
            if ("ComicWeeklyRankItemCard".equals(type)) {
                JSONArray items = column.optJSONArray("items");
                // Every rank card gets the same type string and differs only by its position p
                // within "items".
                for (int p = 0; items != null && p < items.length(); p++) {
                    addCard(new ComicWeeklyRankItemCard(this, type, p), items.optJSONObject(p));
                }
            } else if ("ComicStoreTitleCard".equals(type)) {
                addCard(new ComicStoreTitleCard(this, type), column);
            } else if ("ComicStoreFourItemCard".equals(type)) {
                addCard(new ComicStoreFourItemCard(this, type), column);
            } else if ("ComicCountDownCard".equals(type)) {
                addCard(new ComicCountDownCard(this, type), column);
            } else if ("ComicColumnListCard".equals(type)) {
                addCard(new ComicColumnListCard(this, type), column);
            } else if ("ComicTopicLongImageCard".equals(type)) {
                addCard(new ComicTopicLongImageCard(this, type), column);
            }
        }
    }

    /**
     * Unlike the other pages, the listener is set before fillData, so a card may use it while
     * filling; the map key is getType() followed by the card's 1-based position among kept cards,
     * e.g. the third kept card gives type + "3", so repeated types get distinct keys.
     */
    private void addCard(BaseCard card, JSONObject json) {
        card.setEventListener(getEventListener());
        if (card.fillData(json)) {
            cardList.add(card);
            cardMap.put(card.getType() + cardList.size(), card);
        }
    }
}
