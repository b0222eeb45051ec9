/*
 * Reports only a yes or no outcome; no error or data is passed to onFinish.
 */
package com.qq.reader.common.readertask.ordinal;

/**
 * Hears a preparation that runs in the background (such as a decoration's download): when it
 * starts and whether it finished well.
 */
public interface ConfirmListener {
    void onStart();

    void onFinish(boolean success);
}
