/*
 * Base for collection entries in lists: parseData fills the shared fields from JSON, subclasses
 * draw the row in bindView, and a tap opens the qurl when there is one.
 */
package com.qq.reader.module.bookstore.qnative.item;

import android.text.TextUtils;
import android.view.View;

import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.module.bookstore.qnative.listener.EventListener;

import org.json.JSONObject;

/** A collection (topic, book list) in a list: image, title, intro; a tap opens its qurl. */
public abstract class BookCollectListItem extends BaseItem {
    private long mId;
    private String mTitle;
    private String mIntro;
    private String mImageUrl;
    private String mQurl;

    /**
     * Missing keys give 0 for the id and empty strings for the texts; a null object leaves the
     * fields as they were.
     */
    @Override
    public void parseData(JSONObject obj) {
        if (obj == null) {
            return;
        }
        mId = obj.optLong("id");
        mTitle = obj.optString("title");
        mIntro = obj.optString("intro");
        mImageUrl = obj.optString("imageUrl");
        mQurl = obj.optString("qurl");
    }

    /** Shows the item in its row. */
    public abstract void bindView(View view, int position, boolean scrolling);

    public long getId() {
        return mId;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getIntro() {
        return mIntro;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public String getQurl() {
        return mQurl;
    }

    @Override
    public void doClick(EventListener listener) {
        // Does nothing without a listener or with an empty qurl.
        if (listener != null && !TextUtils.isEmpty(mQurl)) {
            URLCenter.excuteURL(listener.getFromActivity(), mQurl);
        }
    }
}
