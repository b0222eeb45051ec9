/*
 * success is false when every try failed, including when the finished file could not be moved into
 * place.
 */
package com.qq.reader.common.readertask.ordinal;

/**
 * Hears whether a {@link ReaderDownloadTask} saved its file; called on the worker thread.
 */
public interface ReaderDownloadListener {
    void onDownloadFinished(boolean success);
}
