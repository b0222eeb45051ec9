package com.qq.reader.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.hardware.SensorEventListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.qq.reader.ReaderApplication;
import com.qq.reader.appconfig.AppConfig;
import com.qq.reader.common.charge.voucher.BalanceFormatter;
import com.qq.reader.common.charge.voucher.model.VoucherState;
import com.qq.reader.common.config.AppConstants;
import com.qq.reader.common.db.handle.TtsCopyrightHandle;
import com.qq.reader.common.download.task.DownloadTaskListener;
import com.qq.reader.common.drm.DrmHelper;
import com.qq.reader.common.login.LoginCallback;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.login.model.LoginUser;
import com.qq.reader.common.monitor.Logger2;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ProtocolTaskListener;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolTask;
import com.qq.reader.common.readertask.protocol.ProfileNetTask;
import com.qq.reader.common.readertask.protocol.RentBookQueryTask;
import com.qq.reader.common.stat.commstat.CommStatCounter;
import com.qq.reader.common.stat.commstat.StatisticsManager;
import com.qq.reader.common.utils.CommonEventHelper;
import com.qq.reader.common.utils.DensityUtil;
import com.qq.reader.common.utils.PromoWindow;
import com.qq.reader.cservice.adv.AdInfoFetcher;
import com.qq.reader.cservice.adv.AdvItem;
import com.qq.reader.cservice.adv.AdvManager;
import com.qq.reader.cservice.bookfollow.BookFollowManager;
import com.qq.reader.cservice.buy.chapter.PurchaseCallback;
import com.qq.reader.cservice.buy.chapter.PurchaseResult;
import com.qq.reader.cservice.download.book.BookDownloadCallback;
import com.qq.reader.cservice.download.book.DownloadTaskManager;
import com.qq.reader.cservice.onlineread.OnlineReadService;
import com.qq.reader.cservice.onlineread.OnlineTag;
import com.qq.reader.framework.mark.DownloadMark;
import com.qq.reader.framework.mark.Mark;
import com.qq.reader.module.bookchapter.loader.ChapterLoaderTask;
import com.qq.reader.module.bookchapter.online.OnlineChapter2;
import com.qq.reader.module.bookchapter.online.OnlineChapterResult;
import com.qq.reader.module.bookstore.qnative.activity.TTSPlayerView;
import com.qq.reader.module.readpage.ReadTimeReporter;
import com.qq.reader.module.readpage.business.endpage.view.EndPageView;
import com.qq.reader.module.readpage.business.note.NoteManager;
import com.qq.reader.module.readpage.business.paypage.PayPageManager;
import com.qq.reader.module.readpage.readerui.PageFooter;
import com.qq.reader.module.readpage.readerui.ReaderPageSwither;
import com.qq.reader.module.worldnews.callback.WorldNewsCallback;
import com.qq.reader.plugin.tts.SpeakerUtils;
import com.qq.reader.plugin.tts.TTSManager;
import com.qq.reader.plugin.tts.TtsServiceConnector;
import com.qq.reader.readengine.kernel.PageIndex;
import com.qq.reader.readengine.model.IBook;
import com.qq.reader.share.platform.BookShare;
import com.qq.reader.view.BookmarkView;
import com.qq.reader.view.HelpScrollLayout;
import com.qq.reader.view.LoadingDialog;
import com.qq.reader.view.PageHeader;
import com.qq.reader.view.ReaderMenuDialog;
import com.qq.reader.view.ReaderOptionPanel;
import com.qq.reader.view.ReaderProgressPanel;
import com.qq.reader.view.ReaderToolPanel;
import com.qq.reader.view.TtsSettingsPanel;
import com.qq.reader.view.panel.ReaderPanel;
import com.qq.reader.view.share.ShareDialog;
import com.qq.reader.view.web.WebBridge;
import com.ixlefen.fangtang.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;

public class ReaderPageActivity extends ReaderBaseActivity implements ServiceConnection, SensorEventListener,
		DrmHelper.Callback, CommonEventHelper.Listener, PurchaseCallback, BookDownloadCallback,
		PayPageManager.PayPageListener, ReaderPageSwither.OnPageStateListener,
		WorldNewsCallback, ReaderMenuDialog.Listener, ReaderOptionPanel.Listener, ReaderToolPanel.Listener,
		TtsSettingsPanel.Listener, ReaderPanel.Listener, WebBridge
{
	private OnlineReadService onlineReadService;
	private HelpScrollLayout helpScrollLayout;
	private ImageView coverImage;
	private IBook book;
	private BookmarkView bookmarkView;
	private int lastPageIndex;
	private int readMode;
	private TTSPlayerView ttsPlayerView;
	private PageHeader pageHeader;
	private ChapterLoaderTask chapterBuyManager;
	private ReadTimeReporter pageConfig;
	private LoadingDialog loadingDialog;
	private ProgressDialog progressDialog;
	private BroadcastReceiver batteryChangedReceiver;
	private IntentFilter receiverFilter;
	private int readType;
	private ReaderPanel activePanel;
	private OnlineChapter2 chapterInfo;
	private TtsSettingsPanel ideaPanel;
	private LoadingDialog bottomMenuView;
	private NoteManager noteManager;
	private Intent launchIntent;
	private String lastBookId;
	private AdInfoFetcher advController2;
	private AdInfoFetcher.Holder advHolder;
	public PageFooter pageFooter;
	private final String logTag;
	public final int modeBook;
	public final int modeOnline;
	public final int modeOnlineLocal;
	@Deprecated
	public final int legacyMode;
	public ReaderPageSwither pageSwitcher;
	public EndPageView endPageView2;
	private boolean autoBuyEnabled;
	private boolean lastLayerVisible;
	private boolean finishOnResume;
	private Mark currentMark;
	volatile boolean isRunning;
	private int readFrom;
	private int bookSource;
	private DownloadTaskManager downloadManager;
	private final VoucherState userBalance;
	private boolean waitingForVoice;
	private boolean hasVoucher;
	private boolean exitPending;
	private long readStartTime;
	private String readSource;
	private DownloadTaskListener downloadTaskListener;
	private boolean batBuyPending;
	private ReaderProgressPanel progressPanel;
	private BroadcastReceiver networkReceiver;

    private class PageFlags {
        boolean adShown;
        boolean adDismissed;
    }

    public void checkLoginForRent() {
		// A logged-out user logs in first. Only login result 1 refreshes the profile and queries
		// rent status; other results do nothing. A logged-in user gets dialog 610 at once.
		if (!LoginManager.isLogin()) {
			mLoginNextTask = new LoginCallback() {
				@Override
				public void onLoginFinished(int type) {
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
							RentBookQueryTask rentTask=new RentBookQueryTask(new ProtocolTaskListener() {

								@Override
								public void onConnectionRecieveData(ReaderProtocolTask task,
										String jsonCallBack, long runtime) {
									try {
										Logger2.log("RentBookQueryTask", jsonCallBack);
										JSONObject json = new JSONObject(jsonCallBack);
										boolean isRentBook = json.optBoolean("isRentBook", false);
										boolean isRend = json.optBoolean("isRend", false);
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
							break;
						}
						default:
							break;
					}
				}

			};
			this.startLogin();
		} else {
			this.showFragmentDialog(610);
		}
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
			// The online voucher state is copied in only when present; otherwise the balance
			// already held is shown. Any failure in the chain is logged and no dialog appears.
			if (onlineVoucherState != null) {
				userBalance.copyFrom(onlineVoucherState);
			}
			BalanceFormatter.getInstance().show(this, new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
				}
			}, userBalance.info);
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
				CommStatCounter.increase(85, 1);
				RDM.stat("event_B86", null, getApplicationContext());
				StatisticsManager.getInstance().commit("event_B86", null);
				
				if (payPageManager.getPayPage().isNormalChapter()) {
					CommStatCounter.increase(84, 1);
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
					long readtime = DensityUtil.getTodayReadTime();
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
			BookFollowManager.addFollow(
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
        CommStatCounter.readPageExitCount++;
        CommStatCounter.readPageClosed = true;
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
        if (chapterBuyManager != null && chapterBuyManager.getResult() != null) {
            result = chapterBuyManager.getResult();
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
			ttsPlayerView.updateMenuNewDot();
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
			this.progressDialog = ProgressDialog.show(this, "", "正在购买，请稍候...", true);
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

    // Shows the first reading-page ad and schedules its hiding.
    private class AdvRefreshTask extends TimerTask {

		@Override
		public void run() {
			List<AdvItem> advList = AdvManager.getInstance(getApplicationContext()).getAdvList("100101");
            if (advList != null && advList.size() > 0) {
                // Only the first ad in slot "100101" is used. It is set to status 0 and saved
                // through AdvManager before the handler gets it.
                AdvItem holder = advList.get(0);
                if (holder != null) {
                    holder.setStatus(0);
                    AdvManager.getInstance(getApplicationContext()).update(holder);
                    Message msg = mHandler.obtainMessage();
                    msg.obj = holder;
                    msg.what = 1208;
                    mHandler.sendMessage(msg);
                    // The hide task is scheduled only after an ad message was posted, so a 1209
                    // message always follows a 1208 message by 15000 ms (15 s). When the list is
                    // empty, neither message is sent.
                    refreshTimer.schedule(new AdvHideTask(), 15000L);
                }
            }
        }
    }
    private class AdvHideTask extends TimerTask {

        @Override
        public void run() {
            // Carries no payload; message 1209 alone tells the handler to hide the ad.
            Message msg = mHandler.obtainMessage();
            msg.what = 1209;
            mHandler.sendMessage(msg);
        }
    }

}
