/*
 * A single callback that receives every TaskStateEvent, whether it is a state change or a progress
 * report.
 */
package com.qq.reader.common.download.task;

/** Hears the state changes (and progress) of download tasks, on the task's worker thread. */
public interface DownloadTaskListener {
    void onTaskStateChanged(TaskStateEvent event);
}
