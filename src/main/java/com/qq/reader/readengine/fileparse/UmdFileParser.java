/*
 * Only binds the book and checks that its file exists; no file is opened here.
 */
package com.qq.reader.readengine.fileparse;

import com.qq.reader.readengine.model.BookUmd;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * The parser of UMD books. The UMD reader is not part of the app: the book never opens, so the
 * reader reports it as unreadable.
 */
public class UmdFileParser extends StreamFileParser {
    /** @throws FileNotFoundException there is no file at the book's path */
    public UmdFileParser(BookUmd book) throws FileNotFoundException {
        this.book = book;
        // The null test comes first so that File is never built from a null path, which would
        // throw NullPointerException.
        if (book.getBookPath() == null || !new File(book.getBookPath()).isFile()) {
            throw new FileNotFoundException(book.getBookPath());
        }
    }
}
