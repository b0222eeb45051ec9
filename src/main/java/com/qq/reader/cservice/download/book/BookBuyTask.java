/*
 * Extends BookServerTask with a URL that carries the book id and format, fixed at construction,
 * and turns the reply into a BookDownloadInfo. Set the listener before start(): it is read only
 * when the reply or the error arrives, and without a listener the outcome is dropped.
 */
package com.qq.reader.cservice.download.book;

import android.content.Context;

import com.qq.reader.appconfig.AppConfig2;
import com.qq.reader.cservice.buy.base.BuyListener;

import org.json.JSONObject;

/**
 * Asks the server whether the user may download a whole book (bought, free or rented) and tells
 * the listener on the worker thread: start with the book's download info, failed when the book
 * can't be had (it must be bought first), paused when the request did not get through.
 */
public class BookBuyTask extends BookServerTask {
    private final BookBuyRequest request;
    private BuyListener listener;

    public BookBuyTask(Context context, BookBuyRequest request) {
        super(AppConfig2.BOOK_DOWNLOAD_URL + "bid=" + request.getBookId() + "&format=" + request.getFormat());
        this.request = request;
    }

    public void setListener(BuyListener listener) {
        this.listener = listener;
    }

    @Override
    void onReply(JSONObject reply) {
        // A failure carries only the book id; the download fields keep their defaults.
        BookDownloadInfo info = new BookDownloadInfo(request.getBookId());
        if (listener == null) {
            return;
        }
        // A missing code counts as -1, so any reply that does not say 0 means the book can't be
        // had.
        if (reply.optInt("code", -1) != 0) {
            listener.onDownloadFailed(info);
            return;
        }
        info.setDownloadUrl(reply.optString("downloadUrl"));
        info.setDownloadType(reply.optInt("downloadType"));
        info.setDownloadExtra(reply.optString("downloadExtra"));
        listener.onDownloadStart(info);
    }

    @Override
    void onError() {
        if (listener != null) {
            listener.onDownloadPaused(new BookDownloadInfo(request.getBookId()));
        }
    }
}
