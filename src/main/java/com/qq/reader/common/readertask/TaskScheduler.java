/*
 * addTask wraps each task in an Entry with a rising sequence number and hands it to the pool
 * chosen by the task's class. The class is tested for DB, then IO, then net, and anything else
 * goes to the short pool. Each pool queues entries in a PriorityBlockingQueue ordered by
 * Entry.compareTo, and Entry.run holds the retry loop and honours cancel. The singleton lives
 * until shutdown drops it, and the next getInstance then builds fresh pools.
 */
package com.qq.reader.common.readertask;

import com.qq.reader.common.monitor.Logger2;
import com.qq.reader.common.readertask.ordinal.ReaderDBTask;
import com.qq.reader.common.readertask.ordinal.ReaderIOTask;
import com.qq.reader.common.readertask.ordinal.ReaderNetTask;
import com.qq.reader.common.readertask.ordinal.ReaderTask;

import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Runs the app's background tasks on queues of worker threads: network tasks (protocol tasks,
 * downloads) on four threads, short tasks on two, IO tasks on one and database tasks on one, so
 * that database work happens in order. Within a queue a higher priority runs first, equal
 * priorities in the order they came. A task whose run throws is run again while its failed type
 * allows.
 */
public class TaskScheduler {
    private static TaskScheduler instance;

    private final ThreadPoolExecutor netQueue = newQueue("net", 4);
    private final ThreadPoolExecutor shortQueue = newQueue("short", 2);
    private final ThreadPoolExecutor ioQueue = newQueue("io", 1);
    private final ThreadPoolExecutor dbQueue = newQueue("db", 1);
    /**
     * One counter is shared by all pools; only the relative order within a pool matters for ties.
     */
    private final AtomicLong order = new AtomicLong();

    public static synchronized TaskScheduler getInstance() {
        if (instance == null) {
            instance = new TaskScheduler();
        }
        return instance;
    }

    /**
     * Stops the queues: waiting tasks are dropped, running ones are interrupted and waited for (up
     * to timeoutMs in all); a task they add meanwhile is dropped. The next {@link #getInstance()}
     * makes new queues. Returns false when a task still runs.
     */
    public static boolean shutdown(long timeoutMs) throws InterruptedException {
        TaskScheduler old;
        // Reads the instance under the class lock but stops the pools outside it, so getInstance
        // is not blocked while threads finish.
        synchronized (TaskScheduler.class) {
            old = instance;
        }
        if (old == null) {
            return true;
        }
        ThreadPoolExecutor[] queues = {old.netQueue, old.shortQueue, old.ioQueue, old.dbQueue};
        // One deadline covers all four pools. A slow pool leaves less time for the rest, and a
        // pool reached after the deadline is waited on for 0 ms.
        long end = System.currentTimeMillis() + timeoutMs;
        for (ThreadPoolExecutor queue : queues) {
            queue.shutdownNow();
        }
        boolean ended = true;
        for (ThreadPoolExecutor queue : queues) {
            ended &= queue.awaitTermination(Math.max(0, end - System.currentTimeMillis()), TimeUnit.MILLISECONDS);
        }
        synchronized (TaskScheduler.class) {
            // Clears only the instance it stopped. If a concurrent shutdown already cleared it and
            // getInstance built a new one, that new one is kept.
            if (instance == old) {
                instance = null;
            }
        }
        return ended;
    }

    private static ThreadPoolExecutor newQueue(final String name, int threads) {
        final AtomicInteger count = new AtomicInteger();
        // Core and maximum sizes are equal, so a pool never grows and extra work waits in the
        // unbounded queue. With that queue, DiscardPolicy only acts after shutdown, silently
        // dropping new entries, which is why addTask still returns true then.
        return new ThreadPoolExecutor(threads, threads, 60, TimeUnit.SECONDS, new PriorityBlockingQueue<Runnable>(),
                r -> {
                    Thread t = new Thread(r, "ReaderTask-" + name + "-" + count.incrementAndGet());
                    // Daemon threads do not keep the process's JVM alive on their own.
                    t.setDaemon(true);
                    return t;
                }, new ThreadPoolExecutor.DiscardPolicy());
    }

    private ThreadPoolExecutor queueOf(ReaderTask task) {
        if (task instanceof ReaderDBTask) {
            return dbQueue;
        }
        if (task instanceof ReaderIOTask) {
            return ioQueue;
        }
        if (task instanceof ReaderNetTask) {
            return netQueue;
        }
        return shortQueue;
    }

    /** Queues the task. Returns false for a null task. */
    public boolean addTask(ReaderTask task) {
        if (task == null) {
            return false;
        }
        // The pool receives the Entry, not the task itself, which is why removeTask casts queued
        // items to Entry.
        queueOf(task).execute(new Entry(task, order.incrementAndGet()));
        return true;
    }

    /** The same as {@link #addTask}. */
    public boolean execute(ReaderTask task) {
        return addTask(task);
    }

    /** The same as {@link #addTask}. */
    public boolean submit(ReaderTask task) {
        return addTask(task);
    }

    /** The same as {@link #addTask}. */
    public boolean schedule(ReaderTask task) {
        return addTask(task);
    }

    /**
     * Takes the task off its queue; if it is already running, it reports nothing more. Returns
     * true when it was still waiting.
     */
    public boolean removeTask(ReaderTask task) {
        if (task == null) {
            return false;
        }
        // Cancelling before removing covers both cases: a waiting entry is taken off the queue,
        // and a running one leaves the retry loop at its next check. removeIf matches by identity,
        // so every queued entry for this task object goes.
        task.cancel();
        return queueOf(task).getQueue().removeIf(r -> ((Entry) r).task == task);
    }

    private static final class Entry implements Runnable, Comparable<Entry> {
        final ReaderTask task;
        final long seq;

        Entry(ReaderTask task, long seq) {
            this.task = task;
            this.seq = seq;
        }

        @Override
        public void run() {
            // getRetryTimes counts extra runs, so with 2 the task is tried at most three times.
            // Only RuntimeException is caught; an Error escapes to the pool thread.
            int triesLeft = task.getRetryTimes();
            // A task cancelled before its entry starts never runs at all.
            while (!task.isCancelled()) {
                try {
                    task.run();
                    return;
                } catch (RuntimeException e) {
                    Logger2.error("TaskScheduler", task.getTaskName() + " failed: " + e);
                    if (triesLeft-- <= 0) {
                        return;
                    }
                }
            }
        }

        @Override
        public int compareTo(Entry other) {
            if (task.getPriority() != other.task.getPriority()) {
                // Higher priority sorts first. With priorities 3 and 1 this gives 1 - 3 = -2,
                // which puts the 3 ahead.
                return other.task.getPriority() - task.getPriority();
            }
            // Ties fall back to the sequence number, so ordering among equal priorities is total
            // and follows arrival.
            return Long.compare(seq, other.seq);
        }
    }
}
