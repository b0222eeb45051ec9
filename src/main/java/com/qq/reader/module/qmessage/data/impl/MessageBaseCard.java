/*
 * A list card for one message: parseData keeps the raw JSON and pulls the id, time and link from
 * it, and MessageDataManager later stores that JSON under the id and time.
 */
package com.qq.reader.module.qmessage.data.impl;

import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.NativePage;

import org.json.JSONObject;

/**
 * A card of the user's message list: one message ("mid", "ctime") with the JSON it came as, which
 * the message store keeps ({@link #getOrginCardJsonOjb()}).
 */
public abstract class MessageBaseCard extends BaseCard {
    /** The message's JSON as stored; null until parsed (or when a subclass must rebuild it). */
    protected Object mOrginCardJsonOjb;
    private long mMessageId;
    private long mMessageTime;
    private String mUrl;

    public MessageBaseCard(NativePage page) {
        super(page, "message");
    }

    @Override
    protected boolean parseData(JSONObject json) throws Exception {
        // The object is kept whole so the store can write it back out as text with toString.
        mOrginCardJsonOjb = json;
        // Missing fields do not fail the parse: "mid" and "ctime" fall back to 0 and "url" to an
        // empty string, and the method always returns true. Cards without "mid" all get id 0 in
        // the store.
        mMessageId = json.optLong("mid");
        mMessageTime = json.optLong("ctime");
        mUrl = json.optString("url");
        return true;
    }

    public Object getOrginCardJsonOjb() {
        return mOrginCardJsonOjb;
    }

    public long getMessageId() {
        return mMessageId;
    }

    public long getMessageTime() {
        return mMessageTime;
    }

    /** Where a tap on the message goes (its "url"); empty for none. */
    public String getURL() {
        return mUrl;
    }
}
