/*
 * Holds no state of its own. Every call reaches the current TaskScheduler singleton, including the
 * new one built after a shutdown.
 */
package com.qq.reader.common.readertask;

/**
 * The name some callers give {@link TaskScheduler}: {@code ReaderTaskHandler.getInstance()} is the
 * scheduler.
 */
public final class ReaderTaskHandler {
    private ReaderTaskHandler() {
    }

    public static TaskScheduler getInstance() {
        return TaskScheduler.getInstance();
    }
}
