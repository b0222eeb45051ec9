/*
 * Looks up a book's origin by net id in the "book_origin" preferences of the current application
 * and wraps it in a BookOrigin. The result is null when no entry is kept for that id.
 */
package com.qq.reader.common.db.handle;

import android.content.SharedPreferences;

import com.qq.reader.ReaderApplication;
import com.qq.reader.common.monitor.origin.BookOrigin;

/** Where the reader found each book (kept by net id), for the reading statistics. */
public class BookOriginHandle {
    private static final BookOriginHandle INSTANCE = new BookOriginHandle();

    public static BookOriginHandle getInstance() {
        return INSTANCE;
    }

    /** The book's origin, null when none is kept. */
    public BookOrigin queryOrigin(String bookId) {
        SharedPreferences prefs = ReaderApplication.getApplicationImp().getSharedPreferences("book_origin", 0);
        String origin = prefs.getString(bookId, null);
        return origin == null ? null : new BookOrigin(bookId, origin);
    }
}
