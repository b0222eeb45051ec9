/*
 * Hands the pairing of a book and its author id to the task scheduler as a database task. The task
 * writes it through BookDbHandler.saveAuthorId when it runs.
 */
package com.qq.reader.common.db.handle;

import android.os.Handler;

import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ReaderDBTask;

/** Writes what the reader learns of a server book into the book store, off the UI thread. */
public class DbHelper {

    /** Keeps the book's author id with the book's tag (handler: the caller's, told nothing yet). */
    public static void saveBookInfo(final String bookId, final String authorId, Handler handler) {
        // Nothing is scheduled when either id is null.
        if (bookId == null || authorId == null) {
            return;
        }
        TaskScheduler.getInstance().addTask(new ReaderDBTask() {
            @Override
            public void run() {
                BookDbHandler.getInstance().saveAuthorId(bookId, authorId);
            }
        });
    }
}
