/*
 * Measures elapsed ms on the uptime clock since construction or reset(). Roads read it once per
 * frame as the time passed to move.
 */
package com.qq.reader.module.danmaku.engin;

import android.os.SystemClock;

/** The time since the danmaku view started (or was last reset), in ms. */
public class DanmakuClock {
    private long startTime = SystemClock.uptimeMillis();

    public int time() {
        // The int cast overflows after about 24.8 days without a reset.
        return (int) (SystemClock.uptimeMillis() - startTime);
    }

    public void reset() {
        startTime = SystemClock.uptimeMillis();
    }
}
