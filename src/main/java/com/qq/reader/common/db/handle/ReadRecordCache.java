/*
 * Keeps queued record writes as Runnables in one shared instance; flush takes a copy and empties
 * the list under the list's own lock, then runs the copies after the lock is let go.
 */
package com.qq.reader.common.db.handle;

/** The reading records not yet written; the reader writes them out when it closes. */
public class ReadRecordCache {
    private static final ReadRecordCache INSTANCE = new ReadRecordCache();
    private final java.util.List<Runnable> pending = new java.util.ArrayList<>();

    public static ReadRecordCache getInstance() {
        return INSTANCE;
    }

    /** Writes the pending records out. */
    public void flush() {
        java.util.List<Runnable> writes;
        synchronized (pending) {
            writes = new java.util.ArrayList<>(pending);
            pending.clear();
        }
        // Writes run on the calling thread in the order they were queued, and other threads can
        // queue more meanwhile.
        for (Runnable w : writes) {
            w.run();
        }
    }
}
