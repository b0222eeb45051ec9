/*
 * Removes the mask returned by getNightModeMask when a dialog is dismissed, passing false to
 * removeMask; subclasses supply the mask.
 */
package com.qq.reader.view;

import android.content.DialogInterface;

import com.qq.reader.common.utils.NightModeMask;

/**
 * A dismiss listener that takes the night-mode mask off the dialog it listens to. Overriders call
 * super.onDismiss to keep that.
 */
public abstract class NightModeDismissListener implements DialogInterface.OnDismissListener {

    public abstract NightModeMask getNightModeMask();

    @Override
    public void onDismiss(DialogInterface dialog) {
        NightModeMask mask = getNightModeMask();
        // A null mask makes dismissal do nothing.
        if (mask != null) {
            mask.removeMask(false);
        }
    }
}
