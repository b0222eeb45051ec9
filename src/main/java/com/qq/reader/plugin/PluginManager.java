/*
 * A static entry for freeing plugin resources; releaseAll calls release on the TTSManager
 * singleton and does nothing else.
 */
package com.qq.reader.plugin;

import com.qq.reader.plugin.tts.TTSManager;

/**
 * The plugins the app runs beside the reader. Reading aloud is the only one that holds anything
 * while it runs (the host's speech engine); {@link #releaseAll()} lets it go when the reader closes.
 */
public class PluginManager {
    public static void releaseAll() {
        TTSManager.getInstance().release();
    }
}
