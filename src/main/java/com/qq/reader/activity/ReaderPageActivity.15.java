package com.qq.reader.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.Message;
import android.util.SparseArray;
import android.widget.ImageView;

import com.qq.reader.ReaderApplication;
import com.qq.reader.common.db.handle.BookDbHandler;
import com.qq.reader.common.db.handle.MarkDao;
import com.qq.reader.common.db.handle.OnlineChapterDao;
import com.qq.reader.common.drm.DrmHelper;
import com.qq.reader.common.login.LoginCallback;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.monitor.MonitorHelper;
import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.common.protocol.ReadOnline;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ReaderDBTask;
import com.qq.reader.common.stat.commstat.CommStatHelper;
import com.qq.reader.common.stat.commstat.StatisticsManager;
import com.qq.reader.common.utils.AudioFloatingManager;
import com.qq.reader.common.utils.DensityUtil;
import com.qq.reader.common.web.js.JSPay;
import com.qq.reader.cservice.adv.AdvItem;
import com.qq.reader.cservice.adv.AdvManager;
import com.qq.reader.cservice.bookfollow.BookFollowManager;
import com.qq.reader.cservice.buy.order.PurchaseCallback;
import com.qq.reader.cservice.buy.order.PurchaseResult;
import com.qq.reader.cservice.cloud.CloudSync;
import com.qq.reader.cservice.download.book.BookDownloadCallback;
import com.qq.reader.cservice.download.book.DownloadBookTask;
import com.qq.reader.cservice.download.book.DownloadItem;
import com.qq.reader.cservice.download.book.DownloadTaskManager;
import com.qq.reader.cservice.onlineread.OnlineReadService;
import com.qq.reader.cservice.onlineread.OnlineTag;
import com.qq.reader.cservice.onlineread.OnlineTagState;
import com.qq.reader.framework.mark.DownloadMark;
import com.qq.reader.framework.mark.Mark;
import com.qq.reader.framework.mark.UserMark;
import com.qq.reader.module.bookchapter.MarkManager;
import com.qq.reader.module.bookchapter.online.OnlineChapter;
import com.qq.reader.module.bookchapter.online.OnlineChapterHandler;
import com.qq.reader.module.readpage.business.endpage.view.EndPageView;
import com.qq.reader.module.readpage.business.note.NoteHelper;
import com.qq.reader.module.readpage.business.note.NoteItem;
import com.qq.reader.module.readpage.business.note.NoteManager;
import com.qq.reader.module.readpage.business.paypage.PayPageManager;
import com.qq.reader.module.readpage.readerui.ReaderPageSwither;
import com.qq.reader.module.rookie.model.RookieGift;
import com.qq.reader.module.rookie.presenter.RookiePresenter;
import com.qq.reader.module.worldnews.listener.WorldNewsCallback;
import com.qq.reader.readengine.fileparse.BookParser;
import com.qq.reader.readengine.kernel.PageIndex;
import com.qq.reader.readengine.model.IBook;
import com.qq.reader.view.BookSwitchView;
import com.qq.reader.view.ConfirmDialogView;
import com.qq.reader.view.HelpScrollLayout;
import com.qq.reader.view.LoadingDialog;
import com.qq.reader.view.ReaderMenuDialog;
import com.qq.reader.view.ReaderPopup;
import com.qq.reader.view.TtsSettingsPanel;
import com.qq.reader.view.share.ShareDialogManager;
import com.qq.reader.view.web.WebBridge;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.TimerTask;

public class ReaderPageActivity extends ReaderBaseActivity
    implements ServiceConnection, SensorEventListener, DrmHelper.DrmListener, AudioFloatingManager.AudioFloatingListener,
    PurchaseCallback, BookDownloadCallback, PayPageManager.PayPageListener, ReaderPageSwither.TurnPageListener,
    WorldNewsCallback, BookSwitchView.ScrollListener, ConfirmDialogView.ViewLayerListener,
    ReaderMenuDialog.ViewEventListener, TtsSettingsPanel.ViewCallback,
    ShareDialogManager.ShareDialogListener, WebBridge
{

  public IBook.ReadCallback readCallback;
  private OnlineReadService onlineReadService;
  private ReaderPopup readerPopup;
  /**
   * Volatile, so that checkExit sees a parser set on another thread.
   */
  private volatile BookParser fileParser;
  private HelpScrollLayout helpScrollLayout;
  private ImageView imageView;
  private IBook book;
  private CloudSync cloudSync;
  private int lastBrightness;
  private LoadingDialog progressDialog;
  private IntentFilter intentFilter;
  private int viewState;
  private OnlineChapterHandler chapterInfo;
  private NoteManager.NoteListener noteEditor;
  private NoteHelper noteHelper;
  private Intent lastIntent;
  private int pendingState;
  private final String tagName;
  public final int modeOnline;
  public final int modeBook;
  public final int modeExtra;
  @Deprecated
  public final int legacyMode;
  private int currentState;
  public ReaderPageSwither pageSwitcher;
  public EndPageView endPageView;
  private boolean isReady;
  private Mark currentMark;
  private int bookFormat;
  private int bookSource;
  private DownloadTaskManager downloadManager;
  private int[] savedPositions;
  private boolean batBuyPending;
  private Mark[] bookMarks;
  private int lastMarkIndex;
  boolean loadFlag;
  boolean showFlag;

  private class StatePair
  {
    boolean first;
    boolean second;
  }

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
        String str2 = "";
        try {
          // UTF-8 is a charset every Java platform supports, so the suffix is always encoded.
          str2 = URLEncoder.encode("&bookId=" + book.getBookNetId(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
          e.printStackTrace();
        }
        RookiePresenter.getInstance().openGift(this, rookieGift2.url + str2);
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
    startLogin(0);
  }

  public void onLoginSuccess() {
    // The pending bulk-buy flag is set before the pay flow runs again.
    batBuyPending = true;
    onPayClick();
  }

  @Override
  public void onOpenVipClick() {
    new JSPay(this).openVip();
    CommStatHelper.report(77, 1);
    RDM.stat("event_B78", null, this.getApplicationContext());
    StatisticsManager.getInstance().commit("event_B78", null);
  }

  public void onLoginRequest() {
    RDM.stat("event_B122", null, ReaderApplication.getApplicationImp());
    mLoginNextTask = DensityUtil.createLoginTask(lastBrightness, this, null);
  }

  private class AdvHideTask extends TimerTask
  {
    @Override
    public void run() {
      Message msg = mHandler.obtainMessage();
      msg.what = 1209;
      mHandler.sendMessage(msg);
    }
  }

  private class AdvRefreshTask extends TimerTask
  {
    @Override
    public void run() {
      // This runs on the timer thread, so the ad is handed to mHandler (1208) rather than shown
      // here. Only the first ad is used. Its status is set to 0 and persisted before display, and
      // a hide task (1209) is scheduled 15 000 ms later.
      List<AdvItem> advItems = AdvManager.getInstance(ReaderPageActivity.this.getApplicationContext()).getAdvList("100101");
      if (advItems != null && advItems.size() > 0) {
        AdvItem item = advItems.get(0);
        if (item != null) {
          item.setStatus(0);
          AdvManager.getInstance(ReaderPageActivity.this.getApplicationContext()).update(item);
          Message msg = ReaderPageActivity.this.mHandler.obtainMessage();
          msg.obj = item;
          msg.what = 1208;
          ReaderPageActivity.this.mHandler.sendMessage(msg);
          ReaderPageActivity.this.refreshTimer.schedule(new AdvHideTask(), 15 * 1000);
        }
      }
    }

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
    // Chapter pick flag, price and read result are stored for every status before the switch. A
    // pay page is only drawn when the top page is ready; otherwise only the status is kept.
    switch (statusCode) {
    case 1006:
      payPageManager.getPayInfo().setPageIndex(offset);
      payPageManager.setStatus(statusCode);
      if (pageSwitcher.getTopPage().isPageReady()) {
        pageSwitcher.getBookCore().showPayPage(5);
      }
      break;
    case 1005:
      payPageManager.getPayInfo().setPageIndex(offset);
      payPageManager.setStatus(statusCode);
      if (pageSwitcher.getTopPage().isPageReady()) {
        pageSwitcher.getBookCore().showPayPage(2);
      }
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
      if (pageSwitcher.getTopPage().isPageReady())
        pageSwitcher.getBookCore().showPayPage(1);
      break;
    case 1009:
    case 1003:
      payPageManager.getPayInfo().setDiscountPrice(discountPrice);
      payPageManager.getPayInfo().setBuyInfoFlag(buyInfoFlag);
      if (null != chapterName && chapterName.length() > 0) {
        payPageManager.getPayInfo().setChapterName(chapterName);
      }
      payPageManager.setStatus(statusCode);
      if (pageSwitcher.getTopPage().isPageReady()) {
        pageSwitcher.getBookCore().showPayPage(4);
      }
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
        OnlineChapter chapter = (OnlineChapter) book.getMulitFile().getChapterInfo(chapterId);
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
    mHandler.sendEmptyMessage(1211);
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

  public OnlineChapter getChapterInfo2(int chapterId) {
    // Returns null for chapter id 0, for a missing book or file, or for an unknown chapter.
    if (book == null || chapterId == 0 || book == null || book.getMulitFile() == null || book.getMulitFile().getChapterInfo(chapterId) == null)
      return null;
    OnlineChapter chapterInfo = (OnlineChapter) book.getMulitFile().getChapterInfo(chapterId);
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
    OnlineChapter chapterInfo = getChapterInfo2( chapterId );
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
    OnlineChapter chapterInfo = getChapterInfo2( chapterId );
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
    OnlineChapter chapterInfo = getChapterInfo2( chapterId );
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
    Mark localCurPage = pageSwitcher.getBookCore().getCurrentMark(bookSource == 0 ? 0 : 7);

    int currentChapterId = 0;
    if (localCurPage != null)
      if (bookSource == 0) {
        currentChapterId = this.getChapterOffsets(localCurPage.getStartPoint(), false)[0];
      } else {
        currentChapterId = ((UserMark) localCurPage).getChapterId();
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
            pageSwitcher.getTopPage().bindBook(book, bookSource, bookFormat);
            pageSwitcher.refreshViews();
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
}
