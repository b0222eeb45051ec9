/*
 * BookCheckTask fills this object in place from the server's reply and hands the same object back
 * to the callback. state is -1 until a successful reply sets it, and expireTime is 0.
 */
package com.qq.reader.cservice.download.book;

/**
 * Whether a downloaded book may still be opened, as the server answered: its state (1 it may,
 * 3 not bought; see the reader for the others) and when that ends (0: never).
 */
public class BookCheckInfo {
    private final String bookId;
    private int state = -1;
    private long expireTime;

    public BookCheckInfo(String bookId) {
        this.bookId = bookId;
    }

    public String getBookId() {
        return bookId;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }
}
