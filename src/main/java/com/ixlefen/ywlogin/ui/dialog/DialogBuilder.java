/*
 * Builds one untitled dialog from a fixed layout and lets the caller put a single view into its
 * frame; show, dismiss and isShowing pass straight through to that dialog.
 */
package com.ixlefen.ywlogin.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import com.ixlefen.ywlogin.ui.R;

/** A plain dialog around a view the caller gives. */
public class DialogBuilder {
    private final Dialog dialog;
    private final FrameLayout container;

    public DialogBuilder(Context context) {
        dialog = new Dialog(context, R.style.ywlogin_slider_dialog);
        // Must come before setContentView, because Android refuses window features once content is
        // set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.ywlogin_qd_alertdialog);
        container = (FrameLayout) dialog.findViewById(R.id.custom_view);
    }

    /** Puts the view in the dialog with no padding around it, in place of an earlier one. */
    public DialogBuilder setViewNoPadding(View view) {
        // Dropping earlier views keeps exactly one caller view in the frame; that view fills the
        // width and takes only the height it needs.
        container.removeAllViews();
        container.setPadding(0, 0, 0, 0);
        container.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return this;
    }

    public Dialog getDialog() {
        return dialog;
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }
}
