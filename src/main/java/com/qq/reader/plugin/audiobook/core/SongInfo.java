/*
 * An immutable record holding the book id of one track, fixed at construction.
 */
package com.qq.reader.plugin.audiobook.core;

/** A track of the audio book player: the audio book it belongs to. */
public class SongInfo {
    private final long bookId;

    public SongInfo(long bookId) {
        this.bookId = bookId;
    }

    public long getBookId() {
        return bookId;
    }
}
