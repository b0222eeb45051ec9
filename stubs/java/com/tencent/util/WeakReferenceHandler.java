// Stand-in for com.tencent.util.WeakReferenceHandler (outside library, not served by a registry):
// a Handler that passes messages to a callback it holds weakly.
package com.tencent.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public class WeakReferenceHandler extends Handler {
    private final WeakReference<Handler.Callback> callback;

    public WeakReferenceHandler(Handler.Callback callback) {
        super(Looper.getMainLooper());
        this.callback = new WeakReference<>(callback);
    }

    public WeakReferenceHandler(Looper looper, Handler.Callback callback) {
        super(looper);
        this.callback = new WeakReference<>(callback);
    }

    @Override
    public void handleMessage(Message msg) {
        Handler.Callback c = callback.get();
        if (c != null) {
            c.handleMessage(msg);
        }
    }
}
