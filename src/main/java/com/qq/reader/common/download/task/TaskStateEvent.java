/*
 * An immutable record of one task's move from an old state to a new one, handed to
 * DownloadTaskListener. The task is kept as a plain Object, so a listener must know its type to
 * use it.
 */
package com.qq.reader.common.download.task;

import com.qq.reader.common.download.task.state.TaskStateEnum;

/** A task went from one state to another (or stayed, as progress is reported). */
public class TaskStateEvent {
    private final Object task;
    private final TaskStateEnum oldState;
    private final TaskStateEnum newState;

    public TaskStateEvent(Object task, TaskStateEnum oldState, TaskStateEnum newState) {
        this.task = task;
        this.oldState = oldState;
        this.newState = newState;
    }

    public Object getTask() {
        return task;
    }

    public TaskStateEnum getOldState() {
        return oldState;
    }

    public TaskStateEnum getNewState() {
        return newState;
    }
}
