package com.qq.reader.common.readertask.ordinal;

/**
 * Hears a protocol task's reply as text, or its failure. Both come on the task's worker thread.
 */
public interface ProtocolTaskListener extends ConnectionListener {
    /**
     * @param json the reply body
     * @param time milliseconds the task took
     */
    void onConnectionRecieveData(ReaderProtocolTask task, String json, long time);
}
