package com.qq.reader.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.hardware.SensorEventListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;

import com.qq.reader.ReaderApplication;
import com.qq.reader.appconfig.AppConfig;
import com.qq.reader.common.drm.DrmHelper;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.common.qurl.JumpActivityParameter;
import com.qq.reader.common.readertask.ordinal.ProtocolTaskListener;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolTask;
import com.qq.reader.common.utils.AudioFloatingManager;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.common.utils.NightModeMask;
import com.qq.reader.common.utils.PreferenceUtil;
import com.qq.reader.common.utils.ScreenModeUtils;
import com.qq.reader.cservice.adv.AdvItem;
import com.qq.reader.cservice.adv.AdvManager;
import com.qq.reader.cservice.adv.AdInfo;
import com.qq.reader.cservice.buy.callback.PurchaseCallback;
import com.qq.reader.cservice.cloud.CloudSyncManager;
import com.qq.reader.cservice.download.book.BookDownloadCallback;
import com.qq.reader.cservice.download.book.DownloadTaskManager;
import com.qq.reader.cservice.onlineread.OnlineReadService;
import com.qq.reader.cservice.onlineread.OnlineTag;
import com.qq.reader.framework.mark.Mark;
import com.qq.reader.module.bookchapter.loader.ChapterLoaderTask;
import com.qq.reader.module.bookchapter.online.OnlineChapter2;
import com.qq.reader.module.bookchapter.online.OnlineChapterResult;
import com.qq.reader.module.bookstore.qnative.activity.TTSPlayerView;
import com.qq.reader.module.readpage.business.endpage.view.EndPageView;
import com.qq.reader.module.readpage.business.paypage.PayPageManager;
import com.qq.reader.module.readpage.readerui.PageFooter;
import com.qq.reader.module.readpage.readerui.ReaderPageSwither;
import com.qq.reader.module.worldnews.callback.WorldNewsCallback;
import com.qq.reader.plugin.PlugInDefaultActivity;
import com.qq.reader.plugin.tts.SpeakerUtils;
import com.qq.reader.plugin.tts.TTSManager;
import com.qq.reader.readengine.kernel.Location;
import com.qq.reader.readengine.model.IBook;
import com.qq.reader.view.BookSwitchView;
import com.qq.reader.view.ConfirmDialogView;
import com.qq.reader.view.FlipContainerLayout;
import com.qq.reader.view.HighLightArea;
import com.qq.reader.view.LoadingDialog;
import com.qq.reader.view.NightModeDismissListener;
import com.qq.reader.view.PageHeader;
import com.qq.reader.view.PricePopup;
import com.qq.reader.view.ReaderMenuDialog;
import com.qq.reader.view.ReaderToast;
import com.qq.reader.view.ToolDialog;
import com.qq.reader.view.TtsSettingsPanel;
import com.qq.reader.view.share.ShareDialogManager;
import com.qq.reader.view.web.WebBridge;
import com.qq.reader.view.web.WebBridgeListener;
import com.qq.reader.view.web.WebViewHolder;
import com.ixlefen.fangtang.R;
import java.util.List;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 阅读主界面
 */
public class ReaderPageActivity extends ReaderBaseActivity implements
		ServiceConnection, SensorEventListener, DrmHelper.DrmListener,
		AudioFloatingManager.AudioFloatingListener, PurchaseCallback,
		BookDownloadCallback, PayPageManager.PayListener,
		ReaderPageSwither.TurnPageListener,
		WorldNewsCallback, BookSwitchView.ScrollListener,
		ConfirmDialogView.ViewLayerListener, PricePopup.ViewEventListener,
		TtsSettingsPanel.ViewCallback, ShareDialogManager.ShareDialogListener, WebBridge {

	private OnlineReadService onlineReadService;
	private ReaderMenuDialog advController;
	private IBook book;
	private int readMode;
	private TTSPlayerView ttsPlayerView;
	private PageHeader pageHeader;
	private ChapterLoaderTask chapterBuyManager;
	private FlipContainerLayout flipContainer;
	private BroadcastReceiver batteryReceiver;
	private CloudSyncManager cloudSyncManager;
	private LoadingDialog loadingDialog;
	private ProgressDialog progressDialog;
	private ToolDialog adPageView;
	private IntentFilter receiverFilter;
	private int bookmarkWidth;
	private Handler.Callback extraMessageCallback;
	private ShareDialogManager activePanel;
	private OnlineChapter2 chapterInfo;
	private WebViewHolder webViewHolder;
	private int ideaState;
	private AdInfo advHolder;
	public PageFooter pageFooter;
	private final String tag;
	public final int modeBook;
	public final int modeOnline;
	public final int STATE_ERROR;
	@Deprecated
	public final int legacyMode;
	public boolean menuNeedsRefresh;
	public ReaderPageSwither pageSwitcher;
	public EndPageView endPageView;
	private boolean activeViewPending;
	private Mark currentMark;
	volatile boolean isRunning;
	private int bookSource;
	private int pageIndex;
	private boolean isBuyState;
	private DownloadTaskManager downloadTaskManager;
	private WebBridgeListener webBridgeListener;
	private boolean hasPendingBuy;

	/**
	 * Runs on the timer thread. It only marks the first list item, saves it and posts it to
	 * mHandler, so the view work happens on the handler's thread.
	 */
	private class AdvRefreshTask extends TimerTask {
		@Override
		public void run() {
			List<AdvItem> list = AdvManager.getInstance(getApplicationContext())
					.getAdvList("100101");
			if (list != null && list.size() > 0) {
				AdvItem item = list.get(0);
				if (item != null) {
					item.setStatus(0);
					AdvManager.getInstance(getApplicationContext()).updateAdv(item);
					Message msg = mHandler.obtainMessage();
					msg.obj = item;
					msg.what = 1208;
					mHandler.sendMessage(msg);
					// Every item that is shown schedules its own hide 15 s (15000 ms) later. A
					// null or empty list schedules nothing.
					refreshTimer.schedule(new AdvHideTask(), 15000L);
				}
			}

		}
	}

	/**
	 * Posts only the message code, with no object.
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

	// 每天最多向服务器检查一次朗读红点版本
	private void checkSpeakerRedDot() {
		if (System.currentTimeMillis()
				- AppConfig.NightModeConfig.getLastCheckTime(this) > 24 * 3600 * 1000L) {
			SpeakerUtils
					.getSpeakerRedDot(new ProtocolTaskListener() {
						@Override
						public void onConnectionRecieveData(
								ReaderProtocolTask task, String response, long time) {
							JSONObject data;
							try {
								data = new JSONObject(response);
								if (data.optInt("code") == 0) {
									String typedata = data.optString("ttsdata");
									// The "ttsdata" field holds JSON text, so it is parsed a
									// second time. A parse failure goes to the catch below and
									// leaves the last check time unchanged.
									data = new JSONObject(typedata);
									data = data.optJSONObject("data");
									long newVersion = data
											.optLong("badgeversion");
									long oldVersion = AppConfig.NightModeConfig
											.getBadgeVersion(ReaderPageActivity.this);

									// A stored version of 0 means no version was saved yet: save
									// the new one and reset the badge state, leaving the shown
									// flag alone. A changed version also clears the shown flag.
									// With the same version, the flag is set again once more than
									// 3 days (259,200,000 ms) have passed since the last show.
									if (oldVersion == 0) {
										AppConfig.NightModeConfig
												.setBadgeVersion(
														ReaderPageActivity.this,
														newVersion);
										AppConfig.NightModeConfig
												.resetBadgeState(ReaderPageActivity.this);
									} else if (oldVersion != newVersion) {
										AppConfig.NightModeConfig
												.setBadgeVersion(
														ReaderPageActivity.this,
														newVersion);
										AppConfig.NightModeConfig
												.setBadgeShown(
														ReaderPageActivity.this,
														false);
										AppConfig.NightModeConfig
												.resetBadgeState(ReaderPageActivity.this);
									} else if (System.currentTimeMillis()
											- ( AppConfig.NightModeConfig
													.getLastShowTime(ReaderPageActivity.this)) > 3 * 24 * 3600 * 1000L) {
										AppConfig.NightModeConfig
												.setBadgeShown(
														ReaderPageActivity.this,
														true);
									}

									AppConfig.NightModeConfig
											.setLastCheckTime(ReaderPageActivity.this,
													System.currentTimeMillis());
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}

						@Override
						public void onConnectionError(ReaderProtocolTask task,
								Exception e) {

						}
					});
		}

	}

	/**
	 * Built once and then reused. bookSource, the loaded flag and currentMark are taken only at
	 * creation, and later calls refresh only the idea state. pageSwitcher and its book core must
	 * exist on the first call.
	 */
	public ToolDialog getToolDialog() {
		if (adPageView == null) {
			adPageView = new ToolDialog(ReaderPageActivity.this, bookSource,
					pageSwitcher.getBookCore().isBookLoaded(), currentMark, ideaState);
			adPageView
					.setItemClickListener(new ToolDialog.ItemClickListener() {
						@Override
						public void onItemClick(int which, View view) {
							switch (which) {
							case 1000:
								try {
									// A failure here is only printed, so the dialog keeps working.
									onB18Clicked();
								} catch (Exception e) {
									e.printStackTrace();
								}
								break;
							case 1003:
								// Toggles the top bar. The stat is recorded only when it opens.
								if (createTopBar().isShowing()) {
									createTopBar().cancel();
								} else {
									createTopBar().show();
									RDM.stat("event_B183", null,
											ReaderPageActivity.this);
								}
								break;
							case 1004:
								onToolExtraItemClicked();
								break;
							case 1008:
								openNativePage(0, 0);
								advController.cancel();
								RDM.stat("event_B81", null, ReaderApplication.getApplicationImp());
								break;
							case 1009:
								// The menu is closed before the jump. The jump needs an online
								// book (source 1) with chapter info and the read service.
								if (advController != null) {
									advController.cancel();
								}

								try {
									if (book != null
											&& bookSource == 1
											&& chapterInfo != null
											&& onlineReadService != null) {

										OnlineChapterResult result = chapterInfo
												.getResult();
										String bid = String.valueOf(result
												.getBookInfo().getAudioBookId());
										if (pageSwitcher != null
												&& pageSwitcher.getBookCore() != null) {
											Location location = pageSwitcher.getBookCore().getCurrentLocation();
											if (location == null) {
												// This break leaves the switch, not just the if, so
												// the event_Z108 stat below is skipped when there is
												// no current location.
												break;
											}
											int chapterId = location.getChapterIndex();
											Bundle bundle = new Bundle();
											// Within the audio book's chapter range, the online
											// tag is passed as it is. Past that range, its chapter
											// and read position are set to 1, so the audio starts
											// from its beginning.
											if (chapterId <= result
													.getBookInfo().getAudioMaxChapter()) {
												bundle.putInt("from", 1);
												bundle.putString(
														"AUDIO_PLAY_RELATED_BOOK_BID",
														result.getBookInfo()
																.getBookId());
												bundle.putParcelable(
														"related_onlinetag",
														onlineReadService.getOnlineTag());
											} else {
												bundle.putInt("from", 1);
												bundle.putString(
														"AUDIO_PLAY_RELATED_BOOK_BID",
														result.getBookInfo()
																.getBookId());
												OnlineTag onlineTag = onlineReadService.getOnlineTag();
												if (onlineTag != null) {
													onlineTag.setChapterId(1);
													onlineTag.setReadPosition(1);
												}
												bundle.putParcelable(
														"related_onlinetag",
														onlineTag);
											}
											JumpActivityParameter jump = new JumpActivityParameter();
											jump.setRequestCode(11005);
											JumpUtil.jumpTo(
													ReaderPageActivity.this, bid,
													chapterId, bundle, jump);
											RDM.stat("event_C230", null,
													ReaderPageActivity.this
															.getApplicationContext());
										}
									}

								} catch (Exception e1) {
									// Any failure in the jump is logged only. The event_Z108 stat
									// below is still recorded.
									Logger.e("Error", e1.getMessage());
								}

								RDM.stat("event_Z108", null,
										ReaderPageActivity.this.getContext());
								break;
							case 1010:
								// State 0 only redraws the dialog and is not saved. States 1 and 2
								// toggle each other, and the result is saved under
								// "readerpage"/"ideaState" before the marks are redrawn.
								if (ideaState == 0) {
									adPageView
											.updateIdeaState(
													ideaState,
													AppConfig.NightModeConfig.nightMode);
									break;
								}
								if (ideaState == 1) {
									ideaState = 2;
									ReaderToast
											.makeText(
													getApplicationContext(),
													"已隐藏他人想法",
													0)
											.show();
									refreshNoteVisibility(false);
								} else if (ideaState == 2) {
									ideaState = 1;
									ReaderToast
											.makeText(
													getApplicationContext(),
													"已显示他人想法",
													0)
											.show();
									refreshNoteVisibility(true);
								}
								PreferenceUtil
										.getInstance(ReaderPageActivity.this, "readerpage")
										.putInt("ideaState", ideaState);
								adPageView.updateIdeaState(ideaState,
										AppConfig.NightModeConfig.nightMode);
								pageSwitcher.getBookCore().getRenderer()
										.refreshMarks();
								RDM.stat("event_Z43", null, ReaderPageActivity.this);
								break;
							default:
								break;
							}
						}
					});
			// The audio dot and hasPendingBuy are set only at creation, and only for an online
			// book whose linked audio id is positive.
			if (bookSource == 1
					&& chapterInfo != null) {
				OnlineChapterResult result = chapterInfo
						.getResult();
				if (result != null
						&& result.getBookInfo().getAudioBookId() > 0L) {
					adPageView.setNewDot(true);
					hasPendingBuy = true;
				}
			}
			// The extra full-screen mode is left while the dialog shows and restored on dismiss.
			adPageView.setOnShowListener(new DialogInterface.OnShowListener() {

				@Override
				public void onShow(DialogInterface dialog) {
					ScreenModeUtils.setFullScreenExtra(ReaderPageActivity.this,
							false);
				}
			});
			adPageView
					.setOnDismissListener(new NightModeDismissListener() {

						@Override
						public NightModeMask getNightModeMask() {
							return adPageView.getNightModeUtil();
						}

						@Override
						public void onDismiss(DialogInterface dialog) {
							// The night-mode mask is handled by the parent before full screen is
							// restored.
							super.onDismiss(dialog);

							ScreenModeUtils.setFullScreenExtra(
									ReaderPageActivity.this, true);
						}
					});
			// Runs only when the dialog is first built.
			checkSpeakerRedDot();
		} else {
			adPageView.updateIdeaState(ideaState,
					AppConfig.NightModeConfig.nightMode);
		}
		return adPageView;
	}

	private void toggleTtsPlayer() {
		// 仅普通可读页面支持朗读
		if (pageSwitcher.getBookCore().getReadProvider().getCurrentPage().getChargeType() == 999) {
			if (!SpeakerUtils.isTTsPluginInstall(this)) {
				// Without the plugin, only the installer opens and no player is built.
				openTtsPluginInstall();
			} else {
				if (isBaiduTts()) {
					TTSManager.getInstance().bindSpeakerService((Context) this);
				} else {
					TTSManager.getInstance().initSpeaker(this);
				}
				downloadTtsPlugin();
				RDM.stat("event_B268", null, ReaderApplication.getApplicationImp());
				String bid = String.valueOf(book.getBookNetId());

				Bundle bundle0 = new Bundle();
				bundle0.putString("bookrealid", bid);
				bundle0.putInt("book_chapterid", onlineReadService.getOnlineTag()
						.getChapterId());
				bundle0.putSerializable("resultBook", book);
				final LinearLayout ttsContainer = (LinearLayout) findViewById(R.id.tts_container);
				// Returning false lets each message fall through to the handler's own
				// handleMessage.
				extraMessageCallback = new Handler.Callback() {
					@Override
					public boolean handleMessage(Message msg) {
						return false;
					}
				};
				ttsPlayerView = new TTSPlayerView(bundle0,
						this, extraMessageCallback,
						new TTSPlayerView.PlayerListener() {
					@Override
					public void onPlayerAction(String action, Bundle data) {
						if (action
								.equals("BROADCAST_ACTION_SHOW_TTS_SETTING_DIALOG")) {
							getPageMenu().showPanel();
						} else if (action
								.equals("BROADCAST_ACTION_TTS_SWITCH_CHAPTER")) {
							// Speech is stopped and reset before the new chapter's data is
							// handled.
							stopSpeakerAndReset(true);
							handleResultIntent(new Intent().putExtras(data));
						} else if (action
								.equals("BROADCAST_ACTION_TTS_START")) {

							if (isBaiduTts()) {
								startSpeaker(1);
							} else {
								startSpeaker(0);
							}
							downloadTtsPlugin();
						} else if (action
								.equals("BROADCAST_ACTION_TTS_PAUSE")) {
							TTSManager.getInstance().pause();
						} else if (action
								.equals("BROADCAST_ACTION_TTS_RESUME")) {
							TTSManager.getInstance().resume();
						} else if (action
								.equals("BROADCAST_ACTION_TTS_STOP")) {
							stopSpeakerAndReset(false);
						}
					}
				});
				ttsPlayerView.setClickable(true);
				// Clearing first keeps a single player in the container. bringToFront raises it
				// above the page.
				ttsContainer.removeAllViews();
				ttsContainer.addView(ttsPlayerView);
				ttsContainer.setVisibility(View.VISIBLE);
				ttsContainer.bringToFront();
				RDM.stat("event_Z109", null, this);
			}
		} else {
			int state = pageSwitcher.getBookCore().getReadProvider().getCurrentPage().getChargeType();
			// A missing service or charge type 1008 blocks reading aloud. Otherwise the chapter
			// state chooses the toast: 2 names the chapter, 1 names the book, and any other state
			// shows nothing. Type 1001 says "获取" instead of "购买".
			if (onlineReadService == null || state == 1008) {
				showToast("当前页面不支持人声朗读");
			} else {
				// A new chapter object is built for the current tag only to read its state.
				OnlineChapter2 chapter = new OnlineChapter2(this, onlineReadService.getOnlineTag());
				int status = chapter.getState();
				if (status == 2) {
					if (state == 1001) {
						showToast("请先获取本章");
					} else {
						showToast("请先购买本章");
					}
				} else if (status == 1) {
					if (state == 1001) {
						showToast("请先获取本书");
					} else {
						showToast("请先购买本书");
					}
				}
			}
		}
	}

	/**
	 * Opens the plugin screen for type "7". Its result returns with request code 11003.
	 */
	private void openTtsPluginInstall() {
		Bundle bundle = new Bundle();
		Intent i = new Intent();
		i.setClass(this, PlugInDefaultActivity.class);
		bundle.putString("PLUGIN_TYPE", "7");
		i.putExtras(bundle);
		startActivityForResult(i, 11003);
	}

	private void startTtsPlayerFromChapter() {
		Bundle bundle0 = new Bundle();
		bundle0.putString("bookrealid", String.valueOf(book.getBookNetId()));
		// The chapter is the current index plus one, e.g. index 0 gives chapter 1. toggleTtsPlayer
		// reads it from the online tag instead.
		bundle0.putInt("book_chapterid", getCurrentChapterIndex() + 1);
		bundle0.putSerializable("resultBook", book);
		final LinearLayout ttsContainer = (LinearLayout) findViewById(R.id.tts_container);
		extraMessageCallback = new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				return false;
			}
		};

		if (!SpeakerUtils.isTTsPluginInstall(this)) {
			openTtsPluginInstall();
		} else {
			if (isBaiduTts()) {
				TTSManager.getInstance().bindSpeakerService((Context) this);
			} else {
				TTSManager.getInstance().initSpeaker(this);
			}
			downloadTtsPlugin();
			ttsPlayerView = new TTSPlayerView(bundle0,
					this, extraMessageCallback,
					new TTSPlayerView.PlayerListener() {

				@Override
				public void onPlayerAction(String action, Bundle data) {
					if (action
							.equals("BROADCAST_ACTION_SHOW_TTS_SETTING_DIALOG")) {
						TtsSettingsPanel settingsPanel = getPageMenu();
						// The settings panel may be null here, and is then skipped.
						if (settingsPanel != null) {
							settingsPanel.setAutoShow(true);
							settingsPanel.showPanel();
						}
					} else if (action
							.equals("BROADCAST_ACTION_TTS_SWITCH_CHAPTER")) {
						stopSpeakerAndReset(true);
						handleResultIntent(new Intent().putExtras(data));
					} else if (action.equals("BROADCAST_ACTION_TTS_START")) {
						if (isBaiduTts()) {
							startSpeaker(1);
						} else {
							startSpeaker(0);
						}
						downloadTtsPlugin();
					} else if (action.equals("BROADCAST_ACTION_TTS_PAUSE")) {
						TTSManager.getInstance().pause();
					} else if (action.equals("BROADCAST_ACTION_TTS_RESUME")) {
						TTSManager.getInstance().resume();
					} else if (action.equals("BROADCAST_ACTION_TTS_STOP")) {
						stopSpeakerAndReset(false);
					}
				}
			});
			ttsPlayerView.setClickable(true);
			ttsContainer.removeAllViews();
			ttsContainer.addView(ttsPlayerView);
			ttsContainer.setVisibility(View.VISIBLE);
			ttsContainer.bringToFront();
		}
	}

	/**
	 * menuNeedsRefresh is cleared on every call. The first call builds the items and later calls
	 * only relabel items 12 and 14.
	 */
	public ReaderMenuDialog getMenuDialog() {
		menuNeedsRefresh = false;
		if (advController == null) {
			advController = new ReaderMenuDialog(ReaderPageActivity.this, 4);
			if (advHolder != null) {
				advController.showFloatAdv(advHolder);
			}
			if (pageSwitcher.getBookCore().isBookLoaded()) {
				// The catalog item id depends on the source: 0 for source 0, 11 for source 1.
				if (bookSource == 0) {
					advController.addMenuItemWithNightIcon(
							0, "目录",
							R.drawable.menu_icon_catalog,
							R.drawable.menu_icon_catalog_night, false);
				} else if (bookSource == 1) {
					advController.addMenuItemWithNightIcon(
							11, "目录",
							R.drawable.menu_icon_catalog,
							R.drawable.menu_icon_catalog_night, false);
				}
				advController
						.addMenuItemWithIcons(
								2, "进度",
								R.drawable.menu_icon_jump,
								R.drawable.menu_icon_jump_night, false, 0);
				advController.addMenuItemWithNightIcon(
						9, "设置",
						R.drawable.menu_icon_setting,
						R.drawable.menu_icon_setting_night, false);
				// The label names the mode a tap switches to, so it reads "白天" while night mode is
				// on.
				advController.addMenuItemWithNightIcon(
						14,
						AppConfig.NightModeConfig.nightMode ? "白天" : "夜间",
						R.drawable.commonsetting_opt_0_nightmode_selector,
						R.drawable.commonsetting_opt_0_daymode_selector, false);
				// Columns are updated only for a book that is not from source 1 and has no mark
				// with a positive book id.
				if (bookSource != 1 && (currentMark == null || currentMark.getBookId() <= 0L)) {
					advController.updateColumns();
				} else if (chapterInfo != null && chapterInfo.getResult() != null) {
					chapterInfo.getResult().getBookInfo().getColumns();
				}
			} else {
				advController.addMenuItemWithNightIcon(4,
						"返回", R.drawable.readpage_topbar_back,
						R.drawable.readpage_topbar_back_night, false);
				advController.updateColumns();
			}
			advController
					.setItemSelectListener(new ReaderMenuDialog.ItemSelectListener() {
						@Override
						public boolean onItemSelected(int itemId) {
							return handleMenuAction(itemId);
						}
					});
			advController
					.setHighLightProvider(new ReaderMenuDialog.HighLightProvider() {
						@Override
						public HighLightArea provideHighLightArea(int messageId) {
							return null;
						}
					});
			// getToolDialog() builds the tool dialog if it does not exist yet, which also starts
			// the red-dot check. So cancelling the menu can create that dialog.
			advController.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					if (activePanel != null && activePanel.isVisible()) {
						activePanel.dismiss();
					}
					if (createTopBar().isShowing()) {
						createTopBar().cancel();
					}
					if (getToolDialog().isShowing()) {
						getToolDialog().cancel();
					}
					getWindow().closeAllPanels();
				}
			});
		} else {
			DisplayMetrics dm = getResources().getDisplayMetrics();

			// Width greater than height counts as landscape. The label offers the other
			// orientation.
			if (dm.widthPixels > dm.heightPixels) {
				advController.updateMenuItem(12,
						"竖屏", R.drawable.menu_icon_landscape, false);
			} else {
				advController.updateMenuItem(12,
						"横屏", R.drawable.menu_icon_landscape, false);
			}
			if (AppConfig.NightModeConfig.nightMode) {
				advController.updateMenuItem(14,
						"白天",
						R.drawable.commonsetting_opt_0_daymode_selector, false);
			} else {
				advController.updateMenuItem(14,
						"夜间",
						R.drawable.commonsetting_opt_0_nightmode_selector,
						false);
			}
			advController.refreshMenu();
		}
		return advController;
	}

}
