/*
 * Holds a book id, which never changes, and a download URL that is never null: passing null to
 * setDownloadUrl stores an empty string.
 */
package com.qq.reader.cservice.download.book;

/** A book that may be downloaded: its id and where its file comes from. */
public class DownloadItem {
    private final String bookId;
    private String downloadUrl = "";

    public DownloadItem(String bookId) {
        this.bookId = bookId;
    }

    public String getBookId() {
        return bookId;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl == null ? "" : downloadUrl;
    }
}
