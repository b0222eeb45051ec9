package com.qq.reader.activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.ImageView;

import com.qq.reader.ReaderApplication;
import com.qq.reader.appconfig.AppConfig;
import com.qq.reader.appconfig.AppSwitches;
import com.qq.reader.common.charge.voucher.model.VoucherState;
import com.qq.reader.common.config.AppConstants;
import com.qq.reader.common.config.UserConfig;
import com.qq.reader.common.db.handle.MarkDao;
import com.qq.reader.common.download.task.DownloadTaskListener;
import com.qq.reader.common.download.task.DownloadTaskRegistry;
import com.qq.reader.common.download.task.TaskStateEvent;
import com.qq.reader.common.download.task.state.TaskStateEnum;
import com.qq.reader.common.drm.DrmHelper;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.monitor.Logger2;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ProtocolTaskListener;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolTask;
import com.qq.reader.common.utils.AudioFloatingManager;
import com.qq.reader.common.utils.ScreenModeUtils;
import com.qq.reader.cservice.adv.AdInfoFetcher;
import com.qq.reader.cservice.adv.AdvItem;
import com.qq.reader.cservice.adv.AdvManager;
import com.qq.reader.cservice.buy.callback.PurchaseCallback;
import com.qq.reader.cservice.cloud.CloudSyncHelper;
import com.qq.reader.cservice.download.book.BookDownloadCallback;
import com.qq.reader.cservice.download.book.DownloadBookTask;
import com.qq.reader.cservice.download.book.DownloadTaskManager;
import com.qq.reader.cservice.onlineread.BookActionCallback;
import com.qq.reader.cservice.onlineread.OnlineReadConfig;
import com.qq.reader.cservice.onlineread.OnlineReadHelper;
import com.qq.reader.framework.mark.DownloadMark;
import com.qq.reader.framework.mark.Mark;
import com.qq.reader.module.bookchapter.loader.ChapterLoaderTask;
import com.qq.reader.module.bookchapter.online.OnlineChapterManager;
import com.qq.reader.module.bookstore.qnative.activity.TTSPlayerView;
import com.qq.reader.module.readpage.ReadTimeReporter;
import com.qq.reader.module.readpage.business.endpage.model.ShareNetTask;
import com.qq.reader.module.readpage.business.endpage.view.EndPageView;
import com.qq.reader.module.readpage.business.note.NoteController;
import com.qq.reader.module.readpage.business.note.NoteManager;
import com.qq.reader.module.readpage.business.paypage.PayPageManager;
import com.qq.reader.module.readpage.readerui.PageFooter;
import com.qq.reader.module.readpage.readerui.ReaderPageSwither;
import com.qq.reader.module.rookie.presenter.RookiePresenter;
import com.qq.reader.module.worldnews.callback.WorldNewsCallback;
import com.qq.reader.plugin.audiobook.core.AudioBookActions;
import com.qq.reader.readengine.fileparse.BookFileParser;
import com.qq.reader.readengine.model.BookUtils;
import com.qq.reader.readengine.model.IBook;
import com.qq.reader.view.AlertDialog;
import com.qq.reader.view.BookChoiceView;
import com.qq.reader.view.BookSwitchView;
import com.qq.reader.view.BookmarkView;
import com.qq.reader.view.BrightnessView;
import com.qq.reader.view.ChapterListView;
import com.qq.reader.view.CommonDialog;
import com.qq.reader.view.FlipContainerLayout;
import com.qq.reader.view.FontPanelView;
import com.qq.reader.view.HelpScrollLayout;
import com.qq.reader.view.LoadingDialog;
import com.qq.reader.view.MenuView;
import com.qq.reader.view.PageAdvertismentView;
import com.qq.reader.view.PageHeader;
import com.qq.reader.view.PricePopup;
import com.qq.reader.view.ReaderMenuDialog;
import com.qq.reader.view.ReaderToast;
import com.qq.reader.view.ReadingBackgroundDialog;
import com.qq.reader.view.SettingsView;
import com.qq.reader.view.ToolDialog;
import com.qq.reader.view.TtsSettingsPanel;
import com.qq.reader.view.share.ShareDialog;
import com.qq.reader.view.web.JsBridge;
import com.qq.reader.view.web.ReaderWebDialog;
import com.qq.reader.view.web.WebBridge;
import com.qq.reader.view.web.WebBridgeListener;
import com.ixlefen.fangtang.R;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ReaderPageActivity extends ReaderBaseActivity implements ServiceConnection,
        SensorEventListener, DrmHelper.DrmListener, AudioFloatingManager.AudioFloatingListener, PurchaseCallback,
        BookDownloadCallback, PayPageManager.PayPageListener, ReaderPageSwither.TurnPageListener, WorldNewsCallback,
        SettingsView.ScrollListener, TtsSettingsPanel.ViewLayerListener, ChapterListView.ViewEventListener,
        BookSwitchView.ViewCallback, ShareDialog.ShareDialogListener, WebBridge
{

    /**
     * Runs on the Timer's thread, so the advertisement is handed to the UI through mHandler
     * instead of being shown here.
     */
    private class AdvRefreshTask extends TimerTask
    {
        @Override
        public void run()
        {
            // Only the first entry of the list is used; a null or empty list posts nothing and
            // schedules no hide task.
            AdvItem finalItem = null;
            List<AdvItem> validAdvList = AdvManager.getInstance(getApplicationContext())
                    .getAdvList("100101");
            if (validAdvList != null && validAdvList.size() > 0)
            {
                finalItem = validAdvList.get(0);
                if (finalItem != null)
                {
                    // The item is saved with status 0 before message 1208 is posted.
                    finalItem.setStatus(0);
                    AdvManager.getInstance(getApplicationContext()).saveAdv(finalItem);
                    Message message = mHandler.obtainMessage();
                    message.obj = finalItem;
                    message.what = 1208;
                    mHandler.sendMessage(message);
                    // hide the refreshed advertisement again after 15 seconds
                    refreshTimer.schedule(new AdvHideTask(), 15000L);
                }
            }
        }
    }

    /**
     * Posts message 1209 and carries no data; the handler side does the hiding.
     */
    private class AdvHideTask extends TimerTask
    {
        @Override
        public void run()
        {
            Message message = mHandler.obtainMessage();
            message.what = 1209;
            mHandler.sendMessage(message);
        }
    }

    private class PageFlags
    {
        boolean adShown;

        boolean adDismissed;
    }

    public IBook.OnBookLoadListener bookLoadListener;

    private OnlineReadHelper onlineReadService;

    private ReaderMenuDialog advController;

    /**
     * Volatile so a parser set on one thread is seen by the others.
     */
    private volatile BookFileParser bookParser;

    private HelpScrollLayout helpScrollLayout;

    private ImageView coverImage;

    private IBook book;

    private BookmarkView bookmarkView;

    private int screenWidth;

    private int screenHeight;

    private TTSPlayerView ttsPlayerView;

    private PageHeader pageHeader;

    private MenuView sideMenuView;

    private FontPanelView.Config fontPanelConfig;

    private FontPanelView pageMenuView;

    private ChapterListView menuView;

    private BrightnessView brightnessView;

    private PricePopup pricePopup;

    private BookChoiceView bookChoiceView;

    private ChapterLoaderTask chapterLoader;

    private boolean chapterChanged;

    private FlipContainerLayout flipContainer;

    private EndPageView endPageLayout;

    private ImageView activeTextImage;

    private boolean pageLoaded;

    private BroadcastReceiver navBarBroadcastReceiver;

    private CloudSyncHelper cloudSync;

    private int chapterIndex;

    private boolean addedToShelf;

    private String advTitle;

    private ReadTimeReporter pageConfig;

    private AlertDialog alertDialog;

    private boolean autoBuyInProgress;

    private ImageView activeView;

    private BookDownloadCallback downloadListener;

    private WebBridgeListener jsBridgeDialog;

    private RookiePresenter.RookieListener rookiePresenter;

    private CommonDialog payDialog;

    private CommonDialog confirmDialog;

    private ProgressDialog progressDialog;

    private BookActionCallback downloadCallback;

    private LoadingDialog loadingDialog;

    private BroadcastReceiver batteryChangedReceiver;

    private BroadcastReceiver broadcastReceiver;

    private IntentFilter receiverFilter;

    private PageAdvertismentView advertisementView;

    private Timer adPollTimer;

    private Timer refreshTimer;

    private int windowFlags;

    private int fullScreenFlag;

    private int readMode;

    private ToolDialog toolDialog;

    private Handler.Callback handlerCallback;

    private ShareDialog shareDialogManager;

    private OnlineChapterManager chapterManager;

    private ReaderWebDialog webView;

    private BookSwitchView bookSwitchView;

    private CommonDialog noticeDialog;

    private UserConfig.ConfigListener configListener;

    private NoteManager.NoteListener noteListener;

    private int noteIndex;

    private NoteController noteController;

    private Intent launchIntent;

    private int readFrom;

    private String fromTag;

    private AdInfoFetcher adInfoFetcher;

    private AdInfoFetcher.AdInfo advHolder;

    private ReadingBackgroundDialog readingBgDialog;

    private TtsSettingsPanel ttsSettingsPanel;

    private boolean needRefresh;

    private SettingsView settingsView;

    public PageFooter pageFooter;

    private final String logTag = "ReaderPage";

    public final int modeBook = 0;

    public final int modeOnline = 1;

    public final int STATE_ERROR = 2;

    public final int modeTriple = 3;

    public final int modeQuad = 4;

    public final int modeFive = 5;

    public final int modeSix = 6;

    public final int modeSeven = 7;

    public final int modeEight = 8;

    public final int modeNine = 9;

    public final int modeTen = 10;

    public final int modeEleven = 11;

    public final int modeTwelve = 12;

    @Deprecated
    public final int legacyMode = 13;

    public final int modeFourteen = 14;

    public boolean menuNeedsRefresh = false;

    private int errorCode = -1;

    public ReaderPageSwither pageSwitcher = null;

    public EndPageView endPageView = null;

    private boolean finishOnResume = true;

    private boolean isFirstResume = false;

    private boolean isResumed = false;

    private Mark currentMark = null;

    private int turnPageCount = 0;

    volatile boolean isRunning = false;

    private int scrollState = 0;

    private int scrollOffset = 0;

    private final int startIndex = 0;

    private final int maxPageCount = 1;

    private final int defaultOrientation = 2;

    private boolean isRestarting = false;

    private boolean hasWindowFocus = false;

    Sensor sensor = null;

    private int shakeCount = 0;

    private int selectedIndex = -1;

    private final int HANDLER_DOWNLOAD_SUCCESS = 10001;

    private final int HANDLER_DOWNLOAD_FAILED = 10002;

    private boolean autoBuyEnabled = true;

    private DownloadTaskManager downloadManager = null;

    private JsBridge jsBridge = null;

    private final VoucherState voucherState = new VoucherState();

    private boolean waitingShareResult = false;

    private long lastActionTime = 0L;

    private boolean bookOpened = false;

    private int[] viewLocation = new int[2];

    private boolean waitingForVoice = false;

    private boolean isFirstShow = true;

    private boolean advShowing = false;

    boolean needSaveProgress = false;

    private long lastBook = 0L;

    private String downloadedFilePath = "";

    /**
     * Listens to every task of the download manager, so events for other books are filtered out
     * below.
     */
    private DownloadTaskListener downloadTask = new DownloadTaskListener()
    {
        @Override
        public void onTaskStateChanged(TaskStateEvent event)
        {
            TaskStateEnum newState = event.getNewState();
            TaskStateEnum oldState = event.getOldState();
            DownloadBookTask task = (DownloadBookTask) event.getTask();
            // With no current mark, events from any book pass the filter.
            if (task != null
                    && (currentMark == null || task.getId() == currentMark.getBookId()))
            {
                boolean isTrial = "trial".equals(task.getBookFormat());
                if (newState == TaskStateEnum.Started)
                {
                    // The size check avoids a division by zero, e.g. 3,000,000 of 12,000,000 bytes
                    // gives 25, and an unknown size of 0 gives 0.
                    int progress = task.getSize() > 0L ? (int) (task.getCurrentSize() * 100.0F / task.getSize()) : 0;
                    // Progress message 8001 goes out only while the current mark is a
                    // DownloadMark; instanceof already rules out null.
                    if (currentMark != null && currentMark instanceof DownloadMark)
                    {
                        Message message = Message.obtain();
                        message.what = 8001;
                        message.arg1 = 1;
                        message.obj = progress;
                        mHandler.sendMessage(message);
                    }
                }
                else if (newState == TaskStateEnum.Installing && oldState != TaskStateEnum.Installing)
                {
                    // a finished trial download replaces the mark of the trial file
                    if (isTrial && currentMark != null
                            && BookUtils.isTrialBook(currentMark.getId()))
                    {
                        // The old mark is removed while it still has the trial id; it is then
                        // re-keyed to the downloaded file path and stored again.
                        MarkDao.getInstance().removeMark(currentMark.getId());
                        currentMark.setBookName(task.getFullName());
                        currentMark.setId(task.getFilePath());
                        MarkDao.getInstance().updateBookPath(task.getId(), task.getFilePath());
                        MarkDao.getInstance().addMark(currentMark);
                        MarkDao.getInstance().updateMark(currentMark, true);
                    }
                    // Set before message 8003 is sent, so the handler finds the new path when it
                    // runs.
                    downloadedFilePath = task.getFilePath();
                    Message message = Message.obtain();
                    message.what = 8003;
                    // Message 8003 carries 1 for a trial download and 0 otherwise, with the task
                    // id as obj.
                    message.arg1 = isTrial ? 1 : 0;
                    message.obj = task.getId();
                    mHandler.sendMessage(message);
                }
                else if (newState == TaskStateEnum.Failed && oldState != TaskStateEnum.Failed
                        || newState == TaskStateEnum.DeactivePrepared && oldState != TaskStateEnum.DeactivePrepared
                        || newState == TaskStateEnum.DeactiveStarted && oldState != TaskStateEnum.DeactiveStarted)
                {
                    // Only a change into Failed, DeactivePrepared or DeactiveStarted posts 8018;
                    // repeated events in the same state post nothing.
                    Message message = Message.obtain();
                    message.what = 8018;
                    message.arg1 = 1;
                    mHandler.sendMessage(message);
                }
            }
        }
    };

    private boolean shareShown = false;

    private ReaderToast autoReadToast = null;

    private boolean autoReadStarted = false;

    private boolean isAutoBuying = false;

    public String cloudSyncBookIdKey = "CLOUD_SYN_TASK_RESULT_BOOKID";

    public String cloudSyncChapterIdKey = "CLOUD_SYN_TASK_RESULT_CHAPTERID";

    public String cloudSyncOffsetKey = "CLOUD_SYN_TASK_RESULT_OFFSET";

    private BroadcastReceiver ttsReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            // The play-state refresh runs even when the player view is hidden; the branches below
            // act only while it is visible.
            if ("BROADCAST_ACTION_TTS_STATE_CHANGE".equalsIgnoreCase(action))
            {
                if (ttsPlayerView != null)
                {
                    ttsPlayerView.refreshPlayState();
                }
            }
            else if (AudioBookActions.TTS_CHAPTER_DOWNLOAD.equalsIgnoreCase(action))
            {
                if (ttsPlayerView != null && ttsPlayerView.getVisibility() == View.VISIBLE)
                {
                    Bundle bundle = new Bundle();
                    // The extras are copied into a new Bundle before they reach the player view.
                    bundle.putAll(intent.getExtras());
                    ttsPlayerView.onChapterDownload(bundle);
                }
            }
            else if (AudioBookActions.TTS_PLAY_COMPLETED.equalsIgnoreCase(action))
            {
                if (ttsPlayerView != null && ttsPlayerView.getVisibility() == View.VISIBLE)
                {
                    ttsPlayerView.onPlayCompleted();
                }
            }
            else if ("BROADCAST_ACTION_TTS_SWITCH_CHAPTER_SUCEESS".equalsIgnoreCase(action))
            {
                if (ttsPlayerView != null && ttsPlayerView.getVisibility() == View.VISIBLE)
                {
                    ttsPlayerView.onSwitchChapterSuccess();
                }
            }
            else if ("BROADCAST_ACTION_TTS_REFRESH_TIMER".equalsIgnoreCase(action))
            {
                if (ttsPlayerView != null && ttsPlayerView.getVisibility() == View.VISIBLE)
                {
                    ttsPlayerView.refreshTimer();
                }
            }
            else if ("BROADCAST_DECO_READING_BG_UPDATE".equals(action))
            {
                // An open background dialog is refreshed in place; otherwise theme 8 is applied
                // again, but only for a logged-in user whose saved theme is 8.
                if (readingBgDialog != null && readingBgDialog.isShowing())
                {
                    readingBgDialog.refreshBackground();
                    readingBgDialog.refreshContent();
                }
                else if (LoginManager.isLoggedIn()
                        && AppConfig.NightModeConfig.getReadBackgroundType(ReaderPageActivity.this) == 8)
                {
                    setReadingTheme(8);
                }
            }
        }
    };

    private BroadcastReceiver chapterDownloadReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            // Turns the chapter download broadcasts into handler messages 21007 and 21008; action
            // names are matched ignoring case.
            if ("com.qq.reader.chapter.DownloadSucess".equalsIgnoreCase(action))
            {
                getHandler().obtainMessage(21007).sendToTarget();
            }
            else if ("com.qq.reader.chapter.DownloadFailed".equalsIgnoreCase(action))
            {
                getHandler().obtainMessage(21008).sendToTarget();
            }
        }
    };

    private BroadcastReceiver shareReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // A share is reported only when the broadcast says it succeeded and this page is
            // waiting for a share result, so other shares are ignored.
            if ("com.qq.reader.share.respon".equals(intent.getAction()) && intent.getBooleanExtra("success", false)
                    && waitingShareResult)
            {
                // The report is queued for the current book id; neither callback changes the page.
                ShareNetTask task = new ShareNetTask(getCurrentBookId(),
                        new ProtocolTaskListener()
                {
                    @Override
                    public void onConnectionRecieveData(ReaderProtocolTask task, String s, long l1)
                    {
                        Logger2.log("shareTask", "fail");
                    }

                    @Override
                    public void onConnectionError(ReaderProtocolTask task, Exception e1)
                    {
                        Logger2.log("shareTask", "fail");
                    }
                });
                TaskScheduler.getInstance().addTask(task);
            }
        }
    };

    private Mark[] markList = null;

    private int openSource = 0;

    boolean pendingRefresh = false;

    boolean pendingReload = false;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The time log is reset before super.onCreate, so the splits cover the whole creation of
        // the page.
        ReaderApplication.timeLog.reset();
        ReaderApplication.timeLog.addSplit("ReaderPageActivity onCreate");

        super.onCreate(savedInstanceState);
        ReaderApplication.timeLog.addSplit("super ReaderPageActivity onCreate");

        setIsShowNightMask(false);
        setSwipeBackEnable(false);
        // The listener is registered for every task state, so all transitions reach downloadTask.
        downloadManager = (DownloadTaskManager) DownloadTaskRegistry.getTaskManager(1001);
        downloadManager.addTaskListener(TaskStateEnum.values(), downloadTask);

        try {
            // A failure here is only logged, so a bad launch intent does not stop the page from
            // being created.
            detectBookType();
        } catch (Exception e) {
            Logger2.error("readerpage","readerpage getBookTypeFromIntent exception : "+e.toString());
        }

        waitingForVoice = LoginManager.isLoggedIn();
        hasWindowFocus = false;
        OnlineReadConfig.readerPageActive = true;

        int flag = AppConfig.NightModeConfig.isReaderFullScreen(this.getApplicationContext())
                ? WindowManager.LayoutParams.FLAG_FULLSCREEN
                : 0;
        // Holds FLAG_FULLSCREEN when full screen is configured, otherwise 0.
        windowFlags = flag;
        applyFullScreenSetting();
        boolean readerEanbled = AppConfig.BizKeys.isStandardFullScreen(this.getApplicationContext());
        // 1 when the standard full-screen variant is enabled, otherwise 0.
        this.fullScreenFlag = readerEanbled ? 1 : 0;

        setScreenOrientation(AppConfig.NightModeConfig.getScreenOrientation(this.getApplicationContext()));
        AppConstants.setStateFlag(false);
        readMode = AppConfig.NightModeConfig.getReadMode(this.getApplicationContext());

        ReaderApplication.timeLog.addSplit("ReaderPageActivity initView start");
        initViews();
        ReaderApplication.timeLog.addSplit("ReaderPageActivity initView end");

        // Runs after initViews, once the views exist.
        applyReaderSettings();
        ReaderApplication.timeLog.addSplit("ReaderPageActivity initFromUserConfig end");

        batteryChangedReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                if ("android.intent.action.BATTERY_CHANGED".equals(intent.getAction()))
                {
                    // Missing extras default to level 0 of scale 100, so the footer shows an empty
                    // battery.
                    int level = intent.getIntExtra("level", 0);
                    int scale = intent.getIntExtra("scale", 100);
                    pageFooter.setBattery(level, scale);
                }
            }
        };
        receiverFilter = new IntentFilter("android.intent.action.BATTERY_CHANGED");
        cloudSync = new CloudSyncHelper(getApplicationContext(), mHandler, 1);
        setStatPageName("readerpage");

        if (AppSwitches.isHardwareAccelerated())
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

        initRookieGift();

        launchIntent = getIntent();
        // Download manager init, data loading and the ad request run off the main thread, in this
        // order.
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                downloadManager
                        .init(ReaderPageActivity.this
                                .getApplicationContext());
                initData(false);
                // loadAdvertisement reads book and returns when it is null, so it runs only after
                // initData.
                loadAdvertisement();
            }
        }).start();
        AudioFloatingManager.getInstance().addListener(this);
        // Called once right after registering, so the page starts in step with the floating
        // player's current state rather than waiting for its next change.
        onAudioFloatingStateChange(2,
                AudioFloatingManager.getInstance().getBookId(),
                AudioFloatingManager.getInstance().isPlaying(),
                AudioFloatingManager.getInstance().getTitle());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("BROADCAST_ACTION_TTS_STATE_CHANGE");
        intentFilter.addAction(AudioBookActions.TTS_CHAPTER_DOWNLOAD);
        intentFilter.addAction("BROADCAST_ACTION_TTS_SWITCH_CHAPTER_SUCEESS");
        intentFilter.addAction(AudioBookActions.TTS_PLAY_COMPLETED);
        intentFilter.addAction("BROADCAST_ACTION_TTS_REFRESH_TIMER");
        intentFilter.addAction("BROADCAST_DECO_READING_BG_UPDATE");
        // Registered through LocalBroadcastManager, so only broadcasts sent inside this app reach
        // ttsReceiver.
        LocalBroadcastManager.getInstance(ReaderApplication.getApplicationImp())
                .registerReceiver(ttsReceiver, intentFilter);

        ReaderApplication.timeLog.addSplit("ReaderPageActivity oncreate end");
        ScreenModeUtils.initReaderPageBezelLess(this, pageFooter);
    }

    /**
     * Returns without a request while no book is set.
     */
    private void loadAdvertisement()
    {
        if(book == null){
            return;
        }
        String positionId;
        // A net id of 0 or less picks one ad position and a positive id picks the other.
        if(book.getBookNetId() <= 0){
            positionId = "103921";
        }else{
            positionId = "103844";
        }
        // The fetcher is stored in a field, replacing any earlier one.
        adInfoFetcher = new AdInfoFetcher(positionId, book.getBookNetId());
        adInfoFetcher.requestAd(new AdInfoFetcher.AdInfoListener()
        {
            @Override
            public void onAdLoaded(AdInfoFetcher.AdInfo ad)
            {
                if (advController != null)
                {
                    advController.showFloatAdv(ad);
                }
                else
                {
                    // kept until the menu dialog exists
                    advHolder = ad;
                }
            }
        });
    }

    /**
     * Opens the options menu with the screen size limited to "large".
     */
    @Override
    public void openOptionsMenu()
    {
        Configuration config = getResources().getConfiguration();
        // Only the size bits are compared, but the whole screenLayout value is overwritten, so its
        // other bits are also cleared while the menu opens.
        if ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) > Configuration.SCREENLAYOUT_SIZE_LARGE)
        {
            int originalScreenLayout = config.screenLayout;
            config.screenLayout = Configuration.SCREENLAYOUT_SIZE_LARGE;
            super.openOptionsMenu();
            // Restored right after the call, so the clamped size never outlasts the menu opening.
            config.screenLayout = originalScreenLayout;
        }
        else
        {
            super.openOptionsMenu();
        }
    }

    
    @Override
    public boolean isNeedImmerseMode()
    {
        // This page handles full screen itself through applyFullScreenSetting and
        // applyFullScreenMode.
        return false;
    }

    /**
     * Does nothing when full screen is off in the settings; unlike applyFullScreenSetting it never
     * restores the default screen.
     */
    private void applyFullScreenMode(boolean enabled)
    {
        if (AppConfig.NightModeConfig.isReaderFullScreen(this
                .getApplicationContext()))
        {
            boolean readerEanbled = AppConfig.BizKeys.isStandardFullScreen(this.getApplicationContext());

            // The standard setting picks setFullScreen, otherwise setFullScreen2 is used.
            if (readerEanbled != true)
            {
                ScreenModeUtils.setFullScreen2(this, enabled);
            }
            else
            {
                ScreenModeUtils.setFullScreen(this, enabled);
            }
        }
    }

    /**
     * Applies the stored full-screen choice, falling back to the default screen mode when full
     * screen is off.
     */
    private void applyFullScreenSetting()
    {
        if (AppConfig.NightModeConfig.isReaderFullScreen(this
                .getApplicationContext()))
        {
            boolean readerEanbled = AppConfig.BizKeys.isStandardFullScreen(this.getApplicationContext());

            if (readerEanbled != true)
            {
                ScreenModeUtils.setFullScreen2(this, true);
            }
            else
            {
                ScreenModeUtils.setFullScreen(this, true);
            }
        }
        else
        {
            ScreenModeUtils.setDefaultScreen(this);
        }
    }

    private void showHelpOverlay()
    {
        // the help overlay is shown only once
        if (AppConstants.showReadPageHelp)
        {
            // Cleared before inflating, and a ViewStub can be inflated only once, so this block
            // must not run twice.
            AppConstants.showReadPageHelp = false;
            ViewStub stub = (ViewStub) findViewById(R.id.read_page_help_stub);
            stub.inflate();
            helpScrollLayout = (HelpScrollLayout) findViewById(R.id.helpScrollView);
            helpScrollLayout.setOnHelpScrollListener(new HelpScrollLayout.OnHelpScrollListener()
            {
                @Override
                public void onScrollEnd()
                {
                }

                @Override
                public void onTouch(View v, float offsetW, float offsetH)
                {
                    // Touches on the help overlay are forwarded to onHelpTouch with their offsets.
                    onHelpTouch(v, offsetW, offsetH);
                }
            });
            coverImage = (ImageView) findViewById(R.id.helpScrollView_imgview);
            helpScrollLayout.setVisibility(View.VISIBLE);
        }
    }
}
