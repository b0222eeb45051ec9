/*
 * Builds shelf marks for server books from the fields the server returns.
 */
package com.qq.reader.framework.mark;

/** Makes marks from what the server says about a book. */
public class MarkFactory {

    /** The shelf mark of a server book whose file is fetched from downloadInfo. */
    public static DownloadMark createDownloadMark(Long bookId, String title, String author, String downloadInfo) {
        // The book id, as text, becomes the mark's id, and the length starts at 0. A null bookId
        // throws NullPointerException when unboxed for setBookId.
        DownloadMark mark = new DownloadMark(title, String.valueOf(bookId), 0, downloadInfo);
        mark.setBookId(bookId);
        mark.setAuthor(author);
        return mark;
    }
}
