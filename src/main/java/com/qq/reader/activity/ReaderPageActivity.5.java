package com.qq.reader.activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.hardware.SensorEventListener;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.qq.reader.ReaderApplication;
import com.qq.reader.appconfig.AppConfig;
import com.qq.reader.common.db.handle.MarkDao;
import com.qq.reader.common.db.handle.OnlineChapterDao;
import com.qq.reader.common.drm.DrmHelper;
import com.qq.reader.common.login.LoginCallback;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.monitor.Logger2;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ProtocolTaskListener;
import com.qq.reader.common.readertask.ordinal.ReaderIOTask;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolTask;
import com.qq.reader.common.readertask.ordinal.ReaderShortTask;
import com.qq.reader.common.stat.commstat.StatisticsManager;
import com.qq.reader.common.utils.AudioFloatingHelper;
import com.qq.reader.common.utils.DensityUtil;
import com.qq.reader.cservice.adv.AdvItem;
import com.qq.reader.cservice.adv.AdvManager;
import com.qq.reader.cservice.buy.purchase.PurchaseCallback;
import com.qq.reader.cservice.download.book.BookCheckInfo;
import com.qq.reader.cservice.download.book.BookCheckTask;
import com.qq.reader.cservice.download.book.BookDownloadCallback;
import com.qq.reader.cservice.download.book.DownloadBookTask;
import com.qq.reader.cservice.download.book.DownloadTaskManager;
import com.qq.reader.cservice.onlineread.OnlineTag;
import com.qq.reader.framework.mark.DownloadMark;
import com.qq.reader.framework.mark.LocalMark;
import com.qq.reader.framework.mark.Mark;
import com.qq.reader.module.bookchapter.loader.ChapterLoaderTask;
import com.qq.reader.module.bookchapter.online.OnlineChapterRecord;
import com.qq.reader.module.readpage.business.endpage.view.EndPageView;
import com.qq.reader.module.readpage.business.paypage.PayPageManager;
import com.qq.reader.module.readpage.readerui.ReaderPageSwither;
import com.qq.reader.module.worldnews.WorldNewsManager;
import com.qq.reader.readengine.layout.ReaderEngine;
import com.qq.reader.readengine.fileparse.BookParser;
import com.qq.reader.readengine.fileparse.StreamFileParser;
import com.qq.reader.readengine.fileparse.TxtFileParser;
import com.qq.reader.readengine.fileparse.UmdFileParser;
import com.qq.reader.readengine.kernel.Location;
import com.qq.reader.readengine.kernel.pagination.EpubPageEngine;
import com.qq.reader.readengine.model.BookTxt;
import com.qq.reader.readengine.model.BookUmd;
import com.qq.reader.readengine.model.BookUtils;
import com.qq.reader.readengine.model.IBook;
import com.qq.reader.view.BookSwitchView;
import com.qq.reader.view.ConfirmDialogView;
import com.qq.reader.view.LoadingDialog;
import com.qq.reader.view.PricePopup;
import com.qq.reader.view.ReaderToast;
import com.qq.reader.view.TtsSettingsPanel;
import com.qq.reader.view.share.ShareDialog;
import com.qq.reader.view.web.WebBridge;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;

public class ReaderPageActivity extends ReaderBaseActivity implements
    ServiceConnection, SensorEventListener, DrmHelper.DrmListener,
    AudioFloatingHelper.AudioFloatingListener,
    PurchaseCallback, BookDownloadCallback, PayPageManager.PayPageListener,
    ReaderPageSwither.TurnPageListener, WorldNewsManager.WorldNewsCallback,
    BookSwitchView.ScrollListener,
    ConfirmDialogView.ViewLayerListener,
    PricePopup.ViewEventListener, TtsSettingsPanel.ViewCallback,
    ShareDialog.ShareDialogListener,
    WebBridge
{
    public IBook.BookCallback bookCallback;
    /**
     * volatile, so a parser swapped on one thread is seen by tasks running on another.
     */
    private volatile BookParser fileParser;
    private IBook book;
    private PricePopup brightnessPanel;
    private ChapterLoaderTask chapterBuyManager;
    private boolean emptyBook;
    private BookDownloadCallback downloadListener;
    private LoadingDialog loadingDialog;
    private LoadingDialog adView;
    private BroadcastReceiver broadcastReceiver;
    private IntentFilter receiverFilter;
    private int readMode;
    private int bookSource;
    public final int modeBook;
    public final int modeOnline;
    public final int legacyMode;
    @Deprecated
    public final int deprecatedMode;
    private int errorCode;
    public ReaderPageSwither pageSwitcher;
    public EndPageView endPageView2;
    private boolean autoBuyEnabled;
    private boolean startPastEnd;
    private Mark currentMark;
    private int bookFormat;
    /**
     * volatile, so changes are seen across threads without locking.
     */
    volatile boolean isRunning;
    private int openState;
    private DownloadTaskManager downloadManager;
    private int[] chapterIds;
    private long lastActionTime;
    private String lastBookId;
    boolean pendingReload;

    /**
     * Shows the first ad of list "100101": marks it status 0, saves it, sends 1208 and schedules
     * the hide task 15000 ms (15 s) later. An empty list does nothing.
     */
    private class AdvRefreshTask extends TimerTask
    {

        @Override
        public void run()
        {
            List<AdvItem> advs = AdvManager.getInstance(getApplicationContext())
                .getAdvList("100101");
            if (advs != null && advs.size() > 0)
            {
                AdvItem item = advs.get(0);
                if (item != null)
                {
                    item.setStatus(0);
                    AdvManager.getInstance(getApplicationContext())
                        .updateAdv(item);
                    Message msg = mHandler.obtainMessage();
                    msg.obj = item;
                    msg.what = 1208;
                    mHandler.sendMessage(msg);
                    refreshTimer.schedule(new AdvHideTask(), 15000L);
                }
            }
        }
    }

    /**
     * Sends 1209 to the handler.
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

    private class PageFlags
    {

        boolean adShown;
        boolean adDismissed;
    }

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
                fileParser = new EpubPageEngine(xFilePath, bookId);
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
                if(chapterBuyManager == null) {
                    chapterBuyManager = new ChapterLoaderTask(
                        getApplicationContext(), onlineTag);
                }
                chapterBuyManager.setHandler(mHandler);
                chapterBuyManager.loadChapterInfo();
            }
            // Books with no net id are counted as source 3 and cannot take notes.
            if(book != null && book.getBookNetId() <= 0L) {
                bookSource = 3;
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
                    Message localMessage = mHandler.obtainMessage();
                    localMessage.what = 1123;
                    mHandler.sendMessage(localMessage);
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
            loadingDialog.setMessage(getResources().getString(com.ixlefen.fangtang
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
        Message localMessage = mHandler.obtainMessage();
        localMessage.what = 1124;
        mHandler.sendMessage(localMessage);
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
                    pageSwitcher.getBookCore().openMark(currentMark);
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
            OnlineTag localOnlineTag = new OnlineTag(String
                    .valueOf(currentMark.getBookId()),
                            "", 0L);
            if (chapterBuyManager == null)
                chapterBuyManager = new ChapterLoaderTask(
                        getApplicationContext(),
                            localOnlineTag);
            chapterBuyManager.setHandler(mHandler);
            chapterBuyManager
                    .loadPriceInfo(new ProtocolTaskListener() {
                        @Override
                        public void onConnectionRecieveData(
                                ReaderProtocolTask arg1,
                                    String arg2,
                                    long arg3) {
                            // The manager may be gone by the time the response arrives.
                            if (chapterBuyManager == null)
                                return;
                            if (chapterBuyManager.getPriceInfo() != null) {
                                currentMark
                                        .setLimitFreeEndTime(chapterBuyManager
                                                .getPriceInfo()
                                                .getLimitFreeEndTime());
                                currentMark
                                        .setDiscount(chapterBuyManager
                                                .getPriceInfo()
                                                .getDiscount());
                                // counts the vip conditions that hold; both are needed for the vip toast
                                int cnt = 0;
                                if (LoginManager.getLoginUser() != null
                                        && LoginManager
                                                .getLoginUser()
                                                .isMonthlyVip(ReaderApplication
                                                        .getApplicationContext())) {
                                    cnt++;

                                }
                                currentMark
                                        .setVipEndTime(chapterBuyManager
                                                .getPriceInfo()
                                                .getVipEndTime());
                                // The new VIP end time is written both to currentMark and to the
                                // stored copy of the mark, which is saved with updateMark.
                                Mark tmpMark = MarkDao
                                        .getInstance()
                                        .getMarkById(currentMark
                                                .getId());

                                if (tmpMark != null) {
                                    tmpMark.setVipEndTime(chapterBuyManager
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
                                // chapterIds[1] and chapterIds[0] are shown-once flags for these
                                // two toasts, so chapterIds needs at least two slots.
                                if (chapterBuyManager.getPriceInfo().isLimitFree()) {
                                    if (chapterIds[1] == 0) {
                                        chapterIds[1] = 1;
                                        runOnUiThread(new Runnable() {

                                            @Override
                                            public void run() {
                                                String info = (new StringBuilder())
                                                        .append(getResources()
                                                                .getString(com.ixlefen.fangtang
                                                                        .R.string.price_info_limitfree))
                                                        .append("\uff0c")
                                                        .append(DensityUtil
                                                                .formatDate(chapterBuyManager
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
                                        && chapterIds[0] == 0) {
                                    chapterIds[0] = 1;
                                    runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {

                                            String info = DensityUtil
                                                    .formatDate(chapterBuyManager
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
        int localAdId = bundle.getInt("key_treasure_id", -1);
        int localChapterId = bundle.getInt("book_chapterid", -1);
        if (localAdId > 0 && localChapterId > 0) {
            paintBookPages(localChapterId, localAdId);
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
        float textSize = AppConfig.NightModeConfig.getTextSize(context);
        pageSwitcher.setTextSize(textSize);
        AppConfig.NightModeConfig.lineSpace = AppConfig.NightModeConfig.getLineSpace(context);
        AppConfig.NightModeConfig.paragraphSpace = AppConfig.NightModeConfig.getParagraphSpace(context);
        AppConfig.pageMargin = AppConfig.NightModeConfig.getPageMargin(context);
        ReaderEngine.reset();
    }
}
