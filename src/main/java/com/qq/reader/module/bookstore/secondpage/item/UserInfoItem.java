package com.qq.reader.module.bookstore.secondpage.item;

import com.qq.reader.module.bookstore.qnative.item.BookItem;

import org.json.JSONObject;

public class UserInfoItem extends BookItem {
    /** Whether the user already praised ("集赞") the book this week. */
    public boolean userJzInfo;

    @Override
    public void parseData(JSONObject data) {
        super.parseData(data);
        // optInt yields 0 when "userjzinfo" is absent, so a missing key, like any value but 1,
        // sets userJzInfo false.
        if (data.optInt("userjzinfo") == 1) {
            userJzInfo = true;
        } else {
            userJzInfo = false;
        }
    }
}
