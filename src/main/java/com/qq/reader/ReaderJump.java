/*
 * Turns a shelf mark or a server book id into an intent for ReaderPageActivity: a local book
 * carries file extras, an online book carries its id, an online flag and a reading tag.
 */
package com.qq.reader;

import android.app.Activity;
import android.content.Intent;
import com.qq.reader.activity.ReaderPageActivity;
import com.qq.reader.common.db.handle.BookDbHandler;
import com.qq.reader.cservice.onlineread.OnlineTag;

/**
 * Opens a book in the reader. The book goes in the intent's extras: "filepath" (the file, or the
 * book's key), "filename", "fileauthor" and "fileencode".
 */
public class ReaderJump {
    /**
     * Always returns true; the caller's extras are kept and only the target class is set.
     */
    public static boolean openLocalBook(Intent intent, Activity activity) {
        intent.setClass(activity, ReaderPageActivity.class);
        activity.startActivity(intent);
        return true;
    }

    /** Opens a book that finished downloading, from its mark. */
    public static boolean openDownloadedBook(Activity activity, com.qq.reader.framework.mark.DownloadMark mark) {
        // A DownloadMark is opened like any other mark.
        return openMark(activity, mark);
    }

    /** Opens the book of a shelf mark. */
    public static boolean openMark(Activity activity, com.qq.reader.framework.mark.Mark mark) {
        if (mark.getType() == 4) {// a server book: read online, from the chapter its tag keeps
            return openOnlineBook(activity, mark.getId(), mark.getBookName());
        }
        // Local path: the mark's id serves as filepath, sent with the mark's name, author and
        // encoding.
        Intent intent = new Intent();
        intent.putExtra("filepath", mark.getId());
        intent.putExtra("filename", mark.getBookName());
        intent.putExtra("fileauthor", mark.getAuthor());
        intent.putExtra("fileencode", mark.getEncoding());
        return openLocalBook(intent, activity);
    }

    /** Opens a server book to read online, at the chapter its kept tag names (the first when none). */
    public static boolean openOnlineBook(Activity activity, String bid, String title) {
        // Looked up by book id on the calling thread.
        OnlineTag tag = BookDbHandler.getInstance().getOnlineTag(bid);
        Intent intent = new Intent();
        intent.putExtra("filepath", bid);
        intent.putExtra("com.qq.reader.fromonline", true);
        // Online books carry no name, author or encoding extras; the tag alone describes them.
        intent.putExtra("com.qq.reader.OnlineTag", tag != null ? tag : new OnlineTag(bid, title, 0L));
        return openLocalBook(intent, activity);
    }
}
