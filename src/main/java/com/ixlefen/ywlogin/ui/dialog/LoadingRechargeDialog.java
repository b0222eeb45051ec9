/*
 * Wraps a progress dialog that can't be cancelled and whose message is set on each show; show and
 * dismiss check isShowing first, so repeated calls add nothing.
 */
package com.ixlefen.ywlogin.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.ixlefen.ywlogin.ui.R;

/** The "logging in" progress dialog. */
public class LoadingRechargeDialog {
    private final Dialog dialog;
    private final TextView message;

    public LoadingRechargeDialog(Context context) {
        dialog = new Dialog(context, R.style.ywlogin_slider_dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.ywlogin_charge_quick_payment_loading);
        // The back key and taps outside don't close it; only dismiss does.
        dialog.setCancelable(false);
        message = (TextView) dialog.findViewById(R.id.show_message);
    }

    public void show(String text) {
        // The text changes even while the dialog is showing, so one dialog can step through
        // several messages.
        message.setText(text);
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public void dismiss() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }
}
