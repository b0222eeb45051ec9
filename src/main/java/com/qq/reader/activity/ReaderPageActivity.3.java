package com.qq.reader.activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.hardware.SensorEventListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.qq.reader.ReaderApplication;
import com.qq.reader.appconfig.AppConfig;
import com.qq.reader.common.config.AppConstants;
import com.qq.reader.common.db.handle.BookDbHandler;
import com.qq.reader.common.db.handle.ChapterNoteDbHandler;
import com.qq.reader.common.db.handle.MarkDao;
import com.qq.reader.common.drm.DrmManager;
import com.qq.reader.common.login.LoginCallback;
import com.qq.reader.common.monitor.Logger2;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.monitor.report.CrashReporter;
import com.qq.reader.common.stat.commstat.ReadingStat;
import com.qq.reader.common.stat.commstat.StatisticsManager;
import com.qq.reader.common.utils.AudioFloatingHelper;
import com.qq.reader.common.utils.DensityUtil;
import com.qq.reader.common.utils.NetworkUtils;
import com.qq.reader.common.utils.UriPathUtils;
import com.qq.reader.cservice.adv.AdvItem;
import com.qq.reader.cservice.adv.AdvManager;
import com.qq.reader.cservice.buy.listener.PurchaseCallback;
import com.qq.reader.cservice.cloud.CloudSync;
import com.qq.reader.cservice.download.book.BookDownloadCallback;
import com.qq.reader.cservice.onlineread.OnlineReadService;
import com.qq.reader.cservice.onlineread.OnlineReadTask;
import com.qq.reader.cservice.onlineread.OnlineTag;
import com.qq.reader.framework.mark.DownloadMark;
import com.qq.reader.framework.mark.Mark;
import com.qq.reader.module.readpage.business.endpage.view.EndPageView;
import com.qq.reader.module.readpage.business.note.ChapterNote;
import com.qq.reader.module.readpage.business.note.NoteManager;
import com.qq.reader.module.readpage.business.paypage.PayPageController;
import com.qq.reader.module.readpage.readerui.PageFooter;
import com.qq.reader.module.readpage.readerui.ReaderPageSwither;
import com.qq.reader.module.worldnews.listener.WorldNewsCallback;
import com.qq.reader.readengine.fileparse.FileParser;
import com.qq.reader.readengine.kernel.PageIndex;
import com.qq.reader.readengine.model.ChapterNoteInfo;
import com.qq.reader.readengine.model.IBook;
import com.qq.reader.view.BrightnessView;
import com.qq.reader.view.EventView;
import com.qq.reader.view.FlipContainerLayout;
import com.qq.reader.view.LoadingDialog;
import com.qq.reader.view.PageAdvertismentView;
import com.qq.reader.view.PageHeader;
import com.qq.reader.view.ReaderLayer;
import com.qq.reader.view.ReaderMenuDialog;
import com.qq.reader.view.ReaderPopup;
import com.qq.reader.view.ReaderToast;
import com.qq.reader.view.ScrollLayout;
import com.qq.reader.view.ToolDialog;
import com.qq.reader.view.TreasureIcon;
import com.qq.reader.view.TtsSettingsPanel;
import com.qq.reader.view.share.ShareDialog;
import com.qq.reader.view.web.WebBridge;
import com.ixlefen.fangtang.R;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;

public class ReaderPageActivity extends ReaderBaseActivity implements
            ServiceConnection, SensorEventListener, DrmManager.DrmListener,
            AudioFloatingHelper.AudioFloatingListener, PurchaseCallback, BookDownloadCallback,
            PayPageController.PayPageListener, ReaderPageSwither.TurnPageListener, WorldNewsCallback,
            ScrollLayout.ScrollListener, ReaderLayer.ViewLayerListener, EventView.ViewEventListener,
            TtsSettingsPanel.ViewCallback,
            ShareDialog.ShareDialogListener,
            WebBridge{

    private OnlineReadService onlineReadService;

    private ReaderPopup readerPopup;

    private volatile FileParser fileParser;

    private int errorCode;

    public ReaderPageSwither pageSwitcher;

	public EndPageView endPageView2;

    public PageFooter pageFooter;

    public final int modeBook;
    public final int modeOnline;
    public final int modeLocal;
    @Deprecated
    public final int modeLegacy;

	private ReaderMenuDialog menuDialog;

    private int bookSource;

    public String chapterIdKey;

    private ImageView activeTextImage;
    
    private PageAdvertismentView adView2;

    volatile boolean isRunning;

    /**
     * Despite the name, this works as a run-once guard for initRest. It becomes true only at the
     * end of the setup, so the book_activate early return leaves it false and initRest can run its
     * setup again.
     */
    boolean isPaused;

    /**
     * In the shown paths this holds whether the current content loaded. When it is false,
     * onTxtDataFinished takes the error branch and shows dialog 500 or the book intro.
     */
    private boolean autoBuyEnabled;
    /**
     * Once true, initData returns early unless it is called with fromSDCard, so the text is not
     * set twice.
     */
    private boolean chapterLoading;
    private boolean emptyBook;
    private boolean batBuyPending;

    private IBook book;

    private int readMode;

    private FlipContainerLayout flipContainer;
    private PageHeader pageHeader;
    
    private LoadingDialog loadingDialog;
    private ProgressDialog progressDialog;

    private OnlineReadTask onlineReadTask;

    private int openSource;
    private String fromAddFrom;
    
    private Mark currentMark;
    private int bookFormat;

    private int pageIndex;
    
    private BroadcastReceiver batteryChangedReceiver;
    private IntentFilter receiverFilter;

    private BrightnessView brightnessView;

    private LoadingDialog adView;

    private boolean chapterChanged;
    private boolean bookInfoLoaded;

	private EndPageView endPageView;
    private NoteManager noteManager;
	private CloudSync cloudSync;

    private boolean showDialogOnRead;
    
    private ToolDialog toolDialog;

    private Mark[] bookMarks;


    private void initRest() {

        if (!isPaused) {
            int coreType = pageSwitcher.getBookCore().getCoreType();
            if (this.bookSource == 1 && coreType == 2) {
            	pageHeader.setVisibility(View.GONE);
            }
            showHelpOverlay();
            updatePageType();

            // Deferred twice, first to the decor view queue and then to the activity handler. This
            // builds the end page after the current UI work instead of during startup.
            getWindow().getDecorView().post(new Runnable() {
                @Override
                public void run() {
                    getHandler().post(new Runnable() {
                        @Override
                        public void run() {

                            ReaderApplication.timeLog.addSplit("ReaderPageActivity ReaderEndPager s");
                            endPageView.initView();
                            flipContainer.setRightView(endPageView.getView());
                            ReaderApplication.timeLog.addSplit("ReaderPageActivity ReaderEndPager e");
                            if (book != null && endPageView != null) {
                                ReaderApplication.timeLog.addSplit("ReaderPageActivity setBookInfo s");
                                endPageView.setBookInfo(book);
                                Context applicationContext = ReaderPageActivity.this.getApplicationContext();
                                AppConfig.NightModeConfig.nightMode = AppConfig.NightModeConfig.readNightMode(
                                        applicationContext
                                );
                                AppConfig.NightModeConfig.applyNightMode(
                                        applicationContext
                                );
                                ReaderApplication.timeLog.addSplit("ReaderPageActivity setBookInfo e");
                            }
                            ReaderApplication.timeLog.dumpToLog();
                        }
                    });
                }
            });
            adView2 = (PageAdvertismentView) findViewById(R.id.push_msg);
            adView2.setListener(this);
            if (AppConstants.showFingerGuide) {
                activeTextImage = new ImageView(this);
                activeTextImage.setImageResource(R.drawable.finger);
            }

            
            //小说章节有新章节更新广播
            if(bookSource==1){
                BroadcastReceiver chapterReceiver=getChapterReceiver();
                LocalBroadcastManager.getInstance(this).registerReceiver(chapterReceiver,
                        new IntentFilter("com.qq.reader.chapter.updatecount"));
                LocalBroadcastManager.getInstance(this).registerReceiver(chapterReceiver,
                        new IntentFilter("com.qq.reader.chapter.updatefilelist"));
                IntentFilter correctFilter = new IntentFilter(AppConstants.ACTION_CORRECT_CHAPTER);
                correctFilter.addAction(AppConstants.ACTION_CORRECT_CONTENT);
                correctFilter.addAction(AppConstants.ACTION_CORRECT_BOOK);
                LocalBroadcastManager.getInstance(this).registerReceiver(getCorrectBookReceiver(), correctFilter);
            }


            Intent intent=getIntent();
            if(intent!=null) {
                String info = intent.getStringExtra("book_activate");            
                // An activation extra delays message 1229 by 500 ms and returns early. That skips
                // loadBookVoteInfo, setting isPaused and sendBookIdMessage for this call.
                if (info != null && info.length() > 0) {
                    RDM.stat("event_A148", null, ReaderApplication.getApplicationImp());
                    Message message = Message.obtain();
                    message.what = 1229;
                    message.obj = info;
                    mHandler.sendMessageDelayed(message, 500);
                    return;
                }
            }
            loadBookVoteInfo();
            isPaused = true;
            sendBookIdMessage(book);
        }
    }


    private void reloadBook(boolean showDialog) {
        pageIndex = 10001;
        RDM.stat("event_B119", null, this.getApplicationContext());
        showActiveView(true,showDialog);
    }

    private void reloadLocalBook() {
        pageIndex = 10002;
        showActiveView(false,false);
    }

    /**
     * Does nothing when the current mark is a DownloadMark. Otherwise it either shows the loaded
     * text or reports errorCode through dialog 500 (1008 loads the book intro instead).
     */
    private void onTxtDataFinished() {
    	
        ReaderApplication.timeLog.addSplit("ReaderPageActivity initTxtDataFinished start");
		if (currentMark == null || !(currentMark instanceof DownloadMark)) {
		    try {

		        if (autoBuyEnabled) {
		        	if (showDialogOnRead) {
                        showFragmentDialog(400);
		        	} else {
					    // 加载页面
						if (!emptyBook && !chapterLoading) {
							ReaderApplication.timeLog.addSplit("ReaderPageActivity mBookpage.setText s");
							pageSwitcher.setText(fileParser);
							ReaderApplication.timeLog.addSplit("ReaderPageActivity mBookpage.setText e");
							// Cached pages are cleared after the new text is set, so pages built
							// from earlier text are not reused.
							pageSwitcher.getTopPage().getmPageCache().clear();
							chapterLoading = true;
						}
						
    		            // Set even when setText was skipped, so any later initData call without
    		            // fromSDCard returns early.
    		            chapterLoading = true;
    		            ReaderApplication.timeLog.addSplit("ReaderPageActivity initRest s");
    		            initRest();
		        	}
		       } else {
		    	   // With no network, 1006 overrides any earlier error code, so the book-intro
		    	   // branch for 1008 is never taken offline.
		    	   if (!NetworkUtils.isNetworkAvailable()) {
                       errorCode = 1006;
                   }
		            if (errorCode == 1008) {
                        getWindow().getDecorView().post(new Runnable() {
							@Override
							public void run() {
								getHandler().post(new Runnable() { 
									@Override
									public void run() {
										loadBookIntro();
									}
								});
							}
						});
                    } else {
                        Logger2.error("ReaderPage", "DIALOG_READ_FAILED3333333");
                        Bundle bundle=new Bundle();
                        bundle.putInt("read_error_type", errorCode);
                        showFragmentDialog(500,bundle);
                    }
		    }
		} catch (final Exception e) {
            Logger2.error("initTxtDataFinished", "error", e);
            CrashReporter.report(e);
		    this.autoBuyEnabled = false;
		    errorCode = 1005;
            Bundle bundle=new Bundle();
            bundle.putInt("read_error_type", errorCode);
            Logger2.error("ReaderPage", "DIALOG_READ_FAILED222222");
            showFragmentDialog(500,bundle);
		} finally {
	        if (!autoBuyEnabled) {
	        }
		}
            ReaderApplication.timeLog.addSplit("ReaderPageActivity initTxtDataFinished end");
            ReaderApplication.timeLog.dumpToLog();
        }
    }
    
    /**
     * Acts only when the chapter is free, and always returns true. The pay page is cleared with
     * type 999 first, then replaced by type 1001 with a retry label if the chapter file fails to
     * load.
     */
    private boolean handleOnlineChapter(final OnlineTag onlineTag) {
        if (isChapterFree()) {
            PageIndex current = pageSwitcher.getBookCore().getPageManager().getCurrentPage()
                    .getPageIndex();
            updatePayPage(999, 0, "", 0, "", "",
                    current, "", null);
            boolean loaded = true;
            try {
                if (bookSource == 1) {
                    loaded = loadBookFile(onlineTag);
                    if (loaded) {
                        pageFooter.setmFootInfo(getChapterTitle(onlineTag.getCurChapterId()));
                        pageSwitcher.setText(fileParser, onlineTag.getReadPosition(), false);
                        chapterLoading = true;
                        autoBuyEnabled = true;
                        pageSwitcher.getTopPage().invalidate();
                        // Relayout is requested only when the top page reports it needs one.
                        if (pageSwitcher.getTopPage().needsRelayout()) {
                            pageSwitcher.getBookCore().relayout();
                        }
                        DensityUtil.resetState();

                    }
                }
            } catch (Exception e) {
                Logger2.error("handleMessageImp", "readonline failed!", e);
                loaded = false;
            }

            if (!loaded) {
                batBuyPending = true;
                updatePayPage(
                        1001,
                        onlineTag.getCurChapterId(),
                        "",
                        -1,
                        getResources().getString(
                                R.string.paypage_reget),
                        "获取章节失败！",
                        current, "", null);
            } else {
                // After a successful load the service tag takes the new chapter id and offset.
                // Chapter marks load only when no cloud sync task is running.
                onlineReadService.getOnlineTag().setCurChapterId(onlineTag.getCurChapterId());
                onlineReadService.getOnlineTag().setChapterOffset(onlineTag.getChapterOffset());
                if (cloudSync.getSyncTask() == null)
                    loadChapterMarks((Object) onlineReadService.getOnlineTag());
            }
        }
        return true;
    }

        /**
         * Order matters: the loading dialog is cancelled and the pay page cleared before the pages
         * are refreshed and reloaded. initRest at the end does nothing once isPaused is true.
         */
        private void refreshReadingView() {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.cancel();
            }
            updatePayPage(999, 0, "", 0, "", "", PageIndex.current,
                    "", null);
            if (currentMark != null) {
                loadChapterMarks((Object) currentMark);
            }
            pageSwitcher.refresh();
            pageSwitcher.reloadPages();

            pageSwitcher.getTopPage().invalidate();
            // Only books with a positive net id delete their files and post message 1228 after 800
            // ms.
            if (book.getBookNetId() > 0) {
                deleteBookFiles();
                mHandler
                        .sendEmptyMessageDelayed(1228, 800);
            }

            initRest();

        }

    /**
     * Picks the source from the intent. External VIEW/SEND or a stream gives openSource 2, the
     * online extra gives 1, and other extras give local 0. No extras sets error 1009 and returns
     * without the end timing split.
     */
    public void initData(boolean fromSDCard) {
        ReaderApplication.timeLog.addSplit("ReaderPageActivity initData start");

        if (chapterLoading && !fromSDCard) {
            ReaderApplication.timeLog.addSplit("ReaderPageActivity initData end");
            return;
        }
        Intent intent = getIntent();
        String action = intent.getAction();
        Uri stream = null;
        RDM.stat("event_readbook", null, this.getApplicationContext());
		StatisticsManager.getInstance().commit("event_readbook", null);
        Bundle extras = intent.getExtras();
        if (extras != null) {
            try {
				// Reading the stream extra is guarded so a malformed extra does not stop the book
				// from opening.
				if (extras.containsKey(Intent.EXTRA_STREAM)) {
					stream = (Uri) extras.get(Intent.EXTRA_STREAM);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
        }
        
        // The file location is taken from EXTRA_STREAM in the extras, then the intent data, then
        // the parcelable stream extra.
        if ((Intent.ACTION_VIEW.equals(action) || stream != null || Intent.ACTION_SEND.equals(action))) {// 从外部app打开，只有文件位置
            // 处理URI
            if (stream == null) {
                stream = intent.getData();
                if (stream == null) {
                    stream = intent
                            .getParcelableExtra(Intent.EXTRA_STREAM);
                }
            }

            String encoding = "";
            String path = UriPathUtils.getPath(this.getApplicationContext(),
                    stream);

            // Drops a leading "/root", e.g. "/root/sdcard/a.txt" becomes "/sdcard/a.txt".
            if (path != null && path.startsWith("/root")) {
                path = path.substring("/root".length(), path.length());
            }

            int encrypt = intent.getIntExtra("fileencrypt", 2);
            String fileid = intent.getStringExtra("fileid");

            if (path != null && !path.equals("")) {
                // The name is the part after the last slash, e.g. "/sdcard/books/a.txt" gives
                // "a.txt". A path without a slash yields the whole path because lastIndexOf
                // returns -1.
                openBook(path,
                        path.substring(path.lastIndexOf("/") + 1, path.length()), encoding, -1, encrypt, fileid);
            }
            // Set even when no path was resolved and nothing was opened.
            openSource = 2;
        } else {
            if (extras != null) {
                if (extras.getBoolean("com.qq.reader.fromonline")) {
                    openSource = 1;
					fromAddFrom = extras.getString("com.qq.reader.fromonline_addfrom");            
                    String filePath = extras.getString("filepath");
                    Object object = extras
                            .getParcelable("com.qq.reader.OnlineTag");
					int treasureId = extras.getInt("key_treasure_id", -1);
					boolean fromChapter = extras.getBoolean("com.qq.reader.OnlineTag.web.chapter");
                    // Without a parceled tag, the tag is looked up in the book database by file
                    // path.
                    if (object == null) {
                        object = BookDbHandler.getInstance().getOnlineTag(filePath);
                    }
                    if (object != null && object instanceof OnlineTag) {
                        bookFormat = 1;

                        ReaderApplication.timeLog.addSplit("ReaderPageActivity initOnlineBook start");
                        OnlineTag onlineTag = (OnlineTag) object;
                        initOnlineBook((OnlineTag) object, fromChapter);
                        ReaderApplication.timeLog.addSplit("ReaderPageActivity initOnlineBook end");
                        if (autoBuyEnabled) {
                            pageSwitcher.getTopPage().setBook(book,1, bookFormat);
							// Treasure markers are painted only when both the treasure id and the
							// current chapter id are positive.
							if (treasureId > 0 && onlineTag.getCurChapterId() > 0)
								paintBookPages(onlineTag.getCurChapterId(), treasureId);
                        } else if (errorCode == 1008) {
                        }
                    } else {
                        // A missing or non-OnlineTag object marks the read as failed with 1008.
                        // Message 1128 is still sent below, possibly carrying null.
                        errorCode = 1008;
                        autoBuyEnabled = false;
                    }
                    Message.obtain(getHandler(),
                            1128, object).sendToTarget();
                } else {//本地书籍
                    ReaderApplication.timeLog.addSplit("ReaderPageActivity initLoacalBook start");
                    openFromBundle(extras);
                    ReaderApplication.timeLog.addSplit("ReaderPageActivity initLoacalBook end");

                    openSource = 0;
                }
            } else {
                errorCode = 1009;
                autoBuyEnabled = false;
                return;
            }
        }
        ReaderApplication.timeLog.addSplit("ReaderPageActivity initData end");
    }

    // 线上
    protected boolean initOnlineBook(OnlineTag onlineTag, boolean fromWebChapter) {

		bookSource = 1;
		boolean result = true;
		// 统计
		Map<String, String> map = new HashMap<String, String>();
		map.put("bid", onlineTag.getBookId());
		RDM.stat("event_readBookonline", map, this.getApplicationContext());
		StatisticsManager.getInstance().commit("event_readBookonline", map);
		// Chapter id 0 is reported as a check event and corrected to 1 before any lookup.
		if (onlineTag.getCurChapterId() == 0) {
			RDM.onUserAction("event_online_chapterid_check", false, 0, 0, null, ReaderApplication.getApplicationImp().getApplicationContext());
			onlineTag.setCurChapterId(1);
		}
		//如果从web 跳出来的 用web带过来的 在线服务对象
		OnlineTag currentTag;
		String bid;
		// A tag coming from a web chapter is used as is. Otherwise the stored tag for the book id
		// wins, falling back to the one passed in.
		if (fromWebChapter){
			currentTag = onlineTag;
		}else{
			bid = onlineTag.getBookId();
			currentTag = BookDbHandler.getInstance().getOnlineTag(bid);
			if (currentTag == null){
				currentTag = onlineTag;
			}
		}

		onlineReadService = getOnlineReader(currentTag);
        onlineReadService.setOnlineTag(currentTag);

        initBook(currentTag);
        ReadingStat.onReadBook(currentTag.getBookId(), currentTag.getCurChapterId());
        // The mark is looked up with the passed tag's book id, which can differ from currentTag
        // only in object, not in id.
        currentMark = MarkDao.getInstance().getMark(onlineTag.getBookId(), true);
        
        File currentFile = onlineReadService.getChapterFile(-12);
        
		// No chapter file object at all means error 1001.
		if (currentFile == null) {
			errorCode = 1001;
			autoBuyEnabled = false;
		} else if (!currentFile.exists() || currentFile.length() <= 0) {
			if (fromWebChapter) {
				// Login result 1 updates the online tag; results 2 and 3 close the reader through
				// checkExit.
				mLoginNextTask = new LoginCallback() {
					@Override
					public void onLoginResult(int what) {
						switch (what) {
						case 1:// 执行登录后的其他任务
							updateOnlineTag(onlineTag);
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
			}

            // When the tag knows of more files than the book holds in download mode 1, message
            // 1129 carries the total count and 1004, and the chapter is fetched online.
            if (currentTag.getTotalFileCount() > book.getFileCount() && currentTag.getDownloadMode() == 1) {
				Message msg = Message.obtain();
				msg.what = 1129;
				msg.obj = PageIndex.current;
				msg.arg1 = currentTag.getTotalFileCount();
				msg.arg2 = 1004;
				getHandler().sendMessage(msg);
                loadOnlineChapter(false, true);
                chapterLoading = true;
			} else{

				// A mark with synBook 1 turns off progress sync on the tag before the chapter
				// loads.
				if (currentMark != null && currentMark.getSynBook() == 1) {
					currentTag.setSyncProgress(false);	
				}
				loadChapterAt(currentTag, PageIndex.current);
				// The only path returning false; the others report failure through autoBuyEnabled
				// and errorCode instead.
				return false;
			}
		} else {
            // An existing non-empty file is parsed at once, and its success becomes
            // autoBuyEnabled.
            autoBuyEnabled = loadBookFile(currentTag);
            if(autoBuyEnabled){
                pageFooter.setmFootInfo(getChapterTitle(currentTag.getCurChapterId()));
                loadChapterMarks((Object) onlineReadService.getOnlineTag());
            }
        }
		return result;
	}

	/**
	 * Both callbacks switch to the UI thread before touching views or showing a toast. On success,
	 * the treasure markers are cleared and the pages are redrawn.
	 */
	private void paintBookPages(int start, int end) {
		pageSwitcher.getTopPage().getPagePaint().loadTreasure(this, start, end, new TreasureIcon.TreasureCallback() {
			@Override
			public void onSuccess(String message) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						pageSwitcher.getTopPage().getPagePaint().clearTreasure();
						pageSwitcher.refresh();
						pageSwitcher.getTopPage().invalidate();
						ReaderToast.makeText(ReaderPageActivity.this, message, Toast.LENGTH_SHORT).show();
					}
				});
			}

			@Override
			public void onError(String message) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ReaderToast.makeText(ReaderPageActivity.this, message, Toast.LENGTH_SHORT).show();
					}
				});

			}
		});
	}

	/**
	 * Skipped for books without a positive net id or with no marks. The mark count is passed as
	 * the second argument to loadNotes.
	 */
	private void loadNotes() {
        if (book.getBookNetId()<=0 || bookMarks == null || bookMarks.length == 0)
            return;
        if (noteManager == null) {
            noteManager = new NoteManager();
        } else {
            noteManager.reset();
        }
        NoteManager.NoteLoadListener listener = new NoteManager.NoteLoadListener() {
            @Override
            public void onLoadFailed(int chapterID) {
            }

            @Override
            public void onNotesLoaded(List<ChapterNote> list, int chapterId,
                    ChapterNoteInfo chapterInfo) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pageSwitcher.getTopPage().getNoteLayer()
                                .setAllNotes(list);
                        pageSwitcher.refresh();
                        pageSwitcher.getTopPage().invalidate();
                    }
                });
            }


        };
        noteManager.loadNotes(book.getBookNetId(), bookMarks.length, 1, listener);
    }

    /**
     * Reuses one NoteManager, resetting it so earlier requests do not mix with this one.
     */
    private void loadNotesForPage(final int chapterIndex) {
        if (noteManager == null) {
            noteManager = new NoteManager();
        } else {
            noteManager.reset();
        }
        NoteManager.NoteLoadListener listener = new NoteManager.NoteLoadListener() {
            @Override
            public void onLoadFailed(int chapterID) {
                if (chapterID != onlineReadService.getOnlineTag().getCurChapterId()) {
                    return;
                }
            }

            @Override
            public void onNotesLoaded(List<ChapterNote> list, int chapterId,
                    final ChapterNoteInfo chapterInfo) {
                // Results for a chapter other than the current one are dropped, since the reader
                // may have moved on while the notes loaded.
                if (chapterId != onlineReadService.getOnlineTag().getCurChapterId()) {
                    return;
                }
                // Chapter note info is saved on the callback thread before the UI update is
                // posted.
                if (chapterInfo != null) {
                    ChapterNoteDbHandler.getInstance().saveChapterNoteInfo(
                            String.valueOf(book.getBookNetId()),
                            chapterIndex, chapterInfo);
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The chapter cache is cleared only when the info carries text, so the
                        // text layout is rebuilt with it.
                        if (chapterInfo != null && !TextUtils.isEmpty(chapterInfo.getText()))
                            pageSwitcher.getBookCore().getChapter().clearCache();
                        pageSwitcher.getTopPage().getNoteLayer()
                                .setChapterNotes(list);
                        pageSwitcher.refresh();
                        pageSwitcher.getTopPage().invalidate();
                    }
                });
            }

        };
        long uuid = getChapterUuidOrNone(chapterIndex);
        noteManager.loadNotes(book.getBookNetId(), chapterIndex, uuid, listener);
    }

    private void setNoteEnabled(boolean enabled) {
        pageSwitcher.getTopPage().getNoteLayer().setNoteEnabled(enabled);
    }

    private void refreshNoteVisibility(boolean enabled) {
        pageSwitcher.getTopPage().getNoteLayer().setNoteVisible(enabled);
        pageSwitcher.refresh();
        pageSwitcher.getTopPage().invalidate();
    }

    /**
     * Runs on the timer thread. It takes the first ad of list "100101", stores it with status 0,
     * hands it to the handler as 1208 and schedules the hide 15000 ms (15 s) later.
     */
    private class AdvRefreshTask extends TimerTask {

        @Override
        public void run() {
            List<AdvItem> advs = AdvManager
                    .getInstance(getApplicationContext()).getAdvList(
                    "100101");
            if (advs != null && advs.size() > 0) {
                AdvItem a = advs.get(0);
                if (a != null) {
                    a.setStatus(0);
                    AdvManager.getInstance(
                            getApplicationContext()).updateAdv(a);
                    Message msg = mHandler.obtainMessage();
                    msg.obj = a;
                    msg.what = 1208;
                    mHandler.sendMessage(msg);
                    refreshTimer.schedule(new AdvHideTask(),
                            15000);
                }
            }
        }

    }

    private class AdvHideTask extends TimerTask {

        @Override
        public void run() {
            // The hide goes through the handler as 1209 rather than touching views from the timer
            // thread.
            Message msg = mHandler.obtainMessage();
            msg.what = 1209;
            mHandler.sendMessage(msg);
        }

    }
    
    private class PageFlags {
        boolean adShown;
        boolean adDismissed;
    }
}
