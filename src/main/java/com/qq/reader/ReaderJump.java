package com.qq.reader;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

/**
 * Opens a book in the reader. The book goes in the intent's extras: "filepath" (the file, or the
 * book's key), "filename", "fileauthor" and "fileencode". While the reader screen is not in the
 * build, the jump goes nowhere and says so in the log.
 */
public class ReaderJump {
    private static final String TAG = "ReaderJump";
    static final String READER_SCREEN = "com.qq.reader.activity.ReaderPageActivity";

    public static boolean openLocalBook(Intent intent, Activity activity) {
        try {
            Class.forName(READER_SCREEN);
        } catch (ClassNotFoundException e) {
            Log.w(TAG, "openLocalBook: the reader screen is not in the build; "
                    + intent.getStringExtra("filepath") + " not opened");
            return false;
        }
        intent.setClassName(activity, READER_SCREEN);
        activity.startActivity(intent);
        return true;
    }

    /** Opens a book that finished downloading, from its mark. */
    public static boolean openDownloadedBook(Activity activity, com.qq.reader.framework.mark.DownloadMark mark) {
        Intent intent = new Intent();
        intent.putExtra("filepath", mark.getId());
        intent.putExtra("filename", mark.getBookName());
        intent.putExtra("fileauthor", mark.getAuthor());
        intent.putExtra("fileencode", mark.getEncoding());
        return openLocalBook(intent, activity);
    }
}
