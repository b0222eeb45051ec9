/*
 * Fixes an end time on the elapsed-realtime clock when built and posts a tick that re-posts itself
 * on the main looper. Each tick reads the time left from the clock, so late posts don't shift the
 * end. The running flag is the shared stop signal: cancel clears it and removes the pending tick,
 * and the finish path clears it before notifying, after which getRemainTime reports 0.
 */
package com.qq.reader.common.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.qq.reader.view.TimerDialog;

/**
 * One sleep timer: counts down on the main thread, tells its listener each second
 * ({@link TimerDialog.TimerListener#onTimerTick}) and at the end ({@link TimerDialog.TimerListener#onTimerFinish}).
 * Made and kept by {@link TimerManager}.
 */
public class SleepTimer {
    private static final long TICK = 1000L;

    /**
     * Bound to the main looper, so the listener is always called on the UI thread whichever thread
     * built the timer.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long endTime;
    private boolean running;
    private TimerDialog.TimerListener listener;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Stops a tick that still runs after cancel has cleared the flag.
            if (!running) {
                return;
            }
            long remain = getRemainTime();
            if (remain <= 0L) {
                running = false;
                if (listener != null) {
                    listener.onTimerFinish();
                }
                return;
            }
            if (listener != null) {
                listener.onTimerTick(remain);
            }
            // With 2500 ms left this waits 1000; at 400 left it waits 400, so the last tick lands
            // on the end and finishes.
            handler.postDelayed(this, Math.min(TICK, remain));
        }
    };

    SleepTimer(long duration, TimerDialog.TimerListener listener) {
        this.listener = listener;
        endTime = SystemClock.elapsedRealtime() + duration;
        running = true;
        if (listener != null) {
            listener.onTimerStart();
        }
        // A zero duration posts an immediate tick that finishes straight away.
        handler.postDelayed(tick, Math.min(TICK, duration));
    }

    public boolean isRunning() {
        return running;
    }

    /** The time left (ms), 0 once the timer has ended or was cancelled. */
    public long getRemainTime() {
        return running ? Math.max(0L, endTime - SystemClock.elapsedRealtime()) : 0L;
    }

    /** The screen now showing the timer hears its ticks and end. */
    public void setListener(TimerDialog.TimerListener listener) {
        this.listener = listener;
    }

    void cancel() {
        // onTimerCancel fires only if the timer was still running, so cancelling twice or after
        // the end stays silent.
        boolean wasRunning = running;
        running = false;
        handler.removeCallbacks(tick);
        if (wasRunning && listener != null) {
            listener.onTimerCancel();
        }
    }
}
