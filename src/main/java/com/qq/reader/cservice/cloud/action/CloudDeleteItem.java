/*
 * A plain mutable holder read by CloudBatchDeleteAction. Both fields stay 0 until set, and
 * getBookType turns a shelf mark's type into the value to pass to setBookType.
 */
package com.qq.reader.cservice.cloud.action;

import com.qq.reader.framework.mark.Mark;

/** A book to take off the user's cloud shelf: its net id and kind (1 book, 2 audio book, 3 comic). */
public class CloudDeleteItem {
    private long bookId;
    private int bookType;

    /** The cloud's kind of the book of a shelf mark: audio books are marks of type 8, comics of type 9. */
    public static int getBookType(Mark mark) {
        // Example: a mark of type 8 gives 2; any type other than 8 or 9 gives 1.
        switch (mark.getType()) {
            case 8:
                return 2;
            case 9:
                return 3;
            default:
                return 1;
        }
    }

    public long getBookId() {
        return bookId;
    }

    public void setBookId(long bookId) {
        this.bookId = bookId;
    }

    public int getBookType() {
        return bookType;
    }

    public void setBookType(int bookType) {
        this.bookType = bookType;
    }
}
