package com.qq.reader;

import android.app.Activity;
import android.content.Intent;
import com.qq.reader.activity.ReaderPageActivity;

/**
 * Opens a book in the reader. The book goes in the intent's extras: "filepath" (the file, or the
 * book's key), "filename", "fileauthor" and "fileencode".
 */
public class ReaderJump {
    public static boolean openLocalBook(Intent intent, Activity activity) {
        intent.setClass(activity, ReaderPageActivity.class);
        activity.startActivity(intent);
        return true;
    }

    /** Opens a book that finished downloading, from its mark. */
    public static boolean openDownloadedBook(Activity activity, com.qq.reader.framework.mark.DownloadMark mark) {
        return openMark(activity, mark);
    }

    /** Opens the book of a shelf mark. */
    public static boolean openMark(Activity activity, com.qq.reader.framework.mark.Mark mark) {
        Intent intent = new Intent();
        intent.putExtra("filepath", mark.getId());
        intent.putExtra("filename", mark.getBookName());
        intent.putExtra("fileauthor", mark.getAuthor());
        intent.putExtra("fileencode", mark.getEncoding());
        if (mark.getType() == 4) {// a server book: read online, from the chapter its tag keeps
            intent.putExtra("com.qq.reader.fromonline", true);
            intent.putExtra("com.qq.reader.OnlineTag",
                    com.qq.reader.common.db.handle.BookDbHandler.getInstance().getOnlineTag(mark.getId()));
        }
        return openLocalBook(intent, activity);
    }
}
