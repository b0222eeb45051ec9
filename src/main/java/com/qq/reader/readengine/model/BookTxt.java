/*
 * Builds a local text book, either from a path or from an online chapter tag, and fills IBook's
 * fields. The length comes from the file on disk, a missing name comes from the file name, and an
 * empty charset name is stored as null. The tag constructor points at the current chapter's local
 * file and fixes the code to UTF-8. setEncoding later records a detected code and drops any
 * charset name, so the code alone decides.
 */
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
        // Null and empty are stored alike as null, so later code tests one case: no explicit
        // charset name, derive it from the code.
        this.encodingStr = encodingStr == null || encodingStr.length() == 0 ? null : encodingStr;
        this.bookNetId = bookNetId;
        File f = path == null ? null : new File(path);
        // A path with no file behind it gives length 0 instead of failing.
        this.length = f != null && f.exists() ? f.length() : 0;
        if (name == null && f != null) {
            this.bookName = f.getName();
        }
    }

    /**
     * A server book read chapter by chapter: its text is the file of the tag's current chapter,
     * kept in UTF-8 by the online reader. markType is the kind of mark it is kept under (4).
     */
    public BookTxt(com.qq.reader.cservice.onlineread.OnlineTag tag, int markType) {
        this(tag.getBookName(), com.qq.reader.cservice.onlineread.OnlineReadService.getLocalPath(
                com.qq.reader.ReaderApplication.getApplicationImp(), tag), tag.getAuthor(),
                com.qq.reader.common.utils.charset.CharsetUtil.UTF8, "", parseId(tag.getBookId()));
    }

    /**
     * Long.parseLong throws NumberFormatException for a null id as well as for a non-numeric one,
     * so both give 0, the net id of a purely local book.
     */
    private static long parseId(String id) {
        try {
            return Long.parseLong(id);
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    /** Sets the code found in the file when none was given. */
    public void setEncoding(int encoding) {
        this.encoding = encoding;
        // The name is cleared so it cannot contradict the new code.
        this.encodingStr = null;
    }
}
