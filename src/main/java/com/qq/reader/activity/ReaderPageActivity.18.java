package com.qq.reader.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.hardware.SensorEventListener;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qq.reader.ReaderApplication;
import com.qq.reader.appconfig.AppConfig;
import com.qq.reader.common.charge.voucher.BalanceFormatter;
import com.qq.reader.common.charge.voucher.model.VoucherState;
import com.qq.reader.common.db.handle.BookDbHandler;
import com.qq.reader.common.drm.DrmHelper;
import com.qq.reader.common.login.LoginBlacklist;
import com.qq.reader.common.login.LoginCallback;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.monitor.Logger2;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ProtocolTaskListener;
import com.qq.reader.common.readertask.ordinal.ReaderIOTask;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolTask;
import com.qq.reader.common.readertask.protocol.QueryUserBalanceTask;
import com.qq.reader.common.readertask.protocol.RentBookTask;
import com.qq.reader.common.readertask.protocol.VoteTypeQueryTask;
import com.qq.reader.common.utils.AudioFloatingManager;
import com.qq.reader.common.utils.DensityUtil;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.cservice.adv.AdvItem;
import com.qq.reader.cservice.adv.AdvManager;
import com.qq.reader.cservice.buy.task.PurchaseCallback;
import com.qq.reader.cservice.buy.task.PurchaseTask;
import com.qq.reader.cservice.download.book.BookDownloadCallback;
import com.qq.reader.cservice.onlineread.OnlineReadService;
import com.qq.reader.cservice.onlineread.OnlineTag;
import com.qq.reader.framework.mark.Mark;
import com.qq.reader.module.bookchapter.online.OnlineChapter2;
import com.qq.reader.module.bookstore.qnative.activity.TTSPlayerView;
import com.qq.reader.module.readpage.business.endpage.view.EndPageView;
import com.qq.reader.module.readpage.business.paypage.PayPageManager;
import com.qq.reader.module.readpage.readerui.ReaderPageSwither;
import com.qq.reader.module.rookie.model.RookieGift;
import com.qq.reader.module.rookie.presenter.RookiePresenter;
import com.qq.reader.module.worldnews.callback.WorldNewsCallback;
import com.qq.reader.readengine.kernel.Location;
import com.qq.reader.readengine.model.BookUtils;
import com.qq.reader.readengine.model.IBook;
import com.qq.reader.view.AlertDialog;
import com.qq.reader.view.FlipContainerLayout;
import com.qq.reader.view.ReaderMenu;
import com.qq.reader.view.ReaderPopup;
import com.qq.reader.view.ReaderProgressPanel;
import com.qq.reader.view.ReaderSettingsPanel;
import com.qq.reader.view.ReaderStatusBar;
import com.qq.reader.view.ReaderTipView;
import com.qq.reader.view.ReaderToast;
import com.qq.reader.view.ReaderToolPanel;
import com.qq.reader.view.adv.PopupQueueManager;
import com.qq.reader.view.share.ShareDialogManager;
import com.qq.reader.view.web.WebBridge;
import com.qq.reader.view.web.WebCallbackView;
import com.qq.reader.view.web.WebPage;
import com.ixlefen.fangtang.R;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;
import com.qq.reader.common.utils.FileUtils;

public class ReaderPageActivity extends ReaderBaseActivity implements
        ServiceConnection, SensorEventListener, DrmHelper.DrmListener,
        AudioFloatingManager.AudioFloatingListener, PurchaseCallback,
        BookDownloadCallback, PayPageManager.PayPageListener, ReaderPageSwither.TurnPageListener,
        WorldNewsCallback, ReaderToolPanel.Listener, ReaderMenu.Callback,
        ReaderSettingsPanel.Callback, ReaderProgressPanel.Listener,
        ShareDialogManager.ShareDialogListener, WebBridge {

    public IBook.BookCallback bookInfo;
    private OnlineReadService onlineReadService;
    private IBook book;
    private TTSPlayerView ttsPlayerView;
    private ReaderPopup readerPopup;
    private ReaderStatusBar.State statusBarState;
    private FlipContainerLayout flipContainer;
    private AlertDialog currentDialog;
    private boolean redFlg;
    private ImageView imageView;
    private WebCallbackView chapterLoader;
    private ReaderTipView tipView;
    private IntentFilter receiverFilter;
    private int mRentDay;
    private OnlineChapter2 chapterInfo;
    private WebPage webPage;
    private ReaderMenu readerMenu;
    private ReaderToolPanel toolPanel;
    public final int modeAll;
    public final int modePro;
    public final int modeSimple;
    public ReaderPageSwither pageSwitcher;
    public EndPageView endPageView2;
    private boolean userUse;
    private Mark currentMark;
    /**
     * volatile makes writes visible to reads on other threads without locking.
     */
    volatile boolean isPaused;
    private boolean addedToShelf;
    private int bookSource;
    /**
     * This is one instance for the activity's lifetime, updated through copyFrom. Every reader
     * sees the latest query result.
     */
    private final VoucherState userBalance;
    boolean styleDlgShown;
    private String extraInfo;
    private boolean isLightHalfLayer;
    public String statisticsInfo;
    private BroadcastReceiver screenOnReceiver;
    private BroadcastReceiver locationReceiver;
    private BroadcastReceiver accountReceiver;
    private Mark[] bookMarks;
    private int lastMarkIndex;
    boolean downloadPending;

    /**
     * This runs on the timer thread. Only the first item of list "100101" is used, and a null or
     * empty list does nothing. The item is marked status 0 and persisted before message 1208 hands
     * it to mHandler, so the view work happens on the handler's thread.
     */
    private class AdvRefreshTask extends TimerTask {

        @Override
        public void run() {
            List<AdvItem> lst = AdvManager.getInstance(getApplicationContext()).getAdvList("100101");

            if (lst != null && lst.size() > 0) {
                AdvItem item = lst.get(0);
                if (item != null) {
                    item.setStatus(0);
                    AdvManager.getInstance(getApplicationContext()).update(item);

                    Message msg = mHandler.obtainMessage();
                    msg.obj = item;
                    msg.what = 1208;
                    mHandler.sendMessage(msg);

                    // Each shown item schedules its own hide 15 000 ms later on the same
                    // refreshTimer.
                    refreshTimer.schedule(new AdvHideTask(), 15000L);
                }
            }
        }
    }

    private class AdvHideTask extends TimerTask {

        @Override
        public void run() {
            // Message 1209 carries no item.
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
     * The price and days come from the current book in the page switcher. The dialog's buttons
     * also record stats events C224 to C227 with origin "1".
     */
    private void showRentDialog(final AlertDialog dialog, final Activity activity) {
        final Map<String, String> stats = new HashMap<String, String>();
        stats.put("origin", "1");
        RDM.stat("event_C223", stats, ReaderApplication.getApplicationImp());

        View view = LayoutInflater.from(activity)
                .inflate(R.layout.book_rent_view, null);
        ProgressBar pb = (ProgressBar) view.findViewById(R.id.pb_user_balance);
        TextView tvRentPrice = (TextView) view.findViewById(R.id.tv_rent_price);
        TextView tvRentDay = (TextView) view.findViewById(R.id.tv_rent_day);
        String bookName = book.getBookName();
        int rentPrice = pageSwitcher.getBookCore().getInput().getCurrentBook().getRentPrice();
        int rentDays = pageSwitcher.getBookCore().getInput().getCurrentBook().getRentDays();
        tvRentPrice.setText(String.valueOf(rentPrice));
        tvRentDay.setText(String.valueOf(rentDays));

        String book_name = getString(R.string.buy_book_name);
        TextView bookNameView = (TextView) view.findViewById(R.id.book_name);
        bookNameView.setText(String.format(book_name, bookName));

        // A negative total means the balance is unknown: the text is blank and the progress bar is
        // shown until the query below returns.
        int balance = userBalance.total();
        String balanceStr = getUserBalanceText();
        if (balance < 0) {
            balanceStr = "";
            pb.setVisibility(View.VISIBLE);

        } else {
            pb.setVisibility(View.GONE);
        }
        TextView user_balance = (TextView) view
                .findViewById(R.id.tv_user_balance);
        user_balance.setText(balanceStr);
        // The voucher tip appears only when extraCount is positive. Both of its listeners do
        // nothing.
        if (userBalance.extraCount > 0) {
            BalanceFormatter.showVoucherTip(this, user_balance, new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            }, new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {

                }
            }, userBalance.info);
        }

        dialog.setCustomView(view);
        dialog.setTitle(getString(R.string.alert_dialog_rent));
        // The charge button appears only when the balance is known and too low. A negative total
        // is treated as "not yet loaded", so it falls through to the rent button. With price 50:
        // balance 30 shows the charge button, while balance -1 shows rent-confirm and a spinner.
        if (balance >= 0 && balance < rentPrice) {
            // lastMarkIndex holds the rent price here. startBuyBookTask then refuses to purchase
            // until the balance reaches it. This branch has no negative button.
            this.lastMarkIndex = rentPrice;
            dialog.setPositiveButton(R.string.alert_dialog_buy_balance_insufficient,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            dialog.safeDismiss();
                            downloadPending = true;
                            onChargeClick();
                            RDM.stat("event_C227", stats, ReaderApplication.getApplicationImp());
                        }
                    });
            RDM.stat("event_C226", stats, ReaderApplication.getApplicationImp());
        } else {
            dialog.setPositiveButton(R.string.alert_dialog_rent_confirm,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            dialog.safeDismiss();
                            rentBook();
                            RDM.stat("event_C224", stats, ReaderApplication.getApplicationImp());
                        }
                    });
            dialog.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    dialog.safeDismiss();
                    RDM.stat("event_C225", stats, ReaderApplication.getApplicationImp());
                }
            });

        }
        dialog.setButtonBackground(DialogInterface.BUTTON_POSITIVE,
                R.drawable.buy_book_dialog_confirm_bg);
        // The query runs after the dialog is built. On success, message 8000012 carries this
        // dialog so the handler can refresh it with the new balance.
        queryBalanceForDialog(dialog);
    }

    /**
     * On success the shared userBalance is overwritten in place before the message is posted.
     * Failure does nothing, so a dialog showing the spinner keeps it.
     */
    public void queryBalanceForDialog(final AlertDialog dialog) {
        QueryUserBalanceTask queryUserBalanceTask = new QueryUserBalanceTask(
                new QueryUserBalanceTask.QueryCallback() {
                    @Override
                    public void onSuccess(VoucherState voucherState) {
                        userBalance.copyFrom(voucherState);
                        Message msg = mHandler.obtainMessage(8000012);
                        msg.obj = dialog;
                        mHandler.sendMessage(msg);
                    }

                    @Override
                    public void onFailed() {

                    }
                }, String.valueOf(book.getBookNetId()), 0);
        TaskScheduler.getInstance().addTask(queryUserBalanceTask);
    }

    /**
     * This is the same query as queryBalanceForDialog, but it posts message 400008 with no dialog
     * attached.
     */
    public void refreshUserBalance() {
        QueryUserBalanceTask queryUserBalanceTask = new QueryUserBalanceTask(
                new QueryUserBalanceTask.QueryCallback() {
                    @Override
                    public void onSuccess(VoucherState voucherState) {
                        userBalance.copyFrom(voucherState);
                        Message msg = Message.obtain();
                        msg.what = 400008;
                        mHandler.sendMessage(msg);
                    }

                    @Override
                    public void onFailed() {

                    }
                }, String.valueOf(book.getBookNetId()), 0);
        TaskScheduler.getInstance().addTask(queryUserBalanceTask);
    }

    /**
     * No purchase starts when the balance is zero or less. None starts either when lastMarkIndex
     * is positive and the balance is below it. With lastMarkIndex 50: balance 30 returns, balance
     * 60 proceeds. With lastMarkIndex 0, any positive balance proceeds.
     */
    public void startBuyBookTask() {
        int balance = getUserBalance();
        if (balance <= 0
                || (this.lastMarkIndex > 0 && balance < this.lastMarkIndex)) {
            return;
        }
        // The book id comes from the online service's current tag first, else from currentMark. A
        // null or empty id starts no task and shows no progress.
        String bookIds = null;
        if (onlineReadService != null) {
            bookIds = onlineReadService.getCurTag().getBookId();
        } else if (currentMark != null) {
            bookIds = String.valueOf(currentMark.getBookId());
        }
        if (!TextUtils.isEmpty(bookIds)) {
            PurchaseTask pt = new PurchaseTask(getApplicationContext(), bookIds);
            pt.setCallback(this);
            pt.start();
            showBuyingProgress();
        }
    }

    /**
     * Server callbacks post their toasts and state changes through mHandler so they run on the
     * handler's thread. On success, message 1212 carries the current book with arg1 101 and is
     * delayed 150 ms. A JSON parse error is only printed and shows no toast.
     */
    private void rentBook() {
        RentBookTask rentBookTask = new RentBookTask(new ProtocolTaskListener() {
            @Override
            public void onConnectionRecieveData(ReaderProtocolTask readerTask,
                                                String str, long netContentLength) {
                try {
                    JSONObject jsonObject = new JSONObject(str);
                    Logger2.log("RentBookTask", str);
                    // The code defaults to 0, so a response without "code" is handled as a
                    // successful rent.
                    final int code = jsonObject.optInt("code", 0);
                    final String msg = jsonObject.optString("msg", "");
                    if (code == 0) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                ReaderToast.makeText(ReaderPageActivity.this, "租书成功", 0).show();
                                addedToShelf = true;
                                reportDownloadStat();
                                // 保存一下
                                saveReadingProgress();
                            }
                        });
                        Message message = Message.obtain();
                        message.what = 1212;
                        message.obj = pageSwitcher.getBookCore().getInput().getCurrentBook();
                        message.arg1 = 101;
                        mHandler.sendMessageDelayed(message, 150L);
                    } else {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                ReaderToast.makeText(ReaderPageActivity.this, msg, 0).show();
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onConnectionError(ReaderProtocolTask readerTask,
                                          Exception exception) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ReaderToast.makeText(ReaderPageActivity.this, "网络链接失败！", 0).show();
                    }
                });
            }
        }, book.getBookNetId());
        TaskScheduler.getInstance().addTask(rentBookTask);
    }

    private void checkBookVoteStatus() {
        bookInfo = book.getBookVoteInfo();
        if (bookInfo == null) {
            // All three flags are set true before the query. This makes bookInfo non-null at once,
            // and a repeated call does not start a second query. The placeholder stays if the
            // server returns another code, the JSON fails, or the connection errors.
            book.setBookVoteInfo(true, true, true);
            bookInfo = book.getBookVoteInfo();
            VoteTypeQueryTask voteTypeQueryTask = new VoteTypeQueryTask(book.getBookNetId(), new ProtocolTaskListener() {
                @Override
                public void onConnectionRecieveData(ReaderProtocolTask readerTask, String str, long netContentLength) {
                    Logger2.log("str", str);
                    try {
                        JSONObject json = new JSONObject(str);
                        LoginBlacklist.check(json);
                        int code = json.optInt("code");
                        if (code == 0) {
                            // getJSONObject throws when "results" or "TMR" is absent. The catch
                            // then leaves the all-true placeholder in place. A missing individual
                            // flag reads as false.
                            JSONObject results = json.getJSONObject("results");
                            JSONObject object = results.getJSONObject("TMR");
                            boolean first = object.optBoolean("first", false);
                            boolean second = object.optBoolean("second", false);
                            boolean third = object.optBoolean("third", false);
                            book.setBookVoteInfo(first, second, third);
                            bookInfo = book.getBookVoteInfo();
                        } else if (code == 8000) {
                            book.setBookVoteInfo(false, false, false);
                            bookInfo = book.getBookVoteInfo();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onConnectionError(ReaderProtocolTask readerTask, Exception exception) {

                }
            });
            TaskScheduler.getInstance().addTask(voteTypeQueryTask);
        }
    }

    @Override
    public void excuteOnSwitchAccount(Context paramContext) {
        super.excuteOnSwitchAccount(paramContext);
        // After the base class handles the switch, only read type 1005 reloads the online book.
        if (pageSwitcher.getBookCore().getInput().getReadType() == 1005) {
            refreshOnlineBook();
        }
    }

    /**
     * The dialog is built once and cached in currentDialog, and later calls return the same
     * instance. Agree and cancel both resume auto-read. Decline only refreshes the state and
     * re-arms message 1244.
     */
    private AlertDialog getContinueReadDialog() {
        if (currentDialog == null) {

            currentDialog = new AlertDialog.AlertDialogBuilder(this)
                    .setIcon(R.drawable.alert_dialog_icon)
                    .setTitle(R.string.continue_read_dialog_title)
                    .setMessage(R.string.continue_read_dialog_tips)
                    .setPositiveButton(
                    R.string.continue_read_dialog_agree,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (!isFinishing() && !currentDialog.isShowing()) {
                                currentDialog.dismiss();
                            }
                            pageSwitcher.setAutoRead(true);
                            pageSwitcher.startAutoRead();
                            pageSwitcher.refreshState();
                        }
                    }).setNegativeButton(R.string.continue_read_dialog_disagree,

                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (!isFinishing() && !currentDialog.isShowing()) {
                                currentDialog.dismiss();
                            }

                            pageSwitcher.refreshState();
                            // Pending 1244 messages are removed before sending, so only one is
                            // queued. The delay is 30 * 60 * 1000 = 1 800 000 ms.
                            mHandler.removeMessages(1244);
                            mHandler.sendEmptyMessageDelayed(
                                    1244, 30 * 60 * 1000L);
                            Logger.e("AUTO", "send msg");
                        }
                    }).setOnCancelListener(new DialogInterface.OnCancelListener() {

                        @Override
                        public void onCancel(DialogInterface dialog) {
                            if (!isFinishing() && !currentDialog.isShowing()) {
                                currentDialog.dismiss();
                            }
                            pageSwitcher.setAutoRead(true);
                            pageSwitcher.startAutoRead();
                            pageSwitcher.refreshState();
                        }
                    }).create();
        }
        return currentDialog;
    }

    private void updateRedPacketIcon(boolean visible) {
        // The view lookup and click listener are set up only on the first call. Later calls only
        // change visibility and image.
        if (imageView == null) {
            imageView = (ImageView) findViewById(R.id.red_package);
            imageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    JumpUtil.openRedPacket(ReaderPageActivity.this, book.getBookName(),
                            book.getBookNetId(), 0L, true, null);
                    RDM.stat("event_D208", null, ReaderApplication.getApplicationImp());
                }
            });
        }
        if (visible) {
            imageView.setVisibility(View.VISIBLE);

            if (AppConfig.NightModeConfig.nightMode) {
                imageView.setImageResource(R.drawable.redpacket_top_night);

            } else {

                imageView.setImageResource(R.drawable.redpacket_top);
            }
            RDM.stat("event_D207", null, ReaderApplication.getApplicationImp());
        } else {
            imageView.setVisibility(View.GONE);
        }
    }

    // 展示新人礼面板
    private void showRookieGuide() {

        // The method returns early while the rookie panel is showing or the popup queue is busy,
        // so panels do not stack. Exceptions from the long getter chain are printed and swallowed.
        if (RookiePresenter.getInstance().isShowing() || PopupQueueManager.getInstance().isBusy()) {
            return;
        }
        try {
            // resultIsEpub is true only for book type 1003.
            boolean resultIsEpub = (pageSwitcher.getBookCore().getInput()
                    .getCurrentBook().getBookType() == 1003);
            boolean needHideCall = false;
            // The hide flag is true only when chapterInfo exists and its book detail reports the
            // gift as hidden.
            if (chapterInfo != null
                    && chapterInfo.getCatalog().getBookDetail().isRookieGiftHidden()) {
                needHideCall = true;
            }
            RookieGift rookieGift = RookiePresenter.getInstance()
                    .getRookieGift("p2", book.getBookNetId(), resultIsEpub, -1L, needHideCall);
            if (rookieGift != null) {
                chapterLoader = WebCallbackView.create(this, rookieGift);
                if (chapterLoader != null && mHandler != null) {
                    chapterLoader.show(rookieGift, mHandler, false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This applies only to bookSource 1 with book type 1009 or 1003. Removing message 65545 before
     * the 100 ms send collapses rapid repeated calls into one.
     */
    private void sendRookieGuideMessage() {
        if (RookiePresenter.getInstance().isEnabled() && !RookiePresenter.getInstance().isShowing()
                && !PopupQueueManager.getInstance().isBusy()) {
            if (mHandler != null && bookSource == 1) {
                try {
                    int type = pageSwitcher.getBookCore().getInput()
                            .getCurrentBook().getBookType();
                    if (type == 1009 || type == 1003) {
                        mHandler.removeMessages(65545);
                        mHandler.sendEmptyMessageDelayed(65545,
                                100L);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    private void handleResultIntent(Intent i) {
        if (i != null) {
            Bundle resultBundle = i.getExtras();
            if (resultBundle != null) {
                if (bookSource == 0) {
                    // For a paid hard-cover chapter the method returns before any jump and before
                    // the flip-container reset below. It asks for login when logged out, otherwise
                    // it starts the download.
                    if (currentMark != null
                            && currentMark.getBookId() > 0L
                            && BookUtils.isHardCoverBook(currentMark.getId())
                            && !resultBundle.getBoolean("resultChapterFree",
                            true)) {
                        if (!LoginManager.isLogin()) {
                            DensityUtil.requestLogin();
                            return;
                        } else {
                            if (ttsPlayerView != null)
                                ttsPlayerView.handlePayNeeded((Bundle) null);
                            downLoadHardCoverBook(currentMark);
                            return;
                        }
                    }

                    // getLong returns 0 when "resultBookmark" is absent, so the jump then goes to
                    // point 0.
                    long bookmark = resultBundle.getLong("resultBookmark");
                    Location loc = new Location();
                    loc.setPoint(bookmark);
                    if (book != null) {
                        book.mTurePageCmd = 101;
                    }
                    jumpToPoint(loc, false, false, true);
                    DensityUtil.onBookmarkJumped();
                } else {
                    final OnlineTag tag = (OnlineTag) resultBundle.getParcelable("resultOnlinetag");
                    if (tag != null) {
                        // The callback is kept for after a login. Result 1 repeats the same
                        // chapter jump, and any other result does nothing. The jump also runs
                        // immediately below.
                        mLoginNextTask = new LoginCallback() {
                            @Override
                            public void doTask(int result) {
                                switch (result) {
                                    case 1:
                                        tag.setForceRefresh(false);
                                        Location loc = new Location();
                                        loc.setOnline(true);
                                        loc.setChapterPoint(tag.getChapterIndex(),
                                                tag.getChapterOffset());
                                        jumpToPoint(loc, false, true, false);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        };
                        tag.setForceRefresh(false);
                        Location loc = new Location();
                        loc.setChapterPoint(tag.getChapterIndex(), tag.getChapterOffset());
                        loc.setOnline(true);
                        jumpToPoint(loc, false, true, false);
                    }
                }
                // The reset is posted rather than run inline, so it happens after the jump call
                // has returned. State 101 skips it.
                if (flipContainer.getCurrentState() != 101) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            flipContainer.resetState();
                        }
                    });
                }
            }
        }

    }

    // 当前阅读位置所在目录项的下标
    private int getCurrentMarkIndex() {
        int index = 0;
        long point = pageSwitcher.getBookCore().getCursor().getCurrentPoint();
        if (bookMarks != null && bookMarks.length > 0
                && !bookMarks[0].getDescriptionStr().equalsIgnoreCase("首页")) {
            index = 1;
            String desc;
            while (true) {
                if (index >= bookMarks.length) {
                    index = 0;
                    desc = "";
                    break;
                }
                if (point < bookMarks[index].getStartPoint()) {
                    desc = bookMarks[index - 1].getDescriptionStr();
                    index--;
                    break;
                }
                if (point == bookMarks[index].getStartPoint()) {
                    desc = bookMarks[index].getDescriptionStr();
                    break;
                }
                index++;
            }
            // This is reached only when the loop ran past the end with desc set to "". A point
            // beyond the last start point then belongs to the last entry. With a single entry the
            // loop exits at once and the index stays 0.
            if (desc.equalsIgnoreCase("") && point > bookMarks[bookMarks.length - 1].getStartPoint()) {
                bookMarks[bookMarks.length - 1].getDescriptionStr();
                index = bookMarks.length - 1;
            }
            return index;
        }
        return index;
    }

    // 删除章节缓存文件，需要时重新跳转到该章
    private void clearChapterCache(int chapterIndex, boolean reload) {
        if (onlineReadService != null) {
            String path = BookDbHandler.getChapterPath(onlineReadService.getCurTag().getBookId(), chapterIndex);
            File file = new File(path);
            final File delFile = new File(path + "del");
            file.renameTo(delFile);
            TaskScheduler.getInstance().addTask(new ReaderIOTask() {
                @Override
                public void run() {
                    FileUtils.deleteFile(delFile);
                }
            });
            pageSwitcher.clearCache();
            pageSwitcher.getTopPage().invalidate();
            // Reload jumps to the start of the chapter, at offset 0.
            if (reload) {
                Location loc = new Location();
                loc.setChapterPoint(chapterIndex, 0L);
                jumpToPoint(loc, false, true, false);
            }
        }
    }

    // 打开打赏、推荐票、月票页面
    public void openVotePage(int type, int from) {
        StringBuilder builder = new StringBuilder("uniteqqreader://nativepage/client/");
        switch (type) {
            case 0:
                builder.append("reward");
                break;
            case 1:
                builder.append("recommend");
                break;
            case 2:
                builder.append("monthlyticket");
                break;
            default:
                break;
        }
        builder.append("?bid=").append(book.getBookNetId()).append("&cid=").append(book.getCurIndex())
                .append("&isFrom=").append(from);
        // Exceptions from URL dispatch are printed and swallowed, so the reader stays open.
        try {
            URLCenter.excuteURL(this, builder.toString(), null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
