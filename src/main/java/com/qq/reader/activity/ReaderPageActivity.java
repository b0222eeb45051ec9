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
import com.qq.reader.cservice.onlineread.OnlineReadCallback;
import com.qq.reader.cservice.onlineread.OnlineReadConfig;
import com.qq.reader.framework.mark.DownloadMark;
import com.qq.reader.framework.mark.Mark;
import com.qq.reader.module.bookchapter.loader.ChapterLoaderTask;
import com.qq.reader.module.bookstore.qnative.activity.TTSPlayerView;
import com.qq.reader.module.readpage.ReadTimeReporter;
import com.qq.reader.module.readpage.business.endpage.model.ShareNetTask;
import com.qq.reader.module.readpage.business.endpage.view.EndPageView;
import com.qq.reader.module.readpage.business.note.NoteManager;
import com.qq.reader.module.readpage.business.paypage.PayPageManager;
import com.qq.reader.module.readpage.readerui.PageFooter;
import com.qq.reader.module.readpage.readerui.ReaderPageSwither;
import com.qq.reader.module.rookie.presenter.RookiePresenter;
import com.qq.reader.module.worldnews.callback.WorldNewsCallback;
import com.qq.reader.plugin.audiobook.core.AudioBookActions;
import com.qq.reader.readengine.model.BookUtils;
import com.qq.reader.readengine.model.IBook;
import com.qq.reader.view.AlertDialog;
import com.qq.reader.view.DialogView;
import com.qq.reader.view.BookSwitchView;
import com.qq.reader.view.BookmarkView;
import com.qq.reader.view.BrightnessView;
import com.qq.reader.view.ChapterListView;
import com.qq.reader.view.ConfirmDialogView;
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
import com.qq.reader.view.web.WebDialog;
import com.qq.reader.view.web.WebBridge;
import com.qq.reader.view.web.WebDialog;
import com.ixlefen.fangtang.R;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import com.qq.reader.appconfig.AppConfig.BizKeys;
import com.qq.reader.appconfig.AppConfig.NightModeConfig;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.utils.DensityUtil;
import com.qq.reader.module.bookchapter.online.OnlineChapter2;
import com.qq.reader.module.bookchapter.online.OnlineChapterData;
import com.qq.reader.module.readpage.readerui.ReaderPageFactory;
import com.qq.reader.module.readpage.readerui.common.ActionListener;
import com.qq.reader.module.readpage.readerui.common.TouchZones;
import com.qq.reader.module.rookie.model.RookieGift;
import com.qq.reader.view.FlipLayout;
import com.qq.reader.view.ConfirmDialogView;
import java.util.HashMap;
import android.text.TextUtils;
import android.widget.Toast;
import com.qq.reader.common.db.handle.BookDbHandler;
import com.qq.reader.common.db.handle.ChapterNoteDbHandler;
import com.qq.reader.common.login.LoginCallback;
import com.qq.reader.common.stat.commstat.ReadingStat;
import com.qq.reader.common.stat.commstat.StatisticsManager;
import com.qq.reader.common.utils.UriPathUtils;
import com.qq.reader.cservice.onlineread.OnlineReadService;
import com.qq.reader.cservice.onlineread.OnlineTag;
import com.qq.reader.module.readpage.business.note.ChapterNote;
import com.qq.reader.readengine.kernel.PageIndex;
import com.qq.reader.readengine.model.BookTailInfo;
import com.qq.reader.readengine.model.ChapterNoteInfo;
import com.qq.reader.view.TreasureIcon;
import java.io.File;
import java.util.Map;
import android.os.Looper;
import com.qq.reader.cservice.bookfollow.BookFollowManager;
import com.qq.reader.cservice.onlineread.OnlineChapterDownloadTask;
import com.qq.reader.cservice.onlineread.OnlineReadCallback;
import com.qq.reader.common.db.handle.OnlineChapterDao;
import com.qq.reader.common.db.handle.DbHelper;
import com.qq.reader.common.db.handle.OnlineChapterDao;
import com.qq.reader.common.login.model.LoginUser;
import com.qq.reader.common.protocol.ReadOnline;
import com.qq.reader.common.readertask.ordinal.ReaderIOTask;
import com.qq.reader.common.readertask.ordinal.ReaderShortTask;
import com.qq.reader.common.utils.charset.CharsetUtil;
import com.qq.reader.module.bookchapter.online.OnlineCacheVerifyResult;
import com.qq.reader.readengine.fileparse.BookParser;
import com.qq.reader.readengine.fileparse.TxtFileParser;
import com.qq.reader.readengine.kernel.Location;
import com.qq.reader.readengine.model.BookTxt;
import com.qq.reader.view.share.ShareDialogManager;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.util.HashSet;
import com.qq.reader.cservice.download.book.BookCheckInfo;
import com.qq.reader.cservice.download.book.BookCheckTask;
import com.qq.reader.framework.mark.LocalMark;
import com.qq.reader.module.bookchapter.online.OnlineChapterRecord;
import com.qq.reader.module.worldnews.controller.WorldNewsManager;
import com.qq.reader.readengine.layout.ReaderEngine;
import com.qq.reader.readengine.fileparse.StreamFileParser;
import com.qq.reader.readengine.fileparse.UmdFileParser;
import com.qq.reader.readengine.kernel.pagination.EpubPageEngine;
import com.qq.reader.readengine.model.BookUmd;
import android.hardware.SensorManager;
import com.qq.reader.common.stat.commstat.CommStatReporter;
import com.qq.reader.common.utils.PromoWindow;
import com.qq.reader.module.readpage.background.ReaderBackgroundLoader;
import com.qq.reader.readengine.cache.PageCache;
import com.qq.reader.readengine.turnpage.animation.AnimationProvider;
import com.qq.reader.tinker.TinkerHelper;
import com.qq.reader.view.AudioFloatingWindowView;
import com.qq.reader.view.DialogView;
import format.epub.common.book.BookEPub;
import java.util.Calendar;
import android.os.Build;
import android.view.KeyEvent;
import com.qq.reader.common.db.handle.ReadRecordCache;
import com.qq.reader.common.db.handle.BookDbHandler;
import com.qq.reader.common.monitor.PageTurnMonitor;
import com.qq.reader.common.stat.commstat.ReadStatUploader;
import com.qq.reader.common.utils.LastReadRecorder;
import com.qq.reader.cservice.download.book.BookDownloadManager;
import com.qq.reader.cservice.onlineread.OnlineReadListener;
import com.qq.reader.cservice.onlineread.OnlineReadState;
import com.qq.reader.module.bookchapter.MarkManager;
import com.qq.reader.module.readpage.monitor.ScreenMonitor;
import com.qq.reader.module.readpage.readerui.ReaderTextPageView;
import com.qq.reader.module.readpage.readerui.layer.SignatureLayer;
import com.qq.reader.plugin.PluginManager;
import com.qq.reader.readengine.cache.PageCacheManager;
import android.view.Display;
import android.widget.LinearLayout;
import com.qq.reader.appconfig.AppConfig2;
import com.qq.reader.common.readertask.ordinal.ReaderDBTask;
import com.qq.reader.common.readertask.ordinal.ReaderDownloadTask;
import com.qq.reader.common.utils.AnimationComm;
import com.qq.reader.framework.mark.UserMark;
import com.qq.reader.module.bookshelf.PrivateReadHelper;
import com.qq.reader.module.bookstore.qnative.activity.NativeBookStoreConfigDetailActivity;
import com.qq.reader.readengine.kernel.pagination.PagedBookCore;
import com.qq.reader.view.ReaderPanelContent;
import com.qq.reader.view.ShareDialogFactory;
import com.qq.reader.view.linearmenu.LinearShareMenu;
import com.qq.reader.view.menu.OnMenuItemClickListener;
import android.content.DialogInterface;
import com.qq.reader.common.qurl.JumpActivityParameter;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.common.utils.NightModeMask;
import com.qq.reader.common.utils.PreferenceUtil;
import com.qq.reader.module.bookchapter.online.OnlineChapterResult;
import com.qq.reader.plugin.PlugInDefaultActivity;
import com.qq.reader.plugin.tts.SpeakerUtils;
import com.qq.reader.plugin.tts.TTSManager;
import com.qq.reader.view.HighLightArea;
import com.qq.reader.view.NightModeDismissListener;
import org.json.JSONException;
import org.json.JSONObject;
import android.view.Menu;
import android.view.MenuItem;
import com.qq.reader.view.ReaderSettingsPopup;
import android.view.ViewGroup;
import com.qq.reader.common.db.handle.BookOriginHandle;
import com.qq.reader.common.db.handle.DownloadBookHandle;
import com.qq.reader.common.db.handle.OnlineChapterDao;
import com.qq.reader.common.download.task.DownloadTaskRegistry;
import com.qq.reader.common.imageloader.ImageCacheManager;
import com.qq.reader.common.monitor.origin.BookOrigin;
import com.qq.reader.common.web.js.JSDownLoad;
import com.qq.reader.common.web.js.JSLogin;
import com.qq.reader.cservice.buy.base.BuyListener;
import com.qq.reader.cservice.download.book.BookBuyRequest;
import com.qq.reader.cservice.download.book.BookBuyTask;
import com.qq.reader.module.bookchapter.hardcover.HardCoverBookChecker;
import android.app.Dialog;
import com.qq.reader.module.readpage.readerui.dialog.DialogFactory;
import android.util.SparseArray;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.qq.reader.ReaderJump;
import com.qq.reader.appconfig.UrlParams;
import com.qq.reader.common.config.ReaderCallbacks;
import com.qq.reader.common.db.handle.MarkDao;
import com.qq.reader.common.db.handle.BookDbHandler;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptions;
import com.qq.reader.common.login.LoginRefresher;
import com.qq.reader.common.readertask.shorttask.AddLimitFreeBook2DBTask;
import com.qq.reader.common.stat.commstat.CommStat;
import com.qq.reader.common.utils.VoteHelper;
import com.qq.reader.cservice.buy.task.PurchaseResult;
import com.qq.reader.cservice.buy.task.PurchaseTask;
import com.qq.reader.cservice.cloud.CloudReadProgress;
import com.qq.reader.cservice.download.book.BookDownloadInfo;
import com.qq.reader.module.bookchapter.online.LimitFreeBookInfo;
import com.qq.reader.module.readpage.business.vote.RoundBorderDrawable;
import com.qq.reader.module.readpage.business.vote.model.VoteInfo;
import com.qq.reader.module.readpage.dialog.ReadPageDialogHelper;
import com.qq.reader.plugin.DrmFontDownloader;
import com.qq.reader.plugin.PlugInFontsActivity;
import com.qq.reader.plugin.tts.model.TtsSentence;
import com.qq.reader.view.DownloadPopup;
import com.qq.reader.view.web.WebDialog;
import com.qq.reader.widget.ReaderWidget;
import format.epub.common.utils.EpubSettings;
import com.qq.reader.common.utils.networkUtil.NetworkChecker;
import com.qq.reader.common.utils.TimeFormatUtils;
import com.qq.reader.appconfig.AppConfig.ImportedBooks;
import com.qq.reader.appconfig.ServerUrl;
import com.qq.reader.common.config.ReaderCallbacks.ActionCallback;
import com.qq.reader.common.db.handle.BookConfigHandler;
import com.qq.reader.common.drm.DrmHelper.DrmListener;
import com.qq.reader.common.monitor.FinishStateReporter;
import com.qq.reader.common.utils.AudioFloatingManager.AudioFloatingListener;
import com.qq.reader.common.utils.digest.FileDigest;
import com.qq.reader.module.bookchapter.online.OnlineBookDetail;
import com.qq.reader.module.readpage.business.paypage.PayPageManager.PayPageListener;
import com.qq.reader.module.readpage.readerui.ReaderPageSwither.TurnPageListener;
import com.qq.reader.module.readpage.readerui.layer.overlay.LayerManager;
import com.qq.reader.module.readpage.readerui.layer.overlay.PageLayer;
import com.qq.reader.module.rookie.presenter.RookiePresenter.RookieListener;
import com.qq.reader.readengine.bean.NoteBean;
import com.qq.reader.readengine.model.BookNote;
import com.qq.reader.view.BookSwitchView.ScrollListener;
import com.qq.reader.view.ConfirmDialogView.ViewLayerListener;
import com.qq.reader.view.PricePopup.ViewEventListener;
import com.qq.reader.view.TtsSettingsPanel.ViewCallback;
import com.qq.reader.view.share.ShareDialogManager.ShareDialogListener;
import android.hardware.SensorEvent;
import com.qq.reader.common.monitor.MonitorHelper;
import com.qq.reader.common.web.js.JSPay;
import com.qq.reader.cservice.download.book.DownloadItem;
import com.qq.reader.cservice.onlineread.OnlineTagState;
import com.qq.reader.module.readpage.business.note.NoteHelper;
import com.qq.reader.module.readpage.business.note.NoteItem;
import java.net.URLEncoder;
import android.content.ComponentName;
import android.os.IBinder;
import com.qq.reader.common.charge.voucher.BalanceFormatter;
import com.qq.reader.common.db.handle.TtsCopyrightHandle;
import com.qq.reader.common.readertask.protocol.ProfileNetTask;
import com.qq.reader.common.readertask.protocol.RentBookQueryTask;
import com.qq.reader.plugin.tts.TtsServiceConnector;
import com.qq.reader.share.platform.BookShare;
import android.app.Activity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StrikethroughSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.qq.reader.common.login.LoginBlacklist;
import com.qq.reader.common.readertask.protocol.QueryBookIntroTask;
import com.qq.reader.common.readertask.protocol.QueryUserBalanceTask;
import com.qq.reader.framework.mark.MarkFactory;
import com.qq.reader.widget.MonthlyTipPopup;
import format.epub.common.pagination.BasePagination;
import com.qq.reader.common.utils.FileUtils;
import com.qq.reader.common.readertask.protocol.RentBookTask;
import com.qq.reader.common.readertask.protocol.VoteTypeQueryTask;
import com.qq.reader.view.adv.PopupQueueManager;
import com.qq.reader.module.worldnews.strategy.DelayedShowStrategy;
import com.qq.reader.module.worldnews.strategy.WorldNewsStrategy;

public class ReaderPageActivity extends ReaderBaseActivity implements ServiceConnection,
        SensorEventListener, DrmHelper.DrmListener, AudioFloatingManager.AudioFloatingListener, PurchaseCallback,
        BookDownloadCallback, PayPageManager.PayPageListener, ReaderPageSwither.TurnPageListener, WorldNewsCallback,
        BookSwitchView.ScrollListener, ConfirmDialogView.ViewLayerListener, PricePopup.ViewEventListener,
        TtsSettingsPanel.ViewCallback, ShareDialogManager.ShareDialogListener, WebBridge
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


    private OnlineReadService onlineReadService;

    private ReaderMenuDialog advController;

    /**
     * Volatile so a parser set on one thread is seen by the others.
     */
    private volatile BookParser fileParser;

    private HelpScrollLayout helpScrollLayout;

    private ImageView coverImage;

    private IBook book;

    private BookmarkView bookmarkView;

    private int screenWidth;

    private int screenHeight;

    private TTSPlayerView ttsPlayerView;

    private PageHeader pageHeader;

    private MenuView sideMenuView;


    private FontPanelView pageMenuView;

    private ChapterListView menuView;

    private BrightnessView brightnessView;


    private DialogView bookChoiceView;

    private ChapterLoaderTask chapterLoader;

    private boolean chapterChanged;

    private FlipContainerLayout flipContainer;


    private ImageView activeTextImage;



    private CloudSyncHelper cloudSync;

    private int chapterIndex;

    private boolean addedToShelf;

    private String advTitle;

    private ReadTimeReporter pageConfig;


    private boolean autoBuyInProgress;


    private BookDownloadCallback downloadListener;

    private WebDialog jsBridgeDialog;

    private RookiePresenter.RookieListener rookiePresenter;


    private ConfirmDialogView confirmDialog;

    private LoadingDialog progressDialog;

    private OnlineReadCallback downloadCallback;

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




    private WebDialog webView;







    private Intent launchIntent;

    private int readFrom;


    private AdInfoFetcher adInfoFetcher;

    private AdInfoFetcher.AdInfo advHolder;

    private ReadingBackgroundDialog readingBgDialog;


    private boolean needRefresh;


    public PageFooter pageFooter;















    @Deprecated


    public boolean menuNeedsRefresh = false;

    private int errorCode = -1;

    public ReaderPageSwither pageSwitcher = null;

    public EndPageView endPageView = null;

    private boolean finishOnResume = true;



    private Mark currentMark = null;


    volatile boolean isRunning = false;







    private boolean hasWindowFocus = false;

    Sensor sensor = null;





    private boolean autoBuyEnabled = true;

    private DownloadTaskManager downloadManager = null;


    private final VoucherState voucherState = new VoucherState();

    private boolean waitingShareResult = false;

    private long lastActionTime = 0L;


    private int[] viewLocation = new int[2];

    private boolean waitingForVoice = false;



    boolean needSaveProgress = false;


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


    private ReaderToast autoReadToast = null;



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
                    applyBackground(8);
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
                ShareNetTask task = new ShareNetTask(getBookId2(),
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

    private Mark[] bookMarks = null;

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

    private boolean hasBookmarkFlag;
    private OnlineChapter2 chapterInfo;
    private boolean activeViewPending;
    private boolean bookReady;
    private boolean hasVoucher;

    private void detectBookType() {
        String strType = null;
        Intent intent = getIntent();
        String mAction = intent.getAction();
        String mPath;
        // VIEW and SEND intents take the path from the data URI, falling back to the EXTRA_STREAM
        // extra. An empty path returns before any setting is touched.
        if ("android.intent.action.VIEW".equals(mAction) || "android.intent.action.SEND".equals(mAction)) {
            Uri mUri = intent.getData();
            if (mUri == null) {
                mUri = (Uri) intent.getParcelableExtra("android.intent.extra.STREAM");
            }
            mPath = mUri.getPath();
            if (mPath == null || mPath.equals("")) {
                return;
            }
            // Lowercased so extension matching ignores case, e.g. "BOOK.EPUB" maps to epub.
            // Unrecognised extensions map to txt.
            mPath = mPath.toLowerCase();
            if (mPath.endsWith(".teb") || mPath.endsWith(".epub") || mPath.endsWith(".trial") || mPath.endsWith(".qteb")) {
                strType = "epub";
            } else if (mPath.endsWith(".umd")) {
                strType = "umd";
            } else {
                strType = "txt";
            }
        } else if (getIntent().getExtras().getBoolean("com.qq.reader.fromonline")) {
            strType = "txt";
        } else {
            mPath = getIntent().getExtras().getString("filepath").toLowerCase();
            if (mPath.endsWith(".teb") || mPath.endsWith(".epub") || mPath.endsWith(".trial")) {
                strType = "epub";
            } else if (mPath.endsWith(".qteb")) {
                strType = "epub";
            } else if (mPath.endsWith(".umd")) {
                strType = "umd";
            } else {
                strType = "txt";
            }
        }
        // epub books adjust the stored view mode and layout settings
        if ("epub".equalsIgnoreCase(strType)) {
            if (NightModeConfig.getViewMode(getApplicationContext()) == 1) {
                NightModeConfig.setViewMode(getApplicationContext(), 2);
            }
            if (NightModeConfig.getEpubLayout(getApplicationContext()) == 0) {
                NightModeConfig.setEpubLayout(getContext(), 1);
            }
        }
    }

    private void initRookieGift() {
        if (RookiePresenter.getInstance().isNewUser()) {
            this.mHandler.post(new Runnable() {
                @Override
                public void run() {
                    ReaderApplication.timeLog.addSplit("ReaderPageActivity rookie start");
                    // Checked again inside the posted Runnable because it runs later. The null
                    // test means repeated calls register the listener only once.
                    if (RookiePresenter.getInstance().isNewUser() && ReaderPageActivity.this.rookiePresenter == null) {
                        ReaderPageActivity.this.rookiePresenter = new RookiePresenter.RookieListener() {
                            @Override
                            public void onGiftUpdate(boolean isMatch, boolean showPopup) {
                                int bookFrom = ReaderPageActivity.this.pageSwitcher.getBookCore().getInput().getBook().getReadType();
                                // Only read types 1009 and 1003 react to gift updates. Any other
                                // type returns without refreshing the gift view.
                                if (bookFrom == 1009 || bookFrom == 1003) {
                                    boolean hasAutoBuy = true;
                                    if (isMatch) {
                                        ReaderPageActivity.this.showPurchaseDialog();
                                    } else {
                                        // Any exception from the gift lookup is only logged, and
                                        // refreshGiftView below still runs.
                                        try {
                                            if (!RookiePresenter.getInstance().isNewUser()) {
                                                ReaderToast.makeText(ReaderApplication.getApplicationImp(), "新用户才能领取本福利", Toast.LENGTH_SHORT).show();
                                            } else if (ReaderPageActivity.this.isOnResume) {
                                                RookieGift gift;
                                                boolean z;
                                                // True only when chapter info exists and its tag
                                                // marks the first chapter. A missing chapterInfo
                                                // counts as not first.
                                                if (ReaderPageActivity.this.chapterInfo == null || !ReaderPageActivity.this.chapterInfo.getChapterData().getTag().isFirstChapter()) {
                                                    z = false;
                                                } else {
                                                    z = true;
                                                }
                                                // Auto-buy is passed as true only for read type
                                                // 1003, never for 1009.
                                                if (bookFrom != 1003) {
                                                    hasAutoBuy = false;
                                                }
                                                // Stored reading time plus the footer's current
                                                // count, e.g. 600000 stored + 120000 from the footer
                                                // gives 720000.
                                                long totalReadTime = DensityUtil.getTotalReadTime() + ReaderPageActivity.this.pageFooter.getReadingTime();
                                                // Gift slots are tried in the order p4, p2, p3, p5,
                                                // and the first non-null result wins. A p4 match is
                                                // shown at once and returns, so refreshGiftView is
                                                // skipped on that path. Only when all four lookups
                                                // return null is the "no gift" toast shown.
                                                RookieGift rookieGift = RookiePresenter.getInstance().findGift("p4", ReaderPageActivity.this.book.getBookNetId(), hasAutoBuy, totalReadTime, z);
                                                if (rookieGift != null) {
                                                    RookiePresenter.getInstance().showGift(ReaderPageActivity.this, rookieGift);
                                                    return;
                                                }
                                                if (rookieGift == null) {
                                                    rookieGift = RookiePresenter.getInstance().findGift("p2", ReaderPageActivity.this.book.getBookNetId(), hasAutoBuy, totalReadTime, z);
                                                }
                                                if (rookieGift == null) {
                                                    rookieGift = RookiePresenter.getInstance().findGift("p3", ReaderPageActivity.this.book.getBookNetId(), hasAutoBuy, totalReadTime, z);
                                                }
                                                if (rookieGift == null) {
                                                    gift = RookiePresenter.getInstance().findGift("p5", ReaderPageActivity.this.book.getBookNetId(), hasAutoBuy, totalReadTime, z);
                                                } else {
                                                    gift = rookieGift;
                                                }
                                                if (gift == null) {
                                                    ReaderToast.makeText(ReaderApplication.getApplicationImp(), "暂无新用户可领福利", Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        } catch (Exception e) {
                                            Logger.e("ReaderPage giftUpdate", e.getMessage());
                                        }
                                    }
                                    ReaderPageActivity.this.refreshGiftView();
                                }
                            }
                        };
                        RookiePresenter.getInstance().addListener(ReaderPageActivity.this.rookiePresenter);
                    }
                    ReaderApplication.timeLog.addSplit("ReaderPageActivity rookie end");
                }
            });
        }
    }

    private void updateRightSize() {
        int fw = getResources().getDisplayMetrics().widthPixels;
        // The width is only adjusted in landscape (orientation 2) with full screen on. Then the
        // top page's width wins once it exists. Before that, the navigation bar size is added
        // unless the bar is hidden.
        if (getResources().getConfiguration().orientation == 2 && NightModeConfig.isReaderFullScreen(getApplicationContext())) {
            if (this.pageSwitcher == null || this.pageSwitcher.getTopPage() == null) {
                if (!BizKeys.isNavigationBarHidden(getApplicationContext())) {
                    fw += DensityUtil.getNavigationBarSize(this);
                }
            } else {
                fw = this.pageSwitcher.getTopPage().getWidth();
            }
        }
        this.flipContainer.setRightSize(fw);
    }

    /**
     * Changes the shared AppConstants.screenHeight relative to its current value: full screen adds
     * the navigation bar height only when the device has a bar that is not hidden, otherwise the
     * status bar height is subtracted. Each call adjusts it again, so running this twice for one
     * screen shifts the height twice.
     */
    public void initViews() {
        if (NightModeConfig.isReaderFullScreen(getApplicationContext())) {
            if (ScreenModeUtils.checkDeviceHasNavigationBar(getApplicationContext()) && !BizKeys.isNavigationBarHidden(getApplicationContext())) {
                AppConstants.screenHeight += AppConstants.navigationBarHeight;
            }
        } else {
            AppConstants.screenHeight -= AppConstants.statusBarHeight;
        }
        DensityUtil.screenMode = NightModeConfig.getScreenMode(getApplicationContext());
        this.flipContainer = new FlipContainerLayout(this);
        ReaderApplication.timeLog.addSplit("ReaderPageActivity inflate start");
        final View pageView = getLayoutInflater().inflate(com.ixlefen.fangtang.R.layout.readerpage, null);
        ReaderApplication.timeLog.addSplit("ReaderPageActivity inflate end");
        // pageSwitcher is not assigned yet here, so this call takes the display-width fallback.
        updateRightSize();
        this.flipContainer.setIsSideFlip(false);
        this.flipContainer.setRightViewFilpEnable(true);
        this.flipContainer.setCurrentView(new FlipContainerLayout.FlipContentProvider() {
            @Override
            public View getContentView() {
                return pageView;
            }

            @Override
            public boolean isRightViewOpen() {
                return ReaderPageActivity.this.activeViewPending;
            }

            @Override
            public boolean canFlip() {
                return true;
            }
        });
        this.flipContainer.setFlipListener(new FlipLayout.FlipListener() {
            @Override
            public void onRightViewShown() {
                // Showing the right view resets the reporter and clears hasVoucher, so the next
                // prepare loads the end page again.
                if (ReaderPageActivity.this.pageConfig != null) {
                    ReaderPageActivity.this.pageConfig.reset();
                }
                ReaderPageActivity.this.bookReady = true;
                ReaderPageActivity.this.setFlipState(ReaderPageActivity.this.bookReady);
                ReaderPageActivity.this.hasVoucher = false;
            }

            @Override
            public void onRightViewOpen() {
                boolean is_first_chapter = true;
                ReaderPageActivity.this.activeViewPending = true;
                ReaderPageActivity.this.onReadStartHook();
                if (ReaderPageActivity.this.pageConfig != null) {
                    int bookFrom = ReaderPageActivity.this.pageSwitcher.getBookCore().getInput().getBook().getReadType();
                    if (bookFrom == 1009 || bookFrom == 1003) {
                        boolean isAutoBuy;
                        if (bookFrom == 1003) {
                            isAutoBuy = true;
                        } else {
                            isAutoBuy = false;
                        }
                        long storedReadTime = DensityUtil.getTotalReadTime();
                        long totalReadTimeMillis = storedReadTime + ReaderPageActivity.this.pageFooter.getReadingTime();
                        // A missing book is reported with id 0.
                        long bookId = ReaderPageActivity.this.book != null ? ReaderPageActivity.this.book.getBookNetId() : 0L;
                        ReadTimeReporter reporter = ReaderPageActivity.this.pageConfig;
                        if (ReaderPageActivity.this.chapterInfo == null || !ReaderPageActivity.this.chapterInfo.getChapterData().getTag().isFirstChapter()) {
                            is_first_chapter = false;
                        }
                        reporter.report(bookId, isAutoBuy, totalReadTimeMillis, is_first_chapter);
                    }
                }
            }

            @Override
            public void onRightViewPrepare() {
                // Prepare can fire repeatedly during one flip. hasVoucher limits startLoad to once
                // per show cycle.
                if (ReaderPageActivity.this.endPageView != null && !ReaderPageActivity.this.hasVoucher) {
                    ReaderPageActivity.this.hasVoucher = true;
                    ReaderPageActivity.this.endPageView.loadData();
                }
            }

            @Override
            public void onFlipFinish() {
            }

            @Override
            public void onFlipStart() {
            }

            @Override
            public void onRightViewHidden() {
                ReaderPageActivity.this.bookReady = false;
                ReaderPageActivity.this.setFlipState(ReaderPageActivity.this.bookReady);
            }

            @Override
            public void onFlipProgress(float f) {
            }

            @Override
            public void onFlipBackProgress(float f) {
            }

            @Override
            public void onFlipSettle(float f) {
            }
        });
        this.flipContainer.setOnTapListener(new FlipLayout.TapListener() {
            @Override
            public boolean isTapEnabled() {
                // Taps are disabled while activeViewPending is true. onRightViewOpen sets it, and
                // it also drives isRightViewOpen above.
                return !ReaderPageActivity.this.activeViewPending;
            }
        });
        ReaderApplication.timeLog.addSplit("ReaderPageActivity setContentView s");
        // Must come before the findViewById calls below, which look up views inside the inflated
        // readerpage layout.
        setContentView(this.flipContainer);
        ReaderApplication.timeLog.addSplit("ReaderPageActivity setContentView e");
        this.pageSwitcher = (ReaderPageSwither) findViewById(com.ixlefen.fangtang.R.id.pagetext);
        this.pageSwitcher.setHandler(getHandler());
        this.pageSwitcher.initPageLayers();
        ReaderApplication.timeLog.addSplit("ReaderPageActivity initPageLayers");
        this.pageSwitcher.setFactory(new ReaderPageFactory(getApplicationContext(), this));
        ReaderApplication.timeLog.addSplit("ReaderPageActivity setFactory");
        this.pageSwitcher.setViewMode(NightModeConfig.getViewMode(getApplicationContext()));
        this.pageSwitcher.setTurnPageListener(this);
        this.pageHeader = (PageHeader) findViewById(com.ixlefen.fangtang.R.id.page_header);
        this.pageFooter = (PageFooter) findViewById(com.ixlefen.fangtang.R.id.pagefooter);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The footer needs the switcher's book core and the header, so both lookups above must
        // already have succeeded.
        this.pageFooter.init(getApplicationContext(), metrics.widthPixels, metrics.heightPixels, this.pageSwitcher.getBookCore(), this.pageHeader, this.mHandler);
        ReaderApplication.timeLog.addSplit("ReaderPageActivity mPageFooter.init");
        this.pageSwitcher.setPageChangeListener(this.pageFooter);
        this.pageSwitcher.getmPageContext().setEventListener(new ActionListener() {
            @Override
            public boolean onAction(int eventType, Bundle bundle) {
                boolean handled = true;
                // Only event 1000 is reported as handled. Every other type, including 1001 and
                // 1002 after they are processed, falls through to return false.
                if (eventType == 1000) {
                    ReaderPageActivity.this.handleActiveEvent(false);
                    Logger.d("reader", " EVENT_ACTIVE ");
                } else {
                    if (eventType == 1001) {
                        Logger.d("reader", " EVENT_ACTIVETEXT_APPEAR ");
                        try {
                            // The icon is added at most once. The flag is set only after the view
                            // is added and animated, so a Throwable before that leaves it false
                            // and the next 1001 event tries again. Once set, later 1001 events
                            // return false here.
                            if (ReaderPageActivity.this.hasBookmarkFlag) {
                                return false;
                            }
                            // blinking icon placed at the reported text position
                            float x = bundle.getFloat("x");
                            float y = bundle.getFloat("y");
                            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-2, -2);
                            // 51 is Gravity.TOP | Gravity.LEFT, so the margins place the icon
                            // relative to the top-left corner at the reported x and y.
                            params.gravity = 51;
                            params.leftMargin = (int) x;
                            params.topMargin = (int) y;
                            ReaderPageActivity.this.addContentView(ReaderPageActivity.this.activeTextImage, params);
                            // Fades between 0.1 and full opacity every 500 ms. Repeat count -1 is
                            // infinite and mode 2 reverses, so one full blink takes 1000 ms.
                            AlphaAnimation animation = new AlphaAnimation(0.1F, 1.0F);
                            animation.setDuration(500L);
                            animation.setRepeatCount(-1);
                            animation.setRepeatMode(2);
                            ReaderPageActivity.this.activeTextImage.setAnimation(animation);
                            animation.start();
                            ReaderPageActivity.this.hasBookmarkFlag = true;
                            BizKeys.setActiveTextHintShown(ReaderPageActivity.this.getApplicationContext());
                        } catch (Throwable e) {
                        }
                    } else if (eventType == 1002) {
                        Logger.d("reader", " EVENT_PAGE_PAINT_CONTEXT_ONCLICK ");
                        ReaderPageActivity.this.handlePageContextClick(bundle);
                    }
                    handled = false;
                }
                return handled;
            }
        });
        this.pageSwitcher.setOnAreaClickListener(new ReaderPageSwither.AreaClickListener() {
            @Override
            public boolean onAreaClick(View v, MotionEvent event) {
                // Area clicks are ignored unless autoBuyEnabled is set and no page turn is in
                // progress. dispatchClick gets the first chance, and a true result ends handling.
                if (ReaderPageActivity.this.autoBuyEnabled && !ReaderPageActivity.this.pageSwitcher.isTurning()) {
                    // The truncated x coordinate is what gets passed as the first argument to
                    // dispatchClick.
                    int pageId = (int) event.getX();
                    boolean r = ((ReaderPageSwither) v).dispatchClick(pageId, (int) event.getY());
                    if (r) {
                        return r;
                    }
                    if (ReaderPageActivity.this.hasBookmarkFlag) {
                        return false;
                    }
                    // Every zone branch returns r, which is false at this point, so the click is
                    // reported as unhandled even after acting on it.
                    switch (TouchZones.getZone(v, event.getX(), event.getY())) {
                        case 0:
                            ReaderPageActivity.this.turnPageForward();
                            return r;
                        case 1:
                            if (NightModeConfig.isTapFlipEnabled(ReaderPageActivity.this.getApplicationContext())) {
                                ReaderPageActivity.this.pageSwitcher.flipPage();
                            } else {
                                ReaderPageActivity.this.turnPageBackward();
                            }
                            return r;
                        case 2:
                            ReaderPageActivity.this.openOptionsMenu();
                            RDM.stat("event_B2", null, ReaderPageActivity.this);
                            return r;
                        default:
                            return r;
                    }
                }
                return false;
            }
        });
        this.pageSwitcher.setOnMiddleTouchListener(new ReaderPageSwither.MiddleTouchListener() {
            @Override
            public boolean onMiddleTouch(int eventType) {
                // Always returns false, so the switcher keeps processing the touch even when the
                // middle-touch action runs.
                if (!NightModeConfig.isMiddleTouchDisabled(ReaderPageActivity.this.getApplicationContext())) {
                    DensityUtil.handleMiddleTouch(ReaderPageActivity.this, eventType);
                }
                return false;
            }
        });
        this.pageSwitcher.getBookCore().setHandler(this.mHandler);
        this.pageSwitcher.getBookCore().setInputListener(this);
        this.pageSwitcher.getBookCore().getPayPageManager().setPayPageListener(this);
        this.endPageView = new EndPageView(this);
        this.pageSwitcher.setReaderEndpage(this.endPageView);
    }

    /**
     * Acts only in read mode 1 with chapter data whose end time is positive. The tool dialog is
     * made active exactly when flipping is not enabled.
     */
    private void setFlipState(boolean enable) {
        boolean z = true;
        if (this.readMode == 1 && this.chapterInfo != null) {
            OnlineChapterData chapterData = this.chapterInfo.getChapterData();
            if (chapterData != null && chapterData.getTag().getEndTime() > 0L) {
                if (enable) {
                    z = false;
                }
                getToolDialog().setActive(z);
            }
        }
    }

    private void handlePageContextClick(Bundle eventBundle) {
        if (eventBundle != null && "READER_PAGE_AUTHOR_WORDS_ICON_ONCLICK".equals(eventBundle.getString("PARA_READER_PAGE_CONTEXT_ONCLICK_EVENT_TYPE"))) {
            // Extras are inserted by %s as given. A missing value becomes the text "null" in the
            // URL.
            String url = String.format("uniteqqreader://nativepage/authors/mainpage?authorId=%s&realname=%s&iconUrl=%s", new Object[]{eventBundle.getString("AUTHORPAGE_KEY_AUTHORID"), eventBundle.getString("AUTHORPAGE_KEY_AUTHOR_NAME"), eventBundle.getString("AUTHORPAGE_KEY_AVATAR_URL")});
            try {
                URLCenter.excuteURL(this, url, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The stat is recorded whenever the event type matches, whether or not the URL call
            // threw.
            HashMap<String, String> statParams = new HashMap<>();
            statParams.put("origin", "5");
            RDM.stat("event_D139", statParams, ReaderApplication.getApplicationImp());
        }
    }



    private int bookSource;

    /**
     * Despite the name, this works as a run-once guard for initRest. It becomes true only at the
     * end of the setup, so the book_activate early return leaves it false and initRest can run its
     * setup again.
     */
    boolean isPaused;
    /**
     * Once true, initData returns early unless it is called with fromSDCard, so the text is not
     * set twice.
     */
    private boolean chapterLoading;
    private boolean emptyBook;
    private boolean batBuyPending;

    private String fromAddFrom;
    private int bookFormat;

    private int pageIndex;

    private NoteManager noteManager;

    private boolean showDialogOnRead;


    private void initRest() {

        if (!isPaused) {
            int coreType = pageSwitcher.getBookCore().getCoreType();
            if (this.bookSource == 1 && coreType == 2) {
            	pageHeader.setVisibility(View.GONE);
            }
            showHelpOverlay();
            updatePageType();
            // a page shows: the popup queue (login expired, app config, medal, ad) gets its turn
            mHandler.sendEmptyMessage(ReadPageDialogHelper.MSG_CHECK);

            // Deferred twice, first to the decor view queue and then to the activity handler. This
            // builds the end page after the current UI work instead of during startup.
            getWindow().getDecorView().post(new Runnable() {
                @Override
                public void run() {
                    getHandler().post(new Runnable() {
                        @Override
                        public void run() {

                            ReaderApplication.timeLog.addSplit("ReaderPageActivity ReaderEndPager s");
                            endPageView.setupViews();
                            flipContainer.setRightView(endPageView.getView());
                            ReaderApplication.timeLog.addSplit("ReaderPageActivity ReaderEndPager e");
                            if (book != null && endPageView != null) {
                                ReaderApplication.timeLog.addSplit("ReaderPageActivity setBookInfo s");
                                endPageView.setBook(book);
                                Context applicationContext = ReaderPageActivity.this.getApplicationContext();
                                AppConfig.NightModeConfig.nightMode = AppConfig.NightModeConfig.readNightMode(
                                        applicationContext
                                );
                                AppConfig.NightModeConfig.applyNightMode(
                                        applicationContext
                                );
                                ReaderApplication.timeLog.addSplit("ReaderPageActivity setBookInfo e");
                            }
                            ReaderApplication.timeLog.dumpToLog();
                        }
                    });
                }
            });
            advertisementView = (PageAdvertismentView) findViewById(R.id.push_msg);
            advertisementView.setListener(this);
            if (AppConstants.showFingerGuide) {
                activeTextImage = new ImageView(this);
                activeTextImage.setImageResource(R.drawable.finger);
            }

            
            //小说章节有新章节更新广播
            if(bookSource==1){
                BroadcastReceiver chapterReceiver=getChapterReceiver();
                LocalBroadcastManager.getInstance(this).registerReceiver(chapterReceiver,
                        new IntentFilter("com.qq.reader.chapter.updatecount"));
                LocalBroadcastManager.getInstance(this).registerReceiver(chapterReceiver,
                        new IntentFilter("com.qq.reader.chapter.updatefilelist"));
                IntentFilter correctFilter = new IntentFilter(AppConstants.ACTION_CORRECT_CHAPTER);
                correctFilter.addAction(AppConstants.ACTION_CORRECT_CONTENT);
                correctFilter.addAction(AppConstants.ACTION_CORRECT_BOOK);
                LocalBroadcastManager.getInstance(this).registerReceiver(getCorrectBookReceiver(), correctFilter);
            }


            Intent intent=getIntent();
            if(intent!=null) {
                String info = intent.getStringExtra("book_activate");            
                // An activation extra delays message 1229 by 500 ms and returns early. That skips
                // loadBookVoteInfo, setting isPaused and sendBookIdMessage for this call.
                if (info != null && info.length() > 0) {
                    RDM.stat("event_A148", null, ReaderApplication.getApplicationImp());
                    Message message = Message.obtain();
                    message.what = 1229;
                    message.obj = info;
                    mHandler.sendMessageDelayed(message, 500);
                    return;
                }
            }
            checkBookVoteStatus();
            isPaused = true;
            sendBookIdMessage(book);
        }
    }


    private void reloadBook(boolean showDialog) {
        pageIndex = 10001;
        RDM.stat("event_B119", null, this.getApplicationContext());
        showActiveView(true,showDialog);
    }

    private void reloadLocalBook() {
        pageIndex = 10002;
        showActiveView(false,false);
    }

    /**
     * Does nothing when the current mark is a DownloadMark. Otherwise it either shows the loaded
     * text or reports errorCode through dialog 500 (1008 loads the book intro instead).
     */
    private void onTxtDataFinished() {
    	
        ReaderApplication.timeLog.addSplit("ReaderPageActivity initTxtDataFinished start");
		if (currentMark == null || !(currentMark instanceof DownloadMark)) {
		    try {

		        if (autoBuyEnabled) {
		        	if (showDialogOnRead) {
                        showFragmentDialog(400);
		        	} else {
					    // 加载页面
						if (!emptyBook && !chapterLoading) {
							ReaderApplication.timeLog.addSplit("ReaderPageActivity mBookpage.setText s");
							pageSwitcher.setText(fileParser);
							ReaderApplication.timeLog.addSplit("ReaderPageActivity mBookpage.setText e");
							// Cached pages are cleared after the new text is set, so pages built
							// from earlier text are not reused.
							pageSwitcher.getTopPage().getmPageCache().clear();
							chapterLoading = true;
						}
						
    		            // Set even when setText was skipped, so any later initData call without
    		            // fromSDCard returns early.
    		            chapterLoading = true;
    		            ReaderApplication.timeLog.addSplit("ReaderPageActivity initRest s");
    		            initRest();
		        	}
		       } else {
		    	   // With no network, 1006 overrides any earlier error code, so the book-intro
		    	   // branch for 1008 is never taken offline.
		    	   if (!NetworkChecker.isNetworkAvailable(ReaderPageActivity.this)) {
                       errorCode = 1006;
                   }
		            if (errorCode == 1008) {
                        getWindow().getDecorView().post(new Runnable() {
							@Override
							public void run() {
								getHandler().post(new Runnable() { 
									@Override
									public void run() {
										loadBookIntro();
									}
								});
							}
						});
                    } else {
                        Logger2.error("ReaderPage", "DIALOG_READ_FAILED3333333");
                        Bundle bundle=new Bundle();
                        bundle.putInt("read_error_type", errorCode);
                        showFragmentDialog(500,bundle);
                    }
		    }
		} catch (final Exception e) {
            Logger2.error("initTxtDataFinished", "error", e);
            DensityUtil.reportException(e, "ReaderPageActivity");
		    this.autoBuyEnabled = false;
		    errorCode = 1005;
            Bundle bundle=new Bundle();
            bundle.putInt("read_error_type", errorCode);
            Logger2.error("ReaderPage", "DIALOG_READ_FAILED222222");
            showFragmentDialog(500,bundle);
		} finally {
	        if (!autoBuyEnabled) {
	        }
		}
            ReaderApplication.timeLog.addSplit("ReaderPageActivity initTxtDataFinished end");
            ReaderApplication.timeLog.dumpToLog();
        }
    }
    
    /**
     * Acts only when the chapter is free, and always returns true. The pay page is cleared with
     * type 999 first, then replaced by type 1001 with a retry label if the chapter file fails to
     * load.
     */
    private boolean handleOnlineChapter(final OnlineTag onlineTag) {
        if (isChapterFree()) {
            PageIndex current = pageSwitcher.getBookCore().getPageProvider().getCurrentPage()
                    .getPageIndex();
            updatePayPage(999, 0, "", 0, "", "",
                    current, "", null);
            boolean loaded = true;
            try {
                if (bookSource == 1) {
                    loaded = loadBookFile(onlineTag);
                    if (loaded) {
                        pageFooter.setmFootInfo(getChapterTitle(onlineTag.getCurChapterId()));
                        if (menuView != null) {
                            menuView.refreshProgress();
                        }
                        pageSwitcher.setText(fileParser, onlineTag.getReadPosition(), false);
                        // a chapter fetched for a step back (loadChapterAt with PageIndex.previous) opens at its last page
                        if (pageSwitcher.getBookCore().getPayPageManager().getPayPageInfo().getPageIndex() == PageIndex.previous) {
                            pageSwitcher.getBookCore().gotoPage(Integer.MAX_VALUE);
                        }
                        chapterLoading = true;
                        autoBuyEnabled = true;
                        pageSwitcher.getTopPage().invalidate();
                        // Relayout is requested only when the top page reports it needs one.
                        if (pageSwitcher.getTopPage().needsRelayout()) {
                            pageSwitcher.getBookCore().relayout();
                        }
                        DensityUtil.resetState();

                    }
                }
            } catch (Exception e) {
                Logger2.error("handleMessageImp", "readonline failed!", e);
                loaded = false;
            }

            if (!loaded) {
                batBuyPending = true;
                updatePayPage(
                        1001,
                        onlineTag.getCurChapterId(),
                        "",
                        -1,
                        getResources().getString(
                                R.string.paypage_reget),
                        "获取章节失败！",
                        current, "", null);
            } else {
                // After a successful load the service tag takes the new chapter id and offset.
                // Chapter marks load only when no cloud sync task is running.
                onlineReadService.getOnlineTag().setCurChapterId(onlineTag.getCurChapterId());
                onlineReadService.getOnlineTag().setChapterOffset(onlineTag.getChapterOffset());
                if (cloudSync.getSyncTask() == null)
                    loadChapterMarks((Object) onlineReadService.getOnlineTag());
            }
        }
        return true;
    }

        /**
         * Order matters: the loading dialog is cancelled and the pay page cleared before the pages
         * are refreshed and reloaded. initRest at the end does nothing once isPaused is true.
         */
        private void refreshReadingView() {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.cancel();
            }
            updatePayPage(999, 0, "", 0, "", "", PageIndex.current,
                    "", null);
            if (currentMark != null) {
                loadChapterMarks((Object) currentMark);
            }
            pageSwitcher.refresh();
            pageSwitcher.refresh();

            pageSwitcher.getTopPage().invalidate();
            // Only books with a positive net id delete their files and post message 1228 after 800
            // ms.
            if (book.getBookNetId() > 0) {
                deleteBookFiles();
                mHandler
                        .sendEmptyMessageDelayed(1228, 800);
            }

            initRest();

        }

    /**
     * Picks the source from the intent. External VIEW/SEND or a stream gives openSource 2, the
     * online extra gives 1, and other extras give local 0. No extras sets error 1009 and returns
     * without the end timing split.
     */
    public void initData(boolean fromSDCard) {
        ReaderApplication.timeLog.addSplit("ReaderPageActivity initData start");

        if (chapterLoading && !fromSDCard) {
            ReaderApplication.timeLog.addSplit("ReaderPageActivity initData end");
            return;
        }
        Intent intent = getIntent();
        String action = intent.getAction();
        Uri stream = null;
        RDM.stat("event_readbook", null, this.getApplicationContext());
		StatisticsManager.getInstance().commit("event_readbook", null);
        Bundle extras = intent.getExtras();
        if (extras != null) {
            try {
				// Reading the stream extra is guarded so a malformed extra does not stop the book
				// from opening.
				if (extras.containsKey(Intent.EXTRA_STREAM)) {
					stream = (Uri) extras.get(Intent.EXTRA_STREAM);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
        }
        
        // The file location is taken from EXTRA_STREAM in the extras, then the intent data, then
        // the parcelable stream extra.
        if ((Intent.ACTION_VIEW.equals(action) || stream != null || Intent.ACTION_SEND.equals(action))) {// 从外部app打开，只有文件位置
            // 处理URI
            if (stream == null) {
                stream = intent.getData();
                if (stream == null) {
                    stream = intent
                            .getParcelableExtra(Intent.EXTRA_STREAM);
                }
            }

            String encoding = "";
            String path = UriPathUtils.getPath(this.getApplicationContext(),
                    stream);

            // Drops a leading "/root", e.g. "/root/sdcard/a.txt" becomes "/sdcard/a.txt".
            if (path != null && path.startsWith("/root")) {
                path = path.substring("/root".length(), path.length());
            }

            int encrypt = intent.getIntExtra("fileencrypt", 2);
            String fileid = intent.getStringExtra("fileid");

            if (path != null && !path.equals("")) {
                // The name is the part after the last slash, e.g. "/sdcard/books/a.txt" gives
                // "a.txt". A path without a slash yields the whole path because lastIndexOf
                // returns -1.
                openBook(path,
                        path.substring(path.lastIndexOf("/") + 1, path.length()), encoding, -1, encrypt, fileid);
            }
            // Set even when no path was resolved and nothing was opened.
            openSource = 2;
        } else {
            if (extras != null) {
                if (extras.getBoolean("com.qq.reader.fromonline")) {
                    openSource = 1;
					fromAddFrom = extras.getString("com.qq.reader.fromonline_addfrom");            
                    String filePath = extras.getString("filepath");
                    Object object = extras
                            .getParcelable("com.qq.reader.OnlineTag");
					int treasureId = extras.getInt("key_treasure_id", -1);
					boolean fromChapter = extras.getBoolean("com.qq.reader.OnlineTag.web.chapter");
                    // Without a parceled tag, the tag is looked up in the book database by file
                    // path.
                    if (object == null) {
                        object = BookDbHandler.getInstance().getOnlineTag(filePath);
                    }
                    if (object != null && object instanceof OnlineTag) {
                        bookFormat = 1;

                        ReaderApplication.timeLog.addSplit("ReaderPageActivity initOnlineBook start");
                        OnlineTag onlineTag = (OnlineTag) object;
                        initOnlineBook((OnlineTag) object, fromChapter);
                        ReaderApplication.timeLog.addSplit("ReaderPageActivity initOnlineBook end");
                        if (autoBuyEnabled) {
                            pageSwitcher.getTopPage().setBook(book,1, bookFormat);
							// Treasure markers are painted only when both the treasure id and the
							// current chapter id are positive.
							if (treasureId > 0 && onlineTag.getCurChapterId() > 0)
								paintBookPages(onlineTag.getCurChapterId(), treasureId);
                        } else if (errorCode == 1008) {
                        }
                    } else {
                        // A missing or non-OnlineTag object marks the read as failed with 1008.
                        // Message 1128 is still sent below, possibly carrying null.
                        errorCode = 1008;
                        autoBuyEnabled = false;
                    }
                    Message.obtain(getHandler(),
                            1128, object).sendToTarget();
                } else {//本地书籍
                    ReaderApplication.timeLog.addSplit("ReaderPageActivity initLoacalBook start");
                    openFromBundle(extras);
                    ReaderApplication.timeLog.addSplit("ReaderPageActivity initLoacalBook end");

                    openSource = 0;
                }
            } else {
                errorCode = 1009;
                autoBuyEnabled = false;
                return;
            }
        }
        ReaderApplication.timeLog.addSplit("ReaderPageActivity initData end");
    }

    // 线上
    protected boolean initOnlineBook(OnlineTag onlineTag, boolean fromWebChapter) {

		bookSource = 1;
		boolean result = true;
		// 统计
		Map<String, String> map = new HashMap<String, String>();
		map.put("bid", onlineTag.getBookId());
		RDM.stat("event_readBookonline", map, this.getApplicationContext());
		StatisticsManager.getInstance().commit("event_readBookonline", map);
		// Chapter id 0 is reported as a check event and corrected to 1 before any lookup.
		if (onlineTag.getCurChapterId() == 0) {
			RDM.onUserAction("event_online_chapterid_check", false, 0, 0, null, ReaderApplication.getApplicationImp().getApplicationContext());
			onlineTag.setCurChapterId(1);
		}
		//如果从web 跳出来的 用web带过来的 在线服务对象
		OnlineTag currentTag;
		String bid;
		// A tag coming from a web chapter is used as is. Otherwise the stored tag for the book id
		// wins, falling back to the one passed in.
		if (fromWebChapter){
			currentTag = onlineTag;
		}else{
			bid = onlineTag.getBookId();
			currentTag = BookDbHandler.getInstance().getOnlineTag(bid);
			if (currentTag == null){
				currentTag = onlineTag;
			}
		}

		onlineReadService = getOnlineReader(currentTag);
        onlineReadService.setOnlineTag(currentTag);
        initBook(currentTag);
        // after the book: the chapter list's answer names the chapters in this book's file list
        initBookLoader(currentTag);
        ReadingStat.onReadBook(currentTag.getBookId(), currentTag.getCurChapterId());
        // The mark is looked up with the passed tag's book id, which can differ from currentTag
        // only in object, not in id.
        currentMark = MarkDao.getInstance().getMark(onlineTag.getBookId(), true);
        
        File currentFile = onlineReadService.getChapterFile(-12);
        
		// No chapter file object at all means error 1001.
		if (currentFile == null) {
			errorCode = 1001;
			autoBuyEnabled = false;
		} else if (!currentFile.exists() || currentFile.length() <= 0) {
			if (fromWebChapter) {
				// Login result 1 updates the online tag; results 2 and 3 close the reader through
				// checkExit.
				mLoginNextTask = new LoginCallback() {
					@Override
					public void onLoginResult(int what) {
						switch (what) {
						case 1:// 执行登录后的其他任务
							updateOnlineTag(onlineTag);
							break;
						case 2:
							checkExit();
							break;
						case 3:
							checkExit();
							break;
						}
					}
				};
			}

            // When the tag knows of more files than the book holds in download mode 1, message
            // 1129 carries the total count and 1004, and the chapter is fetched online.
            if (currentTag.getTotalFileCount() > book.getFileCount() && currentTag.getDownloadMode() == 1) {
				Message msg = Message.obtain();
				msg.what = 1129;
				msg.obj = PageIndex.current;
				msg.arg1 = currentTag.getTotalFileCount();
				msg.arg2 = 1004;
				getHandler().sendMessage(msg);
                loadBookChapter(false, true);
                chapterLoading = true;
			} else{

				// A mark with synBook 1 turns off progress sync on the tag before the chapter
				// loads.
				if (currentMark != null && currentMark.getSynBook() == 1) {
					currentTag.setSyncProgress(false);	
				}
				loadChapterAt(currentTag, PageIndex.current);
				// The only path returning false; the others report failure through autoBuyEnabled
				// and errorCode instead.
				return false;
			}
		} else {
            // An existing non-empty file is parsed at once, and its success becomes
            // autoBuyEnabled.
            autoBuyEnabled = loadBookFile(currentTag);
            if(autoBuyEnabled){
                pageFooter.setmFootInfo(getChapterTitle(currentTag.getCurChapterId()));
                loadChapterMarks((Object) onlineReadService.getOnlineTag());
            }
        }
		return result;
	}

	/**
	 * Both callbacks switch to the UI thread before touching views or showing a toast. On success,
	 * the treasure markers are cleared and the pages are redrawn.
	 */
	private void paintBookPages(int start, int end) {
		pageSwitcher.getTopPage().getPagePaint().loadTreasure(this, start, end, new TreasureIcon.TreasureCallback() {
			@Override
			public void onSuccess(String message) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						pageSwitcher.getTopPage().getPagePaint().clearTreasure();
						pageSwitcher.refresh();
						pageSwitcher.getTopPage().invalidate();
						ReaderToast.makeText(ReaderPageActivity.this, message, Toast.LENGTH_SHORT).show();
					}
				});
			}

			@Override
			public void onError(String message) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ReaderToast.makeText(ReaderPageActivity.this, message, Toast.LENGTH_SHORT).show();
					}
				});

			}
		});
	}

	/**
	 * Skipped for books without a positive net id or with no marks. The mark count is passed as
	 * the second argument to loadNotes.
	 */
	private void loadNotes() {
        if (book.getBookNetId()<=0 || bookMarks == null || bookMarks.length == 0)
            return;
        if (noteManager == null) {
            noteManager = new NoteManager();
        } else {
            noteManager.reset();
        }
        NoteManager.NoteLoadListener listener = new NoteManager.NoteLoadListener() {
            @Override
            public void onLoadFailed(int chapterID) {
            }

            @Override
            public void onNotesLoaded(List<ChapterNote> list, int chapterId,
                    ChapterNoteInfo chapterInfo) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pageSwitcher.getTopPage().getNoteLayer()
                                .setAllNotes(list);
                        pageSwitcher.refresh();
                        pageSwitcher.getTopPage().invalidate();
                    }
                });
            }


        };
        noteManager.loadNotes(book.getBookNetId(), bookMarks.length, 1, listener);
    }

    /**
     * Reuses one NoteManager, resetting it so earlier requests do not mix with this one.
     */
    private void loadNotesForPage(final int chapterIndex) {
        if (noteManager == null) {
            noteManager = new NoteManager();
        } else {
            noteManager.reset();
        }
        NoteManager.NoteLoadListener listener = new NoteManager.NoteLoadListener() {
            @Override
            public void onLoadFailed(int chapterID) {
                if (chapterID != onlineReadService.getOnlineTag().getCurChapterId()) {
                    return;
                }
            }

            @Override
            public void onNotesLoaded(List<ChapterNote> list, int chapterId,
                    final ChapterNoteInfo chapterInfo) {
                // Results for a chapter other than the current one are dropped, since the reader
                // may have moved on while the notes loaded.
                if (chapterId != onlineReadService.getOnlineTag().getCurChapterId()) {
                    return;
                }
                // Chapter note info is saved on the callback thread before the UI update is
                // posted.
                if (chapterInfo != null) {
                    ChapterNoteDbHandler.getInstance().saveChapterNoteInfo(
                            String.valueOf(book.getBookNetId()),
                            chapterIndex, chapterInfo);
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The chapter cache is cleared only when the info carries text, so the
                        // text layout is rebuilt with it.
                        if (chapterInfo != null && !TextUtils.isEmpty(chapterInfo.getText()))
                            pageSwitcher.getBookCore().getChapterManager().clearCache();
                        pageSwitcher.getTopPage().getNoteLayer()
                                .setChapterNotes(list);
                        pageSwitcher.refresh();
                        pageSwitcher.getTopPage().invalidate();
                    }
                });
            }

        };
        long uuid = getChapterUuidOrNone(chapterIndex);
        noteManager.loadNotes(book.getBookNetId(), chapterIndex, uuid, listener);
        // The chapter's paragraph comment counts: the page draws a badge at each such paragraph.
        TaskScheduler.getInstance().addTask(new com.qq.reader.common.readertask.protocol.ParagraphNoteInfoTask(
                book.getBookNetId(), chapterIndex, uuid, 1, new ProtocolTaskListener() {
            @Override
            public void onConnectionRecieveData(ReaderProtocolTask task, String json, long time) {
                try {
                    final org.json.JSONArray paragraphs = new JSONObject(json).optJSONArray("paragraphs");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pageSwitcher.getTopPage().setParagraphComments(chapterIndex, paragraphs);
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onConnectionError(ReaderProtocolTask task, Exception e) {
            }
        }));
    }

    private void setNoteEnabled(boolean enabled) {
        pageSwitcher.getTopPage().getNoteLayer().setNoteEnabled(enabled);
    }

    private void refreshNoteVisibility(boolean enabled) {
        noteDisplayMode = enabled ? 1 : 0;
        pageSwitcher.getTopPage().getNoteLayer().setNoteVisible(enabled);
        pageSwitcher.refresh();
        pageSwitcher.getTopPage().invalidate();
    }


    private BroadcastReceiver correctBookReceiver;


    boolean buyAfterRecharge;

    /**
     * Created lazily and then reused, so registering and unregistering always act on the same
     * instance.
     */
    public BroadcastReceiver getChapterReceiver() {
        if (broadcastReceiver == null) {
            broadcastReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    // A missing chapter-count extra reaches the handler as -1.
                    if ("com.qq.reader.chapter.updatecount".equals(action)) {
                        int newCount = intent.getIntExtra("book_max_chapter", -1);
                        String bookId = intent.getStringExtra("book_id");
                        Message msg = Message.obtain();
                        msg.what = 100002;
                        msg.arg1 = newCount;
                        msg.obj = bookId;
                        getHandler().sendMessage(msg);
                    } else if ("com.qq.reader.chapter.updatefilelist".equals(action)) {
                        String bookId = intent.getStringExtra("book_id");
                        if (onlineReadService != null) {
                            OnlineTag onlineTag = onlineReadService.getOnlineTag();
                            String cbookid = onlineTag.getBookId();
                            // 判空
                            if (bookId != null && bookId.equals(cbookid)) {
                                List<ReadOnline.ReadOnlineFile> fileList = (List<ReadOnline.ReadOnlineFile>) (List) intent
                                        .getExtras().getSerializable("chapter_file_list");
                                for (ReadOnline.ReadOnlineFile f : fileList) {
                                    book.getMulitFile().findNewFile(f.getChapterId());
                                }
                            }
                        }
                    }
                }
            };
        }
        return broadcastReceiver;
    }

    /**
     * Built once and reused on later calls. Handles three actions: chapter correction, cache
     * timestamp verification and follow verification.
     */
    private BroadcastReceiver getCorrectBookReceiver() {
        if (correctBookReceiver == null) {
            correctBookReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    // Every branch runs inside a catch of Throwable, so a malformed or wrongly
                    // typed extra is only printed and the receiver keeps working.
                    try {
                        String action = intent.getAction();
                        if (action != null) {
                            Logger.w("ChapterSync",
                                    "correctErrBookReceiver action : " + action);
                        }

                        if (AppConstants.ACTION_CORRECT_ERR_BOOK.equals(action)) {
                            HashMap errMap = (HashMap) intent.getSerializableExtra("errorbookmap");

                            String bookId = null;
                            if (null != onlineReadService) {
                                OnlineTag onlineTag = onlineReadService.getOnlineTag();
                                if (onlineTag != null) {
                                    bookId = onlineTag.getBookId();
                                }
                            }
                            // Applies only when the error map names the book currently open. The
                            // file list is rebuilt on a worker thread, and then the pages are
                            // cleared and reopened at offset 0 of the corrected chapter on the
                            // handler thread.
                            if (bookId != null && errMap != null && errMap.containsKey(bookId)) {
                                final int newChapterId = (Integer) errMap.get(bookId);
                                TaskScheduler.getInstance().submit(new ReaderShortTask() {
                                    @Override
                                    public void run() {
                                        book.initFileList(onlineReadService.getOnlineTag(), true);
                                        mHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                pageSwitcher.clearCache();
                                                pageSwitcher.getTopPage().invalidate();
                                                Location location = new Location();
                                                location.setOnline(true);
                                                location.setChapterPoint(newChapterId, 0L);
                                                jumpToPoint(location, false, true, false);
                                            }
                                        });
                                    }
                                });
                            }
                        } else if (AppConstants.ACTION_SYNC_VERIFY.equals(action)) {
                            OnlineCacheVerifyResult syncresult = (OnlineCacheVerifyResult) intent
                                    .getSerializableExtra("syncresult");
                            if (syncresult != null && chapterInfo != null) {
                                long cts = syncresult.mChapterListTimeStamp;
                                long lts = chapterInfo.getChapterCache().getTimeStamp();

                                // Both timestamps must be positive before anything happens. When
                                // they differ, the cache is saved first and message 21000 is sent
                                // before the delayed 21102. When they match, only 21102 is sent,
                                // after the same 500 ms delay.
                                if (cts > 0 && lts > 0) {
                                    if (lts != cts) {
                                        ReaderIOTask task = new ReaderIOTask() {
                                            @Override
                                            public void run() {
                                                super.run();
                                                if (chapterInfo != null) {
                                                    chapterInfo.getChapterCache().save();
                                                    if (mHandler != null) {
                                                        Message bookChapterMsg = Message.obtain();
                                                        bookChapterMsg.what = 21000;
                                                        bookChapterMsg.obj = chapterInfo.getChapterCache();
                                                        mHandler.sendMessage(bookChapterMsg);
                                                        Message verifyMsg = Message.obtain();
                                                        verifyMsg.what = 21102;
                                                        verifyMsg.obj = syncresult;
                                                        mHandler.sendMessageDelayed(verifyMsg, 500L);
                                                    }
                                                }
                                            }
                                        };
                                        TaskScheduler.getInstance().submit(task);
                                    } else {
                                        Message verifyMsg = Message.obtain();
                                        verifyMsg.what = 21102;
                                        verifyMsg.obj = syncresult;
                                        mHandler.sendMessageDelayed(verifyMsg, 500L);
                                    }
                                }
                            }
                        } else if (AppConstants.ACTION_VERIFY_FOLLOW.equals(action)) {
                            HashSet verifyFollowBidSet = (HashSet) intent
                                    .getSerializableExtra("bidset");
                            if (verifyFollowBidSet != null && chapterInfo != null
                                    && verifyFollowBidSet.contains(chapterInfo.getChapterCache().getBookId())) {
                                // Message 1248 is queued only if one is not already pending, so
                                // repeated broadcasts result in a single refresh.
                                if (mHandler != null && !mHandler.hasMessages(1248)) {
                                    mHandler.sendEmptyMessage(1248);
                                }
                            }
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            };
        }
        return correctBookReceiver;
    }

    /**
     * Returns 0 when the service gives no chapter file, 2 when the file is missing or empty and a
     * load was started, and 1 when the chapter was opened and the pages refreshed. It replaces
     * onlineReadService with the reader for this tag.
     */
    public int loadOnlineChapter(OnlineTag target, int chapterMark) {
        int result = 0;
        OnlineReadService onlineReader = getOnlineReader(target);
        onlineReadService = onlineReader;
        // -12 reloads the given tag, -11 goes to the previous chapter, -10 to the next one
        if (chapterMark == -12) {
            onlineReader.resetTag(target);
        }
        onlineReader.getOnlineTag().setLoaded(true);
        File file = onlineReader.getChapterFile(chapterMark);
        if (file != null) {
            if (!file.exists() || file.length() <= 0) {
                PageIndex pi = PageIndex.current;
                if (chapterMark == -11) {
                    pi = PageIndex.previous;
                } else if (chapterMark == -10) {
                    pi = PageIndex.next;
                }
                // If the requested chapter lies past the known file count of a type-1 book, the
                // chapter list is reloaded instead of downloading, and the view returns to page 1
                // once the top page is ready.
                if (target.getChapterNum() > book.getFileCount()
                        && target.getBookType() == 1) {
                    loadBookChapter(false, true);
                    if (pageSwitcher.getTopPage().isPageReady()) {
                        pageSwitcher.getBookCore().gotoPage(1);
                    }
                } else {
                    loadChapterAt(target, pi);
                }
                result = 2;
            } else {
                // Previous chapter (-11) never updates the page index, next chapter (-10) always
                // does, and any other mark does only when the saved offset differs from the file
                // length. Example: offset 2048 with a 4096-byte file gives true.
                boolean needUpdatePageIndex =
                        (chapterMark != -11)
                                && ((chapterMark == -10)
                                || (target.getOffset() != file.length()));
                OnlineTag tagInner = target.copy();
                tagInner.setChapterIndex(target.getChapterNum());
                if (!target.isFullDownload()) {
                    tagInner.setOffset(target.getOffset());
                } else {
                    tagInner.setOffset(0L);
                }
                boolean ret = loadBookFile(tagInner);

                // The full-download flag is set only after loadBookFile has read the original
                // value, so that call still honours the partial offset. Later loads of this tag
                // take offset 0 through the branch above.
                if (!target.isFullDownload()) {
                    tagInner.setFullDownload(true);
                    target.setFullDownload(true);
                }
                if (ret) {
                    try {
                        target.setChapterIndex(tagInner.getChapterIndex());
                        target.setChapterOffset(tagInner.getChapterOffset());
                        // After moving forward, a copy of the tag with offset 0 is left as the
                        // service's pending tag.
                        if (chapterMark == -10) {
                            OnlineTag backTag = target.copy();
                            backTag.setOffset(0L);
                            onlineReader.setPendingTag(backTag);
                        }

                        // Pages are cleared only for a direct chapter jump, meaning any mark other
                        // than -12, -10 or -11. In that case the service tag gets the new index
                        // and offset before setText rebuilds the pages.
                        boolean needClear = false;
                        if ((chapterMark != -12)
                                && (chapterMark != -10)
                                && (chapterMark != -11)) {
                            needClear = true;
                        }
                        // ----------------------------清空所有的页面重新加载
                        if (needClear) {
                            onlineReadService.getOnlineTag().setChapterIndex(tagInner.getChapterIndex());
                            onlineReadService.getOnlineTag().setChapterOffset(tagInner.getChapterOffset());
                            pageSwitcher.clearCache();
                        }
                        pageFooter.setmFootInfo(getChapterTitle(target.getChapterIndex()));
                        pageSwitcher.setText(fileParser, needUpdatePageIndex, needClear);
                        if (pageSwitcher.getTopPage().isPageReady()) {
                            pageSwitcher.getBookCore().resetCore();
                        }
                        if (chapterMark == -11) {
                            pageSwitcher.getBookCore().gotoPage(Integer.MAX_VALUE);// a step back: its last page
                        }
                        pageSwitcher.getTopPage().postInvalidate();
                        DensityUtil.refreshDensity();
                        result = 1;
                    } catch (UnsupportedEncodingException e) {
                        Logger2.error("readOnlineBook", "UnsupportedEncodingException", e);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Records the time of this action. A fully downloaded tag resets the service offset to 0,
     * while a partial one keeps its offset and clears the service's full-download flag.
     */
    private void loadChapterAt(OnlineTag tag, PageIndex pi) {
        lastActionTime = System.currentTimeMillis();
        if (tag.isFullDownload()) {
            onlineReadService.getOnlineTag().setOffset(0L);
        } else {
            onlineReadService.getOnlineTag().setOffset(tag.getOffset());
            onlineReadService.getOnlineTag().setFullDownload(false);
        }
        int chapterIndex = tag.getChapterNum();
        // Off the main thread the pay-page state is handed to the handler as message 1129. In that
        // case loadCurrent below can start before the handler has run prepareChapterState.
        if (!Thread.currentThread().equals(Looper.getMainLooper().getThread())) {
            Message msg = Message.obtain();
            msg.what = 1129;
            msg.obj = pi;
            msg.arg1 = chapterIndex;
            msg.arg2 = 1000;
            getHandler().sendMessage(msg);
        } else {
            prepareChapterState(null, chapterIndex, pi, 1000);
        }
        chapterLoading = true;
        onlineReadService.loadCurrent();
    }

    /**
     * The first tag creates the service and attaches the shared download callback. Later calls
     * return that service unchanged, whatever tag is passed.
     */
    private OnlineReadService getOnlineReader(OnlineTag tag) {
        if (onlineReadService == null) {
            onlineReadService = new OnlineReadService(getApplicationContext(), tag);
            onlineReadService.setCallback(getDownloadCallback());
        }
        return onlineReadService;
    }

    public OnlineReadCallback getDownloadCallback() {
        // The context is read on every call, but the callback is built only once. Later callers
        // get the first instance.
        final Context c = getApplicationContext();
        if (downloadCallback == null) {
            downloadCallback = new OnlineReadCallback() {
                @Override
                public void onChapterLoaded(OnlineTag tag, ReadOnline.ReadOnlineResult result) {
                    // Type is derived from how far the loaded chapter is from the wanted one.
                    // Example: current 5 gives 3 when wanted is 5, 6 when wanted is 8 or 2, 2 when
                    // wanted is 4 and stays 1 when wanted is 6.
                    int type = 1;
                    int current = tag.getChapterIndex();
                    int wanted = tag.getChapterNum();
                    Message m = new Message();
                    m.what = 1112;
                    m.arg1 = result.getChapterIndex();
                    m.obj = result;
                    if (current == wanted) {
                        type = 3;
                    } else if (Math.abs(wanted - current) > 1) {
                        type = 6;
                    } else if (current >= wanted) {
                        type = 2;
                    }
                    m.arg2 = type;
                    getHandler().sendMessage(m);
                }

                @Override
                public void onLoginRequired() {
                    LoginUser loginManager = LoginManager.getLoginUser();
                    // The login prompt is shown only when a login user exists and is not logged
                    // in.
                    if (loginManager != null && !loginManager.isLogin(c)) {
                        loginManager.showLogin(c, true);
                    }
                }

                @Override
                public void onChapterDownloaded(OnlineTag tag, ReadOnline.ReadOnlineResult result,
                        OnlineChapterDownloadTask task) {
                    Message msg = new Message();
                    msg.what = 1111;
                    msg.obj = result;
                    getHandler().sendMessage(msg);
                }

                @Override
                public void onTagChanged(OnlineTag tag) {
                    Message msg = Message.obtain();
                    msg.what = 100002;
                    // This reuses message 100002 from the chapter-count broadcast, but here arg1
                    // carries the source type instead of a chapter count.
                    msg.arg1 = tag.getSourceType();
                    msg.obj = tag.getBookId();
                    getHandler().sendMessage(msg);
                }

                @Override
                public void onFileListChanged(List<ReadOnline.ReadOnlineFile> files) {
                    for (ReadOnline.ReadOnlineFile f : files) {
                        book.getMulitFile().findNewFile(f.getChapterId());
                    }
                }

                @Override
                public void onChapterFailed(OnlineTag tag, ReadOnline.ReadOnlineResult result) {
                    Message msg = getHandler().obtainMessage();
                    msg.what = 1207;
                    msg.arg1 = result.getChapterIndex();
                    msg.obj = result;
                    getHandler().sendMessage(msg);
                }

                @Override
                public void onChapterDownloading(OnlineTag tag, OnlineChapterDownloadTask task) {
                    Message m = Message.obtain(getHandler(), 1110, tag);
                    m.sendToTarget();
                }
            };
        }
        return downloadCallback;
    }

    /**
     * The book is created and its file list is initialized on an IO task. Message 1214 then
     * reports the tag, while the parser is replaced on the calling thread without waiting.
     */
    private void initBook(final OnlineTag tag) {
        book = new BookTxt(tag, 4);
        book.setEncodingStr(CharsetUtil.toEncodingName(book.getEncoding()));
        book.setReadType(1);
        book.createMulitFile(tag.getSourceType());
        TaskScheduler.getInstance().submit(new ReaderIOTask() {
            @Override
            public void run() {
                book.initFileList(tag);
                Message lastChapter = Message.obtain();
                lastChapter.what = 1214;
                lastChapter.obj = tag;
                getHandler().sendMessage(lastChapter);

                // Chapter index is saved when the book already has chapter rows. A logged-out
                // reader also gets it saved if only the book row exists.
                if (OnlineChapterDao.getInstance().hasChapters(tag.getBookId())) {
                    OnlineChapterDao.getInstance().saveChapterIndex(tag.getBookId(),
                            tag.getChapterIndex());
                } else if (!LoginManager.isLoggedIn()
                        && OnlineChapterDao.getInstance().hasBook(tag.getBookId())) {
                    OnlineChapterDao.getInstance().saveChapterIndex(tag.getBookId(),
                            tag.getChapterIndex());
                }
            }
        });
        DbHelper.saveBookInfo(tag.getBookId(), book.getAuthorId(), getHandler());
        // The previous parser is closed and dropped before the new one is created and handed to
        // the page switcher.
        if (fileParser != null) {
            fileParser.close();
            fileParser = null;
        }
        fileParser = new TxtFileParser(book);
        pageSwitcher.setInput(fileParser);
        checkBookVoteStatus();
    }

    /**
     * Points the service tag's chapter index and number at the target chapter, reloads the parser
     * there and refreshes the view. A missing file is only printed. Types 1000, 1001 and 1004 each
     * fill the pay page differently, and any other type only refreshes.
     */
    private void prepareChapterState(String anchor, int nextOLChapterId, PageIndex pi, int type) {
        ReadOnline.ReadOnlineResult result = null;
        OnlineTag tag = onlineReadService.getOnlineTag();
        tag.setChapterIndex(nextOLChapterId);
        tag.setChapterNumber(nextOLChapterId);
        try {
            ((TxtFileParser) fileParser).loadFile(anchor, nextOLChapterId);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        pageFooter.setmFootInfo(getChapterTitle(nextOLChapterId));// its pay page names it too
        if (menuView != null) {
            menuView.refreshProgress();
        }
        refreshPageView();

        if (type == 1001) {
            updatePayPage(type, nextOLChapterId, "", 0,
                    getString(com.ixlefen.fangtang.R.string.paypage_getchapter), "", pi, "", null);
        } else if (type == 1000) {
            PayPageManager mgr = pageSwitcher.getBookCore().getPayPageManager();
            if (mgr != null) {
                result = mgr.getListener().getResult();
            }
            String tip;
            // Outside an auto-buy, the previous result's description is blanked so it does not
            // appear next to the loading tip.
            if (autoBuyInProgress) {
                tip = getString(com.ixlefen.fangtang.R.string.paypage_buying);
            } else {
                tip = getString(com.ixlefen.fangtang.R.string.paypage_loading);
                if (result != null) {
                    result.setDesc("");
                }
            }
            updatePayPage(type, nextOLChapterId, "", 0, tip, "", pi, "", result);
        } else if (type == 1004) {
            String btnText = "";
            String title = "";
            String tip = "";
            // Type-1 books get the end-page title and comment button. Other books get the waiting
            // title, and their button depends on whether the book is followed.
            if (tag.getBookType() == 1) {
                btnText = getString(com.ixlefen.fangtang.R.string.paypage_comment);
                title = getResources().getString(com.ixlefen.fangtang.R.string.paypage_title_endpage);
            } else {
                if (BookFollowManager.isFollowed(tag.getBookId())) {
                    btnText = getString(com.ixlefen.fangtang.R.string.paypage_recommend);
                    tip = getResources().getString(com.ixlefen.fangtang.R.string.paypage_tip_ordered);
                } else {
                    btnText = getResources().getString(com.ixlefen.fangtang.R.string.paypage_ordernew);
                }
                title = getString(com.ixlefen.fangtang.R.string.paypage_title_wait);
            }
            updatePayPage(1004, tag.getChapterNum(), "", -1, btnText,
                    tip, pi, title, null);
        }
    }

    /**
     * Returns false and records an error code when it fails: 1008 for a null tag, 1002 when the
     * location or parser is not valid, 1003 for a missing file and 1004 for any other exception.
     */
    protected boolean loadBookFile(OnlineTag tag) {
        try {
            if (tag == null) {
                errorCode = 1008;
                return false;
            }
            File file = BookDbHandler.getInstance().getFile(tag);
            String filePath = "";
            if (file != null && file.exists()) {
                filePath = OnlineReadService.getLocalPath(getApplicationContext(), tag);
            }
            ((TxtFileParser) fileParser).loadFile(filePath, tag.getChapterIndex());
            boolean ret = false;
            if (tag.needsRefresh() && file.length() > tag.getOffset()) {
                Location location = new Location();
                location.setOnline(true);
                location.setChapterPoint(tag.getChapterIndex(), tag.getOffset());
                location.setAnchor(tag.getAnchor());
                // The chapter key is cleared before the location opens. The second openLocation
                // argument is true only for a partly downloaded chapter.
                tag.setChapterKey("");
                if (tag.isFullDownload()) {
                    ret = fileParser.openLocation(location, false);
                } else {
                    ret = fileParser.openLocation(location, true);
                }
            } else {
                ret = fileParser.isValid();
            }
            // On success, the pay page is reset with type 999, read progress is stored under the
            // chapter's uuid, and notes for the chapter are loaded.
            if (ret) {
                updatePayPage(999, 0, "", 0, "", "", PageIndex.current, "", null);
                int currentChapterIndex = tag.getChapterIndex();
                OnlineChapterDao.getInstance().saveReadChapter(tag.getBookName(), tag.getBookId(),
                        currentChapterIndex, getChapterUuid(currentChapterIndex), false, mHandler);
                loadNotesForPage(tag.getChapterIndex());
                sendShownChapter(currentChapterIndex);
            } else {
                errorCode = 1002;
                return false;
            }

        } catch (FileNotFoundException e) {
            Logger2.error("ReadFile:", "read failed!", e);
            e.printStackTrace();
            errorCode = 1003;
            DensityUtil.reportException(e, "ReaderPageActivity");
            return false;
        } catch (Exception e) {
            Logger2.error("ReadFile:", "read failed!", e);
            e.printStackTrace();
            errorCode = 1004;
            DensityUtil.reportException(e, "ReaderPageActivity");
            return false;
        }

        return true;
    }

    private PricePopup brightnessPanel;
    private boolean startPastEnd;
    private int openState;
    private String lastBookId;

    protected void openBook(final String filePath, final String fileName,
            final String fileAuthor, int type, final int fileEncryptFlag,
            final String localWebId) {
        try {
            boolean bVipExist = true;
            String xFilePath = filePath;
            // With no lastBookId, the path is cut to start at "/storage/", so
            // "/mnt/x/storage/emulated/0/a.txt" becomes "/storage/emulated/0/a.txt" and the mark
            // lookup uses the same key. With a lastBookId, that id replaces the path and the
            // lookup passes false instead of true.
            if(TextUtils.isEmpty(lastBookId)) {
                if(xFilePath.contains("/storage/")
                    && !xFilePath.startsWith("/storage/")) {
                    int index = xFilePath.indexOf("/storage/");
                    xFilePath = xFilePath.substring(index,
                        xFilePath.length());
                }
            } else {
                xFilePath = lastBookId;
                bVipExist = false;
            }

            currentMark = MarkDao.getInstance()
                .getMark(xFilePath, bVipExist);

            // An encoding stored in the mark overrides the type the caller passed in.
            if(currentMark != null) {
                type = currentMark.getEncoding();
            } else if(getIntent().getBooleanExtra("detailpage_trial_read",
                false) && BookUtils.supportsTrial(xFilePath)) {
                // Trial read swaps the extension, so "/a/b.epub" becomes "/a/b.trial". A path with
                // no dot makes lastIndexOf return -1, substring throws, and the outer catch
                // reports error 1004.
                xFilePath = xFilePath.substring(0,
                    xFilePath.lastIndexOf("."))
                          + ".trial";
                currentMark = MarkDao.getInstance()
                    .getMark(xFilePath, true);
            }

            // -1 means no encoding was given, which is the default openFromBundle passes, so it is
            // taken from the path.
            if(-1 == type) {
                type = BookUtils.getEncoding(xFilePath);
            }

            // Every type except 101 keeps format 1; the 101 branch sets 2.
            bookFormat = 1;
            if(100 == type) {
                book = new BookUmd(fileName, xFilePath, fileAuthor);
                fileParser = new UmdFileParser(
                    (BookUmd) book);
                applyMarkToBook();
            } else if(101 == type) {
                long bookId = currentMark != null ? currentMark.getBookId() : 0L;
                fileParser = new EpubPageEngine(xFilePath, new File(xFilePath).length());
                book = fileParser.getBook();
                bookFormat = 2;
                // A download mark whose book is not parsed yet goes straight to loadBookContent,
                // which starts or resumes the download. Returning here skips the stats, the input
                // and the page setup below.
                if(currentMark != null
                    && currentMark instanceof DownloadMark
                    && book == null) {
                    loadBookContent();
                    return;
                }
            } else {
                long bookId = currentMark != null ? currentMark.getBookId() : 0L;
                book = new BookTxt(fileName, xFilePath, fileAuthor, type, "",
                    bookId);
                applyMarkToBook();
                fileParser = new TxtFileParser(
                    (BookTxt) book);
            }

            if(currentMark != null && currentMark.getBookId() > 0L) {
                Map<String, String> map1 = new HashMap<>();
                map1.put("bid", String.valueOf(currentMark.getBookId()));
                RDM.stat("event_readBookonline", map1,
                    getApplicationContext());
                StatisticsManager.getInstance().commit("event_readBookonline", map1);
            }

            // book comes from the branch above; the 101 branch takes it from the parser.
            book.setEncrypted_flag(fileEncryptFlag);
            book.setBookLocalId(localWebId);
            book.setReadType(0);
            pageSwitcher.setInput(fileParser);
            // Only books with a positive net id load chapter info. The manager is created once and
            // reused on later opens.
            if(book != null && book.getBookNetId() > 0L) {
                OnlineTag onlineTag = new OnlineTag(
                    String.valueOf(book
                        .getBookNetId()),
                    "", 0L);
                if(chapterLoader == null) {
                    chapterLoader = new ChapterLoaderTask(
                        getApplicationContext(), onlineTag);
                }
                chapterLoader.setHandler(mHandler);
                chapterLoader.loadChapterInfo();
            }
            // Books with no net id stay local books (source 0: progress, contents, bookmarks) and
            // cannot take notes.
            if(book != null && book.getBookNetId() <= 0L) {
                setNoteEnabled(false);
            }
            if(fileParser != null) {
                if(fileParser instanceof StreamFileParser) {
                    // A zero-length stream book is only flagged empty; no jump is made.
                    if(book.getLength() == 0L) {
                        emptyBook = true;
                    } else if(currentMark != null) {
                        if(book.getLength() > 0L) {
                            long startPoint = currentMark
                                .getStartPoint();
                            Location location = new Location();
                            // A saved point at or past the end starts reading at 0 and sets
                            // startPastEnd. For example, a point of 5000 in a 4000-byte file
                            // starts at 0.
                            if(startPoint < book.getLength()) {
                                location.setPoint(startPoint);
                            } else {
                                startPastEnd = true;
                                location.setPoint(0L);
                            }
                            location.setPointStr(currentMark
                                .getStarPointStr());
                            // The point string is cleared once it has been copied into the
                            // location, so it is applied only once.
                            currentMark
                                .setStarPointStr(null);
                            jumpToPoint(location, true, false, true);
                        } else {
                            autoBuyEnabled = false;
                        }
                    } else if(((StreamFileParser) fileParser).isOpened()) {
                        autoBuyEnabled = true;
                    } else {
                        autoBuyEnabled = false;
                    }
                    // Message 1128 is sent on this path and in both catch blocks, so the handler
                    // gets it whether or not opening succeeded.
                    Message.obtain(getHandler(), 1128).sendToTarget();
                    if(currentMark != null) {
                        // Chapter marks load in a scheduled task rather than inline.
                        ReaderShortTask shorttask = new ReaderShortTask() {

                            @Override
                            public void run() {
                                super.run();
                                ReaderPageActivity.this.loadChapterMarks((Object) ReaderPageActivity.this.currentMark);
                            }

                        };
                        TaskScheduler.getInstance().addTask(shorttask);
                    }
                } else if(fileParser.getBook() == null) {
                    if(currentMark == null
                        || !(currentMark instanceof DownloadMark)) {
                        autoBuyEnabled = false;
                    }
                } else {
                    // Permission records are keyed by the net id as a string.
                    OnlineChapterRecord onlinechapter = OnlineChapterDao
                        .getInstance()
                        .query("" + book.getBookNetId());
                    // the stored permission has expired: check it again before opening
                    if(onlinechapter != null
                        && onlinechapter.getExpireTime() <= System
                        .currentTimeMillis()) {
                        // Without a login, opening is deferred; loginBeforeOpen reruns openBook
                        // from the start after a successful login.
                        if(!LoginManager.isLoggedIn()) {
                            loginBeforeOpen(xFilePath,
                                fileName, fileAuthor,
                                type, fileEncryptFlag,
                                localWebId);
                            return;
                        }
                        try {
                            // The dialog is posted to the decor view so it shows on the UI thread;
                            // a failure here is only logged and the check still runs.
                            getWindow().getDecorView().post(
                                new Runnable() {

                                    @Override
                                    public void run() {
                                        initWaitDialog();
                                        if (!loadingDialog
                                            .isShowing())
                                            loadingDialog
                                                .show();
                                    }

                                });
                        } catch(Exception e1) {
                            Logger.e("ReaderPageActivity", e1.getMessage());
                        }
                        BookCheckInfo checkInfo = new BookCheckInfo(localWebId);
                        BookCheckTask checkTask = new BookCheckTask(
                            getApplicationContext(), checkInfo);
                        // An existing listener is reused together with the path and type it
                        // captured earlier. Every callback path sets it back to null, so the next
                        // check builds a new one.
                        if (downloadListener == null) {
                            final String finalPath = xFilePath;
                            final int finalType = type;
                            downloadListener = new BookDownloadCallback() {

                                @Override
                                public void onSuccess(
                                    BookCheckInfo arg1) {
                                    switch (arg1
                                        .getState()) {
                                        // States 0, 2 and 6 reset the stored state to 0 before
                                        // opening. States 1 and 4 open as they are. State 5 saves
                                        // the returned state and expiry first. Any other state
                                        // opens nothing.
                                        case 0:
                                        case 2:
                                        case 6:
                                            OnlineChapterDao
                                                .getInstance()
                                                .updateState("" + book.getBookNetId(), 0);
                                            openBookOnUiThread(
                                                finalPath,
                                                fileName,
                                                fileAuthor,
                                                finalType,
                                                fileEncryptFlag,
                                                localWebId);
                                            break;
                                        case 1:
                                        case 4:
                                            openBookOnUiThread(
                                                finalPath,
                                                fileName,
                                                fileAuthor,
                                                finalType,
                                                fileEncryptFlag,
                                                localWebId);
                                            break;
                                        case 5:
                                            {
                                                OnlineChapterRecord ochp = new OnlineChapterRecord(
                                                    "" + book.getBookNetId());
                                                ochp.setState(arg1
                                                    .getState());
                                                ochp.setExpireTime(arg1
                                                    .getExpireTime());
                                                OnlineChapterDao
                                                    .getInstance()
                                                    .save(ochp);
                                                openBookOnUiThread(
                                                    finalPath,
                                                    fileName,
                                                    fileAuthor,
                                                    finalType,
                                                    fileEncryptFlag,
                                                    localWebId);
                                                break;
                                            }
                                        default:
                                            break;
                                    }
                                    downloadListener = null;
                                }

                                @Override
                                public void onError(
                                    BookCheckInfo arg1) {
                                    // Any error is reported as identify error 3, and the book is
                                    // not opened.
                                    onIdentifyError(3);
                                    downloadListener = null;
                                    downloadListener = null;
                                }

                                @Override
                                public void onFailed(
                                    BookCheckInfo arg1) {
                                    // A failure with state 1 still opens the book. Any other
                                    // failure sets openState 2 and sends message 1246.
                                    if (arg1
                                        .getState() == 1) {
                                        openBookOnUiThread(
                                            finalPath,
                                            fileName,
                                            fileAuthor,
                                            finalType,
                                            fileEncryptFlag,
                                            localWebId);
                                    } else {
                                        openState = 2;
                                        final Message msg = mHandler
                                            .obtainMessage(1246);
                                        mHandler.sendMessage(msg);
                                    }
                                    downloadListener = null;
                                }

                            };
                        }
                        checkTask.setCallback(
                            downloadListener);

                        checkTask.start();
                        // Returning skips setBook and refreshPageView here; openBookOnUiThread
                        // does both once the check answers.
                        return;
                    }
                    // Reached when there is no permission record or it has not expired.
                    checkDrmAndOpen(xFilePath, fileName, fileAuthor,
                        type, fileEncryptFlag, localWebId);
                }
                pageSwitcher.getTopPage().setBook(book,
                    0, bookFormat);
                refreshPageView();
            }
        } catch(FileNotFoundException fnfe) {
            autoBuyEnabled = false;
            errorCode = 1003;
            Message.obtain(getHandler(), 1128).sendToTarget();
            fnfe.printStackTrace();
            Logger2.log("ReadFile:", fnfe.toString());
        } catch(Exception exception) {
            autoBuyEnabled = false;
            errorCode = 1004;
            Message.obtain(getHandler(), 1128).sendToTarget();
            exception.printStackTrace();
            Logger2.log("ReadFile:", exception.toString());
        }
    }

    /**
     * Check callbacks can arrive off the UI thread, so the open and the page refresh are posted to
     * mHandler.
     */
    private void openBookOnUiThread(final String filePath, final String fileName,
            final String fileAuthor, final int type, final int fileEncryptFlag,
            final String localWebId){
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                checkDrmAndOpen(filePath, fileName, fileAuthor,
                    type, fileEncryptFlag, localWebId);
                pageSwitcher.getTopPage().setBook(book,
                    0, bookFormat);
                refreshPageView();
            }

        });
    }

    /**
     * Only encrypted_flag 0 goes through the DRM check; any other value loads directly.
     * openFromBundle defaults the flag to 2.
     */
    private void checkDrmAndOpen(final String filePath,
            final String fileName, final String fileAuthor,
            int type, final int fileEncryptFlag,
            final String localWebId){
        if(book.getEncrypted_flag() == 0) {
            DrmHelper checkResult = new DrmHelper(this,
                    book.getBookPath());
            int bondType = checkResult.checkPermission();
            // 0 loads at once. 1 and -2 request permission asynchronously, and the result comes
            // back through this activity as the DrmListener. -3 sends 1123 and 2 asks for a login.
            // Any other value does nothing, so the book stays unloaded.
            if (bondType == 0) {
                loadBookContent();
            } else if (bondType != 1 && bondType != -2) {
                if(bondType == -3) {
                    Message message = mHandler.obtainMessage();
                    message.what = 1123;
                    mHandler.sendMessage(message);
                } else if(bondType == 2) {
                    loginBeforeOpen(filePath,
                        fileName, fileAuthor,
                        type, fileEncryptFlag,
                        localWebId);
                }
            } else {
                checkResult.setListener(this);
                try {
                    getWindow().getDecorView().post(new Runnable() {

                        @Override
                        public void run() {
                            initWaitDialog();
                            if (!loadingDialog.isShowing())
                                loadingDialog.show();
                        }

                    });
                } catch(Exception e1) {
                    Logger.e("ReaderPageActivity", e1.getMessage());
                }
                // The key is the mark id when a mark exists, otherwise the book path.
                boolean isBookSquare = BookUtils.isBookSquare(
                    currentMark == null ? book.getBookPath() : currentMark.getId());
                checkResult.requestPermission(String.valueOf(book.getBookNetId()), isBookSquare);
            }
        } else {
            loadBookContent();
        }
    }

    /**
     * The dialog is created once and reused; it stays cancelable.
     */
    private void initWaitDialog(){
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
            loadingDialog.setCancelable(true);
            loadingDialog.setLoadingText(getResources().getString(com.ixlefen.fangtang
                       .R.string.read_page_requesting_permission_check));
        }
    }

    /**
     * Sends 1124 and parks a callback in mLoginNextTask. Result 1 reopens with the same arguments,
     * 2 and 3 call checkExit, and anything else is ignored.
     */
    private void loginBeforeOpen(final String filePath,
            final String fileName, final String fileAuthor, final int type,
            final int fileEncryptFlag, final String localWebId){
        Message message = mHandler.obtainMessage();
        message.what = 1124;
        mHandler.sendMessage(message);
        mLoginNextTask = new LoginCallback() {

            @Override
            public void onLoginResult(int arg1) {
                switch (arg1) {
                case 1:
                    openBook(filePath, fileName, fileAuthor,
                            type,
                            fileEncryptFlag,
                            localWebId);
                    break;
                case 2:
                    {
                        checkExit();
                        break;
                    }
                case 3:
                    {
                        checkExit();
                        break;
                    }
                default:
                    break;
                }
            }

        };
    }

    /**
     * Copies the saved page state from the mark into the book and sets the page command to 100.
     * Without a mark the book keeps its defaults. It is called for UMD and TXT books only.
     */
    private void applyMarkToBook() {
        if(currentMark != null) {
            book.mTruePageBytes = currentMark.getTurePageBytes();
            book.mCurBufferPageIndex = currentMark
                    .getTurePageCurIndex();
            book.mTruePageFont = currentMark.getTurePageFont();
            book.mTurePageCmd = 100;
        }
    }

    /**
     * Auto-buy is switched on before anything else, even when loading then waits on a download.
     */
    private void loadBookContent() {
        autoBuyEnabled = true;
        boolean isLoadingFinished;
        if (currentMark != null && currentMark instanceof DownloadMark) {
            // The active task is looked up first and the known task list second, both by book id.
            DownloadBookTask downloadBookTask = downloadManager.getTask(currentMark.getBookId());
            if(downloadBookTask == null) {
                downloadBookTask = downloadManager.findTask(currentMark.getBookId());
            }
            if(downloadBookTask != null) {
                Message msg = Message.obtain();
                msg.what = 1130;
                msg.obj = downloadBookTask;
                getHandler().sendMessage(msg);
                // Book content opens only when the task is installed or installing and its file
                // exists. Prepared or started tasks are started, paused or failed ones are
                // resumed, and an installed task whose file is gone is restarted.
                switch (downloadBookTask.getState()) {
                case DeactivePrepared:
                case DeactiveStarted:
                    downloadBookTask.setIsOnlyDownLoadIcon(false);
                    downloadManager.startTask(downloadBookTask);
                    isLoadingFinished = false;
                    break;
                case Paused:
                case Failed:
                    downloadBookTask.setIsOnlyDownLoadIcon(false);
                    downloadManager.resumeTask(downloadBookTask);
                    isLoadingFinished = false;
                    break;
                case InstallCompleted:
                case Installing:
                    File file = new File(downloadBookTask.getFilePath());
                    if (file.exists()) {
                        isLoadingFinished = true;
                        break;
                    }
                    downloadBookTask.setIsOnlyDownLoadIcon(false);
                    downloadManager.restartTask(downloadBookTask);
                    isLoadingFinished = false;
                    break;
                default:
                    isLoadingFinished = false;
                    break;
                }
            } else {
                // A download mark with no task sends 1117 and leaves the book unopened.
                Message msg = Message.obtain();
                msg.what = 1117;
                mHandler.sendMessage(msg);
                isLoadingFinished = false;
            }
        } else {
            // Marks that are not download marks, and the no-mark case, count as ready at once.
            isLoadingFinished = true;
        }
        if(isLoadingFinished) {
            // The input is set only when the core has none, so an input already set in openBook is
            // kept.
            if(pageSwitcher.getBookCore().getInput() == null) {
                pageSwitcher.setInput(fileParser);
            }
            // A default mark is built when none exists, because openMark below needs one.
            if(currentMark == null) {
                currentMark = new LocalMark(book.getBookName(),
                    book.getBookPath(), book.getLength(),
                    1, false);
            }
            Message.obtain(getHandler(), 1131).sendToTarget();
            // openMark runs in an IO task, after message 1131 has been posted.
            ReaderIOTask readerTask = new ReaderIOTask() {

                @Override
                public void run() {
                    // an epub's chapters name the place in the progress panel, as a txt's marks do
                    bookMarks = MarkManager.epubMarks(book.getBookPath(), book.getBookName());
                    if (!pageSwitcher.getBookCore().openMark(currentMark)) {
                        // a book that can't be read fails as a broken txt does: the read-failed dialog
                        autoBuyEnabled = false;
                        errorCode = 1004;
                        Message.obtain(getHandler(), 1128).sendToTarget();
                    }
                }

            };
            TaskScheduler.getInstance().addTask(readerTask);
        }
        // Price info is fetched even when loading waits on a download.
        fetchPriceInfo();
    }

    private void fetchPriceInfo(){
        if (currentMark != null
                 && !TextUtils.isEmpty(String
                         .valueOf(currentMark.getBookId()))) {
            OnlineTag onlineTag = new OnlineTag(String
                    .valueOf(currentMark.getBookId()),
                            "", 0L);
            if (chapterLoader == null)
                chapterLoader = new ChapterLoaderTask(
                        getApplicationContext(),
                            onlineTag);
            chapterLoader.setHandler(mHandler);
            chapterLoader
                    .loadPriceInfo(new ProtocolTaskListener() {
                        @Override
                        public void onConnectionRecieveData(
                                ReaderProtocolTask arg1,
                                    String arg2,
                                    long arg3) {
                            // The manager may be gone by the time the response arrives.
                            if (chapterLoader == null)
                                return;
                            if (chapterLoader.getPriceInfo() != null) {
                                currentMark
                                        .setLimitFreeEndTime(chapterLoader
                                                .getPriceInfo()
                                                .getLimitFreeEndTime());
                                currentMark
                                        .setDiscount(chapterLoader
                                                .getPriceInfo()
                                                .getDiscount());
                                // counts the vip conditions that hold; both are needed for the vip toast
                                int cnt = 0;
                                if (LoginManager.getLoginUser() != null
                                        && LoginManager
                                                .getLoginUser()
                                                .isVip(ReaderApplication
                                                        .getApplicationImp())) {
                                    cnt++;

                                }
                                currentMark
                                        .setVipEndTime(chapterLoader
                                                .getPriceInfo()
                                                .getVipEndTime());
                                // The new VIP end time is written both to currentMark and to the
                                // stored copy of the mark, which is saved with updateMark.
                                Mark tmpMark = MarkDao
                                        .getInstance()
                                        .getMarkById(currentMark
                                                .getId());

                                if (tmpMark != null) {
                                    tmpMark.setVipEndTime(chapterLoader
                                            .getPriceInfo().getVipEndTime());
                                    MarkDao
                                            .getInstance()
                                            .updateMark(tmpMark,
                                                    true);

                                    if (tmpMark
                                            .isVipFree()) {
                                        cnt++;

                                    }

                                }
                                // The limit-free toast takes precedence over the VIP toast.
                                // viewLocation[1] and viewLocation[0] are shown-once flags for these
                                // two toasts, so viewLocation needs at least two slots.
                                if (chapterLoader.getPriceInfo().isLimitFree()) {
                                    if (viewLocation[1] == 0) {
                                        viewLocation[1] = 1;
                                        runOnUiThread(new Runnable() {

                                            @Override
                                            public void run() {
                                                String info = (new StringBuilder())
                                                        .append(getResources()
                                                                .getString(com.ixlefen.fangtang
                                                                        .R.string.price_info_limitfree))
                                                        .append("\uff0c")
                                                        .append(TimeFormatUtils
                                                                .formatDate(chapterLoader
                                                                        .getPriceInfo()
                                                                        .getLimitFreeEndTime()))
                                                        .toString();
                                                ReaderToast
                                                        .makeText(ReaderPageActivity.this,
                                                                info,
                                                                0)
                                                        .show();
                                            }

                                        });

                                    }

                                } else if (cnt == 2
                                        && viewLocation[0] == 0) {
                                    viewLocation[0] = 1;
                                    runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {

                                            String info = TimeFormatUtils
                                                    .formatDate(chapterLoader
                                                            .getPriceInfo()
                                                            .getVipEndTime());
                                            // The VIP toast is skipped when the formatted end time
                                            // is empty.
                                            if (!TextUtils
                                                    .isEmpty(info)) {
                                                info = (new StringBuilder())
                                                        .append(getResources()
                                                                .getString(com.ixlefen.fangtang
                                                                        .R.string.price_info_vip_limitfree))
                                                        .append(info)
                                                        .toString();
                                                ReaderToast
                                                        .makeText(ReaderPageActivity.this,
                                                                info,
                                                                0)
                                                        .show();
                                            }
                                        }

                                    });
                                }
                            }
                        }

                        @Override
                        public void onConnectionError(
                                ReaderProtocolTask task,
                                    Exception arg1) {
                        }
                    });

        }
    }

    /**
     * Missing values fall back to defaults: encoding -1 is detected later, and encrypt flag 2
     * skips the DRM check. Pages are painted only when both the treasure id and the chapter id are
     * positive.
     */
    private void openFromBundle(Bundle bundle) {
        openState = 0;
        final String filePath = bundle.getString("filepath");
        final String filenName = bundle.getString("filename");
        String fileAuthor = bundle.getString("fileauthor");
        if (null == fileAuthor)
            fileAuthor = "\u533f\u540d";
        int key = bundle.getInt("fileencode", -1);
        int megic = bundle.getInt("fileencrypt", 2);
        String bookLocalId = bundle.getString("fileid");
        int adId = bundle.getInt("key_treasure_id", -1);
        int chapterId = bundle.getInt("book_chapterid", -1);
        if (adId > 0 && chapterId > 0) {
            paintBookPages(chapterId, adId);
        }
        openBook(filePath, filenName, fileAuthor, key,
                megic, bookLocalId);
    }

    /**
     * The popup is built once and reused. Its action shows the page menu, closes the popup and
     * logs event_B13.
     */
    protected PricePopup getLoadingDialog()
    {
        if(brightnessPanel == null)
        {
            brightnessPanel = new PricePopup(this);
            brightnessPanel.setViewEventListener(this);
            brightnessPanel.setActionListener(new PricePopup.ActionListener() {

                @Override
                public void onActionClick()
                {
                    getPageMenuView().show();
                    brightnessPanel.cancel();
                    RDM.stat("event_B13", null, ReaderPageActivity.this);
                }

            });
        }
        return brightnessPanel;
    }

    /**
     * Settings are read into the static config first and the engine is reset last, so the reset
     * runs after every value is in place.
     */
    protected void applyReaderSettings() {
        Context context = getApplicationContext();
        AppConfig.NightModeConfig.fontType = AppConfig.NightModeConfig.getFontType(context);
        int paperType = AppConfig.NightModeConfig.getPaperType(context);
        pageSwitcher.setPaperType(paperType);
        if (AppConfig.NightModeConfig.nightMode) {
            // a book opened at night is drawn in the night theme over the paper
            pageSwitcher.applyTheme(AppConfig.NightModeConfig.getNightTheme(context));
        }
        float textSize = AppConfig.NightModeConfig.getTextSize(context);
        pageSwitcher.setTextSize(textSize);
        AppConfig.NightModeConfig.lineSpace = AppConfig.NightModeConfig.getLineSpace(context);
        AppConfig.NightModeConfig.paragraphSpace = AppConfig.NightModeConfig.getParagraphSpace(context);
        AppConfig.pageMargin = AppConfig.NightModeConfig.getPageMargin(context);
        ReaderEngine.reset();
    }

    private DialogView.MenuListener menuListener;
    private long lastResumeTime;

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
                    ReaderPageActivity.this.mHandler.sendEmptyMessage(1210);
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
                                ReaderPageActivity.this.flipContainer.closeFlip();
                            }
                        });
                    }
                    long bookSize = ReaderPageActivity.this.pageSwitcher.getBookCore().getInput().getFileLength();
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
                        if (AppConfig.NightModeConfig.getTurnPageMode(ReaderPageActivity.this.getApplicationContext()) == 0 && AppConfig.NightModeConfig.isDirectJump(ReaderPageActivity.this.getApplicationContext())) {
                            try {
                                ReaderPageActivity.this.pageSwitcher.getBookCore().jumpTo(location, true, false, false);
                                ReaderPageActivity.this.pageSwitcher.refresh();
                                // This is true only for a seek to the very end that landed exactly
                                // on the last offset.
                                if (percentSize >= bookSize && location.getPoint() == percentSize) {
                                    ReaderPageActivity.this.pageSwitcher.getBookCore().updatePageState();
                                }
                                PageCache cache = ReaderPageActivity.this.pageSwitcher.getTopPage().getmPageCache();
                                // After a direct jump every cached page is stale. Left slots are
                                // always invalidated.
                                cache.clear();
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
                                        cache.invalidate(PageIndex.previous_right);
                                        cache.invalidate(PageIndex.current_right);
                                        cache.invalidate(PageIndex.next_right);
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
                                        ReaderPageActivity.this.pageSwitcher.refresh();
                                    } else if (percent >= 1.0d && !ReaderPageActivity.this.pageSwitcher.getBookCore().isAtEnd()) {
                                        Location last = new Location();
                                        last.setPoint(bookSize);
                                        ReaderPageActivity.this.jumpToPoint(last, false, true, false);
                                        ReaderPageActivity.this.pageSwitcher.getBookCore().updatePageState();
                                        ReaderPageActivity.this.pageSwitcher.refresh();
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
                                    ReaderPageActivity.this.pageSwitcher.stopAnimation();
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
                                    ReaderPageActivity.this.pageSwitcher.stopAnimation();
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
                                ReaderPageActivity.this.ttsPlayerView.setVisibility(View.VISIBLE);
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
                            ReaderPageActivity.this.ttsPlayerView.setVisibility(View.VISIBLE);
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
    private String getOnlineChapterTitle(int cid) {
        OnlineChapter2 chapter = this.book.getMulitFile().getChapterInfo(cid);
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
        this.mHandler.sendEmptyMessageDelayed(1210, 100);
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
                && AppConfig.NightModeConfig.isAutoNightMode(getApplicationContext())) {
            try {
                SensorManager sm = (SensorManager) getSystemService("sensor");
                // Sensor type 5 is Sensor.TYPE_LIGHT, and rate 1 is
                // SensorManager.SENSOR_DELAY_GAME. Any failure to get or register the sensor is
                // swallowed.
                this.sensor = sm.getDefaultSensor(5);
                sm.registerListener(this, this.sensor, 1);
            } catch (Exception e3) {
            }
        }
        this.cloudSync.start();
        // The same receiver is registered twice, once for each chapter download result.
        LocalBroadcastManager.getInstance(this).registerReceiver(this.chapterDownloadReceiver, new IntentFilter("com.qq.reader.chapter.DownloadSucess"));
        LocalBroadcastManager.getInstance(this).registerReceiver(this.chapterDownloadReceiver, new IntentFilter("com.qq.reader.chapter.DownloadFailed"));
        try {
            registerReceiver(this.shareReceiver, new IntentFilter("com.qq.reader.share.respon"));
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

    private ImageView imageView;
    private ShareDialogManager activePanel;
    private AdInfoFetcher advController2;
    private boolean activityStarted;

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
        if (advertisementView != null && advertisementView.getVisibility() == View.VISIBLE) {
            advertisementView.setVisibility(View.INVISIBLE);
        }

        if (AppConfig.NightModeConfig.restoreBrightness) {
            DensityUtil.applyActivityBrightness(this, true);
        }
        // The field is nulled after unregistering, so a second pause skips this.
        if (sensor != null) {
            ((SensorManager) this.getSystemService(Context.SENSOR_SERVICE)).unregisterListener(this, sensor);
            sensor = null;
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

        LocalBroadcastManager.getInstance(this).unregisterReceiver(chapterDownloadReceiver);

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
                        OnlineTag tag = BookDbHandler.getInstance().getTagByPath(localpath);
                        BookDbHandler.getInstance().saveOnlineTag(tag);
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
                    if (chapterLoader != null && chapterLoader.getBookInfo() != null) {
                        mark.setLimitFreeEndTime(chapterLoader.getBookInfo().getLimitFreeEndTime());
                        mark.setDiscount(chapterLoader.getBookInfo().getDiscount());
                        mark.setVipEndTime(chapterLoader.getBookInfo().getVipEndTime());
                    }
                    MarkDao.getInstance().saveMark(mark, true);
                    // Annotations are saved only when currentMark is known and the book is not
                    // imported.
                    if (currentMark != null && !BookUtils.isImportedBook(currentMark.getId()))
                        saveAnnotation(mark);
                }
            } else if (bookSource == 1) {
                // The online path needs the service and an BookParser. With any other
                // parser nothing is saved.
                if (onlineReadService == null
                        || fileParser == null
                        || !(fileParser instanceof BookParser)) {
                    return;
                }
                OnlineTag tag = onlineReadService.getOnlineTag();
                Location loc = pageSwitcher.getBookCore().getCurrentLocation();

                if (loc != null) {
                    tag.setCurChapterId(loc.getChapterIndex());
                    tag.setChapterOffset(loc.getChapterOffset());
                    tag.setReadPercent(loc.getReadPercent());
                    OnlineChapter2 ci = book.getMulitFile().getChapterInfo(loc.getChapterIndex());
                    if (ci != null) {
                        tag.setChapterName(ci.getChapterName());
                    }
                    tag.setLastReadTime(System.currentTimeMillis());
                    BookDbHandler.getInstance().saveOnlineTag(tag);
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
                                    AppConfig.BizKeys.clearBookUpdate(pageSwitcher.getContext().getApplicationContext(), String.valueOf(mark.getBookId()));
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
            ttsPlayerView.release();
        LocalBroadcastManager.getInstance(ReaderApplication.getApplicationImp()).unregisterReceiver(ttsReceiver);
        unregisterReceiver(shareReceiver);
        AudioFloatingManager.getInstance().removeListener(this);
        MarkManager.getInstance().stop(true);
        MarkManager.destroy();
        PageCacheManager.clear();
        pageSwitcher.stopAnimation();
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
                if (correctBookReceiver != null) {
                    LocalBroadcastManager.getInstance(this).unregisterReceiver(correctBookReceiver);
                }
            } catch (Throwable t) {

            }
        }
        // The parser is closed before it is destroyed.
        if (fileParser != null) {
            fileParser.close();
            fileParser.releaseResources();
        }
        if (pageSwitcher != null) {
            pageSwitcher.getTopPage().getmPageCache().clear();
            pageSwitcher.getTopPage().getSelectionHelper().clearSelection();
            pageSwitcher.getTopPage().getSelectionHelper().hidePopup();
            pageSwitcher.getTopPage().getAnimationProvider().stop();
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
                ReaderToast.makeText(this, "\u81ea\u52a8\u9605\u8bfb\u5df2\u5173\u95ed", Toast.LENGTH_SHORT).show();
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
                    CommStat.report(5, 2);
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
                    getPageMenu().show();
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
            // KEYCODE_MEDIA_PREVIOUS shares this branch with volume up and turns backward. When
            // volume-key paging is off, the key falls through so the system handles it.
            case 88: {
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
            // KEYCODE_MEDIA_NEXT shares this branch with volume down and turns forward.
            case 87: {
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
     * batBuyPending is set on every call, including for local books. Returns true for an online
     * book whose target chapter exists, and for a missing chapter that differs from the current one,
     * which is prepared first: the caller's jump then fetches it. A missing same chapter does nothing.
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
                    switchChapter = true;
                }
            }
        }
        return switchChapter;
    }

    private void jumpToPoint(Location location, boolean center, boolean repaginate, boolean saveExitPoint) {
        try {
            // Local books always count as cached. Online books count as cached only when the
            // target is the current chapter and the parser holds it, which requires fileParser to
            // be an BookParser.
            boolean isFileCacheExit = false;
            if (bookSource == 1) {
                if (location.getChapterIndex() != book.getCurIndex()) {
                    isFileCacheExit = false;
                } else {
                    BookParser cep = fileParser;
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


    private int bookmarkWidth;

    private int lastPageIndex;

    private boolean needsRefresh;



    private boolean hasPendingBuy;

    boolean chapterReady;

    private boolean isSameChapter(Location fromPage, Location currentStart) {
        return fromPage.getChapterIndex() == currentStart.getChapterIndex();
    }

    private BookmarkView getBookmarkView() {
        if (this.bookmarkView == null) {
            Display dis = getWindowManager().getDefaultDisplay();
            int widthScreen = dis.getWidth();
            int heightScreen = dis.getHeight();
            boolean isPort = (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE);
            if (isPort) {
                this.bookmarkWidth = widthScreen * 80 / 100;
                this.lastPageIndex = heightScreen / 4;
            } else {
                this.bookmarkWidth = widthScreen * 60 / 100;
                this.lastPageIndex = heightScreen / 3;
                heightScreen = widthScreen;
            }
            this.bookmarkView = new BookmarkView(this, this.bookmarkWidth,
                    this.lastPageIndex, widthScreen, heightScreen);
            this.addContentView(bookmarkView, new LinearLayout.LayoutParams(
                    bookmarkView.getImgWidth(),
                    bookmarkView.getImgHeight() <= heightScreen ? bookmarkView
                            .getImgHeight() : heightScreen));
        }
        return this.bookmarkView;
    }

    public void showMenus() {
        RDM.stat("event_B2", null, ReaderApplication
                .getApplicationImp());
        if (this.autoReadToast != null) {
            this.autoReadToast.cancel();
        }
        if (this.pageSwitcher != null) {
            this.pageSwitcher.onMenuShown();
        }
        getMenuDialog().show();
        getToolDialog().show();
        if (this.hasPendingBuy) {
            RDM.stat("event_C229", null, getApplicationContext());
        }
    }

    private ShareDialogManager createToolPanel() {
        if (this.activePanel != null && this.activePanel.isShowing()) {
            this.activePanel.dismiss();
        }
        this.activePanel = ShareDialogFactory.create(
                    1, this);
        this.activePanel.setContentPanel((ReaderPanelContent) this.toolDialog);
        this.activePanel.setTabListener(this);
        return this.activePanel;
    }

    private ShareDialogManager createBrightnessPanel() {
        if (this.activePanel != null && this.activePanel.isShowing()) {
            this.activePanel.dismiss();
        }
        this.activePanel = ShareDialogFactory.create(
                    0, this);
        this.activePanel.setBrightnessView(this.brightnessView);
        View.OnClickListener l = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReaderPageActivity.this.activePanel.dismiss();
                ReaderPageActivity.this.onPanelHidden(0);
            }
        };
        this.activePanel.setPositiveClickListener(l);
        this.activePanel.setNegativeClickListener(l);
        this.activePanel.setTabListener(this);
        return this.activePanel;
    }

    private ShareDialogManager createSecondaryToolPanel() {
        if (this.activePanel != null && this.activePanel.isShowing()) {
            this.activePanel.dismiss();
        }
        this.activePanel = ShareDialogFactory.create(
                    2, this);
        this.activePanel.setContentPanel((ReaderPanelContent) this.toolDialog);
        this.activePanel.setTabListener(this);
        return this.activePanel;
    }

    @Override
    public void onMenuTabSelected(int tabIndex) {
        switch (tabIndex) {
        case 0:
            refreshPageView();
            this.getToolDialog().setPanelExpanded(true);
            this.getToolDialog().show();
            this.getMenuDialog().show();
            break;
        case 1:
            refreshPageView();
            this.getToolDialog().setPanelExpanded(true);
            this.getToolDialog().show();
            this.getMenuDialog().show();
            break;
        case 2:
            refreshPageView();
            this.getToolDialog().setPanelExpanded(true);
            this.getToolDialog().show();
            this.getMenuDialog().show();
            break;
        default:
            break;
        }
    }

    @Override
    public void onPanelHidden(int tabIndex) {
        this.getToolDialog().setPanelExpanded(false);
        hideAllPanels();
    }

    private void refreshPageView() {
        if (this.bookmarkView != null
                && this.bookmarkView.getVisibility() == View.VISIBLE) {
            this.bookmarkView.hide();
            this.pageSwitcher.invalidate();
        }
        if (this.pageSwitcher != null) {
            this.pageSwitcher.getTopPage().getSelectionHelper().clearSelection();
            this.pageSwitcher.getTopPage().getSelectionHelper().hidePopup();
        }
    }

    private void hideAllPanels() {
        this.getWindow().closeAllPanels();
        this.getToolDialog().dismiss();
        this.getMenuDialog().dismiss();
    }

    private void applyReadConfig() {
        DensityUtil.applyScreenSettings(this);
        this.pageSwitcher.applyReadSetting(AppConfig.NightModeConfig
                .getReadSetting(getApplicationContext()));
        DensityUtil.updateStatusBar(this, !AppConfig.NightModeConfig.nightMode);
        if (this.advController != null) {
            this.advController.cancel();
        }
        if (this.pageSwitcher.getmPageContext().needsRelayout()) {
            this.pageSwitcher.relayout();
            this.pageSwitcher.getTopPage().invalidate();
        }
        this.applyThemeToViews();
        if (!AppConfig.NightModeConfig.nightMode) {
            // by day the page is on the paper the user chose
            this.pageSwitcher.setPaperType(AppConfig.NightModeConfig.getPaperType(getApplicationContext()));
        }
    }

    private void applyThemeToViews() {
        // createTopBar() would show the top bar; one made later takes the mode when it is made
        if (this.sideMenuView != null) {
            this.sideMenuView.setNightMode(AppConfig.NightModeConfig.nightMode);
        }
        this.getToolDialog().setNightMode(
                AppConfig.NightModeConfig.nightMode);
        getReaderSettingsPopup().setNightMode(
                AppConfig.NightModeConfig.nightMode);
        this.getMenuDialog().setNightMode(
                AppConfig.NightModeConfig.nightMode);
        this.getProgressSeekBar().setNightMode(
                AppConfig.NightModeConfig.nightMode);
        this.getPageMenu().setNightMode(
                AppConfig.NightModeConfig.nightMode);
        getPageMenuView().setNightMode(
                AppConfig.NightModeConfig.nightMode);
        if (this.pageSwitcher.getBookCore() != null) {
            this.pageSwitcher
                    .getPageDecorator(this.pageSwitcher.getBookCore() instanceof PagedBookCore)
                    .setNightMode(
                            AppConfig.NightModeConfig.nightMode);
        }
        this.pageSwitcher.setNightMode(AppConfig.NightModeConfig.nightMode);
        if (imageView != null) {
            if (AppConfig.NightModeConfig.nightMode) {
                imageView
                        .setImageResource(com.ixlefen.fangtang.R.drawable.redpacket_top_night);
            } else {
                imageView
                        .setImageResource(com.ixlefen.fangtang.R.drawable.redpacket_top);
            }
        }
    }

    private void showToast(String msg) {
        if (this.autoReadToast == null) {
            this.autoReadToast = ReaderToast
                    .makeText(this.getApplicationContext(), msg,
                            1500);
        }
        this.autoReadToast.setText(msg);
        this.autoReadToast.show();
    }

    private void startTts() {
        if (this.book == null || this.bookSource != 0) {
            this.toggleTtsPlayer();
        } else {
            if (this.book.getBookNetId() > 0) {
                startTtsPlayerFromChapter();
            } else {
                if (isBaiduTts())
                    this.startSpeaker(1);
                else
                    this.startSpeaker(0);
                this.downloadTtsPlugin();
            }
        }
    }

    private boolean isBaiduTts() {
        String configTts = AppConfig.NightModeConfig
                .getTtsEngineName(this);
        if (configTts.contains("baidu"))
            return true;
        else
            return false;
    }

    private void downloadTtsPlugin() {
        // The speech engine's plugin zip comes from the app's server (the server setting), like its other files.
        String url = com.qq.reader.common.conn.ip.OnlineIpProvider.getInstance().getBaseUrl() + "/bd/20170308/bdttsplugin.zip";
        File ttsZip = new File(AppConstants.PLUGIN_PATH + "bdttsplugin.zip");
        if (!ttsZip.exists()) {
            ReaderDownloadTask task = new ReaderDownloadTask(this.getContext(), ttsZip.getPath(), url);
            TaskScheduler.getInstance().addTask(task);
        }
    }

    private void toggleBookmark() {
        if (this.bookSource == 1
                && this.pageSwitcher.getBookCore().getCurrentLocation().getChapterIndex() != 999) {
            showToast("当前页面不支持添加书签");
            return;
        }

        Mark mark = this.pageSwitcher.getBookCore().createMark(
                (this.bookSource == 0) ? 0 : 7);
        if (mark == null) {
            showToast("添加书签失败");
            return;
        }
        // 计算当前页对应的书签章节id和偏移
        if (this.bookSource == 0) {
            int[] offset = this.getChapterOffsets(mark.getStartPoint(), false);
            UserMark usermark = (UserMark) mark;
            usermark.setChapterId(offset[0]);
            usermark.setChapterOffset(offset[1]);
        }
        // 根据当前位置，判断是添加书签还是清楚书签
        if (MarkDao.getInstance().hasMark((UserMark) mark)) {
            // 存在书签 调用清除书签功能
            MarkDao.getInstance()
                    .deleteMark((UserMark) mark);
            showToast("书签已取消");
        } else {
            // 不存在书签 调用添加书签功能
            MarkDao.getInstance()
                    .addMark((UserMark) mark);
            this.getBookmarkView().show();
            if (this.advController != null) {
                this.advController.cancel();
            }
        }
        RDM.stat("event_B6", null, this);
    }

    private void onB18Clicked() {
        this.advController.cancel();

        RDM.stat("event_B18", null, this);
        handleBackAction(false);
    }

    private void onMenuOption1Clicked() {
        this.advController.cancel();
        this.handleMenuAction(1);
    }

    private void openBookContent() {
        ReaderCallbacks.ActionCallback callback = new ReaderCallbacks.ActionCallback() {
            @Override
            public void onAction() {
                // 去目录
                RDM.stat(
                        "event_D105",
                        null,
                        ReaderApplication
                                .getApplicationImp());
                Intent intent = new Intent();
                intent.setClass(ReaderPageActivity.this,
                        WebBrowserForContents.class);
                intent.putExtra("com.qq.reader.WebContent", ServerUrl
                        .getBookContentsUrl(ReaderPageActivity.this,
                                ReaderPageActivity.this.book
                                        .getBookNetId()));
                AnimationComm.overridePendingTransition(
                        R.anim.slide_in_right,
                        R.anim.slide_out_left);
                ReaderPageActivity.this
                        .startActivity(intent);
            }
        };
        boolean isPlugInsufficient = false;
        if (this.bookReady) {
            Bundle args = new Bundle();
            if (this.book != null)
                args.putString("name", this.book.getBookName());
            isPlugInsufficient = showTtsDialogWithArgs(args);
        } else
            isPlugInsufficient = showTtsDialog();
        if (isPlugInsufficient)
            setResultCallback(callback);
        else
            callback.onAction();
    }

    private void onMenuOption10Clicked() {
        this.advController.cancel();
        this.handleMenuAction(10);
    }

    /**
     * 进入书籍详情页面
     */
    private void openBookDetail() {
        long bookId = this.getBookId2();
        Intent intent = new Intent();
        intent.putExtra("KEY_JUMP_PAGENAME", "pn_bookdetailpage");
        intent.putExtra("URL_BUILD_PERE_BOOK_ID", bookId);
        intent.setClass(this, NativeBookStoreConfigDetailActivity.class);
        this.startActivity(intent);
    }

    /**
     * 获取当前图书的在线ID
     */
    public long getBookId2() {
        long bookId = 0l;
        try {
            if (this.bookSource == 0) {
                DownloadBookTask dlTask = this.downloadManager
                        .getTask(this.book
                                .getBookPath());
                if (dlTask != null) {
                    bookId = dlTask.getId();
                }
            } else {
                bookId = Long
                        .parseLong(this.onlineReadService.getOnlineTag()
                                .getBookId());
            }
        } catch (Exception e) {
        }
        return bookId;
    }

    /**
     * 发送书籍分享信息
     */
    private void showShareMenu() {
        Bundle menuBundle = new Bundle();
        menuBundle.putInt("rtype", 3);
        menuBundle.putInt("booktype", 1);
        menuBundle.putLong("bid",
                this.book == null ? 0l : this.book.getBookNetId());
        menuBundle.putLong("cid",
                this.getChapterUuidOrDefault(this.getCurrentChapterId()));
        LinearShareMenu menu = new LinearShareMenu(this,
                this.mHandler, menuBundle, 100);
        if (menu != null && !menu.isShowing()) {
            menu.show();
        }
    }

    private void openBookInfoPage() {
        if (this.bookSource == 0) {
            if (this.currentMark != null
                    && this.currentMark instanceof LocalMark
                    && this.currentMark.getBookId() <= 0) {
                // 本地书
                // 1.拿本地TXT到书城去搜索
                JumpUtil.openSearch(this,
                        this.currentMark
                                .getBookShortName());
            } else if (this.currentMark != null
                    && this.currentMark != null
                    && this.currentMark.getBookId() > 0) {
                String bookName = DensityUtil.formatBookName(this.currentMark.getBookName());
                this.currentMark.getAuthor();
                this.shareReaderContent(
                        String.valueOf(this.currentMark.getBookId()),
                        bookName);
            }
        } else {
            String bookName = DensityUtil.formatBookName(this.onlineReadService.getOnlineTag()
                            .getBookName());
            this.onlineReadService.getOnlineTag()
                    .getAuthor();
            this.shareReaderContent(
                    this.onlineReadService.getOnlineTag().getBookId(),
                    bookName);
        }
    }

    private MenuView createTopBar() {
        if (this.sideMenuView == null) {
            this.sideMenuView = new MenuView(this, 7,
                    (int) getResources().getDimension(R.dimen.read_page_top_bar_width),
                    1);
            this.sideMenuView.setEnableNightMask(false);
            this.createTopBar().setNightMode(
                    AppConfig.NightModeConfig.nightMode);
            Mark mark = this.pageSwitcher
                    .getBookCore()
                    .createMark(
                            (this.bookSource == 0) ? 0
                                    : 7);
            if (mark != null
                    && MarkDao.getInstance()
                            .hasMark((UserMark) mark)) {
                // 已是书签页显示为取消书签的图标
                this.sideMenuView
                        .addItem(this.getString(R.string.readpage_topbar_bookmark_cancel),
                                R.drawable.readpage_topbar_cancel_bookmark,
                                R.drawable.readpage_topbar_cancel_bookmark_night,
                                1000, false);
            } else {
                this.sideMenuView
                        .addItem(this.getString(R.string.readpage_topbar_bookmark),
                                R.drawable.readpage_topbar_bookmark,
                                R.drawable.readpage_topbar_bookmark_night,
                                1000, false);
            }
            if (this.bookSource == 1
                    || (this.currentMark != null && this.currentMark
                            .getBookId() > 0)) {
                this.sideMenuView
                        .addItem(this.getString(R.string.readpage_topbar_detail),
                                R.drawable.readpage_topbar_detail,
                                R.drawable.readpage_topbar_detail_night, 1002,
                                false);
                // The user's notes and ideas in this book, each opening its thread.
                this.sideMenuView
                        .addItem(this.getString(R.string.readpage_topbar_notes),
                                R.drawable.readpage_topbar_detail,
                                R.drawable.readpage_topbar_detail_night, 1007,
                                false);
            }
            this.sideMenuView
                    .setOnMenuItemClickListener(new OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(int menuID) {
                            if (ReaderPageActivity.this.advController != null) {
                                ReaderPageActivity.this.advController.cancel();
                            }
                            switch (menuID) {
                            case 1000:
                                ReaderPageActivity.this.toggleBookmark();
                                break;
                            case 1001:

                                ReaderPageActivity.this.onMenuOption1Clicked();
                                break;
                            case 1002:
                                ReaderPageActivity.this.openBookDetail();
                                RDM.stat("event_B45", null,
                                        ReaderPageActivity.this);
                                break;
                            case 1003:
                                RDM.stat("event_B42", null,
                                        ReaderPageActivity.this);
                                ReaderPageActivity.this.openBookInfoPage();
                                break;
                            case 1004:
                            {
                                HashMap<String, String> eventParams = new HashMap<String, String>();
                                if (currentMark.getPrivateProperty() == 1) {
                                    ProtocolTaskListener taskRecord = new ProtocolTaskListener() {
                                        @Override
                                        public void onConnectionRecieveData(ReaderProtocolTask task, String data, long length) {
                                            currentMark
                                                    .setPrivateProperty(0);
                                            TaskScheduler
                                                    .getInstance()
                                                    .addTask(
                                                            new ReaderDBTask() {
                                                                @Override
                                                                public void run() {
                                                                    ReaderToast app = ReaderToast
                                                                            .makeText(
                                                                                    ReaderPageActivity.this,
                                                                                    R.string.read_private_opened,
                                                                                    1);
                                                                    app.show();
                                                                    MarkDao.getInstance()
                                                                            .updatePrivateProperty("" + currentMark.getBookId(),
                                                                                    0);
                                                                }
                                                            });
                                        }

                                        @Override
                                        public void onConnectionError(ReaderProtocolTask task, Exception e) {
                                            ReaderPageActivity.this.mHandler
                                                    .post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            ReaderToast
                                                                    .makeText(ReaderPageActivity.this
                                                                                            .getApplicationContext(),
                                                                            R.string.toast_catgory_error,
                                                                            1)
                                                                    .show();
                                                        }
                                                    });
                                        }
                                    };
                                    PrivateReadHelper
                                            .updatePrivateReadOff(ReaderPageActivity.this,
                                                    currentMark
                                                            .getBookId(),
                                                    taskRecord,
                                                    new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            if (ReaderPageActivity.this.bookSource == 1) {
                                                                ReaderPageActivity.this.onSpeakerStopped();
                                                            }
                                                        }
                                                    });
                                    eventParams.put("readPrivate",
                                            "1");
                                } else {
                                    PrivateReadHelper
                                            .updatePrivateReadOn(ReaderPageActivity.this,
                                                    currentMark.getBookId(),
                                                    new ProtocolTaskListener() {
                                                        @Override
                                                        public void onConnectionRecieveData(ReaderProtocolTask task, String data, long length) {
                                                            currentMark
                                                                    .setPrivateProperty(1);
                                                            TaskScheduler
                                                                    .getInstance()
                                                                    .addTask(
                                                                            new ReaderDBTask() {
                                                                                @Override
                                                                                public void run() {
                                                                                    ReaderToast
                                                                                            .makeText(ReaderPageActivity.this,
                                                                                                            R.string.read_public_opened,
                                                                                                            1)
                                                                                            .show();
                                                                                    MarkDao
                                                                                            .getInstance()
                                                                                            .updatePrivateProperty("" + currentMark.getBookId(),
                                                                                                            1);
                                                                                }
                                                                            });
                                                        }

                                                        @Override
                                                        public void onConnectionError(ReaderProtocolTask task, Exception e) {
                                                            if (ReaderPageActivity.this.mHandler != null) {
                                                                ReaderPageActivity.this.mHandler
                                                                        .post(new Runnable() {
                                                                            @Override
                                                                            public void run() {
                                                                                ReaderToast
                                                                                        .makeText(ReaderPageActivity.this
                                                                                                        .getApplicationContext(),
                                                                                                R.string.toast_catgory_error,
                                                                                                1)
                                                                                        .show();
                                                                            }
                                                                        });
                                                            }
                                                        }
                                                    },
                                                    new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            if (ReaderPageActivity.this.bookSource == 1) {
                                                                ReaderPageActivity.this.onSpeakerStopped();
                                                            }
                                                        }
                                                    });
                                    eventParams.put("readPrivate",
                                            "0");
                                }
                                RDM.stat("event_B184",
                                        eventParams,
                                        ReaderPageActivity.this);
                                break;
                            }
                            case 1007: {
                                Bundle notes = new Bundle();
                                notes.putLong("URL_BUILD_PERE_BOOK_ID", ReaderPageActivity.this.book.getBookNetId());
                                notes.putString("LOCAL_STORE_IN_TITLE", ReaderPageActivity.this.getString(R.string.readpage_topbar_notes));
                                JumpUtil.openNativePage(ReaderPageActivity.this,
                                        com.qq.reader.module.bookstore.qnative.NativePageFactory.PAGE_BOOK_NOTES, notes, null);
                                break;
                            }
                            case 1005:
                                ReaderPageActivity.this.openBookContent();
                                RDM.stat("event_Z117", null,
                                        ReaderPageActivity.this);
                                break;
                            case 1006:
                                if (LoginManager.isLoggedIn()) {
                                    ReaderPageActivity.this.showShareMenu();
                                } else {
                                    ReaderPageActivity.this.mLoginNextTask = new LoginCallback() {
                                        @Override
                                        public void onLoginResult(int replyId) {
                                            switch (replyId) {
                                            case 1:
                                                ReaderPageActivity.this.showShareMenu();
                                                break;
                                            default:
                                                break;
                                            }
                                        }
                                    };
                                    ReaderPageActivity.this.startLogin();
                                }
                                break;
                            default:
                                break;
                            }
                            return false;
                        }
                    });
        } else {
            Mark mark = this.pageSwitcher
                    .getBookCore()
                    .createMark(
                            (this.bookSource == 0) ? 0
                                    : 7);
            if (this.bookSource == 0 && mark != null) {
                //根据章节和偏移
                int[] offset = this.getChapterOffsets(mark.getStartPoint(),
                        false);
                UserMark usermark = (UserMark) mark;
                usermark.setChapterId(offset[0]);
                usermark.setChapterOffset(offset[1]);
            }
            // 根据当前位置，判断是添加书签还是清楚书签
            if (mark != null
                    && MarkDao.getInstance().hasMark((UserMark) mark)) {
                this.sideMenuView
                        .updateItem(this.getString(R.string.readpage_topbar_bookmark_cancel),
                                R.drawable.readpage_topbar_cancel_bookmark,
                                R.drawable.readpage_topbar_cancel_bookmark_night,
                                1000, false);
            } else {
                this.sideMenuView
                        .updateItem(this.getString(R.string.readpage_topbar_bookmark),
                                R.drawable.readpage_topbar_bookmark,
                                R.drawable.readpage_topbar_bookmark_night,
                                1000, false);
            }
            this.sideMenuView.show();
        }
        return this.sideMenuView;
    }

	private Handler.Callback extraMessageCallback;
	private int ideaState;

	// 每天最多向服务器检查一次朗读红点版本
	private void checkSpeakerRedDot() {
		if (System.currentTimeMillis()
				- AppConfig.NightModeConfig.getLastCheckTime(this) > 24 * 3600 * 1000L) {
			SpeakerUtils
					.getSpeakerRedDot(new ProtocolTaskListener() {
						@Override
						public void onConnectionRecieveData(
								ReaderProtocolTask task, String response, long time) {
							JSONObject data;
							try {
								data = new JSONObject(response);
								if (data.optInt("code") == 0) {
									String typedata = data.optString("ttsdata");
									// The "ttsdata" field holds JSON text, so it is parsed a
									// second time. A parse failure goes to the catch below and
									// leaves the last check time unchanged.
									data = new JSONObject(typedata);
									data = data.optJSONObject("data");
									long newVersion = data
											.optLong("badgeversion");
									long oldVersion = AppConfig.NightModeConfig
											.getBadgeVersion(ReaderPageActivity.this);

									// A stored version of 0 means no version was saved yet: save
									// the new one and reset the badge state, leaving the shown
									// flag alone. A changed version also clears the shown flag.
									// With the same version, the flag is set again once more than
									// 3 days (259,200,000 ms) have passed since the last show.
									if (oldVersion == 0) {
										AppConfig.NightModeConfig
												.setBadgeVersion(
														ReaderPageActivity.this,
														newVersion);
										AppConfig.NightModeConfig
												.resetBadgeState(ReaderPageActivity.this);
									} else if (oldVersion != newVersion) {
										AppConfig.NightModeConfig
												.setBadgeVersion(
														ReaderPageActivity.this,
														newVersion);
										AppConfig.NightModeConfig
												.setBadgeShown(
														ReaderPageActivity.this,
														false);
										AppConfig.NightModeConfig
												.resetBadgeState(ReaderPageActivity.this);
									} else if (System.currentTimeMillis()
											- ( AppConfig.NightModeConfig
													.getLastShowTime(ReaderPageActivity.this)) > 3 * 24 * 3600 * 1000L) {
										AppConfig.NightModeConfig
												.setBadgeShown(
														ReaderPageActivity.this,
														true);
									}

									AppConfig.NightModeConfig
											.setLastCheckTime(ReaderPageActivity.this,
													System.currentTimeMillis());
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}

						@Override
						public void onConnectionError(ReaderProtocolTask task,
								Exception e) {

						}
					});
		}

	}

	/**
	 * Built once and then reused. bookSource, the loaded flag and currentMark are taken only at
	 * creation, and later calls refresh only the idea state. pageSwitcher and its book core must
	 * exist on the first call.
	 */
	public ToolDialog getToolDialog() {
		if (toolDialog == null) {
			toolDialog = new ToolDialog(ReaderPageActivity.this, bookSource,
					pageSwitcher.getBookCore().isBookLoaded(), currentMark, ideaState);
			toolDialog
					.setItemClickListener(new ToolDialog.ItemClickListener() {
						@Override
						public void onItemClick(int which, View view) {
							switch (which) {
							case 1000:
								try {
									// A failure here is only printed, so the dialog keeps working.
									onB18Clicked();
								} catch (Exception e) {
									e.printStackTrace();
								}
								break;
							case 1003:
								// Toggles the top bar (createTopBar() itself shows it, so the
								// field is asked). The stat is recorded only when it opens.
								if (sideMenuView != null && sideMenuView.isShowing()) {
									sideMenuView.cancel();
								} else {
									createTopBar().show();
									RDM.stat("event_B183", null,
											ReaderPageActivity.this);
								}
								break;
							case 1004:
								onToolExtraItemClicked();
								break;
							case 1008:
								openVotePage(0, 0);
								getMenuDialog().cancel();
								RDM.stat("event_B81", null, ReaderApplication.getApplicationImp());
								break;
							case 1009:
								// The menu is closed before the jump. The jump needs an online
								// book (source 1) with chapter info and the read service.
								if (advController != null) {
									advController.cancel();
								}

								try {
									if (book != null
											&& bookSource == 1
											&& chapterInfo != null
											&& onlineReadService != null) {

										OnlineChapterResult result = chapterInfo
												.getResult();
										String bid = String.valueOf(result
												.getBookInfo().getAudioBookId());
										if (pageSwitcher != null
												&& pageSwitcher.getBookCore() != null) {
											Location location = pageSwitcher.getBookCore().getCurrentLocation();
											if (location == null) {
												// This break leaves the switch, not just the if, so
												// the event_Z108 stat below is skipped when there is
												// no current location.
												break;
											}
											int chapterId = location.getChapterIndex();
											Bundle bundle = new Bundle();
											// Within the audio book's chapter range, the online
											// tag is passed as it is. Past that range, its chapter
											// and read position are set to 1, so the audio starts
											// from its beginning.
											if (chapterId <= result
													.getBookInfo().getAudioMaxChapter()) {
												bundle.putInt("from", 1);
												bundle.putString(
														"AUDIO_PLAY_RELATED_BOOK_BID",
														String.valueOf(result.getBookInfo()
																.getBookId()));
												bundle.putParcelable(
														"related_onlinetag",
														onlineReadService.getOnlineTag());
											} else {
												bundle.putInt("from", 1);
												bundle.putString(
														"AUDIO_PLAY_RELATED_BOOK_BID",
														String.valueOf(result.getBookInfo()
																.getBookId()));
												OnlineTag onlineTag = onlineReadService.getOnlineTag();
												if (onlineTag != null) {
													onlineTag.setChapterId(1);
													onlineTag.setReadPosition(1);
												}
												bundle.putParcelable(
														"related_onlinetag",
														onlineTag);
											}
											JumpActivityParameter jump = new JumpActivityParameter();
											jump.setRequestCode(11005);
											JumpUtil.jumpTo(
													ReaderPageActivity.this, bid,
													chapterId, bundle, jump);
											RDM.stat("event_C230", null,
													ReaderPageActivity.this
															.getApplicationContext());
										}
									}

								} catch (Exception e1) {
									// Any failure in the jump is logged only. The event_Z108 stat
									// below is still recorded.
									Logger.e("Error", e1.getMessage());
								}

								RDM.stat("event_Z108", null,
										ReaderPageActivity.this.getContext());
								break;
							case 1010:
								// State 0 only redraws the dialog and is not saved. States 1 and 2
								// toggle each other, and the result is saved under
								// "readerpage"/"ideaState" before the marks are redrawn.
								if (ideaState == 0) {
									toolDialog
											.updateIdeaState(
													ideaState,
													AppConfig.NightModeConfig.nightMode);
									break;
								}
								if (ideaState == 1) {
									ideaState = 2;
									ReaderToast
											.makeText(
													getApplicationContext(),
													"已隐藏他人想法",
													0)
											.show();
									refreshNoteVisibility(false);
								} else if (ideaState == 2) {
									ideaState = 1;
									ReaderToast
											.makeText(
													getApplicationContext(),
													"已显示他人想法",
													0)
											.show();
									refreshNoteVisibility(true);
								}
								PreferenceUtil
										.getInstance(ReaderPageActivity.this, "readerpage")
										.putInt("ideaState", ideaState);
								toolDialog.updateIdeaState(ideaState,
										AppConfig.NightModeConfig.nightMode);
								pageSwitcher.getBookCore().getRenderer()
										.refreshMarks();
								RDM.stat("event_Z43", null, ReaderPageActivity.this);
								break;
							default:
								break;
							}
						}
					});
			// The audio dot and hasPendingBuy are set only at creation, and only for an online
			// book whose linked audio id is positive.
			if (bookSource == 1
					&& chapterInfo != null) {
				OnlineChapterResult result = chapterInfo
						.getResult();
				if (result != null
						&& result.getBookInfo().getAudioBookId() > 0L) {
					toolDialog.setNewDot(true);
					hasPendingBuy = true;
				}
			}
			// The extra full-screen mode is left while the dialog shows and restored on dismiss.
			toolDialog.setOnShowListener(new DialogInterface.OnShowListener() {

				@Override
				public void onShow(DialogInterface dialog) {
					ScreenModeUtils.setFullScreenExtra(ReaderPageActivity.this,
							false);
				}
			});
			toolDialog
					.setOnDismissListener(new NightModeDismissListener() {

						@Override
						public NightModeMask getNightModeMask() {
							return toolDialog.getNightModeUtil();
						}

						@Override
						public void onDismiss(DialogInterface dialog) {
							// The night-mode mask is handled by the parent before full screen is
							// restored.
							super.onDismiss(dialog);

							ScreenModeUtils.setFullScreenExtra(
									ReaderPageActivity.this, true);
						}
					});
			// Runs only when the dialog is first built.
			checkSpeakerRedDot();
		} else {
			toolDialog.updateIdeaState(ideaState,
					AppConfig.NightModeConfig.nightMode);
		}
		return toolDialog;
	}

	private void toggleTtsPlayer() {
		// 仅普通可读页面支持朗读
		if (pageSwitcher.getBookCore().getPageProvider().getCurrentPage().getPageType() == 999) {
			if (!SpeakerUtils.isTTsPluginInstall(this)) {
				// Without the plugin, only the installer opens and no player is built.
				openTtsPluginInstall();
			} else {
				if (isBaiduTts()) {
					TTSManager.getInstance().bindSpeakerService((Context) this);
				} else {
					TTSManager.getInstance().initSpeaker(this);
				}
				downloadTtsPlugin();
				RDM.stat("event_B268", null, ReaderApplication.getApplicationImp());
				String bid = String.valueOf(book.getBookNetId());

				Bundle bundle0 = new Bundle();
				bundle0.putString("bookrealid", bid);
				bundle0.putInt("book_chapterid", onlineReadService.getOnlineTag()
						.getChapterId());
				bundle0.putSerializable("resultBook", book);
				final LinearLayout ttsContainer = (LinearLayout) findViewById(R.id.tts_container);
				// Returning false lets each message fall through to the handler's own
				// handleMessage.
				extraMessageCallback = new Handler.Callback() {
					@Override
					public boolean handleMessage(Message msg) {
						return false;
					}
				};
				ttsPlayerView = new TTSPlayerView(bundle0,
						this, extraMessageCallback,
						new TTSPlayerView.PlayerListener() {
					@Override
					public void onPlayerAction(String action, Bundle data) {
						if (action
								.equals("BROADCAST_ACTION_SHOW_TTS_SETTING_DIALOG")) {
							getPageMenu().showPanel();
						} else if (action
								.equals("BROADCAST_ACTION_TTS_SWITCH_CHAPTER")) {
							// Speech is stopped and reset before the new chapter's data is
							// handled.
							stopSpeakerAndReset(true);
							handleResultIntent(new Intent().putExtras(data));
						} else if (action
								.equals("BROADCAST_ACTION_TTS_START")) {

							if (isBaiduTts()) {
								startSpeaker(1);
							} else {
								startSpeaker(0);
							}
							downloadTtsPlugin();
						} else if (action
								.equals("BROADCAST_ACTION_TTS_PAUSE")) {
							TTSManager.getInstance().pause();
						} else if (action
								.equals("BROADCAST_ACTION_TTS_RESUME")) {
							TTSManager.getInstance().resume();
						} else if (action
								.equals("BROADCAST_ACTION_TTS_STOP")) {
							stopSpeakerAndReset(false);
						}
					}
				});
				ttsPlayerView.setClickable(true);
				// Clearing first keeps a single player in the container. bringToFront raises it
				// above the page.
				ttsContainer.removeAllViews();
				ttsContainer.addView(ttsPlayerView);
				ttsContainer.setVisibility(View.VISIBLE);
				ttsContainer.bringToFront();
				RDM.stat("event_Z109", null, this);
			}
		} else {
			int state = pageSwitcher.getBookCore().getPageProvider().getCurrentPage().getPageType();
			// A missing service or charge type 1008 blocks reading aloud. Otherwise the chapter
			// state chooses the toast: 2 names the chapter, 1 names the book, and any other state
			// shows nothing. Type 1001 says "获取" instead of "购买".
			if (onlineReadService == null || state == 1008) {
				showToast("当前页面不支持人声朗读");
			} else {
				// A new chapter object is built for the current tag only to read its state.
				OnlineChapter2 chapter = new OnlineChapter2(this, onlineReadService.getOnlineTag());
				int status = chapter.getState();
				if (status == 2) {
					if (state == 1001) {
						showToast("请先获取本章");
					} else {
						showToast("请先购买本章");
					}
				} else if (status == 1) {
					if (state == 1001) {
						showToast("请先获取本书");
					} else {
						showToast("请先购买本书");
					}
				}
			}
		}
	}

	/**
	 * Opens the plugin screen for type "7". Its result returns with request code 11003.
	 */
	private void openTtsPluginInstall() {
		Bundle bundle = new Bundle();
		Intent i = new Intent();
		i.setClass(this, PlugInDefaultActivity.class);
		bundle.putString("PLUGIN_TYPE", "7");
		i.putExtras(bundle);
		startActivityForResult(i, 11003);
	}

	private void startTtsPlayerFromChapter() {
		Bundle bundle0 = new Bundle();
		bundle0.putString("bookrealid", String.valueOf(book.getBookNetId()));
		// The chapter is the current index plus one, e.g. index 0 gives chapter 1. toggleTtsPlayer
		// reads it from the online tag instead.
		bundle0.putInt("book_chapterid", getCurrentChapterId() + 1);
		bundle0.putSerializable("resultBook", book);
		final LinearLayout ttsContainer = (LinearLayout) findViewById(R.id.tts_container);
		extraMessageCallback = new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				return false;
			}
		};

		if (!SpeakerUtils.isTTsPluginInstall(this)) {
			openTtsPluginInstall();
		} else {
			if (isBaiduTts()) {
				TTSManager.getInstance().bindSpeakerService((Context) this);
			} else {
				TTSManager.getInstance().initSpeaker(this);
			}
			downloadTtsPlugin();
			ttsPlayerView = new TTSPlayerView(bundle0,
					this, extraMessageCallback,
					new TTSPlayerView.PlayerListener() {

				@Override
				public void onPlayerAction(String action, Bundle data) {
					if (action
							.equals("BROADCAST_ACTION_SHOW_TTS_SETTING_DIALOG")) {
						TtsSettingsPanel settingsPanel = getPageMenu();
						// The settings panel may be null here, and is then skipped.
						if (settingsPanel != null) {
							settingsPanel.setAutoShow(true);
							settingsPanel.showPanel();
						}
					} else if (action
							.equals("BROADCAST_ACTION_TTS_SWITCH_CHAPTER")) {
						stopSpeakerAndReset(true);
						handleResultIntent(new Intent().putExtras(data));
					} else if (action.equals("BROADCAST_ACTION_TTS_START")) {
						if (isBaiduTts()) {
							startSpeaker(1);
						} else {
							startSpeaker(0);
						}
						downloadTtsPlugin();
					} else if (action.equals("BROADCAST_ACTION_TTS_PAUSE")) {
						TTSManager.getInstance().pause();
					} else if (action.equals("BROADCAST_ACTION_TTS_RESUME")) {
						TTSManager.getInstance().resume();
					} else if (action.equals("BROADCAST_ACTION_TTS_STOP")) {
						stopSpeakerAndReset(false);
					}
				}
			});
			ttsPlayerView.setClickable(true);
			ttsContainer.removeAllViews();
			ttsContainer.addView(ttsPlayerView);
			ttsContainer.setVisibility(View.VISIBLE);
			ttsContainer.bringToFront();
		}
	}

	/**
	 * menuNeedsRefresh is cleared on every call. The first call builds the items and later calls
	 * only relabel items 12 and 14.
	 */
	public ReaderMenuDialog getMenuDialog() {
		menuNeedsRefresh = false;
		if (advController == null) {
			advController = new ReaderMenuDialog(ReaderPageActivity.this, 4);
			if (advHolder != null) {
				advController.showFloatAdv(advHolder);
			}
			// a pay page stands for its chapter (a book reopened on one has no page loaded)
			if (pageSwitcher.getBookCore().isBookLoaded() || pageSwitcher.getBookCore().getPayPageKind() != 0) {
				// The catalog item id depends on the source: 0 for source 0, 11 for source 1.
				if (bookSource == 0) {
					advController.addMenuItemWithNightIcon(
							0, "目录",
							R.drawable.menu_icon_catalog,
							R.drawable.menu_icon_catalog_night, false);
				} else if (bookSource == 1) {
					advController.addMenuItemWithNightIcon(
							11, "目录",
							R.drawable.menu_icon_catalog,
							R.drawable.menu_icon_catalog_night, false);
				}
				advController
						.addMenuItemWithIcons(
								2, "进度",
								R.drawable.menu_icon_jump,
								R.drawable.menu_icon_jump_night, false, 0);
				advController.addMenuItemWithNightIcon(
						9, "设置",
						R.drawable.menu_icon_setting,
						R.drawable.menu_icon_setting_night, false);
				// The label names the mode a tap switches to, so it reads "白天" while night mode is
				// on.
				advController.addMenuItemWithNightIcon(
						14,
						AppConfig.NightModeConfig.nightMode ? "白天" : "夜间",
						R.drawable.commonsetting_opt_0_nightmode_selector,
						R.drawable.commonsetting_opt_0_daymode_selector, false);
				if (bookSource == 1) {
					advController.addMenuItemWithNightIcon(10, "下载",
							R.drawable.menu_icon_download,
							R.drawable.menu_icon_download_night, false);
				}
				// Columns are updated only for a book that is not from source 1 and has no mark
				// with a positive book id.
				if (bookSource != 1 && (currentMark == null || currentMark.getBookId() <= 0L)) {
					advController.updateColumns();
				} else if (chapterInfo != null && chapterInfo.getResult() != null) {
					chapterInfo.getResult().getBookInfo().getColumns();
				}
			} else {
				advController.addMenuItemWithNightIcon(4,
						"返回", R.drawable.readpage_topbar_back,
						R.drawable.readpage_topbar_back_night, false);
				advController.updateColumns();
			}
			advController
					.setItemSelectListener(new ReaderMenuDialog.ItemSelectListener() {
						@Override
						public boolean onItemSelected(int itemId) {
							if (itemId == 10) {
								onMenuOption10Clicked();
								return true;
							}
							return handleMenuAction(itemId);
						}
					});
			advController
					.setHighLightProvider(new ReaderMenuDialog.HighLightProvider() {
						@Override
						public HighLightArea provideHighLightArea(int messageId) {
							return null;
						}
					});
			// getToolDialog() builds the tool dialog if it does not exist yet, which also starts
			// the red-dot check. So cancelling the menu can create that dialog.
			advController.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					if (activePanel != null && activePanel.isVisible()) {
						activePanel.dismiss();
					}
					if (createTopBar().isShowing()) {
						createTopBar().cancel();
					}
					if (getToolDialog().isShowing()) {
						getToolDialog().cancel();
					}
					getWindow().closeAllPanels();
				}
			});
		} else {
			DisplayMetrics dm = getResources().getDisplayMetrics();

			// Width greater than height counts as landscape. The label offers the other
			// orientation.
			if (dm.widthPixels > dm.heightPixels) {
				advController.updateMenuItem(12,
						"竖屏", R.drawable.menu_icon_landscape, false);
			} else {
				advController.updateMenuItem(12,
						"横屏", R.drawable.menu_icon_landscape, false);
			}
			if (AppConfig.NightModeConfig.nightMode) {
				advController.updateMenuItem(14,
						"白天",
						R.drawable.commonsetting_opt_0_daymode_selector, false);
			} else {
				advController.updateMenuItem(14,
						"夜间",
						R.drawable.commonsetting_opt_0_nightmode_selector,
						false);
			}
			advController.refreshMenu();
		}
		return advController;
	}

    private BookSwitchView adDialog;
    private ReaderSettingsPopup bottomBar;
    private int lastBrightness;


    /**
     * Builds the settings popup once and caches it in bottomBar. Later calls return the same
     * instance, so the theme picked here from currentMark stays for the life of the activity.
     * Theme 3 is used for layout-format names or names ending in ".epub" in any letter case.
     * Otherwise, including when currentMark is null, the theme is 0.
     */
    private ReaderSettingsPopup getReaderSettingsPopup() {
        if (bottomBar == null) {
            int darktheme = 0;
            if (currentMark != null
                    && (BookUtils.isLayoutFormat(currentMark.getBookName())
                    || currentMark.getBookName().toLowerCase().endsWith(".epub"))) {
                darktheme = 3;
            }
            bottomBar = new ReaderSettingsPopup(this, darktheme);
            bottomBar.setActionListener(new ReaderSettingsPopup.ActionListener() {

                @Override
                public void onAdjustClick() {
                    DensityUtil.adjust(ReaderPageActivity.this);
                }

                @Override
                public void onNightModeClick() {
                    // Flips the shared night-mode flag and persists it before applyReadConfig, so
                    // the redraw uses the new value.
                    AppConfig.NightModeConfig.nightMode = !AppConfig.NightModeConfig.nightMode;
                    AppConfig.NightModeConfig.saveNightMode(ReaderPageActivity.this, AppConfig.NightModeConfig.nightMode);
                    applyReadConfig();
                    if (AppConfig.NightModeConfig.nightMode) {
                        RDM.stat("event_B41", null, ReaderPageActivity.this);
                    } else {
                        RDM.stat("event_B41", null, ReaderPageActivity.this);
                    }
                }
            });
            bottomBar.setZoomListener(new ReaderSettingsPopup.ZoomListener() {

                @Override
                public void onZoomChanged(float sliderValue) {
                    Logger2.log("test", "zoom == " + sliderValue);
                    // book may be null. The command is then skipped, but the zoom is still
                    // applied.
                    if (book != null) {
                        book.mTurePageCmd = 102;
                    }
                    pageSwitcher.applyZoom(sliderValue);
                    RDM.stat("event_B33", null, ReaderPageActivity.this);
                }

                @Override
                public void onZoomFinished() {
                    // The zoom is applied on every slider change. This message is sent once, when
                    // the drag ends.
                    mHandler.sendEmptyMessage(1210);
                }
            });
            bottomBar.setColorListener(new ReaderSettingsPopup.ColorListener() {

                @Override
                public void onColorSelected(int viewid) {
                    // Id 10 applies background 9, opens the custom colour dialog and closes this
                    // popup. Any other id is applied directly and logged with the id as text.
                    if (viewid == 10) {
                        ReaderPageActivity.this.applyBackground(9);
                        getCustomColorDialog().show();
                        bottomBar.dismiss();
                        RDM.stat("event_B13", null, getContext());
                    } else {
                        ReaderPageActivity.this.applyBackground(viewid);
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("background_color", viewid + "");
                        RDM.stat("event_N16", map, ReaderPageActivity.this);
                    }
                }
            });
            bottomBar.setOptionListener(new ReaderSettingsPopup.OptionListener() {

                @Override
                public void onOptionSelected(int viewid) {
                    switch (viewid) {
                        case 1:
                            switchScreenOrientation();
                            break;

                        case 3:
                            toggleAutoRead();
                            RDM.stat("event_B16", null, ReaderPageActivity.this);
                            break;

                        case 4:
                            // Only the EPUB engine resets the read-mode controller before it is
                            // shown. Other parsers show it with its current state.
                            if (fileParser != null && fileParser instanceof EpubPageEngine) {
                                getSettingsDialog().reset();
                            }
                            getSettingsDialog().show(true);
                            RDM.stat("event_B15", null, ReaderPageActivity.this);
                            break;
                        case 2:
                            // The used flag is written only on the first selection. Speech starts
                            // every time.
                            if (!AppConfig.BizKeys.isTtsUsed(getContext())) {
                                AppConfig.BizKeys.markTtsUsed(getContext());
                            }
                            startTts();
                            RDM.stat("event_B73", null, ReaderPageActivity.this);
                            break;

                        default:
                            break;
                    }
                }
            });
        }
        return bottomBar;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Without window focus the menu is not shown, and none of the refresh or statistics below
        // run.
        if (!hasWindowFocus) {
            return false;
        }
        // An open bookmark view is hidden and the page redrawn before the menu appears.
        if (bookmarkView != null) {
            if (bookmarkView.getVisibility() == View.VISIBLE) {
                bookmarkView.hide();
                pageSwitcher.invalidate();
            }

        }

        if (pageSwitcher != null) {
            pageSwitcher.getTopPage().getInfoView().refreshState();
            pageSwitcher.getTopPage().getInfoView().refreshDisplay();
        }


        // With delayRefresh set, the read state refresh is posted through the handler 200 ms later
        // instead of running now.
        if(AppConstants.delayRefresh) {
            mHandler.sendEmptyMessageDelayed(1215, 200);
        }else {
            refreshReadingState();
        }

        RDM.stat("event_B1", null, ReaderPageActivity.this);

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        return handleMenuAction(item.getItemId());

    }

    /**
     * Returns true when the id is handled. Ids 9 and 10 leave the switch with break, so they
     * return false through the last line, as unknown ids do through default.
     */
    protected boolean handleMenuAction(int id) {
        switch (id) {
            case 4:
                finish();
                return true;
            case 0:
            case 11: {
                // Closes an open chapter dialog before the chapter list activity starts.
                if(brightnessView != null && brightnessView.isShowing()){
                    brightnessView.cancel();
                }
                Intent intent = new Intent();
                intent.setClass(this, NewChapterViewActivity.class);
                Bundle bundle = new Bundle();
                // book is used without a null check, so this case needs a loaded book.
                bundle.putSerializable("resultBook", new NewChapterViewActivity.TabViewBookInfo(bookSource,
                        book.getBookNetId(), book.getBookPath(), book.getBookName(), book.getEncoding(), book.getFileCount(), false, bookFormat));
                if (bookSource == 1) {
                    bundle.putParcelable("resultOnlinetag", onlineReadService.getOnlineTag());
                    bundle.putLong("bookFileLength", fileParser.getFileLength());
                }
                // Without a parser, the chapter list receives -1 as the position.
                if (fileParser != null) {
                    bundle.putLong("resultMarkP", pageSwitcher.getBookCore().getCurrentLocation().getPosition());
                } else {
                    bundle.putLong("resultMarkP", -1);
                }
                bundle.putInt("screenOrientation", AppConfig.screenOrientation);
                intent.putExtras(bundle);
                activityStarted = true;
                // The chosen chapter comes back to onActivityResult under request code 11000.
                startActivityForResult(intent, 11000);
                RDM.stat("event_B5", null, ReaderPageActivity.this);
                return true;
            }
            case 2: {
                double percent = pageSwitcher.getBookCore().getReadPercent();

                // The read percent is scaled by 100 for the seek bar, so 0.375 becomes 37.5.
                getProgressSeekBar().setProgress(percent * 100);
                if (bookSource == 1) {
                    getProgressSeekBar().setChapterCount(book.getFileCount());
                }
                // updateTurnFlags fills this holder, and both flags are then passed to the menu
                // view.
                PageFlags pageFlags = new PageFlags();
                updateTurnFlags(pageFlags);
                menuView.updateState(pageFlags.adShown, pageFlags.adDismissed);
                RDM.stat("event_B9", null, ReaderPageActivity.this);
                return true;
            }
            case 5: {
                getLoadingDialog().show();
                RDM.stat("event_B12", null, ReaderPageActivity.this);
                return true;
            }
            case 9: {
                getReaderSettingsPopup().show();
                RDM.stat("event_B39", null, ReaderPageActivity.this);
                break;
            }
            case 6: {
                getBottomMenu().show();
                RDM.stat("event_B33", null, ReaderPageActivity.this);
                return true;
            }
            case 10: {
                Map<String, String> map = new HashMap<String, String>();
                map.put("bid", String.valueOf(book.getBookNetId()));
                RDM.stat("event_B34", map, ReaderPageActivity.this);
                // Without an online read controller, the download goes through currentMark
                // instead. Only a failed whole-book download shows the error toast.
                if (onlineReadService != null) {
                    if (!downLoadWholeBook(onlineReadService.getOnlineTag())) {
                        ReaderToast.makeText(getApplicationContext(), R.string.online_download_error, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    downLoadHardCoverBook(currentMark);
                }
                break;
            }
            case 7: {
                getMoreMenuPopup().show();
                return true;
            }
            case 8: {
                finish();
                return true;
            }
            case 12: {
                switchScreenOrientation();
                return true;
            }
            case 1: {
                RDM.stat("event_B32", null, this);
                StatisticsManager.getInstance().commit("event_B32", null);
                // The dialog is created once and bound to the parser current at that moment. Later
                // opens only refresh and show it.
                if (null == confirmDialog) {
                    confirmDialog = new ConfirmDialogView(this);
                    confirmDialog.setBookParser(fileParser);
                    confirmDialog.setViewLayerListener(this);
                }
                confirmDialog.refresh();
                confirmDialog.show();
                return true;
            }
            case 14: {
                // Same toggle as the settings popup's night mode button, but no event is recorded.
                // The value is saved before applyReadConfig redraws with it.
                AppConfig.NightModeConfig.nightMode = !AppConfig.NightModeConfig.nightMode;
                AppConfig.NightModeConfig.saveNightMode(this, AppConfig.NightModeConfig.nightMode);
                applyReadConfig();
                return true;
            }
            default:
                return false;
        }
        return false;
    }

    /**
     * Switches to the opposite of the current orientation, judged from the display size. For
     * example, 1920x1080 is landscape, so 1 is saved and posted in arg1. 1080x1920 gets 0, and a
     * square screen counts as portrait.
     */
    private void switchScreenOrientation() {
        if (book != null) {
            book.mTurePageCmd = 102;
        }
        menuNeedsRefresh = true;
        DisplayMetrics dm = getResources().getDisplayMetrics();
        boolean isLand = dm.widthPixels > dm.heightPixels;
        int rotation = isLand ? 0 : 1;
        Message msg = mHandler.obtainMessage();
        msg.what = 1114;
        if (rotation == 0) {
            msg.arg1 = 1;
            AppConfig.NightModeConfig.saveOrientation(this.getContext(), 1);
        } else {
            msg.arg1 = 0;
            AppConfig.NightModeConfig.saveOrientation(this.getContext(), 0);
        }
        mHandler.sendMessage(msg);
        RDM.stat("event_B10", null, ReaderPageActivity.this);
        // sendMessage only queues the orientation message, so on the handler's thread this runs
        // before that message is handled.
        ScreenModeUtils.initReaderPageBezelLess(this, pageFooter);
    }

    private BookSwitchView getMoreMenuPopup() {
        if (adDialog == null) {
            adDialog = new BookSwitchView(this);
            adDialog.setScrollListener(this);
        }
        return adDialog;
    }

    public void toggleAutoRead() {
        // Auto reading starts only when the current page's type is 999. Any other page shows a
        // toast instead.
        if (pageSwitcher.getBookCore().getPageProvider().getCurrentPage().getPageType() != 999) {
            // The toast is created once and reused, so repeated taps update one toast instead of
            // stacking new ones.
            if (autoReadToast == null) {
                autoReadToast = ReaderToast.makeText(this.getApplicationContext(), "当前页面下无法开启自动阅读模式", 1500);
            } else {
                autoReadToast.setText("当前页面下无法开启自动阅读模式");
            }
            autoReadToast.show();

        } else {
            pageSwitcher.startAutoRead();
        }
    }

    public void hidePageSwitcher() {
        pageSwitcher.hide(true);
    }

    @Override
    public void onOptionsMenuClosed(Menu menu) {
        super.onOptionsMenuClosed(menu);
    }


    private IntentFilter intentFilter;
    private boolean initialized;

    /**
     * May be called from any thread; all work runs on the UI thread. Without an online controller
     * the chapter is loaded with -12 instead of the tag's current chapter id.
     */
    public void updateOnlineTag(final OnlineTag tag)
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (onlineReadService != null)
                {
                    tag.setCurChapterId(tag.getCurChapterId());
                    // This flags the controller's own tag as changed, which need not be the tag
                    // passed in.
                    onlineReadService.getOnlineTag().setChapterChanged(true);
                    loadOnlineChapter(tag, tag.getCurChapterId());
                }
                else
                {
                    loadOnlineChapter(tag, -12);
                }
            }
        });
    }

    private SettingsView overlayView;
    private HardCoverBookChecker chapterBuyManager;
    boolean pendingExit;
    private AlertDialog currentDialog;
    boolean exitRequested;


    /**
     * Every result, whatever the request code, redraws the page and reloads notes. Any exception
     * in here is reported, not rethrown. Because pageSwitcher is used before the switch, a null
     * pageSwitcher reports and skips every request code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {

        super.onActivityResult(requestCode, resultCode, data);
        try
        {
            // Notes load on a background task. The page info is then set again and the page
            // repainted through mHandler, so the view calls do not run on the task thread.
            ReaderShortTask task = new ReaderShortTask()
            {
                @Override
                public void run()
                {
                    super.run();
                    NoteManager.getInstance().loadNotes(pageSwitcher.getBookCore(), book, bookMarks,
                        bookFormat);
                    mHandler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            pageSwitcher.getTopPage().setBook(book, bookSource, bookFormat);
                            pageSwitcher.refreshPage();
                            pageSwitcher.getTopPage().invalidate();
                        }
                    });
                }
            };
            TaskScheduler.getInstance().addTask(task);
            // Immediate redraw with the current notes; the queued task repaints again once loading
            // finishes.
            pageSwitcher.refreshPage();
            pageSwitcher.getTopPage().invalidate();
            switch (requestCode)
            {
                // For online books the file list is rebuilt in the background whatever the result
                // code. Only RESULT_OK (-1) with extras moves the read position.
                case 11000: {
                    if (bookSource == 1)
                    {
                        ReaderShortTask waitTask = new ReaderShortTask()
                        {
                            @Override
                            public void run()
                            {
                                if (book != null && onlineReadService != null)
                                    book.initFileList(onlineReadService.getOnlineTag());
                            }
                        };
                        TaskScheduler.getInstance().addTask(waitTask);
                    }
                    if (-1 == resultCode && data != null)
                    {
                        Bundle datas = data.getExtras();
                        if (datas != null)
                        {
                            if (bookSource == 0)
                            {
                                // For a hard-cover bookmark whose chapter is not free, the
                                // download starts and the break skips both the jump and the flip
                                // reset. A missing "resultChapterFree" counts as free.
                                if (currentMark != null && currentMark.getBookId() > 0 && BookUtils.isHardCoverBook(currentMark
                                            .getId()))
                                {
                                    // 硬网本是否为购买的章节
                                    boolean isFree = datas.getBoolean("resultChapterFree", true);
                                    if (!isFree)
                                    {
                                        downLoadHardCoverBook(currentMark);
                                        break;
                                    }
                                }
                                // This value is used as a read offset. When "resultBookmark" is
                                // absent (-1), it is computed from the chapter and offset extras;
                                // each of those reads 0 if missing.
                                long bookId = datas.getLong("resultBookmark", -1);
                                if (bookId < 0)
                                {
                                    bookId = getPageOffset(datas
                                                .getInt("resultBookChapter"), datas
                                                .getInt("resultBookOffset"));
                                }
                                Location point = new Location();
                                point.setPoint(bookId);
                                if (book != null)
                                    book.mTurePageCmd = 101;
                                jumpToPoint(point, false, false, true);
                            }
                            else
                            {
                                final OnlineTag tag = datas.getParcelable("resultOnlinetag");
                                if (tag != null)
                                {
                                    // Kept so that a later successful login (stat 1) repeats the
                                    // same jump. The jump below also runs at once without waiting
                                    // for login. Both paths clear needRefresh before jumping.
                                    mLoginNextTask = new LoginCallback()
                                    {
                                        @Override
                                        public void onLoginResult(int loginStat)
                                        {
                                            switch (loginStat) {
                                                case 1:
                                                {
                                                    tag.setNeedRefresh(false);

                                                    Location point = new Location();
                                                    point.setOnline(true);
                                                    point.setChapterPoint(
                                                        tag.getReadChapter(), tag
                                                        .getReadOffset());
                                                    jumpToPoint(point, false, true, false);
                                                    break;
                                                }
                                                default:
                                                break;
                                            }
                                        }
                                    };

                                    tag.setNeedRefresh(false);
                                    Location point = new Location();
                                    point.setChapterPoint(
                                        tag.getReadChapter(), tag.getReadOffset());
                                    point.setOnline(true);
                                    jumpToPoint(point, false, true, false);
                                }
                            }
                            // The flip reset is posted rather than run here, so it runs after the
                            // jump call returns.
                            if (flipContainer.getCurrentState() != 101)
                            {
                                mHandler.post(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        flipContainer.closeFlip();
                                    }
                                });
                            }
                        }
                    }
                    break;
                }
                case 11001: {
                    if (resultCode == RESULT_OK)
                    {
                        // Only RESULT_OK posts message 1200.
                        mHandler.sendEmptyMessage(1200);
                    }
                    break;
                }
                case 11002: {
                    // The menu is refreshed for any result code.
                    getPageMenu().refresh();
                    break;
                }
                //调用tts
                case 11003: {
                    // The result code is ignored; only the plugin check gates this. Read type 1
                    // toggles the player, read type 0 with a positive net id starts from the
                    // chapter, and any other case does nothing.
                    if (SpeakerUtils.isTTsPluginInstall(this))
                    {
                        if (book != null && book.getReadType() == 1)
                            toggleTtsPlayer();
                        else if (book != null && book.getReadType() == 0 && book
                                    .getBookNetId() > 0)
                            startTtsPlayerFromChapter();
                    }
                    break;
                }
                case 11004: {
                    refreshReadingState();
                    break;
                }
                case 11005: {
                    // Same dispatch as 11003, but gated on result code 1000 instead of the plugin
                    // check.
                    if (resultCode == 1000)
                    {
                        if (book != null && book.getReadType() == 1)
                            toggleTtsPlayer();
                        else if (book != null && book.getReadType() == 0 && book
                                    .getBookNetId() > 0)
                            startTtsPlayerFromChapter();
                    }
                    break;
                }
                case 11006: {
                    // Set for every result; only code 1001 also refreshes the reader.
                    activeViewPending = true;
                    if (resultCode == 1001)
                    {
                        reloadCurrentChapter(true);
                    }
                    break;
                }
                // Saves the controller's current chapter, then sends a page message.
                // Message.obtain leaves what at 0 and only arg1 carries the chapter id.
                case 11007: {
                    activeViewPending = true;
                    if (onlineReadService != null)
                    {
                        OnlineTag tag = onlineReadService.getOnlineTag();
                        int chapterId = tag.getCurChapterId();

                        OnlineChapterDao.getInstance().saveReadChapter(tag.getBookName(), tag
                                .getBookId(), chapterId, getChapterUuid(chapterId), false, mHandler);
                        Message msg = Message.obtain();
                        msg.arg1 = tag.getCurChapterId();
                        pageSwitcher
                        .sendPageMessage(msg);
                    }
                    break;
                }
                // Result of the batch chapter screen opened by downLoadWholeBook; code 1 loads the
                // chapter taken from the current pay info.
                case 11008: {
                    if (resultCode == 1 && pageSwitcher != null && onlineReadService != null)
                    {
                        PayPageManager.PayInfo payEntity = pageSwitcher
                                    .getBookCore().getPayPageManager().getPayInfo();
                        OnlineTag tag = onlineReadService.getOnlineTag();
                        tag.setCurChapterId(payEntity.getChapterId());
                        loadOnlineChapter(tag, payEntity.getChapterId());
                    }
                    break;
                }
                // setPendingRefresh(true) runs for every result code here. The pay page is rebuilt
                // only for an online book with finishOnResume set and pay status 1009.
                case 20001: {
                    if (resultCode == 0)
                    {
                        if (pendingExit || exitRequested)
                            refreshUserBalance();
                        if (RookiePresenter.getInstance().isActive())
                            RookiePresenter.getInstance().onEvent(23, true);
                        if (finishOnResume)
                        {
                            if (bookSource == 1)
                            {
                                PayPageManager.PayInfo payEntity = pageSwitcher
                                            .getBookCore().getPayPageManager().getPayInfo();
                                if (payEntity != null && payEntity.getStatus() ==
                                            1009)
                                {
                                    String buy = "";
                                    String tips = "";
                                    if (payEntity.isChapterPay())
                                    {
                                        buy = getString(R.string.paypage_pay_chapter);
                                    }
                                    else
                                    {
                                        buy = getString(R.string.paypage_pay_all);
                                    }
                                    tips = getString(R.string.paypage_tip_needpurchase);
                                    // 判断是否订阅
                                    if (chapterInfo != null && chapterInfo.getResult().isSubscription())
                                    {
                                        buy = getString(R.string.paypage_pay_all_subscription);
                                        tips = getString(
                                                    R.string.paypage_tip_needpurchase_subscription);
                                    }

                                    updatePayPage(
                                        1003,
                                        payEntity.getChapterId(),
                                        payEntity.getPrice(),
                                        payEntity.getOriginalPrice(),
                                        buy,
                                        tips,
                                        payEntity.getDiscountTip(),
                                        "",
                                        payEntity.getPayType());
                                    // Message 1212 is sent 150 ms later with the pay info read
                                    // again. Here arg1 and arg2 stay 0, while 20002 sets arg1 to
                                    // 100 and showPurchaseDialog sets both to 100, so the handler
                                    // can tell the three callers apart.
                                    Message obtain = Message
                                                .obtain();
                                    obtain.what = 1212;
                                    obtain.obj = pageSwitcher
                                                .getBookCore()
                                                .getPayPageManager().getPayInfo();
                                    mHandler.sendMessageDelayed(obtain, 150);
                                }
                            }
                        }
                    }
                    setPendingRefresh(true);
                    break;
                }
                case 20002: {
                    // Result code 5 is reached only when the code is not 0, because the break
                    // below ends the case.
                    if (resultCode == 0)
                    {
                        if (bookSource == 1)
                        {
                            PayPageManager.PayInfo payEntity = pageSwitcher
                                        .getBookCore().getPayPageManager().getPayInfo();
                            String buy = "";
                            String tips = "";
                            if (payEntity.isChapterPay())
                                buy = getString(R.string.paypage_pay_chapter);
                            else
                                buy = getString(R.string.paypage_pay_all);

                            tips = getString(R.string.paypage_tip_needpurchase);
                            // 判断是否订阅
                            if (chapterInfo != null && chapterInfo.getResult().isSubscription())
                            {
                                buy = getString(R.string.paypage_pay_all_subscription);
                                tips = getString(
                                            R.string.paypage_tip_needpurchase_subscription);
                            }

                            updatePayPage(
                                1003,
                                payEntity.getChapterId(),
                                payEntity.getPrice(),
                                payEntity.getOriginalPrice(),
                                buy,
                                tips,
                                payEntity.getDiscountTip(),
                                "",
                                payEntity.getPayType());

                            Message obtain = Message
                                        .obtain();
                            obtain.what = 1212;
                            obtain.obj = pageSwitcher
                                        .getBookCore()
                                        .getPayPageManager().getPayInfo();
                            obtain.arg1 = 100;
                            mHandler.sendMessageDelayed(obtain, 150);
                        }
                        break;
                    }
                    if (resultCode == 5)
                    {
                        JSLogin login = new com.qq.reader.common.web.js.JSLogin(
                            ReaderPageActivity.this);
                        login.toLogin();
                    }
                    break;
                }

                case 60001: {
                    // Acts only on RESULT_OK with a logged-in user. Type 1 lowers the recommend
                    // count and type 2 the month-ticket count. A negative COUNT is clamped to 0,
                    // so a missing COUNT (-1) never raises a count: 5 with COUNT 2 becomes 3, and
                    // 5 with COUNT -1 stays 5. A missing TYPE changes nothing and sends no 1259.
                    if (resultCode == RESULT_OK && LoginManager.isLoggedIn())
                    {
                        OnlineChapter2 mOnChapter = OnlineChapterDao
                                    .getInstance().getChapter(
                                        String.valueOf(book
                                            .getBookNetId()),
                                        book.getCurIndex());
                        int type = -1;
                        int num = -1;
                        if (data != null)
                        {
                            type = data.getIntExtra("TYPE", -1);
                            num = data.getIntExtra("COUNT", -1);
                        }

                        if (type > -1)
                        {
                            if (type == 1)
                                mOnChapter.setSurplusRecommend(mOnChapter
                                            .getSurplusRecommend()
                                            - Math.max(0, num));
                            else if (type == 2)
                                mOnChapter.setSurplusMonthTicket(mOnChapter
                                            .getSurplusMonthTicket()
                                            - Math.max(0, num));

                            pageSwitcher
                            .getPageLayers()
                            .getHandler()
                            .sendEmptyMessage(1259);
                        }
                    }
                }
                break;
                default:
                break;
            }
        }
        catch (Exception e)
        {
            DensityUtil.reportException(e, "ReaderPageActivity");
        }
    }

    /**
     * Online books only. Same pay page as 20002, but message 1212 carries 100 in both arg1 and
     * arg2.
     */
    private void showPurchaseDialog()
    {
        if (bookSource == 1)
        {
            PayPageManager.PayInfo payEntity = pageSwitcher
                        .getBookCore().getPayPageManager().getPayInfo();
            String buy = "";
            String tips = "";
            if (payEntity.isChapterPay())
                buy = getString(R.string.paypage_pay_chapter);
            else
                buy = getString(R.string.paypage_pay_all);

            tips = getString(R.string.paypage_tip_needpurchase);
            // 判断是否订阅
            if (chapterInfo != null && chapterInfo.getResult().isSubscription())
            {
                buy = getString(R.string.paypage_pay_all_subscription);
                tips = getString(
                            R.string.paypage_tip_needpurchase_subscription);
            }

            updatePayPage(
                1003,
                payEntity.getChapterId(),
                payEntity.getPrice(),
                payEntity.getOriginalPrice(),
                buy,
                tips,
                payEntity.getDiscountTip(),
                "",
                payEntity.getPayType());

            Message obtain = Message
                        .obtain();
            obtain.what = 1212;
            obtain.obj = pageSwitcher
                        .getBookCore()
                        .getPayPageManager().getPayInfo();
            obtain.arg1 = 100;
            obtain.arg2 = 100;
            mHandler.sendMessageDelayed(obtain, 150);
        }
    }

    /**
     * While the help overlay is visible, any touch closes it and counts as consumed. A touch in
     * area 2 also opens the options menu. The switch result only selects that menu; the return
     * value comes from closeHelpLayout.
     */
    private boolean onHelpTouch(View view, float x, float y)
    {
        boolean result = false;
        if (helpScrollLayout != null &&
                helpScrollLayout.getVisibility() == View.VISIBLE)
        {
            int softKeyType = TouchZones.getZone(view,
                        x, y);

            switch (softKeyType) {
                case 2: {
                    result = true;
                    break;
                }
                default:
                break;
            }
            result = closeHelpLayout(result);
        }
        return result;
    }

    /**
     * Removes the overlay from the decor root and drops the references, so a second call returns
     * false and does nothing. coverImage must be non-null whenever the overlay is visible.
     */
    private boolean closeHelpLayout(boolean openMenu)
    {
        boolean result = false;
        if (helpScrollLayout != null &&
                    helpScrollLayout.getVisibility() == View.VISIBLE)
        {
            if (openMenu)
                openOptionsMenu();
            coverImage.setImageBitmap(null);
            coverImage = null;
            helpScrollLayout.setVisibility(View.GONE);
            helpScrollLayout.release();
            helpScrollLayout.removeAllViews();
            ((ViewGroup) getWindow().getDecorView().getRootView())
            .removeView(helpScrollLayout);
            helpScrollLayout = null;
            result = true;
        }
        return result;
    }

    /**
     * Only pay state 1000 counts as free. Any exception in the lookup chain gives false.
     */
    protected boolean isChapterFree()
    {
        try
        {
            int pay = pageSwitcher
                            .getBookCore().getPayPageManager()
                            .getPageState();
            if (pay == 1000)
                return true;
        }
        catch (Exception e)
        {
        }
        return false;
    }

    /**
     * True only when an online tag exists, the parser is loaded and DownloadBookHandle holds no
     * task for the book. For source type 0 the download manager must also have no task. For other
     * source types the last test compares the null local, so it always passes. For source type 0
     * the book id must parse as a long, or NumberFormatException reaches the caller.
     */
    private boolean canDownloadWholeBook()
    {
        DownloadBookTask task = null;
        OnlineTag tag = null;
        if (onlineReadService != null)
            tag = onlineReadService.getOnlineTag();
        return tag != null && hasOnlineTag() && fileParser != null
                    && DownloadBookHandle.getInstance().findTask(tag.getBookId(), true) == null
                    && (tag.getSourceType() == 0
                        ? ((BookDownloadManager) DownloadTaskRegistry.getManager(1001))
                            .findTask(Long.parseLong(tag.getBookId()))
                        : task) == null;
    }

    /**
     * Returns true whenever the controller has a non-null tag.
     */
    private boolean hasOnlineTag()
    {
        boolean has = false;
        if (onlineReadService != null)
        {
            OnlineTag tag = onlineReadService.getOnlineTag();
            if (tag != null)
            {
                int curId = tag.getCurChapterId();
                int lastId = tag.getLastChapterId();
                if (curId > 0 && curId > lastId)
                    lastId = curId;
                has = true;

            }
        }
        return has;
    }

    /**
     * For source type 0 the cached cover is dropped first. The origin is the empty string when no
     * record exists, and the stat is sent with type 8.
     */
    private void reportDownloadStat()
    {
        if (onlineReadService != null)
        {
            OnlineTag tag = onlineReadService.getOnlineTag();
            if (tag != null)
            {
                if (tag.getSourceType() == 0)
                    ImageCacheManager.getInstance(this)
                    .removeCache(tag.getCoverUrl());
            }

            if (tag != null)
            {
                BookOrigin origin = BookOriginHandle.getInstance().queryOrigin(tag.getBookId());
                String originName = origin != null ? origin.getOrigin() : "";
                StatisticsManager.getInstance().setBookId(tag.getBookId()).setOrigin(originName)
                .setEventType(8).commit();
            }
        }
    }

    /**
     * Local books (bookSource 0) ask for the "qteb" format. The wait dialog is shown before start,
     * and the result comes back through this activity as BuyListener.
     */
    private void startBookDownload(String bookId)
    {
        BookBuyRequest buyBook = new BookBuyRequest(bookId);

        if (bookSource == 0)
        {
            buyBook.setFormat("qteb");
        }
        BookBuyTask task = new BookBuyTask(
            getApplicationContext(), buyBook);
        task.setListener(this);

        showWaitDialog();
        task.start();
    }

    /**
     * True means the request was taken up (enqueued, login started or check pending), not that the
     * download finished. Checks run in this order: non-zero source type, then a direct download
     * URL, then login, then the purchase check.
     */
    public boolean downLoadWholeBook(final OnlineTag tag)
    {
        boolean isDownload;
        if (tag.getSourceType() != 0)
        {
            isDownload = false;
        }
        else if (tag.getDownloadUrl() != null
                    && tag.getDownloadUrl().length() != 0)
        {
            try
            {
                // A non-numeric book id is logged and returns false with nothing enqueued. The
                // book must be non-null for the path to be saved.
                long bookId = Long.parseLong(tag.getBookId());
                DownloadBookTask download = new DownloadBookTask(
                    bookId,
                    tag.getBookName(),
                    tag.getAuthor(),
                    tag.getCoverUrl(),
                    tag.getFileFormat(),
                    tag.getChapterCount(),
                    tag.getDrmFlag(),
                    tag.getBookVersion(),
                    -1L);

                JSDownLoad.downLoadBook(download,
                            (BookDownloadManager) DownloadTaskRegistry.getManager(1001),
                            this, true);
                DownloadBookHandle.getInstance()
                .saveBookPath(bookId, book.getBookPath());
                isDownload = true;
            }
            catch (NumberFormatException e)
            {
                Logger2.log(
                            "ONLINE", "downLoadWholeBook NumberFormatException : " + e.toString());
                isDownload = false;
            }
        }
        else if (!LoginManager.isLoggedIn())
        {
            // After a successful login (stat 1) the whole call is retried with the same tag.
            mLoginNextTask = new LoginCallback()
            {
                @Override
                public void onLoginResult(int loginStat)
                {
                    switch (loginStat) {
                        case 1:
                        {
                            downLoadWholeBook(tag);
                            break;
                        }
                        default:
                        break;
                    }
                }
            };
            startLogin();
            isDownload = true;
        }
        else
        {
            // The checker is created once and reused; its handler is set again on each call. Code
            // -2 keeps it alive and shows the wait dialog, and every other code finishes it at
            // once.
            if (chapterInfo == null)
                chapterInfo = new OnlineChapter2(
                    getApplicationContext(), tag.getBookInfo());
            chapterInfo.setHandler(mHandler);
            int replyCode = chapterInfo.check();
            if (replyCode != -2)
                chapterInfo.finish();

            switch (replyCode) {
                case -2:
                    showWaitDialog();
                    isDownload = true;
                    break;
                case 1:
                    startBookDownload(tag.getBookId());
                    isDownload = true;
                    break;
                // A subscribed book buys the whole book. Otherwise the batch chapter screen opens
                // with request 11008, whose result is handled in onActivityResult.
                case 2: {
                    if (chapterInfo != null && chapterInfo.getResult().isSubscription())
                        startBookDownload(tag.getBookId());
                    else
                    {
                        Intent intent = new Intent();
                        intent.putExtra("com.qq.reader.OnlineTag",
                                    tag);
                        intent.setClass(getApplicationContext(),
                                    ChapterBatDownloadActivity.class);
                        startActivityForResult(intent, 11008);

                        RDM.stat("event_B57", null, getApplicationContext());
                        StatisticsManager.getInstance().commit("event_B57", null);
                        CommStat.report(56,
                                    1);
                    }
                    isDownload = true;
                }
                break;
                case 3:
                    isDownload = false;
                    break;
                default:
                    isDownload = false;
                    break;
            }
        }

        return isDownload;
    }

    /**
     * Without a download URL the user must log in and pass the purchase check first. With a URL
     * the "qteb" file is enqueued at once. Returns false only when the check code is neither -2
     * nor 1.
     */
    public boolean downLoadHardCoverBook(final Mark mark)
    {
        boolean flag = true;
        Logger.e("ReaderPage", "downLoadHardCoverBook->");
        if (TextUtils.isEmpty(mark.getDownloadUrl()))
        {
            if (!LoginManager.isLoggedIn())
            {
                // Login is started only while chapterChanged is false. Setting it afterwards stops
                // repeated calls from starting login again until it is cleared.
                if (chapterChanged == false)
                {
                    mLoginNextTask = new LoginCallback()
                    {
                        @Override
                        public void onLoginResult(int loginStat)
                        {
                            switch (loginStat) {
                                case 1:
                                {
                                    downLoadHardCoverBook(mark);
                                    break;
                                }
                                default:
                                break;
                            }
                        }
                    };
                    startLogin();
                    chapterChanged = true;
                }
            }
            else
            {
                // The tag carries only the book id, with an empty name. chapterBuyManager is built
                // from the first such tag and reused.
                OnlineTag tag = new OnlineTag(String.valueOf(mark.getBookId()), "", 0L);

                if (chapterBuyManager == null)
                {
                    chapterBuyManager = new HardCoverBookChecker(
                                getApplicationContext(), tag);
                }
                chapterBuyManager.setHandler(mHandler);
                int replyCode = chapterBuyManager.check();
                if (replyCode != -2)
                {
                    chapterBuyManager.finish();
                }

                switch (replyCode) {
                    case -2:
                        showWaitDialog();
                        break;
                    case 1:
                        startBookDownload(tag.getBookId());
                        break;
                    default:
                        flag = false;
                }
            }
        }
        else
        {
            long bookId = mark.getBookId();
            String bookName = mark.getBookShortName();
            // Last chapter id 0, format "qteb" and type 1 are fixed for hard-cover downloads. The
            // book must be non-null for the path to be saved.
            DownloadBookTask download = new DownloadBookTask(
                        bookId,
                        bookName,
                        mark.getAuthor(),
                        mark.getImageURI(),
                        "qteb",
                        0,
                        null,
                        1,
                        -1L);

            JSDownLoad.downLoadBook(download,
                        (BookDownloadManager) DownloadTaskRegistry.getManager(1001),
                        this, true);
            DownloadBookHandle.getInstance()
            .saveBookPath(bookId, book.getBookPath());
        }
        return flag;
    }


	///////////////////////////////////////////////////////////////////////////
	//// Variables + Constants                                                //
	///////////////////////////////////////////////////////////////////////////

	private int loadState;
	private boolean bookChangePending;
	private boolean closing;

	/**
	 * Ids not handled below fall through to default and return the factory dialog unchanged. Id
	 * 701 returns a newly built dialog instead.
	 */
	@Override
	protected Dialog createDialog(final int dialogId, Bundle bundle) {
		String emptyMessage;
		AlertDialog dialog;
		// Assumes the factory returns an AlertDialog for every id used here. Any other type throws
		// ClassCastException.
		dialog = (AlertDialog) DialogFactory.create(this, dialogId, bundle);
		emptyMessage = "";
		switch (dialogId) {
		case 300:
			// Ids 300, 302, 500, 501, 605, 607, 608 and 612 read the bundle without a null check,
			// so they need a non-null bundle.
			dialog.setMessage(bundle.getString("message"));
			dialog.setPositiveButton(R.string.alert_dialog_ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialoginterface,
								int i1) {
							openVipPage();
						}
					});
			dialog.setNegativeButton(R.string.alert_dialog_cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialoginterface,
								int i1) {
							// Cancel closes the page only when no book has been parsed. With a
							// parser present the reader stays on the open book.
							if (!hasParser())
								finish();
						}
					});
			break;
		case 301:
			dialog.setPositiveButton(R.string.alert_dialog_ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialoginterface,
								int i1) {
							startLogin();
						}
					});
			dialog.setNegativeButton(R.string.alert_dialog_cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialoginterface,
								int i1) {
							if (!hasParser())
								finish();
						}
					});
			break;
		case 302:
			dialog.setMessage(bundle.getString("message"));
			dialog.setPositiveButton(R.string.alert_dialog_ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialoginterface,
								int i1) {
							// Only an online book with a bound service opens the contents page,
							// and finish() runs either way. parseLong throws NumberFormatException
							// on a non-numeric book id.
							if (bookSource == 1 && onlineReadService != null) {
								Intent intent = new Intent();
								intent.setClass(ReaderPageActivity.this,
										WebBrowserForContents.class);
								intent.putExtra(
										"com.qq.reader.WebContent",
										com.qq.reader.appconfig.ServerUrl.getBookContentsUrl(
												ReaderPageActivity.this,
												Long.parseLong(onlineReadService
														.getOnlineBook().getBookId())));
								intent.setFlags(67108864);
								startActivity(intent);
							}
							finish();
						}
					});
			dialog.setNegativeButton(R.string.alert_dialog_cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialoginterface,
								int i1) {
							if (!hasParser())
								finish();
						}
					});
			break;
		case 303:
			// While the TTS player is visible, the player sets up the dialog itself. Otherwise a
			// null bundle gives an empty message.
			if ((ttsPlayerView == null) || (ttsPlayerView.getVisibility() != View.VISIBLE)) {
				dialog.setMessage(bundle != null ? bundle
						.getString("message") : emptyMessage);
				dialog.setPositiveButton(R.string.alert_dialog_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialoginterface,
									int i1) {
								LoginManager
										.setLoginType(-1);
								startLogin();
							}
						});
				dialog.setNegativeButton(R.string.alert_dialog_cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialoginterface,
									int i1) {
								if (!hasParser())
									finish();
							}
						});
				break;
			}
			ttsPlayerView.showLoginDialog(this, dialog);
			break;
		case 321:
			dialog.setPositiveButton("\u52a0\u5165\u4e66\u67b6",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialoginterface,
								int i1) {
							// Set before the stats and the finish path, so the flag is already
							// true when the page closes.
							addedToShelf = true;
							reportDownloadStat();
							HashMap<String,String> map = new HashMap<String,String>();
							map.put("bid",
									String.valueOf(book.getBookNetId()));
							RDM.stat("event_C15", map,
									getApplicationContext());
							if (dialogId == 321) {
								Map<String, String> mapEvent_B369 = null;
								RDM.stat("event_B369", mapEvent_B369,
										getApplicationContext());
							}
							if (!TextUtils.isEmpty(fromAddFrom)) {
							    map = new HashMap<String,String>();
								map.put("origin", fromAddFrom);
								RDM.stat("event_A156", map,
										getApplicationContext());
							}
							if (!handleDialogCancel(dialogId,
									dialoginterface))
								if (dialogId != 305) {
									finish();
								} else {
									goToMainActivity();
								}
						}
						
					});
			dialog.setNegativeButton(R.string.alert_dialog_cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialoginterface,
								int i1) {
							// For 321, cancel only records stats and leaves closing to
							// handleDialogCancel. Unlike 304 and 305, it never finishes by itself.
							CommStat.report(15, 2);
							RDM.stat("event_C16", null,
									getApplicationContext());
							StatisticsManager.getInstance().commit("event_C16",
									null);
							handleDialogCancel(dialogId,
									dialoginterface);
						}
					});
			// Counted when the dialog is built, not when a button is pressed.
			RDM.stat("event_C6", null, ReaderApplication
					.getApplicationImp());
			break;
		case 306:
			dialog.setPositiveButton(R.string.alert_dialog_ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialoginterface,
								int i1) {
							startLogin();
						}
					});
			dialog.setNegativeButton(R.string.alert_dialog_cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialoginterface,
								int i1) {
							// Stays open when a parser exists. Without one, it closes unless the
							// parser is an online one.
							if (!hasParser())
								if ((fileParser == null)
										|| !(fileParser instanceof BookParser))
									finish();
						}
					});
			break;
		case 307:
			dialog.setPositiveButton(R.string.dialog_drm_font_download_positive_button,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialoginterface,
								int i1) {
							// A new downloader is made per click. When the user is not logged in,
							// the download is deferred to the login callback, which starts it
							// whatever result code arrives. The clicked flag is stored on both
							// paths.
							final com.qq.reader.plugin.DrmFontDownloader downloader = new com.qq.reader.plugin.DrmFontDownloader(
									getApplicationContext(), mHandler);
							if (!LoginManager.isLoggedIn()) {
								setLoginNextTask(new LoginCallback() {
									public void onLoginResult(int i) {
										downloader.startDownload();
									}

								});
								startLogin();
								AppConfig.FontConfig.setFontDownloadClicked(getApplicationContext(), true);
								return;
							}
							downloader.startDownload();
							AppConfig.FontConfig.setFontDownloadClicked(getApplicationContext(), true);
						}
					});

			break;
		// 304 and 305 share handlers. If handleDialogCancel does not take over, 305 returns to the
		// main activity and 304 finishes.
		case 305:
		case 304:
			dialog.setPositiveButton("\u52a0\u5165\u4e66\u67b6",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialoginterface,
								int i1) {
							addedToShelf = true;
							reportDownloadStat();
							HashMap<String, String> mapEvent_C15 = new HashMap<String, String>();
							mapEvent_C15.put("bid",
									String.valueOf(book.getBookNetId()));
							RDM.stat("event_C15", mapEvent_C15,
									getApplicationContext());
							if (dialogId == 321) {
								Map<String, String> mapEvent_B369 = null;
								RDM.stat("event_B369", mapEvent_B369,
										getApplicationContext());
							}
							if (!TextUtils.isEmpty(fromAddFrom)) {
								Map<String,String> mapEvent_A156 = new HashMap<String,String>();
								mapEvent_A156.put("origin", fromAddFrom);
								RDM.stat("event_A156", mapEvent_A156,
										getApplicationContext());
							}
							if (!handleDialogCancel(dialogId,
									dialoginterface))
								if (dialogId != 305) {
									finish();
								} else {
									goToMainActivity();
								}
						}
						
					});
			dialog.setNegativeButton(R.string.alert_dialog_cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialoginterface,
								int i1) {
							CommStat.report(15, 2);
							RDM.stat("event_C16", null,
									getApplicationContext());
							StatisticsManager.getInstance().commit("event_C16",
									null);
							// Unlike 321, cancel here also closes the page unless
							// handleDialogCancel returns true.
							if (handleDialogCancel(dialogId,
									dialoginterface))
								return;
							if (dialogId != 305)
								finish();
							else
								goToMainActivity();
						}
					});
			RDM.stat("event_C6", null, ReaderApplication
					.getApplicationImp());
			break;

		case 400:
			dialog.setNegativeButton(R.string.dialog_change_ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialoginterface,
								int i1) {
							// Order: clear the pending flag, drop chapter and book caches, mark
							// the mark unsynced, clear pagination, then reload the text.
							// currentMark must be non-null. chapterLoading becomes true only if
							// setText does not throw.
							bookChangePending = false;
							com.qq.reader.common.db.handle.MarkDao.getInstance().
									clearChapterCache(currentMark.getId());
							com.qq.reader.common.db.handle.MarkDao.getInstance().
									clearBookCache(currentMark.getBookId(),
											currentMark.getId());
							com.qq.reader.common.db.handle.MarkDao.getInstance().
									setSynced(currentMark.getId(), false);
							format.epub.common.pagination.BasePagination.clearCache(currentMark.getId());
							try {
								pageSwitcher.setText(fileParser);
								chapterLoading = true;
							} catch (UnsupportedEncodingException e) {
								Logger2.error("DIALOG_BOOK_CHANGE",
										"setText:", e);
							}
						}
					});
			break;
		// An unmapped error type falls back to the generic read-failed text. The error record and
		// loadState -1 are set when the dialog is built, before any click.
		case 500: {
			String errorMessage = com.qq.reader.common.exception.ReadErrorMessage
					.getMessage(bundle.getInt("read_error_type"));
			if (errorMessage == null) {
				errorMessage = getString(R.string.dialog_readfailed_msg);
			}
			com.qq.reader.common.exception.ErrorRecord record = new com.qq.reader.common.exception.ErrorRecord();
			record.setMessage(errorMessage).setTime(System.currentTimeMillis())
					.setSource("bookstand_open")
					.setUserId(com.qq.reader.common.login.define.LoginPrefs
							.getUserId(getApplicationContext()))
					.setDetail("").setExtra("");
			com.qq.reader.common.exception.ErrorReporter.getInstance(getApplicationContext())
					.addRecord(record);
			loadState = -1;
			dialog.setMessage(errorMessage);
			dialog.setPositiveButton(R.string.dialog_readfailed_but,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialoginterface,
								int i1) {
							checkExit();
						}
					});
			break;
		}
		case 501:
			dialog.setMessage(bundle.getString("message"));
			dialog.setPositiveButton(R.string.dialog_change_ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialoginterface,
								int i1) {
							checkExit();
						}
					});
			break;
		case 600:
			dialog.setPositiveButton(R.string.dialog_readfailed_but,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialoginterface,
								int i1) {
							finish();
						}
					});
			break;
		case 601:
			dialog.setPositiveButton(R.string.readerpage_ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialoginterface,
								int i1) {
							finish();
						}
					});
			break;
		case 602:
			dialog.setPositiveButton(R.string.alert_dialog_ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialoginterface,
								int i1) {
							// Positive calls finishSelf and negative calls plain finish. The two
							// paths close the page differently.
							ReaderPageActivity.this
									.finishSelf();
						}
					});
			dialog.setNegativeButton(R.string.alert_dialog_cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialoginterface,
								int i1) {
							ReaderPageActivity.this.finish();
						}
					});
			break;
		case 603:
			dialog.setPositiveButton(R.string.readerpage_changeaccount,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialoginterface,
								int i1) {
							// Result 1 reloads the data, 2 and 3 go to checkExit, and any other
							// code leaves the page as it is.
							LoginCallback logincallback = new LoginCallback() {
								public void onLoginResult(int i) {
									switch (i) {
									default:
										return;

									case 1:
										initData(true);
										break;

									case 2:
									case 3:
										checkExit();
										break;
									}
								}
							};
							// The callback is stored before startLogin, so it is already in place
							// when the login result arrives.
							mLoginNextTask = logincallback;
							startLogin();
						}
					});
			break;
		case 604:
			dialog.setPositiveButton(R.string.login_string,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialoginterface,
								int i1) {
							LoginCallback logincallback = new LoginCallback() {
								public void onLoginResult(int i) {
									switch (i) {
									default:
										return;

									case 1:
										initData(true);
										break;

									case 2:
									case 3:
										checkExit();
										break;
									}
								}
							};
							mLoginNextTask = logincallback;
							startLogin();
						}
					});
			dialog.setNegativeButton(R.string.alert_dialog_cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialoginterface,
								int i1) {
							// Cancel keeps the page open only when an online parser is loaded.
							if ((fileParser == null)
									|| !(fileParser instanceof BookParser))
								finish();
						}
					});
			break;
		case 605:
			// The keys come from the public fields. Missing entries read as 0 from the Bundle
			// getters.
			final long bookId = bundle.getLong(cloudSyncBookIdKey);
			final int chapterId = bundle.getInt(cloudSyncChapterIdKey);
			final int offset = bundle.getInt(cloudSyncOffsetKey);
			dialog.setMessage(bundle.getString("message"));
			dialog.setTitle("\u8fdb\u5ea6\u8df3\u8f6c");
			dialog.setPositiveButton(R.string.alert_dialog_cloud_ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialoginterface,
								int i1) {
							// Online books get their saved tag moved to the chapter and offset,
							// taken from the database when no service is bound. A null tag is
							// skipped. Local books jump to the converted position. Any other
							// bookSource does nothing.
							if (bookSource == 1) {
								OnlineTag onlinetag = null;
								if (onlineReadService == null)
									onlinetag = BookDbHandler.getInstance().
											getOnlineTag(String
													.valueOf(bookId));
								else
									onlinetag = onlineReadService.getOnlineBook().getOnlineTag();
								if (onlinetag != null) {
									onlinetag.setChapterId(chapterId);
									onlinetag.setOffset((long) offset);
									onlinetag.setHighlight(false);
									updateOnlineTag(onlinetag);
								}
							
								StringBuilder sbuilder = new StringBuilder();
								sbuilder.append("TYPE_ONLINE  chapter id = ")
										.append(chapterId).append(" /  offset = ")
										.append(offset);
								Logger.d("TPush", sbuilder.toString());
							} else if (bookSource == 0) {
								long l = getPageOffset(chapterId, offset);
								StringBuilder sbuilder = new StringBuilder();
								sbuilder.append("TYPE_LOCAL  chapter id = ")
										.append(chapterId)
										.append(" /  offset = ")
										.append(offset);
								Logger.d("TPush", sbuilder
										.toString());
								Location location = new Location();
								location.setPosition(l);
								if (book != null)
									book.mTurePageCmd = 102;
								jumpToPoint(location, false, true, false);
							}
						}
					});
			dialog.setNegativeButton(R.string.alert_dialog_cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialoginterface,
								int i1) {
						}
					});
			break;
		case 606:
			showBuyDialog(dialog, this);
			break;
		case 607:
			dialog.setMessage(bundle.getString("message"));
			dialog.setPositiveButton(R.string.alert_dialog_ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialoginterface,
								int i1) {
						}
					});
			break;

		case 608:
			dialog.setMessage(bundle.getString("message"));
			dialog.setPositiveButton(R.string.charge,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialoginterface,
								int i1) {
							// Records that the charge was started from this dialog before
							// onChargeClick runs.
							buyAfterRecharge = true;
							onChargeClick();
						}
					});
			dialog.setNegativeButton(R.string.alert_dialog_cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialoginterface,
								int i1) {
						}
					});
			break;

		case 609:
			// When the TTS player is hidden, the factory dialog is returned without buttons.
			if ((ttsPlayerView != null)
					&& (ttsPlayerView.getVisibility() == View.VISIBLE))
				ttsPlayerView.showBuyDialog(dialog, this,
						bundle);
			break;

		case 610:
			showRentDialog(dialog, this);
			break;
		case 612:
			final int changeChapterid = bundle
					.getInt("changeChapterid");
			dialog.setPositiveButton(R.string.alert_dialog_ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialoginterface,
								int i1) {
							clearChapterCache(changeChapterid,
									true);
						}
					});
			break;
		// Java picks a case by its label, not its position, so 701 and 909 below default are still
		// reached.
		default:
			break;

		case 701:
			// A null bundle gives file id "0". A bundle without "fileid" gives null.
			final String bookFileId;
			if (bundle == null) {
				bookFileId = "0";
			} else {
				bookFileId = bundle.getString("fileid");
			}
			// Replaces the factory dialog entirely, so nothing set on it earlier carries over.
			dialog = new com.qq.reader.view.AlertDialog.AlertDialogBuilder(
					this)
					.setIcon(R.drawable.alert_dialog_icon)
					.setTitle(R.string.readerpage_download_complete_title)
					.setMessage(R.string.readerpage_download_complete_msg)
					.setPositiveButton(R.string.readerpage_download_complete_positive,
							new android.content.DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialoginterface,
										int i) {
									// finish() only requests the close, so openLocalBook still
									// runs afterwards. OK and cancel take the same path.
									finish();
									openLocalBook(bookFileId);
								}
							}).setOnCancelListener(new DialogInterface.OnCancelListener() {
						public void onCancel(
								DialogInterface dialoginterface) {
							finish();
							openLocalBook(bookFileId);
						}
					}).create();
			break;

		case 909:
			setupNotifyDialog(dialog);
			break;
		}

		return ((Dialog) (dialog));
	}


	public IBook.BookCallback bookInfo;
	private DownloadPopup downloadPopup;
	private int payPageState;
	private boolean chapterLoaded;
	private WebDialog webCallbackView;
	private int advPosition;
	private int noteDisplayMode;
	private boolean menuClosedByPay;
	private boolean chapterChangeDialogShown;
	boolean pendingBookSwitch;

	/**
	 * The positive button stores the push refusal in AppConfig before dismissing. The negative
	 * button only dismisses.
	 */
	private void setupNotifyDialog(AlertDialog dialog) {
		dialog.setPositiveButton("不再接收", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
				AppConfig.PushConfig.setPushRefused(true);
				dialogInterface.dismiss();
			}
		});
		dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
				dialogInterface.dismiss();
			}
		});
	}

	/**
	 * Only dialog 321 is handled. Any other id returns false so the caller can fall back to its
	 * own handling.
	 */
	private boolean handleDialogCancel(int dialogId, DialogInterface dialog) {
		boolean hasHandle = false;
		switch (dialogId) {
		case 321:
			hasHandle = true;
			dialog.dismiss();
			// The result callback fires at most once. It is cleared even when it was null, so a
			// repeated cancel does nothing.
			if (resultCallback != null)
				resultCallback.onAction();
			resultCallback = null;
			break;
		}
		return hasHandle;
	}

	/**
	 * Replaces any earlier callback. It is consumed by the first cancel of dialog 321.
	 */
	public void setResultCallback(ReaderCallbacks.ActionCallback callback) {
		this.resultCallback = callback;
	}

	/** Runs once when dialog 321 is cancelled (set by the end page and the share menu). */
	private ReaderCallbacks.ActionCallback resultCallback;

	/**
	 * Nothing happens when either mark is missing. The stored mark's id is used as a file path.
	 */
	private void openLocalBook(String key) {
		Mark mark = MarkDao.getInstance().getMarkByKey(key);
		if (mark != null) {
			String id = mark.getId();
			File file = new File(id);
			Mark targetMark = pageSwitcher.getBookCore().getMark(1);
			if (targetMark != null) {
				targetMark.setId(id);
				targetMark.setBookName(mark.getBookName());
				// The current mark is rewritten and saved before any jump, even when the file is
				// then not opened.
				MarkDao.getInstance().saveMark(targetMark, true);
				// Opens the book only if the file is still on disk and the mark type is not 4.
				if (file.exists() && 4 != mark.getType()) {
					Bundle extras = new Bundle();
					extras.putString("filepath", mark.getId());
					extras.putString("filename", mark.getBookName());
					extras.putString("fileauthor", mark.getAuthor());
					extras.putInt("fileencode", mark.getEncoding());
					Intent intent = new Intent();
					intent.putExtras(extras);
					ReaderJump.openLocalBook(intent, this);
				}
			}
		}
	}

	@Override
	protected void onFragmentDialgoCancel(DialogInterface dialog) {
		checkExit();
	}

	@Override
	protected boolean handleMessageImp(Message msg) {
		// The extra callback sees every message before the switch, and its return value is
		// ignored. The switch below still runs.
		if (extraMessageCallback != null) {
			extraMessageCallback.handleMessage(msg);
		}
		switch (msg.what) {
			case 1110:
				return handleOnlineChapter((OnlineTag) msg.obj);
			case 1111: {
				// Chapter messages are consumed and ignored unless isChapterFree returns true.
				if (!isChapterFree()) {
					return true;
				}
				hidePageSwitcher();
				ReadOnline.ReadOnlineResult readOnlineResult = (ReadOnline.ReadOnlineResult) msg.obj;
				int nextChapterId = onlineReadService.getOnlineTag().getNextChapterId();
				PageIndex pageIndex = pageSwitcher.getBookCore().getPayPageManager().getPayPageInfo().getPageIndex();
				PayPageManager payPageManager = pageSwitcher.getBookCore().getPayPageManager();
				int pageType = payPageManager.getPageType();
				ReadOnline.ReadOnlineResult lastResult = payPageManager.getPayPageInfo().getReadOnlineResult();
				// Keeps the previous result only when it was an auto-pay result on page type 1003.
				// Its tip is cleared so the retry page shows no stale tip text.
				if ((lastResult != null ? lastResult.isAutoPay() : false) && pageType == 1003) {
					lastResult.setTipText("");
					updatePayPage(1001, nextChapterId, "", -1, getString(com.ixlefen.fangtang.R.string.paypage_reget),
							readOnlineResult.getMessage(), pageIndex, "", lastResult);
				} else {
					updatePayPage(1001, nextChapterId, "", -1, getString(com.ixlefen.fangtang.R.string.paypage_reget),
							readOnlineResult.getMessage(), pageIndex, "", null);
				}
				// Code -1 is handled as a login problem. An expired login is logged out and shown
				// the login page; an invalid one gets the retry page; otherwise the login is
				// refreshed in place.
				if (readOnlineResult != null && readOnlineResult.getCode() == -1) {
					if (LoginManager.isLoggedIn()) {
						new Bundle().putString("message", readOnlineResult.getMessage());
						LoginUser loginUser = LoginManager.getLoginUser();
						if (loginUser != null) {
							if (loginUser.isExpired()) {
								LoginManager.logout(-1);
								updatePayPage(1005, nextChapterId, "", -1, getPayPageLoginText(),
										readOnlineResult.getMessage(), PageIndex.next, "", readOnlineResult);
							} else if (loginUser.isInvalid()) {
								updatePayPage(1001, nextChapterId, "", -1,
										getString(com.ixlefen.fangtang.R.string.paypage_reget),
										readOnlineResult.getMessage(), pageIndex, "", null);
							} else {
								LoginRefresher.refreshLogin(ReaderApplication.getApplicationImp(),
										loginUser.getLoginType(), true, false, true);
							}
						}
						// The pay page state is set to 3 only when the top page is a pay page.
						if (pageSwitcher.getTopPage().isPayPage()) {
							pageSwitcher.getBookCore().setPageState(3);
						}
					} else {
						DensityUtil.reportNeedLogin();
						updatePayPage(1005, nextChapterId, "", -1, getPayPageLoginText(),
								getString(com.ixlefen.fangtang.R.string.paypage_tip_needlogin), PageIndex.next, "",
								readOnlineResult);
					}
				} else if (pageSwitcher.getTopPage().isPayPage()) {
					pageSwitcher.getBookCore().setPageState(3);
				}
				return true;
			}
			case 1112: {
				if (!isChapterFree()) {
					return true;
				}
				hidePageSwitcher();
				ReadOnline.ReadOnlineResult readOnlineResult = (ReadOnline.ReadOnlineResult) msg.obj;
				int nextChapterId = onlineReadService.getOnlineTag().getNextChapterId();
				String payInfo = readOnlineResult.getPayInfo();
				// The pay info is stored on the tag first so later loads of this chapter can reuse
				// it.
				onlineReadService.getOnlineTag().setPayInfo(payInfo);
				// The read-aloud panel, when shown, offers the chapter it asked for itself.
				if (ttsPlayerView != null && ttsPlayerView.getVisibility() == View.VISIBLE) {
					LocalBroadcastManager.getInstance(this).sendBroadcast(
							new Intent(AudioBookActions.TTS_CHAPTER_DOWNLOAD).putExtra("onlinetag", readOnlineResult));
				}
				PageIndex pageIndex = pageSwitcher.getBookCore().getPayPageManager().getPayPageInfo().getPageIndex();
				if (LoginManager.isLoggedIn()) {
					new Bundle().putString("message", readOnlineResult.getMessage());
					// arg1 == -5 shows the open-VIP page (1006) instead of a purchase page.
					if (msg.arg1 == -5) {
						updatePayPage(1006, nextChapterId, "", -1, getString(com.ixlefen.fangtang.R.string.paypage_openvip),
								readOnlineResult.getMessage(), pageIndex, payInfo, readOnlineResult);
					} else {
						// The purchase URL is the server URL followed by "&" and the common
						// request parameters.
						String payUrl = readOnlineResult.getPayUrl() + "&"
								+ UrlParams.getCommonParams(getApplicationContext());
						boolean wholeBookPay = readOnlineResult.isWholeBookPay();
						String tip = readOnlineResult.getTip();
						if (!TextUtils.isEmpty(tip)) {
							showToast(tip);
						}
						payPageState = readOnlineResult.getPayState();
						int subscriptionFlag = chapterInfo != null && chapterInfo.getResult().isSubscription() ? 1 : 0;
						String chargeText = getString(com.ixlefen.fangtang.R.string.paypage_charge);
						String tipText = getString(com.ixlefen.fangtang.R.string.paypage_tip_needpurchase);
						String buttonText;
						// Button text depends on two flags. Subscription books use the
						// subscription texts. Otherwise a whole-book result shows the chapter-pay
						// text or the pay-all text, depending on isChapterPay, and any other
						// result shows the plain charge text.
						if (subscriptionFlag != 0) {
							buttonText = wholeBookPay
									? getString(com.ixlefen.fangtang.R.string.paypage_pay_all_subscription)
									: getString(com.ixlefen.fangtang.R.string.paypage_charge_subscription);
							tipText = getString(com.ixlefen.fangtang.R.string.paypage_tip_needpurchase_subscription);
						} else {
							buttonText = wholeBookPay ? readOnlineResult.isChapterPay()
									? getString(com.ixlefen.fangtang.R.string.paypage_pay_chapter)
									: getString(com.ixlefen.fangtang.R.string.paypage_pay_all) : chargeText;
						}
						RDM.stat(readOnlineResult.isChapterPay() ? "event_C327" : "event_C328", null,
								ReaderApplication.getApplicationImp());
						// The gifts the answer offers a new user join those the presenter holds.
						for (RookieGift offered : readOnlineResult.getRookieGifts()) {
							RookiePresenter.getInstance().addGift(offered);
						}
						// For a rookie user with a matching "p5" gift, the gift text overrides the
						// button text chosen above.
						if (RookiePresenter.getInstance().isRookie()
								&& RookiePresenter.getInstance().findGift("p5", book.getBookNetId(), wholeBookPay, -1L,
										chapterInfo != null
												&& chapterInfo.getResult().getOnlineBookInfo().isDiscountBook()) != null) {
							buttonText = getString(com.ixlefen.fangtang.R.string.rookie_paypage_hide_gift);
							RDM.stat("event_Z558", null, ReaderApplication.getApplicationImp());
						}
						// Non-whole-book results use page type 1009 and whole-book results use
						// 1003. arg2 is passed through unchanged.
						if (!wholeBookPay) {
							updatePayPage(1009, nextChapterId, payUrl, msg.arg2, buttonText, tipText, pageIndex, payInfo,
									readOnlineResult);
						} else {
							updatePayPage(1003, nextChapterId, payUrl, msg.arg2, buttonText, tipText, pageIndex, payInfo,
									readOnlineResult);
						}
					}
					DensityUtil.reportPayResult(readOnlineResult, msg.arg1);
					break;
				}
				// Reached only when not logged in: the pay page turns into the login page (1005).
				updatePayPage(1005, nextChapterId, "", -1, getPayPageLoginText(),
						getResources().getString(com.ixlefen.fangtang.R.string.paypage_tip_needlogin), pageIndex, payInfo,
						null);
				DensityUtil.reportNeedLogin();
				break;
			}
			case 1114:
				// Only 0 and 1 are accepted as orientations. Other values are dropped.
				if (msg.arg1 != 0 && msg.arg1 != 1) {
					break;
				}
				setScreenOrientation(msg.arg1);
				break;
			case 1115:
				handleFocusChanged();
				reportDailyUsage();
				break;
			case 1116:
				// A failed cancel is ignored so that the page refresh below still runs.
				try {
					if (loadingDialog != null && loadingDialog.isShowing()) {
						loadingDialog.cancel();
					}
				} catch (Exception e) {
				}
				pageSwitcher.refreshPage();
				pageSwitcher.resetPageLayout();
				pageSwitcher.getTopPage().invalidate();
				break;
			case 1117: {
				try {
					if (loadingDialog != null && loadingDialog.isShowing()) {
						loadingDialog.cancel();
					}
				} catch (Exception e) {
				}
				autoBuyEnabled = false;
				Bundle bundle = new Bundle();
				// Error 1010 is passed to dialog 500 under "read_error_type". Auto-buy is switched
				// off first so it does not start again behind the dialog.
				errorCode = 1010;
				bundle.putInt("read_error_type", errorCode);
				Logger2.log("ReaderPage", "DIALOG_READ_FAILED111111");
				showFragmentDialog(500, bundle);
				break;
			}
			case 1119:
				pageSwitcher.getTopPage().invalidate();
				break;
			case 1120:
				showFragmentDialog(601);
				return true;
			case 1121:
				showFragmentDialog(600);
				return true;
			case 1122:
				showFragmentDialog(603);
				return true;
			case 1123:
				showFragmentDialog(602);
				return true;
			case 1124:
				showFragmentDialog(604);
				return true;
			case 1127:
				refreshReadMenu();
				break;
			case 1128:
				onTxtDataFinished();
				break;
			case 1129: {
				PageIndex pageIndex = (PageIndex) msg.obj;
				prepareChapterState(null, msg.arg1, pageIndex, msg.arg2);
				break;
			}
			case 1130: {
				DownloadBookTask task = (DownloadBookTask) msg.obj;
				if (task != null) {
					switch (task.getState()) {
						case DeactivePrepared:
						case DeactiveStarted:
							updatePayPage(1001, -1, "", 10000, getString(com.ixlefen.fangtang.R.string.paypage_reget), "",
									PageIndex.current, "", null);
							break;
						case Paused:
						case Failed:
							updatePayPage(1000, -1, "", 10000,
									getResources().getString(com.ixlefen.fangtang.R.string.downloading_epub), "",
									PageIndex.current, currentMark.getBookShortName(), null);
							break;
						case InstallCompleted:
						case Installing:
							if (!new File(task.getFilePath()).exists()) {
								updatePayPage(1000, -1, "", 10000,
										getResources().getString(com.ixlefen.fangtang.R.string.downloading_epub), "",
										PageIndex.current, currentMark.getBookShortName(), null);
							}
							break;
						case Prepared:
						case Started:
							updatePayPage(1000, -1, "", 10000,
									getResources().getString(com.ixlefen.fangtang.R.string.downloading_epub), "",
									PageIndex.current, currentMark.getBookShortName(), null);
							break;
						default:
							break;
					}
				}
				break;
			}
			case 1131:
				if (currentMark != null) {
					updatePayPage(1000, -1, "", 10000,
							getResources().getString(com.ixlefen.fangtang.R.string.paypage_loading), "",
							PageIndex.current, currentMark.getBookShortName(), null);
				}
				break;
			case 1200: {
				if (book != null) {
					// The turn command is set before the chapter jump so the book core sees it
					// during the jump. After the jump the page is refreshed, its layout reset and
					// the top page redrawn, in that order.
					book.mTurePageCmd = 102;
				}
				pageSwitcher.getBookCore().gotoPreviousChapter();
				pageSwitcher.refreshPage();
				pageSwitcher.resetPageLayout();
				pageSwitcher.getTopPage().invalidate();
				break;
			}
			case 1201: {
				RDM.stat("event_B14", null, this);
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), PlugInFontsActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("fromActivity", 10);
				bundle.putString("PLUGIN_TYPE", "2");
				intent.putExtras(bundle);
				// The chosen font comes back as an activity result with request code 11001.
				startActivityForResult(intent, 11001);
				break;
			}
			case 1202:
				return true;
			case 1203: {
				// If the wait dialog could not be dismissed, the message is consumed and nothing
				// is downloaded.
				if (!dismissWaitDialog()) {
					return true;
				}
				BookDownloadInfo downloadInfo = (BookDownloadInfo) msg.obj;
				if (onlineReadService != null) {
					OnlineTag tag = onlineReadService.getOnlineTag();
					tag.setDownloadUrl(downloadInfo.getDownloadUrl());
					// Subscription books open the batch chapter download screen instead of
					// starting a whole-book download.
					if ((chapterInfo != null && chapterInfo.getResult().isSubscription() ? 1 : 0) != 0) {
						Intent intent = new Intent();
						tag.setBookForm(chapterInfo.getResult().getDownloadBookForm());
						tag.setBatchDownload(true);
						intent.putExtra("com.qq.reader.OnlineTag", tag);
						intent.setClass(getApplicationContext(), ChapterBatDownloadActivity.class);
						startActivityForResult(intent, 11008);
						RDM.stat("event_B57", null, getApplicationContext());
						StatisticsManager.getInstance().commit("event_B57", null);
						CommStat.report(56, 1);
						break;
					}
					// The download is started only when the result belongs to the book in the
					// current tag. A late result for another book is dropped.
					if (TextUtils.equals(tag.getBookId(), downloadInfo.getBookId())) {
						try {
							// Download type 5 is also saved as a limit-free book before the
							// download starts.
							if (downloadInfo.getDownloadType() == 5) {
								LimitFreeBookInfo limitFreeBook = new LimitFreeBookInfo(tag.getBookId());
								limitFreeBook.setDownloadType(downloadInfo.getDownloadType());
								limitFreeBook.setDownloadExtra(downloadInfo.getDownloadExtra());
								new AddLimitFreeBook2DBTask(limitFreeBook).execute();
							}
							// A non-numeric book id throws here; it is logged and no download
							// starts.
							long bookId = Long.parseLong(tag.getBookId());
							JSDownLoad.downLoadBook(new DownloadBookTask(bookId, tag.getBookName(), tag.getAuthor(),
									tag.getCoverUrl(), tag.getFileFormat(), tag.getChapterCount(), tag.getDrmFlag(),
									tag.getBookVersion(), -1L),
									(DownloadTaskManager) DownloadTaskRegistry.getManager(1001), this, true);
						} catch (NumberFormatException e) {
							Logger2.log("ONLINE", "downLoadWholeBook NumberFormatException : " + e.toString());
						}
					}
					break;
				}
				// Reached only without an online service. Local-source books download through the
				// current mark.
				if (bookSource == 0) {
					currentMark.setDownloadUrl(downloadInfo.getDownloadUrl());
					downLoadHardCoverBook(currentMark);
				}
				break;
			}
			case 1204:
				if (!dismissWaitDialog()) {
					return true;
				}
				ReaderToast.makeText(getApplicationContext(), getString(com.ixlefen.fangtang.R.string.download_faile), 0)
						.show();
				break;
			case 1205:
				if (!dismissWaitDialog()) {
					return true;
				}
				showFragmentDialog(606);
				break;
			case 1206:
				EpubSettings.apply(msg.arg1);
				break;
			case 1207: {
				if (!isChapterFree()) {
					return true;
				}
				hidePageSwitcher();
				int errorType = msg.arg1;
				if (errorType == -3) {
					onlineReadService.getOnlineTag().setLoginState(1);
					pageSwitcher.setNeedRefresh(true);
					showRecommendPage(true);
				} else if (errorType == -11) {
					showRecommendPage(false);
					// The hasMessages check keeps a single 1248 in the queue when several -11
					// errors arrive.
					if (mHandler != null && !mHandler.hasMessages(1248)) {
						mHandler.sendEmptyMessage(1248);
					}
				}
				// The first argument is false only for error -3.
				loadBookChapter(errorType != -3, true);
				break;
			}
			case 1208:
				try {
					// Errors from a wrong payload or a missing ad view are swallowed so the ad is
					// simply not shown.
					AdvItem adv = (AdvItem) msg.obj;
					advertisementView.setAdv(adv);
					advertisementView.setVisibility(View.VISIBLE);
					break;
				} catch (Exception e) {
					break;
				}
			case 1209:
				// The view keeps its layout space when
				// hidden.
				if (advertisementView.getVisibility() == View.VISIBLE) {
					advertisementView.setVisibility(View.INVISIBLE);
				}
				break;
			case 1210:
				pageSwitcher.refreshPage();
				pageSwitcher.getTopPage().invalidate();
				break;
			case 1211:
				return true;
			case 1212: {
				PayPageManager.PayPageInfo payInfo = (PayPageManager.PayPageInfo) msg.obj;
				if (payInfo != null && onlineReadService != null) {
					// An open menu is closed, and menuClosedByPay records that the pay action
					// closed it.
					if (getToolDialog().isShowing()) {
						menuClosedByPay = true;
						hideAllPanels();
					}
					ReadOnline.ReadOnlineResult result = payInfo.getReadOnlineResult();
					boolean chapterPay = false;
					if (result != null) {
						chapterPay = result.isChapterPay();
					}
					PayPageManager.PayPageInfo currentPayInfo = pageSwitcher.getBookCore().getPayPageManager()
							.getPayPageInfo();
					int chapterId = currentPayInfo.getChapterId();
					// arg1 == 100 reloads the chapter. Auto-buy is marked in progress unless arg2
					// is also 100.
					if (msg.arg1 == 100) {
						OnlineTag tag = onlineReadService.getOnlineTag();
						tag.setCurChapterId(chapterId);
						if (msg.arg2 != 100) {
							autoBuyInProgress = true;
						}
						loadOnlineChapter(tag, chapterId);
						break;
					}
					// arg1 == 101 reloads the chapter with auto-buy off and a loading text on the
					// button.
					if (msg.arg1 == 101) {
						OnlineTag tag = onlineReadService.getOnlineTag();
						tag.setCurChapterId(chapterId);
						autoBuyInProgress = false;
						currentPayInfo.setButtonText(getString(com.ixlefen.fangtang.R.string.paypage_loading));
						loadOnlineChapter(tag, chapterId);
						break;
					}
					// The buying flag and auto-buy state are set only for the duration of
					// loadOnlineChapter, then reset right after it returns.
					if (chapterPay) {
						OnlineTag tag = onlineReadService.getOnlineTag();
						tag.setBuying(true);
						tag.setCurChapterId(chapterId);
						autoBuyInProgress = true;
						loadOnlineChapter(tag, chapterId);
						currentPayInfo.setButtonText(getString(com.ixlefen.fangtang.R.string.paypage_buying));
						onlineReadService.getOnlineTag().setBuying(false);
						autoBuyInProgress = false;
						RDM.stat("event_B125", null, ReaderApplication.getApplicationImp());
						break;
					}
					// Any other case buys the whole book. The result comes back through this
					// activity's PurchaseCallback methods, while the page shows the buying text
					// meanwhile.
					PurchaseTask purchaseTask = new PurchaseTask(getApplicationContext(),
							onlineReadService.getOnlineTag().getBookId());
					purchaseTask.setType(1);
					purchaseTask.setCallback(this);
					purchaseTask.start();
					String buyingText = getString(com.ixlefen.fangtang.R.string.paypage_buying);
					updatePayPage(1000, chapterId, "", 0, buyingText, "", PageIndex.current, "", result);
					currentPayInfo.setButtonText(buyingText);
					RDM.stat("event_B126", null, ReaderApplication.getApplicationImp());
				}
				break;
			}
			case 1213:
				((SensorManager) getSystemService("sensor")).unregisterListener(this, sensor);
				sensor = null;
				if (!isFinishing() && !AppConstants.isLock && coverImage == null) {
					dismissPopups();
					ShareDialogManager guide = createSensorGuide();
					// The guide flag is cleared only when the guide was actually shown. Without
					// window focus it may still show later.
					if (!isFinishing() && hasWindowFocus) {
						guide.show();
						AppConfig.GuideConfig.setShakeGuideEnabled(getApplicationContext(), false);
					}
				}
				break;
			case 1214:
				applyOnlineTag((OnlineTag) msg.obj);
				pageSwitcher.resetPageLayout();
				break;
			case 1215:
				refreshReadingState();
				break;
			case 1216: {
				if (book != null) {
					book.mTurePageCmd = 102;
				}
				pageSwitcher.getBookCore().relayout();
				pageSwitcher.refreshPage();
				pageSwitcher.resetPageLayout();
				pageSwitcher.getTopPage().invalidate();
				break;
			}
			case 1218: {
				Map<String, String> map = new HashMap<>();
				map.put("bid", String.valueOf(book.getBookNetId()));
				RDM.stat("event_B144", map, ReaderApplication.getApplicationImp());
				PurchaseResult purchaseResult = (PurchaseResult) msg.obj;
				// A status of 1 is handled even when the buying progress cannot be dismissed. Any
				// other status needs the progress dismissed first, or the message is consumed.
				if (purchaseResult.getStatus() == 1 || dismissBuyingProgress()) {
					onBuyResult(purchaseResult);
					// Online books continue with the next chapter unless the pay page state is
					// 999.
					if (bookSource == 1 && pageSwitcher.getBookCore().getPayPageManager().getPageState() != 999) {
						loadOnlineChapter(onlineReadService.getOnlineTag(),
								onlineReadService.getOnlineTag().getNextChapterId());
					}
					break;
				}
				return true;
			}
			case 1219: {
				PurchaseResult purchaseResult = (PurchaseResult) msg.obj;
				if (purchaseResult.getStatus() == 1) {
					int nextChapterId = onlineReadService.getOnlineTag().getNextChapterId();
					int subscriptionFlag;
					if (chapterInfo != null && chapterInfo.getResult().isSubscription()) {
						subscriptionFlag = 1;
					} else {
						subscriptionFlag = 0;
					}
					String chargeText = subscriptionFlag != 0
							? getString(com.ixlefen.fangtang.R.string.paypage_charge_subscription)
							: getString(com.ixlefen.fangtang.R.string.paypage_charge);
					String tipText = subscriptionFlag != 0
							? getString(com.ixlefen.fangtang.R.string.paypage_tip_needpurchase_subscription)
							: getString(com.ixlefen.fangtang.R.string.paypage_tip_needpurchase);
					PageIndex pageIndex = pageSwitcher.getBookCore().getPayPageManager().getPayPageInfo().getPageIndex();
					ReadOnline.ReadOnlineResult result = pageSwitcher.getBookCore().getPayPageManager().getPayPageInfo()
							.getReadOnlineResult();
					// Error -6 with status 1 goes back to the charge page (1009) instead of the
					// repay page.
					if (purchaseResult.getErrorCode() == -6) {
						updatePayPage(1009, nextChapterId, "", 0, chargeText, tipText, pageIndex, "", result);
						break;
					}
					if (result != null) {
						result.setTipText("");
					}
					updatePayPage(1001, nextChapterId, "", -1, getString(com.ixlefen.fangtang.R.string.paypage_repay),
							"购买失败", pageIndex, "", result);
					break;
				}
				if (!dismissBuyingProgress()) {
					return true;
				}
				int resultCode = purchaseResult.getErrorCode();
				Bundle bundle = new Bundle();
				bundle.putString("message", purchaseResult.getMessage());
				// Error -2 is treated as a login problem. An expired login is reset and an invalid
				// one shows dialog 607 with a retry message. Otherwise the login is refreshed and
				// no dialog is shown.
				if (resultCode == -2) {
					LoginUser loginUser = LoginManager.getLoginUser();
					if (loginUser != null) {
						if (loginUser.isExpired()) {
							LoginManager.logout(-1);
							bundle.putString("message", "支付出现问题，请重试");
							showFragmentDialog(607, bundle);
							break;
						}
						if (loginUser.isInvalid()) {
							bundle.putString("message", "支付出现问题，请重试");
							showFragmentDialog(607, bundle);
							break;
						}
						LoginRefresher.refreshLogin(ReaderApplication.getApplicationImp(), loginUser.getLoginType(), true,
								false, true);
					}
					break;
				}
				if (resultCode == -6) {
					showFragmentDialog(608, bundle);
					break;
				}
				showFragmentDialog(607, bundle);
				break;
			}
			case 1221: {
				// The late-chapter guide shows only for online books at chapter 10 or later, with
				// network available, and only once. It never shows over an open panel, while
				// locked, or while the cover image exists.
				if (activePanel != null && activePanel.isShowing() || isFinishing() || bookSource != 1
						|| onlineReadService.getOnlineTag().getCurChapterId() < 10
						|| !NetworkChecker.isNetworkAvailable(this)
						|| AppConfig.GuideConfig.isLateChapterGuideShown(this) || AppConstants.isLock
						|| coverImage != null) {
					break;
				}
				dismissPopups();
				ReaderTextPageView.cancelSelection();
				ShareDialogManager guide = createLateChapterGuide();
				if (!isFinishing() && hasWindowFocus) {
					guide.show();
					AppConfig.GuideConfig.setLateChapterGuideShown(this);
				}
				break;
			}
			case 1222: {
				// The early-chapter guide mirrors the late one for chapters up to 5, but needs no
				// network.
				if (activePanel != null && activePanel.isShowing() || isFinishing() || bookSource != 1
						|| onlineReadService.getOnlineTag().getCurChapterId() > 5
						|| AppConfig.GuideConfig.isEarlyChapterGuideShown(this) || AppConstants.isLock
						|| coverImage != null) {
					break;
				}
				dismissPopups();
				ReaderTextPageView.cancelSelection();
				ShareDialogManager guide = createEarlyChapterGuide();
				if (!isFinishing() && hasWindowFocus) {
					guide.show();
					AppConfig.GuideConfig.setEarlyChapterGuideShown(this);
				}
				break;
			}
			case 1224: {
				dismissLoadingPopup();
				autoBuyEnabled = true;
				initData(true);
				break;
			}
			case 1225: {
				dismissLoadingPopup();
				errorCode = -1;
				Bundle bundle = new Bundle();
				bundle.putInt("read_error_type", errorCode);
				showFragmentDialog(500, bundle);
				break;
			}
			case 1228: {
				DrmFontDownloader downloader = new DrmFontDownloader(getApplicationContext(), mHandler);
				// A needed plugin download starts only when allowed by config and when logged in.
				// If it is not allowed, dialog 307 is shown.
				if (downloader.needDownload()) {
					if (!AppConfig.PluginConfig.isPluginDownloadAllowed(getApplicationContext())) {
						showFragmentDialog(307);
						break;
					}
					if (LoginManager.isLoggedIn()) {
						downloader.startDownload();
					}
				}
				break;
			}
			case 1229:
				if (msg.obj != null) {
					try {
						String url = (String) msg.obj;
						jsBridgeDialog = new WebDialog(this, 0);
						jsBridgeDialog.load(url, mHandler);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			case 1231: {
				// Vote info is requested lazily. While bookInfo is still null, the page below
				// opens without the capability check.
				if (bookInfo == null) {
					checkBookVoteStatus();
				}
				// arg1 1 opens page 0 and arg1 2 opens page 1; any other value opens page 2. The
				// raw arg1 is reported as "origin".
				if (msg.arg1 == 1) {
					if (bookInfo != null && !bookInfo.canReward()) {
						showToast(getString(com.ixlefen.fangtang.R.string.not_support_reward));
					} else {
						openVotePage(0, msg.arg2);
					}
				} else if (msg.arg1 == 2) {
					if (bookInfo != null && !bookInfo.canRecommend()) {
						showToast(getString(com.ixlefen.fangtang.R.string.not_support_recommend));
					} else {
						openVotePage(1, msg.arg2);
					}
				} else if (bookInfo != null && !bookInfo.canVoteMonth()) {
					showToast(getString(com.ixlefen.fangtang.R.string.not_support_month));
				} else {
					openVotePage(2, msg.arg2);
				}
				Map<String, String> map = new HashMap<>();
				map.put("origin", Integer.toString(msg.arg1));
				RDM.stat("event_Z125", map, this);
				break;
			}
			case 1232:
				if (onlineReadService != null) {
					OnlineTag tag = onlineReadService.getOnlineTag();
					int curChapterId = tag.getCurChapterId();
					// The bookmark is saved for the current chapter. Message 102 then goes to the
					// page switcher.
					MarkDao.getInstance().addBookmark(tag.getBookName(), tag.getBookId(), curChapterId,
							getChapterTitle(curChapterId), false, mHandler);
					msg = Message.obtain();
					msg.what = 102;
					pageSwitcher.postPageMessage(msg);
				}
				break;
			case 1233:
				reloadCurrentPage(true, false);
				break;
			case 1234:
				recordReadTime((long) msg.arg1);
				break;
			case 1235: {
				dismissLoadingPopup();
				// The activity finishes before opening the downloaded book. Only a DownloadMark is
				// opened.
				finish();
				Mark mark = (Mark) msg.obj;
				if (mark instanceof DownloadMark) {
					ReaderJump.openDownloadedBook(this, (DownloadMark) mark);
				}
				break;
			}
			case 1236: {
				int headerState = msg.arg1;
				if (bookSource == 1 && pageHeader != null) {
					// Only online books react. State 2 hides the header; any
					// other state shows it.
					if (headerState == 2) {
						pageHeader.setVisibility(View.GONE);
						break;
					}
					pageHeader.setVisibility(View.VISIBLE);
				}
				break;
			}
			case 1240:
				reloadBook(msg.arg1 == 1);
				break;
			case 1241:
				if (onlineReadService != null && onlineReadService.getOnlineTag() != null) {
					int curChapterId = onlineReadService.getOnlineTag().getCurChapterId();
					// Progress is applied only for the chapter being read. Updates for other
					// chapters are dropped.
					if (msg.arg1 == curChapterId) {
						pageSwitcher.getTopPage().getPageLoader().setDownloadProgress(msg.arg2);
					}
				}
				break;
			case 1243: {
				showBookEndPage();
				return true;
			}
			case 1244:
				if (pageSwitcher.isScrollTipPending()) {
					getScrollTipDialog().show();
					pageSwitcher.setScrollTipPending(false);
					pageSwitcher.stopScroll();
				}
				return true;
			case 1245:
				ReadPageDialogHelper.check(getHandler(), this);
				return true;
			case 1246: {
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.cancel();
				}
				OnlineTag tag = new OnlineTag(String.valueOf(currentMark.getBookId()), "", 0L);
				// An existing loader task is reused; only its handler and listener are replaced.
				if (chapterLoader == null) {
					chapterLoader = new ChapterLoaderTask(getApplicationContext(), tag);
				}
				chapterLoader.setHandler(mHandler);
				chapterLoader.setListener(new ProtocolTaskListener() {
					@Override
					public void onConnectionRecieveData(ReaderProtocolTask task, String data, long length) {
						// Data arrives off the UI thread, so the dialog is posted to mHandler.
						// Connection errors are ignored.
						if (ReaderPageActivity.this.mHandler != null) {
							ReaderPageActivity.this.mHandler.post(new Runnable() {
								@Override
								public void run() {
									ReaderPageActivity.this.showFragmentDialog(606);
								}
							});
						}
					}

					@Override
					public void onConnectionError(ReaderProtocolTask task, Exception e) {
					}
				});
				return true;
			}
			case 1247:
				pageFooter.onPageChanged(pageSwitcher.getBookCore());
				break;
			case 1248:
				if (chapterInfo != null) {
					chapterInfo.loadChapterInfo(mHandler);
				}
				return true;
			case 1249:
				// The redraw is skipped while a page animation runs so the animation is not
				// disturbed.
				if (!pageSwitcher.getTopPage().getAnimationProvider().isRunning()) {
					pageSwitcher.refreshPage();
					pageSwitcher.getTopPage().invalidate();
				}
				return true;
			case 1250: {
				ImageLoader.getInstance(this).loadImage(DensityUtil.getBookCoverUrl(book.getBookNetId()), new SimpleTarget() {
					@Override
					public void onResourceReady(Object resource, GlideAnimation animation) {
						if (resource instanceof GlideBitmapDrawable) {
							GlideBitmapDrawable drawable = (GlideBitmapDrawable) resource;
							// The cover is applied only if the book has no head page bitmap yet,
							// so the first loaded bitmap wins.
							if (ReaderPageActivity.this.book != null
									&& ReaderPageActivity.this.book.getHeadPageBitmap() == null) {
								ReaderPageActivity.this.book.setHeadPageBitmap(drawable.getBitmap());
								Message refreshMessage = Message.obtain();
								refreshMessage.what = 1250;
								refreshMessage.obj = new Runnable() {
									@Override
									public void run() {
										// The cached page for PageIndex.previous is cleared when
										// the scroll state is 2, otherwise the page for
										// PageIndex.current, so the cover is redrawn.
										if (ReaderPageActivity.this.pageSwitcher.getScorllState() == 2) {
											ReaderPageActivity.this.pageSwitcher.getPageCache().invalidate(PageIndex.previous);
										} else {
											ReaderPageActivity.this.pageSwitcher.getPageCache().invalidate(PageIndex.current);
										}
										ReaderPageActivity.this.pageSwitcher.getTopPage().invalidate();
									}
								};
								ReaderPageActivity.this.pageSwitcher.postPageMessage(refreshMessage);
							}
						}
					}
				}, ImageOptions.getInstance().getCoverOptions());
				return true;
			}
			case 1254:
				showToast(getString(com.ixlefen.fangtang.R.string.not_support_redpacket));
				break;
			case 1259:
				if (!pageSwitcher.getTopPage().getAnimationProvider().isRunning()) {
					pageSwitcher.getPageLayers().getHandler().sendEmptyMessage(msg.what);
				}
				return true;
			case 2000: {
				// No cloud progress prompt is shown for imported local books, or when the activity
				// was started with a key_treasure_id above 0.
				if (bookSource == 0 && BookUtils.isImportedBook(currentMark.getId())) {
					return true;
				}
				if (launchIntent != null) {
					Bundle extras = launchIntent.getExtras();
					if (extras != null && extras.getInt("key_treasure_id", -1) > 0) {
						return true;
					}
				}
				CloudReadProgress progress = (CloudReadProgress) msg.obj;
				Bundle bundle = new Bundle();
				bundle.putString("message",
						new StringBuffer().append(getString(com.ixlefen.fangtang.R.string.colud_info2))
								.append(getChapterTitle((int) progress.getChapterIndex())).append("？").toString());
				bundle.putLong(cloudSyncBookIdKey, progress.getBookId());
				// The chapter index is narrowed to int. The offset is stored under cloudSyncOffsetKey.
				bundle.putInt(cloudSyncChapterIdKey, (int) progress.getChapterIndex());
				bundle.putInt(cloudSyncOffsetKey, progress.getOffset());
				showFragmentDialog(605, bundle);
				break;
			}
			case 2001: {
				// Local books with no net id (0 or less) import their stats on an IO task.
				if (bookSource == 0 && book != null && book.getBookNetId() <= 0L) {
					TaskScheduler.getInstance().addTask(new ReaderIOTask() {
						@Override
						public void run() {
							try {
								ReaderPageActivity.this.importNativeBookStats();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				}
				ReaderShortTask noteTask = new ReaderShortTask() {
					@Override
					public void run() {
						super.run();
						// Notes load on a background task. The page is updated on the UI thread
						// only when at least one note was loaded.
						if (NoteManager.getInstance().loadNotes(ReaderPageActivity.this.pageSwitcher.getBookCore(),
								ReaderPageActivity.this.book, ReaderPageActivity.this.bookMarks,
								ReaderPageActivity.this.noteDisplayMode) > 0) {
							ReaderPageActivity.this.mHandler.post(new Runnable() {
								@Override
								public void run() {
									ReaderPageActivity.this.pageSwitcher.getTopPage().setNotes(ReaderPageActivity.this.book,
											ReaderPageActivity.this.bookSource, ReaderPageActivity.this.noteDisplayMode);
									ReaderPageActivity.this.pageSwitcher.refreshPage();
									ReaderPageActivity.this.pageSwitcher.getTopPage().invalidate();
								}
							});
						}
					}
				};
				TaskScheduler.getInstance().addTask(noteTask);
				// Cloud progress syncs only when logged in and online, and never for a Mark whose
				// book id is 0.
				if (LoginManager.isLoggedIn()
						&& (!(msg.obj instanceof Mark) || ((Mark) msg.obj).getBookId() != 0L)
						&& NetworkChecker.isNetworkAvailable(this)) {
					syncCloudProgress(msg.obj);
				}
				break;
			}
			case 8001:
				if (msg != null && msg.obj != null && currentMark != null) {
					int percent = (Integer) msg.obj;
					// The formatted percent string is followed by "%".
					updatePayPage(1000, -1, "", 10000,
							String.format(getResources().getString(com.ixlefen.fangtang.R.string.downloading_with_percent),
									Integer.valueOf(percent)) + "%",
							"", PageIndex.current, currentMark.getBookShortName(), null);
					pageSwitcher.getTopPage().refreshPayPage();
				}
				break;
			case 8003: {
				long bookId = (Long) msg.obj;
				if (currentMark != null && currentMark.getBookId() == bookId
						&& BookUtils.isFileExists(downloadedFilePath)) {
					// A match with the file on disk reloads the book only when arg1 is 1 or the
					// mark is a DownloadMark. Otherwise dialog 701 asks first.
					if (msg.arg1 != 1 && !(currentMark instanceof DownloadMark)) {
						Bundle bundle = new Bundle();
						bundle.putString("fileid", String.valueOf(bookId));
						showFragmentDialog(701, bundle);
						break;
					}
					initData(true);
					downloadPopup = null;
					pageSwitcher.getTopPage().refreshPayPage();
				}
				break;
			}
			case 8018:
				updatePayPage(1001, -1, "", 10000, getString(com.ixlefen.fangtang.R.string.paypage_reget), "",
						PageIndex.current, "", null);
				break;
			case 10009: {
				Intent intent = new Intent();
				intent.setAction(ReaderWidget.ACTION_REFRESH);
				sendBroadcast(intent);
				break;
			}
			case 21000: {
				if (onlineReadService == null) {
					return true;
				}
				// arg1 == 3 means the tag came from a download, not from the reader itself
				if (msg.arg1 != 3 && bookSource == 1) {
					// The chapter list is rebuilt on a short task off the UI thread. The redraw is
					// then posted back to mHandler.
					final OnlineChapterResult listed = (OnlineChapterResult) msg.obj;
					TaskScheduler.getInstance().addTask(new ReaderShortTask() {
						@Override
						public void run() {
							ReaderPageActivity.this.book.initFileList(ReaderPageActivity.this.onlineReadService.getOnlineTag(),
									true);
							ReaderPageActivity.this.book.getMulitFile().putChapters(listed.getChapters());// names the panel shows
							ReaderPageActivity.this.pageSwitcher.getTopPage().getPageLoader().reloadChapterList();
							ReaderPageActivity.this.mHandler.post(new Runnable() {
								@Override
								public void run() {
									ReaderPageActivity.this.refreshPageView2();
									ReaderPageActivity.this.pageSwitcher.refreshPage();
									ReaderPageActivity.this.pageSwitcher.getTopPage().invalidate();
									ReaderPageActivity.this.sendShownChapter(ReaderPageActivity.this.book.getCurIndex());
								}
							});
						}
					});
					if (chapterInfo != null && chapterInfo.getResult() != null) {
						// a menu made before the list came shows the audio item now
						if (toolDialog != null && chapterInfo.getResult().getBookInfo().getAudioBookId() > 0L) {
							toolDialog.setNewDot(true);
						}
						// Author and book form data is copied to both the tag and the book so that
						// both stay in step.
						if (onlineReadService.getOnlineTag() != null) {
							onlineReadService.getOnlineTag().setAuthorSign(chapterInfo.getResult().getAuthorSign());
							onlineReadService.getOnlineTag().setSignTime(chapterInfo.getResult().getSignTime());
							onlineReadService.getOnlineTag().setBookSex(chapterInfo.getResult().getBookSex());
							onlineReadService.getOnlineTag().setBookForm(chapterInfo.getResult().getBookForm());
							// whether the book is finished, also when its chapters come from disk
							onlineReadService.getOnlineTag().setFinishState(chapterInfo.getResult().getFinishState());
						}
						if (book != null) {
							book.setAuthorSign(chapterInfo.getResult().getAuthorSign());
							book.setSignTime(chapterInfo.getResult().getSignTime());
							book.setBookSex(chapterInfo.getResult().getBookSex());
							book.setBookForm(chapterInfo.getResult().getBookForm());
						}
						// Limit-free and VIP end times are written to the stored mark for this
						// book id, when such a mark exists.
						Mark tempMark = MarkDao.getInstance().getMarkByBookId(chapterInfo.getResult().getBookId());
						if (tempMark != null) {
							tempMark.setLimitFreeEndTime(chapterInfo.getResult().getLimitFreeEndTime());
							tempMark.setVipEndTime(chapterInfo.getResult().getVipEndTime());
							MarkDao.getInstance().saveMark(tempMark, true);
						}
						if (tempMark != null) {
							if (chapterInfo.getResult().isLimitFree()) {
								MarkDao.getInstance().refreshMarks();
								if (viewLocation[1] == 0) {
									viewLocation[1] = 1;
									ReaderToast.makeText(this,
											getResources().getString(com.ixlefen.fangtang.R.string.price_info_limitfree) + "，"
													+ TimeFormatUtils.formatDate(chapterInfo.getResult().getLimitFreeEndTime()),
											0).show();
								}
							} else if (chapterInfo.getResult().isVipLimitFree() && LoginManager.getLoginUser() != null
									&& LoginManager.getLoginUser().isVip(ReaderApplication.getApplicationImp())
									&& viewLocation[0] == 0) {
								viewLocation[0] = 1;
								String vipEndText = TimeFormatUtils.formatDate(chapterInfo.getResult().getVipEndTime());
								if (!TextUtils.isEmpty(vipEndText)) {
									ReaderToast.makeText(this,
											getResources().getString(com.ixlefen.fangtang.R.string.price_info_vip_limitfree)
													+ vipEndText,
											0).show();
								}
							}
						}
						String iconUrl = chapterInfo.getResult().getOnlineBookInfo().getAuthorIconUrl();
						final String authorId = chapterInfo.getResult().getOnlineBookInfo().getAuthorId();
						if (book != null) {
							book.setAuthorId(authorId);
						}
						if (!TextUtils.isEmpty(iconUrl)) {
							ImageLoader.getInstance(this).loadImage(iconUrl, new SimpleTarget() {
								@Override
								public void onResourceReady(Object resource, GlideAnimation animation) {
									if (resource instanceof GlideBitmapDrawable) {
										GlideBitmapDrawable drawable = (GlideBitmapDrawable) resource;
										if (drawable.getBitmap() != null) {
											RoundBorderDrawable authorIcon = new RoundBorderDrawable(drawable.getBitmap(),
													DensityUtil.dip2px(15.0F), 266724837, 1, true);
											if (ReaderPageActivity.this.book != null) {
												ReaderPageActivity.this.book.setAuthorIconDrawable(authorIcon);
												ReaderPageActivity.this.book.setAuthorId(authorId);
												ReaderPageActivity.this.pageSwitcher.refreshPage();
												ReaderPageActivity.this.pageSwitcher.getTopPage().invalidate();
											}
										}
									}
								}
							}, ImageOptions.getInstance().getAvatarOptions());
						}
						resetIdeaState();
						// then the book's own idea switch (and the user's choice) decides again
						restoreIdeaState();
					}
					// Cached chapters are removed only from the second delivery on, as
					// chapterLoaded is set just after this block. Removal happens only when the
					// book is cached and its free end time is 0 or earlier than now.
					if (chapterLoaded) {
						final OnlineChapterResult loadedResult = (OnlineChapterResult) msg.obj;
						ReaderDBTask dbTask = new ReaderDBTask() {
							@Override
							public void run() {
								super.run();
								if (OnlineChapterDao.getInstance()
										.hasBook(String.valueOf(ReaderPageActivity.this.book.getBookNetId()))) {
									long freeEndTime = loadedResult.getOnlineBookInfo().getFreeEndTime();
									if (freeEndTime <= 0L || freeEndTime < System.currentTimeMillis()) {
										OnlineTag tag = ReaderPageActivity.this.onlineReadService.getOnlineTag();
										if (tag != null) {
											OnlineChapterDao.getInstance().removeChapterCache(tag.getBookId(),
													tag.getCurChapterId());
										}
									}
								}
							}
						};
						TaskScheduler.getInstance().addTask(dbTask);
					}
					chapterLoaded = true;
				}
				OnlineChapterResult chapterResult = (OnlineChapterResult) msg.obj;
				advPosition = chapterResult.getAdvPosition();
				advTitle = chapterResult.getAdvTitle();
				updateChapterInfo(chapterResult.getOnlineBookInfo());
				if (book != null && book.getBookTailInfo() != null && book.getBookTailInfo().getEndPageAdv() != null) {
					updateBookTailInfo(book.getBookTailInfo());
				}
				try {
					int lastChapterId = chapterResult.getOnlineBookInfo().getLastChapterId();
					// The tag's chapter count follows the last chapter id. Any error here is
					// logged and skipped.
					if (onlineReadService.getOnlineTag().getChapterCount() != lastChapterId) {
						onlineReadService.getOnlineTag().setChapterCount(lastChapterId);
					}
					// so do the book's files, whose list the task above may have made from the tag before
					book.getMulitFile().findNewFile(lastChapterId);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (!pageSwitcher.getTopPage().getAnimationProvider().isRunning() && mHandler != null) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							ReaderPageActivity.this.pageSwitcher.refreshPage();
							ReaderPageActivity.this.pageSwitcher.getTopPage().invalidate();
						}
					});
				}
				// batchFlag 1 updates the batch progress dialog if one is showing, otherwise the
				// message is consumed. Flags 2 and 3 first need the wait dialog dismissed.
				int batchFlag = chapterResult.getBatchFlag();
				if (batchFlag == 1) {
					if (progressDialog != null && progressDialog.isShowing()) {
						updateBatchDownload(chapterResult.getBookId());
						break;
					}
					return true;
				}
				if (!dismissWaitDialog()) {
					return true;
				}
				if (batchFlag == 2) {
					Intent intent = new Intent();
					intent.putExtra("com.qq.reader.OnlineTag", onlineReadService.getOnlineTag());
					intent.setClass(getApplicationContext(), ChapterBatDownloadActivity.class);
					startActivityForResult(intent, 11008);
					break;
				}
				if (batchFlag == 3) {
					ReaderToast.makeText(this, com.ixlefen.fangtang.R.string.online_download_error, Toast.LENGTH_SHORT).show();
				}
				break;
			}
			case 21001:
				if (!dismissWaitDialog()) {
					return true;
				}
				ReaderToast.makeText(getApplicationContext(), getString(com.ixlefen.fangtang.R.string.download_faile), 0)
						.show();
				break;
			case 21007:
				ReaderToast.makeText(this, "章节下载成功", Toast.LENGTH_SHORT).show();
				break;
			case 21008:
				ReaderToast.makeText(this, "章节下载失败", Toast.LENGTH_SHORT).show();
				break;
			case 21012: {
				OnlineChapterResult chapterResult = (OnlineChapterResult) msg.obj;
				if (chapterResult.getBatchFlag() == 1) {
					if (progressDialog != null && progressDialog.isShowing()) {
						updateBatchDownload(chapterResult.getBookId());
						break;
					}
					return true;
				}
				if (!dismissWaitDialog()) {
					return true;
				}
				break;
			}
			case 21013:
				if (!dismissWaitDialog()) {
					return true;
				}
				ReaderToast.makeText(getApplicationContext(), getString(com.ixlefen.fangtang.R.string.download_faile), 0)
						.show();
				break;
			case 21016: {
				OnlineChapter2 chapter = (OnlineChapter2) msg.obj;
				// Updates apply only to the online book being read.
				if (book != null && bookSource == 1 && chapter != null && book.getBookNetId() == chapter.getBookId()) {
					pageSwitcher.getBookCore().getChapterManager().updateChapter(chapter.getChapterId());
					// When arg1 is 1, a red packet amount of 0 hides the red packet and any other
					// amount shows it.
					if (msg.arg1 == 1) {
						if (chapter.getRedPacketAmount() != 0) {
							book.setHasRedpacket(true);
							updateRedPacketIcon(true);
						} else {
							book.setHasRedpacket(false);
							updateRedPacketIcon(false);
						}
					}
					if (chapterInfo != null) {
						chapterInfo.onChapterLoaded(chapter, mHandler);
					}
				}
				if (!pageSwitcher.getTopPage().getAnimationProvider().isRunning() && mHandler != null) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							ReaderPageActivity.this.pageSwitcher.refreshPage();
							ReaderPageActivity.this.pageSwitcher.getTopPage().invalidate();
						}
					});
				}
				break;
			}
			case 21102:
				try {
					OnlineCacheVerifyResult verifyResult = (OnlineCacheVerifyResult) msg.obj;
					Location location = pageSwitcher.getBookCore().getCurrentLocation();
					if (location != null && verifyResult != null && chapterInfo != null) {
						String curChapterId = String.valueOf(location.getChapterIndex());
						// A current chapter that is not in the delete map needs no sync.
						OnlineChapter2 oldChapter = verifyResult.oldNeedDelChapterMap.get(curChapterId);
						int lastChapterId = chapterInfo.getResult().getOnlineBookInfo().getLastChapterId();
						Logger.w("ChapterSync", "curChapterId : [" + curChapterId + "]");
						if (oldChapter != null) {
							int uuid = (int) oldChapter.getUUID();
							int uuidFound = 0;
							int newChapterId = location.getChapterIndex();
							SparseArray<Integer> uuidMap = chapterInfo.getResult().getOnlineBookInfo().getUuidMap();
							// The old chapter's UUID is looked up in the new list. If it is found,
							// reading continues at the chapter it now maps to, capped at the last
							// chapter. For example, chapter 12 moved to 14 with last chapter 13
							// gives 13.
							if (uuidMap != null) {
								if (uuidMap.get(uuid) != null) {
									uuidFound = 1;
								} else {
									uuidFound = 0;
								}
								if (uuidFound != 0) {
									newChapterId = uuidMap.get(uuid).intValue();
								}
							}
							int chapterChanged;
							if (uuidFound != 0) {
								Logger.w("ChapterSync", "findUUId : " + uuid);
								newChapterId = Math.min(newChapterId, lastChapterId);
								OnlineChapter2 newChapter = chapterInfo.getResult().getOnlineBookInfo().getChapter(newChapterId);
								if (chapterInfo.isChapterChanged(oldChapter, newChapter)) {
									chapterChanged = 1;
									Logger.w("ChapterSync", "chapterHasChanged");
								} else {
									Logger.w("ChapterSync", "curChapter = newChapter");
									chapterChanged = 0;
								}
							} else {
								Logger.w("ChapterSync", "find no uuid");
								if (newChapterId > lastChapterId) {
									chapterChanged = 1;
									newChapterId = lastChapterId;
								} else {
									chapterChanged = 1;
								}
							}
							Logger.w("ChapterSync", "newChapterId : " + newChapterId);
							OnlineTag tag = onlineReadService.getOnlineTag();
							// The new chapter id is saved on the tag and set on the book before
							// any dialog or jump.
							tag.setReadChapterId(newChapterId);
							BookDbHandler.getInstance().saveOnlineTag(tag);
							if (book != null) {
								book.getMulitFile().setIndex(newChapterId);
							}
							if (chapterChanged != 0) {
								// The first change in this activity asks through dialog 612. Later
								// changes jump directly.
								if (!chapterChangeDialogShown) {
									chapterChangeDialogShown = true;
									Bundle bundle = new Bundle();
									bundle.putInt("changeChapterid", newChapterId);
									showFragmentDialog(612, bundle);
								} else {
									jumpToChapter(newChapterId, true);
								}
							} else if (newChapterId != Integer.parseInt(curChapterId)) {
								Logger.w("ChapterSync", "lastChapterId : " + lastChapterId);
								// The second jump argument is true only when the old id lies
								// beyond the new last chapter.
								if (Integer.parseInt(curChapterId) > lastChapterId) {
									jumpToChapter(newChapterId, true);
								} else {
									jumpToChapter(newChapterId, false);
								}
							}
						} else {
							Logger.w("ChapterSync", "find no curchapter");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return true;
			case 21104:
				if (chapterLoader != null && chapterLoader.getResult() != null) {
					book.setBookSex(chapterLoader.getResult().getBookSex());
					book.setBookForm(chapterLoader.getResult().getBookForm());
				}
				onBookInfoLoaded();
				break;
			case 65541:
				if (jsBridgeDialog != null) {
					jsBridgeDialog.show();
				}
				break;
			case 65545:
				showRookieGuide();
				return true;
			case 65552:
				try {
					RookieGift gift = (RookieGift) msg.obj;
					if (gift != null) {
						if (bookSource == 1) {
							int pageType = pageSwitcher.getBookCore().getPayPageManager().getPayPageInfo().getStatus();
							// For online books the gift is shown only on pay pages 1009 or 1003.
							if (pageType != 1009 && pageType != 1003) {
								return true;
							}
						}
						if (webCallbackView != null && !isFinishing()) {
							webCallbackView.show();
							OnlineTag tag = onlineReadService.getOnlineTag();
							int bookId = 0;
							if (tag != null) {
								try {
									// A non-numeric book id is reported as 0.
									bookId = Integer.parseInt(tag.getBookId());
								} catch (NumberFormatException e) {
									e.printStackTrace();
								}
							}
							RookiePresenter.getInstance().reportGiftShown(gift.getId(), "p2", bookId);
							Map<String, String> map = new HashMap<>();
							map.put("id", "" + gift.getId());
							RDM.stat("event_A266", map, ReaderApplication.getApplicationImp());
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return true;
			case 65554:
				return true;
			case 100002: {
				int newChapterCount = msg.arg1;
				String bookId = (String) msg.obj;
				if (onlineReadService != null) {
					OnlineTag tag = onlineReadService.getOnlineTag();
					int chapterCount = tag.getChapterCount();
					String tagBookId = tag.getBookId();
					// The chapter count only grows, and only for the matching book. The follow
					// helper receives the old count before the tag is updated.
					if (bookId != null && bookId.equals(tagBookId) && chapterCount < newChapterCount) {
						BookFollowManager.updateChapterCount(tagBookId, chapterCount);
						onlineReadService.getOnlineTag().setChapterCount(newChapterCount);
						book.getMulitFile().findNewFile(newChapterCount);
					}
				}
				break;
			}
			case 200001: {
				Logger2.log("TTSLog", "MESSAGE_TTS_ERROR:" + msg.arg1);
				int ttsErrorCode = msg.arg1;
				break;
			}
			case 200003:
				pageSwitcher.getTopPage().getTtsModeController().onSentenceStart((TtsSentence) msg.obj);
				break;
			case 200004:
				pageSwitcher.getTopPage().getTtsModeController().onSentenceEnd((TtsSentence) msg.obj);
				break;
			case 200007:
				pageSwitcher.getTopPage().getTtsModeController().onSentenceEnd((TtsSentence) msg.obj);
				pageSwitcher.getTopPage().getTtsModeController().onSentenceStart((TtsSentence) msg.obj);
				if (onlineReadService != null && onlineReadService.getOnlineTag() != null) {
					DensityUtil.recordTtsChapter(onlineReadService.getOnlineTag().getCurChapterId());
				}
				break;
			case 200009:
				stopSpeakerPlayback();
				break;
			case 200012:
				// Only arg1 == 4 cancels the TTS dialog.
				if (msg.arg1 != 3 && msg.arg1 == 4) {
					getTtsSettingsPanel().cancel();
				}
				break;
			case 200013:
				stopSpeakerPlayback();
				ReaderToast.makeText(this, "插件加载失败，请重试！", Toast.LENGTH_SHORT).show();
				break;
			case 400008:
				// Each flag is cleared before its action runs, so a repeated 400008 does not run
				// the same action twice.
				if (this.buyAfterRecharge) {
					this.buyAfterRecharge = false;
					continueChapterBuy();
				}
				if (pendingBookSwitch) {
					pendingBookSwitch = false;
					continueBookSwitch();
				}
				break;
			case 500110: {
				VoteInfo vote = (VoteInfo) msg.obj;
				if (vote != null) {
					HashMap<String, String> map = new HashMap<>();
					// Only votes that do not come from the end page are counted, with origin "4".
					if (!vote.fromEndPage) {
						map.put("origin", "4");
						RDM.stat("event_C286", map, ReaderApplication.getApplicationImp());
					}
					VoteHelper.openVotePage(this, vote.fromEndPage, vote.bookId, vote.voteType, vote.chapterId,
							vote.origin);
				}
				return true;
			}
			case 8000011:
				refreshBuyDialog((AlertDialog) msg.obj);
				return true;
			case 8000012:
				refreshRentDialog((AlertDialog) msg.obj);
				return true;
			default:
				break;
		}
		return super.handleMessageImp(msg);
	}


	private NoteManager.NoteListener noteEditor;

    /**
     * Records that this activity launched another one.
     */
    @Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		activityStarted = true;
	}

	public void updatePageType() {
		final int type = pageSwitcher.getBookCore().getPageType();
		pageFooter.setType(type);
	}

	/**
	 * Resizes the top page to the current display metrics after a multi-window change.
	 */
	@Override
	public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {

		super.onMultiWindowModeChanged(isInMultiWindowMode);
		pageSwitcher.getTopPage().setSize(getResources().getDisplayMetrics().widthPixels,
				getResources().getDisplayMetrics().heightPixels);
	}

	/**
	 * In screen mode 0 with two-page mode on, each page draws at half the width, e.g. 1080 by 1920
	 * becomes 540 by 1920.
	 */
	private void handleFocusChanged() {
		ReaderApplication.timeLog.addSplit("ReaderPageActivity doFocusChanged s");
		boolean mChanged0 = NightModeConfig.getScreenMode(getContext()
				.getApplicationContext()) == 0;

		boolean fullScreen = NightModeConfig.isTwoPageMode(getContext()
				.getApplicationContext());
		int width = pageSwitcher.getTopPage().getWidth();
		int height = pageSwitcher.getTopPage().getHeight();
		if (mChanged0 && fullScreen) {
			pageSwitcher.getTopPage().getPagePaint().setDrawSize(width / 2, height);
		}
		if (fileParser != null && !fileParser.isClosed()) {
			if (menuNeedsRefresh) {
				// The pending refresh is cleared only when the current position has type 999. For
				// online books, the jump happens only if switching the chapter succeeded, but the
				// flag is cleared either way.
				if (pageSwitcher.getBookCore().getPageType() == 999) {
					Location mStart = pageSwitcher.getBookCore().getCurrentLocation();
					if (bookSource == 1) {
						if (switchChapter(mStart, mStart)) {
							jumpToPoint(mStart, false, false, false);
						}
					} else {
						jumpToPoint(mStart, false, false, false);
					}
					menuNeedsRefresh = false;
				}
			}
		}

		ReaderApplication.timeLog.addSplit("ReaderPageActivity doFocusChanged e");
		ReaderApplication.timeLog.dumpToLog();
	}

	private void sendBookIdMessage(IBook book) {
		Message msg = Message.obtain();
		msg.what = 103;
		Bundle b = new Bundle();
		b.putString("VGMSG_BOOKID", "" + book.getBookNetId());
		// The chapter id is always sent empty; only the book id is filled in.
		b.putString("VGMSG_CHAPTERID", "");
		msg.setData(b);
		pageSwitcher.sendReaderMessage(msg);
	}

	/**
	 * This runs once per request. activeViewPending is cleared before any other check, so an early
	 * return or a swallowed exception still uses up the request, and the caller must set the flag
	 * again to retry.
	 */
	private void showActiveView(boolean isSingleChapter, boolean bottomShow) {
		Logger.d("showactiveview", "isSingleChapter " + isSingleChapter);
		if (!activeViewPending)
			return;
		activeViewPending = false;
		try {
			if (pageSwitcher == null || !pageSwitcher.getBookCore().isReady()) {
				return;
			}
			boolean isFinished;
			OnlineTag tag;
			// Books that are not online have no finish state of their own and are always treated
			// as finished.
			if (bookSource == 1 && onlineReadService != null) {
				tag = onlineReadService.getOnlineTag();
				isFinished = tag != null && tag.getFinishState() == 1;
			} else {
				tag = null;
				isFinished = true;
			}
			if (isSingleChapter) {
				long bookId = book.getBookNetId();
				long chapterId = getChapterUuid(onlineReadService.getOnlineTag()
						.getCurChapterId());
				JumpActivityParameter intent = new JumpActivityParameter();
				intent.setRequestCode(11007);
				// The sign chapter page id is the current online chapter only for online books
				// with a tag; otherwise it is 0.
				long signChapterPageId = (bookSource == 1 && tag != null) ? onlineReadService
						.getOnlineTag().getCurChapterId()
						: 0L;
				JumpUtil.toChapterBuy(ReaderPageActivity.this,
						book.getBookShortName(), String.valueOf(bookId),
						String.valueOf(signChapterPageId),
						String.valueOf(chapterId), bottomShow, true,
						2147473647, -20,
						intent);
			} else {
				pageSwitcher.closePopups();
				flipContainer.closeFlip();
				if (book != null) {
					book.setFinish(isFinished);
				}
				FinishStateReporter.report(book
						.getBookNetId(), isFinished);
				stopSpeakerPlayback();
			}
		} catch (Exception e) {

		}

	}

	public void dismissWebDialog() {
		if (webView != null) {
			webView.cancel();

		}
	}

	private void onReadStartHook() { }
	private void onReadStopHook() { }

	/**
	 * The dialog is built once and reused. updateViews runs on every call so it shows current
	 * state.
	 */
	public SettingsView getSettingsDialog() {
		if (overlayView == null) {
			overlayView = new SettingsView(this, onlineReadService,
					chapterInfo);
			overlayView
					.setOnDismissListener(new NightModeDismissListener() {
						@Override
						public NightModeMask getNightModeMask() {
							return overlayView
									.getNightModeUtil();
						}

						@Override
						public void onDismiss(
								DialogInterface dialog) {
							super.onDismiss(dialog);
							boolean currentMode = NightModeConfig
									.readNightMode(getApplicationContext());
							final boolean currentuse = BizKeys.needsDelay(getApplicationContext());
							// When night mode is on, the theme is applied after 500 ms if
							// needsDelay is set, otherwise at once.
							if (currentMode && currentuse) {
								mHandler.postDelayed(new Runnable() {
									@Override
									public void run() {
										int viewMode = NightModeConfig
												.getNightTheme(getApplicationContext());
										pageSwitcher
										.applyTheme(viewMode);
									}
								}, 500L);
							} else if (currentMode && !currentuse) {
								int viewMode = NightModeConfig
										.getNightTheme(getApplicationContext());
								pageSwitcher
								.applyTheme(viewMode);
							}
							int viewMode = NightModeConfig
									.getReadMode(getApplicationContext());
							// A changed read mode sets the book's turn command to 102 before the
							// view mode switches.
							if (viewMode != readMode) {
								readMode = viewMode;
								if (book != null) {
									book.mTurePageCmd = 102;
								}
								pageSwitcher
										.setViewMode(NightModeConfig.getViewMode(getApplicationContext()));
							}
							// This is posted so the size update runs after the dismissal has
							// settled.
							pageSwitcher.post(new Runnable() {
								@Override
								public void run() {
									updateRightSize();
								}
							});
						}

					});

			overlayView.setOnActionListener(new SettingsView.OnActionListener() {

				@Override
				public void onAction(
						int action) {
					Message msg = new Message();
					msg.what = 1216;
					msg.arg1 = action;
					mHandler.sendMessage(msg);
				}

			});

		}
		overlayView.updateViews();
		return overlayView;
	}

	private void refreshOnlinePage(boolean nextEnable) {
    }

	private void requestBookChapter(boolean showcatalog, boolean isNonNetBookUgc) {
		loadBookChapter(showcatalog, isNonNetBookUgc);
	}

	/**
	 * chapter is 1-based and maps to bookMarks[chapter - 1]. For online books the lookup goes to
	 * getOnlineChapterTitle. Any other case or exception falls back to a title built around the
	 * number.
	 */
	private String getChapterTitle(int chapter) {
		try {
			if (bookSource == 1) {
				return getOnlineChapterTitle(chapter);
			}
			if (bookSource == 0 && bookMarks != null && chapter <= bookMarks.length && chapter >= 1) {
				return bookMarks[chapter - 1].getDescriptionStr();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "\u7b2c" + chapter + "\u7ae0";
	}

	/**
	 * Reports a local import (net id 0 or less) once per file content, keyed by its digest. If the
	 * digest fails or the file is missing, the md5 stays empty and nothing is reported. The digest
	 * is recorded only after the commit.
	 */
	private void importNativeBookStats() {
		if (book != null && book.getBookNetId() <= 0l) {
			String path = book.getBookPath();
			File file = new File(path);
			String md5 = "";
			if (file.exists()) {
				try {
					md5 = FileDigest.compute(file);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (!TextUtils.isEmpty(md5) && !ImportedBooks.contains(md5)) {
				HashMap<String, String> param = new HashMap<String, String>();
				param.put("B1", book
						.getBookShortName());
				param.put("B2", book.getAuthor());
				param.put("B3", md5);
				StringBuilder stb = new StringBuilder();
				if (bookMarks != null && bookMarks.length > 0) {
					// B4 holds at most the first 20 chapter titles joined by "|", e.g. marks A, B,
					// C give "A|B|C". B5 is the full count and is not capped.
					int length = Math.min(bookMarks.length, 20);
					for (int i = 1; i <= length; i++) {
						Mark mark = bookMarks[i - 1];
						stb.append(mark.getDescriptionStr()).append("|");
					}
					int index = stb.lastIndexOf("|");
					if (index != -1)
						stb.deleteCharAt(index);
				}
				param.put("B4", stb.toString());
				Logger.i("ReaderPage", "stb: " + stb.toString());
				param.put("B5", null == bookMarks ? "0" : (bookMarks.length + ""));
				StatisticsManager.getInstance().commit("IMPORT_NATIVE_BOOK", param,
						112, false);
				ImportedBooks.add(md5);
			}
		}
	}

	private void loadBookChapter(final boolean showcatalog, boolean isNonNetBookUgc) {
		loadBookByIdAndName(book.getBookNetId(), book.getBookShortName(),
				showcatalog, isNonNetBookUgc);

	}

	private void loadBookByIdAndName(long bookId, String bookName,
			final boolean showcatalog, final boolean isNonNetBookUgc) {
		showActiveView(false, false);
    }

	private void finishSelf() {
		finish();
	}

    /**
     * Only online books react; other sources always get 0. Action 4 steps the chapter id back by
     * one, e.g. 37 to 36, and reports 2.
     */
    @Override
    public int onPageKeyPrevious(int action) {
        int ret = 0;
        if (bookSource == 1) {
            batBuyPending = false;
            switch (action) {
                case 3:
                    if (onlineReadService != null) {
                        ret = loadOnlineChapter(onlineReadService.getOnlineTag(), -11);
                        // The previous chapter opened at once (1) switches the page to the pay-page
                        // state 999; one being loaded (2) keeps state 1000, which lets its answer in.
                        if (ret == 1) {
                            updatePayPage(999, 0, "", 0, "", "", PageIndex.previous, "", null);
                        }
                    }
                    break;
                case 4: {
                    OnlineTag onlineTag = onlineReadService.getOnlineTag();
                    onlineTag.setForward(false);
                    onlineTag.setCurChapterId(onlineTag.getCurChapterId() - 1);
                    loadChapterAt(onlineTag, PageIndex.previous);
                    ret = 2;
                    break;
                }
                default:
                    break;
            }
        }
        return ret;
    }

    /**
     * The end-of-chapter check comes first and returns 3 before any chapter state is touched.
     * Return codes: 0 means nothing was handled, 2 means an online chapter was queued, 3 means the
     * end of the book was reached, and 4 means a hard-cover download was started.
     */
    @Override
    public int onPageKeyNext(int action, boolean direction) {
        int ret = 0;
        if (isAtChapterEnd(action)) {
            ret = 3;
            // past the last chapter of a finished book comes its end page
            if (action == 3 && onlineReadService.getOnlineTag().getFinishState() == 1) {
                book.setFinish(true);
                showBookEndPage();
            }
        } else if (bookSource == 1) {
            batBuyPending = false;
            OnlineTag onlineTag = onlineReadService.getOnlineTag();
            switch (action) {
                case 3:
                    if (onlineReadService != null) {
                        if (onlineTag != null) {
                            onlineTag.setUserAction(true);
                        }
                        ret = loadOnlineChapter(onlineTag, -10);
                        // A zero result while the tag's load state is still 0 means nothing was
                        // loaded, so the current chapter is reloaded instead of refreshing the
                        // page.
                        if (ret == 0 && onlineTag.getLoadState() == 0) {
                            reloadCurrentChapter(true);
                            break;
                        }
                        if (2 == ret) {
                            refreshOnlinePage(direction);
                        }
                    }
                    break;
                case 4:
                    if (onlineTag != null) {
                        onlineTag.setUserAction(true);
                    }
                    onlineTag.setCurChapterId(onlineTag.getCurChapterId() + 1);
                    onlineTag.setForward(true);
                    loadChapterAt(onlineTag, PageIndex.next);
                    refreshOnlinePage(direction);
                    ret = 2;
                    break;
                case 5:
                    // The catalog is shown only while the book is not finished (finish state other
                    // than 1).
                    loadBookChapter(onlineTag.getFinishState() != 1, false);
                    break;
                default:
                    break;
            }
        } else if (bookSource == 0) {
            DownloadBookTask task = this.downloadManager.getTask(book.getBookPath());
            if (action == 3) {
                // For local books on the end page, the core turns the page itself. Otherwise a
                // hard-cover download starts only when a task exists and the current mark is
                // already downloaded.
                if (pageSwitcher.getTopPage().isEndPage()) {
                    pageSwitcher.getBookCore().turnPage(1);
                } else if (task != null) {
                    boolean downloaded = currentMark != null
                            && currentMark.getBookId() > 0L && BookUtils.isDownloaded(currentMark.getId());
                    if (downloaded) {
                        downLoadHardCoverBook(currentMark);
                        ret = 4;
                    } else {
                        this.showActiveView(false, false);
                    }
                } else {
                    this.showActiveView(false, false);
                    // a local book is whole: its end page is a finished book's
                    book.setFinish(true);
                    showBookEndPage();
                }
            }
        }
        return ret;
    }

	/**
	 * This applies to online books only. For actions 3, 4 and 5 it is true once the current
	 * chapter id reaches or passes the max id, e.g. current 120 with max 120.
	 */
	private boolean isAtChapterEnd(int action) {
		if (bookSource == 1) {
			switch (action) {
			case 3:
			case 4:
			case 5: {
				OnlineTag tag = onlineReadService.getOnlineTag();
				if (tag.getCurChapterId() >= tag.getMaxChapterId()) {
					return true;
				}
				break;
			}
			default:
				break;
			}
		}
		return false;
	}

	@Override
	public void onRefreshRequest() {
		reloadBook(false);
	}

	public void addCurrentMark() {
		pageSwitcher.getBookCore().addMark(currentMark);
	}

	/**
	 * Picking a theme by hand turns auto night mode off. The helper is stopped and the setting
	 * saved before the screen mode and theme are applied. The chosen theme is then saved, and the
	 * book config is queried again.
	 */
	@Override
	public void onThemeSelected(int theme) {
		try {
			NightModeConfig.autoNightMode = false;
			if (getNightModeHelper() != null) {
				getNightModeHelper().stop();
			}
			NightModeConfig.setAutoNightMode(getApplicationContext(), NightModeConfig.autoNightMode);
			ScreenModeUtils.applyMode(this, true);
			ScreenModeUtils.refresh(this);
			applyThemeToViews();
			if (pageSwitcher != null) {
				pageSwitcher.applyTheme(theme);
			}
			NightModeConfig.setNightTheme(getContext().getApplicationContext(), theme);
			if (book != null) {
				BookConfigHandler.queryAsync(String.valueOf(book.getBookNetId()), getHandler());
			}
			if (pageSwitcher != null && pageSwitcher.getmPageContext() != null
					&& pageSwitcher.getmPageContext().needsRefresh()) {
				pageSwitcher.refreshPage();
				pageSwitcher.getTopPage().invalidate();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The orientation is stored in AppConfig before it is requested, so other screens can read it.
	 */
	private void setScreenOrientation(int orientation) {
		AppConfig.orientation = orientation;
		setRequestedOrientation(orientation);
	}

	private void openVipPage() {
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), WebBrowserForContents.class);
		intent.putExtra(JumpUtil.KEY_WEB_CONTENT, ServerUrl.getVipUrl(this));
		intent.putExtra("com.qq.reader.webbrowser.title", com.ixlefen.fangtang.R.string.dialog_vip);
		startActivity(intent);
	}

	private boolean hasParser() {
		return fileParser != null;
	}

	private void dismissPopups() {
		if (advController != null && advController.isShowing()) {
			advController.cancel();
		}
		if (bookmarkView != null && bookmarkView.getVisibility() == View.VISIBLE) {
			bookmarkView.hide();
		}
	}

	/**
	 * Popups are closed and their references dropped so they get rebuilt for the new
	 * configuration. A layout reset failure shows dialog 500 with error 1009 and marks the book
	 * not ready.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		dismissPopups();
		try {
			bookmarkView = null;
			advController = null;
			pageSwitcher.resetLayout(true);
		} catch (Exception e) {
			Logger2.error("onConfigurationChanged", "error", e);
			bookReady = false;
			errorCode = 1009;
			Bundle bundle = new Bundle();
			bundle.putInt("read_error_type", errorCode);
			showFragmentDialog(500, bundle);
		}
		AppConstants.screenWidth = getApplication().getResources().getDisplayMetrics().widthPixels;
		AppConstants.screenHeight = getApplication().getResources().getDisplayMetrics().heightPixels;
		// This is posted so the sizes are read after relayout. The menu is closed in landscape
		// (orientation 2) unless its state is 101.
		pageSwitcher.post(new Runnable() {
			@Override
			public void run() {
				updateRightSize();
				if (flipContainer.getCurrentState() != 101 && newConfig.orientation == 2) {
					flipContainer.closeFlip();
				}
			}
		});
		// There are two hops, the decor view post and then the handler post. This lets the end
		// page see the new configuration only after the window has been laid out.
		getWindow().getDecorView().post(new Runnable() {
			@Override
			public void run() {
				getHandler().post(new Runnable() {
					@Override
					public void run() {
						try {
							endPageView.onConfigurationChanged(newConfig);
						} catch (Exception e) {
							Logger.d(ReaderPageActivity.class.getSimpleName(), e.getMessage());
						}
					}
				});
			}
		});
		try {
			pageSwitcher.getPageLayers().getHandler().sendEmptyMessage(1000513);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Error codes -3, -2, -1, 2 and 3 map to messages 1123, 1122, 1121, 1124 and 1120. Any other
	 * code still sends the message, with what left unset.
	 */
	@Override
	public void onIdentifyError(final int errorCode) {
		Logger2.error("ReadPage", "onIdentifyError code:" + errorCode);
		// The loading dialog is cancelled through mHandler, so it is touched on that handler's
		// thread.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				try {
					if (loadingDialog != null && loadingDialog.isShowing()) {
						loadingDialog.cancel();
					}
				} catch (Exception e) {
				}
			}
		});
		final Message message = mHandler.obtainMessage();
		switch (errorCode) {
		case -3:
			message.what = 1123;
			break;
		case -2:
			message.what = 1122;
			break;
		case -1:
			message.what = 1121;
			break;
		case 2:
			message.what = 1124;
			break;
		case 3:
			message.what = 1120;
			break;
		default:
			break;
		}
		mHandler.sendMessage(message);
	}

	private String getPayPageLoginText() {
		String loginstr;
		if (RookiePresenter.getInstance().isRookie()) {
			RDM.stat("event_A270", null, ReaderApplication.getApplicationImp());
			loginstr = getResources().getString(com.ixlefen.fangtang.R.string.rookie_paypage_needlogin);
		} else {
			loginstr = getResources().getString(com.ixlefen.fangtang.R.string.paypage_needlogin);
		}
		return loginstr;
	}

	/**
	 * Only the selected note stays highlighted. Local books jump by absolute offset with turn
	 * command 101, and online books jump by chapter id plus position.
	 */
	@Override
	public void onNoteSelected(NoteBean readPageBean) {
		long unity = readPageBean.getPosition();
		BookNote note = new BookNote(readPageBean.getStart(),
				readPageBean.getEnd(), book.getBookNetId(),
                readPageBean.getChapterId(), readPageBean.getStart(),
                readPageBean.getChapterId(), readPageBean
						.getEnd(), readPageBean.getContent());
		note.setOnline(bookSource == 1);
		pageSwitcher.getTopPage().getNoteLayer().clear();
		pageSwitcher.getTopPage().getNoteLayer().add(note);
		if (confirmDialog != null) {
			confirmDialog.cancel();
		}
		pageSwitcher.refreshPage();
		pageSwitcher.getTopPage().invalidate();
		if (bookSource == 0) {
			final Location location = new Location();
			location.setPoint(unity);
			if(null != book) {
				book.mTurePageCmd = 101;
			}
			jumpToPoint(location, false, true, false);

		} else {
			final Location location = new Location();
            location.setChapterPoint(readPageBean.getChapterId(), readPageBean.getPosition());
			location.setOnline(true);
			jumpToPoint(location, false, true, false);
		}
	}

    private void showChapterError(OnlineBookDetail detail) {
        getToolDialog().setState(8);
    }

	/**
	 * Does nothing for a null detail; otherwise it resets the book and sets the signature layer's
	 * date.
	 */
	private void refreshChapter(OnlineBookDetail detail) {
		if (detail != null) {
			pageSwitcher.getBookCore().getBook().reset();
			SignatureLayer layer = findPageLayer();
			if (layer != null) {
				layer.setDate(detail.getDate());
			}

		}
	}

	/**
	 * Returns the first SignatureLayer among the page layers, or null when there are no layers or
	 * none match.
	 */
	private SignatureLayer findPageLayer() {

		LayerManager layers = pageSwitcher.getPageLayers();
		if (layers != null) {
			List<PageLayer> lists = layers.getLayers();
			if (lists != null && lists.size() > 0) {
				for (int i = 0; i < lists.size(); i++) {
					if (lists.get(i) instanceof SignatureLayer) {
						return (SignatureLayer) lists.get(i);
					}
				}

			}
		}
		return null;
	}

  private int viewState;
  private NoteHelper noteHelper;
  private Intent lastIntent;
  private int pendingState;
  private int currentState;
  private boolean isReady;
  private int[] savedPositions;
  private int lastMarkIndex;
  boolean loadFlag;
  boolean showFlag;

  /**
   * @return 是否退出完毕
   */
  public boolean checkExit() {
    boolean ret = true;
    // While the parser exists and the core is busy, the activity is not finished yet. initRest is
    // posted to the handler and false tells the caller the exit is still pending.
    if (fileParser != null && pageSwitcher.getBookCore().isBusy()) {
      mHandler.post(new Runnable() {
        @Override
        public void run() {
          initRest();
        }
      });
      ret = false;
    } else {
      finish();
    }
    return ret;
  }

  @Override
  public void onChargeClick() {
    // A shown rookie gift replaces the charge flow for this click. showRookieGuide2 returns true
    // only when a gift was opened.
    if (!showRookieGuide2()) {
      // lastMarkIndex caches the pay way after the first charge, so later clicks reuse it without
      // re-reading the pay info. When unset (zero or below), the H5 way is taken, and the native
      // way replaces it only when both are non-zero and differ. For example, H5 3 and native 5
      // give 5, H5 3 and native 0 give 3, and H5 0 and native 5 give 0.
      if (lastMarkIndex <= 0) {
        ReadOnline.ReadOnlineResult readResult = pageSwitcher.getBookCore().getPayPageManager().getPayInfo().getReadOnlineResult();
        // Without a read result nothing is charged and no stat is sent.
        if (readResult == null)
          return;
        int payWayH5 = readResult.getPayWayH5();
        lastMarkIndex = payWayH5;
        int payWayNative = readResult.getPayWayNative();
        if (payWayH5 != 0 && payWayNative != 0 && payWayH5 != payWayNative)
          lastMarkIndex = payWayNative;
      }
      setPendingRefresh(true);
      new JSPay(this).startCharge(ReaderPageActivity.this, lastMarkIndex, "", 3);
      RDM.stat("event_C353", null, ReaderApplication.getApplicationImp());
    }
  }

  private boolean showRookieGuide2() {
    boolean flag = false;
    if (RookiePresenter.getInstance().canShowGift()) {
      // A missing chapterInfo counts as not limit-free.
      RookieGift rookieGift2 = RookiePresenter.getInstance().findGift("p5", book.getBookNetId(), false, -1L, chapterInfo != null && chapterInfo.getResult().getChapterMap().isLimitFree());
      if (rookieGift2 != null) {
        String bookIdQuery = "";
        try {
          // UTF-8 is a charset every Java platform supports, so the suffix is always encoded.
          bookIdQuery = URLEncoder.encode("&bookId=" + book.getBookNetId(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
          e.printStackTrace();
        }
        RookiePresenter.getInstance().openGift(this, rookieGift2.getQurl() + bookIdQuery);
        // Once shown the gift is not offered again: the next tap buys.
        RookiePresenter.getInstance().reportGiftShown(rookieGift2.getId(), "p5", (int) book.getBookNetId());
        flag = true;
        RDM.stat("event_Z559", null, ReaderApplication.getApplicationImp());
        return flag;
      }
    }
    return false;
  }

  @Override
  public void onOrderClick() {
    if (!showRookieGuide2()) {
      PayPageManager.PayInfo payInfo = pageSwitcher.getBookCore().getPayPageManager().getPayInfo();
      mHandler.obtainMessage(1212, payInfo).sendToTarget();
    }
  }

  @Override
  public void onPayClick() {

    boolean isBuy = false;
    boolean isFree = false;

    // A download mark only resumes its existing task, and does nothing if no task exists. A
    // chapter that is bought or free goes through the order flow. Otherwise the pay page's chapter
    // is reloaded, which needs the online service.
    if (currentMark != null && currentMark instanceof DownloadMark) {
      DownloadBookTask downloadBookTask = downloadManager.getTask(currentMark.getBookId());
      if (downloadBookTask != null) {
        downloadManager.resumeTask(downloadBookTask);
      }

    } else {

      PayPageManager.PayInfo payInfo = pageSwitcher.getBookCore().getPayPageManager().getPayInfo();
      ReadOnline.ReadOnlineResult readOnlineResult = payInfo.getReadOnlineResult();
      // A missing read result counts as neither bought nor free.
      if (readOnlineResult != null) {
        isBuy = readOnlineResult.isBought();
        isFree = readOnlineResult.isFree();
      }
      if (isBuy || isFree) {
        onOrderClick();
      } else {
        if (onlineReadService != null) {

          int vipId = payInfo.getChapterId();
          OnlineTag tag2 = onlineReadService.getOnlineTag();
          tag2.setCurChapterId(vipId);
          loadOnlineChapter(tag2, vipId);
        }
      }
    }
  }

  @Override
  public void onFollowClick() {

    OnlineTag tag2 = onlineReadService.getOnlineTag();
    // parseLong throws on a book id that is not numeric. The tag state is reset before the VIP
    // check, and only non-VIP books are followed.
    long bookId = Long.parseLong(onlineReadService.getOnlineTag().getBookId());
    onlineReadService.getOnlineTag().resetState();

    if (tag2.getVipFlag() == 1) {
      loadBookChapter(false, false);
    } else {
      if (!BookFollowManager.isFollowed("" + bookId)) {
        BookFollowManager.follow("" + bookId);
      }
      loadBookChapter(true, false);
    }
  }

  @Override
  public void onLoginClick() {
    if (RookiePresenter.getInstance().isNewUser()) {
      RDM.stat("event_A271", null, ReaderApplication.getApplicationImp());
    }
    RDM.stat("event_C350", null, ReaderApplication.getApplicationImp());
    // The callback must be set before startLogin. Status 1 continues the purchase, while 2 and 3
    // both go through checkExit.
    mLoginNextTask = new LoginCallback() {
      @Override
      public void onLoginResult(int loginStatus) {
        switch(loginStatus) {
        case 1:
          onLoginSuccess();
          break;
        case 2:
          checkExit();
          break;
        case 3:
          checkExit();
          break;
        }
      }
    };
    startLogin();
  }

  public void onLoginSuccess() {
    // The pending bulk-buy flag is set before the pay flow runs again.
    batBuyPending = true;
    onPayClick();
  }

  @Override
  public void onOpenVipClick() {
    new JSPay(this).openVip();
    CommStat.report(77, 1);
    RDM.stat("event_B78", null, this.getApplicationContext());
    StatisticsManager.getInstance().commit("event_B78", null);
  }

  public void onLoginRequest() {
    RDM.stat("event_B122", null, ReaderApplication.getApplicationImp());
    mLoginNextTask = DensityUtil.createLoginTask(lastBrightness, this, null);
  }

  public void handleInputResult(int what, String arg) {
    // Input 1 needs non-blank text. It stores the purchase info and downloads the whole book
    // online, or downloads the hard-cover book from the current mark. Input 2 puts the tag back to
    // its default state. Message 1202 is sent in every case.
    if (what == 1 && arg != null && arg.trim().length() > 0) {

      if (onlineReadService != null) {
        OnlineTag tag2 = onlineReadService.getOnlineTag();
        tag2.setPurchaseInfo(arg);
        BookDbHandler.getInstance().saveOnlineTag(tag2);
        downLoadWholeBook(tag2);
      } else {
        downLoadHardCoverBook(currentMark);
      }
    } else if (what == 2) {
      OnlineTag tag2 = onlineReadService.getOnlineTag();
      if (tag2 != null) {
        tag2.setState(OnlineTagState.DEFAULT);
      }
    }
    mHandler.sendEmptyMessage(1202);
  }

  private void updatePayPage(int statusCode, int chapterId, String discountPrice, int buyInfoFlag, String price, String chapterPickFlag, PageIndex offset, String chapterName, ReadOnline.ReadOnlineResult buyInfo) {
    PayPageManager payPageManager = pageSwitcher.getBookCore().getPayPageManager();
    payPageManager.getPayInfo().setChapterPickFlag(chapterPickFlag);
    payPageManager.getPayInfo().setPrice(price);
    payPageManager.getPayInfo().setReadOnlineResult(buyInfo);
    // Chapter pick flag, price and read result are stored for every status before the switch; the
    // pay page is drawn also where no page was loaded yet (a book reopened on an unbought chapter).
    switch (statusCode) {
    case 1006:
      payPageManager.getPayInfo().setPageIndex(offset);
      payPageManager.setStatus(statusCode);
      pageSwitcher.getBookCore().showPayPage(5);
      break;
    case 1005:
      payPageManager.getPayInfo().setPageIndex(offset);
      payPageManager.setStatus(statusCode);
      pageSwitcher.getBookCore().showPayPage(2);
      break;
    case 1004:
      // The VIP flag defaults to true. It is only recomputed for source 1 with a live service,
      // from the tag's vip flag.
      boolean isVIPBook = true;
      if (bookSource == 1) {
        if (onlineReadService != null) {
          OnlineTag mTag = onlineReadService.getOnlineTag();
          if (mTag != null && mTag.getVipFlag() == 1) {
            isVIPBook = true;
          } else
            isVIPBook = false;
        }
      }
      MonitorHelper.reportPayPage(book.getBookNetId(), isVIPBook);

      payPageManager.clearPayInfo();
      payPageManager.getPayInfo().setPageIndex(offset);
      payPageManager.getPayInfo().setChapterId(chapterId);
      payPageManager.getPayInfo().setChapterName(chapterName);
      payPageManager.setStatus(statusCode);
      pageSwitcher.getBookCore().showPayPage(1);
      break;
    case 1009:
    case 1003:
      payPageManager.getPayInfo().setButtonText("");// a new answer shows its own price, not the last buy's text
      payPageManager.getPayInfo().setDiscountPrice(discountPrice);
      payPageManager.getPayInfo().setBuyInfoFlag(buyInfoFlag);
      if (null != chapterName && chapterName.length() > 0) {
        payPageManager.getPayInfo().setChapterName(chapterName);
      }
      payPageManager.setStatus(statusCode);
      pageSwitcher.getBookCore().showPayPage(4);
      payPageManager.refreshStatus();// the footer names the chapter on sale
      break;
    case 1001:
    case 1000:
      // buyInfoFlag 10000 skips the chapter lookup and keeps the current chapter id.
      if (buyInfoFlag == 10000)
      {
        payPageManager.getPayInfo().setPageIndex(offset);
        if (null != chapterName && chapterName.length() > 0) {
          payPageManager.getPayInfo().setChapterName(chapterName);
        }
      } else {
        OnlineChapter2 chapter = book.getMulitFile().getChapterInfo(chapterId);
        payPageManager.getPayInfo().setPageIndex(offset);
        // Chapter id 0 leaves the stored chapter id unchanged.
        if (chapterId != 0) {
          payPageManager.getPayInfo().setChapterId(chapterId);
        }
        // The chapter name falls back from the given name, to the chapter's own name, to a
        // numbered title. For example, chapter 12 with no name becomes "第12章".
        if (null != chapterName && chapterName.length() > 0) {
          payPageManager.getPayInfo().setChapterName(chapterName);
        } else if (null != chapter) {
          payPageManager.getPayInfo().setChapterName(chapter.getChapterName());
        } else {
          payPageManager.getPayInfo().setChapterName("第" + chapterId + "章");
        }
      }
      payPageManager.setStatus(statusCode);
      break;
    // Status 999 only refreshes the existing pay page and stores no new pay data.
    case 999:
      payPageManager.setStatus(statusCode);
      payPageManager.refreshStatus();
      break;
    }
  }

  public void refreshPage() {
    mHandler.sendEmptyMessage(1210);
  }

  public void onBuyResult(PurchaseResult result) {
    boolean isVipPrivilege = false;
    if (onlineReadService != null) {
      if (chapterInfo != null) {
        int currentPrice = chapterInfo.getLoadState();
        if (chapterInfo != null && chapterInfo.getResult().isVipPrivilege()) {
          isVipPrivilege = true;
        }
        // For online books, a load state of 2 without VIP privilege drops the purchase result
        // without downloading.
        if (currentPrice == 2 && !isVipPrivilege)
          return;
      }

      OnlineTag tag2 = onlineReadService.getOnlineTag();
      tag2.setPurchaseInfo(result.getPurchaseInfo());
      BookDbHandler.getInstance().saveOnlineTag(tag2);
      downLoadWholeBook(tag2);
    } else if (bookSource == 0) {
      downLoadHardCoverBook(currentMark);
    } else if (bookSource == 2) {
      bookSource = 0;
      TaskScheduler.getInstance().addTask(new ReaderDBTask() {
          @Override
          public void run() {
            super.run();
            OnlineChapterDao.getInstance().updateState("" + book.getBookNetId(), 0);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                  initData(true);
                }
              });
          }
        });
    }
  }

  @Override
  public void setDestUrl(String url) {

  }

  @Override
  public void reload() {

  }

  @Override
  public void onDownloadStart(DownloadItem item) {
    // Each download event reaches mHandler as its own message code, with the item as obj.
    mHandler.obtainMessage(1203, item).sendToTarget();
  }

  @Override
  public void onDownloadPaused(DownloadItem item) {
    mHandler.obtainMessage(1204, item).sendToTarget();
  }

  @Override
  public void onDownloadFailed(DownloadItem item) {
    mHandler.obtainMessage(1205, item).sendToTarget();
  }

  private void showWaitDialog() {
    // The dialog is built once and reused. Cancelling it by the user aborts the pending chapter
    // load.
    if (progressDialog == null) {
      progressDialog = new LoadingDialog(this);
      progressDialog.setCancelable(true);
      progressDialog.setLoadingText(getResources().getString(com.ixlefen.fangtang.R.string.get_book_music_feed_loading));
      progressDialog.setOnCancelListener(new android.content.DialogInterface.OnCancelListener() {
          @Override
          public void onCancel(DialogInterface dialog) {
            if (null != chapterInfo)
              chapterInfo.cancel();
          }
        });
    }
    if (!progressDialog.isShowing()) {
      progressDialog.show();
    }
  }

  private boolean dismissWaitDialog() {
    try {
      if (progressDialog != null && progressDialog.isShowing()) {
        // cancel() also fires the cancel listener set in showWaitDialog, so dismissing the dialog
        // cancels the chapter load as well. The result is true only if a dialog was showing; any
        // exception yields false.
        progressDialog.cancel();
        return true;
      }
    } catch (Exception e) {
    }
    return false;
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // setIntent makes later getIntent calls return this newer intent.
    setIntent(intent);
  }

  @Override
  public void onAccuracyChanged(Sensor sensor, int accuracy) {
    if (sensor.getType() == Sensor.TYPE_LIGHT);
  }

  @Override
  public void onSensorChanged(SensorEvent event) {

  }

  private String getDescriptionAt(long offset) {
    String strResult = "";
    if (bookMarks != null && bookMarks.length > 0) {
      // Returns "" when the first mark is the cover page. Otherwise it returns the mark whose
      // range holds the offset, or the exact mark on a tie. With starts 0, 100 and 200, offset 150
      // gives mark 1, offset 200 gives mark 2, and offset 250 falls through to the last mark. With
      // a single mark the loop never runs, so only an offset strictly past its start gets a
      // description.
      if (bookMarks[0].getDescriptionStr().equalsIgnoreCase("首页"))
        return strResult;
      int index = 1;
      while (index < bookMarks.length) {
        // An offset below the first start still resolves to mark 0, because index starts at 1.
        if (offset < bookMarks[index].getStartPoint()) {
          strResult = bookMarks[index - 1].getDescriptionStr();
          break;
        } else if (offset == bookMarks[index].getStartPoint()) {
          strResult = bookMarks[index].getDescriptionStr();
          break;
        } else {
          index++;
        }
      }
      if (strResult.equalsIgnoreCase(""))
        if (offset > bookMarks[bookMarks.length - 1].getStartPoint()) {
          return bookMarks[bookMarks.length - 1].getDescriptionStr();
        }
    }
    return strResult;
  }

  public OnlineChapter2 getChapterInfo2(int chapterId) {
    // Returns null for chapter id 0, for a missing book or file, or for an unknown chapter.
    if (book == null || chapterId == 0 || book == null || book.getMulitFile() == null || book.getMulitFile().getChapterInfo(chapterId) == null)
      return null;
    OnlineChapter2 chapterInfo = book.getMulitFile().getChapterInfo(chapterId);
    return chapterInfo;
  }

  /**
   * Returns 0 both for id 0 and for an unknown chapter.
   */
  public long getChapterUuid(int chapterId) {
    if (chapterId == 0) {
      return 0;
    }
    long uuid = 0;
    OnlineChapter2 chapterInfo = getChapterInfo2( chapterId );
    if( chapterInfo != null){
      uuid = chapterInfo.getUUID();
    }
    return uuid;

  }

  /**
   * Returns -1 for id 0 or an unknown chapter. A found chapter returns its UUID even if it is 0.
   */
  public long getChapterUuidOrNone(int chapterId) {
    if (chapterId == 0) {
      return -1;
    }
    long uuid = -1;
    OnlineChapter2 chapterInfo = getChapterInfo2( chapterId );
    if( chapterInfo != null){
      uuid = chapterInfo.getUUID();
    }
    return uuid;
  }


  /**
   * Unlike the other UUID lookups, a chapter without a UUID also yields its own id. For example,
   * chapter 7 with UUID 0 returns 7.
   */
  public long getChapterUuidOrDefault(int chapterId) {
    if (chapterId == 0) {
      return 0;
    }
    long uuid = chapterId;
    OnlineChapter2 chapterInfo = getChapterInfo2( chapterId );
    if( chapterInfo != null){
      uuid = chapterInfo.getUUID();
      if( uuid != 0 ){
        return uuid;
      }
    }
    // no chapter or no uuid: fall back to the chapter id
    uuid = chapterId;
    return uuid;
  }

  public int getCurrentChapterId() {
    // Local books (source 0) read mark type 0 and take the chapter from the offset lookup. Other
    // sources read type 7 and cast it to UserMark. The result is 0 when no mark exists.
    Mark curMark = pageSwitcher.getBookCore().getCurrentMark(bookSource == 0 ? 0 : 7);

    int currentChapterId = 0;
    if (curMark != null)
      if (bookSource == 0) {
        currentChapterId = this.getChapterOffsets(curMark.getStartPoint(), false)[0];
      } else {
        currentChapterId = ((UserMark) curMark).getChapterId();
      }
    return currentChapterId;
  }

  /**
   * Returns -1 for id 0, for missing chapter data, or for a chapter with no stored position.
   */
  public int getChapterPosition(int chapId) {
    if (chapId == 0)
      return -1;
    if (chapterInfo != null && chapterInfo.getResult() != null) {
      SparseArray<Integer> chapterList = chapterInfo.getResult().getChapterMap().getChapterPositions();
      if (chapterList != null) {
        Integer value2 = chapterList.get(chapId);
        if (value2 != null) {
          return value2.intValue();
        }
      }
    }
    return -1;
  }

  private synchronized void loadChapterMarks(final Object obj) {

    // Online books only post message 2001 after 500 ms. Local books use marks stored by MarkDao
    // when present, or else parse the file. Other sources do nothing here.
    if (bookSource == 1) {
      mHandler.sendMessageDelayed(mHandler.obtainMessage(2001, obj), 500);
    } else if (bookSource == 0) {
      bookMarks = MarkDao.getInstance().queryMarks(book.getBookPath());
      if (bookMarks != null) {
        MarkManager.getInstance().setMarks(bookMarks);
        if (book != null)
          book.setChapterMarks(bookMarks);

        cloudSync.setChapterMarks(bookMarks);
        // Message 2001 is sent before onChapterMarksLoaded in both branches, so handlers of 2001
        // run with the marks already set on book and cloudSync.
        mHandler.obtainMessage(2001, obj).sendToTarget();

        onChapterMarksLoaded();
      } else {
        // The listener is set even when a parse is already running, so that parse's result (what
        // 300) reaches this call's obj. A new parse starts only if none is in progress.
        MarkManager.getInstance().setListener(new MarkManager.MarkListener() {
            @Override
            public void onResult(int what, Mark mMark) {
              if (what == 300) {
                bookMarks = MarkManager.getInstance().getMarks();
                cloudSync.setChapterMarks(bookMarks);
                if (book != null) {
                  book.setChapterMarks(bookMarks);
                }

                mHandler.obtainMessage(2001, obj).sendToTarget();

                onChapterMarksLoaded();
              }
            }
          });

        boolean needTip = false;
        if (bookSource == 0) {
          String bookpath = book.getBookPath();
          final String filter = "/Download/Books/";
          // Books whose path contains /Download/Books/ ask the parser to show a tip.
          if (null != bookpath && bookpath.indexOf(filter) != -1) {
            needTip = true;
          }
        }
        if (!MarkManager.getInstance().isParsing())
          MarkManager.getInstance().parse(book.getEncoding(), book.getBookPath(), book.getBookName(), needTip);
      }
    }
  }

  private void initNoteManager(final Object obj) {
    try {
      cloudSync.loadAnnotations(pageSwitcher.getBookCore(), book, obj);

      // The note listener is created once and reused on every load. Exceptions are only logged, so
      // a failing note load does not stop the page.
      if (noteEditor == null)
        noteEditor = new NoteManager.NoteListener() {
          @Override
          public void onNotesLoaded(List<NoteItem> newItems) {
            refreshNotes();
          }

          @Override
          public void onNotesChanged() {
            refreshNotes();
          }
        };
      NoteManager.getInstance().loadNotes(book.getBookNetId(), book.getBookPath(), noteEditor);
    } catch (Exception e) {
      Logger.e("ReaderPage", e.toString());
    }
  }

  private void refreshNotes() {
    // Local books need bookMarks before notes can be attached to them. View work goes through
    // runOnUiThread, so this method may be called from any thread.
    if ((bookSource == 1) || (bookSource == 0 && bookMarks != null)) {

      NoteManager.getInstance().attachNotes(pageSwitcher.getBookCore(), book, bookMarks, bookFormat);
      NoteManager.getInstance().updateNotes(book.getBookPath(), book.getBookNetId(), bookSource, bookFormat);
      runOnUiThread(new Runnable() {
          @Override
          public void run() {
            pageSwitcher.getTopPage().setBook(book, bookSource, bookFormat);
            pageSwitcher.refresh();
            pageSwitcher.getTopPage().invalidate();
          }
        });
    }
  }

  private void saveAnnotation(final Object obj) {
    ReaderDBTask task = new ReaderDBTask() {
        @Override
        public void run() {
          // The save runs on the task scheduler, not the caller's thread, and errors are only
          // logged.
          super.run();
          try {
            cloudSync.saveAnnotations(pageSwitcher.getBookCore(), book, obj);
          } catch (Exception e) {
            Logger.e("ReaderPage", e.toString());
          }
        }
      };
    TaskScheduler.getInstance().addTask(task);
  }

  public int[] getChapterOffsets(long startOff, boolean isBook) {
    int[] data = new int[] { 1, -1 };
    // Element 0 of the result is the chapter id, as getCurrentChapterId reads it.
    return cloudSync.getChapterOffsets(pageSwitcher.getBookCore(), book, startOff, isBook);
  }

  public long getPageOffset(int mode, int chapterId) {
    return cloudSync.getPageOffset(pageSwitcher.getBookCore(), book, mode, chapterId);
  }

	private TtsSettingsPanel ideaPanel;
	private LoadingDialog bottomMenuView;

    public void checkLoginForRent() {
		// A logged-out user logs in first. Only login result 1 refreshes the profile and queries
		// rent status; other results do nothing. A logged-in user's rent status is queried at once.
		if (!LoginManager.isLoggedIn()) {
			mLoginNextTask = new LoginCallback() {
				@Override
				public void onLoginResult(int type) {
					switch (type) {
						case 1: {
							ProfileNetTask netTask = new ProfileNetTask(
									new ProtocolTaskListener() {

										@Override
										public void onConnectionRecieveData(
												ReaderProtocolTask task,
												String jsonCallBack, long code) {
											try {
												JSONObject json = new JSONObject(
														jsonCallBack);
												if (json != null) {
													LoginUser.updateFromJson(
															LoginManager.getLoginUser(),
															json);

													Handler h = new Handler(
															Looper.getMainLooper());
													h.post(new Runnable() {
														@Override
														public void run() {
															if (LoginManager.getLoginUser() == null) {
															}
														}
													});
												}
											} catch (JSONException e) {
												e.printStackTrace();
											}
										}

										@Override
										public void onConnectionError(
												ReaderProtocolTask task,
												Exception e) {

										}
									});
							TaskScheduler.getInstance().addTask(netTask);
							queryRentAndShowDialog();
							break;
						}
						default:
							break;
					}
				}

			};
			this.startLogin();
		} else {
			queryRentAndShowDialog();
		}
	}

	/** Asks the server whether the book can be rented, and at what price; dialog 610 offers it. */
	private void queryRentAndShowDialog() {
		RentBookQueryTask rentTask=new RentBookQueryTask(new ProtocolTaskListener() {

			@Override
			public void onConnectionRecieveData(ReaderProtocolTask task,
					String jsonCallBack, long runtime) {
				try {
					Logger2.log("RentBookQueryTask", jsonCallBack);
					JSONObject json = new JSONObject(jsonCallBack);
					boolean isRentBook = json.optBoolean("isRentBook", false);
					boolean isRend = json.optBoolean("isRend", false);
					// The rent dialog shows the price and days the query names.
					IBook rentBook = pageSwitcher.getBookCore().getInput().getBook();
					rentBook.setRentPrice(json.optInt("rentPrice"));
					rentBook.setRentDays(json.optInt("rentDays"));
					pageSwitcher.getBookCore().getPayPageManager().getPayInfo().setRentPrice(rentBook.getRentPrice());
					// Both flags default to false when absent, so dialog 610
					// opens only for a rentable book that is not yet rented.
					if(isRentBook && !isRend)
					{
						// The dialog is posted through mHandler instead of
						// being opened inside the task callback.
						ReaderPageActivity.this.mHandler.post(new Runnable() {
							
							@Override
							public void run() {
								ReaderPageActivity.this.showFragmentDialog(610);
							}
						});
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onConnectionError(ReaderProtocolTask task, Exception e) {
				
			}
		}, book.getBookNetId());
		TaskScheduler.getInstance().addTask(rentTask);
	}

	@Override
	public boolean shouldInterceptBuy() {
		// Source 1 switches to pay page 1001 and marks a batch buy as pending. The buy also counts
		// as intercepted unless the current mark is a DownloadMark, so only that case returns
		// false.
		if (bookSource == 1) {
			batBuyPending = true;
			this.updatePayPage(1001, onlineReadService.getOnlineTag()
					.getChapterId(), "", -1, getResources().getString(
					R.string.paypage_getchapter), "",
					PageIndex.current, "", null);
			return true;

		} else if (currentMark == null || !(currentMark instanceof DownloadMark)) {
			return true;
		}
		return false;

	}

	@Override
	public void handlePayAction(int id) {
		// Ids are pay page actions; unknown ids are ignored.
		switch (id) {
			case 1004:{
				showVoucherDialog();
				break;
			}
			case 1005: {
				checkBookResourceDialog();
				break;
			}
			case 1006: {
                // No ad is shown while chapter info is not loaded.
                boolean showAd = chapterInfo != null &&
                        chapterInfo.getResult().getBookInfo().isShowAd();
                pageSwitcher.getTopPage().showEndPage(showAd);
				break;
			}
			case 1002: {
				onLoginRequest();
				break;
			}
			case 1007: {
				// Any failure reaching the jump URL is logged and the action is dropped.
				try{
					PayPageManager mPayPageManager = pageSwitcher.getBookCore().getPayPageManager();
					URLCenter.excuteURL(this, mPayPageManager.getPayPage().getJumpUrl());
				}catch (Exception e){
					e.printStackTrace();
				}
				break;
			}
			case 1003: {
				checkLoginForRent();
				break;
			}
			case 1001:{
				Logger2.log("QQReader","doBatBuy");
				onOpenVipClick();
				break;
			}
			case 1000:{
				pageSwitcher.refreshPage(PageIndex.current);
				pageSwitcher.getTopPage().invalidate();
				break;
			}
			default:
				break;
		}
	}


    private void checkBookResourceDialog() {
        // Does nothing until chapter info exists.
        if (chapterInfo != null) {
            // -1 means the resource status is not fetched yet. It is queried first, and dialog 606
            // opens when the reply arrives.
            if (chapterInfo.getResult().getResourceStatus() == -1L) {
                chapterInfo.queryResourceStatus(new ProtocolTaskListener() {

                    @Override
                    public void onConnectionRecieveData(ReaderProtocolTask task, String jsonCallBack, long runTime) {
                        if (mHandler != null) {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // The result is shown only when dismissWaitDialog returns
                                    // true.
                                    if (dismissWaitDialog()) {
                                        showFragmentDialog(606);
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void onConnectionError(ReaderProtocolTask task, Exception e) {
                        if (mHandler != null) {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (dismissWaitDialog()) {
                                        showToast("获取书籍资源失败");
                                    }
                                }
                            });
                        }
                    }
                });
                this.showWaitDialog();
            } else {
                showFragmentDialog(606);
            }
        }
    }

	private void showVoucherDialog() {
		try {
			PayPageManager payPageManager = pageSwitcher.getBookCore().getPayPageManager();
			VoucherState onlineVoucherState = payPageManager.getPayPage().getChapterPayInfo().getVoucherState();
			if (onlineVoucherState == null) {
				// The pay page's vouchers come with the user's balance for the book; the dialog then shows.
				TaskScheduler.getInstance().addTask(new QueryUserBalanceTask(new QueryUserBalanceTask.QueryCallback() {
					@Override
					public void onSuccess(VoucherState v) {
						payPageManager.getPayPage().getChapterPayInfo().setVoucherState(v);
						mHandler.post(() -> showVoucherDialog());
					}

					@Override
					public void onFailed() {
					}
				}, String.valueOf(book.getBookNetId()), 0));
				return;
			}
			// The pay page's voucher state is copied in. Any failure in the chain is logged and no
			// dialog appears.
			if (onlineVoucherState != null) {
				voucherState.copyFrom(onlineVoucherState);
			}
			BalanceFormatter.getInstance().show(this, new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
				}
			}, voucherState.info);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPayPageChanged() {
		PayPageManager payPageManager = pageSwitcher.getBookCore().getPayPageManager();
		// Type 1008 always hides the red packet icon. Other types show it only for books that have
		// one, and clear the cached head-page bitmap.
		if (payPageManager.getPayPage().getType() == 1008) {
			updateRedPacketIcon(false);
		} else {
			if (book != null && book.hasRedpacket() ) {
				updateRedPacketIcon(true);
			}
			if (book != null) {
				book.setHeadPageBitmap(null);
			}
		}
		switch (payPageManager.getPayPage().getType()) {
			case 999:
				pageSwitcher.getTopPage().showStartPage();
				if(pageConfig!=null){
					pageConfig.hide();
				}
				break;
			case 1000:
				pageSwitcher.getTopPage().showHeadPage();
				if (pageConfig != null) {
					pageConfig.hide();
				}
				break;
			case 1001:
				pageSwitcher.getTopPage().showSubscribePage();
				break;
			case 1003:
			case 1009: {
                boolean showAd = chapterInfo != null &&
                        chapterInfo.getResult().getBookInfo().isShowAd();
                pageSwitcher.getTopPage().showEndPage(showAd);
				CommStat.report(85, 1);
				RDM.stat("event_B86", null, getApplicationContext());
				StatisticsManager.getInstance().commit("event_B86", null);
				
				if (payPageManager.getPayPage().isNormalChapter()) {
					CommStat.report(84, 1);
					RDM.stat("event_B85", null, getApplicationContext());
					StatisticsManager.getInstance().commit("event_B85", null);
				}
				// Within this case the type is always 1003 or 1009, so the read-time panel is
				// really gated only by no other panel showing.
				if ((activePanel == null || !activePanel.isShowing()) && (payPageManager.getPayPage().getType() == 1009 || payPageManager.getPayPage().getType() == 1003)) {
					// Created once on first need and reused; later calls only show it again with
					// fresh values.
					if (pageConfig == null) {
						pageConfig = new ReadTimeReporter(ReaderPageActivity.this,
								pageSwitcher.getBookCore().getPayPageManager().getReadInfo());
					}
					boolean isEndPage = payPageManager.getPayPage().getType() == 1003;
					long readtime = DensityUtil.getTotalReadTime();
					// Today's stored read time plus the footer's current reading time, e.g. 1200 +
					// 300 gives 1500, in whatever unit both calls return.
					readtime += pageFooter.getReadingTime();
					pageConfig
							.show(book != null ? book.getBookNetId() : 0L,
									isEndPage, readtime,
									chapterInfo != null && chapterInfo.getResult().getBookInfo().isShowAd());
					if (waitingForVoice) {
						sendRookieGuideMessage();
					}
				}
				break;
			}
			case 1004:
				pageSwitcher.getTopPage().showContinuePage();
				break;
			case 1005:
				pageSwitcher.getTopPage().showCancelPage();
				break;
			case 1006:
				pageSwitcher.getTopPage().showShenSuanZiPage();
				break;
			default:
				break;
		}
		// The footer is refreshed after the page kind changes, so its text matches the new pay
		// page type.
		refreshPageView2();
		// The redraw runs on the UI thread whichever thread delivered this callback.
		runOnUiThread(new Runnable() {

            @Override
            public void run() {
                pageSwitcher.getTopPage().invalidate();
            }
        });
		
	}

	private void showRecommendPage(boolean isComplete) {
		String title;
		OnlineTag onlineTag = onlineReadService.getOnlineTag();
		int chapetrId = onlineTag.getChapterId();
		book.getFileCount();
		// An unfinished book is followed for updates and gets the waiting title; a finished one
		// gets the end page title.
		if (!isComplete) {
			BookFollowManager.follow(
					onlineTag.getBookId());
			title = getString(R.string.paypage_title_wait);
		} else {
			title = getString(R.string.paypage_title_endpage);
		}

		this.updatePayPage(1004, chapetrId, "", -1,
				getString(R.string.paypage_recommend), "", PageIndex.next,
				title, null);
	}


	@Override
	public void finish() {
        Intent intent = getIntent();
        // Starting from the splash screen, or readfrom 11002, returns to the root activity.
        // Missing extras count as readfrom 11000.
        if (intent.getBooleanExtra("is_from_splashactivity", false)) {
            backRootActivity();
        } else {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                readFrom = bundle.getInt("readfrom", 11000);
            } else {
                readFrom = 11000;
            }
            switch (readFrom) {
                case 11002:
                    backRootActivity();
                    break;
                default:
                    break;
            }
        }
        // Exit counters are updated on every path before the real finish.
        CommStat.readPageExitCount++;
        CommStat.readPageClosed = true;
        super.finish();
    }

	@Override
    public void onShowNextPage() {
		this.toggleAutoRead();
    }

	@Override
    public void onSpeakerPaused() {
        startTts();
    }

	/**
	 * Every call refreshes and shows the panel. It is created and given its listener only on the
	 * first call.
	 */
	public TtsSettingsPanel getPageMenu() {
		if (ideaPanel == null) {
			ideaPanel = new TtsSettingsPanel(this);
			ideaPanel.setListener(this);
		}
        ideaPanel.refresh();
        ideaPanel.show(true);
		return ideaPanel;
	}

    /**
     * true hides the settings panel; false cancels it and hides the player view. Speech is always
     * stopped, the service unbound and ttsBookName cleared afterwards.
     */
    private void stopSpeakerAndReset(boolean z) {
		pageSwitcher.exitSpeakMode();
        if (ideaPanel != null) {
            if (z) {
				ideaPanel.hide();
            } else {
				ideaPanel.cancel();
            }
        }
        if (ttsPlayerView != null && !z) {
			ttsPlayerView.setVisibility(View.GONE);
        }
		TTSManager.getInstance().stop();
		pageSwitcher.getBookCore().stopSpeak();
		unbindSpeakerService();
	    AppConstants.ttsBookName = null;
    }
    private void stopSpeakerPlayback() {
        stopSpeakerAndReset(false);
    }
    
    private void startSpeakerService() {
		TtsServiceConnector.bind(this, this);
    }
    
    private void unbindSpeakerService() {
		TtsServiceConnector.unbind(this);
    }
    
    private boolean isBookCopyrightLimited() {
        OnlineChapterResult result = null;
        // The buy loader's result wins over chapter info. With neither result, or no book info,
        // the book counts as not limited.
        if (chapterLoader != null && chapterLoader.getResult() != null) {
            result = chapterLoader.getResult();
        } else if (chapterInfo != null && chapterInfo.getResult() != null) {
            result = chapterInfo.getResult();
        }
        return result != null && result.getBookInfo() != null ? result.getBookInfo().isCopyrightLimited() : false;
    }
    
    private void startSpeaker(int velocity) {
        // Ignored while a page turn is animating.
        if (pageSwitcher.getTopPage().isAnimating()) {
            return;
        }
        // Speech is allowed only on pay page type 999. Otherwise a toast gives the reason: pay
        // status 2 means buy the chapter, 1 means buy the book, and no online service means this
        // page cannot be read aloud. The method returns either way.
        if (pageSwitcher.getBookCore().getPayPageManager().getPayPage().getType() != 999) {
            if (this.onlineReadService != null) {
                OnlineChapter2 bookinfo = new OnlineChapter2(this,
                        onlineReadService.getOnlineTag());
                int chapterstatus = bookinfo.getPayStatus();
                if (chapterstatus == 2) {
                    showToast("请先购买本章");
                } else if (chapterstatus == 1) {
                    showToast("请先购买本书");
                }
            } else {
                showToast("当前页面不支持人声朗读");
            }
            return;
        }
        // A missing TTS plugin leads to its install flow instead of speech.
        if (!SpeakerUtils.isTTsPluginInstall(this)) {
            openTtsPluginInstall();
            return;
        }
        if (this.book != null) {
            final long bookNetId = this.book.getBookNetId();
            if ((!TtsCopyrightHandle.getInstance().isTtsAllowed(this,
                    bookNetId)) || isBookCopyrightLimited()) {
                showToast("版权限制，本书不支持人声朗读");
                return;
            }
        }
        try {
            if (this.book != null){
                if (this.book.getBookName() != null) {
                    AppConstants.ttsBookName = this.book.getBookName();
                }
            }
            startSpeakerService();
            pageSwitcher.enterSpeakMode();
            pageSwitcher.getBookCore().startSpeak();
            // velocity 0 binds the activity; any other value binds it only as a Context.
            if (velocity == 0)
            	TTSManager.getInstance().bindActivity(this);
            else
            {
            	TTSManager.getInstance().bindContext((Context) this);
            }
            TTSManager.getInstance().setHandler(mHandler);
            // The position is set before play, so reading starts where the book core currently is.
            TTSManager.getInstance().setPosition(pageSwitcher.getBookCore().getSpeakPosition());
            TTSManager.getInstance().play();
        } catch (Exception e) {
        	((AppConfig.NightModeConfig) null).setSpeaker(this, "xiaohou");
            showToast("人声朗读启动出错，请退出重试，或跟客服联系");
        }
    }
    
	@Override
    public void onSpeakerStopped() {
        stopSpeakerPlayback();
    }

	@Override
    public void onSpeakerReady(int command) {
        stopSpeakerAndReset(true);

        // The speaker is always reset first. Command 1 restarts at once; anything else restarts
        // with startSpeaker(0) after 500 ms.
        if (command == 1) {
            this.startSpeaker(1);
        } else {
            this.mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startSpeaker(0);
                }
            }, 500L);
        }
    }
    
	@Override
    public void openSpeakerSettings() {
        if (ttsPlayerView != null) {
			ttsPlayerView.refreshMenuNew();
        }
        Intent ttsSettingIntent = new Intent(this, SpeakerSettingActivity.class);
        ttsSettingIntent.putExtra("tag", "local");
        // The result returns under request code 11002.
        startActivityForResult(ttsSettingIntent, 11002);
    }
    
	@Override
    public void onServiceConnected(ComponentName name, IBinder service) {
    }
    
	@Override
    public void onServiceDisconnected(ComponentName name) {
    }

	private void refreshPageView2() {
		PayPageManager payPageManager = pageSwitcher.getBookCore().getPayPageManager();
		// Defaults to 999 when there is no pay page manager. 999 falls to the default branch and
		// shows the chapter or book name.
		int payPageSateId =999;
		if (payPageManager != null) {
			payPageSateId = payPageManager.getPayPage().getType();
		}
		// Pay, head, end and recommend pages show an empty footer.
		switch (payPageSateId) {
			case 1000:
			case 1008:
			case 1001:
			case 1005:
			case 1003:
			case 1004:
				pageFooter.setmFootInfo("");
				break;
			default:
				// Online reading (type 1) shows the chapter title. Local reading (type 0) shows
				// the short name, then the file name from the path, then "" so the footer never
				// gets null. Other read types leave the footer unchanged.
				if (book != null && book.getReadType() == 1) {// 在线
					int chapterId = onlineReadService.getOnlineTag().getChapterId();
					String footInfo = getChapterTitle(chapterId);
					pageFooter.setmFootInfo(footInfo);
				} else if (book != null && book.getReadType() == 0) {// 本地
					String footInfo = book.getBookShortName();
					if (footInfo == null || footInfo.trim().length() == 0) {
						footInfo = DensityUtil.getFileName(book.getBookPath());
					}
					if (footInfo == null) {
						footInfo = "";
					}
					pageFooter.setmFootInfo(footInfo);
				}
				break;
		}

	}
	
	private void initBookLoader(OnlineTag readTag) {
		// Created once; later calls reuse it and ignore readTag, but still set the handler and
		// reload.
		if (chapterInfo == null) {
			chapterInfo = new OnlineChapter2(
					getApplicationContext(), readTag.copy());
		}
		chapterInfo.setHandler(mHandler);
		// Inside the promo window chapters are loaded as free.
		if (PromoWindow.isInWindow(this)) {
			chapterInfo.loadFree(true);
		} else {
			chapterInfo.load(true);
		}
	}
	
	
	@Override
	public void onBuyCompleted(PurchaseResult obj) {
		// A null success result is dropped. Failures are always forwarded, even with a null
		// result.
		if (obj != null) {
			Message msg = Message.obtain();
			msg.what = 1218;
			msg.obj = obj;
			mHandler.sendMessage(msg);
		}
	}
	
	@Override
	public void onBuyFailed(PurchaseResult obj) {
		Message msg = Message.obtain();
		msg.what = 1219;
		msg.obj = obj;
		mHandler.sendMessage(msg);
	}

	private void showBuyingProgress() {
		// Only one purchase dialog shows at a time. Touching outside does not close it.
		if (this.progressDialog == null || !this.progressDialog.isShowing()) {
			this.progressDialog = LoadingDialog.show(this, "", "正在购买，请稍候...", true);
			this.progressDialog.setCanceledOnTouchOutside(false);

		}
	}
	
	/**
	 * Returns true only when it closed a dialog that was showing. Exceptions count as not
	 * dismissed.
	 */
	private boolean dismissBuyingProgress() {
		try {
			if (this.progressDialog != null && this.progressDialog.isShowing()) {
				this.progressDialog.cancel();
				return true;
			}
		} catch (Exception e) {
			// ignore
		}
		return false;
	}

	public void handleExit(){
        // For source 1, dialog 305 asks about downloading the whole book when that is possible.
        // Every other case goes straight to the main screen.
        if (bookSource == 1) {
            if (canDownloadWholeBook()) {
                showFragmentDialog(305);
            } else {
                goToMainActivity();
            }
        } else {
            goToMainActivity();
        }
    }
	
	private void goToMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TOP removes activities above an existing MainActivity. This activity then
        // finishes.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

	public void shareReaderContent(String bookId, String bookName) {
		// A book share keys everything on the id in its title field; the name is its content.
		BookShare shareInfo=new BookShare();
		shareInfo.setContent(bookName);
		shareInfo.setTitle(bookId);
        new ShareDialog(this, shareInfo).show();
		Map<String, String> map = new HashMap<>();
		map.put("from", "1");
		RDM.stat("event_M88", map, ReaderApplication.getApplicationImp());
	}

	private boolean dismissLoadingPopup() {
		try {
			// Returns true only when a showing popup was closed; exceptions are ignored.
			if (bottomMenuView != null && bottomMenuView.isShowing()) {
				bottomMenuView.cancel();
				return true;
			}
		} catch (Exception e) {
		}
		return false;
	}


    private void loadBookIntro() {

        Bundle bundle = getIntent().getExtras();

        String filepath = bundle.getString("filepath");
        int chapterid = bundle.getInt("book_chapterid");
        int offset = bundle.getInt("book_chapter_offset");

        QueryBookIntroTask task = null;

        // Without a filepath nothing is requested and no loading dialog appears.
        if (filepath == null || filepath.trim().length() <= 0) {
            return;
        }
        task = new QueryBookIntroTask(new ProtocolTaskListener() {

            @Override
            public void onConnectionError(ReaderProtocolTask task, Exception ex) {
                mHandler.sendEmptyMessage(1225);
            }

            @Override
            public void onConnectionRecieveData(ReaderProtocolTask task, String param, long size) {
                try {
                    JSONObject jsObj = new JSONObject(param);

                    LoginBlacklist.check(jsObj);

                    String strDownloadInfo = jsObj.optString("downloadinfo");
                    int lastUpdateChapterID = jsObj.optInt("lastupdatechapterid");
                    int drm = jsObj.optInt("drm");
                    int isfinished = jsObj.optInt("isfinished");
                    String title = jsObj.optString("title");
                    String author = jsObj.optString("author");
                    String fileformat = jsObj.optString("fileformat");
                    String downloadUrl = jsObj.optString("downloadUrl");
                    jsObj.optInt("form");
                    String authoSign = jsObj.optString("authoSign");
                    String createTime = jsObj.optString("createTime");
                    String monthlyEndTime = jsObj.optString("monthlyEndTime");
                    
                    // The stored mark, if any, gets the monthly end time before either branch
                    // runs.
                    Mark mark = MarkDao.getInstance().getMarkByKey(filepath);
                    if(mark!=null){
                        mark.setVipEndTime(monthlyEndTime);
                        MarkDao.getInstance().updateMarks(new Mark[]{mark});
                    }
                    
                    if (strDownloadInfo != null && strDownloadInfo.indexOf("txt") != -1) {
                    	OnlineTag ot = new OnlineTag(filepath, "", 0L);
                		// filepath is parsed as a number here and in MarkFactory.createDownloadMark. A non-numeric
                		// path throws, which the catch below turns into 1225.
                		ot.setBookName(title); ot.setAuthor(author); ot.setDownloadUrl(downloadUrl); ot.setCurChapterId(chapterid); ot.setChapterOffset((long) offset);
                		ot.setChapterName(""); ot.setLastChapterId(lastUpdateChapterID); ot.setCoverUrl(DensityUtil.getBookCoverUrl(Long.parseLong(filepath))); ot.setFileFormat(fileformat);
                		ot.setDrm(drm); ot.setFinishState(isfinished); ot.setAuthorSign(authoSign); ot.setCreateTime(createTime);
                		// The downloadinfo containing "txt" selects the online-read path. A tag is
                		// built and stored, then 1224 is posted with it. Any other value is turned
                		// into a Mark and posted as 1235.
                		ot.setNeedRefresh(false);
                		BookDbHandler.getInstance().saveOnlineTag(ot);
        				// The tag is stored in this activity's intent so that later reads of
        				// getIntent() see the online book.
        				getIntent().putExtra("com.qq.reader.OnlineTag", ot);
        				getIntent().putExtra("com.qq.reader.OnlineTag.web.chapter", true);
        				Message msg = Message.obtain();
        				msg.what = 1224;
        				msg.obj = ot;
        				mHandler.sendMessage(msg);
                    } else {    
                    	Mark mark2 = MarkFactory.createDownloadMark(Long.valueOf(filepath), title, author, strDownloadInfo);
                		Message msg = Message.obtain();
        				msg.what = 1235;
        				msg.obj = mark2;
        				mHandler.sendMessage(msg);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A parse failure reports 1225, the same message as a connection error.
                    mHandler.sendEmptyMessage(1225);
                }
            }

        }, filepath);
        // The loading dialog is created once and reused. It is cancelable, and it is shown before
        // the task is queued.
        if (bottomMenuView == null) {
            bottomMenuView = new LoadingDialog(this);
            bottomMenuView.setCancelable(true);
        }
        bottomMenuView.setMessage("正在拉取书籍信息...");
        bottomMenuView.show();
        TaskScheduler.getInstance().addTask(task);

    }

    /**
     * Only imported books (BookUtils.isImportedBook) are cleaned up. The work runs through TaskScheduler, and
     * currentMark is read when the task runs, not when it is queued.
     */
    private void deleteBookFiles() {
        if (currentMark != null && BookUtils.isImportedBook(currentMark.getId())) {
            ReaderShortTask task = new ReaderShortTask() {

                public void run() {
                    try {
                        String filePath = BookUtils.getImportedPath(currentMark.getId());
                        // 检查文件是否存在
                        File file = new File(filePath);
                        // Nothing is removed unless the main file exists. The mark record,
                        // pagination data, the file and both DrmHelper-derived files then go
                        // together, and any exception stops the rest silently.
                        if (file.exists()) {
                            MarkDao.getInstance().removeMark(filePath, false);
                            BasePagination.deleteCache(filePath);
                            FileUtils.deleteFile(new File(filePath));
                            FileUtils.deleteFile(new File(DrmHelper.getKeyPath(filePath)));
                            FileUtils.deleteFile(new File(DrmHelper.getLicensePath(filePath)));
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            };
            TaskScheduler.getInstance().addTask(task);
        }
    }

    private void showBuyDialog(final AlertDialog dialog, Activity activity) {
        LayoutInflater factory = LayoutInflater.from(activity);
        View view = factory.inflate(R.layout.book_buy_view_new, null);
        TextView discountMsg = (TextView) view.findViewById(R.id.book_discount_msg);
        TextView tvOriginPrice = (TextView) view.findViewById(R.id.tv_origin_price);
        TextView tvPrice = (TextView) view.findViewById(R.id.tv_price);
        ProgressBar pbUserBalance = (ProgressBar) view.findViewById(R.id.pb_user_balance);
        String originPriceText = "";
        int dialogTitle = R.string.alert_dialog_buy;
        boolean isSubscription = false;
        String bookName;
        int originDiscountTitle;
        String discountPriceText;
        int originTotalPrice;
        int payPrice;
        int originDiscountPrice;

        if (bookSource == 1) {
            OnlineTag tag = onlineReadService.getOnlineTag();
            bookName = tag.getBookName();
            tag.getCurChapterId();
            originTotalPrice = chapterInfo.getResult().getTotalPrice();
            originDiscountPrice = chapterInfo.getResult().getDiscount();
            discountPriceText = chapterInfo.getResult().getDiscountPriceText();
            originDiscountTitle = chapterInfo.getResult().getDiscountTitle();
            originPriceText = chapterInfo.getResult().getOriginPriceText();
            if (chapterInfo.getResult().isSubscription()) {
                dialogTitle = R.string.alert_dialog_subscription;
                isSubscription = true;
            }
            payPrice = chapterInfo.getResult().getPayPrice();
        } else {
            // Without a mark the dialog is left unfilled and no balance query starts.
            if (currentMark == null) {
                return;
            }
            currentMark.getId();
            bookName = currentMark.getBookShortName();
            // The chapter result is used only when chapterLoader holds one. Otherwise the
            // zero-price fallback below applies.
            if (chapterLoader != null && chapterLoader.getResult() != null) {
                OnlineChapterResult result = chapterLoader.getResult();
                originTotalPrice = result.getTotalPrice();
                originDiscountPrice = result.getDiscount();
                discountPriceText = result.getDiscountPriceText();
                originDiscountTitle = result.getDiscountTitle();
                originPriceText = result.getOriginPriceText();
                if (result.isSubscription()) {
                    dialogTitle = R.string.alert_dialog_subscription;
                    isSubscription = true;
                }
                payPrice = result.getPayPrice();
            } else {
                // This is the fallback when there is no chapter result. The price is 0 and the
                // percentage is 100, so the no-discount branch above is always taken.
                // originPriceText keeps its initial empty value, which is why it is initialised at
                // declaration.
                originDiscountTitle = 0;
                discountPriceText = "";
                originTotalPrice = 0;
                dialogTitle = R.string.alert_dialog_buy;
                payPrice = 0;
                isSubscription = false;
                originDiscountPrice = 100;
            }
        }
        // This is the no-discount case: percentage at 100 or more, no title price and no payPrice.
        // Only the full price is shown, and it becomes the charged amount.
        if (originDiscountPrice >= 100 && originDiscountTitle <= 0 && payPrice <= 0) {
            discountMsg.setVisibility(View.GONE);
            tvOriginPrice.setVisibility(View.GONE);
            tvPrice.setText(String.valueOf(originTotalPrice));
            payPrice = originTotalPrice;
        } else {
            // originDiscountPrice acts as a percentage of originTotalPrice, and integer division
            // truncates. For example, 80 * 125 / 100 = 100, and 80 * 99 / 100 = 79.
            int priceAfterDiscount = originDiscountPrice * originTotalPrice / 100;
            // A positive originDiscountTitle below the percentage price wins and brings its own
            // label. Otherwise originDiscountTitle is overwritten with the percentage price, so
            // from here on it always holds the best discounted price.
            if (originDiscountTitle > 0 && originDiscountTitle < priceAfterDiscount) {
                discountPriceText = originPriceText;
            } else {
                originDiscountTitle = priceAfterDiscount;
            }
            boolean useWzCouponPrimarily = false;
            // A positive payPrice is charged only when it beats the discounted price, or when
            // there is no discounted price. For example, with total 125, percentage price 100,
            // title price 90 and payPrice 70, the dialog charges 70 and hides the struck-through
            // total. With payPrice 0 it charges 90.
            if (payPrice > 0 && (originDiscountTitle > 0 && payPrice < originDiscountTitle || originDiscountTitle == 0)) {
                useWzCouponPrimarily = true;
            } else {
                payPrice = originDiscountTitle;
                originPriceText = discountPriceText;
            }

            if (!TextUtils.isEmpty(originPriceText)) {
                discountMsg.setText("(" + originPriceText + ")"); // 如果有网站折扣
                discountMsg.setVisibility(View.VISIBLE);
            } else {
                discountMsg.setVisibility(View.GONE);
            }
            tvPrice.setText(String.valueOf(payPrice));

            if (useWzCouponPrimarily) {
                tvOriginPrice.setVisibility(View.GONE);
            } else {
                // The strike-through span covers the whole text, number and suffix together.
                String originPrice = String.valueOf(originTotalPrice) + "书币";
                SpannableString spannableString = new SpannableString(originPrice);
                spannableString.setSpan(new StrikethroughSpan(), 0, originPrice.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tvOriginPrice.setText(spannableString);
            }
        }
        
        
        String bookNameTxt = getString(R.string.buy_book_name);
        TextView tvBookName = (TextView) view.findViewById(R.id.book_name);
        tvBookName.setText(String.format(bookNameTxt, bookName));
        int balance = getUserBalance();
        String balanceTxt = getUserBalanceText();
        TextView tvCouponText = (TextView) view.findViewById(R.id.tv_user_balance);
        // A negative balance means it has not been loaded yet. The spinner is shown and the text
        // cleared until queryUserBalance brings a value.
        if (balance < 0) {
            pbUserBalance.setVisibility(View.VISIBLE);
            balanceTxt = "";
        } else {
            pbUserBalance.setVisibility(View.GONE);
        }
        tvCouponText.setText(balanceTxt);

        // BalanceFormatter is applied only when voucherState.extraCount is positive. Its click and dismiss
        // listeners do nothing.
        if (voucherState.extraCount > 0) {
            BalanceFormatter.bindVoucherTip(this, tvCouponText, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                }
            },

            new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                }
            }, voucherState.info);
        }
        
        dialog.setView(view);

        dialog.setTitle(getString(dialogTitle));
        // Requiring balance >= 0 keeps a not-yet-loaded balance from being treated as
        // insufficient. lastMarkIndex records the price the recharge has to cover.
        if (balance >= 0 && balance < payPrice) {// 余额不足
            lastMarkIndex = payPrice;
            dialog.setPositiveButton(
                    isSubscription ? R.string.alert_dialog_subscription_balance_insufficient
                            : R.string.alert_dialog_buy_balance_insufficient, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            dialog.dismiss();
                            // 立即充值
                            buyAfterRecharge = true;
                            onChargeClick();
                        }
                    });
        } else {
            dialog.setPositiveButton(isSubscription ? R.string.alert_dialog_subscription_confirm : R.string.alert_dialog_buy_confirm,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            dialog.dismiss();
                            startBuyBookTask();
                        }
                    });
            dialog.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    dialog.dismiss();
                    // Cancelling closes the reader only when bookSource is 2.
                    if (bookSource == 2) {
                        finish();
                    }
                }
            });
        }
        dialog.setButtonBackground(DialogInterface.BUTTON_POSITIVE, R.drawable.selector_orange_button);
        dialog.setButtonBackground(DialogInterface.BUTTON_NEGATIVE, R.drawable.selector_white_button);
        
        // The balance query is started only after both buttons exist, so the later refresh can
        // find and rewire them.
        queryUserBalance(dialog);
        if (LoginManager.isLoggedIn()) {
            boolean isVip = LoginManager.getLoginUser().isVip(ReaderApplication.getApplicationImp());
            // The monthly tip appears only for a logged-in VIP with advPosition 2 and a non-empty
            // advTitle. It opens and closes with the dialog through the show and dismiss
            // listeners.
            if (advPosition == 2  && isVip && !TextUtils.isEmpty(advTitle)) {
                final MonthlyTipPopup tipPopup = MonthlyTipPopup.create(this,
                        R.layout.monthly_online_free_tip_layout);
                View monthlyFreeTipView = tipPopup.getContentView();
                TextView monthlyFreeTip = (TextView) monthlyFreeTipView
                        .findViewById(R.id.tv_tip_monthly_online_free);
                monthlyFreeTip.setText(advTitle);
                tipPopup.setContentView(monthlyFreeTipView);
                WindowManager.LayoutParams lpTipPopup = tipPopup.getLayoutParams();
                lpTipPopup.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                lpTipPopup.y = DensityUtil.dip2px(300.0F);
                tipPopup.setLayoutParams(lpTipPopup);
                dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    public void onShow(DialogInterface dialogInterface) {
                        if (tipPopup != null)
                            tipPopup.show();
                    }
                });
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface arg0) {
                        if (tipPopup != null) {
                            tipPopup.dismiss();
                        }
                    }
                });
            }
        }
    }

    private String getUserBalanceText() {
        return voucherState.toDisplayString();
    }
    
    private int getUserBalance() {
        
        return voucherState.total();

    }
    
    public void queryUserBalance(final AlertDialog dialog) {
        // Without a loaded book the balance is queried with book id 0.
        long book_id = 0;
        if (book != null) {
            book_id = book.getBookNetId();
        }
        QueryUserBalanceTask task = new QueryUserBalanceTask(new QueryUserBalanceTask.QueryCallback() {

            @Override
            public void onSuccess(VoucherState v) {
                // The loaded state is handed to voucherState before the message is posted, so
                // whatever handles 8000011 reads the new values. The dialog travels in msg.obj.
                voucherState.copyFrom(v);
                Message msg = mHandler.obtainMessage(8000011);
                msg.obj = dialog;
                mHandler.sendMessage(msg);

            }

            @Override
            public void onFailed() {
            }
        }, String.valueOf(book_id), 0);
        TaskScheduler.getInstance().addTask(task);
    }

    public void refreshBuyDialog(final AlertDialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            TextView tvCouponText = (TextView) dialog.findViewById(R.id.tv_user_balance);
            if (tvCouponText != null) {
                tvCouponText.setText(getUserBalanceText());
            }

            if (voucherState.extraCount > 0) {
                BalanceFormatter.bindVoucherTip(this, tvCouponText, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                    }
                },

                new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                    }
                }, voucherState.info);
            }

            ProgressBar pbLoading = (ProgressBar) dialog.findViewById(R.id.pb_user_balance);
            if (pbLoading != null) {
                pbLoading.setVisibility(View.GONE);
            }
            boolean isSubscription = false;
            Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            Button neagtiveButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            // Without both buttons the refresh stops here, although the balance text has already
            // been updated.
            if (positiveButton == null || neagtiveButton == null) {
                return;
            }
            int subPrice = 0;
            int discount = 100;
            int intactDiscountPrice = 0;
            if (bookSource == 1) {
                onlineReadService.getOnlineTag();
                subPrice = chapterInfo.getResult().getTotalPrice();
                discount = chapterInfo.getResult().getDiscount();
                intactDiscountPrice = chapterInfo.getResult().getDiscountTitle();
                isSubscription = chapterInfo.getResult().isSubscription();

            } else if (chapterLoader != null && chapterLoader.getResult() != null) {
                subPrice = chapterLoader.getResult().getTotalPrice();
                discount = chapterLoader.getResult().getDiscount();
                intactDiscountPrice = chapterLoader.getResult().getDiscountTitle();
                isSubscription = chapterLoader.getResult().isSubscription();
            }
            // This recomputes the price from the percentage and y() alone; q() is not consulted
            // here. For example, subPrice 125 with discount 80 gives 100, and y() = 90 lowers it
            // to 90.
            int priceAfterDiscount = discount * subPrice / 100;
            if (intactDiscountPrice > 0 && intactDiscountPrice < priceAfterDiscount) {
                priceAfterDiscount = intactDiscountPrice;
            }
            int balance = getUserBalance();
            if (balance >= 0 && balance < priceAfterDiscount) {// 余额不足
                lastMarkIndex = priceAfterDiscount;
                // The voucherState.bannerText banner uses the view that matches the current orientation, and
                // event_A202 is logged with origin 4 each time it is shown.
                if (!DensityUtil.isNullOrEmpty(voucherState.bannerText)) {
                    View layout;
                    TextView textView;
                    if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        layout = dialog.findViewById(R.id.activity_info_land);
                        textView = ((TextView) dialog.findViewById(R.id.activity_text_land));
                    } else {
                        layout = dialog.findViewById(R.id.activity_info);
                        textView = ((TextView) dialog.findViewById(R.id.activity_text));
                    }
                    layout.setVisibility(View.VISIBLE);
                    textView.setText(voucherState.bannerText);
                    textView.setVisibility(View.VISIBLE);

                    Map<String, String> statMap = new HashMap<String, String>();
                    statMap.put("origin", "4");
                    
                    RDM.stat("event_A202", statMap, getApplicationContext());
                }

                positiveButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // 立即充值
                        buyAfterRecharge = true;
                        onChargeClick();
                    }
                });
                positiveButton.setText(getString(isSubscription ? R.string.alert_dialog_subscription_balance_insufficient
                        : R.string.alert_dialog_buy_balance_insufficient));
                // With too little balance the cancel button is hidden, so recharge is the only
                // action offered.
                neagtiveButton.setVisibility(View.GONE);
            } else {
                positiveButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();

                        startBuyBookTask();
                    }
                });
                positiveButton.setText(getString(isSubscription ? R.string.alert_dialog_subscription_confirm
                        : R.string.alert_dialog_buy_confirm));
                neagtiveButton.setVisibility(View.VISIBLE);
                neagtiveButton.setText(getString(R.string.alert_dialog_cancel));
                neagtiveButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        if (bookSource == 2) {
                            finish();
                        }
                    }
                });
            }
        }
    }

    public void refreshRentDialog(final AlertDialog dialog) {

        if (dialog != null && dialog.isShowing()) {
            TextView tvCouponText = (TextView) dialog.findViewById(R.id.tv_user_balance);
            if (tvCouponText != null) {
                tvCouponText.setText(getUserBalanceText());
            }

            if (voucherState.extraCount > 0) {
                BalanceFormatter.bindVoucherTip(this, tvCouponText, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                    }
                },

                new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                    }
                }, voucherState.info);
            }
            ProgressBar pbLoading = (ProgressBar) dialog.findViewById(R.id.pb_user_balance);
            if (pbLoading != null) {
                pbLoading.setVisibility(View.GONE);
            }
            // One map, origin 1, is shared by every rent event. C226 marks an insufficient balance
            // shown, C227 a recharge click, C224 a rent confirmation and C225 a cancel.
            final Map<String, String> statMap = new HashMap<String, String>();
            statMap.put("origin", "1");
            Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            Button neagtiveButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            if (positiveButton == null || neagtiveButton == null) {
                return;
            }
            // The rent price comes from the page core and not from the chapter result used by the
            // buy dialog.
            int subPrice = pageSwitcher.getBookCore().getPayPageManager().getPayInfo().getRentPrice();
            int balance = getUserBalance();
            if (balance >= 0 && balance < subPrice) {// 余额不足
                lastMarkIndex = subPrice;
                positiveButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // 立即充值
                        rentAfterRecharge = true;
                        onChargeClick();
                        RDM.stat("event_C227", statMap, ReaderApplication.getApplicationImp());
                    }
                });
                positiveButton.setText(getString(R.string.alert_dialog_buy_balance_insufficient));
                neagtiveButton.setVisibility(View.GONE);

                RDM.stat("event_C226", statMap, ReaderApplication.getApplicationImp());
            } else {
                positiveButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        rentBook();
                        RDM.stat("event_C224", statMap, ReaderApplication.getApplicationImp());
                    }
                });
                positiveButton.setText(getString(R.string.alert_dialog_rent_confirm));
                neagtiveButton.setVisibility(View.VISIBLE);
                neagtiveButton.setText(getString(R.string.alert_dialog_cancel));
                neagtiveButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        RDM.stat("event_C225", statMap, ReaderApplication.getApplicationImp());
                    }
                });

            }
        }
    }

	boolean rentAfterRecharge;

    boolean styleDlgShown;
    boolean downloadPending;

    /**
     * The price and days come from the current book in the page switcher. The dialog's buttons
     * also record stats events C224 to C227 with origin "1".
     */
    private void showRentDialog(final AlertDialog dialog, final Activity activity) {
        final Map<String, String> stats = new HashMap<String, String>();
        stats.put("origin", "1");
        RDM.stat("event_C223", stats, ReaderApplication.getApplicationImp());

        View view = LayoutInflater.from(activity)
                .inflate(R.layout.book_rent_view, null);
        ProgressBar pb = (ProgressBar) view.findViewById(R.id.pb_user_balance);
        TextView tvRentPrice = (TextView) view.findViewById(R.id.tv_rent_price);
        TextView tvRentDay = (TextView) view.findViewById(R.id.tv_rent_day);
        String bookName = book.getBookName();
        int rentPrice = pageSwitcher.getBookCore().getInput().getBook().getRentPrice();
        int rentDays = pageSwitcher.getBookCore().getInput().getBook().getRentDays();
        tvRentPrice.setText(String.valueOf(rentPrice));
        tvRentDay.setText(String.valueOf(rentDays));

        String book_name = getString(R.string.buy_book_name);
        TextView bookNameView = (TextView) view.findViewById(R.id.book_name);
        bookNameView.setText(String.format(book_name, bookName));

        // A negative total means the balance is unknown: the text is blank and the progress bar is
        // shown until the query below returns.
        int balance = voucherState.total();
        String balanceStr = getUserBalanceText();
        if (balance < 0) {
            balanceStr = "";
            pb.setVisibility(View.VISIBLE);

        } else {
            pb.setVisibility(View.GONE);
        }
        TextView user_balance = (TextView) view
                .findViewById(R.id.tv_user_balance);
        user_balance.setText(balanceStr);
        // The voucher tip appears only when extraCount is positive. Both of its listeners do
        // nothing.
        if (voucherState.extraCount > 0) {
            BalanceFormatter.bindVoucherTip(this, user_balance, new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            }, new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {

                }
            }, voucherState.info);
        }

        dialog.setCustomView(view);
        dialog.setTitle(getString(R.string.alert_dialog_rent));
        // The charge button appears only when the balance is known and too low. A negative total
        // is treated as "not yet loaded", so it falls through to the rent button. With price 50:
        // balance 30 shows the charge button, while balance -1 shows rent-confirm and a spinner.
        if (balance >= 0 && balance < rentPrice) {
            // lastMarkIndex holds the rent price here. startBuyBookTask then refuses to purchase
            // until the balance reaches it. This branch has no negative button.
            this.lastMarkIndex = rentPrice;
            dialog.setPositiveButton(R.string.alert_dialog_buy_balance_insufficient,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            dialog.safeDismiss();
                            downloadPending = true;
                            onChargeClick();
                            RDM.stat("event_C227", stats, ReaderApplication.getApplicationImp());
                        }
                    });
            RDM.stat("event_C226", stats, ReaderApplication.getApplicationImp());
        } else {
            dialog.setPositiveButton(R.string.alert_dialog_rent_confirm,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            dialog.safeDismiss();
                            rentBook();
                            RDM.stat("event_C224", stats, ReaderApplication.getApplicationImp());
                        }
                    });
            dialog.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    dialog.safeDismiss();
                    RDM.stat("event_C225", stats, ReaderApplication.getApplicationImp());
                }
            });

        }
        dialog.setButtonBackground(DialogInterface.BUTTON_POSITIVE,
                R.drawable.buy_book_dialog_confirm_bg);
        // The query runs after the dialog is built. On success, message 8000012 carries this
        // dialog so the handler can refresh it with the new balance.
        queryBalanceForDialog(dialog);
    }

    /**
     * On success the shared voucherState is overwritten in place before the message is posted.
     * Failure does nothing, so a dialog showing the spinner keeps it.
     */
    public void queryBalanceForDialog(final AlertDialog dialog) {
        QueryUserBalanceTask queryUserBalanceTask = new QueryUserBalanceTask(
                new QueryUserBalanceTask.QueryCallback() {
                    @Override
                    public void onSuccess(VoucherState voucherState) {
                        ReaderPageActivity.this.voucherState.copyFrom(voucherState);
                        Message msg = mHandler.obtainMessage(8000012);
                        msg.obj = dialog;
                        mHandler.sendMessage(msg);
                    }

                    @Override
                    public void onFailed() {

                    }
                }, String.valueOf(book.getBookNetId()), 0);
        TaskScheduler.getInstance().addTask(queryUserBalanceTask);
    }

    /**
     * This is the same query as queryBalanceForDialog, but it posts message 400008 with no dialog
     * attached.
     */
    public void refreshUserBalance() {
        QueryUserBalanceTask queryUserBalanceTask = new QueryUserBalanceTask(
                new QueryUserBalanceTask.QueryCallback() {
                    @Override
                    public void onSuccess(VoucherState voucherState) {
                        ReaderPageActivity.this.voucherState.copyFrom(voucherState);
                        Message msg = Message.obtain();
                        msg.what = 400008;
                        mHandler.sendMessage(msg);
                    }

                    @Override
                    public void onFailed() {

                    }
                }, String.valueOf(book.getBookNetId()), 0);
        TaskScheduler.getInstance().addTask(queryUserBalanceTask);
    }

    /**
     * No purchase starts when the balance is zero or less. None starts either when lastMarkIndex
     * is positive and the balance is below it. With lastMarkIndex 50: balance 30 returns, balance
     * 60 proceeds. With lastMarkIndex 0, any positive balance proceeds.
     */
    public void startBuyBookTask() {
        int balance = getUserBalance();
        if (balance <= 0
                || (this.lastMarkIndex > 0 && balance < this.lastMarkIndex)) {
            return;
        }
        // The book id comes from the online service's current tag first, else from currentMark. A
        // null or empty id starts no task and shows no progress.
        String bookIds = null;
        if (onlineReadService != null) {
            bookIds = onlineReadService.getCurTag().getBookId();
        } else if (currentMark != null) {
            bookIds = String.valueOf(currentMark.getBookId());
        }
        if (!TextUtils.isEmpty(bookIds)) {
            PurchaseTask pt = new PurchaseTask(getApplicationContext(), bookIds);
            pt.setCallback(this);
            pt.start();
            showBuyingProgress();
        }
    }

    /**
     * Server callbacks post their toasts and state changes through mHandler so they run on the
     * handler's thread. On success, message 1212 carries the pay page's info with arg1 101 and is
     * delayed 150 ms. A JSON parse error is only printed and shows no toast.
     */
    private void rentBook() {
        RentBookTask rentBookTask = new RentBookTask(new ProtocolTaskListener() {
            @Override
            public void onConnectionRecieveData(ReaderProtocolTask readerTask,
                                                String response, long netContentLength) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    Logger2.log("RentBookTask", response);
                    // The code defaults to 0, so a response without "code" is handled as a
                    // successful rent.
                    final int code = jsonObject.optInt("code", 0);
                    final String msg = jsonObject.optString("msg", "");
                    if (code == 0) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                ReaderToast.makeText(ReaderPageActivity.this, "租书成功", Toast.LENGTH_SHORT).show();
                                addedToShelf = true;
                                reportDownloadStat();
                                // 保存一下
                                saveReadingProgress();
                            }
                        });
                        Message message = Message.obtain();
                        message.what = 1212;
                        message.obj = pageSwitcher.getBookCore().getPayPageManager().getPayInfo();
                        message.arg1 = 101;
                        mHandler.sendMessageDelayed(message, 150L);
                    } else {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                ReaderToast.makeText(ReaderPageActivity.this, msg, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onConnectionError(ReaderProtocolTask readerTask,
                                          Exception exception) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ReaderToast.makeText(ReaderPageActivity.this, "网络链接失败！", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }, book.getBookNetId());
        TaskScheduler.getInstance().addTask(rentBookTask);
    }

    private void checkBookVoteStatus() {
        bookInfo = book.getBookVoteInfo();
        if (bookInfo == null) {
            // All three flags are set true before the query. This makes bookInfo non-null at once,
            // and a repeated call does not start a second query. The placeholder stays if the
            // server returns another code, the JSON fails, or the connection errors.
            book.setBookVoteInfo(true, true, true);
            bookInfo = book.getBookVoteInfo();
            VoteTypeQueryTask voteTypeQueryTask = new VoteTypeQueryTask(book.getBookNetId(), new ProtocolTaskListener() {
                @Override
                public void onConnectionRecieveData(ReaderProtocolTask readerTask, String response, long netContentLength) {
                    Logger2.log("str", response);
                    try {
                        JSONObject json = new JSONObject(response);
                        LoginBlacklist.check(json);
                        int code = json.optInt("code");
                        if (code == 0) {
                            // getJSONObject throws when "results" or "TMR" is absent. The catch
                            // then leaves the all-true placeholder in place. A missing individual
                            // flag reads as false.
                            JSONObject results = json.getJSONObject("results");
                            JSONObject object = results.getJSONObject("TMR");
                            boolean first = object.optBoolean("first", false);
                            boolean second = object.optBoolean("second", false);
                            boolean third = object.optBoolean("third", false);
                            book.setBookVoteInfo(first, second, third);
                            bookInfo = book.getBookVoteInfo();
                        } else if (code == 8000) {
                            book.setBookVoteInfo(false, false, false);
                            bookInfo = book.getBookVoteInfo();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onConnectionError(ReaderProtocolTask readerTask, Exception exception) {

                }
            });
            TaskScheduler.getInstance().addTask(voteTypeQueryTask);
        }
    }

    @Override
    public void excuteOnSwitchAccount(Context context) {
        super.excuteOnSwitchAccount(context);
        // After the base class handles the switch, only read type 1005 reloads the online book.
        if (pageSwitcher.getBookCore().getInput().getBook().getReadType() == 1005) {
            reloadCurrentChapter(true);
        }
    }

    /**
     * The dialog is built once and cached in currentDialog, and later calls return the same
     * instance. Agree and cancel both resume auto-read. Decline only refreshes the state and
     * re-arms message 1244.
     */
    private AlertDialog getContinueReadDialog() {
        if (currentDialog == null) {

            currentDialog = new AlertDialog.AlertDialogBuilder(this)
                    .setIcon(R.drawable.alert_dialog_icon)
                    .setTitle(R.string.continue_read_dialog_title)
                    .setMessage(R.string.continue_read_dialog_tips)
                    .setPositiveButton(
                    R.string.continue_read_dialog_agree,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (!isFinishing() && !currentDialog.isShowing()) {
                                currentDialog.dismiss();
                            }
                            pageSwitcher.setAutoRead(true);
                            pageSwitcher.startAutoRead();
                            pageSwitcher.refresh();
                        }
                    }).setNegativeButton(R.string.continue_read_dialog_disagree,

                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (!isFinishing() && !currentDialog.isShowing()) {
                                currentDialog.dismiss();
                            }

                            pageSwitcher.refresh();
                            // Pending 1244 messages are removed before sending, so only one is
                            // queued. The delay is 30 * 60 * 1000 = 1 800 000 ms.
                            mHandler.removeMessages(1244);
                            mHandler.sendEmptyMessageDelayed(
                                    1244, 30 * 60 * 1000L);
                            Logger.e("AUTO", "send msg");
                        }
                    }).setOnCancelListener(new DialogInterface.OnCancelListener() {

                        @Override
                        public void onCancel(DialogInterface dialog) {
                            if (!isFinishing() && !currentDialog.isShowing()) {
                                currentDialog.dismiss();
                            }
                            pageSwitcher.setAutoRead(true);
                            pageSwitcher.startAutoRead();
                            pageSwitcher.refresh();
                        }
                    }).create();
        }
        return currentDialog;
    }

    /**
     * The shown chapter as the chapter list names it goes to message 21016 (arg1 1): one with a red
     * packet shows the icon. Sent when a chapter shows and when the list comes.
     */
    private void sendShownChapter(int chapterId) {
        OnlineChapter2 shownChapter = book.getMulitFile().getChapterInfo(chapterId);
        if (shownChapter == null && chapterInfo != null && chapterInfo.getResult() != null) {
            shownChapter = chapterInfo.getResult().getChapter(chapterId);
        }
        if (shownChapter != null) {
            mHandler.obtainMessage(21016, 1, 0, shownChapter).sendToTarget();
        }
    }

    private void updateRedPacketIcon(boolean visible) {
        // The view lookup and click listener are set up only on the first call. Later calls only
        // change visibility and image.
        if (imageView == null) {
            imageView = (ImageView) findViewById(R.id.red_package);
            imageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    JumpUtil.openRedPacket(ReaderPageActivity.this, book.getBookName(),
                            book.getBookNetId(), 0L, true, null);
                    RDM.stat("event_D208", null, ReaderApplication.getApplicationImp());
                }
            });
        }
        if (visible) {
            imageView.setVisibility(View.VISIBLE);

            if (AppConfig.NightModeConfig.nightMode) {
                imageView.setImageResource(R.drawable.redpacket_top_night);

            } else {

                imageView.setImageResource(R.drawable.redpacket_top);
            }
            RDM.stat("event_D207", null, ReaderApplication.getApplicationImp());
        } else {
            imageView.setVisibility(View.GONE);
        }
    }

    // 展示新人礼面板
    private void showRookieGuide() {

        // The method returns early while the rookie panel is showing or the popup queue is busy,
        // so panels do not stack. Exceptions from the long getter chain are printed and swallowed.
        if (RookiePresenter.getInstance().isShowing() || PopupQueueManager.getInstance().isBusy()) {
            return;
        }
        try {
            // resultIsEpub is true only for book type 1003.
            boolean resultIsEpub = (pageSwitcher.getBookCore().getInput()
                    .getCurrentBook().getBookType() == 1003);
            boolean needHideCall = false;
            // The hide flag is true only when chapterInfo exists and its book detail reports the
            // gift as hidden.
            if (chapterInfo != null
                    && chapterInfo.getCatalog().getBookDetail().isRookieGiftHidden()) {
                needHideCall = true;
            }
            RookieGift rookieGift = RookiePresenter.getInstance()
                    .findGift("p2", book.getBookNetId(), resultIsEpub, -1L, needHideCall);
            if (rookieGift != null) {
                webCallbackView = WebDialog.create(this, rookieGift);
                if (webCallbackView != null && mHandler != null) {
                    webCallbackView.show(rookieGift, mHandler, false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This applies only to bookSource 1 with book type 1009 or 1003. Removing message 65545 before
     * the 100 ms send collapses rapid repeated calls into one.
     */
    private void sendRookieGuideMessage() {
        if (RookiePresenter.getInstance().isEnabled() && !RookiePresenter.getInstance().isShowing()
                && !PopupQueueManager.getInstance().isBusy()) {
            if (mHandler != null && bookSource == 1) {
                try {
                    int type = pageSwitcher.getBookCore().getInput()
                            .getCurrentBook().getBookType();
                    if (type == 1009 || type == 1003) {
                        mHandler.removeMessages(65545);
                        mHandler.sendEmptyMessageDelayed(65545,
                                100L);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    private void handleResultIntent(Intent i) {
        if (i != null) {
            Bundle resultBundle = i.getExtras();
            if (resultBundle != null) {
                if (bookSource == 0) {
                    // For a paid hard-cover chapter the method returns before any jump and before
                    // the flip-container reset below. It asks for login when logged out, otherwise
                    // it starts the download.
                    if (currentMark != null
                            && currentMark.getBookId() > 0L
                            && BookUtils.isHardCoverBook(currentMark.getId())
                            && !resultBundle.getBoolean("resultChapterFree",
                            true)) {
                        if (!LoginManager.isLoggedIn()) {
                            startLogin();
                            return;
                        } else {
                            if (ttsPlayerView != null)
                                ttsPlayerView.handlePayNeeded((Bundle) null);
                            downLoadHardCoverBook(currentMark);
                            return;
                        }
                    }

                    // getLong returns 0 when "resultBookmark" is absent, so the jump then goes to
                    // point 0.
                    long bookmark = resultBundle.getLong("resultBookmark");
                    Location loc = new Location();
                    loc.setPoint(bookmark);
                    if (book != null) {
                        book.mTurePageCmd = 101;
                    }
                    jumpToPoint(loc, false, false, true);
                    DensityUtil.onBookmarkJumped();
                } else {
                    final OnlineTag tag = (OnlineTag) resultBundle.getParcelable("resultOnlinetag");
                    if (tag != null) {
                        // The callback is kept for after a login. Result 1 repeats the same
                        // chapter jump, and any other result does nothing. The jump also runs
                        // immediately below.
                        mLoginNextTask = new LoginCallback() {
                            @Override
                            public void onLoginResult(int result) {
                                switch (result) {
                                    case 1:
                                        tag.setForceRefresh(false);
                                        Location loc = new Location();
                                        loc.setOnline(true);
                                        loc.setChapterPoint(tag.getChapterIndex(),
                                                tag.getChapterOffset());
                                        jumpToPoint(loc, false, true, false);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        };
                        tag.setForceRefresh(false);
                        Location loc = new Location();
                        loc.setChapterPoint(tag.getChapterIndex(), tag.getChapterOffset());
                        loc.setOnline(true);
                        jumpToPoint(loc, false, true, false);
                    }
                }
                // The reset is posted rather than run inline, so it happens after the jump call
                // has returned. State 101 skips it.
                if (flipContainer.getCurrentState() != 101) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            flipContainer.closeFlip();
                        }
                    });
                }
            }
        }

    }

    // 当前阅读位置所在目录项的下标
    private int getCurrentMarkIndex() {
        int index = 0;
        long point = pageSwitcher.getBookCore().getCurrentLocation().getPoint();
        if (bookMarks != null && bookMarks.length > 0
                && !bookMarks[0].getDescriptionStr().equalsIgnoreCase("首页")) {
            index = 1;
            String desc;
            while (true) {
                if (index >= bookMarks.length) {
                    index = 0;
                    desc = "";
                    break;
                }
                if (point < bookMarks[index].getStartPoint()) {
                    desc = bookMarks[index - 1].getDescriptionStr();
                    index--;
                    break;
                }
                if (point == bookMarks[index].getStartPoint()) {
                    desc = bookMarks[index].getDescriptionStr();
                    break;
                }
                index++;
            }
            // This is reached only when the loop ran past the end with desc set to "". A point
            // beyond the last start point then belongs to the last entry. With a single entry the
            // loop exits at once and the index stays 0.
            if (desc.equalsIgnoreCase("") && point > bookMarks[bookMarks.length - 1].getStartPoint()) {
                bookMarks[bookMarks.length - 1].getDescriptionStr();
                index = bookMarks.length - 1;
            }
            return index;
        }
        return index;
    }

    // 删除章节缓存文件，需要时重新跳转到该章
    private void clearChapterCache(int chapterIndex, boolean reload) {
        if (onlineReadService != null) {
            String path = OnlineReadService.getChapterPath(onlineReadService.getCurTag().getBookId(), chapterIndex);
            File file = new File(path);
            final File delFile = new File(path + "del");
            file.renameTo(delFile);
            TaskScheduler.getInstance().addTask(new ReaderIOTask() {
                @Override
                public void run() {
                    FileUtils.deleteFile(delFile);
                }
            });
            pageSwitcher.clearCache();
            pageSwitcher.getTopPage().invalidate();
            // Reload jumps to the start of the chapter, at offset 0.
            if (reload) {
                Location loc = new Location();
                loc.setChapterPoint(chapterIndex, 0L);
                jumpToPoint(loc, false, true, false);
            }
        }
    }

    // 打开打赏、推荐票、月票页面
    public void openVotePage(int type, int from) {
        StringBuilder builder = new StringBuilder("uniteqqreader://nativepage/client/");
        switch (type) {
            case 0:
                builder.append("reward");
                break;
            case 1:
                builder.append("recommend");
                break;
            case 2:
                builder.append("monthlyticket");
                break;
            default:
                break;
        }
        builder.append("?bid=").append(book.getBookNetId()).append("&cid=").append(book.getCurIndex())
                .append("&isFrom=").append(from);
        // Exceptions from URL dispatch are printed and swallowed, so the reader stays open.
        try {
            URLCenter.excuteURL(this, builder.toString(), null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


	//根据章节设置恢复想法的显示状态
    private void restoreIdeaState(){
        // Nothing is changed until a loader exists and has a chapter result, so the previous idea
        // state stays.
        OnlineChapter2 loader = chapterLoader != null ? chapterLoader : chapterInfo;
        if(loader == null){
        	return;
        }
    	OnlineChapterResult chapter = loader.getResult();
    	if(chapter == null){
    		return;
    	}
    	// Switch 0 turns notes off whatever the user saved. Any value other than 0 or 1 changes
    	// nothing.
    	if(chapter.getBookInfo().getIdeaSwitch() == 0){
    		ideaState = 0;
    		setNoteEnabled(false);
    	} else if( chapter.getBookInfo().getIdeaSwitch() == 1){
    		// The user's last choice is used, defaulting to 1 (shown). A saved value other than 1
    		// or 2 leaves visibility as it was.
    		ideaState = PreferenceUtil.getInstance(this, "readerpage").getInt("ideaState", 1);
    		setNoteEnabled(true);
			if(ideaState==1){
				refreshNoteVisibility(true);
			}else if(ideaState==2){
				refreshNoteVisibility(false);
			}
    	}
    }
    
    /**
     * Notes are both disabled and hidden, unlike switch 0, which only disables them.
     */
    private void resetIdeaState(){
    	setNoteEnabled(false);
    	refreshNoteVisibility(false);        	
    }
    /**
     * @return 页脚视图
     */
    public View getFooterView() {
        return pageFooter;
    }
    
	@Override
	public WorldNewsStrategy getShowWorldNewsStrategy() {
		// Each call returns a new strategy instance.
		return new DelayedShowStrategy();
	}
	
	public void setPendingRefresh(boolean refresh){
		// This stores the value in finishOnResume.
		finishOnResume = refresh;
	}

    /** The chapter list of the book is ready (message 1214): the service reads on at the tag's place. */
    private void applyOnlineTag(OnlineTag tag) {
        if (onlineReadService != null) {
            onlineReadService.resetTag(tag);
        }
    }

    /** Leaving a reader started from the splash screen (or readfrom 11002) goes back to the shelf. */
    private void backRootActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    /** After a recharge the buy dialog shows again with the new balance. */
    private void continueChapterBuy() {
        showFragmentDialog(606);
    }

    /** After a recharge the chapter that asked for payment is loaded again. */
    private void continueBookSwitch() {
        reloadCurrentChapter(false);
    }

    private ShareDialogManager createSensorGuide() {
        return createGuidePanel(3);
    }

    private ShareDialogManager createLateChapterGuide() {
        return createGuidePanel(4);
    }

    private ShareDialogManager createEarlyChapterGuide() {
        return createGuidePanel(5);
    }

    private ShareDialogManager createGuidePanel(int type) {
        if (this.activePanel != null && this.activePanel.isShowing()) {
            this.activePanel.dismiss();
        }
        this.activePanel = ShareDialogFactory.create(type, this);
        return this.activePanel;
    }

    /** Watches the light sensor for auto night mode; stop() ends the watch. */
    private final class NightModeHelper {
        void stop() {
            ((SensorManager) getSystemService(Context.SENSOR_SERVICE)).unregisterListener(ReaderPageActivity.this, sensor);
            sensor = null;
        }
    }

    /** null while the light sensor is not watched. */
    private NightModeHelper getNightModeHelper() {
        return sensor != null ? new NightModeHelper() : null;
    }

    private AlertDialog scrollTipDialog;

    private AlertDialog getScrollTipDialog() {
        if (scrollTipDialog == null) {
            scrollTipDialog = new AlertDialog.AlertDialogBuilder(this).setMessage(R.string.readerpage_scroll_tip)
                    .setPositiveButton(R.string.alert_dialog_ok, null).create();
        }
        return scrollTipDialog;
    }

    /** Goes to a chapter whose place changed in the chapter list; clearCache drops its stored file first. */
    private void jumpToChapter(int chapterId, boolean clearCache) {
        if (clearCache) {
            clearChapterCache(chapterId, true);
        } else {
            Location loc = new Location();
            loc.setChapterPoint(chapterId, 0L);
            jumpToPoint(loc, false, true, false);
        }
    }

    /** The book's info (sex, form) came with the chapter loader's result. */
    private void onBookInfoLoaded() {
        if (endPageView != null && book != null) {
            endPageView.setBook(book);
        }
        restoreIdeaState();
    }

    /** The local book's table of contents is known: the page header shows its chapter titles. */
    private void onChapterMarksLoaded() {
        refreshPage();
    }

    private void refreshReadMenu() {
        if (advController != null) {
            advController.refreshMenu();
        }
    }

    private void refreshReadingState() {
        if (pageSwitcher == null) {
            return;
        }
        pageSwitcher.refreshPage();
        pageSwitcher.getTopPage().invalidate();
        refreshReadMenu();
    }

    /** Loads the online chapter being read again (a local book is only redrawn). */
    private void reloadCurrentChapter(boolean clearCache) {
        if (clearCache) {
            pageSwitcher.clearCache();
        }
        if (onlineReadService == null) {
            reloadCurrentPage(false, false);
            return;
        }
        OnlineTag tag = onlineReadService.getOnlineTag();
        loadOnlineChapter(tag, tag.getCurChapterId());
    }

    private void reloadCurrentPage(boolean clearCache, boolean relayout) {
        if (clearCache) {
            pageSwitcher.clearCache();
        }
        if (relayout) {
            pageSwitcher.relayout();
        }
        pageSwitcher.refreshPage();
        pageSwitcher.getTopPage().invalidate();
    }

    private void showBookEndPage() {
        if (flipContainer != null && endPageView != null) {
            flipContainer.openFlip();
        }
    }

    /** Asks the cloud for the progress of the book of the mark or tag; a later one comes as message 2000. */
    private void syncCloudProgress(Object markOrTag) {
        cloudSync.syncProgress(markOrTag);
    }

    /** The batch list of the book is ready: the wait dialog closes and the batch download screen opens. */
    private void updateBatchDownload(long bookId) {
        progressDialog.dismiss();
        if (onlineReadService == null || !String.valueOf(bookId).equals(onlineReadService.getOnlineTag().getBookId())) {
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("com.qq.reader.OnlineTag", onlineReadService.getOnlineTag());
        intent.setClass(getApplicationContext(), ChapterBatDownloadActivity.class);
        startActivityForResult(intent, 11008);
    }

    /** A tag opened without the book's name takes it from the chapter list. */
    private void updateChapterInfo(OnlineChapterResult info) {
        if (info != null && onlineReadService != null
                && TextUtils.isEmpty(onlineReadService.getOnlineTag().getBookName())) {
            onlineReadService.getOnlineTag().setBookName(info.getTitle());
        }
    }

    /** Background 0-9 of the settings popup (8: the signed-in reader's own). */
    private void applyBackground(int background) {
        NightModeConfig.setReadBackgroundType(getApplicationContext(), background);
        pageSwitcher.setPaperType(background);
        pageSwitcher.getTopPage().invalidate();
    }

    private ReadingBackgroundDialog getCustomColorDialog() {
        if (readingBgDialog == null) {
            readingBgDialog = new ReadingBackgroundDialog(this);
        }
        return readingBgDialog;
    }

    /** The TTS settings panel, built once, without showing it. */
    private TtsSettingsPanel getTtsSettingsPanel() {
        if (ideaPanel == null) {
            ideaPanel = new TtsSettingsPanel(this);
            ideaPanel.setListener(this);
        }
        return ideaPanel;
    }

    /** The page's activity area was tapped: the activity page opens. */
    private void handleActiveEvent(boolean singleChapter) {
        activeViewPending = true;
        showActiveView(singleChapter, false);
    }

    /** Tool item 1004 is the top bar's private-reading switch. */
    private void onToolExtraItemClicked() {
        createTopBar().performMenuItemClick(1004);
    }

    /** The rookie gift changed: the page, which shows its entry, is drawn again. */
    private void refreshGiftView() {
        refreshPage();
    }

    /** The book's tail info (its end-page ad) came with the chapter list: the end page takes the book again. */
    private void updateBookTailInfo(BookTailInfo tailInfo) {
        if (endPageView != null) {
            endPageView.setBook(book);
        }
    }

    /** A 1003/1009 pay page drawn from the pay info it was read from (discount tip and pay type stay there). */
    private void updatePayPage(int statusCode, int chapterId, String price, int originalPrice, String buttonText,
            String tip, String discountTip, String chapterName, int payType) {
        updatePayPage(statusCode, chapterId, price, 0, buttonText, tip, PageIndex.current, chapterName,
                pageSwitcher.getBookCore().getPayPageManager().getPayInfo().getReadOnlineResult());
    }














































}
