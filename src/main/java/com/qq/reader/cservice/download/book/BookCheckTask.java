package com.qq.reader.cservice.download.book;

import android.content.Context;

import com.qq.reader.appconfig.AppConfig2;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ProtocolTaskListener;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolTask;

import org.json.JSONObject;

/**
 * Asks the server whether a downloaded book may still be opened and tells the callback (on the
 * worker thread): success when it may (state 1), failed when the server refuses it, error when
 * the question did not get through.
 */
public class BookCheckTask {
    private final BookCheckInfo info;
    private BookDownloadCallback callback;

    public BookCheckTask(Context context, BookCheckInfo info) {
        this.info = info;
    }

    public void setCallback(BookDownloadCallback callback) {
        this.callback = callback;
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
                if (reply.optInt("code", -1) != 0) {
                    onConnectionError(t, null);
                    return;
                }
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
            public void onConnectionError(ReaderProtocolTask t, Exception e) {
                if (callback != null) {
                    callback.onError(info);
                }
            }
        }) {
            {
                mUrl = AppConfig2.BOOK_CHECK_URL + info.getBookId();
            }
        };
        TaskScheduler.getInstance().addTask(task);
    }
}
