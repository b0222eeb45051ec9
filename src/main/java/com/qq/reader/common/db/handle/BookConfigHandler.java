/*
 * Reads a book's settings string on a TaskScheduler task and posts it back through the given
 * handler. The string comes from the private "book_config" preferences, keyed by book id.
 */
package com.qq.reader.common.db.handle;

import android.os.Handler;

import com.qq.reader.ReaderApplication;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ReaderDBTask;

/**
 * The per-book reader settings kept on the device. queryAsync reads the book's settings off the
 * UI thread and hands them to the handler as message {@link #MSG_BOOK_CONFIG} (obj: the settings
 * string, absent when none is kept).
 */
public class BookConfigHandler {
    public static final int MSG_BOOK_CONFIG = 1270;

    public static void queryAsync(final String bookId, final Handler handler) {
        TaskScheduler.getInstance().addTask(new ReaderDBTask() {
            @Override
            public void run() {
                // A book with nothing stored yields null as the message object.
                String config = ReaderApplication.getApplicationImp().getSharedPreferences("book_config", 0)
                        .getString(bookId, null);
                // Without a handler, the value is read and then dropped.
                if (handler != null) {
                    handler.obtainMessage(MSG_BOOK_CONFIG, config).sendToTarget();
                }
            }
        });
    }
}
