/*
 * Wraps a caller-supplied view in a dialog prepared by BaseDialog.initDialog, then dims the window
 * behind it.
 */
package com.qq.reader.view;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;

public class DimmedDialog extends BaseDialog {

    public DimmedDialog(View view, Activity activity) {
        initDialog(activity, view, 0, 1, true);
        /* 背景变暗 */
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

}
