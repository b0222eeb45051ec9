package com.qq.reader.module.bookstore.qnative.item;

import org.json.JSONObject;

/** A book with its price: the original price and the free/discount text shown beside it. */
public class BookItemDetail extends BookItem {
    private String mOriginalPrice;
    private String mFreeText;

    @Override
    public void parseData(JSONObject obj) {
        super.parseData(obj);
        if (obj == null) {
            return;
        }
        mOriginalPrice = obj.optString("originalPrice");
        mFreeText = obj.optString("freeText");
    }

    public String getOriginalPrice() {
        return mOriginalPrice;
    }

    public String getFreeText() {
        return mFreeText;
    }
}
