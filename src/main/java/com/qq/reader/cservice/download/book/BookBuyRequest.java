/*
 * Read by BookBuyTask's constructor, which builds its URL from the id and format once; set the
 * format before creating that task, because later changes do not reach the URL.
 */
package com.qq.reader.cservice.download.book;

/** What is asked for when a whole book is to be downloaded: the book and the file's format. */
public class BookBuyRequest {
    private final String bookId;
    private String format = "txt";

    public BookBuyRequest(String bookId) {
        this.bookId = bookId;
    }

    public String getBookId() {
        return bookId;
    }

    public String getFormat() {
        return format;
    }

    /** The file's format ("qteb" for a local book's hard-cover edition). */
    public void setFormat(String format) {
        this.format = format;
    }
}
