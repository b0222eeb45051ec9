/*
 * A dialog with no title holding a spinner and a text line side by side. Touches outside do not
 * cancel it. Text comes through setLoadingText or setMessage, and the static show builds, fills
 * and shows one in a single call.
 */
package com.qq.reader.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A small box with a spinner and a line of text, shown while the screen waits for something.
 */
public class LoadingDialog extends Dialog {
    private final TextView loadingText;

    public LoadingDialog(Context context) {
        super(context);
        // Must come before setContentView; requesting a window feature after content is set
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 16 dp in pixels: at density 2 this gives 32 px around the box and between spinner and
        // text.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.HORIZONTAL);
        box.setGravity(Gravity.CENTER_VERTICAL);
        box.setPadding(pad, pad, pad, pad);
        box.addView(new ProgressBar(context));
        loadingText = new TextView(context);
        loadingText.setPadding(pad, 0, 0, 0);
        box.addView(loadingText);
        setContentView(box);
        // Touches outside leave it open; the back key is still handled by Dialog's default.
        setCanceledOnTouchOutside(false);
    }

    public void setLoadingText(CharSequence text) {
        loadingText.setText(text);
    }

    /** Same as {@link #setLoadingText(CharSequence)}. */
    public void setMessage(CharSequence message) {
        setLoadingText(message);
    }

    /** Builds a loading dialog with the message, shows it and returns it (the title is not shown). */
    public static LoadingDialog show(Context context, CharSequence title, CharSequence message, boolean indeterminate) {
        LoadingDialog dialog = new LoadingDialog(context);
        dialog.setLoadingText(message);
        dialog.show();
        return dialog;
    }
}
