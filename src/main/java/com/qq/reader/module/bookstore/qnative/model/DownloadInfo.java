/*
 * Keeps the whole-book download address from the server and answers whether one exists.
 */
package com.qq.reader.module.bookstore.qnative.model;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * How a book can be downloaded, from the server's "downloadinfo": the address of the whole book,
 * when the server gives one.
 */
public class DownloadInfo {
    private String downloadUrl;

    public void parse(JSONObject json) {
        // A null json keeps the address from before, which is null if parse has never run.
        if (json != null) {
            downloadUrl = json.optString("downloadUrl");
        }
    }

    /** True when the server gave an address for the whole book. */
    public boolean isDownloadable() {
        // Both null and "" mean the book is not downloadable.
        return !TextUtils.isEmpty(downloadUrl);
    }
}
