/*
 * Keeps one process-wide flag as a plain static field with no locking.
 */
package com.qq.reader.cservice.onlineread;

/** Whether an online book is being read right now. */
public class OnlineReadState {

    public static boolean active;
}
