/*
 * A local UMD book: its encoding field holds the UMD type marker (100) instead of a charset code,
 * and its length is the file's size, or 0 when there is no file.
 */
package com.qq.reader.readengine.model;

import java.io.File;

/** A local UMD book. */
public class BookUmd extends IBook {
    public BookUmd(String name, String path, String author) {
        this.bookName = name;
        this.bookPath = path;
        this.author = author;
        this.encoding = BookUtils.TYPE_UMD;
        File f = path == null ? null : new File(path);
        this.length = f != null && f.exists() ? f.length() : 0;
    }
}
