/*
 * Shows a splash screen that plays a cached advert video or, when none can be shown, a default
 * splash, and tells the hosting SplashActivity how long to keep counting down. The activity hands
 * over the ad with showAdvert, binds views and click handlers with attachSplash, then calls
 * reload, which either starts playback or falls back to refresh. reload does nothing before
 * attachSplash because it checks videoView for null. The playback callbacks and refresh set
 * splashFinished and start the activity's countdown, while getStartTime and setProgress feed that
 * countdown and the skip label. onStartReading and clearCache pause the splash and later resume or
 * end it.
 */
package com.qq.reader.view;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.qq.reader.ReaderApplication;
import com.qq.reader.activity.ReaderHost;
import com.qq.reader.activity.SplashActivity;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.common.qurl.JumpActivityParameter;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ReaderDownloadTask;
import com.qq.reader.common.readertask.ordinal.ReaderShortTask;
import com.qq.reader.common.stat.commstat.CommStat;
import com.qq.reader.common.utils.DensityUtil;
import com.qq.reader.cservice.adv.AdvItem;
import com.ixlefen.fangtang.R;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import com.qq.reader.common.config.AppConstants;

public class VideoSplashView implements ReaderHost {

    private VideoView videoView;
    private TextView skipButton;
    private SplashActivity activity;

    /**
     * Cached videos live in a splash/video folder under the app root, looked up by the last path
     * segment of the ad's resource URL.
     */
    private static final String videoDir= AppConstants.rootPath + "splash" + File.separator + "video" + File.separator;
    private long startTime = 0;
    /**
     * Time budget for a playing video, kept at 2000 ms until reload replaces it with the ad's show
     * seconds times 1000.
     */
    private long durationMs = 2000;

    private AdvItem adv;

    private boolean videoStarted = false;
    private boolean splashFinished = false;
    /**
     * Starts true so the skip button stays hidden until a video has actually prepared.
     */
    private boolean defaultShown = true;
    /**
     * Wall-clock time of the last onStartReading; zero means no pause is pending, which clearCache
     * checks first.
     */
    private long pausedAt = 0;

    @Override
    public void showAdvert(AdvItem advItem) {
        this.adv = advItem;
    }

    @Override
    public int getProgress() {
        // Returns the layout resource the activity inflates for this splash, not a progress value.
        return R.layout.splash_video;
    }

    @Override
    public void attachSplash(SplashActivity splash) {
        this.activity = splash;
        videoView = (VideoView) activity.findViewById(R.id.videoView);
        skipButton = (TextView) activity.findViewById(R.id.btn_splash_skip);
        // Skipping logs event_D320 with the tagged ad's id as origin, or "0" when no ad was
        // tagged, and enters the main screen at once without waiting for the stat task.
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                runStatAsync(new Runnable() {
                    @Override
                    public void run() {
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("origin", "0");
                        if (skipButton.getTag() != null) {
                            AdvItem tagAdv = (AdvItem) skipButton.getTag();
                            if (tagAdv != null) {
                                map.put("origin", String.valueOf(tagAdv.getAdvId()));
                            }
                        }
                        RDM.stat("event_D320", map, activity.getApplicationContext());
                    }
                });
                activity.enterMain();
            }
        });

        // Tapping the area around the video opens the ad's target only when reload tagged the
        // video view with an AdvItem, which it does not do for show type 5.
        activity.findViewById(R.id.view_placeholder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoView.getTag() != null) {
                    if (videoView.getTag() instanceof AdvItem) {
                        final AdvItem item = (AdvItem) videoView.getTag();
                        String qurl = item.getJumpUrl();
                        // A jump URL that URLCenter recognises is executed in-app with request
                        // code 10000; any other URL sends the user to the ad's jump action as a
                        // web page.
                        if (URLCenter.isMatchQURL(qurl)) {
                            try {
                                URLCenter.excuteURL(activity, qurl, new JumpActivityParameter()
                                        .setRequestCode(10000));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            JumpUtil.openWebPage(activity, item.getJumpAction(), null);
                        }
                        // The countdown is cancelled so the splash does not move on to the main
                        // screen while the ad's target is open.
                        activity.cancelCountdown();
                        runStatAsync(new Runnable() {
                            @Override
                            public void run() {
                                Map<String, String> map = new HashMap<String, String>();
                                map.put("origin", String.valueOf(item.getAdvId()));
                                RDM.stat("event_C101", map, ReaderApplication.getApplicationImp());
                            }
                        });
                    }
                }
            }
        });
    }

    private void prepareVideo() {

    }

    @Override
    public void refresh() {
        //Here we are stating for the situation when there is no video to show
        runStatAsync(new Runnable() {
            @Override
            public void run() {
                RDM.stat("event_D231", null, ReaderApplication.getApplicationImp());
            }
        });
        // For the default splash the video and skip button are hidden, startTime restarts the
        // short default wait measured by getStartTime, and splashFinished lets clearCache act on a
        // later resume.
        videoView.setVisibility(View.GONE);
        ReaderApplication.timeLog.addSplit("showDefaultSplash createFixtScreenBitmap");
        startTime = System.currentTimeMillis();
        defaultShown = true;
        skipButton.setVisibility(View.GONE);
        ReaderApplication.timeLog.addSplit("showDefaultSplash setImageBitmap");
        splashFinished = true;
        if( activity.isForeground ){
            activity.startCountdown();
        }
    }

    private void playVideo(String videoString) {
        // Setting videoStarted makes getStartTime count the ad's duration from this moment, even
        // before the video has prepared.
        videoStarted = true;
        startTime = System.currentTimeMillis();
        videoView.setVideoPath(videoString);
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                // If the video fails before it has prepared, clearing videoStarted makes the
                // countdown use the short default wait instead; an error after prepare leaves the
                // running countdown as it is.
                if (!splashFinished) {
                    splashFinished = true;
                    videoStarted = false;
                    if (activity.isForeground) {
                        activity.startCountdown();
                    }
                }
                Logger.e("video", "splash video is on error");
                // The ad id for the failure report comes from the skip button's tag, staying 0
                // when no ad was tagged.
                long advId = 0;
                if (skipButton != null) {
                    Object obj = skipButton.getTag();
                    if (obj instanceof AdvItem) {
                        AdvItem advItem = (AdvItem) obj;
                        advId = advItem.getAdvId();
                    }
                }
                DensityUtil.reportException(new RuntimeException("advId is " + advId), "play_video_fail");
                // Returning true marks the error as handled, so VideoView does not show its own
                // error dialog.
                return true;
            }
        });
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                ReaderApplication.timeLog.addSplit("onPrepared Video");
                videoView.setVisibility(View.VISIBLE);
                // Looping keeps the video on screen for as long as the countdown runs, even when
                // the clip is shorter than the show seconds.
                mp.setLooping(true);
                mp.start();
                CommStat.report(90, 1);
                // Clearing defaultShown makes the next setProgress show the skip button.
                defaultShown = false;
                ReaderApplication.timeLog.addSplit("Video tag about");

                if (adv != null) {
                    adv.saveShowTime(ReaderApplication.getApplicationImp());
                }

                ReaderApplication.timeLog.addSplit("Video save adv time");

                runStatAsync(new Runnable() {
                    @Override
                    public void run() {
                        if (adv != null) {
                            Map<String, String> map = new HashMap<String, String>();
                            map.put("origin", String.valueOf(adv.getAdvId()));
                            RDM.stat("event_B91", map, activity.getApplicationContext());
                        }
                    }
                });

                ReaderApplication.timeLog.addSplit("setSplashImage RDMEvent");

                // Guarded so that a prepare following an error, or a repeated prepare, does not
                // start the countdown twice.
                if (!splashFinished) {
                    splashFinished = true;
                    if (activity.isForeground) {
                        activity.startCountdown();
                    }
                }
            }
        });
    }

    @Override
    public void reload() {
        if (videoView != null) {
            if(!ReaderApplication.isFirstInstall) {
                if (adv != null && adv.isShowable(ReaderApplication.getApplicationImp())) {
                    // The local file name is the URL's last path segment, so a URL ending in
                    // /ads/clip.mp4 gives clip.mp4; a URL with no slash is used whole, since
                    // lastIndexOf returns -1.
                    String videoName = adv.getResourceUrl().substring(adv.getResourceUrl().lastIndexOf("/") + 1);
                    final File videoFile = new File(videoDir + videoName);
                    if (videoFile.exists()) {
                        final AdvItem cacheAdvItem = adv;
                        prepareVideo();
                        durationMs = cacheAdvItem.getShowSeconds() * 1000;
                        // The skip button is always tagged for its stat, but the video view only
                        // when show type is not 5, so ads of that type cannot be tapped through.
                        if (cacheAdvItem.getShowType() != 5) {
                            videoView.setTag(cacheAdvItem);
                        }
                        skipButton.setTag(cacheAdvItem);
                        ReaderApplication.timeLog.addSplit("setSplashImage setTag");
                        playVideo(videoFile.getAbsolutePath());
                        ReaderApplication.timeLog.addSplit("setSplashImage play video method end ");
                    } else {
                        refresh();
                    }
                    // The download is queued for every showable ad, whether or not the file was
                    // already present, using the same path the existence check used.
                    ReaderDownloadTask downloadTask = new ReaderDownloadTask(ReaderApplication.getApplicationImp(), videoFile.getPath(), adv.getResourceUrl());
                    TaskScheduler.getInstance().addTask(downloadTask);
                } else {
                    refresh();
                }
            } else {
                refresh();
            }
        }
    }

    @Override
    public long getStartTime() {
        // Returns the milliseconds left before the splash may end. With a video, 5 show seconds
        // and 1200 ms elapsed give 3800. Otherwise the wait is 250 ms on first install and 450 ms
        // after that, so 100 ms elapsed gives 350 and 600 ms gives 0, never a negative value.
        long startDelta = System.currentTimeMillis() - startTime;
        if (videoStarted) {
            if (startDelta < durationMs) {
                return durationMs - startDelta;
            } else {
                return 0;
            }
        } else {
            long startDur = (ReaderApplication.isFirstInstall? 250 : 450) - startDelta;
            return startDur >= 0 ? startDur : 0;
        }
    }

    @Override
    public void setProgress(int progress) {
        // The label is the skip text followed by the countdown number, and the button is visible
        // only once a video has prepared.
        if (!defaultShown) {
            skipButton.setVisibility(View.VISIBLE);
        } else {
            skipButton.setVisibility(View.GONE);
        }
        skipButton.setText("跳过" + progress);
    }

    @Override
    public void onStartReading() {
        // Recording the pause time lets clearCache move the video forward by the time spent away.
        pausedAt = System.currentTimeMillis();
        videoView.pause();
        activity.cancelCountdown();
        activity.pauseSplash();
    }

    @Override
    public void clearCache() {
        // Acts only after onStartReading; pausedAt is reset at the end on every path except the
        // early return that enters the main screen.
        if (pausedAt != 0) {
            if (activity.isForeground && isGoBackNeeded()) {
                long resumeTime = getStartTime();
                // If the ad's time ran out while paused, playback stops and the main screen opens
                // instead of resuming.
                if (resumeTime <= 0) {
                    videoView.stopPlayback();
                    activity.enterMain();
                    return;
                } else {
                    long pauseTime = System.currentTimeMillis() - pausedAt;
                    // Seeks ahead by the time spent paused so the video stays in step with the
                    // countdown; paused at position 1500 ms and away for 2000 ms, it seeks to 3500
                    // ms.
                    videoView.seekTo((int) (pauseTime + videoView.getCurrentPosition()));
                    videoView.resume();
                    activity.startCountdown();
                }
            }
        }
        this.pausedAt = 0;
    }

    @Override
    public void finishActivity() {
        videoView.stopPlayback();
    }

    @Override
    public boolean isGoBackNeeded() {
        // True once the default splash was shown, the video prepared, or the video failed, and
        // false before any of these.
        return splashFinished;
    }

    /**
     * Queues the runnable on the shared TaskScheduler as a ReaderShortTask that runs its own run
     * first, so the caller never makes the stat call inline.
     */
    private void runStatAsync( final Runnable rdmRun ){
        TaskScheduler.getInstance().addTask( new ReaderShortTask(){
            @Override
            public void run() {
                super.run();
                rdmRun.run();
            }
        });
    }
}
