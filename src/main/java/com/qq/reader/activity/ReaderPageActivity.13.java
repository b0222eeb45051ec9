package com.qq.reader.activity;

import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.qq.reader.ReaderApplication;
import com.qq.reader.ReaderJump;
import com.qq.reader.appconfig.AppConfig;
import com.qq.reader.appconfig.UrlParams;
import com.qq.reader.common.config.AppConstants;
import com.qq.reader.common.config.ReaderCallbacks;
import com.qq.reader.common.db.handle.BookmarkDao;
import com.qq.reader.common.db.handle.MarkDao;
import com.qq.reader.common.db.handle.OnlineChapterDao;
import com.qq.reader.common.db.handle.OnlineTagDao;
import com.qq.reader.common.download.task.DownloadTaskListener;
import com.qq.reader.common.download.task.DownloadTaskRegistry;
import com.qq.reader.common.drm.DrmHelper;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptions;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.login.LoginRefresher;
import com.qq.reader.common.login.helper.LoginUser;
import com.qq.reader.common.monitor.Logger2;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.common.protocol.ReadOnline;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ProtocolTaskListener;
import com.qq.reader.common.readertask.ordinal.ReaderDBTask;
import com.qq.reader.common.readertask.ordinal.ReaderIOTask;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolTask;
import com.qq.reader.common.readertask.ordinal.ReaderShortTask;
import com.qq.reader.common.readertask.shorttask.AddLimitFreeBook2DBTask;
import com.qq.reader.common.stat.commstat.CommStat;
import com.qq.reader.common.stat.commstat.StatisticsManager;
import com.qq.reader.common.utils.AudioFloatingManager;
import com.qq.reader.common.utils.DensityUtil;
import com.qq.reader.common.utils.NetworkState;
import com.qq.reader.common.utils.VoteHelper;
import com.qq.reader.common.web.js.JSDownLoad;
import com.qq.reader.cservice.adv.AdvItem;
import com.qq.reader.cservice.adv.AdvManager;
import com.qq.reader.cservice.bookfollow.BookFollowHelper;
import com.qq.reader.cservice.buy.task.PurchaseCallback;
import com.qq.reader.cservice.buy.task.PurchaseResult;
import com.qq.reader.cservice.buy.task.PurchaseTask;
import com.qq.reader.cservice.cloud.CloudReadProgress;
import com.qq.reader.cservice.download.book.BookDownloadCallback;
import com.qq.reader.cservice.download.book.BookDownloadInfo;
import com.qq.reader.cservice.download.book.DownloadBookTask;
import com.qq.reader.cservice.download.book.DownloadTaskManager;
import com.qq.reader.cservice.onlineread.OnlineReadCallback;
import com.qq.reader.cservice.onlineread.OnlineReadService;
import com.qq.reader.cservice.onlineread.OnlineTag;
import com.qq.reader.framework.mark.DownloadMark;
import com.qq.reader.framework.mark.Mark;
import com.qq.reader.module.bookchapter.loader.ChapterLoaderTask;
import com.qq.reader.module.bookchapter.online.LimitFreeBookInfo;
import com.qq.reader.module.bookchapter.online.OnlineCacheVerifyResult;
import com.qq.reader.module.bookchapter.online.OnlineChapter;
import com.qq.reader.module.bookchapter.online.OnlineChapter2;
import com.qq.reader.module.bookchapter.online.OnlineChapterResult;
import com.qq.reader.module.bookstore.qnative.activity.TTSPlayerView;
import com.qq.reader.module.readpage.ReadPageController;
import com.qq.reader.module.readpage.business.endpage.view.EndPageView;
import com.qq.reader.module.readpage.business.note.NoteManager;
import com.qq.reader.module.readpage.business.paypage.PayPageManager;
import com.qq.reader.module.readpage.business.vote.RoundBorderDrawable;
import com.qq.reader.module.readpage.business.vote.model.VoteInfo;
import com.qq.reader.module.readpage.dialog.ReadPageDialogHelper;
import com.qq.reader.module.readpage.readerui.PageFooter;
import com.qq.reader.module.readpage.readerui.ReaderPageSwither;
import com.qq.reader.module.rookie.model.RookieGift;
import com.qq.reader.module.rookie.presenter.RookiePresenter;
import com.qq.reader.module.worldnews.ui.WorldNewsCallback;
import com.qq.reader.plugin.PlugInDownloader;
import com.qq.reader.plugin.PlugInFontsActivity;
import com.qq.reader.plugin.tts.model.TtsSentence;
import com.qq.reader.readengine.fileparse.BookParser;
import com.qq.reader.readengine.kernel.ChapterLocation;
import com.qq.reader.readengine.kernel.PageIndex;
import com.qq.reader.readengine.model.BookUtils;
import com.qq.reader.readengine.model.IBook;
import com.qq.reader.view.AlertDialog;
import com.qq.reader.view.BookSwitchView;
import com.qq.reader.view.ChapterTipView;
import com.qq.reader.view.DownloadPopup;
import com.qq.reader.view.HelpScrollLayout;
import com.qq.reader.view.LoadingDialog;
import com.qq.reader.view.NightModePanel;
import com.qq.reader.view.PageAdvertismentView;
import com.qq.reader.view.PageHeader;
import com.qq.reader.view.PricePopup;
import com.qq.reader.view.ReaderToast;
import com.qq.reader.view.ToolDialog;
import com.qq.reader.view.ViewLayer;
import com.qq.reader.view.share.ShareDialogManager;
import com.qq.reader.view.web.WebBridge;
import com.qq.reader.view.web.WebBridgeListener;
import com.qq.reader.view.web.WebCallbackView;
import com.qq.reader.widget.ReaderWidget;

import format.epub.common.utils.EpubSettings;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import com.qq.reader.common.utils.networkUtil.NetworkChecker;
import com.qq.reader.common.utils.TimeFormatUtils;

/**
 * Reading screen for local and online books. Most UI work reaches it as messages on mHandler,
 * which handleMessageImp dispatches. A case that returns true consumes the message; a case that
 * breaks also passes it to the base class.
 */
public class ReaderPageActivity extends ReaderBaseActivity implements ServiceConnection, SensorEventListener,
		DrmHelper.DrmListener, AudioFloatingManager.AudioFloatingListener, PurchaseCallback, BookDownloadCallback,
		PayPageManager.PayPageListener, ReaderPageSwither.TurnPageListener, WorldNewsCallback,
		BookSwitchView.ScrollListener, ViewLayer.ViewLayerListener, PricePopup.ViewEventListener,
		ChapterTipView.ViewCallback, ShareDialogManager.ShareDialogListener, WebBridge {

	public IBook.BookCallback bookInfo;
	private OnlineReadService onlineReadService;
	private DownloadPopup downloadPopup;
	private volatile BookParser bookParser;
	private HelpScrollLayout helpScrollLayout;
	private ImageView coverImage;
	private IBook book;
	private int readMode;
	private TTSPlayerView ttsPlayerView;
	private PageHeader pageHeader;
	private NightModePanel.DismissListener nightModeDismissListener;
	private PricePopup pricePopup;
	private ChapterLoaderTask chapterLoaderTask;
	private boolean autoBuyInProgress;
	private int payPageState;
	private ReadPageController readPageController;
	private boolean chapterLoaded;
	private BookDownloadCallback bookDownloadCallback;
	private WebCallbackView giftDialog;
	private RookiePresenter.GiftListener rookieGiftListener;
	private LoadingDialog loadingDialog;
	private LoadingDialog progressDialog;
	private OnlineReadCallback onlineReadCallback;
	private ToolDialog toolDialog;
	private BroadcastReceiver batteryChangedReceiver;
	private IntentFilter receiverFilter;
	private PageAdvertismentView adView2;
	private Timer refreshTimer;
	private int bookFormat;
	private Handler.Callback extraMessageCallback;
	private ShareDialogManager activePanel;
	private OnlineChapter2 chapterInfo;
	private ChapterTipView chapterTipView;
	private ReaderCallbacks.ActionCallback downloadListener;
	private Intent launchIntent;
	private int advPosition;
	private String advTitle;
	private BookSwitchView bookSwitchView;
	public PageFooter pageFooter;
	private final String logTag;
	public final int modeBook;
	public final int modeOnline;
	public final int modeExtra;
	@Deprecated
	public final int legacyMode;
	private int errorCode;
	public ReaderPageSwither pageSwitcher;
	public EndPageView endPageView2;
	private boolean autoBuyEnabled;
	private boolean pageReady;
	private Mark currentMark;
	private int noteDisplayMode;
	volatile boolean isLoading;
	private final int defaultPageCount;
	private boolean menuClosedByPay;
	private boolean hasWindowFocus;
	Sensor lightSensor;
	private int bookSource;
	private WebBridgeListener jsBridgeDialog;
	private boolean chapterChangeDialogShown;
	/**
	 * Index 0 guards the VIP limit-free toast and index 1 the limit-free toast. Each is set to 1
	 * once its toast has been shown, so each toast appears at most once per activity.
	 */
	private int[] limitFreeToastShown;
	private boolean pendingReload;
	boolean isPaused;
	private long lastPageTurnTime;
	private DownloadTaskListener downloadTaskListener;
	private ReaderToast readerToast;
	private boolean voteInfoRequested;
	public String bookIdKey;
	public String chapterIdKey;
	public String bookTypeKey;
	private BroadcastReceiver ttsReceiver;
	private BroadcastReceiver downloadReceiver;
	private Mark[] bookMarks;
	boolean buyAfterRecharge;
	boolean pendingBookSwitch;

	// Shows the next reading-page advertisement and schedules hiding it.
	private class AdvRefreshTask extends TimerTask {
		@Override
		public void run() {
			// Only the first item of the list is used. A null or empty list shows nothing and
			// schedules no hide task.
			List<AdvItem> advList = AdvManager.getInstance(ReaderPageActivity.this.getApplicationContext())
					.getAdvList("100101");
			if (advList != null && advList.size() > 0) {
				AdvItem adv = advList.get(0);
				if (adv != null) {
					// The item's state is updated and saved before it is handed to the UI thread.
					adv.setState(0);
					AdvManager.getInstance(ReaderPageActivity.this.getApplicationContext()).updateAdv(adv);
					// This runs on the Timer thread, so the view is changed through message 1208
					// on mHandler rather than touched here.
					Message message = ReaderPageActivity.this.mHandler.obtainMessage();
					message.obj = adv;
					message.what = 1208;
					ReaderPageActivity.this.mHandler.sendMessage(message);
					// The hide task runs 15000 ms (15 s) after the ad is posted. It is scheduled
					// only when an ad was actually shown.
					ReaderPageActivity.this.refreshTimer.schedule(new AdvHideTask(), 15000L);
				}
			}
		}
	}

	/**
	 * Hides the ad through message 1209, because views may only be changed on the handler's
	 * thread.
	 */
	private class AdvHideTask extends TimerTask {
		@Override
		public void run() {
			Message message = ReaderPageActivity.this.mHandler.obtainMessage();
			message.what = 1209;
			ReaderPageActivity.this.mHandler.sendMessage(message);
		}
	}

	private class PendingFlags {
		boolean first;
		boolean second;
	}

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
			if (downloadListener != null)
				downloadListener.onAction();
			downloadListener = null;
			break;
		}
		return hasHandle;
	}

	/**
	 * Replaces any earlier callback. It is consumed by the first cancel of dialog 321.
	 */
	public void setResultCallback(ReaderCallbacks.ActionCallback callback) {
		this.downloadListener = callback;
	}

	/**
	 * Nothing happens when either mark is missing. The stored mark's id is used as a file path.
	 */
	private void openLocalBook(String key) {
		Mark mark = MarkDao.getInstance().getMarkByKey(key);
		if (mark != null) {
			String id = mark.getId();
			File localFile = new File(id);
			Mark targetMark = pageSwitcher.getBookCore().getMark(1);
			if (targetMark != null) {
				targetMark.setId(id);
				targetMark.setBookName(mark.getBookName());
				// The current mark is rewritten and saved before any jump, even when the file is
				// then not opened.
				MarkDao.getInstance().saveMark(targetMark, true);
				// Opens the book only if the file is still on disk and the mark type is not 4.
				if (localFile.exists() && 4 != mark.getType()) {
					Bundle extras = new Bundle();
					extras.putString("filepath", mark.getId());
					extras.putString("filename", mark.getBookName());
					extras.putString("fileauthor", mark.getAuthor());
					extras.putInt("fileencode", mark.getEncoding());
					Intent localIntent = new Intent();
					localIntent.putExtras(extras);
					ReaderJump.openLocalBook(localIntent, this);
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
					if (LoginManager.isLogin()) {
						new Bundle().putString("message", readOnlineResult.getMessage());
						LoginUser loginUser = LoginManager.getLoginAccount();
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
				PageIndex pageIndex = pageSwitcher.getBookCore().getPayPageManager().getPayPageInfo().getPageIndex();
				if (LoginManager.isLogin()) {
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
				resetMenuDelete();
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
				reloadOnlineChapter(errorType != -3, true);
				break;
			}
			case 1208:
				try {
					// Errors from a wrong payload or a missing ad view are swallowed so the ad is
					// simply not shown.
					AdvItem adv = (AdvItem) msg.obj;
					adView2.setAdv(adv);
					adView2.setVisibility(0);
					break;
				} catch (Exception e) {
					break;
				}
			case 1209:
				// 0 is View.VISIBLE and 4 is View.INVISIBLE. The view keeps its layout space when
				// hidden.
				if (adView2.getVisibility() == 0) {
					adView2.setVisibility(4);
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
					if (isMenuShowing()) {
						menuClosedByPay = true;
						hideMenu();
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
				((SensorManager) getSystemService("sensor")).unregisterListener(this, lightSensor);
				lightSensor = null;
				if (!isFinishing() && !AppConstants.isLock && coverImage == null) {
					dismissPopupWindows();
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
				pageSwitcher.getBookCore().gotoNextChapter();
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
					handleBuyResult(purchaseResult);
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
					LoginUser loginUser = LoginManager.getLoginAccount();
					if (loginUser != null) {
						if (loginUser.isExpired()) {
							LoginManager.resetLogin(true, -1);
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
				dismissPopupWindows();
				cancelSelection();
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
				dismissPopupWindows();
				cancelSelection();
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
				PlugInDownloader downloader = new PlugInDownloader(getApplicationContext(), mHandler);
				// A needed plugin download starts only when allowed by config and when logged in.
				// If it is not allowed, dialog 307 is shown.
				if (downloader.needDownload()) {
					if (!AppConfig.PluginConfig.isPluginDownloadAllowed(getApplicationContext())) {
						showFragmentDialog(307);
						break;
					}
					if (LoginManager.isLogin()) {
						downloader.startDownload();
					}
				}
				break;
			}
			case 1229:
				if (msg.obj != null) {
					try {
						String url = (String) msg.obj;
						jsBridgeDialog = new WebBridgeListener(this, 0);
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
					loadBookVoteInfo();
				}
				// arg1 1 opens page 0 and arg1 2 opens page 1; any other value opens page 2. The
				// raw arg1 is reported as "origin".
				if (msg.arg1 == 1) {
					if (bookInfo != null && !bookInfo.canReward()) {
						showToast(getString(com.ixlefen.fangtang.R.string.not_support_reward));
					} else {
						openNativePage(0, msg.arg2);
					}
				} else if (msg.arg1 == 2) {
					if (bookInfo != null && !bookInfo.canRecommend()) {
						showToast(getString(com.ixlefen.fangtang.R.string.not_support_recommend));
					} else {
						openNativePage(1, msg.arg2);
					}
				} else if (bookInfo != null && !bookInfo.canVoteMonth()) {
					showToast(getString(com.ixlefen.fangtang.R.string.not_support_month));
				} else {
					openNativePage(2, msg.arg2);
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
					BookmarkDao.getInstance().addBookmark(tag.getBookName(), tag.getBookId(), curChapterId,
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
				updateReadTime((long) msg.arg1);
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
					// Only online books react. State 2 hides the header (8 is View.GONE); any
					// other state shows it.
					if (headerState == 2) {
						pageHeader.setVisibility(8);
						break;
					}
					pageHeader.setVisibility(0);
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
				if (chapterLoaderTask == null) {
					chapterLoaderTask = new ChapterLoaderTask(getApplicationContext(), tag);
				}
				chapterLoaderTask.setHandler(mHandler);
				chapterLoaderTask.setListener(new ProtocolTaskListener() {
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
				pageFooter.setReadProgress(pageSwitcher.getBookCore().getReadProgress());
				break;
			case 1248:
				if (chapterInfo != null) {
					chapterInfo.loadChapterInfo(mHandler);
				}
				return true;
			case 1249:
				// The redraw is skipped while a page animation runs so the animation is not
				// disturbed.
				if (!pageSwitcher.getTopPage().getAnimationProvider().isAnimating()) {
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
											ReaderPageActivity.this.pageSwitcher.getPageCache().clearPage(PageIndex.previous);
										} else {
											ReaderPageActivity.this.pageSwitcher.getPageCache().clearPage(PageIndex.current);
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
				if (!pageSwitcher.getTopPage().getAnimationProvider().isAnimating()) {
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
								.append(getChapterDescription((int) progress.getChapterIndex())).append("？").toString());
				bundle.putLong(bookIdKey, progress.getBookId());
				// The chapter index is narrowed to int. The offset is stored under bookTypeKey.
				bundle.putInt(chapterIdKey, (int) progress.getChapterIndex());
				bundle.putInt(bookTypeKey, progress.getOffset());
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
				if (LoginManager.isLogin()
						&& (!(msg.obj instanceof Mark) || ((Mark) msg.obj).getBookId() != 0L)
						&& !NetworkState.isOffline(this)) {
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
						&& BookUtils.isFileExists(currentMark.getId())) {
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
					TaskScheduler.getInstance().addTask(new ReaderShortTask() {
						@Override
						public void run() {
							ReaderPageActivity.this.book.initFileList(ReaderPageActivity.this.onlineReadService.getOnlineTag(),
									true);
							ReaderPageActivity.this.pageSwitcher.getTopPage().getPageLoader().reloadChapterList();
							ReaderPageActivity.this.mHandler.post(new Runnable() {
								@Override
								public void run() {
									ReaderPageActivity.this.refreshPageView2();
									ReaderPageActivity.this.pageSwitcher.refreshPage();
									ReaderPageActivity.this.pageSwitcher.getTopPage().invalidate();
								}
							});
						}
					});
					if (chapterInfo != null && chapterInfo.getResult() != null) {
						// Author and book form data is copied to both the tag and the book so that
						// both stay in step.
						if (onlineReadService.getOnlineTag() != null) {
							onlineReadService.getOnlineTag().setAuthorSign(chapterInfo.getResult().getAuthorSign());
							onlineReadService.getOnlineTag().setSignTime(chapterInfo.getResult().getSignTime());
							onlineReadService.getOnlineTag().setBookSex(chapterInfo.getResult().getBookSex());
							onlineReadService.getOnlineTag().setBookForm(chapterInfo.getResult().getBookForm());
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
								if (limitFreeToastShown[1] == 0) {
									limitFreeToastShown[1] = 1;
									ReaderToast.makeText(this,
											getResources().getString(com.ixlefen.fangtang.R.string.price_info_limitfree) + "，"
													+ TimeFormatUtils.formatDate(chapterInfo.getResult().getLimitFreeDeadline()),
											0).show();
								}
							} else if (chapterInfo.getResult().isVipLimitFree() && LoginManager.getUserInfo() != null
									&& LoginManager.getUserInfo().isVip(ReaderApplication.getApplicationImp())
									&& limitFreeToastShown[0] == 0) {
								limitFreeToastShown[0] = 1;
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
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (!pageSwitcher.getTopPage().getAnimationProvider().isAnimating() && mHandler != null) {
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
					ReaderToast.makeTextFromRes(this, com.ixlefen.fangtang.R.string.online_download_error, 0).show();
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
				ReaderToast.makeText(this, "章节下载成功", 0).show();
				break;
			case 21008:
				ReaderToast.makeText(this, "章节下载失败", 0).show();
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
				OnlineChapter chapter = (OnlineChapter) msg.obj;
				// Updates apply only to the online book being read.
				if (book != null && bookSource == 1 && chapter != null && book.getBookNetId() == chapter.getBookId()) {
					pageSwitcher.getBookCore().getChapterManager().updateChapter(chapter.getChapterId());
					// When arg1 is 1, a red packet amount of 0 hides the red packet and any other
					// amount shows it.
					if (msg.arg1 == 1) {
						if (chapter.getRedPacketAmount() != 0) {
							book.setHasRedpacket(true);
							setRedPacketVisible(true);
						} else {
							book.setHasRedpacket(false);
							setRedPacketVisible(false);
						}
					}
					if (chapterInfo != null) {
						chapterInfo.onChapterLoaded(chapter, mHandler);
					}
				}
				if (!pageSwitcher.getTopPage().getAnimationProvider().isAnimating() && mHandler != null) {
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
					ChapterLocation location = pageSwitcher.getBookCore().getCurrentLocation();
					if (location != null && verifyResult != null && chapterInfo != null) {
						String curChapterId = String.valueOf(location.getChapterId());
						// A current chapter that is not in the delete map needs no sync.
						OnlineChapter oldChapter = verifyResult.oldNeedDelChapterMap.get(curChapterId);
						int lastChapterId = chapterInfo.getResult().getOnlineBookInfo().getLastChapterId();
						Logger.w("ChapterSync", "curChapterId : [" + curChapterId + "]");
						if (oldChapter != null) {
							int uuid = (int) oldChapter.getUUID();
							int uuidFound = 0;
							int newChapterId = location.getChapterId();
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
								OnlineChapter newChapter = chapterInfo.getResult().getOnlineBookInfo().getChapter(newChapterId);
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
							OnlineTagDao.getInstance().saveTag(tag);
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
				if (chapterLoaderTask != null && chapterLoaderTask.getResult() != null) {
					book.setBookSex(chapterLoaderTask.getResult().getBookSex());
					book.setBookForm(chapterLoaderTask.getResult().getBookForm());
				}
				onBookInfoLoaded();
				break;
			case 65541:
				if (jsBridgeDialog != null) {
					jsBridgeDialog.show();
				}
				break;
			case 65545:
				onAutoReadStopped();
				return true;
			case 65552:
				try {
					RookieGift gift = (RookieGift) msg.obj;
					if (gift != null) {
						if (bookSource == 1) {
							int pageType = pageSwitcher.getBookCore().getPayPageManager().getPayPageInfo().getPageType();
							// For online books the gift is shown only on pay pages 1009 or 1003.
							if (pageType != 1009 && pageType != 1003) {
								return true;
							}
						}
						if (giftDialog != null && !isFinishing()) {
							giftDialog.show();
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
							RookiePresenter.getInstance().reportGiftShown(gift.giftId, "p2", bookId);
							Map<String, String> map = new HashMap<>();
							map.put("id", "" + gift.giftId);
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
						new BookFollowHelper(getApplicationContext()).updateChapterCount(tagBookId, chapterCount);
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
					getTtsDialog().cancel();
				}
				break;
			case 200013:
				stopSpeakerPlayback();
				ReaderToast.makeText(this, "插件加载失败，请重试！", 0).show();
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
				setupPushDialog((AlertDialog) msg.obj);
				return true;
			case 8000012:
				setupUpdateDialog((AlertDialog) msg.obj);
				return true;
			default:
				break;
		}
		return super.handleMessageImp(msg);
	}
}
