/*
 * Holds one ad entry parsed from JSON and opens its qurl on a tap; doClick does nothing when there
 * is no listener or the qurl is empty.
 */
package com.qq.reader.module.bookstore.qnative.item;

import android.text.TextUtils;

import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.module.bookstore.qnative.listener.EventListener;

import org.json.JSONObject;

/** An ad or banner entry: its image and where a tap goes (qurl). */
public class AdvItem extends BaseItem {
    private long mId;
    private String mAdvId;
    private String mAdvName;
    private String mImageUrl;
    private String mQurl;

    @Override
    public void parseData(JSONObject obj) {
        // A null object leaves all fields as they were.
        if (obj == null) {
            return;
        }
        mId = obj.optLong("id");
        // advId falls back to the numeric id as text when its key is absent; e.g. {"id":7} gives
        // "7", and no id at all gives "0".
        mAdvId = obj.optString("advId", String.valueOf(mId));
        mAdvName = obj.optString("title");
        mImageUrl = obj.optString("imageUrl");
        mQurl = obj.optString("qurl");
    }

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        mId = id;
    }

    public String getAdvId() {
        return mAdvId;
    }

    public String getAdvName() {
        return mAdvName;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public String getQurl() {
        return mQurl;
    }

    public void setQurl(String qurl) {
        mQurl = qurl;
    }

    @Override
    public void doClick(EventListener listener) {
        if (listener != null && !TextUtils.isEmpty(mQurl)) {
            URLCenter.excuteURL(listener.getFromActivity(), mQurl);
        }
    }
}
