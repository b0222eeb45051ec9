/*
 * Base for the library's screens; the first one created installs the application context for later
 * use.
 */
package com.ixlefen.ywlogin.ui.activity;

import android.app.Activity;
import android.os.Bundle;

import com.ixlefen.ywlogin.ui.utils.ApplicationContext;

/** Base of the library's screens: makes sure the settings have a context. */
public class BaseActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set only when absent, so an earlier context is kept and later screens change nothing.
        if (ApplicationContext.getInstance() == null) {
            ApplicationContext.setApplicationContext(getApplicationContext());
        }
    }
}
