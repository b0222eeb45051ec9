/*
 * Keeps one row per server book in a SQLite table: the book's tag parcelled into a blob, its local
 * path, last read time and author id. getInstance hands out one instance per application object,
 * and its public methods are synchronized on it, so calls from different threads take turns.
 * saveOnlineTag and saveAuthorId both go through upsert, so either one may create the row and the
 * other then fills in its own columns. Lookups unparcel the blob of the first matching row back
 * into an OnlineTag.
 */
package com.qq.reader.common.db.handle;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;

import com.qq.reader.ReaderApplication;
import com.qq.reader.common.db.DbOpenHelper;
import com.qq.reader.cservice.onlineread.OnlineReadService;
import com.qq.reader.cservice.onlineread.OnlineTag;

import java.io.File;

/**
 * The store of the tags of books read from the server (the chapter and offset the reader left,
 * the book's chapter count and kind), by net id and by the path of the book's local file.
 */
public class BookDbHandler {
    private static final String TABLE = "tags";
    private static BookDbHandler instance;
    private final SQLiteDatabase db;
    private final Context context;

    private BookDbHandler(Context context) {
        this.context = context;
        db = DbOpenHelper.of("onlinetags.db", "CREATE TABLE " + TABLE + " (bid TEXT PRIMARY KEY, path TEXT, lastread INTEGER,"
                + " authorid TEXT, data BLOB)", 1).getDatabase();
    }

    /** One store per application (a new application, as in each test, opens its own). */
    public static synchronized BookDbHandler getInstance() {
        // The context is compared by identity. When the application object changes, the old
        // instance is dropped and a store is opened for the new one.
        if (instance == null || instance.context != ReaderApplication.getApplicationImp()) {
            instance = new BookDbHandler(ReaderApplication.getApplicationImp());
        }
        return instance;
    }

    /** The tag of the book with this net id, or whose file is at this path; null when none is kept. */
    public synchronized OnlineTag getOnlineTag(String idOrPath) {
        // The value is matched against both the net id and the path columns. If several rows
        // match, the first row the cursor gives wins.
        return idOrPath == null ? null : query("bid = ? OR path = ?", new String[]{idOrPath, idOrPath});
    }

    public synchronized OnlineTag getTagByPath(String path) {
        return path == null ? null : query("path = ?", new String[]{path});
    }

    /** Keeps the tag over the one kept for its book. */
    public synchronized void saveOnlineTag(OnlineTag tag) {
        if (tag == null || tag.getBookId() == null) {
            return;
        }
        Parcel p = Parcel.obtain();
        try {
            tag.writeToParcel(p, 0);
            ContentValues v = new ContentValues();
            // The path is derived from the tag at save time, so getTagByPath finds the row by the
            // file the tag pointed to then.
            v.put("path", OnlineReadService.getLocalPath(context, tag));
            v.put("lastread", tag.getLastReadTime());
            v.put("data", p.marshall());
            upsert(tag.getBookId(), v);
        } finally {
            p.recycle();
        }
    }

    public synchronized void deleteOnlineTag(OnlineTag tag) {
        if (tag != null) {
            db.delete(TABLE, "bid = ?", new String[]{tag.getBookId()});
        }
    }

    /** The file of the chapter the tag stands on. */
    public File getFile(OnlineTag tag) {
        return new File(OnlineReadService.getLocalPath(context, tag));
    }

    /** Keeps the id of the book's author with the book. */
    public synchronized void saveAuthorId(String bookId, String authorId) {
        ContentValues v = new ContentValues();
        v.put("authorid", authorId);
        upsert(bookId, v);
    }

    private void upsert(String bookId, ContentValues v) {
        // The update runs first and changes only the given columns, so saving the tag keeps an
        // author id kept before, and the reverse. When no row has this id, bid is added to the
        // values and a row is inserted.
        if (db.update(TABLE, v, "bid = ?", new String[]{bookId}) == 0) {
            v.put("bid", bookId);
            db.insert(TABLE, null, v);
        }
    }

    private OnlineTag query(String where, String[] args) {
        try (Cursor c = db.query(TABLE, new String[]{"data"}, where, args, null, null, null)) {
            // A row made only by saveAuthorId has no data yet and counts as no tag.
            if (!c.moveToFirst() || c.isNull(0)) {
                return null;
            }
            byte[] data = c.getBlob(0);
            Parcel p = Parcel.obtain();
            try {
                p.unmarshall(data, 0, data.length);
                // unmarshall leaves the position at the end of the data, so it is reset for the
                // creator to read from the start.
                p.setDataPosition(0);
                return OnlineTag.CREATOR.createFromParcel(p);
            } finally {
                p.recycle();
            }
        }
    }
}
