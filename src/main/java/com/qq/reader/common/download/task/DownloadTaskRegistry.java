/*
 * Maps each download kind to a manager class name, builds that class by reflection on first
 * request and caches one instance per kind for the process. Lookups share one class-level lock, so
 * two threads never build two managers for one kind.
 */
package com.qq.reader.common.download.task;

import java.util.HashMap;
import java.util.Map;

/**
 * The download managers of the app, one per kind, made on first use: 1001 downloads whole books
 * (com.qq.reader.cservice.download.book.BookDownloadManager).
 */
public class DownloadTaskRegistry {
    public static final int BOOK = 1001;

    private static final Map<Integer, String> KINDS = new HashMap<>();
    private static final Map<Integer, Object> MANAGERS = new HashMap<>();

    static {
        KINDS.put(BOOK, "com.qq.reader.cservice.download.book.BookDownloadManager");
    }

    /** The manager of the kind, or null for an unknown kind. */
    public static synchronized Object getManager(int kind) {
        Object manager = MANAGERS.get(kind);
        // An unknown kind skips building and returns null, and nothing is cached for it.
        if (manager == null && KINDS.containsKey(kind)) {
            try {
                // This needs an accessible no-argument constructor; a missing class or constructor
                // becomes an IllegalStateException with nothing cached, so the next call tries
                // again.
                manager = Class.forName(KINDS.get(kind)).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot make download manager " + kind, e);
            }
            MANAGERS.put(kind, manager);
        }
        return manager;
    }

    /** The same as {@link #getManager(int)}. */
    public static Object getTaskManager(int kind) {
        return getManager(kind);
    }
}
