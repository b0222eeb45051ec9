/*
 * Keeps three kinds of list: notes added one at a time, the raw loaded lists of the book and the
 * chapter, and BookNote copies built from the chapter's list; getShownNotes merges the first and
 * the last. The enabled and visible flags are set apart, and both must be true for isShown.
 */
package com.qq.reader.module.readpage.readerui;

import com.qq.reader.module.readpage.business.note.ChapterNote;
import com.qq.reader.readengine.model.BookNote;

import java.util.ArrayList;
import java.util.List;

/**
 * The reader's notes over the page: the notes marked on the text (underlined where they lie), the
 * notes of the chapter as loaded, and whether notes are on and shown.
 */
public class NoteLayer {
    private final List<BookNote> notes = new ArrayList<>();
    private final List<Object> allNotes = new ArrayList<>();
    private final List<Object> chapterNotes = new ArrayList<>();
    /** The chapter's loaded notes as the page underlines them. */
    private final List<BookNote> loaded = new ArrayList<>();
    private boolean enabled = true;
    private boolean visible = true;

    public void add(BookNote note) {
        if (note != null) {
            notes.add(note);
        }
    }

    /**
     * Drops only the notes added here; the chapter's loaded notes stay until setChapterNotes
     * replaces them.
     */
    public void clear() {
        notes.clear();
    }

    /** The notes of the whole book as loaded. */
    public void setAllNotes(List<?> list) {
        allNotes.clear();
        if (list != null) {
            allNotes.addAll(list);
        }
    }

    /** The notes of the chapter being read as loaded. */
    public void setChapterNotes(List<?> list) {
        chapterNotes.clear();
        // Both chapter lists are cleared together so the copies always match the last list given;
        // a null list leaves both empty.
        loaded.clear();
        if (list != null) {
            chapterNotes.addAll(list);
            for (Object o : list) {
                // Every element must be a ChapterNote; any other type makes this cast throw.
                ChapterNote n = (ChapterNote) o;
                loaded.add(new BookNote(0, 0, n.getBookId(), n.getStartCid(), n.getStartOffset(), n.getEndCid(),
                        n.getEndOffset(), n.getLineContent()));
            }
        }
    }

    /** The notes to underline: those marked here and the chapter's loaded ones. */
    public List<BookNote> getShownNotes() {
        // A new list on each call, with the added notes first, so callers may change it without
        // touching the layer.
        List<BookNote> shown = new ArrayList<>(notes);
        shown.addAll(loaded);
        return shown;
    }

    public void setNoteEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setNoteVisible(boolean visible) {
        this.visible = visible;
    }

    /** Notes are drawn when they are on and shown. */
    public boolean isShown() {
        return enabled && visible;
    }
}
