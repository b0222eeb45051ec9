/*
 * Parses a book-bag entry from JSON into its texts, qurl and list of book ids, and opens the qurl
 * on a tap. The id list is the item's only collection and is created once with the item;
 * getBookIds hands out that same list object.
 */
package com.qq.reader.module.bookstore.qnative.item;

import android.text.TextUtils;

import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.module.bookstore.qnative.listener.EventListener;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A book bag (a package of books sold together): its id, title, intro, price texts and the ids of
 * its books (for the covers); a tap opens the bag's page (qurl).
 */
public class BookBagItem extends BaseItem {
    private String mPackId;
    private String mTitle;
    private String mIntro;
    private String mPrice;
    private String mOriginalPrice;
    private String mQurl;
    private final List<Long> mBookIds = new ArrayList<>();

    @Override
    public void parseData(JSONObject obj) {
        if (obj == null) {
            return;
        }
        mPackId = obj.optString("packid");
        mTitle = obj.optString("title");
        mIntro = obj.optString("intro");
        mPrice = obj.optString("price");
        mOriginalPrice = obj.optString("originalPrice");
        mQurl = obj.optString("qurl");
        // Cleared first so that parsing into the same item again replaces the ids instead of
        // appending to them.
        mBookIds.clear();
        JSONArray bids = obj.optJSONArray("bids");
        for (int i = 0; bids != null && i < bids.length(); i++) {
            // optLong turns an entry that is not a number into 0, so the list may hold 0 ids; e.g.
            // [11, "x"] gives [11, 0].
            mBookIds.add(bids.optLong(i));
        }
    }

    public String getPackId() {
        return mPackId;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getIntro() {
        return mIntro;
    }

    public String getPrice() {
        return mPrice;
    }

    public String getOriginalPrice() {
        return mOriginalPrice;
    }

    public List<Long> getBookIds() {
        return mBookIds;
    }

    @Override
    public void doClick(EventListener listener) {
        if (listener != null && !TextUtils.isEmpty(mQurl)) {
            URLCenter.excuteURL(listener.getFromActivity(), mQurl);
        }
    }
}
