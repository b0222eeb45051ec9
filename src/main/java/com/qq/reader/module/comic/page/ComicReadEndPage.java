/*
 * Builds the page shown after a comic's last chapter. parseData adds a head card when a "head"
 * object exists, then one card per element of "recommends", each with its own id. Cards are kept
 * only when their fillData accepts the JSON.
 */
package com.qq.reader.module.comic.page;

import android.os.Bundle;

import com.qq.reader.module.bookstore.qnative.BookClubJump;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.impl.NativePageBase;
import com.qq.reader.module.comic.card.ComicReadEndPageHeadCard;
import com.qq.reader.module.comic.card.ComicReadEndSingleBookCard;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The page after a comic's last chapter (NativeComicReadEndActivity): the comic's status ("head")
 * and the comics recommended after it ("recommends", one card each).
 */
public class ComicReadEndPage extends NativePageBase {
    public ComicReadEndPage(Bundle arguments) {
        super(arguments);
    }

    @Override
    public String buildUrl(Bundle bundle) {
        // Reads the comic id from the bundle handed to buildUrl, not from the constructor's
        // arguments.
        return new BookClubJump(bundle).buildUrl(null, "comic/readEnd?comicId=" + bundle.getString("KEY_COMIC_ID"));
    }

    @Override
    public void parseData(JSONObject json) {
        super.parseData(json);
        JSONObject head = json.optJSONObject("head");
        // Without a "head" object no head card is tried at all.
        if (head != null) {
            add(new ComicReadEndPageHeadCard(this, "head"), head);
        }
        JSONArray recommends = json.optJSONArray("recommends");
        // Card ids follow the array position, e.g. three elements give "recommend0", "recommend1"
        // and "recommend2"; a non-object element reaches fillData as null.
        for (int i = 0; recommends != null && i < recommends.length(); i++) {
            add(new ComicReadEndSingleBookCard(this, "recommend" + i), recommends.optJSONObject(i));
        }
    }

    /**
     * Only cards whose fillData returns true are given the listener and kept in both the list and
     * the map.
     */
    private void add(BaseCard card, JSONObject json) {
        if (card.fillData(json)) {
            card.setEventListener(getEventListener());
            cardList.add(card);
            cardMap.put(card.getCardId(), card);
        }
    }
}
