/*
 * Replaces the page's cards with at most one discount-book list card built from the response's
 * "bookList" array.
 */
package com.qq.reader.module.bookstore.qnative.page.impl;

import android.os.Bundle;

import com.qq.reader.module.bookstore.qnative.card.impl.ListCard4DiscountBook;
import com.qq.reader.module.bookstore.qnative.card.impl.ListCardCommon;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 特价书列表页
 */
public class DiscountBookPage extends NativePageBase {
    public DiscountBookPage(Bundle bundle) {
        super(bundle);
    }

    @Override
    public void parseData(JSONObject json) {
        super.parseData(json);
        // Clearing both collections makes a re-parse replace the cards rather than add to them,
        // and keeps cardList and cardMap in step.
        cardList.clear();
        cardMap.clear();
        jsonString = json.toString();
        JSONArray bookListJson = json.optJSONArray("bookList");
        // Without "bookList" the page is left with no cards.
        if (bookListJson != null) {
            ListCardCommon card = new ListCard4DiscountBook(this,"bookList");
            card.setEventListener(getEventListener());
            card.fillData(bookListJson);
            cardList.add(card);
            cardMap.put(card.getCardId(), card);
        }
    }
}
