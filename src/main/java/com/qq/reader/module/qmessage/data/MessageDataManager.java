/*
 * Stores message cards as rows in a local SQLite table keyed by message id, one write or delete at
 * a time. Both methods lock the single instance, open the database through DbOpenHelper and
 * release it in finally, so every call is paired even when SQLite throws.
 */
package com.qq.reader.module.qmessage.data;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.qq.reader.common.db.DbOpenHelper;
import com.qq.reader.common.monitor.Logger2;
import com.qq.reader.module.qmessage.data.impl.MessageBaseCard;

/**
 * The user's messages kept on the device (table "messages": id, time and the message's JSON), so
 * the message list shows them before the server answers. Called off the main thread.
 */
public class MessageDataManager {
    private static final MessageDataManager INSTANCE = new MessageDataManager();

    private final DbOpenHelper mHelper = DbOpenHelper.of("qmessage.db",
            "create table if not exists messages (id long primary key, time long default 0, json text not null)", 1);

    public static MessageDataManager getInstance() {
        return INSTANCE;
    }

    /** Keeps (or replaces) the card's message. */
    public synchronized void addMessage(MessageBaseCard card) {
        // A card whose JSON was never parsed has nothing to store and is skipped.
        Object json = card.getOrginCardJsonOjb();
        if (json == null) {
            return;
        }
        try {
            ContentValues values = new ContentValues();
            values.put("id", card.getMessageId());
            values.put("time", card.getMessageTime());
            values.put("json", json.toString());
            // CONFLICT_REPLACE replaces any row with the same id, so saving a message twice keeps
            // one up-to-date row.
            mHelper.getDatabase().insertWithOnConflict("messages", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {
            // Failures are logged and swallowed; the caller is never told the write failed.
            Logger2.error("DB", "addMessage: " + e.getMessage());
        } finally {
            mHelper.release();
        }
    }

    public synchronized void deleteMessage(long id) {
        try {
            // An id with no row deletes nothing and raises nothing.
            mHelper.getDatabase().delete("messages", "id = ?", new String[]{String.valueOf(id)});
        } catch (Exception e) {
            Logger2.error("DB", "deleteMessage: " + e.getMessage());
        } finally {
            mHelper.release();
        }
    }
}
