/*
 * Buffers reads in a static list guarded by the class lock. onReadBook appends. takePending, which
 * is package-private, copies and clears the list in one synchronized step, so no read added in
 * between is lost or returned twice.
 */
package com.qq.reader.common.stat.commstat;

import java.util.ArrayList;
import java.util.List;

/** The online books opened in the reader since the last upload (ReadStatUploader sends them). */
public class ReadingStat {
    private static final List<String[]> pending = new ArrayList<>();

    /** A book was opened at a chapter. */
    public static synchronized void onReadBook(String bookId, int chapterId) {
        pending.add(new String[]{bookId, String.valueOf(chapterId), String.valueOf(System.currentTimeMillis())});
    }

    /** The reads not uploaded yet, each {book id, chapter id, time}; the list is emptied. */
    static synchronized List<String[]> takePending() {
        List<String[]> taken = new ArrayList<>(pending);
        pending.clear();
        return taken;
    }
}
