package com.qq.reader.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.hardware.SensorEventListener;
import android.os.Looper;
import android.os.Message;
import com.qq.reader.cservice.adv.AdvItem;
import com.qq.reader.cservice.adv.AdvManager;
import com.qq.reader.cservice.bookfollow.BookFollowManager;
import com.qq.reader.cservice.buy.payment.PurchaseCallback;
import com.qq.reader.cservice.download.book.BookDownloadCallback;
import com.qq.reader.cservice.onlineread.OnlineChapterDownloadTask;
import com.qq.reader.cservice.onlineread.OnlineReadCallback;
import com.qq.reader.cservice.onlineread.OnlineReadHelper;
import com.qq.reader.cservice.onlineread.OnlineReadService;
import com.qq.reader.cservice.onlineread.OnlineTag;
import com.qq.reader.common.config.AppConstants;
import com.qq.reader.common.db.handle.BookDbHandler;
import com.qq.reader.common.db.handle.BookDbManager;
import com.qq.reader.common.db.handle.DbHelper;
import com.qq.reader.common.db.handle.OnlineChapterDao;
import com.qq.reader.common.drm.DrmHelper;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.login.model.LoginUser;
import com.qq.reader.common.monitor.Logger2;
import com.qq.reader.common.monitor.crash.CrashReporter;
import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.common.protocol.ReadOnline;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ReaderIOTask;
import com.qq.reader.common.readertask.ordinal.ReaderShortTask;
import com.qq.reader.common.utils.AudioFloatingManager;
import com.qq.reader.common.utils.DensityUtil;
import com.qq.reader.common.utils.charset.CharsetUtil;
import com.qq.reader.module.bookchapter.online.OnlineCacheVerifyResult;
import com.qq.reader.module.bookchapter.online.OnlineChapterLoader;
import com.qq.reader.module.readpage.business.endpage.view.EndPageView;
import com.qq.reader.module.readpage.business.paypage.PayPageManager;
import com.qq.reader.module.readpage.readerui.PageFooter;
import com.qq.reader.module.readpage.readerui.ReaderPageSwither;
import com.qq.reader.module.worldnews.callback.WorldNewsCallback;
import com.qq.reader.readengine.fileparse.BookParser;
import com.qq.reader.readengine.fileparse.FileParser;
import com.qq.reader.readengine.fileparse.TxtFileParser;
import com.qq.reader.readengine.kernel.Location;
import com.qq.reader.readengine.kernel.PageIndex;
import com.qq.reader.readengine.model.BookTxt;
import com.qq.reader.readengine.model.IBook;
import com.qq.reader.view.BookSwitchView;
import com.qq.reader.view.ConfirmDialogView;
import com.qq.reader.view.LoadingDialog;
import com.qq.reader.view.PricePopup;
import com.qq.reader.view.TtsSettingsPanel;
import com.qq.reader.view.share.ShareDialogManager;
import com.qq.reader.view.web.WebBridge;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.TimerTask;

public class ReaderPageActivity extends ReaderBaseActivity
        implements ServiceConnection, SensorEventListener, DrmHelper.DrmListener,
        AudioFloatingManager.AudioFloatingListener, PurchaseCallback, BookDownloadCallback,
        PayPageManager.PayPageListener, ReaderPageSwither.TurnPageListener, WorldNewsCallback,
        BookSwitchView.ScrollListener, ConfirmDialogView.ViewLayerListener, PricePopup.ViewEventListener,
        TtsSettingsPanel.ViewCallback, ShareDialogManager.ShareDialogListener, WebBridge {

    private OnlineReadService onlineReadService;

    /**
     * Volatile because background tasks and the main thread both read and replace the parser.
     */
    private volatile BookParser fileParser;

    private IBook book;

    private boolean autoBuyInProgress;

    private BroadcastReceiver correctBookReceiver;

    private LoadingDialog adView;

    private OnlineReadCallback downloadCallback;

    private BroadcastReceiver batteryChangedReceiver;

    private BroadcastReceiver broadcastReceiver;

    private IntentFilter receiverFilter;

    private int errType;

    private OnlineChapterLoader chapterInfo;

    public PageFooter pageFooter;

    public final int modeLocal;
    public final int modeOnline;
    public final int modeWeb;
    @Deprecated
    public final int modeLegacy;

    private int errorCode;

    public ReaderPageSwither pageSwitcher;

    public EndPageView endPageView;

    private boolean chapterLoading;

    boolean buyAfterRecharge;

    private long lastActionTime;

    private boolean chapterChanged;

    boolean isPaused;

    /**
     * Runs on the timer thread, so the view is changed only through handler messages. Only the
     * first ad in the list is used. Its state is reset to 0 and persisted before message 1208
     * shows it, and the hide task follows 15 seconds later.
     */
    private class AdvRefreshTask extends TimerTask {

        @Override
        public void run() {
            // 更新广告
            List<AdvItem> itemList = AdvManager.getInstance(ReaderPageActivity.this.getApplicationContext())
                    .getAdvItems("100101");
            // No ads or a null first item means nothing is shown and no hide is scheduled.
            if (itemList == null || itemList.size() <= 0) {
                return;
            }

            AdvItem ad = itemList.get(0);
            if (ad == null) {
                return;
            }

            ad.setState(0);
            AdvManager.getInstance(ReaderPageActivity.this.getApplicationContext()).updateItem(ad);

            Message msg = mHandler.obtainMessage();
            msg.obj = ad;
            msg.what = 1208;
            mHandler.sendMessage(msg);

            refreshTimer.schedule(new AdvHideTask(), 15000L);
        }
    }

    /**
     * Sends message 1209 to remove the ad on the handler thread.
     */
    private class AdvHideTask extends TimerTask {

        @Override
        public void run() {
            Message msg = mHandler.obtainMessage();
            msg.what = 1209;
            mHandler.sendMessage(msg);
        }

    }

    private class PageFlags {
        boolean adShown;
        boolean adDismissed;
    }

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
                                                pageSwitcher.clearPages();
                                                pageSwitcher.getTopPage().invalidate();
                                                Location location = new Location();
                                                location.setPosition(newChapterId, 0L);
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
                    if (pageSwitcher.getTopPage().isReady()) {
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
                            pageSwitcher.clearPages();
                        }
                        pageFooter.setmFootInfo(getChapterTitle(target.getChapterIndex()));
                        pageSwitcher.setText((FileParser) fileParser, needUpdatePageIndex, needClear);
                        if (pageSwitcher.getTopPage().isReady()) {
                            pageSwitcher.getBookCore().resetCore();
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
                    LoginUser loginManager = LoginManager.getInstance();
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
                } else if (!LoginManager.getInstance().isLogin(getApplicationContext())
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
        loadBookVoteInfo();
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
                filePath = OnlineReadHelper.getLocalPath(getApplicationContext(), tag);
            }
            ((TxtFileParser) fileParser).loadFile(filePath, tag.getChapterIndex());
            boolean ret = false;
            if (tag.needsRefresh() && file.length() > tag.getOffset()) {
                Location location = new Location();
                location.setPosition(tag.getChapterIndex(), tag.getOffset());
                location.setAnchor(tag.getAnchor());
                // The chapter key is cleared before the location opens. The second openLocation
                // argument is true only for a partly downloaded chapter.
                tag.setChapterKey("");
                if (tag.isFullDownload()) {
                    ret = ((FileParser) fileParser).openLocation(location, false);
                } else {
                    ret = ((FileParser) fileParser).openLocation(location, true);
                }
            } else {
                ret = ((FileParser) fileParser).isValid();
            }
            // On success, the pay page is reset with type 999, read progress is stored under the
            // chapter's uuid, and notes for the chapter are loaded.
            if (ret) {
                updatePayPage(999, 0, "", 0, "", "", PageIndex.current, "", null);
                int currentChapterIndex = tag.getChapterIndex();
                BookDbManager.getInstance().saveReadProgress(tag.getBookName(), tag.getBookId(),
                        currentChapterIndex, getChapterUuid(currentChapterIndex), false, mHandler);
                loadNotesForPage(tag.getChapterIndex());
            } else {
                errorCode = 1002;
                return false;
            }

        } catch (FileNotFoundException e) {
            Logger2.error("ReadFile:", "read failed!", e);
            e.printStackTrace();
            errorCode = 1003;
            CrashReporter.report(e);
            return false;
        } catch (Exception e) {
            Logger2.error("ReadFile:", "read failed!", e);
            e.printStackTrace();
            errorCode = 1004;
            CrashReporter.report(e);
            return false;
        }

        return true;
    }
}
