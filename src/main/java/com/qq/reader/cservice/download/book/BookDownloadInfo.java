/*
 * BookBuyTask builds this with the book id only, and a successful reply fills in the URL, type and
 * extra. downloadType is 0 until set, and downloadExtra is never null because the setter turns
 * null into an empty string.
 */
package com.qq.reader.cservice.download.book;

/**
 * The server's answer that a book may be downloaded: where from, and how it was had (the download
 * type, 5 for a limited-time free book, with its extra data).
 */
public class BookDownloadInfo extends DownloadItem {
    private int downloadType;
    private String downloadExtra = "";

    public BookDownloadInfo(String bookId) {
        super(bookId);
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
        this.downloadExtra = downloadExtra == null ? "" : downloadExtra;
    }
}
