package com.qq.reader.common.readertask.ordinal;

/**
 * The name some callers give {@link ReaderDownloadListener}; the same listener.
 */
public interface DownloadResultListener extends ReaderDownloadListener {
}
