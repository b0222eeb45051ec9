/*
 * Shelf mark for a book file. It passes the name, path, length and type to Mark, with the path as
 * the mark's id.
 */
package com.qq.reader.framework.mark;

/** A local book on the shelf and the place its reader left it. */
public class LocalMark extends Mark {

    /**
     * @param type the mark's kind (1 a local book)
     * @param autoParse whether the book's table of contents is to be parsed on open
     */
    public LocalMark(String bookName, String path, long length, int type, boolean autoParse) {
        super(bookName, path, length, type);
    }
}
