/*
 * Keeps, for each server book, the set of chapter ids the user has bought, in a SQLite table keyed
 * by book and chapter. saveBoughtChapters replaces a book's whole set at once and
 * getBoughtChapters reads it back sorted. Both are synchronized on the single instance.
 */
package com.qq.reader.common.db.handle;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.qq.reader.common.db.DbOpenHelper;

import java.util.ArrayList;
import java.util.List;

/** The chapters of each server book that the user has bought, as the server last listed them. */
public class ChapterBuyDbHandler {
    private static final String DB_NAME = "chapterbuy.db";
    private static final String TABLE = "bought";
    private static ChapterBuyDbHandler instance;
    private final Context context;
    private final SQLiteDatabase db;

    private ChapterBuyDbHandler(Context context) {
        this.context = context;
        db = DbOpenHelper.of(DB_NAME,
                "CREATE TABLE " + TABLE + " (bid TEXT, cid INTEGER, PRIMARY KEY (bid, cid))", 1).getDatabase();
    }

    public static synchronized ChapterBuyDbHandler getInstance(Context context) {
        // The instance is bound to the application context when there is one, so callers passing
        // different activities share one store.
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.context != app) {
            instance = new ChapterBuyDbHandler(app);
        }
        return instance;
    }

    /** Keeps the book's bought chapters in place of those kept before. */
    public synchronized void saveBoughtChapters(String bookId, List<Integer> chapterIds) {
        db.beginTransaction();
        try {
            // The delete and the inserts share one transaction, so a reader never sees a
            // half-replaced list and a failure leaves the old list in place. An empty list simply
            // clears the book.
            db.delete(TABLE, "bid = ?", new String[]{bookId});
            for (Integer cid : chapterIds) {
                ContentValues v = new ContentValues();
                v.put("bid", bookId);
                v.put("cid", cid);
                // CONFLICT_IGNORE drops repeated ids: saving [5, 3, 5] keeps two rows, and
                // getBoughtChapters then gives [3, 5].
                db.insertWithOnConflict(TABLE, null, v, SQLiteDatabase.CONFLICT_IGNORE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public synchronized List<Integer> getBoughtChapters(String bookId) {
        List<Integer> ids = new ArrayList<>();
        try (Cursor c = db.query(TABLE, new String[]{"cid"}, "bid = ?",
                new String[]{bookId}, null, null, "cid ASC")) {
            while (c.moveToNext()) {
                ids.add(c.getInt(0));
            }
        }
        return ids;
    }
}
