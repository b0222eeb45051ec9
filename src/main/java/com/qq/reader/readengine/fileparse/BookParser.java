package com.qq.reader.readengine.fileparse;

import com.qq.reader.readengine.model.IBook;

/** The source of a book's text for the reading engine. */
public abstract class BookParser {
    protected IBook book;

    public IBook getBook() {
        return book;
    }

    public BookParser asFileParser() {
        return this;
    }

    /** True when the text is only read from a local cache (no file of its own). */
    public boolean isLocalCacheOnly() {
        return false;
    }

    public void releaseResources() {
    }

    /** Closes the source (the stream parser closes its file). */
    public void close() {
        releaseResources();
    }

    /** True once the source is closed and can no longer be read. */
    public boolean isClosed() {
        return false;
    }

    /** True for sources laid out chapter by chapter into pages (epub); false for byte streams. */
    public boolean isPaged() {
        return false;
    }

    public long getFileLength() {
        return book == null ? 0 : book.getLength();
    }
}
