/*
 * Abstract base of the per-format readers that FormatRegistry hands out by file extension.
 * readModel fills a pagination's chapters, and readMetaInfo fills a book's metadata through its
 * setters.
 */
package format.epub.common.formats;

import format.epub.common.book.BookEPub;
import format.epub.common.pagination.BasePagination;

/** Reads one book format: its metadata and its chapters. */
public abstract class FormatHandler {
    /** Fills the pagination's chapter list; false when the book can't be read. */
    public abstract boolean readModel(BasePagination pagination);

    public abstract boolean readMetaInfo(BookEPub book);
}
