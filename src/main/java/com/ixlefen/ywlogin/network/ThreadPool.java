/*
 * Hands out cached pools of daemon threads, made on first use under the class lock, so each index
 * only ever gets one pool.
 */
package com.ixlefen.ywlogin.network;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The library's worker threads: one pool per kind (0 is the request pool). */
public class ThreadPool {
    private static final ExecutorService[] EXECUTORS = new ExecutorService[2];

    public static synchronized ExecutorService getExecutor(int type) {
        // Any type other than 0 maps to index 1, so types 1 and 5 share one pool.
        int index = (type == 0) ? 0 : 1;
        if (EXECUTORS[index] == null) {
            EXECUTORS[index] = Executors.newCachedThreadPool(r -> {
                Thread thread = new Thread(r, "ywlogin-" + index);
                thread.setDaemon(true);
                return thread;
            });
        }
        return EXECUTORS[index];
    }
}
