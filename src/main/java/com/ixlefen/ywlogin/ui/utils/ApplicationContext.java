/*
 * Holds one process-wide context; the setter keeps the application context, so no screen is held,
 * and passing null clears it.
 */
package com.ixlefen.ywlogin.ui.utils;

import android.content.Context;

/** The application context the login screens' settings use. */
public class ApplicationContext {
    private static Context context;

    public static Context getInstance() {
        return context;
    }

    public static void setApplicationContext(Context applicationContext) {
        context = applicationContext == null ? null : applicationContext.getApplicationContext();
    }
}
