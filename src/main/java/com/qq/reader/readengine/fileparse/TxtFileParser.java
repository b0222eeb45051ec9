/*
 * Opens a text book file through the stream parser and copies the encoding and length it reports
 * back onto the book. loadFile later points the same parser at another chapter file of a book read
 * in files. The book is stored before openFile runs so that the parser already holds it while
 * opening.
 */
package com.qq.reader.readengine.fileparse;

import com.qq.reader.readengine.model.BookTxt;

import java.io.File;
import java.io.FileNotFoundException;

/** The parser of a local text book. */
public class TxtFileParser extends StreamFileParser {

    /** @throws FileNotFoundException there is no file at the book's path */
    public TxtFileParser(BookTxt book) throws FileNotFoundException {
        this.book = book;
        // isFile is false both for a directory and for a missing path, so both are reported as not
        // found before any open is tried.
        if (!new File(book.getBookPath()).isFile()) {
            throw new FileNotFoundException(book.getBookPath());
        }
        if (openFile(book.getBookPath(), book.getEncoding())) {
            // Written back only when openFile succeeds, so a failed open leaves the book's
            // encoding and length as they were.
            book.setEncoding(getEncodingCode());
            book.setLength(getFileLength());
        }
    }

    /** The parser of a book read as text (a server book's chapter files); a BookTxt is opened as above. */
    public TxtFileParser(com.qq.reader.readengine.model.IBook book) {
        this.book = book;
        // Unlike the BookTxt constructor, a missing file throws nothing here; openFile's result
        // alone decides, and only a BookTxt gets its encoding and length updated.
        if (openFile(book.getBookPath(), book.getEncoding()) && book instanceof BookTxt) {
            ((BookTxt) book).setEncoding(getEncodingCode());
            book.setLength(getFileLength());
        }
    }

    /**
     * Opens another file (the next chapter of a book read in files) in place of the current one; the
     * book then reads that chapter.
     * @throws FileNotFoundException there is no file at path
     */
    public boolean loadFile(String path, int chapterIndex) throws FileNotFoundException {
        if (book.getMulitFile() != null) {
            book.getMulitFile().setIndex(chapterIndex);// the chapter now read, also when it has no file yet (its pay page)
        }
        if (path == null || !new File(path).isFile()) {
            throw new FileNotFoundException(path);
        }
        // The book's stored encoding is passed again for the new chapter, and the book's length is
        // not updated here.
        return openFile(path, book.getEncoding());
    }
}
