/*
 * Shelf mark of type 5 for a server book, carrying the URL its file will be fetched from.
 */
package com.qq.reader.framework.mark;

/** A book on the shelf whose file is still to be downloaded from the server. */
public class DownloadMark extends Mark {
    /** Its kind on the shelf (4 is a server book read online, see getExitMark(4)). */
    public static final int TYPE_DOWNLOAD = 5;

    public DownloadMark(String bookName, String id, long length, String downloadUrl) {
        super(bookName, id, length, TYPE_DOWNLOAD);
        setDownloadUrl(downloadUrl);
    }
}
