/*
 * Runs one Android CountDownTimer at a time. bindView remembers the view and its idle text. start
 * resets any earlier run, disables the view and shows the total. Each tick shows the seconds left,
 * rounded up. onFinish restores the view through reset and then calls the listener. Bind a view
 * before start, or no countdown is shown.
 */
package com.qq.reader.common.utils;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * A countdown shown on a button (e.g. "resend the code"): while it runs the bound view shows the
 * seconds left and cannot be tapped; at the end it gets its text back and the listener hears it.
 */
public class CountDownTimerHelper {

    public interface OnFinishListener {
        void onFinish();
    }

    /** True while no countdown runs. */
    public boolean stopped = true;

    private final Context context;
    private int totalSeconds = 60;
    private int intervalSeconds = 1;
    private TextView view;
    private CharSequence idleText;
    private OnFinishListener onFinishListener;
    private CountDownTimer timer;

    public CountDownTimerHelper(Context context) {
        this.context = context;
    }

    public void setTime(int totalSeconds, int intervalSeconds) {
        this.totalSeconds = totalSeconds;
        // The interval is raised to at least one second; the total is kept as given.
        this.intervalSeconds = Math.max(1, intervalSeconds);
    }

    /** Stops a running countdown and gives the view its text back. */
    public void reset() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (view != null && idleText != null) {
            view.setText(idleText);
            view.setClickable(true);
        }
        stopped = true;
    }

    public void bindView(TextView view) {
        // The idle text is captured only when a different view is bound, so rebinding the same
        // view mid-countdown does not save "42s" as its idle text.
        if (this.view != view) {
            this.view = view;
            idleText = view == null ? null : view.getText();
        }
    }

    public void setOnFinishListener(OnFinishListener listener) {
        onFinishListener = listener;
    }

    public void start() {
        reset();
        stopped = false;
        show(totalSeconds);
        timer = new CountDownTimer(totalSeconds * 1000L, intervalSeconds * 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounded up, so 59400 ms left shows "60s".
                show((int) Math.ceil(millisUntilFinished / 1000.0));
            }

            @Override
            public void onFinish() {
                // Cleared first so that the reset below does not cancel the timer that is
                // finishing.
                timer = null;
                reset();
                if (onFinishListener != null) {
                    onFinishListener.onFinish();
                }
            }
        }.start();
    }

    private void show(int seconds) {
        if (view != null) {
            view.setClickable(false);
            view.setText(seconds + "s");
        }
    }
}
