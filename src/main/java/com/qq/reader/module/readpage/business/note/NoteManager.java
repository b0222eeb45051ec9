/*
 * Keeps one process-wide cache of server notes. A map from note id to NoteItem holds praise
 * counts, and a list of ChapterNote holds the notes of the single book last loaded. Every load
 * goes through fetch. It records the current generation and queues a NotesFetchTask. On reply it
 * filters notes by chapter, drops the reply if reset or release ran meanwhile, stores it via keep,
 * and then tells the listener. The instance lock guards the map, list, book id and generation,
 * both in the public methods and in the reply callback.
 */
package com.qq.reader.module.readpage.business.note;

import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ProtocolTaskListener;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolTask;
import com.qq.reader.common.readertask.protocol.NotesFetchTask;
import com.qq.reader.framework.mark.Mark;
import com.qq.reader.readengine.kernel.BookCore;
import com.qq.reader.readengine.model.ChapterNoteInfo;
import com.qq.reader.readengine.model.IBook;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The reader's notes as the server knows them, by note id: filled as notes are posted, read by the
 * paragraph comment list for the counts it shows beside the reader's own notes.
 */
public class NoteManager {
    /**
     * Created lazily under the class lock by getInstance, so there is at most one.
     */
    private static NoteManager instance;
    private final Map<String, NoteItem> items = new HashMap<>();

    public static synchronized NoteManager getInstance() {
        if (instance == null) {
            instance = new NoteManager();
        }
        return instance;
    }

    /** The note's item, or null when the server has told nothing of it. */
    public synchronized NoteItem getNoteItem(String uuid) {
        // A null id returns null without touching the map.
        return uuid == null ? null : items.get(uuid);
    }

    public synchronized void putNoteItem(NoteItem item) {
        // Replaces any item already stored under the same uuid.
        items.put(item.getUuid(), item);
    }

    /** The notes of the book last loaded, by chapter order, and the book they belong to. */
    private long bookId;
    private final List<ChapterNote> bookNotes = new ArrayList<>();
    /** Counts the loads; a reply of an older load (before reset) is dropped. */
    private int generation;

    public interface NoteLoadListener {
        void onLoadFailed(int chapterId);

        void onNotesLoaded(List<ChapterNote> list, int chapterId, ChapterNoteInfo chapterInfo);
    }

    public interface NoteListener {
        void onNotesLoaded(List<NoteItem> newItems);

        void onNotesChanged();
    }

    /** Drops the replies of the loads asked before. */
    public synchronized void reset() {
        // Leaves the kept notes in place; only replies to loads already in flight are ignored.
        generation++;
    }

    public synchronized void release() {
        generation++;
        // Also empties the book's list, but keeps bookId and the id map, so getNoteItem still
        // answers afterwards.
        bookNotes.clear();
    }

    /** All the reader's notes of the book (chapterCount chapters), handed on with chapter id 0. */
    public void loadNotes(long bookId, int chapterCount, int page, NoteLoadListener listener) {
        // Chapter 0 turns off the chapter filter, so every note of the book is passed on and no
        // ChapterNoteInfo is built.
        fetch(bookId, 0, listener);
    }

    /** The reader's notes of one chapter, with the chapter's note info. */
    public void loadNotes(long bookId, int chapterIndex, long chapterUuid, NoteLoadListener listener) {
        // chapterIndex becomes the chapter id that each note's startCid must equal to be kept.
        fetch(bookId, chapterIndex, listener);
    }

    private void fetch(final long bid, final int chapterId, final NoteLoadListener listener) {
        final int asked;
        synchronized (this) {
            // Read under the lock before the task is queued; comparing it on reply tells whether
            // reset or release ran in between.
            asked = generation;
        }
        TaskScheduler.getInstance().addTask(new NotesFetchTask(bid, 0, 0, 1000, new ProtocolTaskListener() {
            @Override
            public void onConnectionRecieveData(ReaderProtocolTask task, String json, long time) {
                List<ChapterNote> list = new ArrayList<>();
                JSONArray chapterJson = new JSONArray();
                try {
                    JSONArray notes = new JSONObject(json).optJSONArray("notes");
                    // A reply with no notes array skips the loop, so an empty list is delivered
                    // rather than an error.
                    for (int i = 0; notes != null && i < notes.length(); i++) {
                        ChapterNote n = new ChapterNote(notes.getJSONObject(i));
                        // Only startCid is compared. With chapterId 5, a note from chapter 5 to 6
                        // is kept, but one from 4 to 5 is not.
                        if (chapterId == 0 || n.getStartCid() == chapterId) {
                            list.add(n);
                            chapterJson.put(notes.getJSONObject(i));
                        }
                    }
                } catch (JSONException e) {
                    // A malformed reply takes the same failure path as a network error, and
                    // nothing is stored.
                    onConnectionError(task, e);
                    return;
                }
                synchronized (NoteManager.this) {
                    // A stale reply is dropped silently: the listener hears neither success nor
                    // failure.
                    if (asked != generation) {
                        return;
                    }
                    // Stored while the lock is still held, so a reset cannot slip between the
                    // generation check and the write.
                    keep(bid, list, chapterId);
                }
                // The listener runs outside the lock. A chapter with no notes gets "" as its info
                // text rather than an empty JSON array.
                listener.onNotesLoaded(list, chapterId,
                        chapterId == 0 ? null : new ChapterNoteInfo(chapterId, list.isEmpty() ? "" : chapterJson.toString()));
            }

            @Override
            public void onConnectionError(ReaderProtocolTask task, Exception e) {
                listener.onLoadFailed(chapterId);
            }
        }));
    }

    private void keep(long bid, List<ChapterNote> list, int chapterId) {
        // Switching books discards the previous book's list first, so the list never mixes books.
        if (bid != bookId) {
            bookId = bid;
            bookNotes.clear();
        }
        // A whole-book load replaces the list. A chapter load replaces only the notes starting in
        // that chapter, walking backward so removals do not shift the indexes still to visit.
        if (chapterId == 0) {
            bookNotes.clear();
        } else {
            for (int i = bookNotes.size() - 1; i >= 0; i--) {
                if (bookNotes.get(i).getStartCid() == chapterId) {
                    bookNotes.remove(i);
                }
            }
        }
        bookNotes.addAll(list);
        // Each fetched note gets a new item with the server's praise count, replacing any item an
        // earlier post put under that id.
        for (ChapterNote n : list) {
            NoteItem item = new NoteItem(n.getId());
            item.setAgreeCount(n.getAgree());
            items.put(n.getId(), item);
        }
    }

    /** The reader's notes of the book from the server; the listener gets their items. */
    public void loadNotes(long bookId, String bookPath, final NoteListener listener) {
        if (bookId <= 0) {
            // A non-positive id skips the server and answers at once with an empty list.
            listener.onNotesLoaded(new ArrayList<NoteItem>());
            return;
        }
        // A failed or stale load calls nothing on the NoteListener.
        fetch(bookId, 0, new NoteLoadListener() {
            @Override
            public void onLoadFailed(int chapterId) {
            }

            @Override
            public void onNotesLoaded(List<ChapterNote> list, int chapterId, ChapterNoteInfo chapterInfo) {
                List<NoteItem> newItems = new ArrayList<>();
                for (ChapterNote n : list) {
                    // Reads the map that keep filled just before the listener ran, so each item
                    // carries that note's praise count. Notes sharing an id map to the same item.
                    newItems.add(getNoteItem(n.getId()));
                }
                listener.onNotesLoaded(newItems);
            }
        });
    }

    /** How many notes of the book are kept; the book's contents go with it for mapping them to pages. */
    public synchronized int loadNotes(BookCore core, IBook book, Mark[] chapterMarks, int mode) {
        // Only the book last fetched answers; a null or different book gives 0 and its marks are
        // not set.
        if (book == null || book.getBookNetId() != bookId) {
            return 0;
        }
        if (chapterMarks != null) {
            book.setChapterMarks(chapterMarks);
        }
        // The count covers every kept note of the book, whatever chapters the marks span.
        return bookNotes.size();
    }

    public void attachNotes(BookCore core, IBook book, Mark[] chapterMarks, int mode) {
        // Does the same work as loadNotes and discards the count.
        loadNotes(core, book, chapterMarks, mode);
    }

    /** Puts the kept notes of the book in reading order (chapter, then offset). */
    public synchronized void updateNotes(String bookPath, long bookId, int source, int mode) {
        // A different book's id leaves the list untouched.
        if (bookId != this.bookId) {
            return;
        }
        java.util.Collections.sort(bookNotes, new java.util.Comparator<ChapterNote>() {
            @Override
            public int compare(ChapterNote a, ChapterNote b) {
                // Example: notes at (2, 80), (1, 500) and (2, 10) sort to (1, 500), (2, 10), (2,
                // 80). Collections.sort is stable, so notes at equal positions keep their order.
                return a.getStartCid() != b.getStartCid() ? Integer.compare(a.getStartCid(), b.getStartCid())
                        : Long.compare(a.getStartOffset(), b.getStartOffset());
            }
        });
    }
}
