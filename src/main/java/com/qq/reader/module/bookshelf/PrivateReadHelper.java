/*
 * Turns a book's private-read switch on or off by queueing one request that carries bid and
 * private=1 or 0, with the caller's listener attached to that request.
 */
package com.qq.reader.module.bookshelf;

import android.app.Activity;

import com.qq.reader.appconfig.AppConfig2;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ProtocolTaskListener;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;

/**
 * Private reading of a book: while it is on, the book stays off the reader's public reading
 * record. The server keeps the switch; the listener hears its answer, and the runnable runs once
 * the request is sent.
 */
public class PrivateReadHelper {
    public static final String PRIVATE_READ_URL = AppConfig2.BASE_URL + "book/privateRead?";

    public static void updatePrivateReadOn(Activity activity, long bookId, ProtocolTaskListener listener, Runnable afterSend) {
        update(bookId, 1, listener, afterSend);
    }

    public static void updatePrivateReadOff(Activity activity, long bookId, ProtocolTaskListener listener, Runnable afterSend) {
        update(bookId, 0, listener, afterSend);
    }

    private static void update(long bookId, int on, ProtocolTaskListener listener, Runnable afterSend) {
        ReaderProtocolJSONTask task = new ReaderProtocolJSONTask(listener);
        // Book 1001 switched on gives PRIVATE_READ_URL + "bid=1001&private=1".
        task.setUrl(PRIVATE_READ_URL + "bid=" + bookId + "&private=" + on);
        TaskScheduler.getInstance().addTask(task);
        // afterSend runs right after the task is queued, on the caller's thread and before any
        // answer arrives; a null runnable is skipped.
        if (afterSend != null) {
            afterSend.run();
        }
    }
}
