/*
 * Lazily creates one shared instance and maps page names to handlers. Registering a name again
 * replaces its handler, and unregistering a name that is not present does nothing.
 */
package com.qq.reader.common.offline;

import android.content.Context;
import android.os.Handler;

import java.util.HashMap;
import java.util.Map;

/** Keeps the message handler of each open web page by its name, for the pages' client calls. */
public class OfflineProtocolProvider {
    private static OfflineProtocolProvider instance;
    private final Map<String, Handler> handlers = new HashMap<>();

    public static synchronized OfflineProtocolProvider getInstance(Context context) {
        // Synchronized on the class, so concurrent first calls still build only one instance.
        if (instance == null) {
            instance = new OfflineProtocolProvider();
        }
        return instance;
    }

    public synchronized void registMsgHandler(Handler handler, String pageName) {
        handlers.put(pageName, handler);
    }

    public synchronized void unRegistMsgHandler(String pageName) {
        handlers.remove(pageName);
    }
}
