/*
 * Builds ReaderTextPageView instances for ReaderPageSwither with its shared settings and layers.
 */
package com.qq.reader.module.readpage.readerui;

import android.app.Activity;
import android.content.Context;

import com.qq.reader.module.readpage.readerui.layer.overlay.LayerManager;
import com.qq.reader.readengine.config.ReaderSettings;

/** Makes the page views of the reader's page switcher. */
public class ReaderPageFactory {
    private final Context context;
    private final Activity activity;

    public ReaderPageFactory(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
    }

    public ReaderTextPageView createPageView(ReaderSettings settings, LayerManager layers) {
        // An activity, when given, is the view's context in place of the plain context;
        // ReaderPageSwither passes null, so its own context is used.
        return new ReaderTextPageView(activity != null ? activity : context, settings, layers);
    }
}
