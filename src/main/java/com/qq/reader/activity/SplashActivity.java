/*
 * Launcher that waits a short time, then opens MainActivity and closes itself. When the ad service
 * has a showable splash ad, a web or video host view takes over the screen. The host's
 * getStartTime then sets the delay, a second ticker updates its skip counter, and the host can
 * pause the splash or call startCountdown again. onResume starts the countdown, onPause cancels
 * it, and enterMain runs at most once, whichever path calls it first.
 */
package com.qq.reader.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.ixlefen.fangtang.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.cservice.adv.AdvItem;
import com.qq.reader.cservice.adv.AdvManager;
import com.qq.reader.view.VideoSplashView;
import com.qq.reader.view.WebSplashView;

import java.util.List;

/**
 * The launcher: shows the splash for a short countdown, then enters the main screen. A splash ad
 * view (web or video) attaches itself and drives the countdown through the methods below.
 */
public class SplashActivity extends Activity {
    /**
     * Delay in milliseconds used when no ad host is attached.
     */
    private static final long SPLASH_DURATION = 1500;
    /** The ad position of the splash: its ad is a video (".mp4") or a zipped web page. */
    public static final String SPLASH_ADV_POSITION = "100100";

    /**
     * Public so the attached host can tell whether the screen is visible; onResume sets it and
     * onPause clears it.
     */
    public boolean isForeground = false;

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Guards enterMain so that MainActivity starts once even if the countdown and a skip both
     * fire.
     */
    private boolean entered = false;
    /**
     * Set by pauseSplash; while it is true, onResume does not restart the countdown.
     */
    private boolean paused = false;
    /** The splash ad's view when the ad service has a splash ad, else null. */
    private ReaderHost splashHost;

    /** Counts the skip button's seconds down while an ad's splash view shows. */
    private final Runnable skipTicker = new Runnable() {
        @Override
        public void run() {
            if (splashHost != null) {
                // Rounds up to whole seconds: 1500 ms shows 2, 1 ms shows 1, 0 shows 0.
                long left = splashHost.getStartTime();
                splashHost.setProgress((int) ((left + 999) / 1000));
                // Repeats each second until the host reports no time left; cancelCountdown removes
                // it.
                if (left > 0) {
                    handler.postDelayed(this, 1000);
                }
            }
        }
    };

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
        // Nothing is shown from the ad service unless one of the held ads passes isShowable;
        // otherwise the default layout and the 1500 ms delay stay.
        List<AdvItem> ads = AdvManager.getInstance(this).getAdvList(SPLASH_ADV_POSITION);
        if (!ads.isEmpty()) {
            AdvItem ad = null;
            // the first held ad that can be shown (one shown today already waits for tomorrow)
            for (AdvItem held : ads) {
                if (held.isShowable(this)) {
                    ad = held;
                    break;
                }
            }
            if (ad == null) {
                // With no showable ad, splashHost stays null, so the plain countdown applies in
                // onResume.
                return;
            }
            // Ads whose resource ends in ".zip" go to the web view; anything else is treated as a
            // video.
            splashHost = ad.getResourceUrl().endsWith(".zip") ? new WebSplashView() : new VideoSplashView();
            setContentView(splashHost.getProgress());
            splashHost.attachSplash(this);
            splashHost.showAdvert(ad);
            splashHost.reload();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isForeground = true;
        // A paused splash waits for the host to call startCountdown itself; the host only gets
        // clearCache here.
        if (!paused) {
            startCountdown();
        } else if (splashHost != null) {
            splashHost.clearCache();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isForeground = false;
        // Leaving the screen stops both runnables; the next onResume posts the countdown again
        // from its full length, not from the time that was left.
        cancelCountdown();
        // Once MainActivity has been entered, the host is not told again.
        if (splashHost != null && !entered) {
            splashHost.onStartReading();
        }
    }

    public void startCountdown() {
        paused = false;
        // Removing first means repeated calls restart the wait instead of stacking several
        // enterMain posts.
        handler.removeCallbacks(countdown);
        // The delay is the host's start time when an ad shows, otherwise SPLASH_DURATION.
        handler.postDelayed(countdown, splashHost != null ? splashHost.getStartTime() : SPLASH_DURATION);
        if (splashHost != null) {
            handler.removeCallbacks(skipTicker);
            handler.post(skipTicker);
        }
    }

    public void cancelCountdown() {
        handler.removeCallbacks(countdown);
        handler.removeCallbacks(skipTicker);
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
        if (splashHost != null) {
            // The host gets to close its view before the activity finishes.
            splashHost.finishActivity();
        }
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
