/*
 * Holds one book's stored values in mutable fields, behind a final book id given at construction.
 * It has no logic: nothing here checks expireTime against the clock or limits state and
 * downloadType to known values. The numeric fields start at 0 until set.
 */
package com.qq.reader.module.bookchapter.online;

/**
 * The chapter store's row of a book: its reading permission (state and when it expires), the
 * chapter the reader stands on, and whether it is a limited-time free book.
 */
public class OnlineChapterRecord {
    private final String bookId;
    private int state;
    private long expireTime;
    private int chapterIndex;
    private int downloadType;

    public OnlineChapterRecord(String bookId) {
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

    public int getChapterIndex() {
        return chapterIndex;
    }

    public void setChapterIndex(int chapterIndex) {
        this.chapterIndex = chapterIndex;
    }

    public int getDownloadType() {
        return downloadType;
    }

    public void setDownloadType(int downloadType) {
        this.downloadType = downloadType;
    }
}
