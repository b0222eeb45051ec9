/*
 * Holds no data of its own; each constant's ordinal follows the declared order, so adding
 * constants anywhere but the end shifts the later ordinals.
 */
package com.qq.reader.common.download.task.state;

/**
 * The states of a download task: waiting (Prepared), running (Started), Paused, Failed, writing the
 * downloaded file in place (Installing), done (InstallCompleted); the Deactive states are a
 * prepared or started task that was set aside before it ran.
 */
public enum TaskStateEnum {
    Prepared, Started, Paused, Failed, Installing, InstallCompleted, DeactivePrepared, DeactiveStarted
}
