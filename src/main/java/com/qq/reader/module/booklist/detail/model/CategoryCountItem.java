/*
 * A plain value item, filled either from a JSON object or through its setters.
 */
package com.qq.reader.module.booklist.detail.model;

import com.qq.reader.module.bookstore.qnative.item.BaseItem;

import org.json.JSONObject;

/** A category of a book list's books and how many of them it holds (id 0: all of them). */
public class CategoryCountItem extends BaseItem {
    private int mCategoryId;
    private String mName = "";
    private int mCount;

    @Override
    public void parseData(JSONObject obj) {
        // A null object keeps the previous values. Missing keys read as 0, or as an empty name,
        // through optInt and optString.
        if (obj == null) {
            return;
        }
        mCategoryId = obj.optInt("categoryId");
        mName = obj.optString("categoryName");
        mCount = obj.optInt("count");
    }

    public int getId() {
        return mCategoryId;
    }

    public void setCategoryId(int categoryId) {
        mCategoryId = categoryId;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public int getCount() {
        return mCount;
    }

    public void setCount(int count) {
        mCount = count;
    }
}
