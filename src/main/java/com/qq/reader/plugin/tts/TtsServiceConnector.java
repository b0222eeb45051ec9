/*
 * Binds without a service: bind starts TTSManager's engine and calls onServiceConnected right
 * away, passing a null binder, so the connection must not use it. Only one connection is held; a
 * later bind replaces it.
 */
package com.qq.reader.plugin.tts;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;

/**
 * Connects the reader to the speaker while it reads aloud. The speaker is the host's speech
 * engine, run by {@link TTSManager} inside the app, so binding starts the engine and tells the
 * connection at once; unbinding tells it the speaker is gone.
 */
public class TtsServiceConnector {
    private static ServiceConnection connection;

    public static void bind(Context context, ServiceConnection conn) {
        TTSManager.getInstance().initSpeaker(context);
        connection = conn;
        conn.onServiceConnected(new ComponentName(context, TTSManager.class), null);
    }

    public static void unbind(Context context) {
        ServiceConnection conn = connection;
        // Cleared before the callback, so a second unbind does nothing; the engine keeps running
        // until TTSManager.release.
        connection = null;
        if (conn != null) {
            conn.onServiceDisconnected(new ComponentName(context, TTSManager.class));
        }
    }
}
