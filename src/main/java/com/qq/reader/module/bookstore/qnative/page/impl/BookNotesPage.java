/*
 * Lists the user's ideas in one book, one card per idea, and pages through them with the server's
 * page stamp. buildUrl joins the list path, which subclasses override, with the bundle's book id.
 * parseData makes a card for every idea that fills and records the stamp that hasNextPage reads.
 */
package com.qq.reader.module.bookstore.qnative.page.impl;

import android.os.Bundle;

import com.qq.reader.module.bookstore.qnative.BookClubJump;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.card.impl.SingleNoteIdeaCard;
import com.qq.reader.module.bookstore.qnative.fragment.NativePageFragmentForNoteIdeaList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The ideas the user wrote in a book (URL_BUILD_PERE_BOOK_ID), one card each ("ideaList"), paged.
 */
public class BookNotesPage extends NativePageBase {

    public BookNotesPage(Bundle arguments) {
        super(arguments);
    }

    /** The server path of the list. */
    protected String getListPath() {
        return "note/ideaList?mine=1&bid=";
    }

    @Override
    public String buildUrl(Bundle bundle) {
        // A bundle without a book id sends bid=0, because getLong returns 0 for a missing key.
        return new BookClubJump(bundle).buildUrl(null, getListPath() + bundle.getLong("URL_BUILD_PERE_BOOK_ID"));
    }

    @Override
    public void parseData(JSONObject json) {
        super.parseData(json);
        // A missing or negative stamp becomes 0, which makes hasNextPage false.
        pageStamp = Math.max(0, json.optLong("pagestamp"));
        JSONArray ideas = json.optJSONArray("ideaList");
        for (int i = 0; ideas != null && i < ideas.length(); i++) {
            BaseCard card = new SingleNoteIdeaCard(this, "idea");
            card.setEventListener(getEventListener());
            if (card.fillData(ideas.optJSONObject(i))) {
                cardList.add(card);
                // Cards are keyed by their own card id; two ideas with the same id stay in the
                // list while the map keeps only the later card.
                cardMap.put(card.getCardId(), card);
            }
        }
    }

    @Override
    public boolean canLoadMore() {
        // Loading more is always offered; whether a next page exists is up to hasNextPage.
        return true;
    }

    @Override
    public boolean hasNextPage() {
        // Both conditions must hold: the last reply gave a positive stamp and the base page still
        // reports a next page.
        return pageStamp > 0 && super.hasNextPage();
    }

    @Override
    public Class getFragmentClass() {
        return NativePageFragmentForNoteIdeaList.class;
    }
}
