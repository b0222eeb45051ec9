/*
 * A listener for stream replies; ReaderProtocolTask's stream is in memory, and contentLength is
 * its full byte count.
 */
package com.qq.reader.common.readertask.ordinal;

import java.io.InputStream;

/**
 * Hears a protocol task's reply as a stream (read it before returning), or its failure.
 */
public interface ReaderTaskListener extends ConnectionListener {
    void onConnectionReceiveData(ReaderProtocolTask task, InputStream stream, long contentLength);
}
