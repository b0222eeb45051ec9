/*
 * Holds callback interfaces. ActionCallback has one method, which runs when the held-back action
 * may proceed.
 */
package com.qq.reader.common.config;

/** Callbacks that screens hand to the reader. */
public class ReaderCallbacks {

    /** An action held back until something else is done (a plug-in installed, a dialog closed). */
    public interface ActionCallback {
        void onAction();
    }
}
