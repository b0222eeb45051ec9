/*
 * Takes a BookCheckInfo at construction, builds its URL from the id, and writes the reply's state
 * and expiry into that object before calling back.
 */
package com.qq.reader.cservice.download.book;

import android.content.Context;

import com.qq.reader.appconfig.AppConfig2;

import org.json.JSONObject;

/**
 * Asks the server whether a downloaded book may still be opened and tells the callback (on the
 * worker thread): success when it may (state 1), failed when the server refuses it, error when
 * the question did not get through.
 */
public class BookCheckTask extends BookServerTask {
    private final BookCheckInfo info;
    private BookDownloadCallback callback;

    public BookCheckTask(Context context, BookCheckInfo info) {
        super(AppConfig2.BOOK_CHECK_URL + info.getBookId());
        this.info = info;
    }

    public void setCallback(BookDownloadCallback callback) {
        this.callback = callback;
    }

    @Override
    void onReply(JSONObject reply) {
        // A reply with a non-zero or missing code goes to onError like a failed connection, not to
        // onFailed, and leaves the info unchanged.
        if (reply.optInt("code", -1) != 0) {
            onError();
            return;
        }
        // A successful reply without a state gives -1, which is reported through onFailed.
        info.setState(reply.optInt("state", -1));
        info.setExpireTime(reply.optLong("expireTime"));
        if (callback == null) {
            return;
        }
        if (info.getState() == 1) {
            callback.onSuccess(info);
        } else {
            callback.onFailed(info);
        }
    }

    @Override
    void onError() {
        if (callback != null) {
            callback.onError(info);
        }
    }
}
