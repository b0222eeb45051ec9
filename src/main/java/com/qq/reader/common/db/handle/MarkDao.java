/*
 * Keeps every mark in one SQLite table, where the type column tells the kind of row: bookmarks
 * (Mark.TYPE_USER), table-of-contents rows (TYPE_CHAPTER), and for any other type the shelf mark
 * of a book. All three kinds share the key column, so deleting by key alone takes a book's shelf
 * mark, bookmarks and contents together, while shelf queries always exclude the other two types.
 * values and read map a Mark to a row and back, and query runs a filter through read. Changed
 * marks can also be staged and then written by row id in one transaction through commit.
 */
package com.qq.reader.common.db.handle;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.qq.reader.ReaderApplication;
import com.qq.reader.common.db.DbOpenHelper;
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
    /**
     * Rows of a local book's table of contents: one mark per chapter (its start and title). A type
     * no shelf mark has (8 is an audio book, 9 a comic).
     */
    public static final int TYPE_CHAPTER = 6;
    /**
     * TYPE_CHAPTER as text, for the selection arguments that exclude or pick contents rows.
     */
    private static final String CHAPTER = String.valueOf(TYPE_CHAPTER);
    private static MarkDao instance;
    private final SQLiteDatabase db;

    private final Context context;

    private MarkDao(Context context) {
        this.context = context;
        db = DbOpenHelper.of(DB_NAME, "CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, key TEXT, type INTEGER,"
                + " bookname TEXT, author TEXT, bookid INTEGER, encoding INTEGER, startpoint INTEGER,"
                + " startpointstr TEXT, length INTEGER, lastread INTEGER, descr TEXT, percent TEXT,"
                + " chapterid INTEGER, chapteroffset INTEGER, downloadurl TEXT, private INTEGER, synbook INTEGER,"
                + " pagebytes INTEGER, pageindex INTEGER, pagefont REAL, vipend TEXT, finished INTEGER,"
                + " lastchapter TEXT, updatechapter TEXT, updatetime INTEGER)", 1).getDatabase();
    }

    /** One store per application (a new application, as in each test, opens its own). */
    public static synchronized MarkDao getInstance() {
        if (instance == null || instance.context != ReaderApplication.getApplicationImp()) {
            instance = new MarkDao(ReaderApplication.getApplicationImp());
        }
        return instance;
    }

    /**
     * Every column but _id is mapped. chapterid and chapteroffset are filled only for a UserMark
     * and are left out otherwise, so an update from another kind of mark leaves those columns as
     * they were.
     */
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
        v.put("private", m.getPrivateProperty());
        v.put("synbook", m.getSynBook());
        v.put("pagebytes", m.getTurePageBytes());
        v.put("pageindex", m.getTurePageCurIndex());
        v.put("pagefont", m.getTurePageFont());
        v.put("vipend", m.getVipEndTime());
        v.put("finished", m.getFinished());
        v.put("lastchapter", m.getLastReadChapterName());
        v.put("updatechapter", m.getLastUpdateChapter());
        v.put("updatetime", m.getLastUpdateTime());
        if (m instanceof UserMark) {
            v.put("chapterid", ((UserMark) m).getChapterId());
            v.put("chapteroffset", ((UserMark) m).getChapterOffset());
        }
        return v;
    }

    /**
     * Picks the Mark class from the type column: a UserMark with its chapter and offset, a
     * LocalMark for contents and for other shelf types, or a DownloadMark built from its download
     * url. The shared columns are then set on whichever mark was made.
     */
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
        } else if (type == TYPE_CHAPTER) {
            m = new LocalMark(name, key, length, TYPE_CHAPTER, false);
            m.setStartPoint(start);
            m.setDescriptionStr(c.getString(c.getColumnIndexOrThrow("descr")));
        } else if (type == DownloadMark.TYPE_DOWNLOAD) {
            // A download mark takes no start point or description from the row.
            m = new DownloadMark(name, key, length, c.getString(c.getColumnIndexOrThrow("downloadurl")));
        } else {
            m = new LocalMark(name, key, length, type, false);
            m.setStartPoint(start);
            m.setDescriptionStr(c.getString(c.getColumnIndexOrThrow("descr")));
        }
        // The row id is kept so that commit can later write the mark back over this very row.
        m.setRowId(c.getLong(c.getColumnIndexOrThrow("_id")));
        m.setAuthor(c.getString(c.getColumnIndexOrThrow("author")));
        m.setBookId(c.getLong(c.getColumnIndexOrThrow("bookid")));
        m.setEncoding(c.getInt(c.getColumnIndexOrThrow("encoding")));
        m.setStarPointStr(c.getString(c.getColumnIndexOrThrow("startpointstr")));
        m.setLastReadTime(c.getLong(c.getColumnIndexOrThrow("lastread")));
        m.setPercentStr(c.getString(c.getColumnIndexOrThrow("percent")));
        m.setDownloadUrl(c.getString(c.getColumnIndexOrThrow("downloadurl")));
        m.setPrivateProperty(c.getInt(c.getColumnIndexOrThrow("private")));
        m.setSynBook(c.getInt(c.getColumnIndexOrThrow("synbook")));
        m.setTurePageBytes(c.getLong(c.getColumnIndexOrThrow("pagebytes")));
        m.setTurePageCurIndex(c.getInt(c.getColumnIndexOrThrow("pageindex")));
        m.setTurePageFont(c.getFloat(c.getColumnIndexOrThrow("pagefont")));
        m.setVipEndTime(c.getString(c.getColumnIndexOrThrow("vipend")));
        m.setFinished(c.getInt(c.getColumnIndexOrThrow("finished")));
        m.setLastReadChapterName(c.getString(c.getColumnIndexOrThrow("lastchapter")));
        m.setLastUpdateChapter(c.getString(c.getColumnIndexOrThrow("updatechapter")));
        m.setLastUpdateTime(c.getLong(c.getColumnIndexOrThrow("updatetime")));
        return m;
    }

    private List<Mark> query(String where, String[] args, String order) {
        List<Mark> list = new ArrayList<>();
        // No projection is given, so every column is fetched, since read needs them all.
        Cursor c = db.query(TABLE, null, where, args, null, null, order);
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
        // Bookmarks and contents rows share the book's key, so both types are excluded. Without
        // byPath, the key may also match the net id column of a downloaded book. The first
        // matching row is returned.
        List<Mark> l = byPath
                ? query("key = ? AND type <> ? AND type <> ?", new String[]{key, String.valueOf(Mark.TYPE_USER), CHAPTER}, null)
                : query("(key = ? OR bookid = ?) AND type <> ? AND type <> ?", new String[]{key, key, String.valueOf(Mark.TYPE_USER), CHAPTER}, null);
        return l.isEmpty() ? null : l.get(0);
    }

    /** Adds the book to the shelf, or updates its shelf entry (place, time read). */
    public synchronized boolean saveMark(Mark mark, boolean updateTime) {
        // Shelf rows are found by key, so a mark without one is refused.
        if (mark == null || mark.getId() == null) {
            return false;
        }
        if (updateTime) {
            // Setting the time to now puts the mark first in getAllMarks, which sorts by last read
            // time.
            mark.setLastReadTime(System.currentTimeMillis());
        }
        ContentValues v = values(mark);
        // Only the book's shelf row is updated. When none exists, the mark is inserted and takes
        // the new row id; true is returned in both cases.
        int n = db.update(TABLE, v, "key = ? AND type <> ? AND type <> ?", new String[]{mark.getId(), String.valueOf(Mark.TYPE_USER), CHAPTER});
        if (n == 0) {
            mark.setRowId(db.insert(TABLE, null, v));
        }
        return true;
    }

    /** Puts a book on the shelf (a bookmark goes to its book's list). */
    public synchronized boolean addMark(Mark mark) {
        if (mark instanceof UserMark) {
            // The cast makes overload resolution pick addMark(UserMark), so a bookmark is added to
            // its book's list with the duplicate check instead of overwriting the shelf row.
            return addMark((UserMark) mark);
        }
        return saveMark(mark, false);
    }

    /** Stores a shelf mark's new place; updateTime also moves it to the front of the shelf. */
    public synchronized boolean updateMark(Mark mark, boolean updateTime) {
        return saveMark(mark, updateTime);
    }

    /** The shelf mark whose key, or net id, is this (a downloaded book keeps its net id). */
    public synchronized Mark getMarkByKey(String key) {
        return getMark(key, false);
    }

    public synchronized Mark getMarkById(String id) {
        return getMark(id, false);
    }

    /** The shelf: every book's mark, the one read last first. */
    public synchronized List<Mark> getAllMarks() {
        // Marks with the same last read time fall back to the newest row first.
        return query("type <> ? AND type <> ?", new String[]{String.valueOf(Mark.TYPE_USER), CHAPTER}, "lastread DESC, _id DESC");
    }

    /** The marks of the book at path: its shelf mark, none when it is not on the shelf. */
    public synchronized Mark[] getMarks(String path) {
        Mark m = getMark(path, true);
        return m == null ? null : new Mark[]{m};
    }

    public synchronized Mark[] loadMarks(String path, boolean refresh) {
        Mark[] marks = getMarks(path);
        // Where getMarks gives null, this gives an empty array.
        return marks == null ? new Mark[0] : marks;
    }

    public synchronized boolean removeMark(String key) {
        // Deletes every row under the key: the shelf mark, the book's bookmarks and its contents
        // rows.
        return db.delete(TABLE, "key = ?", new String[]{key}) > 0;
    }

    /** The bookmarks of the book at path, in reading order. */
    public synchronized List<UserMark> getBookMarks(String path) {
        List<UserMark> list = new ArrayList<>();
        for (Mark m : query("key = ? AND type = ?", new String[]{path, String.valueOf(Mark.TYPE_USER)}, "startpoint ASC")) {
            // read always builds TYPE_USER rows as UserMark, so the cast holds.
            list.add((UserMark) m);
        }
        return list;
    }

    public synchronized boolean hasMark(UserMark mark) {
        // A bookmark is identified by its key and start point, so two bookmarks at the same place
        // of one book count as one.
        return !query("key = ? AND type = ? AND startpoint = ?",
                new String[]{mark.getId(), String.valueOf(Mark.TYPE_USER), String.valueOf(mark.getStartPoint())}, null).isEmpty();
    }

    public synchronized boolean addMark(UserMark mark) {
        if (hasMark(mark)) {
            return false;
        }
        // insert gives -1 when the row could not be written, which makes the result false.
        mark.setRowId(db.insert(TABLE, null, values(mark)));
        return mark.getRowId() >= 0;
    }

    public synchronized boolean deleteMark(UserMark mark) {
        return db.delete(TABLE, "key = ? AND type = ? AND startpoint = ?",
                new String[]{mark.getId(), String.valueOf(Mark.TYPE_USER), String.valueOf(mark.getStartPoint())}) > 0;
    }

    /** The shelf mark of the book with this net id, null when it is not on the shelf. */
    public synchronized Mark getMarkByBookId(String bookId) {
        // Unlike getMark, this matches the net id column only.
        List<Mark> l = query("bookid = ? AND type <> ? AND type <> ?", new String[]{bookId, String.valueOf(Mark.TYPE_USER), CHAPTER}, null);
        return l.isEmpty() ? null : l.get(0);
    }

    /**
     * Marks waiting for commit. Both updateMarks overloads fill it, and only a successful commit
     * empties it.
     */
    private final List<Mark> stagedMarks = new ArrayList<>();
    /**
     * Store books whose removal failed, held until getPendingMarks hands them out.
     */
    private final ArrayList<Mark> pendingNetMarks = new ArrayList<>();

    /** Stages changed marks (their key may have changed too); {@link #commit()} writes them. */
    public synchronized void updateMarks(List<Mark> marks) {
        stagedMarks.addAll(marks);
    }

    /** Writes the staged marks, each over its own row, in one transaction. */
    public synchronized boolean commit() {
        db.beginTransaction();
        try {
            for (Mark m : stagedMarks) {
                // Each staged mark is written by its row id rather than its key, so a mark whose
                // key changed still lands on its own row.
                db.update(TABLE, values(m), "_id = ?", new String[]{String.valueOf(m.getRowId())});
            }
            db.setTransactionSuccessful();
            // If an update throws, the transaction rolls back and the staged marks stay for the
            // next commit.
            stagedMarks.clear();
            return true;
        } finally {
            db.endTransaction();
        }
    }

    /** Takes the books off the shelf; their bookmarks stay (see {@link #removeMarkFiles}). */
    public synchronized boolean removeMarks(List<Mark> marks) {
        db.beginTransaction();
        try {
            for (Mark m : marks) {
                db.delete(TABLE, "key = ? AND type <> ? AND type <> ?", new String[]{m.getId(), String.valueOf(Mark.TYPE_USER), CHAPTER});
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
                // contains relies on Mark.equals, so a mark already pending is not added twice.
                if (!pendingNetMarks.contains(m)) {
                    pendingNetMarks.add(m);
                }
            }
        }
        return removed;
    }

    /** The store's books whose removal failed before; handing them out clears the list. */
    public synchronized ArrayList<Mark> getPendingMarks() {
        // A copy is handed out so the caller owns it, while the pending list starts over empty.
        ArrayList<Mark> pending = new ArrayList<>(pendingNetMarks);
        pendingNetMarks.clear();
        return pending;
    }

    /** Drops the bookmarks kept for these books, for when their files go too. */
    public synchronized void removeMarkFiles(List<Mark> marks) {
        for (Mark m : marks) {
            // Only bookmark rows are deleted; the shelf mark and the contents rows stay.
            db.delete(TABLE, "key = ? AND type = ?", new String[]{m.getId(), String.valueOf(Mark.TYPE_USER)});
        }
    }

    /** Takes the book off the shelf; keepBookmarks false drops its bookmarks and contents too. */
    public synchronized boolean removeMark(String key, boolean keepBookmarks) {
        if (!keepBookmarks) {
            return removeMark(key);
        }
        return db.delete(TABLE, "key = ? AND type <> ? AND type <> ?",
                new String[]{key, String.valueOf(Mark.TYPE_USER), CHAPTER}) > 0;
    }

    /** Writes these marks (read from the store) over their rows at once. */
    public synchronized boolean updateMarks(Mark[] marks) {
        // The array joins any marks staged before, and the one commit writes them all.
        stagedMarks.addAll(java.util.Arrays.asList(marks));
        return commit();
    }

    public synchronized Mark getMarkByBookId(long bookId) {
        return getMarkByBookId(String.valueOf(bookId));
    }

    /**
     * Moves every mark kept for the book with this net id (shelf, bookmarks) to its new file; a
     * server book's shelf mark (type 4) then stands for that local file (type 1).
     */
    public synchronized void updateBookPath(long bookId, String path) {
        ContentValues v = new ContentValues();
        v.put("key", path);
        // The first update matches the net id alone, so every row of the book moves to the new
        // key, bookmarks and contents included.
        db.update(TABLE, v, "bookid = ?", new String[]{String.valueOf(bookId)});
        // v still holds the new key, so the second update sets key and type together on the rows
        // still of type 4.
        v.put("type", Mark.TYPE_LOCAL);
        db.update(TABLE, v, "bookid = ? AND type = ?", new String[]{String.valueOf(bookId), "4"});
    }

    /** Sets whether the book with this net id is read privately (1) or not (0). */
    public synchronized void updatePrivateProperty(String bookId, int value) {
        ContentValues v = new ContentValues();
        v.put("private", value);
        // Only shelf rows change; bookmarks and contents keep their value.
        db.update(TABLE, v, "bookid = ? AND type <> ? AND type <> ?",
                new String[]{bookId, String.valueOf(Mark.TYPE_USER), CHAPTER});
    }

    /** Sets whether the shelf mark of the book at key has its progress synced with the cloud. */
    public synchronized void setSynced(String key, boolean synced) {
        ContentValues v = new ContentValues();
        v.put("synbook", synced ? 1 : 0);
        db.update(TABLE, v, "key = ? AND type <> ? AND type <> ?",
                new String[]{key, String.valueOf(Mark.TYPE_USER), CHAPTER});
    }

    /** The table of contents kept for the local book at path, null when none is kept. */
    public synchronized Mark[] queryMarks(String path) {
        // Ordered by start point, so the chapters come back in the order they stand in the file.
        List<Mark> l = query("key = ? AND type = ?", new String[]{path, CHAPTER}, "startpoint ASC");
        return l.isEmpty() ? null : l.toArray(new Mark[0]);
    }

    /** Keeps the table of contents of the local book at path in place of the one kept before. */
    public synchronized void saveChapterMarks(String path, Mark[] marks) {
        db.beginTransaction();
        try {
            // The delete and the inserts share a transaction, so the old contents are replaced
            // whole or not at all. An empty array leaves the book with none, and queryMarks then
            // gives null.
            db.delete(TABLE, "key = ? AND type = ?", new String[]{path, CHAPTER});
            for (Mark m : marks) {
                ContentValues v = values(m);
                // The key and type are forced after values(), so every row files under this path
                // as contents, whatever the mark itself carried.
                v.put("key", path);
                v.put("type", TYPE_CHAPTER);
                db.insert(TABLE, null, v);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Drops the table of contents kept for the book at key (it is parsed again on open). */
    public synchronized void clearChapterCache(String key) {
        db.delete(TABLE, "key = ? AND type = ?", new String[]{key, CHAPTER});
    }

    /**
     * Drops what was kept of the book's layout: the paging state of its shelf mark, and for a
     * book of the store the chapter files kept on the device.
     */
    public synchronized void clearBookCache(long bookId, String key) {
        ContentValues v = new ContentValues();
        // Zeroing the page bytes, index and font resets the saved paging of the shelf row only.
        v.put("pagebytes", 0);
        v.put("pageindex", 0);
        v.put("pagefont", 0f);
        db.update(TABLE, v, "key = ? AND type <> ? AND type <> ?",
                new String[]{key, String.valueOf(Mark.TYPE_USER), CHAPTER});
        if (bookId > 0) {
            // The folder of chapter 0's file is taken as the book's chapter folder, and every file
            // in it is deleted.
            java.io.File dir = new java.io.File(com.qq.reader.cservice.onlineread.OnlineReadService
                    .getChapterPath(String.valueOf(bookId), 0)).getParentFile();
            // A missing folder gives no list, so nothing is deleted.
            java.io.File[] files = dir == null ? null : dir.listFiles();
            if (files != null) {
                for (java.io.File f : files) {
                    f.delete();
                }
            }
        }
    }

    /** Tells the shelf that its marks changed (it reloads them). */
    public void refreshMarks() {
        // A local broadcast reaches receivers in this process only.
        android.support.v4.content.LocalBroadcastManager.getInstance(context)
                .sendBroadcast(new android.content.Intent(ACTION_MARKS_CHANGED));
    }

    public static final String ACTION_MARKS_CHANGED = "com.qq.reader.marks.changed";

    /**
     * Bookmarks the chapter of a book read from the server (the bookmark holds the chapter and its
     * title); notify: the handler hears {@link #MSG_BOOKMARK_ADDED} once it is kept.
     */
    public boolean addBookmark(String bookName, String bookId, int chapterId, String chapterTitle, boolean notify,
            android.os.Handler handler) {
        UserMark mark = new UserMark(bookName, bookId, 0, 0, chapterTitle);
        mark.setChapterId(chapterId);
        try {
            // A net id that is not a number leaves the bookmark with net id 0.
            mark.setBookId(Long.parseLong(bookId));
        } catch (NumberFormatException e) {
            mark.setBookId(0);
        }
        // The start point is the chapter id, so hasMark treats a second bookmark on the same
        // chapter as a duplicate and addMark returns false.
        mark.setStartPoint(chapterId);
        boolean added = addMark(mark);
        if (notify && handler != null) {
            // arg1 is 1 when the bookmark was kept and 0 when not; arg2 is the chapter id.
            handler.obtainMessage(MSG_BOOKMARK_ADDED, added ? 1 : 0, chapterId).sendToTarget();
        }
        return added;
    }

    public static final int MSG_BOOKMARK_ADDED = 1272;
}
