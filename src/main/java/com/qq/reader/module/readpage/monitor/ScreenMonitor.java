/*
 * Clears FLAG_KEEP_SCREEN_ON on the activity's window; the activity must not be null, since its
 * window is read directly.
 */
package com.qq.reader.module.readpage.monitor;

import android.app.Activity;
import android.os.Handler;
import android.view.WindowManager;

/**
 * The reading page keeps the screen on while it is in front (DensityUtil.setupWindow on resume);
 * unregister gives the screen back to the system's timeout when the page leaves the front.
 */
public class ScreenMonitor {
    public static void unregister(Handler handler, Activity activity) {
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
