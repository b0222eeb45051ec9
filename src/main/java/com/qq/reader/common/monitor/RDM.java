/*
 * Both methods only write a debug log line under the RDM tag. The shorter onUserAction forwards to
 * the longer one with realTime and merge set to false.
 */
package com.qq.reader.common.monitor;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * The app's event reporting: every user event and timed action goes through here. No outside
 * statistics service is connected, so each event is written to the log under the tag "RDM".
 */
public class RDM {
    private static final String TAG = "RDM";

    /** Reports an event with its parameters (null for none). */
    public static void stat(String event, Map<String, String> params, Context context) {
        // A map prints through its toString. For example, bid 42 with finished true gives
        // "event_turn_page {bid=42, finished=1}", with the pairs in HashMap order.
        Log.d(TAG, event + (params == null ? "" : " " + params));
    }

    /** Reports a timed action: whether it succeeded, how long it took and how much it moved. */
    public static void onUserAction(String event, boolean success, long elapse, long size,
                                    Map<String, String> params, Context context) {
        onUserAction(event, success, elapse, size, params, false, false, context);
    }

    public static void onUserAction(String event, boolean success, long elapse, long size,
                                    Map<String, String> params, boolean realTime, boolean merge,
                                    Context context) {
        Log.d(TAG, event + " success=" + success + " elapse=" + elapse + " size=" + size
                + (params == null ? "" : " " + params));
    }
}
