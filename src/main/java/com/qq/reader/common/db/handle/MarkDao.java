package com.qq.reader.common.db.handle;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.qq.reader.ReaderApplication;
import com.qq.reader.framework.mark.DownloadMark;
import com.qq.reader.framework.mark.LocalMark;
import com.qq.reader.framework.mark.Mark;
import com.qq.reader.framework.mark.UserMark;

import java.util.ArrayList;
import java.util.List;

/**
 * The store of marks: the shelf (one LocalMark per book, with the place its reader left it) and
 * the bookmarks (UserMarks) of each book.
 */
public class MarkDao {
    private static final String DB_NAME = "marks.db";
    private static final String TABLE = "marks";
    private static MarkDao instance;
    private final Helper helper;

    private final Context context;

    private MarkDao(Context context) {
        this.context = context;
        helper = new Helper(context);
    }

    /** One store per application (a new application, as in each test, opens its own). */
    public static synchronized MarkDao getInstance() {
        if (instance == null || instance.context != ReaderApplication.getApplicationImp()) {
            instance = new MarkDao(ReaderApplication.getApplicationImp());
        }
        return instance;
    }

    private static class Helper extends SQLiteOpenHelper {
        Helper(Context context) {
            super(context, DB_NAME, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, key TEXT, type INTEGER,"
                    + " bookname TEXT, author TEXT, bookid INTEGER, encoding INTEGER, startpoint INTEGER,"
                    + " startpointstr TEXT, length INTEGER, lastread INTEGER, descr TEXT, percent TEXT,"
                    + " chapterid INTEGER, chapteroffset INTEGER, downloadurl TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    private ContentValues values(Mark m) {
        ContentValues v = new ContentValues();
        v.put("key", m.getId());
        v.put("type", m.getType());
        v.put("bookname", m.getBookName());
        v.put("author", m.getAuthor());
        v.put("bookid", m.getBookId());
        v.put("encoding", m.getEncoding());
        v.put("startpoint", m.getStartPoint());
        v.put("startpointstr", m.getStarPointStr());
        v.put("length", m.getLength());
        v.put("lastread", m.getLastReadTime());
        v.put("descr", m.getDescriptionStr());
        v.put("percent", m.getPercentStr());
        v.put("downloadurl", m.getDownloadUrl());
        if (m instanceof UserMark) {
            v.put("chapterid", ((UserMark) m).getChapterId());
            v.put("chapteroffset", ((UserMark) m).getChapterOffset());
        }
        return v;
    }

    private Mark read(Cursor c) {
        int type = c.getInt(c.getColumnIndexOrThrow("type"));
        String key = c.getString(c.getColumnIndexOrThrow("key"));
        String name = c.getString(c.getColumnIndexOrThrow("bookname"));
        long length = c.getLong(c.getColumnIndexOrThrow("length"));
        long start = c.getLong(c.getColumnIndexOrThrow("startpoint"));
        Mark m;
        if (type == Mark.TYPE_USER) {
            UserMark u = new UserMark(name, key, length, start, c.getString(c.getColumnIndexOrThrow("descr")));
            u.setChapterId(c.getInt(c.getColumnIndexOrThrow("chapterid")));
            u.setChapterOffset(c.getLong(c.getColumnIndexOrThrow("chapteroffset")));
            m = u;
        } else if (type == DownloadMark.TYPE_DOWNLOAD) {
            m = new DownloadMark(name, key, length, c.getString(c.getColumnIndexOrThrow("downloadurl")));
        } else {
            m = new LocalMark(name, key, length, type, false);
            m.setStartPoint(start);
            m.setDescriptionStr(c.getString(c.getColumnIndexOrThrow("descr")));
        }
        m.setRowId(c.getLong(c.getColumnIndexOrThrow("_id")));
        m.setAuthor(c.getString(c.getColumnIndexOrThrow("author")));
        m.setBookId(c.getLong(c.getColumnIndexOrThrow("bookid")));
        m.setEncoding(c.getInt(c.getColumnIndexOrThrow("encoding")));
        m.setStarPointStr(c.getString(c.getColumnIndexOrThrow("startpointstr")));
        m.setLastReadTime(c.getLong(c.getColumnIndexOrThrow("lastread")));
        m.setPercentStr(c.getString(c.getColumnIndexOrThrow("percent")));
        m.setDownloadUrl(c.getString(c.getColumnIndexOrThrow("downloadurl")));
        return m;
    }

    private List<Mark> query(String where, String[] args, String order) {
        List<Mark> list = new ArrayList<>();
        Cursor c = helper.getReadableDatabase().query(TABLE, null, where, args, null, null, order);
        try {
            while (c.moveToNext()) {
                list.add(read(c));
            }
        } finally {
            c.close();
        }
        return list;
    }

    /**
     * The shelf mark of a book. byPath: key is the book's path (or online key); otherwise the key
     * may also be its net id.
     */
    public synchronized Mark getMark(String key, boolean byPath) {
        if (key == null) {
            return null;
        }
        List<Mark> l = byPath
                ? query("key = ? AND type <> ?", new String[]{key, String.valueOf(Mark.TYPE_USER)}, null)
                : query("(key = ? OR bookid = ?) AND type <> ?", new String[]{key, key, String.valueOf(Mark.TYPE_USER)}, null);
        return l.isEmpty() ? null : l.get(0);
    }

    /** Adds the book to the shelf, or updates its shelf entry (place, time read). */
    public synchronized boolean saveMark(Mark mark, boolean updateTime) {
        if (mark == null || mark.getId() == null) {
            return false;
        }
        if (updateTime) {
            mark.setLastReadTime(System.currentTimeMillis());
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues v = values(mark);
        int n = db.update(TABLE, v, "key = ? AND type <> ?", new String[]{mark.getId(), String.valueOf(Mark.TYPE_USER)});
        if (n == 0) {
            mark.setRowId(db.insert(TABLE, null, v));
        }
        return true;
    }

    /** Puts a book on the shelf (a bookmark goes to its book's list). */
    public synchronized boolean addMark(Mark mark) {
        if (mark instanceof UserMark) {
            return addMark((UserMark) mark);
        }
        return saveMark(mark, false);
    }

    /** Stores a shelf mark's new place; updateTime also moves it to the front of the shelf. */
    public synchronized boolean updateMark(Mark mark, boolean updateTime) {
        return saveMark(mark, updateTime);
    }

    public synchronized Mark getMarkByKey(String key) {
        return getMark(key, true);
    }

    public synchronized Mark getMarkById(String id) {
        return getMark(id, false);
    }

    /** The shelf: every book's mark, the one read last first. */
    public synchronized List<Mark> getAllMarks() {
        return query("type <> ?", new String[]{String.valueOf(Mark.TYPE_USER)}, "lastread DESC, _id DESC");
    }

    /** The marks of the book at path: its shelf mark, none when it is not on the shelf. */
    public synchronized Mark[] getMarks(String path) {
        Mark m = getMark(path, true);
        return m == null ? null : new Mark[]{m};
    }

    public synchronized Mark[] loadMarks(String path, boolean refresh) {
        Mark[] marks = getMarks(path);
        return marks == null ? new Mark[0] : marks;
    }

    public synchronized boolean removeMark(String key) {
        return helper.getWritableDatabase().delete(TABLE, "key = ?", new String[]{key}) > 0;
    }

    /** The bookmarks of the book at path, in reading order. */
    public synchronized List<UserMark> getBookMarks(String path) {
        List<UserMark> list = new ArrayList<>();
        for (Mark m : query("key = ? AND type = ?", new String[]{path, String.valueOf(Mark.TYPE_USER)}, "startpoint ASC")) {
            list.add((UserMark) m);
        }
        return list;
    }

    public synchronized boolean hasMark(UserMark mark) {
        return !query("key = ? AND type = ? AND startpoint = ?",
                new String[]{mark.getId(), String.valueOf(Mark.TYPE_USER), String.valueOf(mark.getStartPoint())}, null).isEmpty();
    }

    public synchronized boolean addMark(UserMark mark) {
        if (hasMark(mark)) {
            return false;
        }
        mark.setRowId(helper.getWritableDatabase().insert(TABLE, null, values(mark)));
        return mark.getRowId() >= 0;
    }

    public synchronized boolean deleteMark(UserMark mark) {
        return helper.getWritableDatabase().delete(TABLE, "key = ? AND type = ? AND startpoint = ?",
                new String[]{mark.getId(), String.valueOf(Mark.TYPE_USER), String.valueOf(mark.getStartPoint())}) > 0;
    }

    /** The shelf mark of the book with this net id, null when it is not on the shelf. */
    public synchronized Mark getMarkByBookId(String bookId) {
        List<Mark> l = query("bookid = ? AND type <> ?", new String[]{bookId, String.valueOf(Mark.TYPE_USER)}, null);
        return l.isEmpty() ? null : l.get(0);
    }

    private final List<Mark> stagedMarks = new ArrayList<>();
    private final ArrayList<Mark> pendingNetMarks = new ArrayList<>();

    /** Stages changed marks (their key may have changed too); {@link #commit()} writes them. */
    public synchronized void updateMarks(List<Mark> marks) {
        stagedMarks.addAll(marks);
    }

    /** Writes the staged marks, each over its own row, in one transaction. */
    public synchronized boolean commit() {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (Mark m : stagedMarks) {
                db.update(TABLE, values(m), "_id = ?", new String[]{String.valueOf(m.getRowId())});
            }
            db.setTransactionSuccessful();
            stagedMarks.clear();
            return true;
        } finally {
            db.endTransaction();
        }
    }

    /** Takes the books off the shelf; their bookmarks stay (see {@link #removeMarkFiles}). */
    public synchronized boolean removeMarks(List<Mark> marks) {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (Mark m : marks) {
                db.delete(TABLE, "key = ? AND type <> ?", new String[]{m.getId(), String.valueOf(Mark.TYPE_USER)});
            }
            db.setTransactionSuccessful();
            return true;
        } catch (RuntimeException e) {
            return false;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Takes books of the store off the shelf. When that fails they are kept as pending and handed
     * out by {@link #getPendingMarks()}, so the next deletion takes them along.
     */
    public synchronized boolean removeNetMarks(List<Mark> marks) {
        boolean removed = removeMarks(marks);
        if (!removed) {
            for (Mark m : marks) {
                if (!pendingNetMarks.contains(m)) {
                    pendingNetMarks.add(m);
                }
            }
        }
        return removed;
    }

    /** The store's books whose removal failed before; handing them out clears the list. */
    public synchronized ArrayList<Mark> getPendingMarks() {
        ArrayList<Mark> pending = new ArrayList<>(pendingNetMarks);
        pendingNetMarks.clear();
        return pending;
    }

    /** Drops the bookmarks kept for these books, for when their files go too. */
    public synchronized void removeMarkFiles(List<Mark> marks) {
        SQLiteDatabase db = helper.getWritableDatabase();
        for (Mark m : marks) {
            db.delete(TABLE, "key = ? AND type = ?", new String[]{m.getId(), String.valueOf(Mark.TYPE_USER)});
        }
    }
}
