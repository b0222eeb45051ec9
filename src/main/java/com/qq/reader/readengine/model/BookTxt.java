package com.qq.reader.readengine.model;

import java.io.File;

/** A local plain-text book; its text is read from the file by byte offset. */
public class BookTxt extends IBook {

    /**
     * @param encoding the CharsetUtil code, or -1 to detect it when the file is opened
     * @param encodingStr the charset name, or empty to derive it from the code
     */
    public BookTxt(String name, String path, String author, int encoding, String encodingStr, long bookNetId) {
        this.bookName = name;
        this.bookPath = path;
        this.author = author;
        this.encoding = encoding;
        this.encodingStr = encodingStr == null || encodingStr.length() == 0 ? null : encodingStr;
        this.bookNetId = bookNetId;
        File f = path == null ? null : new File(path);
        this.length = f != null && f.exists() ? f.length() : 0;
        if (name == null && f != null) {
            this.bookName = f.getName();
        }
    }

    /** Sets the code found in the file when none was given. */
    public void setEncoding(int encoding) {
        this.encoding = encoding;
        this.encodingStr = null;
    }
}
