package com.qq.reader.common.readertask.ordinal;

/**
 * Background work that uses the network; runs on the scheduler's network queue. The protocol
 * tasks and downloads are of this kind.
 */
public class ReaderNetTask extends ReaderTask {
}
