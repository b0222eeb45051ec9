/*
 * Adds a view straight to the activity's window manager as an application panel that neither takes
 * focus nor touches, so taps fall through to whatever lies below. The showing flag pairs each
 * addView with one removeView, and it keeps repeated show or dismiss calls from adding or removing
 * twice. Layout changes made while the tip is showing are pushed to the window at once.
 */
package com.qq.reader.widget;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

/**
 * A tip that floats over the screen (and over a dialog) without taking touches, shown in the
 * activity's window until dismissed.
 */
public class MonthlyTipPopup {
    private final Activity activity;
    private View contentView;
    private WindowManager.LayoutParams layoutParams;
    private boolean showing;

    private MonthlyTipPopup(Activity activity, View contentView) {
        this.activity = activity;
        this.contentView = contentView;
        // Panel windows sit on a parent window, so the token is filled in by show, not here.
        layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION_PANEL,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT);
    }

    public static MonthlyTipPopup create(Activity activity, int layoutId) {
        // Inflated without a parent, so the window's WRAP_CONTENT params size it.
        return new MonthlyTipPopup(activity, LayoutInflater.from(activity).inflate(layoutId, null));
    }

    public View getContentView() {
        return contentView;
    }

    public void setContentView(View view) {
        contentView = view;
    }

    public WindowManager.LayoutParams getLayoutParams() {
        return layoutParams;
    }

    public void setLayoutParams(WindowManager.LayoutParams params) {
        layoutParams = params;
        // Only a view already added can be updated; otherwise the params take effect on the next
        // show.
        if (showing) {
            activity.getWindowManager().updateViewLayout(contentView, params);
        }
    }

    public void show() {
        // Nothing is added once the activity is finishing, since its window is going away.
        if (!showing && !activity.isFinishing()) {
            layoutParams.token = activity.getWindow().getDecorView().getWindowToken();
            activity.getWindowManager().addView(contentView, layoutParams);
            showing = true;
        }
    }

    public void dismiss() {
        if (showing) {
            activity.getWindowManager().removeView(contentView);
            showing = false;
        }
    }
}
