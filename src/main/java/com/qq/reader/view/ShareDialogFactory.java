/*
 * Wraps a ShareDialogManager around the activity, passing the panel type number through unchanged.
 */
package com.qq.reader.view;

import android.app.Activity;

import com.qq.reader.view.share.ShareDialogManager;

/**
 * Makes the reader's bottom panels: 0 brightness, 1 tools, 2 more tools.
 */
public class ShareDialogFactory {
    public static ShareDialogManager create(int type, Activity activity) {
        return new ShareDialogManager(activity, type);
    }
}
