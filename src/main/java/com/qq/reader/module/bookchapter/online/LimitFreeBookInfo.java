/*
 * Adds no fields or behaviour; it only passes the book id to its parent.
 */
package com.qq.reader.module.bookchapter.online;

/** The reader's name for a limited-time free book ({@link OnlineNoPayBook}). */
public class LimitFreeBookInfo extends OnlineNoPayBook {
    public LimitFreeBookInfo(String bookId) {
        super(bookId);
    }
}
