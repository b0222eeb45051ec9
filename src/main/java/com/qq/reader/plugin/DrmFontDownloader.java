/*
 * needDownload always returns false and startDownload returns at once, so a caller that checks
 * needDownload first never starts a download.
 */
package com.qq.reader.plugin;

import android.content.Context;
import android.os.Handler;

/**
 * Stand-in for the download of the font plugin that encrypted (DRM) books ask for. The plugin's
 * server can't be had here, so no font is offered: the books' text shows in the system font,
 * {@link #needDownload()} answers false and {@link #startDownload()} fetches nothing.
 */
public class DrmFontDownloader {
    private final Context context;
    private final Handler handler;

    public DrmFontDownloader(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    public boolean needDownload() {
        return false;
    }

    public void startDownload() {
    }
}
