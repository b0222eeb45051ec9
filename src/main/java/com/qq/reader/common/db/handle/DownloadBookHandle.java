/*
 * Records the path each book was read from while its whole-book download runs, kept in the
 * "book_downloads" preferences under the net id as text. findTask reads that record and, when
 * asked, retires it once a finished file shows up in the app's books folder.
 */
package com.qq.reader.common.db.handle;

import android.content.SharedPreferences;

import com.qq.reader.ReaderApplication;

import java.io.File;

/**
 * The whole-book downloads started from the reader: for each book (net id) the file it was read
 * from while its download runs. A download is over once that record is gone.
 */
public class DownloadBookHandle {
    private static final DownloadBookHandle INSTANCE = new DownloadBookHandle();

    public static DownloadBookHandle getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs() {
        return ReaderApplication.getApplicationImp().getSharedPreferences("book_downloads", 0);
    }

    public void saveBookPath(long bookId, String path) {
        prefs().edit().putString(String.valueOf(bookId), path).apply();
    }

    /**
     * The path kept for the book's download, null when none runs. dropFinished: a record whose
     * downloaded file (the store's books folder) has come is dropped and not handed out.
     */
    public String findTask(String bookId, boolean dropFinished) {
        String path = prefs().getString(bookId, null);
        if (path != null && dropFinished) {
            File dir = new File(ReaderApplication.getApplicationImp().getFilesDir(), "books");
            // A missing folder lists as null, so the loop is skipped and the kept path is
            // returned.
            String[] done = dir.list();
            for (int i = 0; done != null && i < done.length; i++) {
                // A file counts as the download when its name is the id followed by a dot. For id
                // 123, "123.epub" ends the record but "1234.txt" does not.
                if (done[i].startsWith(bookId + ".")) {
                    prefs().edit().remove(bookId).apply();
                    return null;
                }
            }
        }
        return path;
    }
}
