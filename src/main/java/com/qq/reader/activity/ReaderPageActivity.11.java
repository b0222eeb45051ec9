package com.qq.reader.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.hardware.SensorEventListener;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import com.qq.reader.common.db.handle.BookOriginHandle;
import com.qq.reader.common.db.handle.DownloadBookHandle;
import com.qq.reader.common.db.handle.OnlineChapterHandle;
import com.qq.reader.common.download.task.TaskModuleCenter;
import com.qq.reader.common.drm.DrmHelper;
import com.qq.reader.common.imageloader.ImageCacheManager;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.login.LoginNextTask;
import com.qq.reader.common.monitor.DebugLog;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.monitor.crash.ExceptionReporter;
import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.common.monitor.origin.BookOrigin;
import com.qq.reader.common.readertask.ReaderTaskHandler;
import com.qq.reader.common.readertask.ordinal.ReaderShortTask;
import com.qq.reader.common.stat.commstat.StatReporter;
import com.qq.reader.common.stat.commstat.StatisticsManager;
import com.qq.reader.common.utils.CommonTask;
import com.qq.reader.common.web.js.JSDownLoad;
import com.qq.reader.common.web.js.JSLogin;
import com.qq.reader.cservice.adv.AdvItem;
import com.qq.reader.cservice.adv.AdvManager;
import com.qq.reader.cservice.buy.base.BuyListener;
import com.qq.reader.cservice.cloud.CloudSyncManager;
import com.qq.reader.cservice.download.book.BookBuyRequest;
import com.qq.reader.cservice.download.book.BookBuyTask;
import com.qq.reader.cservice.download.book.BookDownloadListener;
import com.qq.reader.cservice.download.book.BookDownloadManager;
import com.qq.reader.cservice.download.book.DownloadBookTask;
import com.qq.reader.cservice.onlineread.OnlineReadController;
import com.qq.reader.cservice.onlineread.OnlineTag;
import com.qq.reader.framework.mark.Mark;
import com.qq.reader.module.bookchapter.hardcover.HardCoverBookChecker;
import com.qq.reader.module.bookchapter.online.OnlineBookChecker;
import com.qq.reader.module.bookchapter.online.OnlineChapter;
import com.qq.reader.module.readpage.PageConfig;
import com.qq.reader.module.readpage.business.endpage.view.EndPageView;
import com.qq.reader.module.readpage.business.note.NoteController;
import com.qq.reader.module.readpage.business.note.NoteManager;
import com.qq.reader.module.readpage.business.paypage.PayPageManager;
import com.qq.reader.module.readpage.readerui.PageFooter;
import com.qq.reader.module.readpage.readerui.ReaderPageSwither;
import com.qq.reader.module.readpage.readerui.touch.TouchArea;
import com.qq.reader.module.rookie.presenter.RookiePresenter;
import com.qq.reader.module.worldnews.base.WorldNewsListener;
import com.qq.reader.plugin.tts.SpeakerUtils;
import com.qq.reader.readengine.fileparse.FileParser;
import com.qq.reader.readengine.kernel.ReadPosition;
import com.qq.reader.readengine.model.BookTypeHelper;
import com.qq.reader.readengine.model.IBook;
import com.qq.reader.view.AlertDialog;
import com.qq.reader.view.FlipContainerLayout;
import com.qq.reader.view.HelpScrollLayout;
import com.qq.reader.view.PageHeader;
import com.qq.reader.view.ReaderOverlayView;
import com.qq.reader.view.ReaderPageMenu;
import com.qq.reader.view.ReaderPopupWindow;
import com.qq.reader.view.ReaderSettingPanel;
import com.qq.reader.view.ReaderTipDialog;
import com.qq.reader.view.ReaderToolPanel;
import com.qq.reader.view.popup.PopupHelper;
import com.qq.reader.view.web.WebDialogHelper;
import com.qq.reader.view.web.WebDialogListener;
import com.ixlefen.fangtang.R;
import java.util.List;
import java.util.TimerTask;

/**
 * 阅读器展示层
 */
public class ReaderPageActivity extends ReaderBaseActivity implements ServiceConnection, SensorEventListener,
    DrmHelper.Callback, CommonTask.Callback,
    BuyListener, BookDownloadListener, PayPageManager.Callback, ReaderPageSwither.PageCallback, WorldNewsListener,
    ReaderPopupWindow.Listener, ReaderSettingPanel.Listener, ReaderToolPanel.Listener, ReaderPageMenu.Listener,
    PopupHelper.Callback, WebDialogListener
{

    private IBook book;

    private FlipContainerLayout flipContainer;
    private PageHeader pageHeader;

    private PageConfig pageConfig;

    private int readMode;
    private int bookSource;
    volatile boolean isRunning;
    private OnlineBookChecker chapterInfo;
    private boolean chapterChanged;
    private int bookFormat;

    private CloudSyncManager cloudSync;

    private boolean finishOnResume;

    private OnlineReadController onlineReadService;
    private volatile FileParser fileParser;

    private ReaderTipDialog tipDialog;
    private IntentFilter intentFilter;
    private NoteController noteController;
    private WebDialogHelper webDialogHelper;

    public final int typeFirst;
    public final int typeSecond;
    public final int typeThird;
    @Deprecated
    public final int typeDeprecated;
    public EndPageView endPageView;
    private boolean initialized;

    /**
     * Timer task that runs off the UI thread, so the ad is handed to mHandler in a message rather
     * than shown here. Only the first item of list "100101" is used. Its state is set to 0 and
     * saved before the message is sent.
     */
    private class AdvShowTask extends TimerTask
    {
        // 取出广告通知界面展示，15秒后发送隐藏消息
        @Override
        public void run()
        {
            List<AdvItem> advList = AdvManager.getInstance(getApplicationContext())
                        .getAdvList("100101");
            // A null or empty list sends nothing and schedules no hide task.
            if (advList != null && advList.size() > 0)
            {
                AdvItem adv = advList.get(0);
                if (adv != null)
                {
                    adv.setState(0);
                    AdvManager.getInstance(getApplicationContext()).updateAdv(adv);
                    Message msg = mHandler.obtainMessage();
                    msg.obj = adv;
                    msg.what = 1208;
                    mHandler.sendMessage(msg);
                    // The hide task is scheduled on the same advTimer only after a show message
                    // was sent, so each 1209 follows a 1208 by 15000 ms.
                    advTimer.schedule(new AdvHideTask(), 15000L);
                }
            }
        }
    }

    /**
     * Sends message 1209 with no payload; the handler decides what to hide.
     */
    private class AdvHideTask extends TimerTask
    {
        @Override
        public void run()
        {
            Message msg = mHandler.obtainMessage();
            msg.what = 1209;
            mHandler.sendMessage(msg);
        }
    }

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

    private ReaderOverlayView overlayView;
    private HardCoverBookChecker chapterBuyManager;
    boolean pendingExit;
    private AlertDialog currentDialog;
    private Mark[] bookMarks;
    private Mark currentMark;
    private String defaultChapterName;
    public ReaderPageSwither pageSwitcher;
    public PageFooter pageFooter;
    boolean exitRequested;
    private ImageView coverImage;
    private HelpScrollLayout helpScrollLayout;

    private boolean activeViewPending;

    private boolean refreshPending;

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
                            pageSwitcher.getTopPage().setBookInfo(book, bookSource, bookFormat);
                            pageSwitcher.refreshPage();
                            pageSwitcher.getTopPage().invalidate();
                        }
                    });
                }
            };
            ReaderTaskHandler.getInstance().addTask(task);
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
                        ReaderTaskHandler.getInstance().addTask(waitTask);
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
                                if (currentMark != null && currentMark.getBookId() > 0 && BookTypeHelper.isHardCoverBook(currentMark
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
                                ReadPosition point = new ReadPosition();
                                point.setOffset(bookId);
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
                                    mLoginNextTask = new LoginNextTask()
                                    {
                                        @Override
                                        public void onLoginResult(int loginStat)
                                        {
                                            switch (loginStat) {
                                                case 1:
                                                {
                                                    tag.setNeedRefresh(false);

                                                    ReadPosition point = new ReadPosition();
                                                    point.setOnline(true);
                                                    point.setChapterPosition(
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
                                    ReadPosition point = new ReadPosition();
                                    point.setChapterPosition(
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
                                        flipContainer.resetFlip();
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
                    updateViewState(0);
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
                        refreshReader();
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

                        OnlineChapterHandle.getInstance().saveReadChapter(tag.getBookName(), tag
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
                                    if (chapterInfo != null && chapterInfo.getResult().isSubscribed())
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
                            if (chapterInfo != null && chapterInfo.getResult().isSubscribed())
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
                    if (resultCode == RESULT_OK && LoginManager.isLogin())
                    {
                        OnlineChapter mOnChapter = OnlineChapterHandle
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
            ExceptionReporter.report(e);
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
            if (chapterInfo != null && chapterInfo.getResult().isSubscribed())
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
            int softKeyType = TouchArea.getArea(view,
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
                            .getPayState();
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
                        ? ((BookDownloadManager) TaskModuleCenter.getModule(1001))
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
                .setType(8).commit();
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
                    tag.getDownloadUrl(),
                    tag.getCoverUrl(),
                    tag.getLastChapterId(),
                    tag.getFileFormat(),
                    tag.getBookType(),
                    -1L);

                JSDownLoad.downLoadBook(download,
                            (BookDownloadManager) TaskModuleCenter.getModule(1001),
                            this, true);
                DownloadBookHandle.getInstance()
                .saveBookPath(bookId, book.getBookPath());
                isDownload = true;
            }
            catch (NumberFormatException e)
            {
                DebugLog.log(
                            "ONLINE", "downLoadWholeBook NumberFormatException : " + e.toString());
                isDownload = false;
            }
        }
        else if (!LoginManager.isLogin())
        {
            // After a successful login (stat 1) the whole call is retried with the same tag.
            mLoginNextTask = new LoginNextTask()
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
            startLogin(1);
            isDownload = true;
        }
        else
        {
            // The checker is created once and reused; its handler is set again on each call. Code
            // -2 keeps it alive and shows the wait dialog, and every other code finishes it at
            // once.
            if (chapterInfo == null)
                chapterInfo = new OnlineBookChecker(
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
                    if (chapterInfo != null && chapterInfo.getResult().isSubscribed())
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
                        StatReporter.report(56,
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
            if (!LoginManager.isLogin())
            {
                // Login is started only while chapterChanged is false. Setting it afterwards stops
                // repeated calls from starting login again until it is cleared.
                if (chapterChanged == false)
                {
                    mLoginNextTask = new LoginNextTask()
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
                        mark.getDownloadUrl(),
                        mark.getImageURI(),
                        0,
                        "qteb",
                        1,
                        -1L);

            JSDownLoad.downLoadBook(download,
                        (BookDownloadManager) TaskModuleCenter.getModule(1001),
                        this, true);
            DownloadBookHandle.getInstance()
            .saveBookPath(bookId, book.getBookPath());
        }
        return flag;
    }

    private class PageFlags
    {
        boolean adShown;
        boolean adDismissed;
    }

}
