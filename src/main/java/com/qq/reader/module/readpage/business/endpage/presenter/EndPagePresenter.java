/*
 * Fetches one book's end page through EndPageNetTask and delivers the outcome to the listener on
 * the given handler's thread. requestData queues a new task on every call. A "code" of 0 in the
 * answer hands the JSON to onDataLoaded and then onLoadSuccess. Any other code, like a connection
 * error, goes through fail.
 */
package com.qq.reader.module.readpage.business.endpage.presenter;

import android.os.Handler;

import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ProtocolTaskListener;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolTask;
import com.qq.reader.module.readpage.business.endpage.data.EndPageDataManager;
import com.qq.reader.module.readpage.business.endpage.model.EndPageNetTask;
import com.qq.reader.readengine.model.IBook;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the end page of a book from the server and hands it to the view on the handler's thread:
 * the JSON to its sections, then success; an error or a refused answer shows the failed view.
 */
public class EndPagePresenter {
    private final IBook book;
    private final int readType;
    private final Handler handler;
    private final EndPageDataManager.EndPageListener listener;

    public EndPagePresenter(IBook book, int readType, Handler handler, EndPageDataManager.EndPageListener listener) {
        this.book = book;
        this.readType = readType;
        this.handler = handler;
        this.listener = listener;
    }

    public void requestData() {
        EndPageNetTask task = new EndPageNetTask(book.getBookNetId(), readType, new ProtocolTaskListener() {
            @Override
            public void onConnectionRecieveData(ReaderProtocolTask task, final String json, long time) {
                // Every listener call, on success or failure, is posted to the handler rather than
                // made from inside the network callback.
                if (codeOf(json) != 0) {
                    fail();
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onDataLoaded(json, book);
                        listener.onLoadSuccess();
                    }
                });
            }

            @Override
            public void onConnectionError(ReaderProtocolTask task, Exception e) {
                fail();
            }
        });
        TaskScheduler.getInstance().addTask(task);
    }

    private static int codeOf(String json) {
        try {
            // Only an explicit code 0 succeeds: {"code":0} gives 0, a missing "code" gives -1
            // through optInt's default, and text that is not a JSON object gives -1 too.
            return new JSONObject(json).optInt("code", -1);
        } catch (JSONException e) {
            return -1;
        }
    }

    private void fail() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Loading is hidden before the failed view is shown, both in one posted run.
                listener.showLoading(false);
                listener.showFailed(true);
            }
        });
    }
}
