package com.qq.reader.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.hardware.SensorEventListener;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.qq.reader.ReaderApplication;
import com.qq.reader.common.db.handle.BookDbHandler;
import com.qq.reader.common.drm.DrmManager;
import com.qq.reader.common.login.LoginCallback;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.common.stat.commstat.StatisticsManager;
import com.qq.reader.common.utils.AudioFloatingHelper;
import com.qq.reader.cservice.adv.AdvItem;
import com.qq.reader.cservice.adv.AdvManager;
import com.qq.reader.cservice.buy.BuyManager;
import com.qq.reader.cservice.download.book.BookDownloadCallback;
import com.qq.reader.cservice.onlineread.OnlineReadService;
import com.qq.reader.cservice.onlineread.OnlineTag;
import com.qq.reader.framework.mark.Mark;
import com.qq.reader.module.bookstore.qnative.activity.TTSPlayerView;
import com.qq.reader.module.readpage.business.paypage.PayPageManager;
import com.qq.reader.module.readpage.readerui.ReaderPageSwither;
import com.qq.reader.module.readpage.readerui.dialog.DialogFactory;
import com.qq.reader.module.worldnews.WorldNewsManager;
import com.qq.reader.readengine.fileparse.FileParser;
import com.qq.reader.readengine.fileparse.OnlineFileParser;
import com.qq.reader.readengine.kernel.Location;
import com.qq.reader.readengine.model.IBook;
import com.qq.reader.view.AlertDialog;
import com.qq.reader.view.BookSwitchView;
import com.qq.reader.view.ConfirmDialogView;
import com.qq.reader.view.DialogView;
import com.qq.reader.view.PricePopup;
import com.qq.reader.view.ReaderPopupMenu;
import com.qq.reader.view.TtsSettingsPanel;
import com.qq.reader.view.web.WebBridge;
import com.ixlefen.fangtang.R;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;

/**
 * Reader page screen. createDialog maps a dialog id to button handlers on a dialog that
 * DialogFactory has already built for the same id.
 */
public class ReaderPageActivity extends ReaderBaseActivity implements
		ServiceConnection, SensorEventListener, DrmManager.DrmListener,
		AudioFloatingHelper.AudioFloatingListener, BuyManager.PurchaseCallback,
		BookDownloadCallback, PayPageManager.PayPageListener, ReaderPageSwither.TurnPageListener,
		WorldNewsManager.WorldNewsCallback, BookSwitchView.ScrollListener, ConfirmDialogView.ViewLayerListener,
		PricePopup.ViewEventListener, TtsSettingsPanel.ViewCallback, DialogView.ShareDialog.ShareDialogListener,
		WebBridge {

	// Posts message 1209 to the activity handler.
	private class AdvHideTask extends TimerTask
	{
		@Override
		public void run()
		{
			// This runs on the Timer thread, so the hide step goes through mHandler to reach the
			// handler's thread.
			Message msg = mHandler.obtainMessage();
			msg.what = 1209;
			mHandler.sendMessage(msg);
		}
	}
	
	/**
	 * Takes only the first ad of slot "100101", sets its state to 0 and stores it, then posts 1208
	 * with the item. A null or empty list, or a null first item, posts nothing and schedules no
	 * hide.
	 */
	private class AdvRefreshTask extends TimerTask
	{
		@Override
		public void run()
		{
			List<AdvItem> list = null;
			list = AdvManager.getInstance(getApplicationContext()).getAdvList("100101");
			if (list != null && list.size() > 0)
			{
				AdvItem item = (AdvItem) list.get(0);
				if (item != null)
				{
					item.setState(0);
					AdvManager.getInstance(getApplicationContext()).updateAdv(item);
					Message msg = mHandler.obtainMessage();
					msg.obj = item;
					msg.what = 1208;
					mHandler.sendMessage(msg);
					// The hide message follows 15000 ms after the show message. java.util.Timer
					// throws IllegalStateException if refreshTimer was cancelled before this call.
					refreshTimer.schedule(new AdvHideTask(), 15000l);
				}
			}
		}
	}

	private class PageFlags
	{
		boolean adShown;
		boolean adDismissed;
	}

	///////////////////////////////////////////////////////////////////////////
	//// Variables + Constants                                                //
	///////////////////////////////////////////////////////////////////////////

	public IBook.ReadCallback readCallback;
	private OnlineReadService onlineReadService;
	/**
	 * Volatile, so a parser assigned on one thread is visible to dialog callbacks without locking.
	 * Two reads in a row may still see different instances.
	 */
	private volatile FileParser fileParser;
	private IBook book;
	private TTSPlayerView ttsPlayerView;
	private String fromAddFrom;
	private boolean stateChanged;
	private ReaderPopupMenu popupMenu;
	private IntentFilter intentFilter;
	private int pageState;
	private int pendingCount;
	public final int typeLocal;
	public final int typeOnline;
	public final int typeDrm;
	@Deprecated
	public final int legacyType;
	private int loadState;
	public ReaderPageSwither pageSwitcher;
	private boolean chapterLoading;
	private boolean bookChangePending;
	private Mark currentMark;
	private boolean addedToShelf;
	private int bookSource;
	private long lastActionTime;
	private boolean closing;
	private boolean returnToMain;
	public String bookIdKey;
	public String chapterIdKey;
	public String offsetKey;
	boolean buyAfterRecharge;

	/**
	 * Ids not handled below fall through to default and return the factory dialog unchanged. Id
	 * 701 returns a newly built dialog instead.
	 */
	@Override
	protected Dialog createDialog(final int dialogId, Bundle bundle) {
		String str2;
		AlertDialog dialog;
		// Assumes the factory returns an AlertDialog for every id used here. Any other type throws
		// ClassCastException.
		dialog = (AlertDialog) DialogFactory.create(this, dialogId, bundle);
		str2 = "";
		switch (dialogId) {
		case 300:
			// Ids 300, 302, 500, 501, 605, 607, 608 and 612 read the bundle without a null check,
			// so they need a non-null bundle.
			dialog.setMessage(bundle.getString("message"));
			dialog.setPositiveButton(R.string.alert_dialog_ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialoginterface,
								int i1) {
							openVipBrowser();
						}
					});
			dialog.setNegativeButton(R.string.alert_dialog_cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialoginterface,
								int i1) {
							// Cancel closes the page only when no book has been parsed. With a
							// parser present the reader stays on the open book.
							if (!hasFileParser())
								finish();
						}
					});
			break;
		case 301:
			dialog.setPositiveButton(R.string.alert_dialog_ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialoginterface,
								int i1) {
							startLogin();
						}
					});
			dialog.setNegativeButton(R.string.alert_dialog_cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialoginterface,
								int i1) {
							if (!hasFileParser())
								finish();
						}
					});
			break;
		case 302:
			dialog.setMessage(bundle.getString("message"));
			dialog.setPositiveButton(R.string.alert_dialog_ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialoginterface,
								int i1) {
							// Only an online book with a bound service opens the contents page,
							// and finish() runs either way. parseLong throws NumberFormatException
							// on a non-numeric book id.
							if (bookSource == 1 && onlineReadService != null) {
								Intent intent = new Intent();
								intent.setClass(ReaderPageActivity.this,
										WebBrowserForContents.class);
								intent.putExtra(
										"com.qq.reader.WebContent",
										com.qq.reader.appconfig.ServerUrl.getBookContentsUrl(
												ReaderPageActivity.this,
												Long.parseLong(onlineReadService
														.getOnlineBook().getBookId())));
								intent.setFlags(67108864);
								startActivity(intent);
							}
							finish();
						}
					});
			dialog.setNegativeButton(R.string.alert_dialog_cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialoginterface,
								int i1) {
							if (!hasFileParser())
								finish();
						}
					});
			break;
		case 303:
			// While the TTS player is visible, the player sets up the dialog itself. Otherwise a
			// null bundle gives an empty message.
			if ((ttsPlayerView == null) || (ttsPlayerView.getVisibility() != 0)) {
				dialog.setMessage(bundle != null ? bundle
						.getString("message") : str2);
				dialog.setPositiveButton(R.string.alert_dialog_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialoginterface,
									int i1) {
								LoginManager
										.setLoginType(-1);
								startLogin();
							}
						});
				dialog.setNegativeButton(R.string.alert_dialog_cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialoginterface,
									int i1) {
								if (!hasFileParser())
									finish();
							}
						});
				break;
			}
			ttsPlayerView.setupDownloadFailDialog(this, dialog);
			break;
		case 321:
			dialog.setPositiveButton("\u52a0\u5165\u4e66\u67b6",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialoginterface,
								int i1) {
							// Set before the stats and the finish path, so the flag is already
							// true when the page closes.
							addedToShelf = true;
							reportDownloadStat();
							HashMap<String,String> map = new HashMap<String,String>();
							map.put("bid",
									String.valueOf(book.getBookNetId()));
							RDM.stat("event_C15", map,
									getApplicationContext());
							if (dialogId == 321) {
								Map<String, String> mapEvent_B369 = null;
								RDM.stat("event_B369", mapEvent_B369,
										getApplicationContext());
							}
							if (!TextUtils.isEmpty(fromAddFrom)) {
							    map = new HashMap<String,String>();
								map.put("origin", fromAddFrom);
								RDM.stat("event_A156", map,
										getApplicationContext());
							}
							if (!handleDialogCancel(dialogId,
									dialoginterface))
								if (dialogId != 305) {
									finish();
								} else {
									goToMainActivity();
								}
						}
						
					});
			dialog.setNegativeButton(R.string.alert_dialog_cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialoginterface,
								int i1) {
							// For 321, cancel only records stats and leaves closing to
							// handleDialogCancel. Unlike 304 and 305, it never finishes by itself.
							com.qq.reader.common.stat.commstat.StatReporter.report(15, 2);
							RDM.stat("event_C16", null,
									getApplicationContext());
							StatisticsManager.getInstance().commit("event_C16",
									null);
							handleDialogCancel(dialogId,
									dialoginterface);
						}
					});
			// Counted when the dialog is built, not when a button is pressed.
			RDM.stat("event_C6", null, ReaderApplication
					.getApplicationImp());
			break;
		case 306:
			dialog.setPositiveButton(R.string.alert_dialog_ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialoginterface,
								int i1) {
							startLogin();
						}
					});
			dialog.setNegativeButton(R.string.alert_dialog_cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialoginterface,
								int i1) {
							// Stays open when a parser exists. Without one, it closes unless the
							// parser is an online one.
							if (!hasFileParser())
								if ((fileParser == null)
										|| !(fileParser instanceof OnlineFileParser))
									finish();
						}
					});
			break;
		case 307:
			dialog.setPositiveButton(R.string.dialog_drm_font_download_positive_button,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialoginterface,
								int i1) {
							// A new downloader is made per click. When the user is not logged in,
							// the download is deferred to the login callback, which starts it
							// whatever result code arrives. The clicked flag is stored on both
							// paths.
							final com.qq.reader.plugin.DrmFontDownloader downloader = new com.qq.reader.plugin.DrmFontDownloader(
									getApplicationContext(), mHandler);
							if (!LoginManager.isLoggedIn()) {
								setLoginNextTask(new LoginCallback() {
									public void onLoginResult(int i) {
										downloader.startDownload();
									}

								});
								startLogin();
								com.qq.reader.appconfig.AppSettings.FontConfig.setFontDownloadClicked(getApplicationContext(), true);
								return;
							}
							downloader.startDownload();
							com.qq.reader.appconfig.AppSettings.FontConfig.setFontDownloadClicked(getApplicationContext(), true);
						}
					});

			break;
		// 304 and 305 share handlers. If handleDialogCancel does not take over, 305 returns to the
		// main activity and 304 finishes.
		case 305:
		case 304:
			dialog.setPositiveButton("\u52a0\u5165\u4e66\u67b6",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialoginterface,
								int i1) {
							addedToShelf = true;
							reportDownloadStat();
							HashMap<String, String> mapEvent_C15 = new HashMap<String, String>();
							mapEvent_C15.put("bid",
									String.valueOf(book.getBookNetId()));
							RDM.stat("event_C15", mapEvent_C15,
									getApplicationContext());
							if (dialogId == 321) {
								Map<String, String> mapEvent_B369 = null;
								RDM.stat("event_B369", mapEvent_B369,
										getApplicationContext());
							}
							if (!TextUtils.isEmpty(fromAddFrom)) {
								Map<String,String> mapEvent_A156 = new HashMap<String,String>();
								mapEvent_A156.put("origin", fromAddFrom);
								RDM.stat("event_A156", mapEvent_A156,
										getApplicationContext());
							}
							if (!handleDialogCancel(dialogId,
									dialoginterface))
								if (dialogId != 305) {
									finish();
								} else {
									goToMainActivity();
								}
						}
						
					});
			dialog.setNegativeButton(R.string.alert_dialog_cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialoginterface,
								int i1) {
							com.qq.reader.common.stat.commstat.StatReporter.report(15, 2);
							RDM.stat("event_C16", null,
									getApplicationContext());
							StatisticsManager.getInstance().commit("event_C16",
									null);
							// Unlike 321, cancel here also closes the page unless
							// handleDialogCancel returns true.
							if (handleDialogCancel(dialogId,
									dialoginterface))
								return;
							if (dialogId != 305)
								finish();
							else
								goToMainActivity();
						}
					});
			RDM.stat("event_C6", null, ReaderApplication
					.getApplicationImp());
			break;

		case 400:
			dialog.setNegativeButton(R.string.dialog_change_ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialoginterface,
								int i1) {
							// Order: clear the pending flag, drop chapter and book caches, mark
							// the mark unsynced, clear pagination, then reload the text.
							// currentMark must be non-null. chapterLoading becomes true only if
							// setText does not throw.
							bookChangePending = false;
							com.qq.reader.common.db.handle.MarkDao.getInstance().
									clearChapterCache(currentMark.getId());
							com.qq.reader.common.db.handle.MarkDao.getInstance().
									clearBookCache(currentMark.getBookId(),
											currentMark.getId());
							com.qq.reader.common.db.handle.MarkDao.getInstance().
									setSynced(currentMark.getId(), false);
							format.epub.common.pagination.BasePagination.clearCache(currentMark.getId());
							try {
								pageSwitcher.setText(fileParser);
								chapterLoading = true;
							} catch (UnsupportedEncodingException e) {
								com.qq.reader.common.monitor.ErrorLog.log("DIALOG_BOOK_CHANGE",
										"setText:", e);
							}
						}
					});
			break;
		// An unmapped error type falls back to the generic read-failed text. The error record and
		// loadState -1 are set when the dialog is built, before any click.
		case 500: {
			String errorMessage = com.qq.reader.common.exception.ReadErrorMessage
					.getMessage(bundle.getInt("read_error_type"));
			if (errorMessage == null) {
				errorMessage = getString(R.string.dialog_readfailed_msg);
			}
			com.qq.reader.common.exception.ErrorRecord record = new com.qq.reader.common.exception.ErrorRecord();
			record.setMessage(errorMessage).setTime(System.currentTimeMillis())
					.setSource("bookstand_open")
					.setUserId(com.qq.reader.appconfig.AppSettings.AccountConfig
							.getUserId(getApplicationContext()))
					.setDetail("").setExtra("");
			com.qq.reader.common.exception.ErrorReporter.getInstance(getApplicationContext())
					.addRecord(record);
			loadState = -1;
			dialog.setMessage(errorMessage);
			dialog.setPositiveButton(R.string.dialog_readfailed_but,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialoginterface,
								int i1) {
							checkExit();
						}
					});
			break;
		}
		case 501:
			dialog.setMessage(bundle.getString("message"));
			dialog.setPositiveButton(R.string.dialog_change_ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialoginterface,
								int i1) {
							checkExit();
						}
					});
			break;
		case 600:
			dialog.setPositiveButton(R.string.dialog_readfailed_but,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialoginterface,
								int i1) {
							finish();
						}
					});
			break;
		case 601:
			dialog.setPositiveButton(R.string.readerpage_ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialoginterface,
								int i1) {
							finish();
						}
					});
			break;
		case 602:
			dialog.setPositiveButton(R.string.alert_dialog_ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialoginterface,
								int i1) {
							// Positive calls finishSelf and negative calls plain finish. The two
							// paths close the page differently.
							ReaderPageActivity.this
									.finishSelf();
						}
					});
			dialog.setNegativeButton(R.string.alert_dialog_cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialoginterface,
								int i1) {
							ReaderPageActivity.this.finish();
						}
					});
			break;
		case 603:
			dialog.setPositiveButton(R.string.readerpage_changeaccount,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialoginterface,
								int i1) {
							// Result 1 reloads the data, 2 and 3 go to checkExit, and any other
							// code leaves the page as it is.
							LoginCallback logincallback = new LoginCallback() {
								public void onLoginResult(int i) {
									switch (i) {
									default:
										return;

									case 1:
										initData(true);
										break;

									case 2:
									case 3:
										checkExit();
										break;
									}
								}
							};
							// The callback is stored before startLogin, so it is already in place
							// when the login result arrives.
							mLoginNextTask = logincallback;
							startLogin();
						}
					});
			break;
		case 604:
			dialog.setPositiveButton(R.string.login_string,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialoginterface,
								int i1) {
							LoginCallback logincallback = new LoginCallback() {
								public void onLoginResult(int i) {
									switch (i) {
									default:
										return;

									case 1:
										initData(true);
										break;

									case 2:
									case 3:
										checkExit();
										break;
									}
								}
							};
							mLoginNextTask = logincallback;
							startLogin();
						}
					});
			dialog.setNegativeButton(R.string.alert_dialog_cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialoginterface,
								int i1) {
							// Cancel keeps the page open only when an online parser is loaded.
							if ((fileParser == null)
									|| !(fileParser instanceof OnlineFileParser))
								finish();
						}
					});
			break;
		case 605:
			// The keys come from the public fields. Missing entries read as 0 from the Bundle
			// getters.
			final long bookId = bundle.getLong(bookIdKey);
			final int chapterId = bundle.getInt(chapterIdKey);
			final int offset = bundle.getInt(offsetKey);
			dialog.setMessage(bundle.getString("message"));
			dialog.setTitle("\u8fdb\u5ea6\u8df3\u8f6c");
			dialog.setPositiveButton(R.string.alert_dialog_cloud_ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialoginterface,
								int i1) {
							// Online books get their saved tag moved to the chapter and offset,
							// taken from the database when no service is bound. A null tag is
							// skipped. Local books jump to the converted position. Any other
							// bookSource does nothing.
							if (bookSource == 1) {
								OnlineTag onlinetag = null;
								if (onlineReadService == null)
									onlinetag = BookDbHandler.getInstance().
											getOnlineTag(String
													.valueOf(bookId));
								else
									onlinetag = onlineReadService.getOnlineBook().getOnlineTag();
								if (onlinetag != null) {
									onlinetag.setChapterId(chapterId);
									onlinetag.setOffset((long) offset);
									onlinetag.setHighlight(false);
									updateOnlineTag(onlinetag);
								}
							
								StringBuilder sbuilder = new StringBuilder();
								sbuilder.append("TYPE_ONLINE  chapter id = ")
										.append(chapterId).append(" /  offset = ")
										.append(offset);
								Logger.d("TPush", sbuilder.toString());
							} else if (bookSource == 0) {
								long l = getPageOffset(chapterId, offset);
								StringBuilder sbuilder = new StringBuilder();
								sbuilder.append("TYPE_LOCAL  chapter id = ")
										.append(chapterId)
										.append(" /  offset = ")
										.append(offset);
								Logger.d("TPush", sbuilder
										.toString());
								Location location = new Location();
								location.setPosition(l);
								if (book != null)
									book.mTurePageCmd = 102;
								jumpToPoint(location, false, true, false);
							}
						}
					});
			dialog.setNegativeButton(R.string.alert_dialog_cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialoginterface,
								int i1) {
						}
					});
			break;
		case 606:
			showBuyDialog(dialog, this);
			break;
		case 607:
			dialog.setMessage(bundle.getString("message"));
			dialog.setPositiveButton(R.string.alert_dialog_ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialoginterface,
								int i1) {
						}
					});
			break;

		case 608:
			dialog.setMessage(bundle.getString("message"));
			dialog.setPositiveButton(R.string.charge,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialoginterface,
								int i1) {
							// Records that the charge was started from this dialog before
							// onChargeClick runs.
							buyAfterRecharge = true;
							onChargeClick();
						}
					});
			dialog.setNegativeButton(R.string.alert_dialog_cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialoginterface,
								int i1) {
						}
					});
			break;

		case 609:
			// When the TTS player is hidden, the factory dialog is returned without buttons.
			if ((ttsPlayerView != null)
					&& (ttsPlayerView.getVisibility() == 0))
				ttsPlayerView.setupPlayerDialog(dialog, this,
						bundle);
			break;

		case 610:
			showRentDialog(dialog, this);
			break;
		case 612:
			final int changeChapterid = bundle
					.getInt("changeChapterid");
			dialog.setPositiveButton(R.string.alert_dialog_ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialoginterface,
								int i1) {
							deleteChapterFile(changeChapterid,
									true);
						}
					});
			break;
		// Java picks a case by its label, not its position, so 701 and 909 below default are still
		// reached.
		default:
			break;

		case 701:
			// A null bundle gives file id "0". A bundle without "fileid" gives null.
			final String bookFileId;
			if (bundle == null) {
				bookFileId = "0";
			} else {
				bookFileId = bundle.getString("fileid");
			}
			// Replaces the factory dialog entirely, so nothing set on it earlier carries over.
			dialog = new com.qq.reader.view.AlertDialog.AlertDialogBuilder(
					this)
					.setIcon(R.drawable.alert_dialog_icon)
					.setTitle(R.string.readerpage_download_complete_title)
					.setMessage(R.string.readerpage_download_complete_msg)
					.setPositiveButton(R.string.readerpage_download_complete_positive,
							new android.content.DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialoginterface,
										int i) {
									// finish() only requests the close, so openLocalBook still
									// runs afterwards. OK and cancel take the same path.
									finish();
									openLocalBook(bookFileId);
								}
							}).setOnCancelListener(new DialogInterface.OnCancelListener() {
						public void onCancel(
								DialogInterface dialoginterface) {
							finish();
							openLocalBook(bookFileId);
						}
					}).create();
			break;

		case 909:
			setupNotifyDialog(dialog);
			break;
		}

		return ((Dialog) (dialog));
	}
}
