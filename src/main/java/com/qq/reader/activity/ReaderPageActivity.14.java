package com.qq.reader.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.hardware.SensorEventListener;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.widget.ImageView;

import com.qq.reader.ReaderApplication;
import com.qq.reader.appconfig.AppConfig;
import com.qq.reader.appconfig.AppConfig.BizKeys;
import com.qq.reader.appconfig.AppConfig.ImportedBooks;
import com.qq.reader.appconfig.AppConfig.NightModeConfig;
import com.qq.reader.appconfig.ServerUrl;
import com.qq.reader.common.charge.voucher.model.VoucherState;
import com.qq.reader.common.config.AppConstants;
import com.qq.reader.common.config.ReaderCache.ActionCallback;
import com.qq.reader.common.db.handle.BookConfigHandler;
import com.qq.reader.common.drm.DrmHelper.DrmListener;
import com.qq.reader.common.monitor.ErrorLogger;
import com.qq.reader.common.monitor.FinishStateReporter;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.common.qurl.JumpActivityParameter;
import com.qq.reader.common.stat.commstat.StatisticsManager;
import com.qq.reader.common.utils.AudioFloatingManager.AudioFloatingListener;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.common.utils.NightModeMask;
import com.qq.reader.common.utils.ScreenModeUtil;
import com.qq.reader.common.utils.digest.FileDigest;
import com.qq.reader.cservice.adv.AdvItem;
import com.qq.reader.cservice.adv.AdvManager;
import com.qq.reader.cservice.buy.core.PurchaseCallback;
import com.qq.reader.cservice.download.book.BookDownloadCallback;
import com.qq.reader.cservice.download.book.DownloadBookTask;
import com.qq.reader.cservice.download.book.DownloadTaskManager;
import com.qq.reader.cservice.onlineread.OnlineReadHelper;
import com.qq.reader.cservice.onlineread.OnlineTag;
import com.qq.reader.framework.mark.Mark;
import com.qq.reader.module.bookchapter.online.OnlineBookDetail;
import com.qq.reader.module.bookchapter.online.OnlineChapter2;
import com.qq.reader.module.readpage.business.endpage.view.EndPageView;
import com.qq.reader.module.readpage.business.note.NoteManager;
import com.qq.reader.module.readpage.business.paypage.PayPageManager.PayPageListener;
import com.qq.reader.module.readpage.readerui.PageFooter;
import com.qq.reader.module.readpage.readerui.ReaderPageSwither;
import com.qq.reader.module.readpage.readerui.ReaderPageSwither.TurnPageListener;
import com.qq.reader.module.readpage.readerui.layer.SignatureLayer;
import com.qq.reader.module.readpage.readerui.layer.overlay.LayerManager;
import com.qq.reader.module.readpage.readerui.layer.overlay.PageLayer;
import com.qq.reader.module.rookie.presenter.RookiePresenter;
import com.qq.reader.module.rookie.presenter.RookiePresenter.RookieListener;
import com.qq.reader.module.worldnews.callback.WorldNewsCallback;
import com.qq.reader.readengine.bean.NoteBean;
import com.qq.reader.readengine.fileparse.BookParser;
import com.qq.reader.readengine.kernel.Location;
import com.qq.reader.readengine.kernel.PageIndex;
import com.qq.reader.readengine.model.BookNote;
import com.qq.reader.readengine.model.BookUtils;
import com.qq.reader.readengine.model.IBook;
import com.qq.reader.view.BookSwitchView.ScrollListener;
import com.qq.reader.view.BookmarkView;
import com.qq.reader.view.ConfirmDialogView;
import com.qq.reader.view.ConfirmDialogView.ViewLayerListener;
import com.qq.reader.view.FlipContainerLayout;
import com.qq.reader.view.LoadingDialog;
import com.qq.reader.view.NightModeDismissListener;
import com.qq.reader.view.PricePopup.ViewEventListener;
import com.qq.reader.view.ReaderMenuDialog;
import com.qq.reader.view.SettingsView;
import com.qq.reader.view.TtsSettingsPanel.ViewCallback;
import com.qq.reader.view.share.ShareDialogManager;
import com.qq.reader.view.share.ShareDialogManager.ShareDialogListener;
import com.qq.reader.view.web.WebBridge;
import com.qq.reader.view.web.WebCallbackView;
import com.qq.reader.view.web.WebDialog;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.TimerTask;

public class ReaderPageActivity extends ReaderBaseActivity implements
		ServiceConnection, SensorEventListener,
		DrmListener, AudioFloatingListener, PurchaseCallback,
		BookDownloadCallback, PayPageListener, TurnPageListener,
		WorldNewsCallback, ScrollListener, ViewLayerListener,
		ViewEventListener, ViewCallback, ShareDialogListener, WebBridge {

	private OnlineReadHelper onlineReadService;
	/**
	 * Volatile because the parser is read across threads.
	 */
	private volatile BookParser fileParser;
	private IBook book;
	public PageFooter pageFooter;
	public ReaderPageSwither pageSwitcher;

	private BookmarkView bookmarkView;
	private SettingsView overlayView;
	private ReaderMenuDialog readerMenuDialog;
	private FlipContainerLayout flipContainer;
	public final int modeBook;

	public final int modeOnline;
	public final int legacyMode;
	@Deprecated
	public final int deprecatedMode;
	public EndPageView endPageView;
	private EndPageView readerEndPageView;
	private ImageView imageView;
    private BookDownloadCallback downloadListener;
    private WebCallbackView webCallbackView;
    private RookieListener rookiePresenter;
	private LoadingDialog loadingDialog;
	private LoadingDialog adView;
	private ProgressDialog progressDialog;
	private BroadcastReceiver broadcastReceiver;
	private IntentFilter receiverFilter;
	private ShareDialogManager activePanel;

	volatile boolean isRunning;
	public boolean menuNeedsRefresh;
	private boolean stateRestored;
	private int readMode;
	private boolean bookReady;
	private boolean finishOnResume;
	private long lastResumeTime;

	private int bookSource;

	private OnlineChapter2 chapterInfo;

    private WebDialog webView;
	public String chapterIdKey;

	private ActionCallback fileCache;
	private DownloadTaskManager downloadManager;
	private NoteManager.NoteEditor noteEditor;
	private Mark[] bookMarks;

	private ConfirmDialogView confirmDialog;

	private int errorCode;

	private boolean autoBuyEnabled;
	private boolean backLocked;
	private boolean batBuyPending;
	private boolean activeViewPending;

	private final VoucherState userBalance;

	private Mark currentMark;

	private int ideaState;

	boolean isPaused;
	private boolean activityStarted;

    /**
     * Records that this activity launched another one.
     */
    @Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		activityStarted = true;
	}

	/**
	 * Loads the ads for slot "100101" and shows only the first one. Its show count is reset to 0
	 * and saved before message 1208 carries it to mHandler. If there is no list, no ad, or a null
	 * first item, the task returns early, so no hide task is ever scheduled.
	 */
	private class AdvRefreshTask extends TimerTask {
		@Override
		public void run() {
			AdvManager advManager = AdvManager
					.getInstance(getApplicationContext());
			List<AdvItem> chapterAdv = advManager
					.getAdvs("100101");
			if (chapterAdv != null && chapterAdv.size() > 0) {
				AdvItem mainAdv = chapterAdv.get(0);
				if (mainAdv != null) {
					mainAdv.setShowCount(0);
					AdvManager.getInstance(getApplicationContext())
							.update(mainAdv);
					Message msg = mHandler.obtainMessage();
					msg.obj = mainAdv;
					msg.what = 1208;
					mHandler.sendMessage(msg);
				} else {
					return;
				}
			} else {
				return;
			}
			// hide the advertisement again after 15 seconds
			advTimer.schedule(new AdvHideTask(), 15000L);
		}
	}

	/**
	 * Sends message 1209 to mHandler. It is only queued by AdvRefreshTask, 15 seconds after an ad
	 * was sent for display.
	 */
	private class AdvHideTask extends TimerTask {
		@Override
		public void run() {
			Message msg2 = mHandler.obtainMessage();
			msg2.what = 1209;
			mHandler.sendMessage(msg2);
		}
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
				if (pageSwitcher.getBookCore().getCurrentPosition().getType() == 999) {
					Location mStart = pageSwitcher.getBookCore().getStartLocation();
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
				flipContainer.closeMenu();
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

	private class PageFlags {
		boolean adShown;
		boolean adDismissed;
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
									.isNightMode(getApplicationContext());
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
                        // A non-zero load result for the previous chapter switches the page to the
                        // pay-page state 999.
                        if (ret != 0) {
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
		reloadBook();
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
			ScreenModeUtil.applyMode(this, true);
			ScreenModeUtil.refresh(this);
			applyReaderTheme();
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
		intent.setClass(getApplicationContext(), VIPBrowser.class);
		intent.putExtra("com.qq.reader.webbrowser.url", ServerUrl.getVipUrl(this));
		intent.putExtra("com.qq.reader.webbrowser.title", com.ixlefen.fangtang.R.string.dialog_vip);
		startActivity(intent);
	}

	private boolean hasParser() {
		return fileParser != null;
	}

	private void dismissPopups() {
		if (readerMenuDialog != null && readerMenuDialog.isShowing()) {
			readerMenuDialog.cancel();
		}
		// Visibility 0 is View.VISIBLE.
		if (bookmarkView != null && bookmarkView.getVisibility() == 0) {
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
			readerMenuDialog = null;
			pageSwitcher.resetLayout(true);
		} catch (Exception e) {
			ErrorLogger.log("onConfigurationChanged", "error", e);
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
					flipContainer.closeMenu();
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
							readerEndPageView.onConfigChanged(newConfig);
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
		ErrorLogger.log("ReadPage", "onIdentifyError code:" + errorCode);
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
			location.setOffset(unity);
			if(null != book) {
				book.mTurePageCmd = 101;
			}
			jumpToPoint(location, false, true, false);

		} else {
			final Location location = new Location();
            location.setChapterOffset(readPageBean.getChapterId(), readPageBean.getPosition());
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

}
