/*
 * Checks that the scheduler's database queue skips a task removed while it still waits, and
 * retries a task that throws. A blocking task holds the queue until the test removes one queued
 * task and opens a latch. The queue then runs the always-failing task and its retry before the
 * last task signals completion. Latches and atomic counters carry state between the queue's thread
 * and the test thread.
 */
package com.qq.reader.common.readertask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.qq.reader.common.readertask.ordinal.ReaderDBTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class TaskSchedulerTest {

    @Test
    public void removedTaskNeverRunsAndFailedTaskIsRetried() throws Exception {
        CountDownLatch release = new CountDownLatch(1);
        CountDownLatch done = new CountDownLatch(1);
        AtomicInteger removedRuns = new AtomicInteger();
        // Holds the queue for up to 10 seconds so the tasks added after it are still waiting when
        // removeTask is called; without it, removed could already have run.
        ReaderDBTask blocker = new ReaderDBTask() {
            @Override
            public void run() {
                try {
                    release.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException ignored) {
                }
            }
        };
        ReaderDBTask removed = new ReaderDBTask() {
            @Override
            public void run() {
                removedRuns.incrementAndGet();
            }
        };
        ReaderDBTask last = new ReaderDBTask() {
            @Override
            public void run() {
                done.countDown();
            }
        };
        AtomicInteger tries = new AtomicInteger();
        ReaderDBTask failing = new ReaderDBTask() {
            @Override
            public void run() {
                tries.incrementAndGet();
                throw new IllegalStateException("fails every time");
            }
        };
        // With failed type 1, the scheduler tries a throwing task again. The assertions below
        // expect run to be called exactly twice.
        failing.setFailedType(1);
        // the database queue runs one task at a time, in order: the last task runs after the failing one's tries
        TaskScheduler scheduler = TaskScheduler.getInstance();
        scheduler.addTask(blocker);
        scheduler.addTask(removed);
        scheduler.addTask(failing);
        scheduler.addTask(last);
        // Removal succeeds only while the task still waits behind blocker, so it must come before
        // release.countDown.
        assertTrue(scheduler.removeTask(removed));
        // Opening the latch lets blocker return, so the queue moves on to failing and then to
        // last.
        release.countDown();
        // done is counted down only inside last, so once this returns the try count of failing is
        // final.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertEquals(0, removedRuns.get());
        assertEquals("one try and one retry", 2, tries.get());
        // After its retry, the scheduler no longer holds the failing task, so removing it reports
        // false.
        assertFalse(scheduler.removeTask(failing));
    }
}
