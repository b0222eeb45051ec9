package com.qq.reader.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.ixlefen.fangtang.R;
import com.qq.reader.ReaderApplication;

/**
 * The launcher: shows the splash for a short countdown, then enters the main screen. A splash ad
 * view (web or video) attaches itself and drives the countdown through the methods below.
 */
public class SplashActivity extends Activity {
    private static final long SPLASH_DURATION = 1500;

    public boolean isForeground = false;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean entered = false;
    private boolean paused = false;

    private final Runnable countdown = new Runnable() {
        @Override
        public void run() {
            enterMain();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ReaderApplication.timeLog.addSplit("SplashActivity onCreate");
        setContentView(R.layout.splash_layout);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isForeground = true;
        if (!paused) {
            startCountdown();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isForeground = false;
        cancelCountdown();
    }

    public void startCountdown() {
        paused = false;
        handler.removeCallbacks(countdown);
        handler.postDelayed(countdown, SPLASH_DURATION);
    }

    public void cancelCountdown() {
        handler.removeCallbacks(countdown);
    }

    /** Holds the splash until the attached view starts the countdown again. */
    public void pauseSplash() {
        paused = true;
    }

    public void enterMain() {
        if (entered) {
            return;
        }
        entered = true;
        cancelCountdown();
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
