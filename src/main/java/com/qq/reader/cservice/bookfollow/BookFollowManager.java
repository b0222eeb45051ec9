/*
 * Records followed books as keys "follow_" plus the book id in the "BOOK_FOLLOW" preferences, each
 * holding a chapter count. The presence of a key is the follow flag, so follow stores 0 as the
 * starting count and updateChapterCount changes only books already followed.
 */
package com.qq.reader.cservice.bookfollow;

import android.content.Context;
import android.content.SharedPreferences;

import com.qq.reader.ReaderApplication;

/**
 * The unfinished online books the reader follows for new chapters, and the chapter count each had
 * when last seen (kept in the preferences "BOOK_FOLLOW").
 */
public class BookFollowManager {
    private static final String PREFS = "BOOK_FOLLOW";

    private static SharedPreferences prefs() {
        return ReaderApplication.getApplicationImp().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static boolean isFollowed(String bookId) {
        return prefs().contains("follow_" + bookId);
    }

    public static void follow(String bookId) {
        // A repeated follow keeps the stored count instead of resetting it to 0.
        if (!isFollowed(bookId)) {
            prefs().edit().putInt("follow_" + bookId, 0).apply();
        }
    }

    /** The chapter count a followed book had when the reader last saw it. */
    public static void updateChapterCount(String bookId, int chapterCount) {
        // A book that isn't followed is ignored, not added.
        if (isFollowed(bookId)) {
            prefs().edit().putInt("follow_" + bookId, chapterCount).apply();
        }
    }
}
