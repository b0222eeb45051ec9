/*
 * An immutable pair of a chapter id and its notes text; null text is stored as empty, so getText
 * never returns null.
 */
package com.qq.reader.readengine.model;

/** What the server told of the notes of one chapter: the chapter and its notes as text (JSON). */
public class ChapterNoteInfo implements java.io.Serializable {
    private final int chapterId;
    private final String text;

    public ChapterNoteInfo(int chapterId, String text) {
        this.chapterId = chapterId;
        this.text = text == null ? "" : text;
    }

    public int getChapterId() {
        return chapterId;
    }

    public String getText() {
        return text;
    }
}
