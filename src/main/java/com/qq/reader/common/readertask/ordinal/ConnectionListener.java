/*
 * The failing task is passed along with the exception, so one listener can serve several tasks.
 */
package com.qq.reader.common.readertask.ordinal;

/**
 * What every listener of a {@link ReaderProtocolTask} hears on failure. The reply itself goes to
 * a {@link ProtocolTaskListener} (as text) or a {@link ReaderTaskListener} (as a stream).
 */
public interface ConnectionListener {
    void onConnectionError(ReaderProtocolTask task, Exception e);
}
