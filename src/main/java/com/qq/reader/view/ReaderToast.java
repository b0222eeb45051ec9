/*
 * Wraps one Toast built on the application context and forwards setText, show and cancel to it.
 * makeText maps the caller's duration onto the two Toast lengths before building the toast.
 */
package com.qq.reader.view;

import android.content.Context;
import android.widget.Toast;

/**
 * The app's short message at the bottom of the screen. A duration of 0 or Toast.LENGTH_SHORT
 * shows it briefly, 1 or Toast.LENGTH_LONG longer; any other value counts as a time in
 * milliseconds (long from 2000 ms on).
 */
public class ReaderToast {
    private final Toast toast;

    private ReaderToast(Toast toast) {
        this.toast = toast;
    }

    private static int toToastDuration(int duration) {
        // The two Toast constants pass through unchanged.
        if (duration == Toast.LENGTH_SHORT || duration == Toast.LENGTH_LONG) {
            return duration;
        }
        // Any other value is read as milliseconds: 1500 becomes short and 3000 long, and negative
        // values are short.
        return duration >= 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
    }

    public static ReaderToast makeText(Context context, CharSequence text, int duration) {
        return new ReaderToast(Toast.makeText(context.getApplicationContext(), text, toToastDuration(duration)));
    }

    public static ReaderToast makeText(Context context, int resId, int duration) {
        return makeText(context, context.getResources().getText(resId), duration);
    }

    public void setText(CharSequence text) {
        toast.setText(text);
    }

    public void show() {
        toast.show();
    }

    public void cancel() {
        toast.cancel();
    }
}
