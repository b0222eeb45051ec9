/*
 * Builds the request for a paged list of book lists that include one book and turns each returned
 * entry into a card. buildUrl reads the book id, book type and page stamp from the bundle;
 * parseData stores the stamp from the response in pageStamp, which the next buildUrl falls back to
 * when the bundle carries no KEY_PAGEINDEX. Pull refresh is off and the load-more fragment is
 * used.
 */
package com.qq.reader.module.bookstore.qnative.page.impl;

import android.os.Bundle;

import com.qq.reader.appconfig.AppConfig2;
import com.qq.reader.module.booklist.square.card.BookListSquareCommonCard;
import com.qq.reader.module.bookstore.qnative.BookClubJump;
import com.qq.reader.module.bookstore.qnative.fragment.NativePageFragmentForCanLoadMore;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 包含本书的书单页
 *
 */
public class BookSheetPage extends NativePageBase {
    public BookSheetPage(Bundle bundle) {
        super(bundle);
    }

    @Override
    public String buildUrl(Bundle bundle) {
        new BookClubJump(bundle);
        // A missing "_id" or "book_type" gives null, which string concatenation writes into the
        // query as "null".
        String bookId = bundle.getString("_id");
        String bookType = bundle.getString("book_type");
        String url = "?bid=" + bookId;
        url += "&bookType=" + bookType;
        // A next page starts from the stamp of the page before it (KEY_PAGEINDEX) and sends it
        // lowered by one: a response stamp of 5 gives pagestamp=4 next.
        pageStamp = bundle.getLong("KEY_PAGEINDEX", pageStamp) - 1;
        url += "&pagestamp=" + pageStamp;
        return AppConfig2.config.bookSheetUrl + url;
    }

    @Override
    public void parseData(JSONObject json) {
        super.parseData(json);

        JSONObject bookSheetInfos = json.optJSONObject("booksheetInfos");
        if (bookSheetInfos != null) {
            // With no "pagestamp" field optLong yields 0, so a later buildUrl without
            // KEY_PAGEINDEX sends pagestamp=-1.
            pageStamp = bookSheetInfos.optLong("pagestamp");
            JSONArray array = bookSheetInfos.optJSONArray("bookSheet");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.optJSONObject(i);
                    BookListSquareCommonCard card = new BookListSquareCommonCard(this,
                            "include_this_book");
                    card.fillData(obj);
                    card.setEventListener(getEventListener());
                    // Cards are appended here without clearing cardList.
                    cardList.add(card);
                }
            }
        }
    }

    @Override
    public boolean isRefreshable() {
        return false;
    }


    @Override
    public Class getFragmentClass() {
        return NativePageFragmentForCanLoadMore.class;
    }

    @Override
    public boolean canLoadMore() {
        return true;
    }
}
