/*
 * Shows a splash screen that displays a cached HTML advert page in a WebView or, when none can be
 * shown, a default splash, and tells the hosting SplashActivity how long to count down. showAdvert
 * hands over the ad, attachSplash binds views and click handlers, and reload then shows the
 * unzipped index.html or falls back to refresh. reload does nothing before attachSplash or after
 * finishActivity, because it checks webView for null. Every showable ad also queues a download of
 * its zip, which is unzipped into the folder reload checks. getStartTime and setProgress feed the
 * countdown and skip label, while onStartReading and clearCache stop it and later resume or end
 * it.
 */
package com.qq.reader.view;

import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.TextView;

import com.qq.reader.ReaderApplication;
import com.qq.reader.activity.ReaderHost;
import com.qq.reader.activity.SplashActivity;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.common.monitor.memory.MemoryMonitor;
import com.qq.reader.common.qurl.JumpActivityParameter;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.DownloadResultListener;
import com.qq.reader.common.readertask.ordinal.ReaderDownloadTask;
import com.qq.reader.common.readertask.ordinal.ReaderShortTask;
import com.qq.reader.common.stat.commstat.CommStat;
import com.qq.reader.common.utils.DensityUtil;
import com.qq.reader.cservice.adv.AdvItem;
import com.ixlefen.fangtang.R;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import com.qq.reader.common.utils.FileUtils;
import com.qq.reader.common.config.AppConstants;

public class WebSplashView implements ReaderHost {

    private FixedWebView webView;
    private TextView skipButton;
    private SplashActivity activity;

    /**
     * Downloaded zips and their unzipped folders sit in a splash/html folder under the app root.
     */
    private static final String htmlDir = AppConstants.rootPath + "splash" + File.separator + "html" + File.separator;
    private long startTime = 0;
    /**
     * Kept at 2000 ms until reload sets it to the ad's show seconds times 1000.
     */
    private long durationMs = 2000;
    /**
     * Set once the ad page is loaded; it switches getStartTime from the short default wait to the
     * ad's duration.
     */
    private boolean adShown = false;

    private AdvItem adv;

    private boolean splashFinished = false;
    private boolean defaultShown = true;
    /**
     * Set by onStartReading and cleared by clearCache, marking that the countdown was stopped and
     * may need resuming or ending.
     */
    private boolean finishRequested = false;

    @Override
    public void showAdvert(AdvItem advItem) {
        this.adv = advItem;
    }

    @Override
    public int getProgress() {
        return R.layout.splash_web;
    }

    @Override
    public void attachSplash(SplashActivity splash) {
        this.activity = splash;
        webView = (FixedWebView) activity.findViewById(R.id.webview);
        // JavaScript is enabled here and enabled again in configureWebView before the page loads.
        webView.getSettings().setJavaScriptEnabled(true);
        skipButton = (TextView) activity.findViewById(R.id.btn_splash_skip);
        // Skipping records event_D320 with the tagged ad's id as origin, or "0" when the button
        // carries no ad, then enters the main screen without waiting for the stat.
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

        // Tap-through works only when reload put an AdvItem on the WebView's tag, which it skips
        // for show type 5.
        activity.findViewById(R.id.view_placeholder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView.getTag() != null) {
                    if (webView.getTag() instanceof AdvItem) {
                        final AdvItem item = (AdvItem) webView.getTag();
                        String qurl = item.getJumpUrl();
                        // Recognised QURLs are executed in-app with request code 10000, and
                        // anything else opens the ad's jump action as a web page.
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
                        // Stopping the countdown keeps the splash from moving on to the main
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

    @Override
    public void refresh() {
        //Here we are stating for the situation when there is no video to show
        runStatAsync(new Runnable() {
            @Override
            public void run() {
                RDM.stat("event_D231", null, ReaderApplication.getApplicationImp());
            }
        });
        ReaderApplication.timeLog.addSplit("showDefaultSplash showDefaultSplash begin");
        // The default splash hides the WebView and skip button, restarts startTime for the short
        // default wait, and marks the splash finished so clearCache can act later.
        webView.setVisibility(View.GONE);
        startTime = System.currentTimeMillis();
        defaultShown = true;
        skipButton.setVisibility(View.GONE);
        ReaderApplication.timeLog.addSplit("showDefaultSplash showDefaultSplash end");
        splashFinished = true;
        // The countdown starts only while the activity is in the foreground.
        if( activity.isForeground ){
            activity.startCountdown();
        }
    }

    @Override
    public void reload() {
        if (webView != null) {
            if(!ReaderApplication.isFirstInstall) {
                ReaderApplication.timeLog.addSplit("showDefaultSplash readAdvDB begin");

                ReaderApplication.timeLog.addSplit("showDefaultSplash readAdvDB end");
                if (adv != null && adv.isShowable(ReaderApplication.getApplicationImp())) {
                    String zipFilePath = adv.getResourceUrl();
                    // The zip name is the URL's last path segment, so a URL ending in
                    // /ads/page.zip gives page.zip, unzipped into page.zip_unzip under htmlDir.
                    String zipFileName = zipFilePath.substring(zipFilePath.lastIndexOf("/") + 1);
                    final File zipFile = new File(htmlDir + zipFileName);
                    // Each archive is unzipped into its own folder named after the zip, so a
                    // page unzipped for an earlier ad is not shown for the current one.
                    final String unzipDir = htmlDir + zipFileName + "_unzip" + File.separator;
                    final String indexPath = unzipDir + "index.html";
                    File indexFile = new File(indexPath);
                    // Only a page that was already unzipped is shown; when index.html is missing
                    // the default splash appears now, and the download below prepares the page for
                    // a later call.
                    if (indexFile.exists()) {
                        final AdvItem cacheAdvItem = adv;
                        durationMs = cacheAdvItem.getShowSeconds() * 1000;
                        // The skip button is always tagged for its stat, but the WebView only when
                        // show type is not 5, so those ads cannot be tapped through.
                        if (cacheAdvItem.getShowType() != 5) {
                            webView.setTag(cacheAdvItem);
                        }
                        skipButton.setTag(cacheAdvItem);
                        ReaderApplication.timeLog.addSplit("setSplashImage setTag");
                        ReaderApplication.timeLog.addSplit("setSplashImage getAdvImage_");
                        showHtml(indexFile.getPath());
                    } else {
                        refresh();
                    }
                    // Queued for every showable ad, even when the page already exists.
                    downloadAndUnzip(adv.getResourceUrl(), zipFile, unzipDir);
                } else {
                    refresh();
                }
            } else {
                refresh();
            }
        }
    }

    private void showHtml(String filePath){
        adShown = true;
        startTime = System.currentTimeMillis();
        configureWebView(webView);
        // The page is loaded straight from the unzipped folder as a file URL, which relies on the
        // file access allowed in configureWebView.
        webView.loadPage("file://" + filePath);
        CommStat.report(90, 1);
        defaultShown = false;
        if (adv != null) {
            adv.saveShowTime(ReaderApplication.getApplicationImp());
        }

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

        // Unlike a video, the page counts as finished right after loadPage without waiting for it
        // to render, so the countdown can start at once.
        splashFinished = true;
        if( activity.isForeground ){
            activity.startCountdown();
        }
    }

    private void downloadAndUnzip( String url, final File zipFile, final String unzipDir ){
        ReaderDownloadTask downloadTask = new ReaderDownloadTask(ReaderApplication.getApplicationImp(), zipFile.getPath(), url );
        downloadTask.setStrongRefListener(new DownloadResultListener() {
            @Override
            public void onDownloadFinished(boolean success) {
                // Runs whatever the success flag says, judging the result only by whether the zip
                // exists and whether index.html appears after unzipping.
                boolean unzipResult = false;
                if( zipFile.exists() ){
                    try {
                        // mkdirs creates the per-zip folder and any missing parent folders before
                        // unzipping into it.
                        new File(unzipDir).mkdirs();
                        FileUtils.unzipFile(zipFile.getPath(), unzipDir );
                        File  indexFile = new File(unzipDir + "index.html");
                        unzipResult  = indexFile.exists() ;
                        // The zip is deleted only when unzipping returned without an exception; if
                        // an exception is thrown, the zip stays and unzipResult stays false, which
                        // is only logged.
                        FileUtils.deleteFile(zipFile);
                    } catch (Exception e) {
                    }
                }
                Logger.d(WebSplashView.class.getSimpleName(), "downloadAndUnzipFile: unzipResult = " + unzipResult );
            }
        });
        TaskScheduler.getInstance().addTask(downloadTask);
    }

    private void configureWebView( FixedWebView webView ){
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // A wide viewport together with overview mode zooms the page out to fit the screen width.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        // The file-URL access setters exist only from API 16, so all four settings are guarded;
        // file access lets the local page load, while scripts in file URLs get no access to other
        // files or origins.
        if (Build.VERSION.SDK_INT >= 16) {
            webSettings.setAllowFileAccess(true);
            webSettings.setAllowContentAccess(true);
            webSettings.setAllowFileAccessFromFileURLs(false);
            webSettings.setAllowUniversalAccessFromFileURLs(false);
        }
    }

    @Override
    public long getStartTime() {
        // Returns the milliseconds left before the splash may end. With an ad page, 4 show seconds
        // and 1500 ms elapsed give 2500; otherwise the wait is 250 ms on first install or 450 ms
        // after that, so 500 ms elapsed gives 0 rather than a negative value.
        long startDelta = System.currentTimeMillis() - startTime;
        if (adShown) {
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
        // The label is the skip text followed by the countdown number, and the button is shown
        // only while an ad page is displayed.
        if (!defaultShown) {
            skipButton.setVisibility(View.VISIBLE);
        } else {
            skipButton.setVisibility(View.GONE);
        }
        skipButton.setText("跳过" + progress);
    }

    @Override
    public void onStartReading() {
        // Nothing on the page itself is paused; only the flag is set and the countdown stopped.
        finishRequested = true;
        activity.cancelCountdown();
        activity.pauseSplash();
    }

    @Override
    public void clearCache() {
        // Acts only after onStartReading, with the activity in the foreground and the splash
        // finished; the flag is cleared at the end unless the main screen was entered.
        if (finishRequested) {
            if (activity.isForeground && isGoBackNeeded()) {
                long resumeTime = getStartTime();
                // If the ad's time ran out while the countdown was stopped, the main screen opens
                // instead of restarting the countdown.
                if (resumeTime <= 0) {
                    activity.enterMain();
                    return;
                } else {
                    activity.startCountdown();
                }
            }
        }
        finishRequested = false;
    }

    @Override
    public void finishActivity() {
        ((ViewGroup) webView.getParent()).removeView(webView);
        webView.stopLoading();
        webView.destroy();
        webView = null;
        MemoryMonitor.release(activity);
    }

    @Override
    public boolean isGoBackNeeded() {
        // True once the default splash or the ad page has been shown, and false before either.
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
