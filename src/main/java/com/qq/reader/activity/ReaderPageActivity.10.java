package com.qq.reader.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.hardware.SensorEventListener;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;
import com.qq.reader.appconfig.AppConfig;
import com.qq.reader.common.config.AppConstants;
import com.qq.reader.common.charge.voucher.model.VoucherState;
import com.qq.reader.common.drm.DrmHelper;
import com.qq.reader.common.monitor.Logger2;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.stat.commstat.StatisticsManager;
import com.qq.reader.common.utils.AudioFloatingManager;
import com.qq.reader.common.utils.DensityUtil;
import com.qq.reader.common.utils.ScreenModeUtils;
import com.qq.reader.cservice.adv.AdvItem;
import com.qq.reader.cservice.adv.AdvManager;
import com.qq.reader.cservice.buy.handler.PurchaseCallback;
import com.qq.reader.cservice.download.book.BookDownloadCallback;
import com.qq.reader.cservice.onlineread.OnlineDownloadCallback;
import com.qq.reader.cservice.onlineread.OnlineReadController;
import com.qq.reader.framework.mark.Mark;
import com.qq.reader.module.bookchapter.online.OnlineChapter2;
import com.qq.reader.module.readpage.business.paypage.PayPageManager;
import com.qq.reader.module.readpage.readerui.PageFooter;
import com.qq.reader.module.readpage.readerui.ReaderPageSwither;
import com.qq.reader.module.worldnews.handler.WorldNewsCallback;
import com.qq.reader.readengine.fileparse.BookParser;
import com.qq.reader.readengine.kernel.pagination.EpubPageEngine;
import com.qq.reader.readengine.model.BookUtils;
import com.qq.reader.readengine.model.IBook;
import com.qq.reader.view.BookmarkView;
import com.qq.reader.view.BookSwitchView;
import com.qq.reader.view.BrightnessView;
import com.qq.reader.view.ChapterListView;
import com.qq.reader.view.ConfirmDialogView;
import com.qq.reader.view.LoadingDialog;
import com.qq.reader.view.PricePopup;
import com.qq.reader.view.ReaderSettingsPopup;
import com.qq.reader.view.ReaderToast;
import com.qq.reader.view.ToolDialog;
import com.qq.reader.view.TtsSettingsPanel;
import com.qq.reader.view.share.ShareDialog;
import com.qq.reader.view.web.WebBridge;
import com.ixlefen.fangtang.R;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;

public class ReaderPageActivity extends ReaderBaseActivity implements ServiceConnection, SensorEventListener,
        DrmHelper.DrmListener, AudioFloatingManager.FloatingManagerListener,
        PurchaseCallback, BookDownloadCallback, PayPageManager.PayPageListener, ReaderPageSwither.TurnPageListener, WorldNewsCallback,
        BookSwitchView.ScrollListener, ConfirmDialogView.ViewLayerListener, PricePopup.ViewEventListener, TtsSettingsPanel.ViewCallback,
        ShareDialog.ShareDialogListener, WebBridge {

    public final int modeBook;
    public final int modeOnline;
    public final int STATE_ERROR;
    public boolean menuNeedsRefresh;
    public ReaderPageSwither pageSwitcher;

    public PageFooter pageFooter;
    private int bookFormat;
    private ChapterListView menuView;
    private BookmarkView bookmarkView;
    private ToolDialog adPageView;
    private BookSwitchView adDialog;
    private ReaderSettingsPopup bottomBar;
    private LoadingDialog adView;
    private BrightnessView chapterDialog;
    private ConfirmDialogView confirmDialog;
    private OnlineChapter2 chapterInfo;
    private OnlineReadController onlineReadService;
    private OnlineDownloadCallback downloadCallback;
    private int bookSource;
    private volatile BookParser fileParser;
    private IBook book;
    private Mark currentMark;
    private boolean hasWindowFocus;
    private int lastBrightness;
    private int readMode;
    private final int maxPageCount;
    private boolean activityStarted;

    private final VoucherState userBalance;
    private IntentFilter receiverFilter;
    private boolean emptyBook;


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
                    mHandler.sendEmptyMessage(1201);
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
                                getReadModeController().reset();
                            }
                            getReadModeController().show(true);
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
            refreshReadState();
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
                if(chapterDialog != null && chapterDialog.isShowing()){
                    chapterDialog.cancel();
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
                    bundle.putLong("resultMarkP", pageSwitcher.getBookCore().getCurrentCursor().getPosition());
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
                        ReaderToast.fromResource(getApplicationContext(), R.string.online_download_error, Toast.LENGTH_SHORT).show();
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

    // 取出广告位"100101"的首条广告通知界面，15秒后再发一次消息
    private class AdvRefreshTask extends TimerTask {
        @Override
        public void run() {
            List<AdvItem> list = AdvManager.getInstance(ReaderPageActivity.this.getApplicationContext()).getAdvList("100101");
            if (list != null && list.size() > 0) {
                final AdvItem advItem = list.get(0);
                if (advItem != null) {
                    advItem.updateShowCount(0);
                    AdvManager.getInstance(ReaderPageActivity.this.getApplicationContext()).updateAdv(advItem);
                    Message message = ReaderPageActivity.this.mHandler.obtainMessage();
                    message.obj = advItem;
                    message.what = 1208;
                    ReaderPageActivity.this.mHandler.sendMessage(message);
                    ReaderPageActivity.this.refreshTimer.schedule(new AdvHideTask(), 15000);
                }
            }
        }
    }

    /**
     * Posts message 1209 to end the ad shown by AdvRefreshTask.
     */
    private class AdvHideTask extends TimerTask {
        @Override
        public void run() {
            Message message = ReaderPageActivity.this.mHandler.obtainMessage();
            message.what = 1209;
            ReaderPageActivity.this.mHandler.sendMessage(message);
        }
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

    private ReaderToast autoReadToast;

    public void hidePageSwitcher() {
        pageSwitcher.hide(true);
    }

    @Override
    public void onOptionsMenuClosed(Menu menu) {
        super.onOptionsMenuClosed(menu);
    }

    /**
     * Lets updateTurnFlags hand back two booleans in one call.
     */
    private class PageFlags {
        boolean adShown, adDismissed;
    }



}
