/*
 * Adds the "activeInfo" line to a BookItem, after BookItem parses its own fields.
 */
package com.qq.reader.module.bookstore.secondpage.item;

import com.qq.reader.module.bookstore.qnative.item.BookItem;

import org.json.JSONObject;

/** A book of an activity column: the book with the activity's line about it ("activeInfo"). */
public class ActiveBookItem extends BookItem {
    private String mActiveInfo;

    @Override
    public void parseData(JSONObject obj) {
        super.parseData(obj);
        // A null object leaves the info null. A missing key gives "".
        if (obj != null) {
            mActiveInfo = obj.optString("activeInfo");
        }
    }

    public String getActiveInfo() {
        return mActiveInfo;
    }
}
