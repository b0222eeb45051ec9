/*
 * Turns the server's card list into search result cards. A card's "type" picks a subclass. The
 * search key is set on the card before fillData parses the entry. Only cards whose fillData
 * succeeds are returned, in list order.
 */
package com.qq.reader.module.bookstore.search.card;

import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.module.bookstore.qnative.page.NativePage;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Makes the search result cards from the server's "cardlist": each entry names its card by
 * "type" (book, audio, comic, booklist, roledirect) and holds the card's data.
 */
public class SearchCardFactory {
    public static final String TYPE_BOOK = "book";
    public static final String TYPE_AUDIO = "audio";
    public static final String TYPE_COMIC = "comic";
    public static final String TYPE_BOOKLIST = "booklist";
    public static final String TYPE_ROLE_DIRECT = "roledirect";

    private static final String TAG = "SearchCardFactory";

    /** An empty card of the type, or null for a type no card shows. */
    public static SearchBaseCard createCard(NativePage page, String type) {
        // With a null key, the single-book cards are built without a search key.
        return createCard(page, type, null);
    }

    /**
     * Only the book, audio and comic cards take the key in their constructor. Booklist and role
     * cards get it only through setSearchKey. Any other type, including "", gives null.
     */
    private static SearchBaseCard createCard(NativePage page, String type, String key) {
        if (TYPE_BOOK.equals(type)) {
            return new SearchSingleBookBaseCard(page, type, key);
        } else if (TYPE_AUDIO.equals(type)) {
            return new SearchAudioSingleBookCard(page, type, key);
        } else if (TYPE_COMIC.equals(type)) {
            return new SearchComicSingleBookCard(page, type, key);
        } else if (TYPE_BOOKLIST.equals(type)) {
            return new SearchBookListCard(page, type);
        } else if (TYPE_ROLE_DIRECT.equals(type)) {
            return new SearchRoleDirectzoneCard(page, type);
        }
        return null;
    }

    /** The cards of a card list, for the search key; entries of unknown type or bad data are left out. */
    public static List<SearchBaseCard> createCards(NativePage page, JSONArray cardList, String key) {
        List<SearchBaseCard> cards = new ArrayList<>();
        // A null card list gives an empty result.
        for (int i = 0; cardList != null && i < cardList.length(); i++) {
            JSONObject json = cardList.optJSONObject(i);
            // Entries that are not JSON objects are skipped without a log line.
            if (json == null) {
                continue;
            }
            // A missing "type" reads as "", which matches no type and is logged below.
            SearchBaseCard card = createCard(page, json.optString("type"), key);
            if (card == null) {
                Logger.w(TAG, "no search card of type " + json.optString("type"));
                continue;
            }
            // Set before fillData so parsing can already use the key.
            card.setSearchKey(key);
            // A card whose fillData returns false is dropped.
            if (card.fillData(json)) {
                cards.add(card);
            }
        }
        return cards;
    }
}
