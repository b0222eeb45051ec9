package com.qq.reader.common.readertask.ordinal;

/**
 * Background work on the app's databases; the scheduler runs these one at a time, in order.
 */
public class ReaderDBTask extends ReaderTask {
}
