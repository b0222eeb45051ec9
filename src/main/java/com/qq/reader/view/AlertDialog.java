/*
 * A Dialog built on the reader_alert_dialog layout. The constructor inflates the layout once and
 * looks up the icon, title, message, custom panel and two buttons, and each setter fills one of
 * those views and makes it visible. Until a setter is called, a view keeps whatever visibility the
 * layout declares. Button clicks go through bindButton, which reports the DialogInterface button
 * constant to the listener and then dismisses only if the dialog is still showing.
 * AlertDialogBuilder wraps a single dialog made when the builder is constructed, so create returns
 * that same instance every time.
 */
package com.qq.reader.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlefen.fangtang.R;

/**
 * The app's alert: icon, title, message or a custom view, and up to two buttons. A button click
 * reports to its listener and then closes the dialog. Built directly or through
 * {@link AlertDialogBuilder}.
 */
public class AlertDialog extends Dialog implements DialogInterface {
    private final ImageView iconView;
    private final TextView titleView;
    private final TextView messageView;
    private final FrameLayout customPanel;
    private final Button positiveButton;
    private final Button negativeButton;

    public AlertDialog(Context context) {
        super(context);
        // Must come before setContentView; Android rejects window features requested after the
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.reader_alert_dialog);
        // The casts follow the layout's element types; an id missing from the layout gives null
        // here and fails at the first setter that uses it.
        iconView = (ImageView) findViewById(R.id.alert_icon);
        titleView = (TextView) findViewById(R.id.alert_title);
        messageView = (TextView) findViewById(R.id.alert_message);
        customPanel = (FrameLayout) findViewById(R.id.alert_custom);
        positiveButton = (Button) findViewById(R.id.alert_positive);
        negativeButton = (Button) findViewById(R.id.alert_negative);
    }

    public void setIcon(int resId) {
        iconView.setImageResource(resId);
        iconView.setVisibility(View.VISIBLE);
    }

    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
        titleView.setVisibility(View.VISIBLE);
    }

    @Override
    public void setTitle(int titleId) {
        // Resolved with getText, so any styling in the string resource is kept.
        setTitle(getContext().getText(titleId));
    }

    public void setMessage(CharSequence message) {
        messageView.setText(message);
        messageView.setVisibility(View.VISIBLE);
    }

    public void setMessage(int messageId) {
        setMessage(getContext().getText(messageId));
    }

    /** Shows view in place of the message. */
    public void setCustomView(View view) {
        // Clears earlier custom views so the panel holds only the latest one; the message is
        // hidden because the custom view takes its place.
        customPanel.removeAllViews();
        // A view that still has another parent makes addView throw.
        customPanel.addView(view);
        customPanel.setVisibility(View.VISIBLE);
        messageView.setVisibility(View.GONE);
    }

    /** Same as {@link #setCustomView(View)}. */
    public void setView(View view) {
        setCustomView(view);
    }

    public void setPositiveButton(CharSequence text, OnClickListener listener) {
        bindButton(positiveButton, text, listener, BUTTON_POSITIVE);
    }

    public void setPositiveButton(int textId, OnClickListener listener) {
        setPositiveButton(getContext().getText(textId), listener);
    }

    public void setNegativeButton(CharSequence text, OnClickListener listener) {
        bindButton(negativeButton, text, listener, BUTTON_NEGATIVE);
    }

    public void setNegativeButton(int textId, OnClickListener listener) {
        setNegativeButton(getContext().getText(textId), listener);
    }

    private void bindButton(Button button, CharSequence text, final OnClickListener listener, final int which) {
        button.setText(text);
        button.setVisibility(View.VISIBLE);
        // Replaces any earlier click listener, so calling a button setter again swaps both its
        // text and its listener.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a null listener the button only closes the dialog.
                if (listener != null) {
                    // The listener runs before the dismiss, so it still sees the dialog showing
                    // and can read its views.
                    listener.onClick(AlertDialog.this, which);
                }
                // Runs even if the listener has already dismissed the dialog; safeDismiss then
                // does nothing.
                safeDismiss();
            }
        });
    }

    /** BUTTON_POSITIVE or BUTTON_NEGATIVE; null for any other. */
    public Button getButton(int which) {
        // Only these two constants map to buttons; BUTTON_NEUTRAL or any other value yields null.
        if (which == BUTTON_POSITIVE) {
            return positiveButton;
        }
        if (which == BUTTON_NEGATIVE) {
            return negativeButton;
        }
        return null;
    }

    /** Sets the background of BUTTON_POSITIVE or BUTTON_NEGATIVE. */
    public void setButtonBackground(int which, int resId) {
        Button button = getButton(which);
        // An unknown which is ignored rather than failing.
        if (button != null) {
            button.setBackgroundResource(resId);
        }
    }

    /** Dismisses only while showing, so a dialog whose window is gone is left alone. */
    public void safeDismiss() {
        // A second call, for example one from a listener followed by one from the click handler,
        // does nothing.
        if (isShowing()) {
            dismiss();
        }
    }

    /** Puts the weight on the positive button, for dialogs that ask to confirm. */
    public void useConfirmStyle() {
        // Changes only the typeface to bold; the rest of the layout's styling stays as it is.
        positiveButton.setTypeface(Typeface.DEFAULT_BOLD);
    }

    /**
     * Each method forwards to the one dialog and returns the builder for chaining; setView goes
     * straight to setCustomView.
     */
    public static class AlertDialogBuilder {
        private final AlertDialog dialog;

        public AlertDialogBuilder(Context context) {
            // The dialog is made here, so it uses the builder's context.
            dialog = new AlertDialog(context);
        }

        public AlertDialogBuilder setIcon(int resId) {
            dialog.setIcon(resId);
            return this;
        }

        public AlertDialogBuilder setTitle(int titleId) {
            dialog.setTitle(titleId);
            return this;
        }

        public AlertDialogBuilder setTitle(CharSequence title) {
            dialog.setTitle(title);
            return this;
        }

        public AlertDialogBuilder setMessage(int messageId) {
            dialog.setMessage(messageId);
            return this;
        }

        public AlertDialogBuilder setMessage(CharSequence message) {
            dialog.setMessage(message);
            return this;
        }

        public AlertDialogBuilder setView(View view) {
            dialog.setCustomView(view);
            return this;
        }

        public AlertDialogBuilder setPositiveButton(int textId, OnClickListener listener) {
            dialog.setPositiveButton(textId, listener);
            return this;
        }

        public AlertDialogBuilder setPositiveButton(CharSequence text, OnClickListener listener) {
            dialog.setPositiveButton(text, listener);
            return this;
        }

        public AlertDialogBuilder setNegativeButton(int textId, OnClickListener listener) {
            dialog.setNegativeButton(textId, listener);
            return this;
        }

        public AlertDialogBuilder setNegativeButton(CharSequence text, OnClickListener listener) {
            dialog.setNegativeButton(text, listener);
            return this;
        }

        public AlertDialogBuilder setOnCancelListener(OnCancelListener listener) {
            // Cancelling, by the back key or a touch outside, reaches this listener. A button
            // click dismisses rather than cancels, so it does not.
            dialog.setOnCancelListener(listener);
            return this;
        }

        public AlertDialogBuilder useConfirmStyle() {
            dialog.useConfirmStyle();
            return this;
        }

        public AlertDialog create() {
            // Does not show the dialog; the caller calls show on the returned instance.
            return dialog;
        }
    }

}
