/*
 * Keeps all of ListMenuDialog's behaviour; callers add the items and the select listener.
 */
package com.qq.reader.view.linearmenu;

import android.app.Activity;

/** The menu a long press or tap on a comment opens (reply, report, delete ...). */
public class ContextMenuDialog extends ListMenuDialog {
    public ContextMenuDialog(Activity activity) {
        super(activity);
    }
}
