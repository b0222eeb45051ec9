package com.qq.reader.activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.qq.reader.ReaderApplication;
import com.qq.reader.appconfig.AppConfig;
import com.qq.reader.common.drm.DrmHelper;
import com.qq.reader.common.monitor.Logger2;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.stat.commstat.CommStatReporter;
import com.qq.reader.common.stat.commstat.StatisticsManager;
import com.qq.reader.common.utils.AudioFloatingManager;
import com.qq.reader.common.utils.DensityUtil;
import com.qq.reader.common.utils.PromoWindow;
import com.qq.reader.cservice.adv.AdvItem;
import com.qq.reader.cservice.adv.AdvManager;
import com.qq.reader.cservice.buy.purchase.PurchaseCallback;
import com.qq.reader.cservice.cloud.CloudSyncHelper;
import com.qq.reader.cservice.download.book.BookDownloadCallback;
import com.qq.reader.cservice.onlineread.OnlineReadController;
import com.qq.reader.cservice.onlineread.OnlineTag;
import com.qq.reader.module.bookchapter.online.OnlineChapter;
import com.qq.reader.module.bookchapter.online.OnlineChapter2;
import com.qq.reader.module.bookstore.qnative.activity.TTSPlayerView;
import com.qq.reader.module.readpage.background.ReaderBackgroundLoader;
import com.qq.reader.module.readpage.business.endpage.view.EndPageView;
import com.qq.reader.module.readpage.business.paypage.PayPageManager;
import com.qq.reader.module.readpage.readerui.PageFooter;
import com.qq.reader.module.readpage.readerui.ReaderPageSwither;
import com.qq.reader.module.worldnews.controller.WorldNewsManager;
import com.qq.reader.module.worldnews.listener.WorldNewsCallback;
import com.qq.reader.readengine.cache.PageCache;
import com.qq.reader.readengine.kernel.Location;
import com.qq.reader.readengine.kernel.PageIndex;
import com.qq.reader.readengine.model.BookTxt;
import com.qq.reader.readengine.model.BookUmd;
import com.qq.reader.readengine.model.BookUtils;
import com.qq.reader.readengine.model.IBook;
import com.qq.reader.readengine.turnpage.animation.AnimationProvider;
import com.qq.reader.tinker.TinkerHelper;
import com.qq.reader.view.AudioFloatingWindowView;
import com.qq.reader.view.BookSwitchView;
import com.qq.reader.view.ChapterListView;
import com.qq.reader.view.ConfirmDialogView;
import com.qq.reader.view.DialogView;
import com.qq.reader.view.FlipContainerLayout;
import com.qq.reader.view.FontPanelView;
import com.qq.reader.view.LoadingDialog;
import com.qq.reader.view.PricePopup;
import com.qq.reader.view.TtsSettingsPanel;
import com.qq.reader.view.share.ShareDialogManager;
import com.qq.reader.view.web.WebBridge;
import com.ixlefen.fangtang.R;

import format.epub.common.book.BookEPub;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ReaderPageActivity extends ReaderBaseActivity implements ServiceConnection, SensorEventListener, DrmHelper.DrmListener, AudioFloatingManager.AudioFloatingListener, PurchaseCallback, BookDownloadCallback, PayPageManager.PayPageListener, ReaderPageSwither.TurnPageListener, WorldNewsCallback, BookSwitchView.ScrollListener, ConfirmDialogView.ViewLayerListener, PricePopup.ViewEventListener, TtsSettingsPanel.ViewCallback, ShareDialogManager.ShareDialogListener, WebBridge {
    private OnlineReadController onlineReadService;
    private IBook book;
    private TTSPlayerView ttsPlayerView;
    private DialogView.MenuListener menuListener;
    private DialogView bookChoiceView;
    private ChapterListView menuView;
    private FontPanelView pageMenuView;
    private FlipContainerLayout flipContainer;
    private CloudSyncHelper cloudSync;
    private LoadingDialog adView;
    private BroadcastReceiver batteryChangedReceiver;
    private IntentFilter receiverFilter;
    private Timer adPollTimer;
    private Timer refreshTimer;
    private int readMode;
    private OnlineChapter2 chapterInfo;
    private ConfirmDialogView confirmDialog;
    public PageFooter pageFooter;
    public final int modeBook;
    public final int modeOnline;
    public final int STATE_ERROR;
    @Deprecated
    public final int legacyMode;
    public ReaderPageSwither pageSwitcher;
    public EndPageView endPageView2;
    private boolean hasWindowFocus;
    /**
     * volatile so a change made on the main thread is visible to Timer and other threads.
     */
    volatile boolean isRunning;
    private final int VIEW_GRACE_PERIOD;
    private final int maxPageCount;
    private boolean pendingRefresh;
    private boolean addedToShelf;
    Sensor lightSensor;
    private int bookSource;
    private long lastResumeTime;
    private boolean chapterChanged;
    public String mChapterId;
    private BroadcastReceiver downloadReceiver;
    private BroadcastReceiver networkReceiver;

    /**
     * This runs on the Timer thread, so it touches no views. It sets the first advert for its slot
     * to state 0, stores it, and hands it to mHandler as message 1208.
     */
    private class AdvRefreshTask extends TimerTask {
        @Override
        public void run() {
            List<AdvItem> advs = AdvManager.getInstance(ReaderPageActivity.this.getApplicationContext()).getAdvs("100101");
            if (advs != null && advs.size() > 0) {
                AdvItem item = advs.get(0);
                if (item != null) {
                    item.setState(0);
                    AdvManager.getInstance(ReaderPageActivity.this.getApplicationContext()).update(item);
                    Message msg = ReaderPageActivity.this.mHandler.obtainMessage();
                    msg.obj = item;
                    msg.what = 1208;
                    ReaderPageActivity.this.mHandler.sendMessage(msg);
                    // The hide goes on refreshTimer, not on the poll timer, and fires 15000 ms
                    // after the show message.
                    ReaderPageActivity.this.refreshTimer.schedule(new AdvHideTask(), 15000);
                }
            }
        }
    }

    /**
     * This only posts message 1209 to mHandler, which keeps the work off the Timer thread.
     */
    private class AdvHideTask extends TimerTask {
        @Override
        public void run() {
            Message msg = ReaderPageActivity.this.mHandler.obtainMessage();
            msg.what = 1209;
            ReaderPageActivity.this.mHandler.sendMessage(msg);
        }
    }

    private class PageFlags {
        boolean adShown;
        boolean adDismissed;
    }

    protected DialogView getBottomMenu() {
        // Built once. Later calls rebind the existing menu to this activity instead of creating a
        // new listener.
        if (this.bookChoiceView == null) {
            this.bookChoiceView = new DialogView(this);
            this.menuListener = new DialogView.MenuListener() {
                @Override
                public void onTurnDrag(float percent) {
                    // The book's turn command is set before the switcher moves, so it is in place
                    // when the drag is handled.
                    if (ReaderPageActivity.this.book != null) {
                        ReaderPageActivity.this.book.mTurePageCmd = 102;
                    }
                    ReaderPageActivity.this.pageSwitcher.dragTo(percent);
                }

                @Override
                public void onTurnRelease() {
                    ReaderPageActivity.this.mHandler.sendEmptyMessage(1201);
                }

                @Override
                public void onTurnState(int state) {
                    Message msg = new Message();
                    msg.what = 1216;
                    msg.arg1 = state;
                    ReaderPageActivity.this.mHandler.sendMessage(msg);
                }
            };
            this.bookChoiceView.setMenuListener(this.menuListener);
        } else {
            this.bookChoiceView.bindActivity(this);
        }
        return this.bookChoiceView;
    }

    private FontPanelView getPageMenuView() {
        if (this.pageMenuView == null) {
            this.pageMenuView = new FontPanelView(this, this.pageSwitcher);
        }
        return this.pageMenuView;
    }

    @Override
    public boolean onSearchRequested() {
        handleMenuAction(1);
        return true;
    }

    private ChapterListView getProgressSeekBar() {
        if (this.menuView == null) {
            this.menuView = new ChapterListView(this, R.string.jump_text_local_percent, this.bookSource);
            this.menuView.setListener(new ChapterListView.ChapterListListener() {
                @Override
                public void onSeek(double percent) {
                    // The reset is posted rather than run inline, so it happens after this seek
                    // handler returns.
                    if (ReaderPageActivity.this.flipContainer.getCurrentState() != 101) {
                        ReaderPageActivity.this.mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                ReaderPageActivity.this.flipContainer.resetState();
                            }
                        });
                    }
                    long bookSize = ReaderPageActivity.this.pageSwitcher.getBookCore().getBookLength();
                    // The byte offset matching the seek position, for example 200000 * 0.5 =
                    // 100000. It equals bookSize only when percent is 1.0 or more.
                    long percentSize = (long) (((double) bookSize) * percent);
                    Location location = ReaderPageActivity.this.pageSwitcher.getBookCore().getLocationByPercent(percent);
                    Location curloc = ReaderPageActivity.this.pageSwitcher.getBookCore().getCurrentLocation();
                    AnimationProvider animationProvider = ReaderPageActivity.this.pageSwitcher.getTopPage().getAnimationProvider();
                    // Seeking to the current location does nothing, so no animation or button
                    // update happens.
                    if (!curloc.equals(location)) {
                        // A direct jump is used only when turn-page mode is 0 and direct jump is
                        // enabled. Otherwise the jump goes through jumpToPoint, with a chapter
                        // check for online books.
                        if (AppConfig.ReaderConfig.getTurnPageMode(ReaderPageActivity.this.getApplicationContext()) == 0 && AppConfig.ReaderConfig.isDirectJump(ReaderPageActivity.this.getApplicationContext())) {
                            try {
                                ReaderPageActivity.this.pageSwitcher.getBookCore().jumpTo(location, true, false, false);
                                ReaderPageActivity.this.pageSwitcher.reloadPages();
                                // This is true only for a seek to the very end that landed exactly
                                // on the last offset.
                                if (percentSize >= bookSize && location.getPoint() == percentSize) {
                                    ReaderPageActivity.this.pageSwitcher.getBookCore().updatePageState();
                                }
                                PageCache cache = ReaderPageActivity.this.pageSwitcher.getTopPage().getmPageCache();
                                // After a direct jump every cached page is stale. Left slots are
                                // always invalidated.
                                cache.clearAll();
                                cache.invalidate(PageIndex.previous_left);
                                cache.invalidate(PageIndex.current_left);
                                cache.invalidate(PageIndex.next_left);
                                // Right-hand slots are invalidated for layouts 0 and 1 and
                                // released for any other layout.
                                switch (ReaderPageActivity.this.pageSwitcher.getBookCore().getPageLayout()) {
                                    case 0:
                                    case 1:
                                        cache.invalidate(PageIndex.previous_right);
                                        cache.invalidate(PageIndex.current_right);
                                        cache.invalidate(PageIndex.next_right);
                                        break;
                                    default:
                                        cache.release(PageIndex.previous_right);
                                        cache.release(PageIndex.current_right);
                                        cache.release(PageIndex.next_right);
                                        break;
                                }
                                ReaderPageActivity.this.pageSwitcher.getBookCore().updatePageState();
                            } catch (Exception e) {
                                Logger2.error("ReaderPage onTurnSeekBar", "exp : " + e.getMessage());
                            }
                        } else {
                            boolean isJumpAccess = true;
                            // Online books (bookSource 1) must pass switchChapter. When it returns
                            // false, the jump is skipped entirely.
                            if (ReaderPageActivity.this.bookSource == 1) {
                                isJumpAccess = ReaderPageActivity.this.switchChapter(curloc, location);
                            }
                            if (isJumpAccess) {
                                if (ReaderPageActivity.this.book != null) {
                                    ReaderPageActivity.this.book.mTurePageCmd = 101;
                                }
                                ReaderPageActivity.this.jumpToPoint(location, false, true, false);
                                if (ReaderPageActivity.this.isSameChapter(curloc, location)) {
                                    if (percent >= 1.0d && location.getPoint() == percentSize) {
                                        ReaderPageActivity.this.pageSwitcher.getBookCore().updatePageState();
                                        ReaderPageActivity.this.pageSwitcher.refreshView();
                                    } else if (!ReaderPageActivity.this.pageSwitcher.getBookCore().isAtEnd()) {
                                        Location last = new Location();
                                        last.setPoint(bookSize);
                                        ReaderPageActivity.this.jumpToPoint(last, false, true, false);
                                        ReaderPageActivity.this.pageSwitcher.getBookCore().updatePageState();
                                        ReaderPageActivity.this.pageSwitcher.refreshView();
                                    }
                                }
                            }
                        }
                        int width = ReaderPageActivity.this.pageSwitcher.getWidth();
                        int height = ReaderPageActivity.this.pageSwitcher.getHeight();
                        // The direction follows the jump. A forward jump starts at 4/5 of the
                        // width and scrolls left by one width; a backward jump starts at 1/5 and
                        // scrolls right. Example: width 1080 starts at x 864 or 216, at half
                        // height, over 500 ms.
                        if (curloc.compare(location) < 0) {
                            animationProvider.setStartPoint((float) ((width * 4) / 5), (float) (height / 2));
                            animationProvider.startAnimation(width, 0, -width, height, AnimationProvider.Mode.ForceScrolling, 500);
                        } else if (curloc.compare(location) > 0) {
                            animationProvider.setStartPoint((float) (width / 5), (float) (height / 2));
                            animationProvider.startAnimation(-width, 0, width, height, AnimationProvider.Mode.ForceScrolling, 500);
                        }
                        ReaderPageActivity.this.pageSwitcher.getTopPage().invalidate();
                        PageFlags flags = new PageFlags();
                        ReaderPageActivity.this.updateTurnFlags(flags);
                        ReaderPageActivity.this.menuView.setChapterButtons(flags.adShown, flags.adDismissed);
                    }
                }

                @Override
                public void onNextChapter() {
                    if (ReaderPageActivity.this.bookSource == 1) {
                        Location curLoc = ReaderPageActivity.this.pageSwitcher.getBookCore().getCurrentLocation();
                        Location location = new Location();
                        if (ReaderPageActivity.this.pageSwitcher.getBookCore().getInput().getFormat() != 1000) {
                            // Chapter indices are treated as 1 to getFileCount(). Reaching the
                            // count means there is no next chapter. This applies only to online
                            // books whose input format is not 1000.
                            if (ReaderPageActivity.this.book.getCurIndex() >= ReaderPageActivity.this.book.getFileCount()) {
                                ReaderPageActivity.this.showToast("已到最后一章");
                            } else {
                                location.setChapterPoint(ReaderPageActivity.this.book.getCurIndex() + 1, 0L);
                                // When switchChapter refuses, the pending turn is reset and the
                                // page redrawn, so the page does not stay half-turned.
                                if (ReaderPageActivity.this.switchChapter(curLoc, location)) {
                                    ReaderPageActivity.this.jumpToPoint(location, false, false, false);
                                } else {
                                    ReaderPageActivity.this.pageSwitcher.resetTurn();
                                    ReaderPageActivity.this.pageSwitcher.getTopPage().invalidate();
                                }
                                PageFlags flags = new PageFlags();
                                ReaderPageActivity.this.updateTurnFlags(flags);
                                ReaderPageActivity.this.menuView.setChapterButtons(flags.adShown, flags.adDismissed);
                                ReaderPageActivity.this.menuView.refreshProgress();
                            }
                        }
                    }
                }

                @Override
                public void onPreviousChapter() {
                    if (ReaderPageActivity.this.bookSource == 1) {
                        Location curloc = ReaderPageActivity.this.pageSwitcher.getBookCore().getCurrentLocation();
                        Location location = new Location();
                        if (ReaderPageActivity.this.pageSwitcher.getBookCore().getInput().getFormat() != 1000) {
                            // Index 1 is the first chapter, so there is nothing before it.
                            if (ReaderPageActivity.this.book.getCurIndex() <= 1) {
                                ReaderPageActivity.this.showToast("已到第一章");
                            } else {
                                location.setChapterPoint(ReaderPageActivity.this.book.getCurIndex() - 1, 0L);
                                if (ReaderPageActivity.this.switchChapter(curloc, location)) {
                                    ReaderPageActivity.this.jumpToPoint(location, false, false, false);
                                } else {
                                    ReaderPageActivity.this.pageSwitcher.resetTurn();
                                    ReaderPageActivity.this.pageSwitcher.getTopPage().invalidate();
                                }
                                PageFlags flags = new PageFlags();
                                ReaderPageActivity.this.updateTurnFlags(flags);
                                ReaderPageActivity.this.menuView.setChapterButtons(flags.adShown, flags.adDismissed);
                                ReaderPageActivity.this.menuView.refreshProgress();
                            }
                        }
                    }
                }

                @Override
                public String getSeekTitle(double percent) {
                    String title = null;
                    if (ReaderPageActivity.this.bookSource == 1) {
                        Location seekLocation = ReaderPageActivity.this.pageSwitcher.getBookCore().getLocationByPercent(percent);
                        title = ReaderPageActivity.this.getChapterTitle(seekLocation.getChapterIndex());
                    } else if ((ReaderPageActivity.this.book instanceof BookTxt) || (ReaderPageActivity.this.book instanceof BookEPub) || (ReaderPageActivity.this.book instanceof BookUmd)) {
                        long offset = ReaderPageActivity.this.pageSwitcher.getBookCore().getLocationByPercent(percent).getPoint();
                        title = ReaderPageActivity.this.getDescriptionAt(offset);
                    }
                    return title;
                }

                @Override
                public String getCurrentTitle() {
                    String title = null;
                    if (ReaderPageActivity.this.bookSource == 1) {
                        title = ReaderPageActivity.this.getChapterTitle(ReaderPageActivity.this.book.getCurIndex());
                    } else if ((ReaderPageActivity.this.book instanceof BookTxt) || (ReaderPageActivity.this.book instanceof BookEPub) || (ReaderPageActivity.this.book instanceof BookUmd)) {
                        long offset = ReaderPageActivity.this.pageSwitcher.getBookCore().getCurrentLocation().getPoint();
                        title = ReaderPageActivity.this.getDescriptionAt(offset);
                    }
                    return title;
                }

                @Override
                public Double getCurrentPercent() {
                    return ReaderPageActivity.this.pageSwitcher.getBookCore().getCurrentPercent();
                }
            });
        }
        return this.menuView;
    }

    @Override
    public void onAudioFloatingStateChange(int state, long bookId, boolean paly, String bookName) {
        // State 2 shows the audio floating view and state 1 the TTS one. Other states are ignored.
        if (state == 2) {
            AudioFloatingWindowView ttsView = (AudioFloatingWindowView) findViewById(R.id.img_audio_floating);
            if (ttsView != null) {
                DensityUtil.showAudioFloating(2, this, ttsView, bookId, paly, bookName);
            }
        } else if (state == 1) {
            AudioFloatingWindowView ttsView2 = (AudioFloatingWindowView) findViewById(R.id.img_tts_floating);
            if (this.bookSource == 1) {
                if (ttsView2 != null && this.onlineReadService != null && this.onlineReadService.getOnlineTag() != null) {
                    // Long.parseLong throws NumberFormatException if the online tag's book id is
                    // not numeric.
                    DensityUtil.showTtsFloating(1, this, ttsView2, Long.parseLong(this.onlineReadService.getOnlineTag().getBookId()), this.onlineReadService.getOnlineTag(), paly, new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            if (ReaderPageActivity.this.ttsPlayerView != null) {
                                ReaderPageActivity.this.ttsPlayerView.setVisibility(0);
                                RDM.stat("event_Z109", null, ReaderPageActivity.this);
                            }
                        }
                    });
                }
            } else if (this.book != null && this.bookSource == 0 && this.book.getBookNetId() > 0) {
                DensityUtil.showTtsFloating(1, this, ttsView2, this.book.getBookNetId(), new OnlineTag(String.valueOf(this.book.getBookNetId()), "", System.currentTimeMillis()), paly, new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        if (ReaderPageActivity.this.ttsPlayerView != null) {
                            ReaderPageActivity.this.ttsPlayerView.setVisibility(0);
                            RDM.stat("event_Z109", null, ReaderPageActivity.this);
                        }
                    }
                });
            }
        }
    }

    /**
     * Both flags start false, so a book without a multi-file gives false, false. adShown is set
     * when the current file is not the first, and adDismissed when it is not the last. They feed
     * setChapterButtons. The book must be non-null.
     */
    private void updateTurnFlags(PageFlags outFlags) {
        outFlags.adShown = false;
        outFlags.adDismissed = false;
        if (!(this.book.getMulitFile() == null || this.book.getMulitFile().isFirstFile())) {
            outFlags.adShown = true;
        }
        if (this.book.getMulitFile() != null && !this.book.getMulitFile().isLastFile()) {
            outFlags.adDismissed = true;
        }
    }

    /**
     * getMulitFile() must be non-null here. A missing chapter entry falls back to "第<cid>章" built
     * from the index.
     */
    private String getChapterTitle(int cid) {
        OnlineChapter chapter = (OnlineChapter) this.book.getMulitFile().getChapterInfo(cid);
        return chapter != null ? chapter.getChapterName() : "第" + cid + "章";
    }

    @Override
    protected void onStart() {
        ReaderApplication.timeLog.addSplit("ReaderPageActivity onStart s");
        super.onStart();
        ReaderApplication.timeLog.addSplit("ReaderPageActivity onStart e");
    }

    @Override
    public void onResume() {
        ReaderApplication.timeLog.addSplit("ReaderPageActivity onResume s");
        super.onResume();
        // The top page is told it is in the foreground before isRunning is set and the window is
        // set up.
        this.pageSwitcher.getTopPage().setRunInBackground(false);
        this.isRunning = true;
        DensityUtil.setupWindow(this);
        DensityUtil.setupDisplay(this);
        ReaderApplication.timeLog.addSplit("ReaderPageActivity onShow s");
        setupOnShow();
        ReaderApplication.timeLog.addSplit("ReaderPageActivity onShow e");
        StatisticsManager.getInstance().commit("event_reader", null);
        this.chapterChanged = false;
        this.mHandler.sendEmptyMessageDelayed(1243, 100);
        TinkerHelper.getInstance().check();
        long now = System.currentTimeMillis();
        // The first resume only records the time. A later resume refreshes chapter info only when
        // more than 300000 ms (5 minutes) have passed since the stored time. The stored time moves
        // only on the first resume or when a refresh is due, so it measures time since the last
        // refresh, not since the last resume. Example: resumes at T, T+4 min and T+6 min give a
        // refresh only at T+6 min, which becomes the new stored time.
        if (this.lastResumeTime <= 0 || now - this.lastResumeTime <= 300000) {
            if (this.lastResumeTime <= 0) {
                this.lastResumeTime = now;
            }
        } else {
            this.lastResumeTime = now;
            // The timestamp above has already moved even when the promo window blocks the request,
            // so the next refresh waits another five minutes.
            if (this.chapterInfo != null && !PromoWindow.isInWindow(getApplicationContext())) {
                this.chapterInfo.requestUpdate(this.mHandler);
            }
        }
        ReaderApplication.timeLog.addSplit("ReaderPageActivity onResume e");
    }

    private boolean canCloseConfirm() {
        // When no confirm dialog is showing, closing is always allowed. Otherwise the dialog
        // decides.
        return this.confirmDialog != null && this.confirmDialog.isShowing() ? this.confirmDialog.canDismiss() : true;
    }

    private void setupOnShow() {
        this.pageFooter.update();
        if (AppConfig.NightModeConfig.nightMode) {
            DensityUtil.applyNightMode(this, false);
        }
        if (this.onlineReadService != null) {
            this.onlineReadService.setCallback(getDownloadCallback());
        }
        Bundle extras = getIntent().getExtras();
        String fname = null;
        if (extras != null) {
            fname = extras.getString("filename");
        }
        // Files that need a fixed orientation are forced to orientation 1. All others follow the
        // app-wide setting.
        if (fname == null || !BookUtils.needsFixedOrientation(fname)) {
            setRequestedOrientation(AppConfig.screenOrientation);
        } else {
            setScreenOrientation(1);
        }
        // Registration errors are swallowed, so a failure here does not stop the rest of the show
        // setup.
        try {
            registerReceiver(this.batteryChangedReceiver, this.receiverFilter);
        } catch (Exception e) {
        }
        // A failure in config init skips the background and the stats report, but the timers and
        // receivers below are still set up.
        try {
            AppConfig.CommonConfig.initReaderConfig(getApplicationContext());
            int winBG = DensityUtil.getBackgroundIndex(getApplicationContext(), false);
            // A negative index means the default window background. Any other index loads a
            // background image, and a Throwable there is caught so the stats report still runs.
            if (winBG < 0) {
                DensityUtil.setWindowBackground(getWindow(), true);
            } else {
                try {
                    ReaderBackgroundLoader.load(winBG, getHandler(), this);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
            new CommStatReporter(getApplicationContext()).report();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        // These fire once, 600000 ms (10 minutes) after this show, not repeatedly. Each call to
        // setupOnShow creates fresh Timer objects.
        this.adPollTimer = new Timer();
        this.adPollTimer.schedule(new AdvRefreshTask(), 600000);
        // This must exist before AdvRefreshTask runs, because that task schedules the hide on it.
        // The 10-minute delay above leaves it set in time.
        this.refreshTimer = new Timer();
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        // Field 11 is Calendar.HOUR_OF_DAY (0 to 23), so the window below covers 22:00 to 05:59.
        // It also requires the auto night mode setting.
        int hour = cal.get(11);
        // light sensor is only watched at night, while night mode is off
        if ((hour >= 22 && hour < 24 || hour >= 0 && hour <= 5) && !AppConfig.NightModeConfig.nightMode
                && AppConfig.SettingConfig.isAutoNightMode(getApplicationContext())) {
            try {
                SensorManager sm = (SensorManager) getSystemService("sensor");
                // Sensor type 5 is Sensor.TYPE_LIGHT, and rate 1 is
                // SensorManager.SENSOR_DELAY_GAME. Any failure to get or register the sensor is
                // swallowed.
                this.lightSensor = sm.getDefaultSensor(5);
                sm.registerListener(this, this.lightSensor, 1);
            } catch (Exception e3) {
            }
        }
        this.cloudSync.start();
        // The same receiver is registered twice, once for each chapter download result.
        LocalBroadcastManager.getInstance(this).registerReceiver(this.downloadReceiver, new IntentFilter("com.qq.reader.chapter.DownloadSucess"));
        LocalBroadcastManager.getInstance(this).registerReceiver(this.downloadReceiver, new IntentFilter("com.qq.reader.chapter.DownloadFailed"));
        try {
            registerReceiver(this.networkReceiver, new IntentFilter("com.qq.reader.share.respon"));
        } catch (Exception e4) {
            e4.printStackTrace();
        }
        WorldNewsManager.getInstance().registerItem(this);
    }

    private void reportDailyUsage() {
        Context appContext = getApplicationContext();
        // Field 6 is Calendar.DAY_OF_YEAR, so days run 1 to 366 and restart each year.
        int curDay = Calendar.getInstance().get(6);
        int lastRecordedDay = AppConfig.CommonConfig.getLastReportDay(appContext);
        // A smaller day than the stored one, for example 1 after 365, only stores the new day and
        // sends no event. So the first day seen after a year change is not counted.
        if (curDay < lastRecordedDay) {
            AppConfig.CommonConfig.updateReportDay(appContext);
        } else if (curDay != lastRecordedDay) {
            AppConfig.CommonConfig.updateReportDay(appContext);
            if (this.bookSource == 1) {
                RDM.onUserAction("event_report_reader_online_count", true, 0L, 0L, null, false, true, appContext);
            } else {
                RDM.onUserAction("event_report_reader_all_count", true, 0L, 0L, null, false, true, getApplicationContext());
            }
        }
    }
}
