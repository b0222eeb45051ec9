/*
 * Base of the scheduled tasks. It holds a priority, a retry setting, a start time and a cancel
 * flag that subclasses read. Subclasses call run on the base first, so getTaskExecTime counts from
 * the run. They read getRetryTimes and isCancelled to decide on retries and callbacks.
 */
package com.qq.reader.common.readertask.ordinal;

import android.content.Context;

import com.qq.reader.ReaderApplication;

/**
 * A unit of background work queued on {@link com.qq.reader.common.readertask.TaskScheduler}.
 * The scheduler picks the worker queue by the task's kind (network, short, IO, database) and
 * runs higher priorities first. With failed type 1 a failed run is tried again (as many times as
 * {@link #setFailedType(int, int)} says, once by default).
 */
public abstract class ReaderTask implements Runnable {
    /**
     * PRIORITY_HIGH is the largest number.
     */
    public static final int PRIORITY_LOW = 1;
    public static final int PRIORITY_NORMAL = 2;
    public static final int PRIORITY_HIGH = 3;

    /** Failed type: a failure is final. */
    public static final int FAILED_TYPE_NONE = 0;
    /** Failed type: a failure is tried again. */
    public static final int FAILED_TYPE_RETRY = 1;

    /**
     * The application context, taken when the task is built.
     */
    protected Context mContext = ReaderApplication.getApplicationImp();
    private int mPriority = PRIORITY_NORMAL;
    private int mFailedType = FAILED_TYPE_NONE;
    private int mRetryTimes = 0;
    /**
     * Set at construction and again by run, so before a run the exec time counts from
     * construction.
     */
    private long mStartTime = System.currentTimeMillis();
    /**
     * volatile, so a cancel made on another thread is seen by the worker running the task.
     */
    private volatile boolean mCancelled = false;

    public String getTaskName() {
        return getClass().getSimpleName();
    }

    /** The base records when the task began; subclasses call it first. */
    @Override
    public void run() {
        mStartTime = System.currentTimeMillis();
    }

    public int getPriority() {
        return mPriority;
    }

    public void setPriority(int priority) {
        mPriority = priority;
    }

    public void setFailedType(int failedType) {
        // One retry, so failed type 1 gives two tries in all.
        setFailedType(failedType, 1);
    }

    /**
     * @param failedType {@link #FAILED_TYPE_RETRY} to try again after a failure
     * @param retryTimes how many more tries a failure gets
     */
    public void setFailedType(int failedType, int retryTimes) {
        mFailedType = failedType;
        // Only failed type 1 keeps a retry count, and negative counts become 0: (1, 3) gives 3,
        // (1, -2) gives 0 and (0, 3) gives 0.
        mRetryTimes = failedType == FAILED_TYPE_RETRY ? Math.max(retryTimes, 0) : 0;
    }

    /** How many more tries a failed run gets. */
    public int getRetryTimes() {
        return mRetryTimes;
    }

    /** Milliseconds since the latest run began. */
    public long getTaskExecTime() {
        return System.currentTimeMillis() - mStartTime;
    }

    /** Taken off the scheduler: a queued task won't run, a running one reports nothing more. */
    public void cancel() {
        mCancelled = true;
    }

    public boolean isCancelled() {
        return mCancelled;
    }
}
