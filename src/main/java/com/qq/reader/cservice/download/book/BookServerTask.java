/*
 * Subclasses supply the URL through the constructor and implement the two package-private
 * handlers. Each start() call builds and schedules a fresh ReaderProtocolJSONTask, so a task can
 * ask again.
 */
package com.qq.reader.cservice.download.book;

import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ProtocolTaskListener;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolTask;

import org.json.JSONObject;

/**
 * A question to the server about a book ({@link BookBuyTask}, {@link BookCheckTask}): start() asks
 * at its url; the JSON reply goes to {@link #onReply}, a reply that is not JSON or a failed
 * connection to {@link #onError}, both on the worker thread.
 */
public abstract class BookServerTask {
    private final String url;

    BookServerTask(String url) {
        this.url = url;
    }

    abstract void onReply(JSONObject reply);

    abstract void onError();

    public void start() {
        ReaderProtocolJSONTask task = new ReaderProtocolJSONTask(new ProtocolTaskListener() {
            @Override
            public void onConnectionRecieveData(ReaderProtocolTask t, String json, long time) {
                JSONObject reply;
                try {
                    // Only parsing sits inside the try, so an exception thrown by onReply is not
                    // turned into onError.
                    reply = new JSONObject(json);
                } catch (Exception e) {
                    onConnectionError(t, e);
                    return;
                }
                onReply(reply);
            }

            @Override
            public void onConnectionError(ReaderProtocolTask t, Exception e) {
                onError();
            }
        }) {
            {
                // Instance initializer of the anonymous subclass; it runs after the superclass
                // constructor, so this URL replaces any URL set there.
                mUrl = url;
            }
        };
        TaskScheduler.getInstance().addTask(task);
    }
}
