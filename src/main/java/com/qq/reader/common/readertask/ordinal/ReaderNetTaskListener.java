package com.qq.reader.common.readertask.ordinal;

/**
 * The name some callers give {@link ProtocolTaskListener}; the same listener.
 */
public interface ReaderNetTaskListener extends ProtocolTaskListener {
}
