/*
 * Wraps a SQLiteOpenHelper bound to the application context and forwards its create and upgrade
 * callbacks to the subclass. Opens are counted: each getDatabase must be matched by one release,
 * and the connection closes when the count drops back to zero.
 */
package com.qq.reader.common.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.qq.reader.ReaderApplication;

/**
 * An app database by file name: a subclass creates and upgrades its tables. {@link #getDatabase()}
 * opens it (writable) and counts the user; {@link #release()} ends that use and closes the database
 * when no one uses it any more.
 */
public abstract class DbOpenHelper {
    private final SQLiteOpenHelper mHelper;
    private int mUsers;

    public DbOpenHelper(String name, SQLiteDatabase.CursorFactory factory, int version) {
        // onCreate or onUpgrade runs inside the first getWritableDatabase call for a new file or
        // an older file version.
        mHelper = new SQLiteOpenHelper(ReaderApplication.getApplicationImp(), name, factory, version) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                DbOpenHelper.this.onCreate(db);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                DbOpenHelper.this.onUpgrade(db, oldVersion, newVersion);
            }
        };
    }

    /** A database of the one table that createSql makes; no upgrade yet. */
    public static DbOpenHelper of(String name, final String createSql, int version) {
        return new DbOpenHelper(name, null, version) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL(createSql);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public abstract void onCreate(SQLiteDatabase db);

    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    public synchronized SQLiteDatabase getDatabase() {
        // The count rises only after the open succeeds, so an open that throws leaves the count
        // unchanged.
        SQLiteDatabase db = mHelper.getWritableDatabase();
        mUsers++;
        return db;
    }

    public synchronized void release() {
        // Extra releases at zero do nothing. Two getDatabase calls followed by one release keep
        // the database open; the second release closes it.
        if (mUsers > 0 && --mUsers == 0) {
            mHelper.close();
        }
    }
}
