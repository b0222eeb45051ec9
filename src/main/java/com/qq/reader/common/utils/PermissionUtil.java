/*
 * Builds a dialog whose message is the non-blank reasons, trimmed and one per line. Its confirm
 * button opens the system details page for this app's package, and its cancel button only
 * dismisses.
 */
package com.qq.reader.common.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.qq.reader.view.AlertDialog;

/** Runtime permissions: the guide shown after a refusal, leading to the app's settings page. */
public class PermissionUtil {

    /** Explains why the refused permissions are needed and offers the app's settings page. */
    public static void showPermissionGuide(String[] reasons, final Activity activity) {
        // A missing or finishing activity gets no dialog.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        StringBuilder text = new StringBuilder();
        // The array itself must not be null; null or blank entries are skipped.
        for (String reason : reasons) {
            if (reason != null && reason.trim().length() > 0) {
                text.append(reason.trim()).append('\n');
            }
        }
        AlertDialog dialog = new AlertDialog.AlertDialogBuilder(activity)
                .setTitle("需要权限")
                .setMessage(text.toString().trim())
                .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // The package URI points the system settings screen at this app's own
                        // details.
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null));
                        activity.startActivity(intent);
                    }
                })
                .setNegativeButton("取消", null)
                .create();
        dialog.show();
    }
}
