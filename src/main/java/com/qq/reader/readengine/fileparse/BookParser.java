/*
 * Base of a reader's text source: subclasses set book and override the file checks; the base
 * answers from book alone, reporting never closed, not paged and the book's length, and
 * openLocation checks a place against that length.
 */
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
        // 0 without a book; StreamFileParser answers with the opened file's length instead.
        return book == null ? 0 : book.getLength();
    }

    /** Sources laid out into pages chapter by chapter (epub) report this format. */
    public static final int FORMAT_PAGED = 1000;
    /** Who is told of the source's events (the reader screen). */
    protected Object listener;

    public void setListener(Object listener) {
        this.listener = listener;
    }

    /** {@link #FORMAT_PAGED} for paged sources, 0 for byte streams. */
    public int getFormat() {
        return isPaged() ? FORMAT_PAGED : 0;
    }

    public IBook getCurrentBook() {
        return book;
    }

    /** True while the source is open and holds text. */
    public boolean isValid() {
        // Valid only while open and non-empty, so an empty or closed source refuses every
        // openLocation.
        return !isClosed() && getFileLength() > 0;
    }

    /**
     * Opens the source at a place: true when the place lies in its text. partial: the chapter's
     * file is still coming, so a place past its present end is refused.
     */
    public boolean openLocation(com.qq.reader.readengine.kernel.Location location, boolean partial) {
        if (!isValid()) {
            return false;
        }
        // Online places are checked by their chapter offset, others by their point. Example with
        // length 5000: offset 6000 passes when partial is false and fails when it is true; any
        // negative offset fails.
        long offset = location.isOnline() ? location.getChapterOffset() : location.getPoint();
        return offset >= 0 && (!partial || offset <= getFileLength());
    }

    /** Whether the chapter's file of a book read from the server is kept on the device. */
    public boolean isChapterCached(int chapterIndex) {
        // False when there is no book or no getMulitFile object; otherwise the answer is
        // checkExist's.
        return book != null && book.getMulitFile() != null && book.getMulitFile().checkExist(chapterIndex);
    }
}
