package com.xiaomi.mipush.sdk;

import android.content.Context;

import com.xiaomi.channel.commonutils.b.a_2;

/**
 * Stand-in for the Xiaomi MiPush SDK's logger holder (outside SDK, not served by a registry; the
 * SDK's shipped names are kept as the app calls them). {@code a(context, logger)} installs the
 * logger that the stand-in client {@link c_2} writes to.
 */
public class b_2 {
    private static a_2 logger;

    public static void a(Context context, a_2 sdkLogger) {
        logger = sdkLogger;
    }

    static void log(String message) {
        if (logger != null) {
            logger.a(message);
        }
    }
}
