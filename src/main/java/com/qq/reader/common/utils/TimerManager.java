/*
 * Keeps at most one sleep timer per kind in a static map, guarded by the class lock. startTimer
 * cancels the old timer and stores its replacement, cancelTimer removes a timer and cancels it,
 * and getTimer returns whatever is stored. formatTime renders a remaining time for display.
 */
package com.qq.reader.common.utils;

import android.util.SparseArray;

import com.qq.reader.view.TimerDialog;

import java.util.Locale;

/**
 * The app's sleep timers, one per kind (2: the reading-aloud player's). {@link TimerDialog} starts
 * them; the screens that show a timer ask for it by its kind and cancel it.
 */
public class TimerManager {
    /**
     * Keyed by timer kind, and read or written only inside the synchronized methods.
     */
    private static final SparseArray<SleepTimer> timers = new SparseArray<>();

    /** The timer of this kind last started (it may have ended), or null. */
    public static synchronized SleepTimer getTimer(int type) {
        return timers.get(type);
    }

    /** Starts a timer of this kind in place of the one running. */
    public static synchronized SleepTimer startTimer(int type, long duration, TimerDialog.TimerListener listener) {
        cancelTimer(type);
        SleepTimer timer = new SleepTimer(duration, listener);
        timers.put(type, timer);
        return timer;
    }

    public static synchronized void cancelTimer(int type) {
        SleepTimer timer = timers.get(type);
        if (timer != null) {
            timers.remove(type);
            timer.cancel();
        }
    }

    /** The time left as minutes and seconds, e.g. "29:59". */
    public static String formatTime(long millis) {
        // Rounds up to whole seconds, so a timer with time left never shows "00:00": 1 ms gives
        // "00:01", and 1,799,001 ms gives 1800 s, "30:00".
        long seconds = (millis + 999L) / 1000L;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
