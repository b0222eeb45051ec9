/*
 * Runs a text-to-speech player panel for one book: cover and title, a chapter list, play, pause,
 * previous and next buttons, a sleep timer, and buy dialogs for paid content. It never speaks text
 * itself. Every playback request leaves as an action string plus an optional Bundle through the
 * PlayerListener given to the constructor, and the host reports back through onChapterDownload,
 * onPlayCompleted, onSwitchChapterSuccess and refreshPlayState. Background loaders, queries and
 * purchases post Message codes to the shared handler, and handleMessage2 applies each result on
 * the handler's thread. onlineTag carries the 1-based current and playing chapter numbers that all
 * of these paths read and update.
 */
package com.qq.reader.module.bookstore.qnative.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qq.reader.ReaderApplication;
import com.qq.reader.activity.ChapterBatDownloadActivity;
import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.appconfig.AppConfig.NightModeConfig;
import com.qq.reader.common.charge.voucher.BalanceFormatter;
import com.qq.reader.common.charge.voucher.model.VoucherState;
import com.qq.reader.common.db.handle.BookDbHandler;
import com.qq.reader.common.db.handle.ChapterBuyDbHandler;
import com.qq.reader.common.db.handle.MarkDao;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptions;
import com.qq.reader.common.login.LoginCallback;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.common.protocol.ReadOnline;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ProtocolTaskListener;
import com.qq.reader.common.readertask.ordinal.ReaderIOTask;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolTask;
import com.qq.reader.common.readertask.ordinal.ReaderShortTask;
import com.qq.reader.common.readertask.protocol.QueryChapterBuyInfoTask;
import com.qq.reader.common.readertask.protocol.QueryUserBalanceTask;
import com.qq.reader.common.utils.ScreenModeUtils;
import com.qq.reader.common.utils.TimerManager;
import com.qq.reader.common.utils.DensityUtil;
import com.qq.reader.common.utils.SleepTimer;
import com.qq.reader.common.web.js.JSPay;
import com.qq.reader.cservice.buy.callback.PurchaseCallback;
import com.qq.reader.cservice.buy.task.PurchaseResult;
import com.qq.reader.cservice.buy.task.PurchaseTask;
import com.qq.reader.cservice.buy.chapter.ChapterPayResult;
import com.qq.reader.cservice.buy.chapter.ChapterPurchaseListener;
import com.qq.reader.cservice.buy.chapter.ChapterPurchaseTask;
import com.qq.reader.cservice.download.audio.AuthCheckTask;
import com.qq.reader.cservice.onlineread.OnlineTag;
import com.qq.reader.framework.mark.Mark;
import com.qq.reader.module.bookchapter.ChapterAdapterItem;
import com.qq.reader.module.bookchapter.MarkListAdapter;
import com.qq.reader.module.bookchapter.MarkManager;
import com.qq.reader.module.bookchapter.loader.ChapterLoaderTask;
import com.qq.reader.module.bookchapter.local.MarkChapterAdapter;
import com.qq.reader.module.bookchapter.online.OnlineBookDetail;
import com.qq.reader.module.bookchapter.online.OnlineChapter2;
import com.qq.reader.module.bookchapter.online.OnlineChapterAdapter;
import com.qq.reader.module.bookchapter.online.OnlineChapterResult;
import com.qq.reader.module.bookstore.qnative.listener.DebouncedClickListener;
import com.qq.reader.plugin.tts.TTSManager;
import com.qq.reader.readengine.model.BookTing;
import com.qq.reader.readengine.model.IBook;
import com.qq.reader.view.AlertDialog;
import com.qq.reader.view.EmptyView;
import com.qq.reader.view.ReaderToast;
import com.qq.reader.view.TimerDialog;
import com.qq.reader.view.LoadingDialog;
import com.tencent.util.WeakReferenceHandler;
import com.ixlefen.fangtang.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Implements PurchaseCallback so a whole-book purchase started by startBuyBook reports back here;
 * both outcomes are reposted to handler rather than acted on directly, which keeps the view
 * updates on the handler's thread.
 */
public class TTSPlayerView extends LinearLayout implements PurchaseCallback {
    /**
     * Shared position of the book. Its chapter numbers are 1-based while list rows are 0-based, so
     * code subtracts 1 to reach a row: chapter 3 is row 2.
     */
    private OnlineTag onlineTag;
    ImageView coverImage;
    TextView authorText;
    private ImageView playPauseButton;
    private ImageView nextButton;
    ImageButton rightImageButton;
    private ImageView prevButton;
    private ListView chapterListView;
    private TextView bookNameText;
    private TextView timerText;
    private ImageView timerButton;
    private View loadingView;
    private ProgressDialog progressDialog;
    /**
     * Screen mode read in the constructor. Mode 1 pads the root top by margins[1], and mode 0 pads
     * the header's left and right sides by margins[0] and margins[2].
     */
    private int layoutMode = 1;
    /**
     * Null means initView leaves all padding as inflated.
     */
    private int[] margins = null;
    private View chapterListContainer;
    /**
     * Mark chosen in message 403 for a local book; a background task hands it to playMark through
     * message 200013.
     */
    private Mark currentMark;
    private Mark bookMark = null;
    /**
     * A value of 1, taken from the "from" argument, makes the header's theme button visible.
     */
    private int from = 0;
    private IBook book;
    /**
     * Online chapter list, replaced in message 21000 only when the loader returns a non-empty
     * list, so a failed or empty reload keeps the previous chapters. getCurChapterInfo and
     * buySingleChapter index into it by chapter number minus 1.
     */
    private List<OnlineChapter2> chapters = new ArrayList<>();
    private MarkListAdapter chapterAdapter;
    /**
     * True once chapter data exists; local books set it at once. Message 21001 only treats a load
     * failure as an empty book while this is still false.
     */
    private boolean chaptersLoaded = false;
    /**
     * Online chapter loader created by startAudioHelper. It posts to handler and also supplies the
     * book info (price, discount) used by the buy dialogs and the pay type read by
     * checkChapterAuth.
     */
    private OnlineChapter2 audioHelper;
    /**
     * Makes message 200013 act once, so the automatic start after loading cannot fire again when
     * message 21000 or 403 runs a second time.
     */
    private boolean markHandled = false;
    private boolean alreadyShowAlertDialog = false;
    /**
     * Row taps. An online row sets the chapter name and resets the position to 0, then switches
     * only when its id differs from the current one. A mark row uses position + 1 as the chapter
     * number, so tapping row 4 plays chapter 5 from that mark's start offset.
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Taps within 1.5 seconds of the last accepted tap are dropped entirely, statistic
            // included.
            if (!isFastClick()) {
                if (view instanceof ChapterAdapterItem && onlineTag != null) {
                    Object o = chapterAdapter.getItem(position);
                    if (o instanceof OnlineChapter2) {
                        OnlineChapter2 chapter = (OnlineChapter2) chapterAdapter.getItem(position);
                        if (chapter != null) {
                            onlineTag.setChapterName(chapter.getChapterName());
                        }
                        onlineTag.setPosition(0L);
                        if (chapter != null && chapter.getChapterId() != onlineTag.getCurChapterId()) {
                            onlineTag.setCurChapterId(chapter.getChapterId());
                            onlineTag.setPlayChapterId(chapter.getChapterId());
                            sendSwitchChapter(onlineTag);
                            // Derives the row from the new chapter id: chapter 7 selects row 6.
                            int index = onlineTag.getCurChapterId() - 1;
                            selectChapter(index);
                        }
                    } else if (o instanceof Mark) {
                        Mark mark = (Mark) o;
                        long offset = ((Mark) o).getStartPoint();
                        boolean free = ((Mark) o).isFree();
                        // Compares the tapped row with the current chapter's row, so tapping the
                        // chapter already playing sends nothing.
                        if (position != onlineTag.getCurChapterId() - 1) {
                            onlineTag.setCurChapterId(position + 1);
                            onlineTag.setPlayChapterId(position + 1);
                            Bundle bundle = new Bundle();
                            bundle.putLong("resultBookmark", offset);
                            bundle.putBoolean("resultChapterFree", free);
                            sendPlayerAction("BROADCAST_ACTION_TTS_SWITCH_CHAPTER", bundle);
                            selectChapter(position);
                        }
                    }
                }
                RDM.stat("event_Z111", null, getContext());
            }
        }
    };
    private ReaderBaseActivity activity;
    private ChapterLoaderTask chapterLoaderTask;
    private long lastClickTime = 0L;

    /**
     * Returns true when less than 1500 ms have passed since the last accepted click; otherwise
     * stores the time and returns false. Rejected clicks do not move the mark: accepted at 10000
     * ms, a click at 11200 is rejected and one at 11600 is accepted. The list, next and prev share
     * it, so a next tap right after a list tap is ignored.
     */
    public synchronized boolean isFastClick() {
        long time = System.currentTimeMillis();
        if (time - lastClickTime < 1500L) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    /**
     * Callbacks of sleep timer 2, the timer id used everywhere in this view. When it finishes, it
     * sends the stop action, cancels the timer, refreshes the buttons and restores the label's
     * default text.
     */
    private TimerDialog.TimerListener timerListener = new TimerDialog.TimerListener() {

        @Override
        public void onTimerFinish() {
            sendPlayerAction("BROADCAST_ACTION_TTS_STOP", null);
            TimerManager.cancelTimer(2);
            updatePlayerControls();
            timerText.setText("定时");
        }

        @Override
        public void onTimerCancel() {
            timerText.setText("定时");
        }

        @Override
        public void onTimerTick(long timerRemain) {
            // A remaining time of 0 shows the default label instead of a formatted zero.
            if (timerRemain == 0L) {
                timerText.setText("定时");
            } else {
                timerText.setText(TimerManager.formatTime(timerRemain));
            }
        }

        @Override
        public void onTimerStart() {

        }
    };
    private TimerDialog timerDialog;

    /**
     * The handler must exist and the screen mode and margins must be read before initView runs,
     * because initView reads both and posts to handler or starts the loader that posts to it. The
     * handler lets the WeakReferenceHandler base process each message first, then handleMessage2.
     */
    public TTSPlayerView(Bundle args, ReaderBaseActivity activity, Handler.Callback callback, PlayerListener listener) {
        super(activity);
        this.activity = activity;
        this.switchListener = listener;
        this.handler = new WeakReferenceHandler(callback) {
            @Override
            public void handleMessage(Message o) {
                super.handleMessage(o);
                handleMessage2(o);
            }
        };
        layoutMode = NightModeConfig.getScreenMode(this.activity.getApplicationContext());
        margins = ScreenModeUtils.getMargins(this.activity);
        initView(args);
    }

    /**
     * Single outgoing channel for every player action; sendPlayerAction drops actions while it is
     * null.
     */
    private PlayerListener switchListener;
    /**
     * Public so the host and background tasks can post the codes handled in handleMessage2.
     */
    public Handler handler;
    private Handler.Callback callback;

    /**
     * Receives an action name such as BROADCAST_ACTION_TTS_START. Start, pause, resume, stop and
     * the settings request pass a null Bundle; chapter switches pass the tag or a mark offset.
     */
    public interface PlayerListener {
        public void onPlayerAction(String action, Bundle args);
    }

    /**
     * Posts 10000512, so fragment dialog 303 is shown from the handler's thread.
     */
    public void showPlayerDialog() {
        handler.sendEmptyMessage(10000512);
    }

    /**
     * Closes the progress dialog, asks for playback to start, refreshes the buttons and requeries
     * which chapters may be played, since a switch may have landed on a paid chapter.
     */
    public void startPlay() {
        dismissProgressDialog();
        sendPlayerAction("BROADCAST_ACTION_TTS_START", null);
        updatePlayerControls();
        if (onlineTag != null) {
            checkChapterAuth(onlineTag.getBookId());
        }
    }

    /**
     * Local books (read type 0) only close the progress dialog. Online books (type 1) read the
     * ReadOnlineResult under "onlinetag" and need it non-null. payType becomes 1001 when the whole
     * book must be paid, 1000 when the chapter must, and -1 otherwise, and message 10000506 then
     * opens dialog 609 or error dialog 501. Other read types do nothing.
     */
    public void handlePayNeeded(Bundle args) {
        if (book != null && book.getReadType() == 0) {
            dismissProgressDialog();
        } else if (book != null && book.getReadType() == 1) {
            dismissProgressDialog();
            ReadOnline.ReadOnlineResult result = (ReadOnline.ReadOnlineResult) args.getParcelable("onlinetag");
            result.getChapterCode();
            args.getInt("download_type");
            int payType = -1;
            if (result.needPayBook()) {
                payType = 1001;
            } else if (result.needPayChapter()) {
                payType = 1000;
            }
            Message message = Message.obtain();
            message.what = 10000506;
            message.arg1 = payType;
            message.obj = result;
            handler.sendMessage(message);
        }
    }

    /**
     * The child-count check inflates the layout only once, so a repeated call cannot add a second
     * copy. args must carry "bookrealid": book is set only inside that branch and is read without
     * a check right after it. The tag is resolved in order: the parcel in args, then the database
     * row, then a new tag at chapter 1.
     */
    protected void initView(Bundle args) {
        if (getChildCount() <= 0) {
            inflate(activity, R.layout.tts_player_layout, this);
        }
        if (margins != null) {
            // Mode 1 moves only the root's top edge; mode 0 moves only the header's sides, keeping
            // the other paddings.
            if (layoutMode == 1) {
                RelativeLayout layout = (RelativeLayout) findViewById(R.id.root_layout);
                layout.setPadding(layout.getPaddingLeft(), margins[1], layout.getPaddingRight(), layout.getPaddingBottom());
            } else if (layoutMode == 0) {
                LinearLayout layout = (LinearLayout) findViewById(R.id.intro_header);
                layout.setPadding(margins[0], layout.getPaddingTop(), margins[2], layout.getPaddingBottom());
            }
        }
        TextView title = (TextView) findViewById(R.id.profile_header_title);
        title.setText("人声朗读");
        title.setTextColor(getResources().getColor(R.color.text_color_c101));
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18.0f);
        ImageView leftBack = (ImageView) findViewById(R.id.profile_header_left_back);
        leftBack.setImageResource(R.drawable.titlebar_icon_back_selector_black_down);
        leftBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                RDM.stat("event_C189", null, getContext());
                hide();
            }
        });
        leftBack.setImageResource(R.drawable.titlebar_icon_back_selector_black_down);
        findViewById(R.id.common_titler).setBackgroundColor(0xFFFFFFFF);
        ImageButton theme = (ImageButton) findViewById(R.id.profile_header_right_collect);
        theme.setVisibility(View.GONE);
        theme.setImageResource(R.drawable.audio_player_tts_icon);
        theme.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
        findViewById(R.id.progress_info).setVisibility(View.GONE);
        chapterListContainer = findViewById(R.id.online_chapter_list);
        rightImageButton = (ImageButton) findViewById(R.id.profile_header_right_image);
        rightImageButton.setVisibility(View.GONE);
        playPauseButton = (ImageView) findViewById(R.id.play_pause_btn);
        priceText = (TextView) findViewById(R.id.tv_price);
        bookNameText = (TextView) findViewById(R.id.tv_bookname);
        coverImage = (ImageView) findViewById(R.id.img_cover);
        // Hides the panel; this class's setVisibility also hides the parent container.
        coverImage.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                setVisibility(View.GONE);
            }
        });
        // The add button only hides the panel and records a statistic.
        addBookshellButton = (TextView) findViewById(R.id.add_bookshell_btn);
        addBookshellButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setVisibility(View.GONE);
                RDM.stat("event_Z110", null, getContext());
            }
        });
        if (args != null) {
            String bookName = args.getString("bookname");
            if (!TextUtils.isEmpty(bookName)) {
                title.setText(bookName);
            }
            from = args.getInt("from", 0);
            if (from == 1) {
                theme.setVisibility(View.VISIBLE);
            }
            String id = args.getString("bookrealid");
            onlineTag = (OnlineTag) args.getParcelable("com.qq.reader.OnlineTag");
            if (id != null) {
                // The parcel from args wins; a database tag comes next, then a fresh tag for
                // chapter 1 with book type 1.
                if (onlineTag == null) {
                    onlineTag = BookDbHandler.getInstance().getOnlineTag(id);
                    if (onlineTag == null) {
                        onlineTag = new OnlineTag(id, "", System.currentTimeMillis());
                        onlineTag.setCurChapterId(1);
                        onlineTag.setBookType(1);
                    }
                }
                bookMark = MarkDao.getInstance().getMarkByBookId(id);
                // The book type is forced to 1 whichever source supplied the tag.
                onlineTag.setBookType(1);
                // A missing key yields 0, which leaves the tag's chapter; only a positive value
                // overrides it. chapterIndex is read again later as a row index in message 403 and
                // as a chapter number in playMark.
                chapterIndex = args.getInt("book_chapterid");
                if (chapterIndex > 0) {
                    onlineTag.setCurChapterId(chapterIndex);
                }
                long bookId = 0L;
                try {
                    // A non-numeric id leaves bookId at 0 for the BookTing fallback, after
                    // printing the trace.
                    bookId = Long.parseLong(id);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                // A serialized book in args wins; otherwise a BookTing is built from the id and
                // the file path of the tag's current chapter.
                book = (IBook) args.getSerializable("resultBook");
                if (book == null) {
                    book = new BookTing(bookId, onlineTag.getChapterPath(onlineTag.getCurChapterId()));
                }
                loadCover();
                emptyView = (EmptyView) findViewById(R.id.online_chapter_empyt_layout);
                // Retry on the empty view: hides itself, shows the spinner and reruns the same
                // load chosen below by read type.
                emptyView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        emptyView.setVisibility(GONE);
                        loadingView.setVisibility(VISIBLE);
                        if (book.getReadType() == 0) {
                            handler.sendEmptyMessage(403);
                        } else {
                            startAudioHelper();
                        }
                    }
                });
                chapterListView = (ListView) findViewById(R.id.online_chapter_list);
                // Read type 0 gets an adapter of marks, and any other type an adapter of online
                // chapters. The list stays hidden behind the spinner until data arrives.
                if (book != null && book.getReadType() == 0) {
                    chapterAdapter = new MarkChapterAdapter(layoutMode, margins);
                } else {
                    chapterAdapter = new OnlineChapterAdapter(layoutMode, margins);
                }
                chapterListView.setAdapter(chapterAdapter);
                chapterListView.setVisibility(View.GONE);
                chapterListView.setOnItemClickListener(onItemClickListener);
                loadingView = findViewById(R.id.chapter_loading);
                loadingView.setVisibility(View.VISIBLE);
            }
        }
        // local books read their chapter marks, online books load the chapter list
        if (book.getReadType() == 0) {
            // Local books set chaptersLoaded right away, because message 21001, which reads it,
            // belongs to the online loader.
            handler.sendEmptyMessage(403);
            chaptersLoaded = true;
        } else {
            startAudioHelper();
        }

        // Runs off the UI thread. checkChapterAuth queries only when audioHelper reports pay type
        // 1 or 2, so nothing is sent while that type is unknown.
        TaskScheduler.getInstance().addTask(new ReaderIOTask() {
            @Override
            public void run() {
                super.run();
                if (onlineTag != null) {
                    checkChapterAuth(onlineTag.getBookId());
                }
            }
        });
    }

    /**
     * Goes through this class's setVisibility, so the parent container disappears too.
     */
    private void hide() {
        this.setVisibility(View.GONE);
    }

    private TextView addBookshellButton;

    /**
     * Entry point for the host after the player's state changes; it redraws the buttons and list
     * selection.
     */
    public void refreshPlayState() {
        updatePlayerControls();
    }

    /**
     * Releases the chapter loader and cancels any chapter task, clearing both references, so a
     * later startAudioHelper builds a fresh loader.
     */
    public void release() {
        try {
            stopAudioHelper();
            stopChapterTask();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Back hides the panel and consumes the key; every other key goes to the parent class.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                hide();
                break;
            default:
                ret = super.onKeyDown(keyCode, event);
                break;
        }
        return ret;
    }

    private TextView priceText;

    /**
     * The cover URL is built from the numeric book id; a non-numeric id leaves the cover as
     * inflated.
     */
    private void loadCover() {
        try {
            long bookId = Long.parseLong(onlineTag.getBookId());
            ImageLoader.getInstance(getContext()).displayImage(DensityUtil.getBookCoverUrl(bookId), coverImage, ImageOptions.getInstance().getCoverOptions());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps the current chapter number onto the chapter list. A number past the end falls back to
     * the first chapter: with 5 chapters and chapter 8 current, it returns chapter 1. It returns
     * null when the list is empty or the tag is missing, and also when chapter 0 makes the index
     * negative, because the exception is swallowed.
     */
    private OnlineChapter2 getCurChapterInfo() {
        OnlineChapter2 chapter = null;
        try {
            if (chapters == null || chapters.size() == 0) {
                return chapter;
            }
            if (onlineTag != null) {
                int index = onlineTag.getCurChapterId() - 1;
                if (index < chapters.size()) {
                    chapter = chapters.get(index);
                } else if (chapters.size() > 0) {
                    chapter = chapters.get(0);
                }
            }
        } catch (Exception e) {
        }
        return chapter;
    }

    /**
     * Called from messages 403 and 21000 once chapters exist. Each call replaces the button
     * listeners, shows the list container, fills the header for the read type and reattaches a
     * running sleep timer.
     */
    private void initControls() {
        authorText = (TextView) findViewById(R.id.author_info);
        timerText = (TextView) findViewById(R.id.tv_timer);
        playPauseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    int playerState = TTSManager.getInstance().getState();
                    // States 3 or 5 send resume; 2 and 4 send pause; 1 starts the current chapter,
                    // through a tag switch for online books or the chapter's mark offset for local
                    // books. Failures are ignored, and the icon is refreshed afterwards.
                    if (playerState == 3 || playerState == 5) {
                        sendPlayerAction("BROADCAST_ACTION_TTS_RESUME", null);
                    } else if (playerState == 2) {
                        sendPlayerAction("BROADCAST_ACTION_TTS_PAUSE", null);
                    } else if (playerState == 1) {
                        if (book != null && book.getReadType() == 1) {
                            sendSwitchChapter(onlineTag);
                        } else if (book != null && book.getReadType() == 0 && onlineTag != null) {
                            selectMarkChapter(onlineTag.getCurChapterId());
                        }
                    } else if (playerState == 4) {
                        sendPlayerAction("BROADCAST_ACTION_TTS_PAUSE", null);
                    }
                    updatePlayerControls();
                } catch (Exception e) {

                }
            }
        });
        nextButton = (ImageView) findViewById(R.id.next_btn);
        nextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isFastClick()) {
                    if (book != null && book.getReadType() == 0) {
                        // The target is the next chapter number, and its mark sits at row number
                        // minus 1: from chapter 3 the target is 4, read from row 3. No bound check
                        // happens here; updatePlayerControls makes the button unclickable on the
                        // last row.
                        int index = onlineTag.getCurChapterId() + 1;
                        Mark mark = (Mark) chapterAdapter.getItem(index - 1);
                        if (mark != null) {
                            long offset = mark.getStartPoint();
                            boolean free = mark.isFree();
                            onlineTag.setCurChapterId(index);
                            onlineTag.setPlayChapterId(index);
                            Bundle bundle = new Bundle();
                            bundle.putLong("resultBookmark", offset);
                            bundle.putBoolean("resultChapterFree", free);
                            sendPlayerAction("BROADCAST_ACTION_TTS_SWITCH_CHAPTER", bundle);
                        }
                    } else if (book != null && book.getReadType() == 1) {
                        // Both ids move together, so the tag that sendSwitchChapter sends names
                        // one chapter as current and playing.
                        onlineTag.setPlayChapterId(onlineTag.getCurChapterId() + 1);
                        onlineTag.setCurChapterId(onlineTag.getCurChapterId() + 1);
                        sendSwitchChapter(onlineTag);
                        updatePlayerControls();
                    }
                }
            }
        });
        showChapterList();

        prevButton = (ImageView) findViewById(R.id.prev_btn);
        prevButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isFastClick()) {
                    if (book != null && book.getReadType() == 0) {
                        // Chapter 3 targets chapter 2, whose mark is row 1. updatePlayerControls
                        // disables the button on row 0, which keeps the target from dropping below
                        // chapter 1.
                        int index = onlineTag.getCurChapterId() - 1;
                        Mark mark = (Mark) chapterAdapter.getItem(index - 1);
                        if (mark != null) {
                            long offset = mark.getStartPoint();
                            boolean free = mark.isFree();
                            onlineTag.setCurChapterId(index);
                            onlineTag.setPlayChapterId(index);
                            Bundle bundle = new Bundle();
                            bundle.putLong("resultBookmark", offset);
                            bundle.putBoolean("resultChapterFree", free);
                            sendPlayerAction("BROADCAST_ACTION_TTS_SWITCH_CHAPTER", bundle);
                        }
                    } else if (book != null && book.getReadType() == 1) {
                        onlineTag.setPlayChapterId(onlineTag.getCurChapterId() - 1);
                        onlineTag.setCurChapterId(onlineTag.getCurChapterId() - 1);
                        sendSwitchChapter(onlineTag);
                        updatePlayerControls();
                    }
                }
            }
        });
        // The header comes from the current mark for local books and from the tag for online ones.
        if (book != null && book.getReadType() == 0) {
            showMarkInfo(currentMark);
        } else if (book != null && book.getReadType() == 1) {
            updateOnlineBookInfo();
        }

        timerButton = (ImageView) findViewById(R.id.timer_btn);
        // A timer started earlier, possibly before this panel existed, gets this view's listener
        // so its ticks update this label.
        SleepTimer timer = TimerManager.getTimer(2);
        if (timer != null && timer.isRunning()) {
            timerText.setText(TimerManager.formatTime(timer.getRemainTime()));
            timer.setListener(timerListener);
        }
        findViewById(R.id.layout_timer);
        timerButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimerSettings();
                RDM.stat("event_B186", null, activity);
            }
        });
        View download = findViewById(R.id.download_btn);
        // The dot's visibility follows NightModeConfig's flag; refreshMenuNew applies it again
        // later.
        menuNewDot = (ImageView) findViewById(R.id.menu_new);
        boolean menuNewHidden = NightModeConfig.isMenuNewHidden(getContext());
        menuNewDot.setVisibility(menuNewHidden ? View.GONE : View.VISIBLE);
        download.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button found as download_btn asks the host to show the TTS settings dialog.
                sendPlayerAction("BROADCAST_ACTION_SHOW_TTS_SETTING_DIALOG", null);
                RDM.stat("event_Z112", null, activity);
            }
        });
    }

    private ImageView menuNewDot;

    /**
     * The null check covers calls made before initControls has found the dot.
     */
    public void refreshMenuNew() {
        boolean menuNewHidden = NightModeConfig.isMenuNewHidden(getContext());
        if (menuNewDot != null) {
            menuNewDot.setVisibility(menuNewHidden ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Both values come from the tag, which message 21000 fills from the book detail.
     */
    private void updateOnlineBookInfo() {
        if (onlineTag != null && bookNameText != null) {
            bookNameText.setText(onlineTag.getBookName());
            priceText.setText(onlineTag.getPriceText());
        }
    }

    /**
     * Before initControls runs, timerText is null and the exception is swallowed. Visibility is
     * still set, on the reader's container of the panel too (a hidden panel leaves no layer over
     * the page).
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (getParent() instanceof View) {
            ((View) getParent()).setVisibility(visibility);
        }
        try {
            if (visibility == View.VISIBLE) {
                // Only becoming visible refreshes the label. A timer with no time left shows the
                // default text, and a running one gets this view's listener.
                SleepTimer timer = TimerManager.getTimer(2);
                if (timer != null && timer.isRunning() && (timer.getRemainTime() > 0L)) {
                    timerText.setText(TimerManager.formatTime(timer.getRemainTime()));
                    timer.setListener(timerListener);
                } else {
                    timerText.setText("定时");
                }
                refreshMenuNew();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private EmptyView emptyView;

    /**
     * Local books show the mark's short book name and its description in the header.
     */
    private void showMarkInfo(Mark mark) {
        if (mark != null) {
            bookNameText.setText(mark.getBookShortName());
            priceText.setText(mark.getDescriptionStr());
        }
    }

    /**
     * Built once and reused, always bound to timer 2 and this view's listener.
     */
    private void showTimerSettings() {
        if (null == timerDialog) {
            timerDialog = new TimerDialog(activity, timerListener, 2);
            timerDialog.setCanceledOnTouchOutside(true);
        }
        timerDialog.show();
    }

    /**
     * States 3, 5 and 1 show the play icon; any other state shows pause. Prev is disabled on row 0
     * and next on the last row: with 10 rows and chapter 10 current, the index is 9 and next is
     * disabled. Everything sits in the try, so a call before the views or tag exist simply does
     * nothing.
     */
    private void updatePlayerControls() {
        try {
            int state = TTSManager.getInstance().getState();
            if (state == 3 || state == 5 || state == 1) {
                playPauseButton.clearAnimation();
                playPauseButton.setImageResource(R.drawable.play_btn);
            } else {
                playPauseButton.clearAnimation();
                playPauseButton.setImageResource(R.drawable.pause_btn);
            }
            int index = onlineTag.getCurChapterId() - 1;
            if (chapterAdapter != null) {
                if (index == 0) {
                    prevButton.setClickable(false);
                    prevButton.setImageResource(R.drawable.play_btn_prev_hover);
                } else {
                    prevButton.setClickable(true);
                    prevButton.setImageResource(R.drawable.prev_btn);
                }
                if (index == chapterAdapter.getCount() - 1) {
                    nextButton.setClickable(false);
                    nextButton.setImageResource(R.drawable.play_btn_next_hover);
                } else {
                    nextButton.setClickable(true);
                    nextButton.setImageResource(R.drawable.next_btn);
                }
            }
            // The row is selected again only when the list's selection differs, which keeps the
            // highlight on the chapter that is playing.
            if (chapterListView != null && index != chapterListView.getSelectedItemPosition()) {
                selectChapter(index);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Auto-start for local books, skipped while the player state is 2 or 4. A positive
     * chapterIndex from the arguments wins over the tag's chapter; loadBookMarks sets it to -1 so
     * that the tag's chapter is used instead. Only the start action is sent, and the matching row
     * is highlighted.
     */
    private void playMark(Mark mark) {
        if (mark != null) {
            int playerState = TTSManager.getInstance().getState();

            if (playerState != 2 && playerState != 4) {
                long offset = mark.getStartPoint();
                boolean free = mark.isFree();
                int index = chapterIndex > 0 ? chapterIndex : onlineTag.getCurChapterId();
                onlineTag.setCurChapterId(index);
                onlineTag.setPlayChapterId(index);
                sendPlayerAction("BROADCAST_ACTION_TTS_START", null);
                selectChapter(index - 1);
            }
        }
    }

    /**
     * Auto-start for online books, skipped while the state is 2 or 4. Both branches reset the
     * position to 0 and align the tag's ids with the chapter; a different chapter needs a switch
     * with the tag, while the same chapter only needs start.
     */
    private void onChapterSelected(OnlineChapter2 chapter) {
        if (chapter != null) {
            int playerState = TTSManager.getInstance().getState();
            if (playerState != 2 && playerState != 4) {
                if (chapter.getChapterId() != onlineTag.getCurChapterId()) {
                    onlineTag.setChapterName(chapter.getChapterName());
                    onlineTag.setPosition(0L);
                    onlineTag.setCurChapterId(chapter.getChapterId());
                    onlineTag.setPlayChapterId(chapter.getChapterId());
                    sendSwitchChapter(onlineTag);
                } else {
                    onlineTag.setChapterName(chapter.getChapterName());
                    onlineTag.setPosition(0L);
                    onlineTag.setCurChapterId(chapter.getChapterId());
                    onlineTag.setPlayChapterId(chapter.getChapterId());
                    sendPlayerAction("BROADCAST_ACTION_TTS_START", null);
                }
            }
        }
    }

    /**
     * Amount startCharge2 asks to recharge. It is set only when a buy dialog finds the known
     * balance below the price.
     */
    int priceToPay = 0;

    /**
     * Applies each background result by its code, then hands the message to callback when one is
     * set. Code 21103 returns early and skips that step.
     */
    public boolean handleMessage2(Message o) {
        switch (o.what) {
            // The parsed marks replace the adapter's data, and the list is kept when there are
            // none; the list is then shown.
            case MarkManager.MSG_PARSED:
            case 303: {
                Mark[] marks = MarkManager.getInstance().getMarks();
                if (marks != null && marks.length > 0) {
                    chapterAdapter.setData(marks);
                    chapterAdapter.notifyDataSetChanged();
                }
                if (chapterListView.getVisibility() != View.VISIBLE) {
                    chapterListView.setVisibility(View.VISIBLE);
                }
                break;
            }
            // Reads the stored marks for the book path into MarkManager and the adapter.
            // chapterIndex is capped at the last row for both the selection and currentMark: with
            // 12 marks and chapterIndex 20, row 11 and marks[11] are used. With no stored marks, a
            // parse starts when MarkManager has none cached; otherwise 303 shows the cached ones.
            case 403: {
                loadingView.setVisibility(View.GONE);
                Mark[] marks = null;
                if (book != null) {
                    marks = MarkDao.getInstance().queryMarks(book.getBookPath());
                    MarkManager.getInstance().setMarks(marks);
                }
                if (marks != null && marks.length > 0) {
                    int count = marks.length;
                    for (int i = 0; i < count; i++) {
                        Mark mark = marks[i];
                        chapterAdapter.addItem(mark);
                    }
                    chapterListView.setVisibility(View.VISIBLE);
                    if (chapterIndex < chapterAdapter.getCount()) {
                        chapterListView.setSelection(chapterIndex);
                    } else {
                        chapterListView.setSelection(chapterAdapter.getCount() - 1);
                    }
                    if (chapterIndex < marks.length) {
                        currentMark = marks[chapterIndex];
                    } else {
                        currentMark = marks[marks.length - 1];
                    }
                } else {
                    if (loadBookMarks()) {
                        // The list stays hidden until the parser posts its result back through
                        // loadBookMarks' listener.
                        chapterListView.setVisibility(View.GONE);
                    } else {
                        handler.sendEmptyMessage(303);
                    }
                }
                initControls();
                // currentMark can still be null here; message 200013 then matches neither type and
                // playback does not start.
                ReaderShortTask t = new ReaderShortTask() {
                    @Override
                    public void run() {
                        Message message = Message.obtain();
                        message.what = 200013;
                        message.obj = currentMark;
                        handler.sendMessage(message);
                    }
                };
                TaskScheduler.getInstance().addTask(t);
                break;
            }
            // Whole-book purchase finished. The tag is marked all bought; status 10001 opens the
            // batch download screen with the tag, and any other status requests the current
            // chapter again so it plays.
            case 1218: {
                RDM.stat("event_B144", null, ReaderApplication.getApplicationImp());
                PurchaseResult purchaseResult = (PurchaseResult) o.obj;
                onlineTag.setAllBought(true);
                if (purchaseResult.getStatus() == 10001) {
                    Intent intent = new Intent();
                    intent.putExtra("com.qq.reader.OnlineTag", onlineTag);
                    intent.setClass(activity, ChapterBatDownloadActivity.class);
                    activity.startActivity(intent);
                } else {
                    sendSwitchChapter(onlineTag);
                }
                break;
            }
            case 1224: {
                dismissWaitDialog();
                break;
            }
            case 1225: {
                dismissWaitDialog();
                break;
            }
            // Closes the wait dialog and also hides the panel.
            case 1235: {
                dismissWaitDialog();
                setVisibility(View.GONE);
                break;
            }
            // A single chapter was bought. Rights are queried again with the loaded result's book
            // id, a toast confirms, and the same chapter is requested again so it now plays.
            case 1238: {
                checkChapterAuth(String.valueOf(onlineResult.getBookId()));
                ReaderToast.makeText(ReaderApplication.getApplicationImp(), "购买成功", Toast.LENGTH_SHORT).show();
                try {
                    sendSwitchChapter(onlineTag);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            // Shows the server's text from the failed chapter payment.
            case 1239: {
                String resultStr = ((ChapterPayResult) o.obj).getResultStr();
                ReaderToast.makeText(ReaderApplication.getApplicationImp(), resultStr, Toast.LENGTH_SHORT).show();
                break;
            }
            // Online chapter list loaded. Book detail fields are copied into the tag first,
            // because the chapter check below and the header both read them.
            case 21000: {
                onlineResult = (OnlineChapterResult) o.obj;
                loadingView.setVisibility(View.GONE);
                OnlineBookDetail bookDetail = onlineResult.getBookDetail();
                if (bookDetail != null) {
                    onlineTag.setChapterCount(bookDetail.getTotal());
                    onlineTag.setAuthor(bookDetail.getAuthor());
                    onlineTag.setAllBought(bookDetail.isAllBought());
                    onlineTag.setPriceText(bookDetail.getPriceText());
                }
                // A chapter past the book's count falls back to the stored tag's chapter, or to
                // chapter 1 without one: with 30 chapters, current 45 and no stored tag, playback
                // moves to chapter 1.
                if (onlineTag.getCurChapterId() > onlineTag.getChapterCount()) {
                    OnlineTag storedTag = BookDbHandler.getInstance().getOnlineTag(onlineTag.getBookId());
                    if (storedTag == null) {
                        onlineTag.setCurChapterId(1);
                    } else {
                        onlineTag.setCurChapterId(storedTag.getCurChapterId());
                    }
                }
                List<OnlineChapter2> list = onlineResult.getChapters();
                if (list != null && list.size() > 0) {
                    chapters.clear();
                    chapters.addAll(list);
                    chaptersLoaded = true;
                    // A detail with zero chapters takes its count from the list length.
                    if (onlineTag.getChapterCount() == 0) {
                        onlineTag.setChapterCount(chapters.size());
                    }
                }
                dismissWaitDialog();
                initControls();
                updatePlayerControls();
                checkChapterAuth(onlineTag.getBookId());
                // Either the list with the current chapter selected or the empty view is shown.
                if (list != null && list.size() != 0) {
                    int index = onlineTag.getCurChapterId() - 1;
                    chapterListView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                    chapterAdapter.setData(onlineResult.getChapters());
                    selectChapter(index);
                } else {
                    chapterListView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
                // Code 2 in arg2 refreshes the header and the adapter data again.
                if (o.arg2 == 2) {
                    updateOnlineBookInfo();
                    if (list != null && list.size() > 0 && o.arg2 == 2) {
                        chapterAdapter.setData(list);
                        chapterAdapter.notifyDataSetChanged();
                    }
                }
                // Posts 200013 from a background task with the current chapter; onChapterSelected
                // then starts it once.
                ReaderShortTask t2 = new ReaderShortTask() {
                    @Override
                    public void run() {
                        Message message = Message.obtain();
                        message.what = 200013;
                        message.obj = getCurChapterInfo();
                        handler.sendMessage(message);
                    }
                };
                TaskScheduler.getInstance().addTask(t2);
                break;
            }
            // Loader failure; chaptersLoaded keeps an earlier successful load from being treated
            // as empty.
            case 21001: {
                dismissWaitDialog();
                if (!chaptersLoaded) {
                    onChaptersEmpty();
                }
                break;
            }
            // Bought chapter ids from parseAuthResult, pushed into the adapter for its rows.
            case 21011: {
                ArrayList<Integer> list = (ArrayList<Integer>) o.obj;
                if (chapterAdapter != null) {
                    chapterAdapter.setBoughtChapterIds(list);
                    chapterAdapter.notifyDataSetChanged();
                }
                break;
            }
            // Marks the whole book as bought and shows the purchase-complete price label.
            case 21017: {
                if (onlineTag != null) {
                    onlineTag.setAllBought(true);
                    if (priceText != null) {
                        priceText.setText("价格：" + getResources().getString(R.string.paypage_pay_all_ok));
                    }
                }
                break;
            }
            case 21103:
                dismissProgressDialog();
                return true;
            // Only the first 200013 acts, whichever of an online chapter or a mark it carries.
            case 200013: {
                if (markHandled) {
                    break;
                }
                Object obj = o.obj;
                if (obj instanceof OnlineChapter2) {
                    onChapterSelected((OnlineChapter2) o.obj);
                    markHandled = true;
                } else if (obj instanceof Mark) {
                    playMark((Mark) o.obj);
                    markHandled = true;
                }
                break;
            }
            case 8000011: {
                onBalanceQueried((PendingPurchase) o.obj);
                break;
            }
            // The toast appears only when a wait dialog was actually open and got closed.
            case 10000505: {
                if (dismissWaitDialog()) {
                    ReaderToast.makeText(ReaderApplication.getApplicationImp(), "购买验证失败", Toast.LENGTH_SHORT).show();
                }
                break;
            }
            // Skipped while another fragment dialog shows, so prompts do not stack. payType -1
            // opens dialog 501 with the chapter code and error text; any other value opens dialog
            // 609 with the prices, chapter name and source 10000.
            case 10000506: {
                if (!activity.isFragmentDialogShowing()) {
                    int payType = o.arg1;
                    ReadOnline.ReadOnlineResult result = (ReadOnline.ReadOnlineResult) o.obj;
                    Bundle args = new Bundle();
                    if (payType == -1) {
                        args.putInt("CHAPTER_CODE", result.getChapterCode());
                        args.putString("PAY_ERROR_MSG", result.getErrorMessage());
                        activity.showFragmentDialog(501, args);
                    } else {
                        args.putInt("PAY_TYPE", payType);
                        args.putInt("PAY_CHAPER_SOURCE_PRICE", result.getChapterPrice());
                        args.putString("PAY_CHAPER_NAME", result.getChapterName());
                        args.putInt("PAY_CHAPER_DISCOUNT_PRICE", result.getDiscountPrice());
                        args.putString("PAY_CHAPER_DISCOUNT_REASON", result.getDiscountReason());
                        args.putInt("KEY_BUY_BOOK_FROM", 10000);
                        activity.showFragmentDialog(609, args);
                    }
                }
                break;
            }
            case 10000512:
                activity.showFragmentDialog(303);
                break;
            default:
                break;
        }
        if (callback != null) {
            return callback.handleMessage(o);
        }
        return false;
    }

    /**
     * Only indexes below the row count are applied. It highlights and scrolls to the row and then
     * refreshes the header: chapter rows update the tag's name and price text, and mark rows show
     * the mark's details.
     */
    private void selectChapter(int index) {
        if (chapterAdapter != null) {
            if (index < chapterAdapter.getCount()) {
                chapterAdapter.setSelectedIndex(index);
                chapterListView.setSelection(index);
                chapterAdapter.notifyDataSetChanged();
                chapterListView.smoothScrollToPositionFromTop(index, 0);
                try {
                    if (index < chapterAdapter.getCount()) {
                        Object o = chapterAdapter.getItem(index);
                        if (o instanceof OnlineChapter2) {
                            OnlineChapter2 chapter = (OnlineChapter2) o;
                            if (chapter != null) {
                                onlineTag.setChapterName(chapter.getChapterName());
                            }
                            updateOnlineBookInfo();
                        } else if (o instanceof Mark) {
                            showMarkInfo((Mark) o);
                        }
                    }
                } catch (Exception e) {
                    Logger.e("Error", e.getMessage());
                }
            }
        }
    }

    /**
     * The whole tag travels under "resultOnlinetag", so callers update curChapterId and
     * playChapterId before calling. Failures are ignored.
     */
    private void sendSwitchChapter(OnlineTag onlineTag) {
        try {
            Bundle bundle = new Bundle();
            bundle.putParcelable("resultOnlinetag", onlineTag);
            sendPlayerAction("BROADCAST_ACTION_TTS_SWITCH_CHAPTER", bundle);
        } catch (Exception e) {

        }
    }

    /**
     * Takes a 1-based chapter number: chapter 5 reads the mark at row 4, then sends its start
     * offset and free flag. Numbers past the last row are ignored, and failures are logged.
     */
    private void selectMarkChapter(int chapterIndex) {
        try {

            if (chapterAdapter != null && onlineTag != null) {
                if (chapterIndex - 1 < chapterAdapter.getCount()) {
                    Mark mark = (Mark) chapterAdapter.getItem(chapterIndex - 1);
                    long offset = mark.getStartPoint();
                    boolean free = mark.isFree();
                    onlineTag.setCurChapterId(chapterIndex);
                    onlineTag.setPlayChapterId(chapterIndex);
                    Bundle bundle = new Bundle();
                    bundle.putLong("resultBookmark", offset);
                    bundle.putBoolean("resultChapterFree", free);
                    sendPlayerAction("BROADCAST_ACTION_TTS_SWITCH_CHAPTER", bundle);
                }
            }
        } catch (Exception e) {
            Logger.e("Error", e.getMessage());
        }
    }

    private void onChaptersEmpty() {
    }

    /**
     * Last loaded chapter result, null until message 21000. Message 1238 takes the book id from
     * it, and buySingleChapter takes the discount.
     */
    private OnlineChapterResult onlineResult;

    private void showChapterList() {
        chapterListContainer.setVisibility(VISIBLE);
    }

    /**
     * Fills the given dialog with a login prompt but does not show it. The positive button stores
     * a callback on the activity and starts login; result 1 requests the current chapter again
     * after 500 ms through handler, and any other result does nothing.
     */
    public void showLoginDialog(final ReaderBaseActivity activity, AlertDialog dialog) {
        dialog.setTitle("提示");

        dialog.setMessage("本集需要登录后才能播放");
        dialog.setPositiveButton(R.string.login_btn, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int which) {
                LoginCallback nextTask = new LoginCallback() {
                    @Override
                    public void onLoginResult(int result) {
                        switch (result) {
                            case 1:
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            sendSwitchChapter(onlineTag);
                                        } catch (Exception e) {
                                            Logger.e("Error", e.getMessage());
                                        }
                                    }
                                }, 500L);
                                break;
                            default:
                                break;
                        }
                    }
                };
                activity.mLoginNextTask = nextTask;
                activity.startLogin();
            }
        });
    }

    /**
     * Returns true only when it closed a dialog that was showing; message 10000505 uses this to
     * decide on its toast.
     */
    private boolean dismissWaitDialog() {
        try {
            if (waitDialog != null && waitDialog.isShowing()) {
                waitDialog.cancel();
                return true;
            }
        } catch (Exception e) {

        }
        return false;
    }

    private LoadingDialog waitDialog;
    private boolean ready = false;

    /**
     * A chapter the player asked for was fetched (the extras of the chapter-download broadcast,
     * "onlinetag" the server's answer): one that could not be had goes to the pay or error dialog.
     */
    public void onChapterDownload(Bundle bundle) {
        ReadOnline.ReadOnlineResult result = (ReadOnline.ReadOnlineResult) bundle.getParcelable("onlinetag");
        // A non-zero chapter code means the chapter was refused and goes to the pay path. A null
        // result or code 0 only closes the progress dialog and refreshes the buttons.
        if (result != null && result.getChapterCode() != 0) {
            handlePayNeeded(bundle);
        } else {
            dismissProgressDialog();
            updatePlayerControls();
        }
    }

    /** The chapter was read to its end: the next one plays, and after the last the controls stop. */
    public void onPlayCompleted() {
        // Stops advancing on the last chapter: with 20 rows, chapter 20 gives 20 >= 20, so only
        // the buttons refresh. A missing tag or adapter stops it as well.
        if (onlineTag == null || chapterAdapter == null || onlineTag.getCurChapterId() >= chapterAdapter.getCount()) {
            updatePlayerControls();
            return;
        }
        int next = onlineTag.getCurChapterId() + 1;
        // Local books jump to the next mark's offset, while online books restart the next chapter
        // at position 0.
        if (book != null && book.getReadType() == 0) {
            selectMarkChapter(next);
        } else {
            onlineTag.setPosition(0L);
            onlineTag.setPlayChapterId(next);
            onlineTag.setCurChapterId(next);
            sendSwitchChapter(onlineTag);
        }
        updatePlayerControls();
    }

    /** The reader opened the chapter the player switched to: reading it aloud starts. */
    public void onSwitchChapterSuccess() {
        startPlay();
    }

    /**
     * Reattaches and shows a running timer; with no timer running it leaves the label as it is.
     */
    public void refreshTimer() {
        SleepTimer timer = TimerManager.getTimer(2);
        if (timer != null && timer.isRunning()) {
            timerText.setText(TimerManager.formatTime(timer.getRemainTime()));
            timer.setListener(timerListener);
        }
    }


    /**
     * Balance shared by both buy-dialog passes. Each successful query copies into it before
     * posting, so the handler reads the newest values; a negative total() means it is not known
     * yet, and the dialog shows a spinner.
     */
    private final VoucherState balanceInfo = new VoucherState();

    /**
     * Runs asynchronously for the book's net id. On success it posts 8000011 with the pending
     * pair, so onBalanceQueried updates that same dialog. On failure nothing changes.
     */
    public void queryUserBalance(final PendingPurchase pending) {
        QueryUserBalanceTask queryUserBalanceTask = new QueryUserBalanceTask(new QueryUserBalanceTask.QueryCallback() {
            @Override
            public void onSuccess(VoucherState voucher) {
                balanceInfo.copyFrom(voucher);
                Message msg = handler.obtainMessage(8000011);
                msg.obj = pending;
                handler.sendMessage(msg);
            }

            @Override
            public void onFailed() {

            }
        }, String.valueOf(book.getBookNetId()), 0);
        TaskScheduler.getInstance().addTask(queryUserBalanceTask);
    }

    /**
     * Passes the outcome to message 1218 so it is applied on the handler's thread.
     */
    @Override
    public void onBuyCompleted(PurchaseResult result) {
        Message msg = Message.obtain();
        msg.what = 1218;
        msg.obj = result;
        handler.sendMessage(msg);
    }

    /**
     * Posts the failed outcome to handler as 1219.
     */
    @Override
    public void onBuyFailed(PurchaseResult result) {
        Message msg = Message.obtain();
        msg.what = 1219;
        msg.obj = result;
        handler.sendMessage(msg);
    }

    /**
     * Also removes any queued 21103 so it cannot run again after the dialog is gone. Returns true
     * only when a showing dialog was closed.
     */
    private boolean dismissProgressDialog() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.cancel();
                handler.removeMessages(21103);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Set from the dialog's Bundle in showBuyDialog and onBalanceQueried, then read by the confirm
     * listeners when they fire.
     */
    int buyFrom;
    int payType;
    /**
     * -1 until initView reads the arguments, and set back to -1 by loadBookMarks.
     */
    private int chapterIndex = -1;


    /**
     * Builds a new loader for the current tag each time and points its results at handler;
     * load(true) starts the fetch.
     */
    private void startAudioHelper() {
        audioHelper = new OnlineChapter2(ReaderApplication.getApplicationImp(), onlineTag);
        audioHelper.setHandler(handler);
        audioHelper.load(true);
    }

    private void stopAudioHelper() {
        if (audioHelper != null) {
            audioHelper.release();
            audioHelper = null;
        }
    }

    private void stopChapterTask() {
        if (chapterLoaderTask != null) {
            chapterLoaderTask.cancel();
            chapterLoaderTask = null;
        }
    }

    /**
     * Pay type 2 queries the bought chapter ids, and pay type 1 runs an auth check on the tag's
     * book id, whose connection error posts 10000505. Any other type, including -1 without a
     * loader, sends nothing.
     */
    private void checkChapterAuth(final String bookId) {
        int payType = -1;
        if (audioHelper != null) {
            payType = audioHelper.getPayType();
        }
        if (payType == 2) {
            QueryChapterBuyInfoTask queryTask = new QueryChapterBuyInfoTask(bookId);
            queryTask.registerNetTaskListener(new ProtocolTaskListener() {
                @Override
                public void onConnectionError(ReaderProtocolTask readerProtocolTask, Exception exception) {}

                @Override
                public void onConnectionRecieveData(ReaderProtocolTask readerProtocolTask, String cids, long length) {
                    parseAuthResult(cids, bookId, true);
                }
            });
            TaskScheduler.getInstance().addTask(queryTask);
        } else if (payType == 1) {
            AuthCheckTask authCheckTask = new AuthCheckTask(Long.parseLong(onlineTag.getBookId()),
                    new ProtocolTaskListener() {
                        @Override
                        public void onConnectionError(ReaderProtocolTask task, Exception e) {
                            handler.sendEmptyMessage(10000505);
                        }

                        @Override
                        public void onConnectionRecieveData(ReaderProtocolTask readerProtocolTask, String jsonStr, long length) {
                            parseAuthResult(jsonStr, bookId, false);
                        }
                    });
            TaskScheduler.getInstance().addTask(authCheckTask);
        }
    }

    /**
     * The first format needs retCode 0. Its "cids" are saved for the book, then the full stored
     * list, including earlier saves, is read back and posted as 21011. The second format posts
     * 21101 with an empty list when code is 1. Unparsable JSON is only logged.
     */
    private void parseAuthResult(String jsonStr, String bookId, boolean isMonthlySubscription) {
        try {
            if (isMonthlySubscription) {
                JSONObject json = new JSONObject(jsonStr);
                int retCode = json.optInt("retCode");
                if (retCode == 0) {
                    String cids = json.optString("cids");
                    ArrayList<Integer> chapterIds = DensityUtil.parseIntList(cids);
                    if (chapterIds != null) {
                        ChapterBuyDbHandler.getInstance(ReaderApplication.getApplicationImp()).saveBoughtChapters(bookId, chapterIds);
                        List<Integer> ids = ChapterBuyDbHandler.getInstance(ReaderApplication.getApplicationImp()).getBoughtChapters(bookId);
                        Message message = Message.obtain();
                        message.what = 21011;
                        message.obj = ids;
                        handler.sendMessage(message);
                    }
                }
            } else {
                JSONObject json = new JSONObject(jsonStr);
                int code = json.optInt("code");
                if (code == 1) {
                    ArrayList<Integer> chapterIds = new ArrayList<Integer>();
                    Message message = Message.obtain();
                    message.what = 21101;
                    message.obj = chapterIds;
                    handler.sendMessage(message);
                }
            }
        } catch (Exception e) {
            Logger.e("Err", e.getMessage());
        }
    }

    /**
     * Builds the buy view before the balance is known, then refreshes it through queryUserBalance.
     * It needs audioHelper's book info, which is read at the start; without it the exception is
     * logged and nothing is set. Whole-book buys (payType 1001) take the price from the book info,
     * and chapter buys take their prices from the Bundle.
     */
    public void showBuyDialog(final AlertDialog dialog, Activity activity, final Bundle bundle) {
        try {
            final View view = LayoutInflater.from(activity).inflate(R.layout.book_buy_view_new, null);
            TextView discountMsg = (TextView) view.findViewById(R.id.book_discount_msg);
            TextView oldPriceText = (TextView) view.findViewById(R.id.tv_origin_price);
            TextView unitText = (TextView) view.findViewById(R.id.suffix_txt);
            TextView priceText = (TextView) view.findViewById(R.id.tv_price);
            final CheckBox autoPayCheck = (CheckBox) view.findViewById(R.id.auto_pay_check);
            final TextView downloadType = (TextView) view.findViewById(R.id.textViewDownloadType);
            ProgressBar progress = (ProgressBar) view.findViewById(R.id.pb_user_balance);
            int price = 0;
            int baodiPrice = 0;
            String baodiDesc = "";
            onlineTag.getBookId();
            int discount = audioHelper.getBookInfo().getDiscount();
            String discountDesc = audioHelper.getBookInfo().getDiscountDesc();
            buyFrom = bundle.getInt("KEY_BUY_BOOK_FROM");
            payType = bundle.getInt("PAY_TYPE");
            String bookName;
            String oldPrice;
            int allPrice;

            if (payType == 1001) {
                if (audioHelper != null && audioHelper.getBookInfo() != null) {
                    price = audioHelper.getBookInfo().getPrice();
                    baodiPrice = audioHelper.getBookInfo().getDiscountTitle();
                    baodiDesc = audioHelper.getBookInfo().getCapPriceDesc();
                }
                bookName = onlineTag != null ? onlineTag.getBookName() : "";
                unitText.setText("书币");
                downloadType.setVisibility(View.VISIBLE);
                oldPrice = price + "书币/本";
                allPrice = price;
            } else {
                bookName = bundle.getString("PAY_CHAPER_NAME");
                price = bundle.getInt("PAY_CHAPER_SOURCE_PRICE");
                allPrice = bundle.getInt("PAY_CHAPER_DISCOUNT_PRICE");
                discountDesc = bundle.getString("PAY_CHAPER_DISCOUNT_REASON");
                unitText.setText("书币");
                // Equal source and discounted prices give 100, so no struck-through old price is
                // shown for the chapter.
                if (allPrice == price) {
                    discount = 100;
                } else {
                    discount = allPrice / price;
                }
                autoPayCheck.setVisibility(View.VISIBLE);
                autoPayCheck.setChecked(true);
                oldPrice = price + "书币";
                baodiPrice = 0;
            }
            // For the whole book the price is price * discount / 100, replaced by baodiPrice when
            // that is positive and lower. Price 200 at discount 80 gives 160; baodiPrice 150 makes
            // it 150 with its own description, and baodiPrice 0 keeps 160 with the discount's
            // description.
            if (discount < 100 || baodiPrice > 0) {
                if (payType == 1001) {
                    allPrice = price * discount / 100;
                    if (baodiPrice > 0 && baodiPrice < allPrice) {
                        allPrice = baodiPrice;
                    } else {
                        baodiDesc = discountDesc;
                    }
                } else {
                    baodiDesc = discountDesc;
                }
                if (!TextUtils.isEmpty(baodiDesc)) {
                    discountMsg.setText("(" + baodiDesc + ")");
                    discountMsg.setVisibility(View.VISIBLE);
                } else {
                    discountMsg.setVisibility(View.GONE);
                }
                priceText.setText(String.valueOf(allPrice));
                SpannableString spanString = new SpannableString(oldPrice);
                StrikethroughSpan span = new StrikethroughSpan();
                spanString.setSpan(span, 0, oldPrice.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                oldPriceText.setText(spanString);
                if (payType == 1001) {
                    downloadType.setVisibility(View.VISIBLE);
                }
            } else {
                discountMsg.setVisibility(View.GONE);
                oldPriceText.setVisibility(View.GONE);
                priceText.setText(String.valueOf(price));
            }
            String name3 = getResources().getString(R.string.buy_book_name);
            TextView bookNameText = (TextView) view.findViewById(R.id.book_name);
            bookNameText.setText(String.format(name3, bookName));
            int balance = balanceInfo.total();
            String infoStr = balanceInfo.toDisplayString();
            TextView balanceText = (TextView) view.findViewById(R.id.tv_user_balance);
            // A negative total means the balance is still being fetched: the spinner shows and the
            // text stays empty.
            if (balance < 0) {
                progress.setVisibility(View.VISIBLE);
                infoStr = "";
            } else {
                progress.setVisibility(View.GONE);
            }
            balanceText.setText(infoStr);
            if (balanceInfo.extraCount > 0) {
                BalanceFormatter.bindVoucherTip(this.activity, balanceText, new OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                }, new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface di) {

                    }
                }, balanceInfo.info);
            }
            dialog.setCustomView(view);
            String title = this.activity.getResources().getString(R.string.alert_dialog_buy);
            dialog.setTitle(title);
            final Map<String, String> eventProperties = new HashMap<String, String>();
            eventProperties.put("origin", "" + payType);
            // Only a known balance below the price swaps the confirm button for recharge; an
            // unknown balance still offers confirm and cancel.
            if (balance >= 0 && balance < allPrice) {
                RDM.stat("event_C200", eventProperties, getContext());
                priceToPay = allPrice;
                dialog.setPositiveButton(R.string.alert_dialog_buy_balance_insufficient,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface di, int which) {
                                dialog.safeDismiss();
                                startCharge2();
                                RDM.stat("event_C202", eventProperties, getContext());
                            }
                        });
            } else {
                RDM.stat("event_C199", eventProperties, getContext());
                dialog.setPositiveButton(R.string.alert_dialog_buy_confirm,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface di, int which) {
                                // Auto-pay applies only to chapter buys. It is stored both on the
                                // tag and globally through DensityUtil.setAutoPay, and a
                                // whole-book buy clears it.
                                if (payType != 1001 && autoPayCheck.isChecked()) {
                                    RDM.stat("event_C190", eventProperties, getContext());
                                    onlineTag.setAutoPay(true);
                                    DensityUtil.setAutoPay(true);
                                } else {
                                    onlineTag.setAutoPay(false);
                                    DensityUtil.setAutoPay(false);
                                }
                                dialog.safeDismiss();
                                String name = onlineTag.getBookId();
                                RDM.stat("event_C201", null, getContext());
                                if (payType == 1001) {
                                    if (!TextUtils.isEmpty(name)) {
                                        startBuyBook(name, buyFrom);
                                    }
                                } else {
                                    buySingleChapter();
                                }
                            }
                        });

                dialog.setNegativeButton(R.string.alert_dialog_cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                dialog.safeDismiss();
                            }

                        });
            }
            dialog.setButtonBackground(DialogInterface.BUTTON_POSITIVE, R.drawable.selector_orange_button);
            dialog.setButtonBackground(DialogInterface.BUTTON_NEGATIVE, R.drawable.selector_white_button);
            // Pairs this dialog with its Bundle so the balance answer updates the dialog it
            // belongs to.
            final PendingPurchase pending = new PendingPurchase();
            pending.bundle = bundle;
            pending.dialog = dialog;
            queryUserBalance(pending);
        } catch (Exception e) {
            Logger.e("Error", e.getMessage());
        }
    }

    /**
     * Whole-book purchase with this view as callback, so onBuyCompleted or onBuyFailed reports the
     * outcome.
     */
    private void startBuyBook(String bookId, int buyFrom) {
        PurchaseTask purchaseTask = new PurchaseTask(activity.getApplicationContext(), bookId);
        purchaseTask.setType(buyFrom);
        purchaseTask.setCallback(this);
        purchaseTask.start();
    }

    /**
     * Refreshes balanceInfo after a recharge and then posts 400008 to handler.
     */
    public void getUserBalanceAfterChargeSuccess() {
        QueryUserBalanceTask queryUserBalanceTask = new QueryUserBalanceTask(new QueryUserBalanceTask.QueryCallback() {
            @Override
            public void onSuccess(VoucherState voucher) {
                balanceInfo.copyFrom(voucher);
                Message msg = Message.obtain();
                msg.what = 400008;
                handler.sendMessage(msg);
            }

            @Override
            public void onFailed() {

            }
        }, String.valueOf(book.getBookNetId()), 0);
        TaskScheduler.getInstance().addTask(queryUserBalanceTask);
    }

    /**
     * Runs after the balance arrives, and only while the dialog still shows. It recomputes the
     * price the same way showBuyDialog does, then sets listeners straight on the dialog's buttons,
     * replacing the earlier ones. An unknown or sufficient balance keeps confirm and cancel. A
     * short balance turns confirm into recharge, hides cancel and shows any balance remark in the
     * area that matches the orientation.
     */
    public void onBalanceQueried(PendingPurchase pending) {
        try {
            int allPrice = 0;
            final AlertDialog dialog = pending.dialog;
            Bundle bundle = pending.bundle;
            if (dialog != null && dialog.isShowing()) {
                TextView balanceText = (TextView) dialog.findViewById(R.id.tv_user_balance);
                if (balanceText != null) {
                    balanceText.setText(balanceInfo.toDisplayString());
                }
                if (balanceInfo.extraCount > 0) {
                    BalanceFormatter.bindVoucherTip(activity, balanceText, new OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    }, new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface di) {

                        }
                    }, balanceInfo.info);
                }
                ProgressBar progress = (ProgressBar) dialog.findViewById(R.id.pb_user_balance);
                if (progress != null) {
                    progress.setVisibility(View.GONE);
                }
                final Button btnConfirm = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                final Button btnCancel = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                final CheckBox autoPayCheck = (CheckBox) dialog.findViewById(R.id.auto_pay_check);
                if (btnConfirm != null && btnCancel != null) {
                    OnlineTag tag = this.onlineTag;
                    int allPrice3 = 0;
                    int baodiPrice = 0;
                    int discount = 100;
                    if (audioHelper != null && audioHelper.getBookInfo() != null) {
                        discount = audioHelper.getBookInfo().getDiscount();
                    }
                    buyFrom = bundle.getInt("KEY_BUY_BOOK_FROM");
                    payType = bundle.getInt("PAY_TYPE");
                    // Book price times discount / 100, floored by a positive lower baodiPrice: 300
                    // at discount 50 gives 150, and baodiPrice 120 lowers it to 120.
                    if (payType == 1001) {
                        if (audioHelper != null && audioHelper.getBookInfo() != null) {
                            allPrice3 = audioHelper.getBookInfo().getPrice();
                            baodiPrice = audioHelper.getBookInfo().getDiscountTitle();
                        }
                        allPrice = allPrice3 * discount / 100;
                        if (baodiPrice > 0 && baodiPrice < allPrice) {
                            allPrice = baodiPrice;
                        }
                    } else {
                        allPrice = bundle.getInt("PAY_CHAPER_SOURCE_PRICE");
                        allPrice = bundle.getInt("PAY_CHAPER_DISCOUNT_PRICE");
                    }
                    int balance = balanceInfo.total();
                    // A negative balance is still unknown, so the purchase is offered rather than
                    // a recharge.
                    if (balance < 0 || balance >= allPrice) {
                        btnConfirm.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.safeDismiss();
                                String name = onlineTag.getBookId();
                                if (payType == 1001) {
                                    if (!TextUtils.isEmpty(name)) {
                                        startBuyBook(name, buyFrom);
                                    }
                                } else {
                                    if (autoPayCheck.isChecked()) {
                                        RDM.stat("event_C190", null, getContext());
                                        if (onlineTag != null) {
                                            onlineTag.setAutoPay(true);
                                        }
                                        DensityUtil.setAutoPay(true);
                                    } else {
                                        if (onlineTag != null) {
                                            onlineTag.setAutoPay(false);
                                        }
                                        DensityUtil.setAutoPay(false);
                                    }
                                    buySingleChapter();
                                }
                                RDM.stat("event_C201", null, getContext());
                            }


                        });
                        btnConfirm.setText(this.activity.getResources().getString(R.string.alert_dialog_buy_confirm));
                        btnCancel.setVisibility(View.VISIBLE);
                        btnCancel.setText(this.activity.getResources().getString(R.string.alert_dialog_cancel));
                        btnCancel.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.safeDismiss();
                            }
                        });
                    } else {
                        this.priceToPay = allPrice;
                        if (!DensityUtil.isNullOrEmpty(balanceInfo.remark)) {
                            View allActivityInfo = null;
                            TextView activityInfo = null;
                            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                                allActivityInfo = dialog.findViewById(R.id.activity_info_land);
                                activityInfo = (TextView) dialog.findViewById(R.id.activity_text_land);
                            } else {
                                allActivityInfo = dialog.findViewById(R.id.activity_info);
                                activityInfo = (TextView) dialog.findViewById(R.id.activity_text);
                            }
                            allActivityInfo.setVisibility(View.VISIBLE);
                            activityInfo.setText(balanceInfo.remark);
                            activityInfo.setVisibility(View.VISIBLE);
                            Map<String, String> properties = new HashMap<String, String>();
                            properties.put("origin", "5");
                            RDM.stat("event_A202", properties, ReaderApplication.getApplicationImp());
                        }
                        btnConfirm.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                RDM.stat("event_C202", null, getContext());
                                dialog.safeDismiss();
                                startCharge2();
                            }
                        });
                        btnConfirm.setText(this.activity.getResources().getString(R.string.alert_dialog_buy_balance_insufficient));
                        btnCancel.setVisibility(View.GONE);
                    }
                }
            }
        } catch (Exception e) {
            Logger.e("Error", e.getMessage());
        }
    }

    /**
     * Buys only the current chapter. The price is its price times the loaded discount / 100, cut
     * to an int: 25 at 80 gives 20, and 13 at 75 gives 9.75, charged as 9. Success posts 1238 and
     * failure posts 1239, and a chapter number past the list sends nothing.
     */
    private void buySingleChapter() {
        try {
            if (chapters != null && onlineTag != null) {
                if (onlineTag.getCurChapterId() - 1 < chapters.size()) {
                    OnlineChapter2 chapter = chapters.get(onlineTag.getCurChapterId() - 1);
                    int price = (int) (chapter.getPrice() * onlineResult.getDiscount() / 100f);
                    Logger.e("TTSPlayerView", "购买单章价格:" + price);
                    List<Integer> ids = new ArrayList<Integer>();
                    ids.add(Integer.valueOf(chapter.getChapterId()));
                    ChapterPurchaseTask task = new ChapterPurchaseTask(onlineTag, ids, price, activity);
                    task.setListener(new ChapterPurchaseListener() {
                        @Override
                        public void onPaySuccess(ChapterPayResult result) {
                            Logger.e("TTSPlayerView", "购买单章成功");
                            Message msg = Message.obtain();
                            msg.what = 1238;
                            msg.obj = result;
                            handler.sendMessage(msg);
                        }

                        @Override
                        public void onPayFailed(ChapterPayResult result) {
                            Logger.e("TTSPlayerView", "购买单章失败");
                            Message msg = Message.obtain();
                            msg.what = 1239;
                            msg.obj = result;
                            handler.sendMessage(msg);
                        }

                        @Override
                        public void onPayMessage(ChapterPayResult result) {
                            Bundle bundle = new Bundle();
                            bundle.putString("message", result.getResultStr());
                            bundle.putSerializable("com.qq.reader.pay.ChapterPayResult", result);
                        }
                    });
                    task.start();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts a recharge for priceToPay, which the dialogs set when the balance was short.
     */
    public void startCharge2() {
        JSPay pay = new JSPay(activity);
        pay.startCharge(activity, priceToPay, "", 0);
    }

    /**
     * MarkManager's results are forwarded to handler with their own codes, such as MSG_PARSED. A
     * parse starts only when no marks are cached; a path containing "/Download/Books/" is parsed
     * as local. chapterIndex returns to -1 so playMark uses the tag's chapter. Returns true only
     * when a parse was started.
     */
    private boolean loadBookMarks() {
        boolean ret = false;
        MarkManager.getInstance().setListener(new MarkManager.MarkListener() {
            @Override
            public void onResult(int what, Mark mark) {
                handler.obtainMessage(what, mark).sendToTarget();
            }
        });
        if (MarkManager.getInstance().getMarks() == null) {
            String bookPath = book.getBookPath();
            boolean isLocal = false;
            if (bookPath != null && bookPath.indexOf("/Download/Books/") != -1) {
                isLocal = true;
            }
            MarkManager.getInstance().parse(book.getEncoding(), book.getBookPath(), book.getBookName(), isLocal);
            chapterIndex = -1;
            ret = true;
        }
        return ret;
    }

    /**
     * Without a listener the action is dropped silently.
     */
    private void sendPlayerAction(String action, Bundle bundle) {
        if (switchListener != null) {
            switchListener.onPlayerAction(action, bundle);
        }
    }

    /**
     * Dialog and Bundle carried through message 8000011 so onBalanceQueried knows which dialog to
     * update and its prices.
     */
    private class PendingPurchase {
        AlertDialog dialog;
        Bundle bundle;
    }
}
