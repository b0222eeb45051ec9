/*
 * Keeps watched views in a set backed by a WeakHashMap; untrack ignores null.
 */
package com.qq.reader.common.monitor.view;

import android.view.View;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/** The views whose showing is being watched (for exposure stats); untrack stops watching one. */
public class ViewMonitor {
    /**
     * Weak keys let a view that nothing else holds be collected and drop out of the set without
     * untrack. The methods synchronize because WeakHashMap is not thread-safe.
     */
    private static final Set<View> tracked = Collections.newSetFromMap(new WeakHashMap<View, Boolean>());

    public static synchronized void untrack(View view) {
        if (view != null) {
            tracked.remove(view);
        }
    }
}
