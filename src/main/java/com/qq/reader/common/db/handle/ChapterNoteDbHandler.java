/*
 * Writes the text of a chapter's note info into a SQLite table with one row per book and chapter
 * index. The single instance is reopened whenever the application object changes.
 */
package com.qq.reader.common.db.handle;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.qq.reader.ReaderApplication;
import com.qq.reader.common.db.DbOpenHelper;
import com.qq.reader.readengine.model.ChapterNoteInfo;

/** Keeps what the server told of each chapter's notes, by book and chapter. */
public class ChapterNoteDbHandler {
    private static ChapterNoteDbHandler instance;
    private final SQLiteDatabase db;
    private final Context context;

    private ChapterNoteDbHandler(Context context) {
        this.context = context;
        db = DbOpenHelper.of("chapternotes.db",
                "CREATE TABLE notes (bid TEXT, chapter INTEGER, text TEXT, PRIMARY KEY (bid, chapter))", 1).getDatabase();
    }

    public static synchronized ChapterNoteDbHandler getInstance() {
        if (instance == null || instance.context != ReaderApplication.getApplicationImp()) {
            instance = new ChapterNoteDbHandler(ReaderApplication.getApplicationImp());
        }
        return instance;
    }

    public synchronized void saveChapterNoteInfo(String bookId, int chapterIndex, ChapterNoteInfo info) {
        ContentValues v = new ContentValues();
        v.put("bid", bookId);
        v.put("chapter", chapterIndex);
        v.put("text", info.getText());
        // CONFLICT_REPLACE swaps out the row with the same book and chapter. Saving twice for
        // chapter 3 of one book keeps only the second text.
        db.insertWithOnConflict("notes", null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
