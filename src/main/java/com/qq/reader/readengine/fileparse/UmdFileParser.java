package com.qq.reader.readengine.fileparse;

import com.qq.reader.readengine.model.BookUmd;

/**
 * The parser of UMD books. The UMD reader is not part of the app: the book never opens, so the
 * reader reports it as unreadable.
 */
public class UmdFileParser extends StreamFileParser {
    public UmdFileParser(BookUmd book) {
        this.book = book;
    }
}
