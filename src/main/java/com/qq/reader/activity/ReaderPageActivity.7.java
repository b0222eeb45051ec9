package com.qq.reader.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.qq.reader.ReaderApplication;
import com.qq.reader.appconfig.AppConfig;
import com.qq.reader.common.config.AppConstants;
import com.qq.reader.common.config.ReadConfigWatcher;
import com.qq.reader.common.db.handle.BookDbHandler;
import com.qq.reader.common.db.handle.MarkDao;
import com.qq.reader.common.db.handle.ReadRecordCache;
import com.qq.reader.common.db.handle.TagHistoryHandler;
import com.qq.reader.common.download.task.DownloadTaskListener;
import com.qq.reader.common.download.task.DownloadTaskRegistry;
import com.qq.reader.common.download.task.state.TaskStateEnum;
import com.qq.reader.common.drm.DrmHelper;
import com.qq.reader.common.monitor.Logger2;
import com.qq.reader.common.monitor.PageTurnMonitor;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ReaderShortTask;
import com.qq.reader.common.stat.commstat.CommonStatRecorder;
import com.qq.reader.common.stat.commstat.ReadStatUploader;
import com.qq.reader.common.stat.commstat.StatisticsManager;
import com.qq.reader.common.utils.AudioFloatingManager;
import com.qq.reader.common.utils.DensityUtil;
import com.qq.reader.common.utils.LastReadRecorder;
import com.qq.reader.common.utils.ScreenModeUtils;
import com.qq.reader.cservice.adv.AdInfoFetcher;
import com.qq.reader.cservice.adv.AdvItem;
import com.qq.reader.cservice.adv.AdvManager;
import com.qq.reader.cservice.buy.purchase.PurchaseCallback;
import com.qq.reader.cservice.download.book.BookDownloadCallback;
import com.qq.reader.cservice.download.book.BookDownloadManager;
import com.qq.reader.cservice.onlineread.OnlineReadListener;
import com.qq.reader.cservice.onlineread.OnlineReadService;
import com.qq.reader.cservice.onlineread.OnlineReadState;
import com.qq.reader.cservice.onlineread.OnlineTag;
import com.qq.reader.framework.mark.Mark;
import com.qq.reader.module.bookchapter.MarkManager;
import com.qq.reader.module.bookchapter.loader.ChapterLoaderTask;
import com.qq.reader.module.bookchapter.online.OnlineChapter;
import com.qq.reader.module.bookchapter.online.OnlineChapter2;
import com.qq.reader.module.bookstore.qnative.activity.TTSPlayerView;
import com.qq.reader.module.readpage.ReadTimeReporter;
import com.qq.reader.module.readpage.business.endpage.view.EndPageView;
import com.qq.reader.module.readpage.business.note.NoteManager;
import com.qq.reader.module.readpage.business.paypage.PayPageManager;
import com.qq.reader.module.readpage.monitor.ScreenMonitor;
import com.qq.reader.module.readpage.readerui.PageFooter;
import com.qq.reader.module.readpage.readerui.ReaderPageSwither;
import com.qq.reader.module.readpage.readerui.ReaderTextPageView;
import com.qq.reader.module.readpage.readerui.layer.SignatureLayer;
import com.qq.reader.module.rookie.presenter.RookiePresenter;
import com.qq.reader.module.worldnews.controller.WorldNewsManager;
import com.qq.reader.module.worldnews.listener.WorldNewsCallback;
import com.qq.reader.plugin.PluginManager;
import com.qq.reader.readengine.cache.PageCacheManager;
import com.qq.reader.readengine.fileparse.BookParser;
import com.qq.reader.readengine.fileparse.OnlineChapterParser;
import com.qq.reader.readengine.kernel.Location;
import com.qq.reader.readengine.kernel.PageIndex;
import com.qq.reader.readengine.model.BookUtils;
import com.qq.reader.readengine.model.IBook;
import com.qq.reader.view.BookSwitchView;
import com.qq.reader.view.ConfirmDialogView;
import com.qq.reader.view.DialogView;
import com.qq.reader.view.FlipContainerLayout;
import com.qq.reader.view.PageAdvertismentView;
import com.qq.reader.view.PageHeader;
import com.qq.reader.view.PricePopup;
import com.qq.reader.view.ReaderPopupView;
import com.qq.reader.view.ReaderToast;
import com.qq.reader.view.TtsSettingsPanel;
import com.qq.reader.view.share.ShareDialogManager;
import com.qq.reader.view.web.WebBridge;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ReaderPageActivity extends ReaderBaseActivity implements ServiceConnection, SensorEventListener,
        DrmHelper.DrmListener, AudioFloatingManager.AudioFloatingListener, PurchaseCallback, BookDownloadCallback,
        PayPageManager.PayPageListener, ReaderPageSwither.TurnPageListener,
        WorldNewsCallback, BookSwitchView.ScrollListener, ConfirmDialogView.ViewLayerListener, PricePopup.ViewEventListener,
        TtsSettingsPanel.ViewCallback, ShareDialogManager.ShareDialogListener, WebBridge {

    /** 在线阅读服务对象 */
    private OnlineReadService onlineReadService;

    /** 文件解析器 */
    private volatile BookParser fileParser;

    /** 书籍对象，在线、本地书通用 */
    private IBook book;
    private TTSPlayerView ttsPlayerView;
    private PageHeader pageHeader;
    private ReaderPopupView popupView;
    private ChapterLoaderTask chapterBuyManager;
    private FlipContainerLayout flipContainer;
    private BroadcastReceiver batteryReceiver;
    private ReadTimeReporter pageConfig;
    private ImageView imageView;
    private RookiePresenter.RookieListener rookiePresenter;
    private DialogView bookChoiceView;
    private DialogView loadingDialog;
    private BroadcastReceiver batteryChangedReceiver;
    private BroadcastReceiver broadcastReceiver;
    private IntentFilter receiverFilter;
    private PageAdvertismentView adView2;
    private Timer adPollTimer;
    private Timer refreshTimer;
    private int extraState;
    private ShareDialogManager activePanel;
    private OnlineChapter2 chapterInfo;
    private ReadConfigWatcher.Callback configCallback;
    private NoteManager noteManager;
    protected Intent launchIntent;
    private AdInfoFetcher advController2;
    private boolean activityStarted;

    /** 阅读页底部的页码视图 */
    public PageFooter pageFooter;
    public final int modeBook;
    public final int modeOnline;
    public final int modeExtra;
    public ReaderPageSwither pageSwitcher;
    public EndPageView endPageView2;

    /** 书签对象，标记了阅读进度 */
    private Mark currentMark;
    volatile boolean isRunning;
    private boolean addedToShelf;
    private boolean hasWindowFocus;
    Sensor lightSensor;

    /** 0 为本地书，1 为在线书 */
    private int bookSource;
    private boolean activeViewPending;
    private BookDownloadManager downloadManager;
    private boolean bookReady;
    private boolean speakerStopPending;
    private boolean hasVoucher;
    private DownloadTaskListener downloadTask;
    private boolean batBuyPending;
    private ReaderToast autoReadToast;
    private BroadcastReceiver ttsReceiver;
    private BroadcastReceiver downloadReceiver;
    private BroadcastReceiver networkReceiver;

    /** 取出待展示的广告并通知界面显示，15 秒后再通知隐藏 */
    private class AdvPollTask extends TimerTask {
        @Override
        public void run() {
            List<AdvItem> list = AdvManager.getInstance(ReaderPageActivity.this.getApplicationContext())
                    .getAdvList("100101");
            // A null or empty list posts nothing and schedules no hide.
            if (list != null && list.size() > 0) {
                AdvItem adv = list.get(0);
                if (adv != null) {
                    adv.setState(0);
                    AdvManager.getInstance(ReaderPageActivity.this.getApplicationContext()).update(adv);
                    Message message = ReaderPageActivity.this.mHandler.obtainMessage();
                    message.obj = adv;
                    message.what = 1208;
                    ReaderPageActivity.this.mHandler.sendMessage(message);
                    ReaderPageActivity.this.refreshTimer.schedule(new AdvHideTask(), 15000L);
                }
            }
        }
    }

    /** 通知界面隐藏广告 */
    private class AdvHideTask extends TimerTask {
        /**
         * Runs on the Timer thread and only posts the hide message, leaving all view work to the
         * handler.
         */
        @Override
        public void run() {
            Message message = ReaderPageActivity.this.mHandler.obtainMessage();
            message.what = 1209;
            ReaderPageActivity.this.mHandler.sendMessage(message);
        }
    }

    private class FlagPair {
        boolean first;
        boolean second;
    }

    @Override
    protected void onPause() {
        // From API 24 a paused activity can stay visible in multi-window mode, so the top page is
        // only flagged as running in the background when not in that mode. Earlier versions have
        // no multi-window, so the flag is always set.
        if (Build.VERSION.SDK_INT >= 24) {
            if (!isInMultiWindowMode()) {
                pageSwitcher.getTopPage().setRunInBackground(true);
            }
        } else {
            pageSwitcher.getTopPage().setRunInBackground(true);
        }
        isRunning = false;
        pageSwitcher.dismissPopups(true);
        pageSwitcher.onActivityPause();
        if (DensityUtil.getBrightnessMode((Context) this, false) < 0) {
            DensityUtil.applyWindowBrightness(getWindow(), false);
        }
        // Any failure here is caught and printed so the rest of the pause work still runs,
        // including super.onPause(), which Android requires on every pause.
        try {
            ScreenMonitor.unregister(getHandler(), this);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        super.onPause();
        AppConfig.NightModeConfig.savePageTurnState(getApplicationContext(), AppConfig.NightModeConfig.pageTurnState);
        AppConfig.NightModeConfig.saveDisplayState(getApplicationContext(), AppConfig.NightModeConfig.displayState);
        boolean isNight = AppConfig.NightModeConfig.readNightMode(this);
        if (isNight && Build.MODEL.contains("LT29i")) {
            DensityUtil.setBacklightMode(this, 1);
        }
        // The timer is stopped before reading the elapsed time so the value is final. Only
        // sessions over 5000 ms count: 4,800 ms is dropped, while 12,000 ms is added to the stored
        // total.
        pageFooter.stopTimer();
        long readTime = pageFooter.getReadingTime();
        if (readTime > 5000) {
            AppConstants.readTimeTotal = DensityUtil.getTotalReadTime() + readTime;
            recordReadTime(readTime);
        }
        // Progress is saved on every pause, not only on finish, so the position survives if the
        // process is later killed.
        saveReadingProgress();
        try {
            unregisterReceiver(batteryChangedReceiver);
        } catch (Exception e) {
            if (e != null) {
                Logger.d("unregister", e.toString());
            }
        }
        if (mHandler != null) {
            mHandler.sendEmptyMessage(10009);
        }
        // Cancelling the timers discards their scheduled tasks, so a pending ad-hide task will not
        // run. The ad view is hidden directly below instead.
        if (adPollTimer != null) {
            adPollTimer.cancel();
        }
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }
        if (adView2 != null && adView2.getVisibility() == View.VISIBLE) {
            adView2.setVisibility(View.INVISIBLE);
        }

        if (AppConfig.NightModeConfig.restoreBrightness) {
            DensityUtil.applyActivityBrightness(this, true);
        }
        // The field is nulled after unregistering, so a second pause skips this.
        if (lightSensor != null) {
            ((SensorManager) this.getSystemService(Context.SENSOR_SERVICE)).unregisterListener(this, lightSensor);
            lightSensor = null;
        }

        if (getIntent().getBooleanExtra("widget", false) && activityStarted) {
            activityStarted = false;
        }

        // Whether the activity is finishing decides between saving and clearing the last-read
        // record. Both run as ReaderShortTask on TaskScheduler rather than inline.
        if (!isFinishing()) {
            TaskScheduler.getInstance().addTask(new ReaderShortTask() {
                @Override
                public void run() {
                    LastReadRecorder.save(getIntent(), getApplicationContext());
                }
            });
        } else {
            TaskScheduler.getInstance().addTask(new ReaderShortTask() {
                @Override
                public void run() {
                    LastReadRecorder.clear(getApplicationContext());
                }
            });
        }

        LocalBroadcastManager.getInstance(this).unregisterReceiver(downloadReceiver);

        new ReadStatUploader(getApplicationContext()).upload();
        if (activePanel != null && activePanel.isShowing()) {
            activePanel.dismiss();
        }
        WorldNewsManager.getInstance().unregisterItem(this);
        // The voucher flag does not survive a pause.
        hasVoucher = false;
    }

    private void recordReadTime(long readTime) {
        // bid is recorded as 0 when no book is loaded.
        StatisticsManager.getInstance().put("readTime", readTime).put("bid", book != null ? book.getBookNetId() : 0L)
                .put("actDays", RookiePresenter.getInstance().getActiveDays()).setEventType(101).commit();
        // The rookie task state is updated only while read days are below 3, meaning 0, 1 or 2.
        if (RookiePresenter.getInstance().getReadDays() < 3) {
            RookiePresenter.getInstance().updateTaskState(false, false);
        }
    }

    /**
     * 退出时需处理好记录的数据
     */
    protected void saveReadingProgress() {
        if (book != null) {
            // A book opened with a positive key_treasure_id that is not on the shelf only gets its
            // tag, looked up by the "filepath" extra, saved to tag history. No mark is written. A
            // missing extra defaults to -1 and skips this.
            if ((!addedToShelf) && launchIntent != null) {
                Bundle bd = launchIntent.getExtras();
                if (bd != null) {
                    int treasureId = bd.getInt("key_treasure_id", -1);
                    if (treasureId > 0) {
                        String localpath = bd.getString("filepath");
                        OnlineTag localTag = BookDbHandler.getInstance().getTagByPath(localpath);
                        TagHistoryHandler.getInstance().save(localTag);
                        return;
                    }
                }
            }
            if (bookSource == 0) {
                if (currentMark != null) {
                    // An imported book that already has a mark under its imported path returns
                    // here, so that mark is left as it is.
                    if (BookUtils.isImportedBook(currentMark.getId())) {
                        String bookPath = BookUtils.getImportedPath(currentMark.getId());
                        if (MarkDao.getInstance().getMark(bookPath, false) != null) {
                            return;
                        }
                    }
                }
                Mark mark = pageSwitcher.getBookCore().getExitMark(1);
                if (mark != null) {
                    mark.setHasNewContent(false);
                    // Temp books take author and name from currentMark rather than from the exit
                    // mark.
                    if (currentMark != null && BookUtils.isTempBook(currentMark.getId())) {
                        mark.setAuthor(currentMark.getAuthor());
                        mark.setBookName(currentMark.getBookName());
                    }
                    if (chapterBuyManager != null && chapterBuyManager.getBookInfo() != null) {
                        mark.setLimitFreeEndTime(chapterBuyManager.getBookInfo().getLimitFreeEndTime());
                        mark.setDiscount(chapterBuyManager.getBookInfo().getDiscount());
                        mark.setVipEndTime(chapterBuyManager.getBookInfo().getVipEndTime());
                    }
                    MarkDao.getInstance().saveMark(mark, true);
                    // Annotations are saved only when currentMark is known and the book is not
                    // imported.
                    if (currentMark != null && !BookUtils.isImportedBook(currentMark.getId()))
                        saveAnnotation(mark);
                }
            } else if (bookSource == 1) {
                // The online path needs the service and an OnlineChapterParser. With any other
                // parser nothing is saved.
                if (onlineReadService == null
                        || fileParser == null
                        || !(fileParser instanceof OnlineChapterParser)) {
                    return;
                }
                OnlineTag tag = onlineReadService.getOnlineTag();
                Location loc = pageSwitcher.getBookCore().getCurrentLocation();

                if (loc != null) {
                    tag.setCurChapterId(loc.getChapterIndex());
                    tag.setChapterOffset(loc.getChapterOffset());
                    tag.setReadPercent(loc.getReadPercent());
                    OnlineChapter ci = (OnlineChapter) book.getMulitFile().getChapterInfo(loc.getChapterIndex());
                    if (ci != null) {
                        tag.setChapterName(ci.getChapterName());
                    }
                    tag.setLastReadTime(System.currentTimeMillis());
                    BookDbHandler.getInstance().saveTag(tag);
                    // The updated tag is written back into the intent because the
                    // LastReadRecorder.save task queued later in onPause reads getIntent() when it
                    // runs, so it picks up this position rather than the one the activity was
                    // launched with.
                    getIntent().putExtra("com.qq.reader.OnlineTag", tag);
                    // 书架上有此书且没有对应的下载任务时才保存书签
                    if ((addedToShelf || MarkDao.getInstance().getMark(tag.getBookId(), true) != null)
                            && (tag.getOnlineType() == 0
                            ? ((BookDownloadManager) DownloadTaskRegistry.getManager(1001)).findTask(Long.parseLong(tag.getBookId()))
                            : null) == null) {
                        Mark mark = pageSwitcher.getBookCore().getExitMark(4);
                        if (mark != null) {
                            mark.setHasNewContent(false);
                            if (addedToShelf) {
                                int finish = tag.getFinishState();
                                mark.setFinished(finish);
                                // Update time and chapter are copied only while the book is
                                // unfinished (finish state 0).
                                if (finish == 0) { // 更新记录下来的更新信息
                                    mark.setLastUpdateTime(tag.getLastUpdateTime());
                                    mark.setLastUpdateChapter(tag.getLastUpdateChapter());
                                }
                            }
                            mark.setId(tag.getBookId());
                            mark.setBookId(Long.valueOf(tag.getBookId()));
                            mark.setCoverUrl(tag.getCoverUrl());
                            mark.setLastReadChapterName(tag.getChapterName());
                            if (chapterInfo != null && chapterInfo.getBookInfo().isLimitFree()) {
                                mark.setLimitFreeEndTime(chapterInfo.getBookInfo().getLimitFreeEndTime());
                                mark.setDiscount(chapterInfo.getBookInfo().getDiscount());
                            }
                            if (chapterInfo != null && chapterInfo.getBookInfo().isVipFree()) {
                                mark.setVipEndTime(chapterInfo.getBookInfo().getVipEndTime());
                            }
                            if (mark != null) {
                                MarkDao.getInstance().saveMark(mark, true);
                                if (addedToShelf) {
                                    // The book's update flag is cleared only for books added to
                                    // the shelf.
                                    AppConfig.BizKeys.clearBookUpdate(pageSwitcher.getApplicationContext(), String.valueOf(mark.getBookId()));
                                }
                            }
                            saveAnnotation((Object) tag);
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        if (ttsPlayerView != null)
            ttsPlayerView.releaseResources();
        LocalBroadcastManager.getInstance(ReaderApplication.getApplicationImp()).unregisterReceiver(ttsReceiver);
        unregisterReceiver(networkReceiver);
        AudioFloatingManager.getInstance().removeListener(this);
        MarkManager.getInstance().stop(true);
        MarkManager.destroy();
        PageCacheManager.clear();
        pageSwitcher.getTopPage().destroy();
        pageSwitcher.getTopPage().getSelectionHelper().destroy();
        if (chapterInfo != null) {
            chapterInfo.release();
        }
        if (onlineReadService != null) {
            onlineReadService.setListener((OnlineReadListener) null);
            onlineReadService.release();
        }
        // These local receivers are only unregistered for online books, and any error is ignored.
        if (bookSource == 1) {
            try {
                if (broadcastReceiver != null) {
                    LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
                }
                if (batteryReceiver != null) {
                    LocalBroadcastManager.getInstance(this).unregisterReceiver(batteryReceiver);
                }
            } catch (Throwable t) {

            }
        }
        // The parser is closed before it is destroyed.
        if (fileParser != null) {
            fileParser.close();
            fileParser.destroy();
        }
        if (pageSwitcher != null) {
            pageSwitcher.getTopPage().getmPageCache().clear();
            pageSwitcher.getTopPage().getSelectionHelper().clearSelection();
            pageSwitcher.getTopPage().getSelectionHelper().hidePopup();
            pageSwitcher.getTopPage().releaseBitmaps();
        }

        if (autoReadToast != null) {
            autoReadToast.cancel();
            autoReadToast = null;
        }
        if (pageSwitcher.getTopPage().isSpeaking()) {
            stopSpeakerPlayback();
        }
        PluginManager.releaseAll();
        AppConfig.NightModeConfig.saveReaderState(getApplicationContext(), AppConfig.readerState);
        OnlineReadState.active = false;
        MarkManager.getInstance().reset();
        // Drops every pending message, including ad show and hide messages posted by the timer
        // tasks.
        mHandler.removeCallbacksAndMessages(null);
        onReadStopHook();
        downloadManager.removeListener(TaskStateEnum.values(), downloadTask);
        super.onDestroy();
        System.gc();
        if (rookiePresenter != null) {
            RookiePresenter.getInstance().removeListener(rookiePresenter);
        }
        if (pageConfig != null) {
            pageConfig.release();
        }
        if (advController2 != null) {
            advController2.cancel();
        }
        if (noteManager != null) {
            noteManager.release();
        }
        SignatureLayer signatureLayer = findPageLayer();
        if (signatureLayer != null) {
            signatureLayer.release();
        }
        ReadRecordCache.getInstance().flush();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        ReaderApplication.timeLog.addSplit("ReaderPageActivity onWindowFocusChanged");
        // Focus handling and the daily usage report run before super, and only when focus is
        // gained.
        if (hasFocus) {
            handleFocusChanged();
            reportDailyUsage();
        }
        super.onWindowFocusChanged(hasFocus);
        ReaderApplication.timeLog.addSplit("ReaderPageActivity super onWindowFocusChanged");
        hasWindowFocus = true;
        // Full-screen mode follows focus: on when gained, off when lost.
        if (hasFocus) {
            applyFullScreenMode(true);
        } else {
            applyFullScreenMode(false);
        }
        ReaderApplication.timeLog.addSplit("ReaderPageActivity onWindowFocusChanged end");
        if (hasFocus)
            updateRightSize();

        // Runs on every focus change, gained or lost.
        ScreenModeUtils.initReaderPageBezelLess(this, pageFooter);
    }

    /**
     * 处理返回键：关闭自动阅读、朗读和文字选择，否则退出阅读页
     */
    private void handleBackAction(boolean helpLayoutClosed) {
        // When the back press was used to close the help layout, nothing else happens.
        if (!helpLayoutClosed) {
            if (pageSwitcher.isAutoReading()) {
                pageSwitcher.stopAutoRead(true);
                ReaderToast.makeText(this, "\u81ea\u52a8\u9605\u8bfb\u5df2\u5173\u95ed", 0).show();
            }
            if (pageSwitcher.getTopPage().isSpeaking()) {
                stopSpeakerPlayback();
            }
            // Mode 1 also hides the selection popup; mode 2 only clears the selection.
            if (ReaderTextPageView.selectionMode == 1) {
                ReaderTextPageView.cancelSelection();
                pageSwitcher.getTopPage().getSelectionHelper().clearSelection();
                pageSwitcher.getTopPage().getSelectionHelper().hidePopup();
            } else if (ReaderTextPageView.selectionMode == 2) {
                ReaderTextPageView.cancelSelection();
                pageSwitcher.getTopPage().getSelectionHelper().clearSelection();
            } else if (bookSource == 1) {
                boolean canDownload = canDownloadWholeBook();
                // An online book that is not on the shelf but can be downloaded whole shows a
                // dialog instead of exiting.
                if (!addedToShelf && canDownload) {
                    showFragmentDialog(304);
                    CommonStatRecorder.record(5, 2);
                } else {
                    clearLastTagMark();
                    finish();
                }
            } else {
                clearLastTagMark();
                finish();
            }
        }
    }

    /**
     * The shared last-opened id is cleared only when it matches this book. An empty id leaves it
     * unchanged.
     */
    private void clearLastTagMark() {
        if (onlineReadService != null) {
            OnlineTag tag = onlineReadService.getOnlineTag();
            if (tag != null) {
                String tagId = tag.getBookId();
                if (!TextUtils.isEmpty(tagId) && tagId.equals(AppConstants.lastOpenedBookId)) {
                    AppConstants.lastOpenedBookId = "";
                }
            }
        }
    }

    /**
     * Keys pass through when there is no flip container or its state is 101. Otherwise every key
     * is consumed. The menu key is consumed without closing the flip, and any other key closes it
     * and marks activeViewPending.
     */
    private boolean consumeFlipKey(int keyCode) {
        if (flipContainer == null || flipContainer.getCurrentState() == 101) {
            return false;
        }
        if (keyCode != KeyEvent.KEYCODE_MENU) {
            activeViewPending = true;
            flipContainer.closeFlip();
        }
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back first closes an open share panel or the visible TTS player, before any other
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if ((activePanel != null && activePanel.isShowing())) {
                activePanel.dismiss();
                return true;
            } else if (ttsPlayerView != null && ttsPlayerView.getVisibility() == View.VISIBLE) {
                ttsPlayerView.setVisibility(View.GONE);
                return true;
            }
        }

        if (consumeFlipKey(keyCode)) {
            RDM.stat("event_B119", null, ReaderApplication.getApplicationImp());
            return true;
        }

        if (pageSwitcher.getBookCore().getKeyHandler().onKeyDown(keyCode, event)) {
            return true;
        }
        // When the TTS controller handles the key, the default activity handling still runs.
        if (pageSwitcher.getTopPage().getTtsModeController().onKeyDown(keyCode, event)) {
            return super.onKeyDown(keyCode, event);
        }
        boolean volumeFlag = false;
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            volumeFlag = true;
        }
        boolean helpLayoutClosed = closeHelpLayout(volumeFlag);
        // In selection mode 1, any key that gets this far only cancels the selection and is
        // consumed.
        if (ReaderTextPageView.selectionMode == 1 && pageSwitcher != null) {
            pageSwitcher.getTopPage().getSelectionHelper().clearSelection();
            pageSwitcher.getTopPage().getSelectionHelper().hidePopup();
            // 关闭选择框
            ReaderTextPageView.cancelSelection();
            pageSwitcher.invalidate();
            return true;
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU: {
                if (activePanel != null && activePanel.isExpanded()) {
                    return true;
                }
                if (ReaderTextPageView.selectionMode == 1) {
                    ReaderTextPageView.cancelSelection();
                    pageSwitcher.getTopPage().getSelectionHelper().clearSelection();
                    pageSwitcher.getTopPage().getSelectionHelper().hidePopup();
                } else if (ReaderTextPageView.selectionMode == 2) {
                    ReaderTextPageView.cancelSelection();
                    pageSwitcher.getTopPage().getSelectionHelper().clearSelection();
                }

                if (pageSwitcher.getTopPage().isSpeaking()) {
                    getPageMenu().c();
                    return true;
                }
                // A menu press that nothing consumes falls through to the default handling.
                if (pageSwitcher.dismissPopups(true)) {
                    return true;
                }
            }
            break;
            case KeyEvent.KEYCODE_BACK: {
                RDM.stat("event_B3", null, this);
                handleBackAction(helpLayoutClosed);
                return true;
            }
            case KeyEvent.KEYCODE_VOLUME_UP:
            // KEYCODE_MEDIA_NEXT shares this branch with volume up and turns backward. When
            // volume-key paging is off, the key falls through so the system handles it.
            case 87: {
                if (AppConfig.NightModeConfig.isVolumeKeyTurnPage(getApplicationContext())) {
                    if (pageSwitcher != null && pageSwitcher.getTopPage() != null) {
                        pageSwitcher.getTopPage().getSelectionHelper().clearSelection();
                    }
                    turnPageBackward();
                    return true;
                }
            }
            break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            // KEYCODE_MEDIA_PREVIOUS shares this branch with volume down and turns forward.
            case 88: {
                if (AppConfig.NightModeConfig.isVolumeKeyTurnPage(getApplicationContext())) {
                    if (pageSwitcher != null && pageSwitcher.getTopPage() != null) {
                        pageSwitcher.getTopPage().getSelectionHelper().clearSelection();
                    }
                    turnPageForward();
                    return true;
                }
            }
            break;

        }
        return super.onKeyDown(keyCode, event);
    }

    public boolean showTtsDialog() {
        if (bookSource == 1) {
            if (canDownloadWholeBook()) {
                RDM.stat("event_B368", null, this);
                showFragmentDialog(321);
                return true;
            }
        }
        return false;
    }

    public boolean showTtsDialogWithArgs(Bundle args){
        // Unlike showTtsDialog, this also requires bookReady.
        if (bookSource == 1 && bookReady) {
            if (canDownloadWholeBook()) {
                RDM.stat("event_B368", null, this);
                showFragmentDialog(321, args);
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Volume key releases are always consumed, whatever the paging setting.
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN: {
                return true;
            }

        }

        return super.onKeyUp(keyCode, event);
    }

    /**
     * Synchronized on the activity, so pause and resume calls never interleave.
     */
    public synchronized void pauseReading() {
        pageSwitcher.pause();
    }

    public synchronized void resumeReading() {
        pageSwitcher.resume();
    }

    public void turnPageForward() {
        pageSwitcher.nextPage();
        // A key that closed the flip view sets activeViewPending, so the page still advances but
        // onPageTurned and the page-turn monitor are skipped for that turn.
        if (activeViewPending) {
            return;
        }
        boolean isLastPageOrChapter = true;
        // Local books always report true. Online books report true only at finish state 1, and
        // false when there is no tag.
        if (bookSource == 1 && onlineReadService != null) {
            OnlineTag tag = onlineReadService.getOnlineTag();
            if (tag != null) {
                isLastPageOrChapter = tag.getFinishState() == 1;
            } else {
                isLastPageOrChapter = false;
            }
        }
        flipContainer.onPageTurned();
        // book must be loaded here; it is dereferenced without a check.
        PageTurnMonitor.onTurnPage(book.getBookNetId(), isLastPageOrChapter);
    }

    public void turnPageBackward() {
        pageSwitcher.prevPage();
    }

    /**
     * batBuyPending is set on every call, including for local books. Returns true only for an
     * online book whose target chapter exists. A missing chapter that differs from the current one
     * is prepared instead. A missing same chapter does nothing.
     */
    private boolean switchChapter(Location location, Location newLocation) {
        boolean switchChapter = false;
        int oldChapterId = location.getChapterIndex();
        int newChapterId = newLocation.getChapterIndex();
        batBuyPending = true;
        if (bookSource == 1) {
            pageSwitcher.stopAnimation();
            boolean checkExist = book.getMulitFile().checkExist(newChapterId);
            if (newChapterId != oldChapterId || checkExist) {
                if (checkExist) {
                    updatePayPage(999, 0, "", 0, "", "", PageIndex.current, "", null);
                    switchChapter = true;
                } else {
                    prepareChapterState(null, newChapterId, PageIndex.current, 1001);
                }
            }
        }
        return switchChapter;
    }

    private void jumpToPoint(Location location, boolean center, boolean repaginate, boolean saveExitPoint) {
        try {
            // Local books always count as cached. Online books count as cached only when the
            // target is the current chapter and the parser holds it, which requires fileParser to
            // be an OnlineChapterParser.
            boolean isFileCacheExit = false;
            if (bookSource == 1) {
                if (location.getChapterIndex() != book.getCurIndex()) {
                    isFileCacheExit = false;
                } else {
                    OnlineChapterParser cep = (OnlineChapterParser) fileParser;
                    isFileCacheExit = cep.isChapterCached(location.getChapterIndex());
                }
            } else {
                isFileCacheExit = true;
            }
            pageSwitcher.stopAnimation();
            pageSwitcher.resetState();
            if (isFileCacheExit) {
                pageSwitcher.getBookCore().jumpTo(location, repaginate, saveExitPoint, center);
                DensityUtil.markUserAction();
            } else {
                // 目标章节不在缓存中时，按目标位置重新加载章节
                OnlineTag tag = onlineReadService.getOnlineTag();
                tag.setChapterOffset(location.getChapterOffset());
                tag.setTargetChapterId(location.getChapterIndex());
                // Jumping to a chapter start turns off position resume, so loading begins at the
                // top.
                if (location.isChapterStart()) {
                    tag.setResumePosition(false);
                }
                tag.setReadPercent(location.getReadPercent());
                loadChapterAt(tag, tag.getReadType());
            }
            pageSwitcher.refresh();
        } catch (Exception e) {
            Logger2.error("ReaderPage", "jumpWithPoint", e);
        }
    }

}
