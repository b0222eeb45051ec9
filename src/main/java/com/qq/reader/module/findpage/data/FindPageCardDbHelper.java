/*
 * Caches the find page's cards in one SQLite table whose autoincrement ids give the list order.
 * replaceCards swaps in a whole server answer inside a transaction, queryCards pages forward from
 * a row id, and updateCard rewrites one row in place. All three are synchronized on the single
 * shared instance, so calls from different threads run one at a time.
 */
package com.qq.reader.module.findpage.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.qq.reader.ReaderApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * The find page's cards as the server last gave them, one row a card in list order: the page shows
 * them before the network answers, pages on from the last card's row id, and a card that changes
 * (a like) rewrites its row.
 */
public class FindPageCardDbHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "findpage_cards.db";
    private static final String TABLE = "cards";
    /**
     * volatile, so that the double-checked getInstance never hands a half-built helper to another
     * thread.
     */
    private static volatile FindPageCardDbHelper sInstance;

    /** One cached card: its row id, its card name and its JSON. */
    public static class CardRow {
        public final String id;
        public final String type;
        public final String json;

        CardRow(String id, String type, String json) {
            this.id = id;
            this.type = type;
            this.json = json;
        }
    }

    private FindPageCardDbHelper(Context context) {
        super(context, DB_NAME, null, 1);
    }

    public static FindPageCardDbHelper getInstance() {
        if (sInstance == null) {
            synchronized (FindPageCardDbHelper.class) {
                if (sInstance == null) {
                    // Built on the application context, so the helper holds no activity.
                    sInstance = new FindPageCardDbHelper(ReaderApplication.getApplicationImp());
                }
            }
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT keeps new ids above every id used before. Rows from a later replaceCards
        // therefore sort after the cleared ones and never reuse their ids.
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, type TEXT, json TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Replaces all cached cards with these (type, json) pairs; returns their new row ids in order. */
    public synchronized List<String> replaceCards(List<String[]> cards) {
        List<String> ids = new ArrayList<>();
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            // The delete and the inserts share one transaction. If any step throws, endTransaction
            // rolls back without the success mark and the previous cards stay.
            db.delete(TABLE, null, null);
            for (String[] card : cards) {
                ContentValues values = new ContentValues();
                values.put("type", card[0]);
                values.put("json", card[1]);
                // insert returns the new row id, or -1 when the row fails; the -1 then sits as
                // "-1" in that card's slot of the returned list.
                ids.add(String.valueOf(db.insert(TABLE, null, values)));
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return ids;
    }

    /** Up to count cached cards after the row afterId ("-1": from the first). */
    public synchronized List<CardRow> queryCards(String afterId, int count) {
        List<CardRow> rows = new ArrayList<>();
        // Takes the rows with _id above afterId, in ascending order, up to count: with count 10
        // and afterId "37", the ten rows that follow row 37.
        Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"_id", "type", "json"}, "_id > ?",
                new String[]{afterId}, null, null, "_id ASC", String.valueOf(count));
        try {
            while (cursor.moveToNext()) {
                rows.add(new CardRow(cursor.getString(0), cursor.getString(1), cursor.getString(2)));
            }
        } finally {
            cursor.close();
        }
        return rows;
    }

    /** Rewrites one cached card's JSON; a card without a row ("-1" or empty) changes nothing. */
    public synchronized void updateCard(String cardDbId, String cardType, String json) {
        ContentValues values = new ContentValues();
        values.put("type", cardType);
        values.put("json", json);
        // Matches by row id; an id with no row updates nothing. Both the card name and the JSON
        // are replaced.
        getWritableDatabase().update(TABLE, values, "_id = ?", new String[]{cardDbId});
    }
}
