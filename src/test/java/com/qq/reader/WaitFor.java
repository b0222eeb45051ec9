/*
 * Polls a condition while stepping the main looper by 20 ms of its clock and sleeping 20 ms of
 * real time, so both posted UI work and background threads make progress. The 20-second limit is
 * measured in real time.
 */
package com.qq.reader;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Waits as a user does: the main looper runs, its clock moving on, until what is awaited shows. */
public final class WaitFor {
    private WaitFor() {
    }

    /** Idles the main looper until done holds; fails after 20 seconds, naming what it waited for. */
    public static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        // A last idle runs whatever the final step posted, so the screen settles before the caller
        // checks it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        waitFor("the screen", done);
    }
}
