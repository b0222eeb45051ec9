package com.qq.reader.cservice.download.book;

import android.content.Context;

import com.qq.reader.appconfig.AppConfig2;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ProtocolTaskListener;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolTask;
import com.qq.reader.cservice.buy.base.BuyListener;

import org.json.JSONObject;

/**
 * Asks the server whether the user may download a whole book (bought, free or rented) and tells
 * the listener on the worker thread: start with the book's download info, failed when the book
 * can't be had (it must be bought first), paused when the request did not get through.
 */
public class BookBuyTask {
    private final BookBuyRequest request;
    private BuyListener listener;

    public BookBuyTask(Context context, BookBuyRequest request) {
        this.request = request;
    }

    public void setListener(BuyListener listener) {
        this.listener = listener;
    }

    public void start() {
        ReaderProtocolJSONTask task = new ReaderProtocolJSONTask(new ProtocolTaskListener() {
            @Override
            public void onConnectionRecieveData(ReaderProtocolTask t, String json, long time) {
                JSONObject reply;
                try {
                    reply = new JSONObject(json);
                } catch (Exception e) {
                    onConnectionError(t, e);
                    return;
                }
                BookDownloadInfo info = new BookDownloadInfo(request.getBookId());
                if (listener == null) {
                    return;
                }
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
            public void onConnectionError(ReaderProtocolTask t, Exception e) {
                if (listener != null) {
                    listener.onDownloadPaused(new BookDownloadInfo(request.getBookId()));
                }
            }
        }) {
            {
                mUrl = AppConfig2.BOOK_DOWNLOAD_URL + "bid=" + request.getBookId() + "&format=" + request.getFormat();
            }
        };
        TaskScheduler.getInstance().addTask(task);
    }
}
