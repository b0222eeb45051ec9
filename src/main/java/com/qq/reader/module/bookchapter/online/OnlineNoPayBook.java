/*
 * Holds one book's id, fixed at construction, with its download type and extra text for the
 * chapter store. The type starts at 0 and the extra is never null.
 */
package com.qq.reader.module.bookchapter.online;

/**
 * A book whose paid chapters are free for a while (a limited-time free book): kept in the chapter
 * store so that its chapters open without buying, with how it is downloaded.
 */
public class OnlineNoPayBook {
    private final String bookId;
    private int downloadType;
    private String downloadExtra = "";

    public OnlineNoPayBook(String bookId) {
        this.bookId = bookId;
    }

    public String getBookId() {
        return bookId;
    }

    public int getDownloadType() {
        return downloadType;
    }

    public void setDownloadType(int downloadType) {
        this.downloadType = downloadType;
    }

    public String getDownloadExtra() {
        return downloadExtra;
    }

    public void setDownloadExtra(String downloadExtra) {
        // A null extra becomes empty, so getDownloadExtra never returns null.
        this.downloadExtra = downloadExtra == null ? "" : downloadExtra;
    }
}
