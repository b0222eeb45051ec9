/*
 * Stores one pending enter/exit animation pair in static fields. On the first request it registers
 * a single lifecycle callback on the application. When the next activity is created, that callback
 * applies the pair and clears it, so each request affects one new screen only. A second request
 * made before any screen opens replaces the first pair.
 */
package com.qq.reader.common.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.qq.reader.ReaderApplication;

/**
 * Screen-change animations. A caller names the enter and exit animations before it starts a
 * screen; the screen that opens next plays them.
 */
public class AnimationComm {
    private static int pendingEnter = 0;
    private static int pendingExit = 0;
    /**
     * Stops the callback from being registered twice. It stays false while the application object
     * is absent, so a later call tries again.
     */
    private static boolean registered = false;

    /** The next screen to open slides in with enterAnim while the current one plays exitAnim. */
    public static synchronized void overridePendingTransition(int enterAnim, int exitAnim) {
        pendingEnter = enterAnim;
        pendingExit = exitAnim;
        if (!registered && ReaderApplication.getApplicationImp() != null) {
            registered = true;
            ReaderApplication.getApplicationImp().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    applyPending(activity);
                }

                @Override
                public void onActivityStarted(Activity activity) {
                }

                @Override
                public void onActivityResumed(Activity activity) {
                }

                @Override
                public void onActivityPaused(Activity activity) {
                }

                @Override
                public void onActivityStopped(Activity activity) {
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                }
            });
        }
    }

    private static synchronized void applyPending(Activity activity) {
        // Zero in both fields means nothing is pending. After the pair is applied it is reset, so
        // screens opened later keep their default transition.
        if (pendingEnter != 0 || pendingExit != 0) {
            activity.overridePendingTransition(pendingEnter, pendingExit);
            pendingEnter = 0;
            pendingExit = 0;
        }
    }
}
