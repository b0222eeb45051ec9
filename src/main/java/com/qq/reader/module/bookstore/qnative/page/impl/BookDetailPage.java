/*
 * Builds a book's detail page from the book id in the enter bundle. parseData lets the base parse,
 * then adds an off-shelves tip when the reply flags it, then the book card and the card of book
 * lists that contain the book, each only when its object is in the reply and fills.
 */
package com.qq.reader.module.bookstore.qnative.page.impl;

import android.os.Bundle;

import com.qq.reader.module.bookstore.qnative.BookClubJump;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.card.impl.BookDetailInfoCard;
import com.qq.reader.module.bookstore.qnative.card.impl.BookListIncludeThisBookCard;

import org.json.JSONObject;

/**
 * A book's detail page (the enter bundle's "URL_BUILD_PERE_BOOK_ID"): the book itself ("book", with
 * reading it) and the book lists that contain the book ("bookSheetInfo").
 */
public class BookDetailPage extends NativePageBase {
    public static final String KEY_BOOK_ID = "URL_BUILD_PERE_BOOK_ID";

    /** The book whose detail this is. */
    public long bookId;

    public BookDetailPage(Bundle arguments) {
        super(arguments);
        // Without an enter bundle the id is 0, which buildUrl then sends as bid=0.
        bookId = arguments == null ? 0 : arguments.getLong(KEY_BOOK_ID);
    }

    @Override
    public String buildUrl(Bundle bundle) {
        return new BookClubJump(bundle).buildUrl("book/detail?bid=" + bookId);
    }

    @Override
    public void parseData(JSONObject json) {
        super.parseData(json);
        // The tip is added before the book card, so it sits above it, and it is keyed in the card
        // map by its type.
        if (json.optInt("offShelves") == 1) {
            // a book taken off the store: the tip, which has no data of its own
            BaseCard tip = new com.qq.reader.module.bookstore.qnative.card.impl.BookOffShelvesTipCard(this, "offShelves");
            tip.setEventListener(getEventListener());
            cardList.add(tip);
            cardMap.put(tip.getType(), tip);
        }
        addFilledCard(new BookDetailInfoCard(this, "book"), json.optJSONObject("book"));
        // A reply without "bookSheetInfo" simply leaves this card out, because addFilledCard skips
        // null data.
        addFilledCard(new BookListIncludeThisBookCard(this, "bookSheetInfo"), json.optJSONObject("bookSheetInfo"));
    }
}
