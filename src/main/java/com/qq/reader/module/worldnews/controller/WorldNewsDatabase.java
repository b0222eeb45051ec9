/*
 * Persists news rows in one SQLite table, worldNews, behind a lazily created singleton whose open
 * helper creates the table on first use. Every method takes the database from dbHelper and calls
 * release in a finally block, so a failed query still hands the connection back; exceptions are
 * logged and turned into an empty, partial or false result. Most methods are synchronized on the
 * single instance, so saves and reads through them do not interleave. saveModel checks for an
 * existing bill number, saveModels checks for an existing message id and then trims the table, and
 * getLatestModels and getOrderIdsAfter return rows newest first by create time.
 */
package com.qq.reader.module.worldnews.controller;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.qq.reader.common.config.AppConstants;
import com.qq.reader.common.db.DbOpenHelper;
import com.qq.reader.common.monitor.Logger2;
import com.qq.reader.module.worldnews.model.WorldNewsModel;

import java.util.ArrayList;
import java.util.List;

public class WorldNewsDatabase {
    private final int minVersion = 1;
    private final int version = 1;

    /**
     * An inner, not static, class so its callbacks can reach the enclosing instance's createTable
     * and upgradeTable.
     */
    private class WorldNewsOpenHelper extends DbOpenHelper {

        public WorldNewsOpenHelper(String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(name, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            createTable(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            upgradeTable(db, oldVersion);
        }
    }

    /**
     * Static but assigned in the private constructor, which runs once when DatabaseHolder is first
     * loaded; every method relies on that having happened.
     */
    private static DbOpenHelper dbHelper;

    public static class DatabaseHolder {
        /**
         * Built on first access to DatabaseHolder, so the helper is created only when getInstance
         * is first called; JVM class initialization makes this happen once even with several
         * threads.
         */
        public static WorldNewsDatabase instance = new WorldNewsDatabase();
    }

    public static WorldNewsDatabase getInstance() {
        return DatabaseHolder.instance;
    }

    /**
     * These names are also written literally in the trim statement of saveModels and in
     * deleteByOrderId and deleteById, so a rename must update those strings too.
     */
    private final String idColumn = "world_news_id";
    private final String orderIdColumn = "world_news_order_id";
    private final String bookIdColumn = "world_news_book_id";
    private final String bookNameColumn = "world_news_book_name";
    private final String commentIdColumn = "world_news_comment_id";
    private final String createTimeColumn = "world_news_create_time";
    private final String rewardNameColumn = "world_news_reward_name";
    private final String rewardAmountColumn = "world_news_reward_amount";

    private WorldNewsDatabase() {
        dbHelper = new WorldNewsOpenHelper(AppConstants.WORLD_NEWS_DB, null, version);
    }

    private void createTable(SQLiteDatabase database) {
        // No primary key or unique constraint is declared, so duplicates are kept out only by the
        // checks in the save methods. SQLite gives the long columns numeric affinity; the text
        // columns are not null, so a model with a null bill number, book name, comment id or nick
        // fails to insert.
        String sqlCreateTable = "create table if not exists worldNews (" + idColumn + " long default 0,"
                + orderIdColumn + " text not null,"
                + bookIdColumn + " long default 0,"
                + bookNameColumn + " text not null,"
                + commentIdColumn + " text not null,"
                + createTimeColumn + " long default 0,"
                + rewardNameColumn + " text not null,"
                + rewardAmountColumn + " long default 0"
                + ");";
        database.execSQL(sqlCreateTable);
    }

    private void upgradeTable(SQLiteDatabase database, int oldVersion) {
    }

    /**
     * A null model does nothing and opens no database.
     */
    public synchronized void saveModel(WorldNewsModel model) {
        if (model != null) {
            SQLiteDatabase database = null;
            Cursor cursor = null;
            try {
                database = dbHelper.getDatabase();
                ContentValues contentValues = new ContentValues();
                contentValues.put(idColumn, model.getMid());
                contentValues.put(orderIdColumn, model.getBillno());
                contentValues.put(bookIdColumn, model.getBid());
                contentValues.put(bookNameColumn, model.getBname());
                contentValues.put(commentIdColumn, model.getCid());
                contentValues.put(createTimeColumn, model.getCtime());
                contentValues.put(rewardNameColumn, model.getNick());
                contentValues.put(rewardAmountColumn, model.getNum());

                cursor = database.query("worldNews", new String[]{orderIdColumn},
                        orderIdColumn + "= ?", new String[]{model.getBillno()}, null, null, null);
                if (cursor != null && cursor.getCount() > 0) {
                    // A return inside try still runs finally, so on the duplicate path the cursor
                    // is closed and the helper released too.
                    return;
                }
                // insert returns -1 on failure, such as a null in a not-null column; that is
                // logged here and not thrown.
                long result = database.insert("worldNews", null, contentValues);
                if (result < 0) {
                    Logger2.error("DB", "saveAndDelRepeatMessage with Error");
                }
            } catch (Exception e) {
                Logger2.error("DB", "saveAndDelRepeatMessage with exception : " + e.getMessage());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                if (database != null) {
                    try {
                        dbHelper.release();
                    } catch (Exception e) {
                        //do nothing
                    }
                }
            }
        }
    }
    /**
     * Inserts each model whose message id is not stored yet, then trims the table. Each insert
     * stands alone with no transaction, so an exception partway leaves earlier rows saved and
     * skips the rest and the trim. A null or empty list does nothing.
     */
    public synchronized void saveModels(ArrayList<WorldNewsModel> models) {
        if (models != null && models.size() > 0) {
            SQLiteDatabase database = null;
            Cursor cursor = null;
            long result = -1;
            try {
                database = dbHelper.getDatabase();
                WorldNewsModel model;
                ContentValues values;
                for (int i = 0 ; i < models.size() ; i++) {
                    model = models.get(i);
                    values = new ContentValues();
                    values.put(idColumn, model.getMid());
                    values.put(orderIdColumn, model.getBillno());
                    values.put(bookIdColumn, model.getBid());
                    values.put(bookNameColumn, model.getBname());
                    values.put(commentIdColumn, model.getCid());
                    values.put(createTimeColumn, model.getCtime());
                    values.put(rewardNameColumn, model.getNick());
                    values.put(rewardAmountColumn, model.getNum());

                    // One cursor is reused across iterations, so the previous one is closed before
                    // the next query, and finally closes the last.
                    if (cursor != null) {
                        cursor.close();
                    }
                    // Unlike saveModel, duplicates here are checked by world_news_id, so two
                    // models with one bill number but different message ids are both stored.
                    cursor = database.query("worldNews", new String[]{idColumn},
                            idColumn + "= '" + model.getMid() + "'", null, null, null, null);
                    if (cursor != null && cursor.getCount() > 0) {
                        continue;
                    }
                    result = database.insert("worldNews", null, values);
                    if (result < 0) {
                        Logger2.error("DB", "saveAndDelRepeatMessage with Error");
                    }
                }
                // Over 100 rows, the ten with the oldest create time go. Matching is on
                // world_news_id, so any other row sharing one of those ids goes too.
                if (DatabaseUtils.queryNumEntries(database, "worldNews") > 100) {
                    // The count is checked once per call, so with distinct ids one call removes at
                    // most ten rows: 105 rows become 95, but 130 rows only fall to 120.
                    database.execSQL("delete from worldNews where world_news_id in (select world_news_id from worldNews order by world_news_create_time ASC limit 10)");
                }
            } catch (Exception e) {
                Logger2.error("DB", "saveAndDelRepeatMessage with exception : " + e.getMessage());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                if (database != null) {
                    try {
                        dbHelper.release();
                    } catch (Exception e) {
                        //do nothing
                    }
                }
            }
        }
    }
    /**
     * Reads every row, newest create time first. Cursor columns are read by index, so the order of
     * the columns array must match the setter calls below. An empty table gives an empty list; an
     * exception mid-read returns the rows read so far.
     */
    public synchronized List<WorldNewsModel> getLatestModels() {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        List<WorldNewsModel> list = new ArrayList<>();

        try {
            db = dbHelper.getDatabase();
            String[] columns = {
                    idColumn,
                    orderIdColumn,
                    bookIdColumn,
                    bookNameColumn,
                    commentIdColumn,
                    createTimeColumn,
                    rewardNameColumn,
                    rewardAmountColumn
            };
            String orderBy = createTimeColumn + " DESC";
            cursor = db.query("worldNews", columns, null, null, null, null, orderBy);
            if (cursor.moveToFirst()) {
                do {
                    WorldNewsModel model = new WorldNewsModel();
                    model.setMid(cursor.getLong(0));
                    model.setBillno(cursor.getString(1));
                    model.setBid(cursor.getLong(2));
                    model.setBname(cursor.getString(3));
                    model.setCid(cursor.getString(4));
                    model.setCtime(cursor.getLong(5));
                    model.setNick(cursor.getString(6));
                    model.setNum(cursor.getLong(7));
                    list.add(model);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Logger2.error("DB", "getLatestMessage with exception: " + e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                try {
                    dbHelper.release();
                } catch (Exception e) {
                    //do nothing
                }
            }
        }

        return list;
    }

    /**
     * Returns bill numbers of rows created strictly after lastTimestamp, newest first: 1000 leaves
     * out a row at ctime 1000 but includes one at 1001.
     */
    public synchronized List<String> getOrderIdsAfter(long lastTimestamp) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        List<String> list = new ArrayList<>();

        try {
            db = dbHelper.getDatabase();
            String[] columns = {
                    orderIdColumn
            };
            String selection = createTimeColumn + " > " + lastTimestamp;
            String orderBy = createTimeColumn + " DESC";
            cursor = db.query("worldNews", columns, selection, null, null, null, orderBy);
            if (cursor.moveToFirst()) {
                do {
                    list.add(cursor.getString(0));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Logger2.error("DB", "getLatestMessage with exception: " + e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                try {
                    dbHelper.release();
                } catch (Exception e) {
                    //do nothing
                }
            }
        }

        return list;
    }

    /**
     * A null or empty order id returns false without opening the database. true means the delete
     * statement ran, not that a row matched; every row with that bill number is removed.
     */
    public boolean deleteByOrderId(String orderId) {
        boolean res = false;
        if (!TextUtils.isEmpty(orderId)) {
            try {
                SQLiteDatabase database = dbHelper.getDatabase();
                database.execSQL("delete from worldNews where world_news_order_id = ?", new Object[]{orderId});
                res = true;
            } catch (Exception e) {
                Logger2.error("DB", "delMessage with exception : " + e.getMessage());
            } finally {
                dbHelper.release();
            }
        }
        return res;
    }

    /**
     * Only ids above zero are deleted, so rows that kept the column default of 0 can't be removed
     * here. The id is placed in the SQL as a number, and true again means only that the statement
     * ran.
     */
    public boolean deleteById(long mid) {
        boolean res = false;
        if (mid > 0) {
            try {
                SQLiteDatabase database = dbHelper.getDatabase();
                database.execSQL("delete from worldNews where world_news_id =" + mid);
                res = true;
            } catch (Exception e) {
                Logger2.error("DB", "delMessage with exception : " + e.getMessage());
            } finally {
                dbHelper.release();
            }
        }
        return res;
    }

    /** The comment ids of the news after the message id (world_news_id above it). */
    public synchronized List<String> queryCids(long lastMessageId) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        List<String> list = new ArrayList<>();
        try {
            db = dbHelper.getDatabase();
            // No order by is given, so the comment ids come back in whatever order SQLite returns;
            // moveToNext on a fresh cursor starts at the first row, and an empty result gives an
            // empty list.
            cursor = db.query("worldNews", new String[]{commentIdColumn}, idColumn + " > ?",
                    new String[]{String.valueOf(lastMessageId)}, null, null, null);
            while (cursor.moveToNext()) {
                list.add(cursor.getString(0));
            }
        } catch (Exception e) {
            Logger2.error("DB", "queryCids with exception: " + e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                dbHelper.release();
            }
        }
        return list;
    }
}
