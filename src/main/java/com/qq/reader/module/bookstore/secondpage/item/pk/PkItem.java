/*
 * Comment item that also reads an integer "pk" after the base parse and holds a label set by
 * callers.
 */
package com.qq.reader.module.bookstore.secondpage.item.pk;

import com.qq.reader.module.bookstore.qnative.item.CommentItem;

import org.json.JSONObject;

public class PkItem extends CommentItem {

    public int pk;
    public String label;

    @Override
    public void parseData(JSONObject item) {
        super.parseData(item);
        // optInt gives 0 when "pk" is absent or not numeric.
        pk = item.optInt("pk");
    }

    public void setLabel(String handleString) {
        label = handleString;
    }
}
