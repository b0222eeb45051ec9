package com.qq.reader.module.readpage.business.note;

import java.util.HashMap;
import java.util.Map;

/**
 * The reader's notes as the server knows them, by note id: filled as notes are posted, read by the
 * paragraph comment list for the counts it shows beside the reader's own notes.
 */
public class NoteManager {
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
        return uuid == null ? null : items.get(uuid);
    }

    public synchronized void putNoteItem(NoteItem item) {
        items.put(item.getUuid(), item);
    }
}
