/*
 * Opens the login screen for a result from a calling activity, after checking that the activity is
 * usable and making sure the shared application context is set. The request code goes into the
 * launch intent as an extra and is also the code the activity result comes back under.
 */
package com.ixlefen.ywlogin.ui.helper;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;

import com.ixlefen.ywlogin.ui.activity.LoginActivity;
import com.ixlefen.ywlogin.ui.utils.ApplicationContext;
import com.ixlefen.ywlogin.ui.utils.YWLoginLog;

/**
 * ==================登录控件UI辅助类==================
 */
public class LoginHelper {
    /**
     * 启动登录页面，结果通过 requestCode 回传
     *
     * @param activity
     * @param requestCode
     */
    public static void startYWLoginActivity(Activity activity, int requestCode) {
        startYWLoginActivity(activity, requestCode, null);
    }

    public static void startYWLoginActivity(Activity activity, int requestCode, ContentValues values) {
        if(activity == null || activity.isFinishing()
                || activity.getApplication() == null){
            YWLoginLog.e("当前调用的activity 不能为空");
            return;
        }

        // The context is filled in from the caller's application only when nothing has set it yet.
        if (ApplicationContext.getInstance() == null) {
            ApplicationContext.setApplicationContext(activity.getApplication());
        }

        Intent intent = new Intent(activity, LoginActivity.class);
        intent.putExtra("requestCode", requestCode);
        if (values != null) {
            // Each non-null value is passed as its toString text, so numbers and booleans reach
            // the login screen as strings; null values are skipped.
            for (String key : values.keySet()) {
                if (values.get(key) != null)
                    intent.putExtra(key, values.get(key).toString());
            }
        }
        activity.startActivityForResult(intent, requestCode);
    }
}
