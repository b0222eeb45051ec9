/*
 * Connects a WebView's file-input request to the system file picker. showFileChooser stores the
 * WebView callback and chooser params. If the storage permission is missing it requests it;
 * otherwise it launches the chooser intent with request code 1018. The host activity must forward
 * onRequestPermissionsResult and onActivityResult here. The permission result then launches or
 * cancels, and the activity result delivers the chosen URIs to the stored callback and clears it.
 * An earlier pending callback is answered with null before a new one replaces it.
 */
package com.qq.reader.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Toast;

import com.qq.reader.ReaderApplication;
import com.qq.reader.view.ReaderToast;

public class FileChooserHandler {

    private Activity activity;

    /**
     * Single-URI callback answered under request code 1017; it is answered once and then cleared.
     */
    private ValueCallback<Uri> filePathCallback;
    /**
     * Multi-URI callback from showFileChooser; while non-null, a chooser request is waiting for
     * its answer.
     */
    private ValueCallback<Uri[]> uriArrayCallback;
    /**
     * Kept so the chooser intent can still be built after the permission dialog returns.
     */
    private WebChromeClient.FileChooserParams fileChooserParams;

    public FileChooserHandler(Activity activity) {
        this.activity = activity;
    }

    /**
     * Must be called from the host activity's onActivityResult; request codes other than 1017 and
     * 1018 are ignored.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            switch (requestCode) {
                case 1017:
                    if (filePathCallback != null) {
                        // A cancelled pick or a missing intent yields null, which tells the
                        // WebView that no file was chosen.
                        Uri result = (data == null || resultCode != Activity.RESULT_OK) ? null : data.getData();
                        filePathCallback.onReceiveValue(result);
                        filePathCallback = null;
                    }
                    break;
                case 1018:
                    if (uriArrayCallback != null) {
                        try {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                // parseResult turns the result code and intent into a URI array,
                                // or null when the pick was cancelled.
                                uriArrayCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            ReaderToast.makeText(ReaderApplication.getApplicationImp(), "出错啦", Toast.LENGTH_SHORT).show();
                        }
                        // Cleared even when delivery failed, so a later result cannot reach a
                        // stale callback.
                        uriArrayCallback = null;
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            ReaderToast.makeText(ReaderApplication.getApplicationImp(), "出错啦", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns false only when no activity can handle the chooser intent. While permission is
     * pending it returns true, and the answer arrives later through onRequestPermissionsResult.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public boolean showFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        boolean isOk = true;

        // Answer any earlier request with null first so that request is not left waiting.
        cancelFileCallback();
        this.uriArrayCallback = filePathCallback;
        this.fileChooserParams = fileChooserParams;

        if (!hasStoragePermission()) {
            ActivityCompat.requestPermissions(activity, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 112);
        } else {
           isOk = launchFileChooser();
        }
        return isOk;
    }

    /**
     * Starts the intent built from the stored params with request code 1018. If params are null or
     * the API is below 21, it does nothing and reports success. On ActivityNotFoundException it
     * drops the callback and returns false.
     */
    private boolean launchFileChooser() {
        if (fileChooserParams != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Intent intent = fileChooserParams.createIntent();
            try {
                activity.startActivityForResult(intent, 1018);
            } catch (ActivityNotFoundException e) {
                uriArrayCallback = null;
                return false;
            }
        }
        return true;
    }

    /**
     * Must be forwarded from the host activity. Only request code 112 is handled, and an empty
     * grantResults leaves the callback pending.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 112) {
            if (grantResults.length > 0) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted
                    if (!launchFileChooser()) {
                        cancelFileCallback();
                    }
                }  else {
                    // permission denied
                    cancelFileCallback();
                }
            }
        }
    }

    /**
     * Answers the waiting multi-URI callback with null and clears it; does nothing if none is
     * pending.
     */
    private void cancelFileCallback() {
        if (uriArrayCallback != null) {
            uriArrayCallback.onReceiveValue(null);
            uriArrayCallback = null;
        }
    }

    private boolean hasStoragePermission() {
        return (ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
    }

}
