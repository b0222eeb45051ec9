package com.qq.reader.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.hardware.SensorEventListener;
import android.os.Bundle;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.qq.reader.ReaderApplication;
import com.qq.reader.appconfig.AppConfig2;
import com.qq.reader.appconfig.AppConfig;
import com.qq.reader.common.charge.voucher.model.VoucherState;
import com.qq.reader.common.config.ActionHelper;
import com.qq.reader.common.config.AppConstants;
import com.qq.reader.common.db.handle.MarkDao;
import com.qq.reader.common.drm.DrmHelper;
import com.qq.reader.common.login.LoginCallback;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ProtocolTaskListener;
import com.qq.reader.common.readertask.ordinal.ReaderDBTask;
import com.qq.reader.common.readertask.ordinal.ReaderDownloadTask;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolTask;
import com.qq.reader.common.utils.AnimationComm;
import com.qq.reader.common.utils.DensityUtil;
import com.qq.reader.common.utils.UtilsNotifier;
import com.qq.reader.cservice.adv.AdvItem;
import com.qq.reader.cservice.adv.AdvManager;
import com.qq.reader.cservice.buy.purchase.PurchaseCallback;
import com.qq.reader.cservice.cloud.CloudSyncManager;
import com.qq.reader.cservice.download.book.BookDownloadCallback;
import com.qq.reader.cservice.download.book.DownloadBookTask;
import com.qq.reader.cservice.download.book.DownloadTaskManager;
import com.qq.reader.cservice.onlineread.OnlineReadManager;
import com.qq.reader.cservice.search.BookSearcher;
import com.qq.reader.framework.mark.LocalMark;
import com.qq.reader.framework.mark.Mark;
import com.qq.reader.framework.mark.UserMark;
import com.qq.reader.module.bookchapter.loader.ChapterLoaderTask;
import com.qq.reader.module.bookchapter.online.OnlineChapter2;
import com.qq.reader.module.bookshelf.PrivateReadHelper;
import com.qq.reader.module.bookstore.qnative.activity.NativeBookStoreConfigDetailActivity;
import com.qq.reader.module.readpage.business.endpage.view.EndPageView;
import com.qq.reader.module.readpage.business.paypage.PayPageManager;
import com.qq.reader.module.readpage.readerui.ReaderPageSwither;
import com.qq.reader.module.worldnews.callback.WorldNewsCallback;
import com.qq.reader.readengine.fileparse.BookParser;
import com.qq.reader.readengine.kernel.Location;
import com.qq.reader.readengine.kernel.pagination.PagedBookCore;
import com.qq.reader.readengine.model.IBook;
import com.qq.reader.view.BookSwitchView;
import com.qq.reader.view.BookmarkView;
import com.qq.reader.view.BrightnessView;
import com.qq.reader.view.ConfirmDialogView;
import com.qq.reader.view.FlipContainerLayout;
import com.qq.reader.view.MenuView;
import com.qq.reader.view.PageHeader;
import com.qq.reader.view.PricePopup;
import com.qq.reader.view.ReaderMenuDialog;
import com.qq.reader.view.ReaderPanelContent;
import com.qq.reader.view.ReaderProgressDialog;
import com.qq.reader.view.ReaderToast;
import com.qq.reader.view.ShareDialogFactory;
import com.qq.reader.view.ToolDialog;
import com.qq.reader.view.TtsSettingsPanel;
import com.qq.reader.view.linearmenu.LinearShareMenu;
import com.qq.reader.view.menu.OnMenuItemClickListener;
import com.qq.reader.view.panel.ShareDialogManager;
import com.qq.reader.view.web.WebBridge;
import com.qq.reader.view.web.WebBridgeListener;
import com.ixlefen.fangtang.R;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 正文页面
 */
public class ReaderPageActivity extends ReaderBaseActivity implements ServiceConnection,
        SensorEventListener, DrmHelper.DrmListener, UtilsNotifier.Listener, PurchaseCallback,
        BookDownloadCallback, PayPageManager.Listener, ReaderPageSwither.TurnPageListener,
        WorldNewsCallback, BookSwitchView.OnSwitchListener, ConfirmDialogView.OnConfirmListener,
        PricePopup.OnPriceListener, TtsSettingsPanel.OnSettingListener, ShareDialogManager.TabListener,
        WebBridge {

    private OnlineReadManager onlineReadService;

    private ReaderMenuDialog advController;

    private volatile BookParser fileParser;

    private IBook book;

    private BookmarkView bookmarkView;

    private int bookmarkWidth;

    private int lastPageIndex;

    private PageHeader pageHeader;

    private BrightnessView chapterDialog;

    private ChapterLoaderTask chapterBuyManager;

    private boolean needsRefresh;

    private FlipContainerLayout flipContainer;

    private EndPageView endPageView3;

    private ImageView activeTextImage;

    private boolean needsModeSync;

    private CloudSyncManager cloudSync;

    private ImageView imageView;

    private ReaderProgressDialog progressDialog;

    private ToolDialog adPageView;

    private IntentFilter receiverFilter;

    private Timer refreshTimer;

    private int pageIndex;

    private MenuView sideMenuView;

    private ShareDialogManager activePanel;

    private OnlineChapter2 chapterInfo;

    public final int modeBook;

    public final int modeOnline;

    public final int STATE_ERROR;

    @Deprecated
    public final int legacyMode;

    public ReaderPageSwither pageSwitcher;

    public EndPageView endPageView2;

    private boolean activeViewPending;

    private Mark currentMark;

    volatile boolean isRunning;

    private final int maxPageCount;

    private int bookSource;

    private int pendingPageIndex;

    private final int readModeLeftRight;

    private final int readModeUpDown;

    private boolean autoBuyInProgress;

    private DownloadTaskManager downloadManager;

    private WebBridgeListener jsBridgeDialog;

    private final VoucherState userBalance;

    private boolean bookReady;

    private ReaderToast autoReadToast;

    private boolean hasPendingBuy;

    boolean chapterReady;

    private class AdvRefreshTask extends TimerTask {
        @Override
        public void run() {
            List<AdvItem> list = AdvManager
                    .getInstance(
                            ReaderPageActivity.this
                                    .getApplicationContext()).getAdvList(
                            "100101");
            if (list != null && list.size() > 0) {
                AdvItem advItem = list.get(0);
                if (advItem != null) {
                    advItem.setStatus(0);
                    AdvManager.getInstance(
                            ReaderPageActivity.this.getApplicationContext())
                            .updateAdv(advItem);

                    Message msg = ReaderPageActivity.this.mHandler.obtainMessage();
                    msg.obj = advItem;
                    msg.what = 1208;
                    ReaderPageActivity.this.mHandler.sendMessage(msg);

                    ReaderPageActivity.this.refreshTimer.schedule(new AdvHideTask(),
                            15000L);
                }
            }
        }
    }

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
        getPageMenu().show();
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
        this.activePanel.setContentPanel((ReaderPanelContent) this.adPageView);
        this.activePanel.setTabListener(this);
        return this.activePanel;
    }

    private ShareDialogManager createBrightnessPanel() {
        if (this.activePanel != null && this.activePanel.isShowing()) {
            this.activePanel.dismiss();
        }
        this.activePanel = ShareDialogFactory.create(
                    0, this);
        this.activePanel.setBrightnessView(this.chapterDialog);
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
        this.activePanel.setContentPanel((ReaderPanelContent) this.adPageView);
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
            this.getPageMenu().show();
            break;
        case 1:
            refreshPageView();
            this.getToolDialog().setPanelExpanded(true);
            this.getToolDialog().show();
            this.getPageMenu().show();
            break;
        case 2:
            refreshPageView();
            this.getToolDialog().setPanelExpanded(true);
            this.getToolDialog().show();
            this.getPageMenu().show();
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
            this.pageSwitcher.getTopPage().getSelectionController().clearSelection();
            this.pageSwitcher.getTopPage().getSelectionController().hideSelectionMenu();
        }
    }

    private void hideAllPanels() {
        this.getWindow().closeAllPanels();
        this.getToolDialog().dismiss();
        this.getPageMenu().dismiss();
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
    }

    private void applyThemeToViews() {
        this.createTopBar().setNightMode(
                AppConfig.NightModeConfig.nightMode);
        this.getToolDialog().setNightMode(
                AppConfig.NightModeConfig.nightMode);
        getReaderSettingsPopup().setNightMode(
                AppConfig.NightModeConfig.nightMode);
        this.getPageMenu().setNightMode(
                AppConfig.NightModeConfig.nightMode);
        this.getProgressSeekBar().setNightMode(
                AppConfig.NightModeConfig.nightMode);
        this.getTtsSettingsPanel().setNightMode(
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
                startOnlineBookTts();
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
        String url = "http://plugins.example/bd/20170308/bdttsplugin.zip";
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
        ActionHelper.ActionCallback callback = new ActionHelper.ActionCallback() {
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
                intent.putExtra("com.qq.reader.WebContent", AppConfig2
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
                        .findTaskByPath(this.book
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
                BookSearcher.searchBook(this,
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
                                                                            .makeTextFromRes(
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
                                                                    .makeTextFromRes(ReaderPageActivity.this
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
                                                                                            .makeTextFromRes(ReaderPageActivity.this,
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
                                                                                        .makeTextFromRes(ReaderPageActivity.this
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

}
