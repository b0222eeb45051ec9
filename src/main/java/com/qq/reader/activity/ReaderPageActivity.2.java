package com.qq.reader.activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.hardware.SensorEventListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.qq.reader.ReaderApplication;
import com.qq.reader.appconfig.AppConfig.BizKeys;
import com.qq.reader.appconfig.AppConfig.NightModeConfig;
import com.qq.reader.common.config.AppConstants;
import com.qq.reader.common.drm.DrmHelper;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.utils.AudioFloatingHelper;
import com.qq.reader.common.utils.ScreenModeUtils;
import com.qq.reader.common.utils.DensityUtil;
import com.qq.reader.cservice.adv.AdvItem;
import com.qq.reader.cservice.adv.AdvManager;
import com.qq.reader.cservice.buy.BuyHelper;
import com.qq.reader.cservice.download.book.BookDownloadCallback;
import com.qq.reader.framework.mark.Mark;
import com.qq.reader.module.bookchapter.online.OnlineChapter2;
import com.qq.reader.module.bookchapter.online.OnlineChapterData;
import com.qq.reader.module.readpage.ReadTimeReporter;
import com.qq.reader.module.readpage.business.endpage.view.EndPageView;
import com.qq.reader.module.readpage.business.paypage.PayPageHelper;
import com.qq.reader.module.readpage.readerui.PageFooter;
import com.qq.reader.module.readpage.readerui.ReaderPageFactory;
import com.qq.reader.module.readpage.readerui.ReaderPageSwither;
import com.qq.reader.module.readpage.readerui.common.ActionListener;
import com.qq.reader.module.readpage.readerui.common.TouchZones;
import com.qq.reader.module.rookie.model.RookieGift;
import com.qq.reader.module.rookie.presenter.RookiePresenter;
import com.qq.reader.module.worldnews.WorldNewsHelper;
import com.qq.reader.readengine.model.IBook;
import com.qq.reader.view.FlipContainerLayout;
import com.qq.reader.view.FlipLayout;
import com.qq.reader.view.FontPanelView;
import com.qq.reader.view.PageHeader;
import com.qq.reader.view.BookSwitchView;
import com.qq.reader.view.ConfirmDialogView;
import com.qq.reader.view.ReaderTipView;
import com.qq.reader.view.ReaderToast;
import com.qq.reader.view.PricePopup;
import com.qq.reader.view.TtsSettingsPanel;
import com.qq.reader.view.share.ShareDialog;
import com.qq.reader.view.web.WebBridge;
import java.util.HashMap;
import java.util.List;
import java.util.TimerTask;

public class ReaderPageActivity extends ReaderBaseActivity implements ServiceConnection, SensorEventListener, DrmHelper.DrmListener, AudioFloatingHelper.AudioFloatingListener, BuyHelper.BuyCallback, BookDownloadCallback, PayPageHelper.PayPageListener, ReaderPageSwither.TurnPageListener, WorldNewsHelper.NewsListener, BookSwitchView.ScrollListener, ConfirmDialogView.ViewLayerListener, PricePopup.ViewEventListener, TtsSettingsPanel.ViewCallback, ShareDialog.ShareDialogListener, WebBridge {
    public IBook.Callback bookCallback;
    private IBook book;
    private PageHeader pageHeader;
    private FontPanelView fontPanelView;
    private FlipContainerLayout flipContainer;
    private EndPageView endPageView;
    private ImageView activeTextIcon;
    private boolean hasBookmarkFlag;
    private String statusText;
    private ReadTimeReporter pageConfig;
    private RookiePresenter.RookieListener rookiePresenter;
    private ReaderTipView firstTipView;
    private ReaderTipView secondTipView;
    private BroadcastReceiver readerReceiver;
    private IntentFilter receiverFilter;
    private int stateCode;
    private OnlineChapter2 chapterInfo;
    public PageFooter pageFooter;
    private final String readerTag;
    public final int firstFlag;
    public final int secondFlag;
    public final int thirdFlag;
    @Deprecated
    public final int legacyFlag;
    public ReaderPageSwither pageSwitcher;
    public EndPageView endPage;
    private boolean autoBuyEnabled;
    private boolean loadFinished;
    private Mark currentMark;
    private int readMode;
    private boolean activeViewPending;
    private boolean bookReady;
    private boolean hasVoucher;
    private BroadcastReceiver localReceiver;
    boolean pendingRefresh;

    private class AdvHideTask extends TimerTask {
        @Override
        public void run() {
            // Runs on the Timer thread, so the hide is handed to mHandler as message 1209 instead
            // of touching views here.
            Message message = ReaderPageActivity.this.mHandler.obtainMessage();
            message.what = 1209;
            ReaderPageActivity.this.mHandler.sendMessage(message);
        }
    }

    private class AdvRefreshTask extends TimerTask {
        @Override
        public void run() {
            // Only the first item of slot "100101" is used. A null or empty list, or a null first
            // item, sends nothing and schedules no hide task.
            List<AdvItem> advList = AdvManager.getInstance(ReaderPageActivity.this.getApplicationContext()).getAdvList("100101");
            if (advList != null && advList.size() > 0) {
                AdvItem item = advList.get(0);
                if (item != null) {
                    // The display state is reset and saved through AdvManager before the item is
                    // handed to the handler as message 1208.
                    item.setDisplayState(0);
                    AdvManager.getInstance(ReaderPageActivity.this.getApplicationContext()).updateAdv(item);
                    Message message = ReaderPageActivity.this.mHandler.obtainMessage();
                    message.obj = item;
                    message.what = 1208;
                    ReaderPageActivity.this.mHandler.sendMessage(message);
                    // hide the advert again after 15 seconds
                    ReaderPageActivity.this.refreshTimer.schedule(new AdvHideTask(), 15000L);
                }
            }
        }
    }

    private class PageFlags {
        boolean adDismissed;
        boolean adShown;
    }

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
                                int bookFrom = ReaderPageActivity.this.pageSwitcher.getBookCore().getInput().getBookInfo().getReadType();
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
                                                ReaderToast.makeText(ReaderApplication.getApplicationImp(), "新用户才能领取本福利", 0).show();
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
                                                long totalReadTime = DensityUtil.getStoredReadingTime() + ReaderPageActivity.this.pageFooter.getReadingTime();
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
                                                    ReaderToast.makeText(ReaderApplication.getApplicationImp(), "暂无新用户可领福利", 0).show();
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
                    int bookFrom = ReaderPageActivity.this.pageSwitcher.getBookCore().getInput().getBookInfo().getReadType();
                    if (bookFrom == 1009 || bookFrom == 1003) {
                        boolean isAutoBuy;
                        if (bookFrom == 1003) {
                            isAutoBuy = true;
                        } else {
                            isAutoBuy = false;
                        }
                        long storedReadTime = DensityUtil.getStoredReadingTime();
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
                    ReaderPageActivity.this.endPageView.startLoad();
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
        DisplayMetrics localDisplayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(localDisplayMetrics);
        // The footer needs the switcher's book core and the header, so both lookups above must
        // already have succeeded.
        this.pageFooter.init(getApplicationContext(), localDisplayMetrics.widthPixels, localDisplayMetrics.heightPixels, this.pageSwitcher.getBookCore(), this.pageHeader, this.mHandler);
        ReaderApplication.timeLog.addSplit("ReaderPageActivity mPageFooter.init");
        this.pageSwitcher.setPageChangeListener(this.pageFooter);
        this.pageSwitcher.getmPageContext().setEventListener(new ActionListener() {
            @Override
            public boolean onEvent(int eventType, Bundle bundle) {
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
                            ReaderPageActivity.this.addContentView(ReaderPageActivity.this.activeTextIcon, params);
                            // Fades between 0.1 and full opacity every 500 ms. Repeat count -1 is
                            // infinite and mode 2 reverses, so one full blink takes 1000 ms.
                            AlphaAnimation animation = new AlphaAnimation(0.1F, 1.0F);
                            animation.setDuration(500L);
                            animation.setRepeatCount(-1);
                            animation.setRepeatMode(2);
                            ReaderPageActivity.this.activeTextIcon.setAnimation(animation);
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
                            ReaderPageActivity.this.pauseReading();
                            return r;
                        case 1:
                            if (NightModeConfig.isTapFlipEnabled(ReaderPageActivity.this.getApplicationContext())) {
                                ReaderPageActivity.this.pageSwitcher.flipPage();
                            } else {
                                ReaderPageActivity.this.resumeReading();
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
        this.pageSwitcher.getBookCore().getInput().setListener(this);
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
}
