package com.qq.reader.common.readertask.ordinal;

/**
 * Background work that reads or writes files; runs on the scheduler's IO queue.
 */
public class ReaderIOTask extends ReaderTask {
}
