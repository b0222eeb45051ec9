/*
 * A minimal IBook made from a net id and one chapter's file, marked online (read type 1), so the
 * online-only path of getAuthorWords applies to it.
 */
package com.qq.reader.readengine.model;

/**
 * A server book as the reading-aloud player holds it when the reader handed none over: its net id
 * and the file of the chapter to play (read type 1, online).
 */
public class BookTing extends IBook {
    public BookTing(long bookNetId, String chapterPath) {
        this.bookNetId = bookNetId;
        this.bookPath = chapterPath;
        this.readType = 1;
    }
}
