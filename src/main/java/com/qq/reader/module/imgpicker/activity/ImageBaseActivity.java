/*
 * Gives the picture picker's screens two shared helpers on top of the reader's base activity: a
 * runtime permission check and a short toast.
 */
package com.qq.reader.module.imgpicker.activity;

import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.view.ReaderToast;

/** The base of the screens that pick, take or crop pictures: permission checks and toasts. */
public class ImageBaseActivity extends ReaderBaseActivity {

    /**
     * Checks against this activity's context; any answer other than granted gives false.
     */
    public boolean hasPermission(String permission) {
        return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public void showToast(String text) {
        ReaderToast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
    }
}
