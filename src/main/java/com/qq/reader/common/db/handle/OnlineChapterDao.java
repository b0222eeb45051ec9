/*
 * Keeps one SQLite row per server book, holding its reading state, expiry time, the chapter index
 * the reader stands on, and its limited-free download type and extra. The chapter files themselves
 * are located through OnlineReadService paths. Every writer goes through upsert, so each call
 * changes only its own columns and creates the row on first use. query rebuilds an
 * OnlineChapterRecord from the row, and the file helpers work on the folder of the book's chapter
 * files.
 */
package com.qq.reader.common.db.handle;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.qq.reader.ReaderApplication;
import com.qq.reader.common.db.DbOpenHelper;
import com.qq.reader.cservice.onlineread.OnlineReadService;
import com.qq.reader.module.bookchapter.online.OnlineChapterRecord;
import com.qq.reader.module.bookchapter.online.OnlineNoPayBook;

import java.io.File;

/**
 * The store of server books' chapters: one row per book (its reading permission, the chapter the
 * reader stands on, whether it is a limited-time free book) beside the chapter files that
 * {@link OnlineReadService} keeps.
 */
public class OnlineChapterDao {
    private static final String DB_NAME = "onlinechapter.db";
    private static final String TABLE = "books";
    private static OnlineChapterDao instance;
    private final SQLiteDatabase db;
    private final Context context;

    private OnlineChapterDao(Context context) {
        this.context = context;
        db = DbOpenHelper.of(DB_NAME, "CREATE TABLE " + TABLE + " (bid TEXT PRIMARY KEY, state INTEGER, expire INTEGER,"
                + " chapterindex INTEGER, downloadtype INTEGER, downloadextra TEXT)", 1).getDatabase();
    }

    /** One store per application (a new application, as in each test, opens its own). */
    public static synchronized OnlineChapterDao getInstance() {
        if (instance == null || instance.context != ReaderApplication.getApplicationImp()) {
            instance = new OnlineChapterDao(ReaderApplication.getApplicationImp());
        }
        return instance;
    }

    /** Keeps a limited-time free book (a row of its own, or its free marks on the book's row). */
    public synchronized void insert(OnlineNoPayBook book) {
        ContentValues v = new ContentValues();
        v.put("downloadtype", book.getDownloadType());
        v.put("downloadextra", book.getDownloadExtra());
        // Only the download columns are written, so the book's state, expiry and chapter index
        // survive.
        upsert(book.getBookId(), v);
    }

    public synchronized void save(OnlineChapterRecord record) {
        ContentValues v = new ContentValues();
        v.put("state", record.getState());
        v.put("expire", record.getExpireTime());
        // Only state and expiry change; the free marks and chapter index already on the row stay.
        upsert(record.getBookId(), v);
    }

    /** The book's row, or null. */
    public synchronized OnlineChapterRecord query(String bookId) {
        try (Cursor c = db.query(TABLE, null, "bid = ?", new String[]{bookId},
                null, null, null)) {
            // No row for the id gives null, which hasBook reads as the book not being known.
            if (!c.moveToFirst()) {
                return null;
            }
            // Only state, expiry, chapter index and download type are read back into the record.
            OnlineChapterRecord r = new OnlineChapterRecord(bookId);
            r.setState(c.getInt(c.getColumnIndexOrThrow("state")));
            r.setExpireTime(c.getLong(c.getColumnIndexOrThrow("expire")));
            r.setChapterIndex(c.getInt(c.getColumnIndexOrThrow("chapterindex")));
            r.setDownloadType(c.getInt(c.getColumnIndexOrThrow("downloadtype")));
            return r;
        }
    }

    public synchronized void updateState(String bookId, int state) {
        ContentValues v = new ContentValues();
        v.put("state", state);
        upsert(bookId, v);
    }

    public boolean hasBook(String bookId) {
        // This method is not synchronized itself, but it takes the lock through query.
        return query(bookId) != null;
    }

    /** Whether chapter files of the book are kept. */
    public boolean hasChapters(String bookId) {
        // A missing folder lists as null and, like an empty folder, counts as no chapters.
        String[] files = chapterDir(bookId).list();
        return files != null && files.length > 0;
    }

    public synchronized void saveChapterIndex(String bookId, int chapterIndex) {
        ContentValues v = new ContentValues();
        v.put("chapterindex", chapterIndex);
        upsert(bookId, v);
    }

    /** Drops the kept file of a chapter (e.g. when its free time has ended). */
    public void removeChapterCache(String bookId, int chapterId) {
        File file = new File(OnlineReadService.getChapterPath(bookId, chapterId));
        // A file that cannot be deleted now is marked for deletion when the virtual machine exits;
        // a missing file is left alone.
        if (file.exists() && !file.delete()) {
            file.deleteOnExit();
        }
    }

    private File chapterDir(String bookId) {
        // The folder of chapter 0's file stands for the folder holding all the book's chapter
        // files.
        return new File(OnlineReadService.getChapterPath(bookId, 0)).getParentFile();
    }

    private void upsert(String bookId, ContentValues v) {
        // The update runs first. When no row has this id, bid is added to the values and the row
        // is inserted, so the first save of any column creates the book's row.
        if (db.update(TABLE, v, "bid = ?", new String[]{bookId}) == 0) {
            v.put("bid", bookId);
            db.insert(TABLE, null, v);
        }
    }

    /**
     * Keeps the chapter the reader stands on in the book (its uuid as the chapter list gave it);
     * notify: the handler hears {@link #MSG_CHAPTER_SAVED} (arg1 the chapter) once it is kept.
     */
    public void saveReadChapter(String bookName, String bookId, int chapterId, long uuid, boolean notify,
            android.os.Handler handler) {
        saveChapterIndex(bookId, chapterId);
        if (notify && handler != null) {
            // The handler is told only after the index is written, with arg1 the chapter id and
            // arg2 0.
            handler.obtainMessage(MSG_CHAPTER_SAVED, chapterId, 0).sendToTarget();
        }
    }

    public static final int MSG_CHAPTER_SAVED = 1271;

    /** What the kept chapter list tells of the book's chapter, null when the list is not kept. */
    public com.qq.reader.module.bookchapter.online.OnlineChapter2 getChapter(String bookId, int chapterId) {
        // A tag is built for the book, standing on the asked chapter, so that MulitFile can load
        // the kept chapter list through init before the chapter is looked up.
        com.qq.reader.cservice.onlineread.OnlineTag tag = new com.qq.reader.cservice.onlineread.OnlineTag(bookId, "", 0);
        tag.setCurChapterId(chapterId);
        com.qq.reader.readengine.model.MulitFile files = new com.qq.reader.readengine.model.MulitFile(0);
        files.init(tag, true);
        return files.getChapterInfo(chapterId);
    }
}
