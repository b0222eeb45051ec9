/*
 * Keeps one process-wide flag as a plain static field with no locking.
 */
package com.qq.reader.cservice.onlineread;

/** Online reading settings kept for the process: whether a reader page is open. */
public class OnlineReadConfig {

    public static boolean readerPageActive;
}
