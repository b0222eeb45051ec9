/*
 * Immutable carrier: every field is set once by the constructor and read through getters.
 */
package com.qq.reader.readengine.bean;

/** A note as the note list hands it to the reader: its chapter, start and end, place and text. */
public class NoteBean {
    private final int chapterId;
    private final long start;
    private final long end;
    /**
     * Kept apart from start, so where the book opens need not be the note's first character.
     */
    private final long position;
    private final String content;

    /**
     * Argument order is chapter, start, end, position, content; the three longs are easy to swap
     * unnoticed.
     */
    public NoteBean(int chapterId, long start, long end, long position, String content) {
        this.chapterId = chapterId;
        this.start = start;
        this.end = end;
        this.position = position;
        this.content = content;
    }

    public int getChapterId() {
        return chapterId;
    }

    public long getStart() {
        return start;
    }

    public long getEnd() {
        return end;
    }

    /** Where to open the book to show the note. */
    public long getPosition() {
        return position;
    }

    public String getContent() {
        return content;
    }
}
