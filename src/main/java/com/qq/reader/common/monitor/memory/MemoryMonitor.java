/*
 * Clears Glide's memory cache for the given activity and skips a null one.
 */
package com.qq.reader.common.monitor.memory;

import android.app.Activity;

import com.bumptech.glide.Glide;

/** Frees what a screen that is closing held in memory: the decoded images cache. */
public class MemoryMonitor {
    public static void release(Activity activity) {
        if (activity != null) {
            // Glide requires this call on the main thread.
            Glide.get(activity).clearMemory();
        }
    }
}
