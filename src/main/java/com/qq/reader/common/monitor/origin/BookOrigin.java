/*
 * Immutable pair of a book id and an origin text, both set once in the constructor and only read
 * afterwards.
 */
package com.qq.reader.common.monitor.origin;

/** Where the reader found a book (the store page it came from), for the reading statistics. */
public class BookOrigin {
    private final String bookId;
    private final String origin;

    public BookOrigin(String bookId, String origin) {
        this.bookId = bookId;
        this.origin = origin;
    }

    public String getBookId() {
        return bookId;
    }

    public String getOrigin() {
        return origin;
    }
}
