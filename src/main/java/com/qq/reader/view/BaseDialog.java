package com.qq.reader.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.qq.reader.common.utils.NightModeMask;

/**
 * Base of the app's own dialogs: holds a plain {@link Dialog} built from a layout or a view, lays
 * the night-mode mask over it while it shows, and hands dismissal to {@link #onDismiss()}.
 */
public class BaseDialog {
    /** Style: the dialog sits in the middle of the screen. */
    public static final int STYLE_CENTER = 0;
    /** Style: the dialog sits at the bottom of the screen. */
    public static final int STYLE_BOTTOM = 1;

    protected Dialog dialog;
    protected Activity activity;
    /** The dialog's content. */
    protected View rootView;
    private NightModeMask nightModeMask;
    private NightModeDismissListener dismissListener;

    /**
     * Builds the dialog: from view when given, else from layoutId. style places it
     * ({@link #STYLE_CENTER} or {@link #STYLE_BOTTOM}); fullWidth stretches it to the screen's width.
     */
    public void initDialog(Activity act, View view, int layoutId, int style, boolean fullWidth) {
        activity = act;
        dialog = new Dialog(act);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (view == null) {
            view = LayoutInflater.from(act).inflate(layoutId, null);
        }
        dialog.setContentView(view);
        rootView = view;
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(style == STYLE_BOTTOM ? Gravity.BOTTOM : Gravity.CENTER);
            if (fullWidth) {
                window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            }
        }
        nightModeMask = new NightModeMask(dialog, true);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                nightModeMask.removeMask(false);
                BaseDialog.this.onDismiss();
                if (dismissListener != null) {
                    dismissListener.onDismiss(d);
                }
            }
        });
    }

    /**
     * Builds the dialog as {@link #initDialog(Activity, View, int, int, boolean)} does: at the
     * bottom or in the middle, with or without dimming what is behind it, full width or not.
     */
    public void initDialog(Activity act, View view, int layoutId, boolean atBottom, boolean dimBehind,
            boolean fullWidth) {
        initDialog(act, view, layoutId, atBottom ? STYLE_BOTTOM : STYLE_CENTER, fullWidth);
        Window window = dialog.getWindow();
        if (window != null && !dimBehind) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
    }

    /** Called once the dialog is gone. */
    public void onDismiss() {
    }

    public void setOnDismissListener(NightModeDismissListener listener) {
        dismissListener = listener;
    }

    public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        dialog.setOnCancelListener(listener);
    }

    public void setOnShowListener(DialogInterface.OnShowListener listener) {
        dialog.setOnShowListener(listener);
    }

    public NightModeMask getNightModeUtil() {
        return nightModeMask;
    }

    public void show() {
        if (activity != null && activity.isFinishing()) {
            return;
        }
        dialog.show();
        nightModeMask.updateMask(false);
    }

    public void dismiss() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void cancel() {
        dialog.cancel();
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
    }

    public void setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
    }

    public View findViewById(int id) {
        return dialog.findViewById(id);
    }

    public Window getWindow() {
        return dialog.getWindow();
    }

    public Activity getActivity() {
        return activity;
    }

    public Context getContext() {
        return dialog.getContext();
    }
}
