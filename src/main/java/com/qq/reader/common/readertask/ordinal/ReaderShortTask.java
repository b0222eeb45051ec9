package com.qq.reader.common.readertask.ordinal;

/**
 * A short piece of background work (stat reports, push registration, small computations).
 */
public class ReaderShortTask extends ReaderTask {
}
