package com.qq.reader.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.hardware.SensorEventListener;
import android.os.Bundle;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qq.reader.ReaderApplication;
import com.qq.reader.common.charge.voucher.BalanceFormatter;
import com.qq.reader.common.charge.voucher.model.VoucherState;
import com.qq.reader.common.db.handle.BookDbHandler;
import com.qq.reader.common.db.handle.MarkDao;
import com.qq.reader.common.drm.DrmHelper;
import com.qq.reader.common.login.LoginBlacklist;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ProtocolTaskListener;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolTask;
import com.qq.reader.common.readertask.ordinal.ReaderShortTask;
import com.qq.reader.common.readertask.protocol.QueryBookIntroTask;
import com.qq.reader.common.readertask.protocol.QueryUserBalanceTask;
import com.qq.reader.common.utils.AudioFloatingManager;
import com.qq.reader.common.utils.DensityUtil;
import com.qq.reader.cservice.adv.AdvItem;
import com.qq.reader.cservice.adv.AdvManager;
import com.qq.reader.cservice.buy.purchase.PurchaseCallback;
import com.qq.reader.cservice.download.book.BookDownloadCallback;
import com.qq.reader.cservice.onlineread.OnlineReadService;
import com.qq.reader.cservice.onlineread.OnlineTag;
import com.qq.reader.framework.mark.Mark;
import com.qq.reader.framework.mark.MarkFactory;
import com.qq.reader.module.bookchapter.loader.ChapterLoaderTask;
import com.qq.reader.module.bookchapter.online.OnlineChapter2;
import com.qq.reader.module.bookchapter.online.OnlineChapterResult;
import com.qq.reader.module.readpage.business.endpage.view.EndPageView;
import com.qq.reader.module.readpage.business.paypage.PayPageManager;
import com.qq.reader.module.readpage.readerui.PageFooter;
import com.qq.reader.module.readpage.readerui.ReaderPageSwither;
import com.qq.reader.module.worldnews.feed.WorldNewsCallback;
import com.qq.reader.readengine.model.BookUtils;
import com.qq.reader.readengine.model.IBook;
import com.qq.reader.view.AlertDialog;
import com.qq.reader.view.BookSwitchView;
import com.qq.reader.view.BottomBarView;
import com.qq.reader.view.ConfirmDialogView;
import com.qq.reader.view.DialogView;
import com.qq.reader.view.LoadingDialog;
import com.qq.reader.view.PricePopup;
import com.qq.reader.view.TtsSettingsPanel;
import com.qq.reader.view.share.ShareDialogManager;
import com.qq.reader.view.web.WebBridge;
import com.qq.reader.widget.MonthlyTipPopup;
import com.ixlefen.fangtang.R;
import format.epub.common.pagination.BasePagination;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;
import org.json.JSONObject;
import com.qq.reader.common.utils.FileUtils;

public class ReaderPageActivity extends ReaderBaseActivity implements ServiceConnection, SensorEventListener,
        DrmHelper.DrmListener, AudioFloatingManager.AudioFloatingListener, PurchaseCallback, BookDownloadCallback,
        PayPageManager.PayPageListener, ReaderPageSwither.TurnPageListener,
        WorldNewsCallback, BookSwitchView.ScrollListener, ConfirmDialogView.ViewLayerListener,
        PricePopup.ViewEventListener, TtsSettingsPanel.ViewCallback, ShareDialogManager.ShareDialogListener,
        WebBridge {

    /**
     * This runs on the timer's own thread, so all UI work goes through mHandler. The first ad of
     * slot "100101" is passed to a(0) and d(), posted as 1208, and a hide task is scheduled 15000
     * ms later.
     */
    private final class AdvRefreshTask extends TimerTask {
        public void run() {
            List<AdvItem> alistAdvItem = AdvManager.a(getApplicationContext()).b("100101");

            if (alistAdvItem != null && alistAdvItem.size() > 0) {
                AdvItem advItem = alistAdvItem.get(0);
                if (advItem != null) {
                    advItem.a(0);
                    AdvManager.a(getApplicationContext()).d(advItem);
                    Message msg = mHandler.obtainMessage();
                    msg.obj = advItem;
                    msg.what = 1208;

                    mHandler.sendMessage(msg);
                    refreshTimer.schedule(new AdvHideTask(), 15000L);
                }
            }
        }
    }

    /**
     * This posts 1209 so the ad shown by AdvRefreshTask is hidden on the handler's thread.
     */
    private final class AdvHideTask extends TimerTask {
        public void run() {
            Message msg = mHandler.obtainMessage();
            msg.what = 1209;
            mHandler.sendMessage(msg);
        }
    }

    private void loadBookIntro() {

        Bundle bundle = getIntent().getExtras();

        String filepath = bundle.getString("filepath");
        int chapterid = bundle.getInt("book_chapterid");
        int offset = bundle.getInt("book_chapter_offset");

        QueryBookIntroTask task = null;

        // Without a filepath nothing is requested and no loading dialog appears.
        if (filepath == null || filepath.trim().length() <= 0) {
            return;
        }
        task = new QueryBookIntroTask(new ProtocolTaskListener() {

            @Override
            public void onConnectionError(ReaderProtocolTask task, Exception ex) {
                mHandler.sendEmptyMessage(1225);
            }

            @Override
            public void onConnectionRecieveData(ReaderProtocolTask task, String param, long size) {
                try {
                    JSONObject jsObj = new JSONObject(param);

                    LoginBlacklist.a(jsObj);

                    String strDownloadInfo = jsObj.optString("downloadinfo");
                    int lastUpdateChapterID = jsObj.optInt("lastupdatechapterid");
                    int drm = jsObj.optInt("drm");
                    int isfinished = jsObj.optInt("isfinished");
                    String title = jsObj.optString("title");
                    String author = jsObj.optString("author");
                    String fileformat = jsObj.optString("fileformat");
                    String downloadUrl = jsObj.optString("downloadUrl");
                    jsObj.optInt("form");
                    String authoSign = jsObj.optString("authoSign");
                    String createTime = jsObj.optString("createTime");
                    String monthlyEndTime = jsObj.optString("monthlyEndTime");
                    
                    // The stored mark, if any, gets the monthly end time before either branch
                    // runs.
                    Mark mark = MarkDao.c().f(filepath);
                    if(mark!=null){
                        mark.setVipEndTime(monthlyEndTime);
                        MarkDao.c().a(new Mark[]{mark});
                    }
                    
                    if (strDownloadInfo != null && strDownloadInfo.indexOf("txt") != -1) {
                    	OnlineTag ot = new OnlineTag(filepath, "", 0L);
                		// filepath is parsed as a number here and in MarkFactory.a. A non-numeric
                		// path throws, which the catch below turns into 1225.
                		ot.a(title).e(author).f(downloadUrl).c(chapterid).a((long) offset).
                		b("").d(lastUpdateChapterID).h(DensityUtil.getBookCoverUrl(Long.parseLong(filepath))).j(fileformat).
                		i(drm).h(isfinished).m(authoSign).n(createTime);
                		// The downloadinfo containing "txt" selects the online-read path. A tag is
                		// built and stored, then 1224 is posted with it. Any other value is turned
                		// into a Mark and posted as 1235.
                		ot.a(false);
                		BookDbHandler.b().b(ot);
        				// The tag is stored in this activity's intent so that later reads of
        				// getIntent() see the online book.
        				getIntent().putExtra("com.qq.reader.OnlineTag", ot);
        				getIntent().putExtra("com.qq.reader.OnlineTag.web.chapter", true);
        				Message msg = Message.obtain();
        				msg.what = 1224;
        				msg.obj = ot;
        				mHandler.sendMessage(msg);
                    } else {    
                    	Mark mark2 = MarkFactory.a(Long.valueOf(filepath), title, author, strDownloadInfo);
                		Message msg = Message.obtain();
        				msg.what = 1235;
        				msg.obj = mark2;
        				mHandler.sendMessage(msg);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A parse failure reports 1225, the same message as a connection error.
                    mHandler.sendEmptyMessage(1225);
                }
            }

        }, filepath);
        // The loading dialog is created once and reused. It is cancelable, and it is shown before
        // the task is queued.
        if (bottomMenuView == null) {
            bottomMenuView = new LoadingDialog(this);
            bottomMenuView.setCancelable(true);
        }
        bottomMenuView.a("正在拉取书籍信息...");
        bottomMenuView.show();
        TaskScheduler.a().a(task);

    }

    /**
     * Only marks accepted by BookUtils.n are cleaned up. The work runs through TaskScheduler, and
     * currentMark is read when the task runs, not when it is queued.
     */
    private void deleteBookFiles() {
        if (currentMark != null && BookUtils.n(currentMark.getId())) {
            ReaderShortTask task = new ReaderShortTask() {

                public void run() {
                    try {
                        String filePath = BookUtils.o(currentMark.getId());
                        // 检查文件是否存在
                        File file = new File(filePath);
                        // Nothing is removed unless the main file exists. The mark record,
                        // pagination data, the file and both DrmHelper-derived files then go
                        // together, and any exception stops the rest silently.
                        if (file.exists()) {
                            MarkDao.c().c(filePath, false);
                            BasePagination.b(filePath);
                            FileUtils.deleteFile(new File(filePath));
                            FileUtils.deleteFile(new File(DrmHelper.a(filePath)));
                            FileUtils.deleteFile(new File(DrmHelper.b(filePath)));
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            };
            TaskScheduler.a().a(task);
        }
    }

    private void showBuyDialog(final AlertDialog dialog, Activity activity) {
        LayoutInflater factory = LayoutInflater.from(activity);
        View view = factory.inflate(R.layout.book_buy_view_new, null);
        TextView discountMsg = (TextView) view.findViewById(R.id.book_discount_msg);
        TextView tvOriginPrice = (TextView) view.findViewById(R.id.tv_origin_price);
        TextView tvPrice = (TextView) view.findViewById(R.id.tv_price);
        ProgressBar pbUserBalance = (ProgressBar) view.findViewById(R.id.pb_user_balance);
        String originPriceText = "";
        int dialogTitle = R.string.alert_dialog_buy;
        boolean isSubscription = false;
        String bookName;
        int originDiscountTitle;
        String discountPriceText;
        int originTotalPrice;
        int payPrice;
        int originDiscountPrice;

        if (bookSource == 1) {
            OnlineTag tag = onlineReadService.g();
            bookName = tag.b();
            tag.k();
            originTotalPrice = chapterInfo.d().p();
            originDiscountPrice = chapterInfo.d().u();
            discountPriceText = chapterInfo.d().r();
            originDiscountTitle = chapterInfo.d().y();
            originPriceText = chapterInfo.d().z();
            if (chapterInfo.d().n()) {
                dialogTitle = R.string.alert_dialog_subscription;
                isSubscription = true;
            }
            payPrice = chapterInfo.d().q();
        } else {
            // Without a mark the dialog is left unfilled and no balance query starts.
            if (currentMark == null) {
                return;
            }
            currentMark.getId();
            bookName = currentMark.getBookShortName();
            // The chapter result is used only when chapterBuyManager holds one. Otherwise the
            // zero-price fallback below applies.
            if (chapterBuyManager != null && chapterBuyManager.d() != null) {
                OnlineChapterResult result = chapterBuyManager.d();
                originTotalPrice = result.p();
                originDiscountPrice = result.u();
                discountPriceText = result.r();
                originDiscountTitle = result.y();
                originPriceText = result.z();
                if (result.n()) {
                    dialogTitle = R.string.alert_dialog_subscription;
                    isSubscription = true;
                }
                payPrice = result.q();
            } else {
                // This is the fallback when there is no chapter result. The price is 0 and the
                // percentage is 100, so the no-discount branch above is always taken.
                // originPriceText keeps its initial empty value, which is why it is initialised at
                // declaration.
                originDiscountTitle = 0;
                discountPriceText = "";
                originTotalPrice = 0;
                dialogTitle = R.string.alert_dialog_buy;
                payPrice = 0;
                isSubscription = false;
                originDiscountPrice = 100;
            }
        }
        // This is the no-discount case: percentage at 100 or more, no title price and no payPrice.
        // Only the full price is shown, and it becomes the charged amount.
        if (originDiscountPrice >= 100 && originDiscountTitle <= 0 && payPrice <= 0) {
            discountMsg.setVisibility(View.GONE);
            tvOriginPrice.setVisibility(View.GONE);
            tvPrice.setText(String.valueOf(originTotalPrice));
            payPrice = originTotalPrice;
        } else {
            // originDiscountPrice acts as a percentage of originTotalPrice, and integer division
            // truncates. For example, 80 * 125 / 100 = 100, and 80 * 99 / 100 = 79.
            int priceAfterDiscount = originDiscountPrice * originTotalPrice / 100;
            // A positive originDiscountTitle below the percentage price wins and brings its own
            // label. Otherwise originDiscountTitle is overwritten with the percentage price, so
            // from here on it always holds the best discounted price.
            if (originDiscountTitle > 0 && originDiscountTitle < priceAfterDiscount) {
                discountPriceText = originPriceText;
            } else {
                originDiscountTitle = priceAfterDiscount;
            }
            boolean useWzCouponPrimarily = false;
            // A positive payPrice is charged only when it beats the discounted price, or when
            // there is no discounted price. For example, with total 125, percentage price 100,
            // title price 90 and payPrice 70, the dialog charges 70 and hides the struck-through
            // total. With payPrice 0 it charges 90.
            if (payPrice > 0 && (originDiscountTitle > 0 && payPrice < originDiscountTitle || originDiscountTitle == 0)) {
                useWzCouponPrimarily = true;
            } else {
                payPrice = originDiscountTitle;
                originPriceText = discountPriceText;
            }

            if (!TextUtils.isEmpty(originPriceText)) {
                discountMsg.setText("(" + originPriceText + ")"); // 如果有网站折扣
                discountMsg.setVisibility(View.VISIBLE);
            } else {
                discountMsg.setVisibility(View.GONE);
            }
            tvPrice.setText(String.valueOf(payPrice));

            if (useWzCouponPrimarily) {
                tvOriginPrice.setVisibility(View.GONE);
            } else {
                // The strike-through span covers the whole text, number and suffix together.
                String originPrice = String.valueOf(originTotalPrice) + "书币";
                SpannableString spannableString = new SpannableString(originPrice);
                spannableString.setSpan(new StrikethroughSpan(), 0, originPrice.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tvOriginPrice.setText(spannableString);
            }
        }
        
        
        String bookNameTxt = getString(R.string.buy_book_name);
        TextView tvBookName = (TextView) view.findViewById(R.id.book_name);
        tvBookName.setText(String.format(bookNameTxt, bookName));
        int balance = getUserBalance();
        String balanceTxt = getUserBalanceText();
        TextView tvCouponText = (TextView) view.findViewById(R.id.tv_user_balance);
        // A negative balance means it has not been loaded yet. The spinner is shown and the text
        // cleared until queryUserBalance brings a value.
        if (balance < 0) {
            pbUserBalance.setVisibility(View.VISIBLE);
            balanceTxt = "";
        } else {
            pbUserBalance.setVisibility(View.GONE);
        }
        tvCouponText.setText(balanceTxt);

        // BalanceFormatter is applied only when userBalance.d is positive. Its click and dismiss
        // listeners do nothing.
        if (userBalance.d > 0) {
            BalanceFormatter.a(this, tvCouponText, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                }
            },

            new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                }
            }, userBalance.g);
        }
        
        dialog.a(view);

        dialog.setTitle(getString(dialogTitle));
        // Requiring balance >= 0 keeps a not-yet-loaded balance from being treated as
        // insufficient. lastMarkIndex records the price the recharge has to cover.
        if (balance >= 0 && balance < payPrice) {// 余额不足
            lastMarkIndex = payPrice;
            dialog.a(
                    isSubscription ? R.string.alert_dialog_subscription_balance_insufficient
                            : R.string.alert_dialog_buy_balance_insufficient, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            dialog.c();
                            // 立即充值
                            buyAfterRecharge = true;
                            onChargeClick();
                        }
                    });
        } else {
            dialog.a(isSubscription ? R.string.alert_dialog_subscription_confirm : R.string.alert_dialog_buy_confirm,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            dialog.c();
                            startBuyBookTask();
                        }
                    });
            dialog.b(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    dialog.c();
                    // Cancelling closes the reader only when bookSource is 2.
                    if (bookSource == 2) {
                        finish();
                    }
                }
            });
        }
        dialog.a(DialogInterface.BUTTON_POSITIVE, R.drawable.selector_orange_button);
        dialog.a(DialogInterface.BUTTON_NEGATIVE, R.drawable.selector_white_button);
        
        // The balance query is started only after both buttons exist, so the later refresh can
        // find and rewire them.
        queryUserBalance(dialog);
        if (LoginManager.a()) {
            boolean isVip = LoginManager.b().k(ReaderApplication.getApplicationImp());
            // The monthly tip appears only for a logged-in VIP with advPosition 2 and a non-empty
            // advTitle. It opens and closes with the dialog through the show and dismiss
            // listeners.
            if (advPosition == 2  && isVip && !TextUtils.isEmpty(advTitle)) {
                final MonthlyTipPopup tipPopup = MonthlyTipPopup.a(this,
                        R.layout.monthly_online_free_tip_layout);
                View monthlyFreeTipView = tipPopup.c();
                TextView monthlyFreeTip = (TextView) monthlyFreeTipView
                        .findViewById(R.id.tv_tip_monthly_online_free);
                monthlyFreeTip.setText(advTitle);
                tipPopup.a(monthlyFreeTipView);
                WindowManager.LayoutParams lpTipPopup = tipPopup.d();
                lpTipPopup.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                lpTipPopup.y = DensityUtil.dip2px(300.0F);
                tipPopup.a(lpTipPopup);
                dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    public void onShow(DialogInterface dialogInterface) {
                        if (tipPopup != null)
                            tipPopup.a();
                    }
                });
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface arg0) {
                        if (tipPopup != null) {
                            tipPopup.b();
                        }
                    }
                });
            }
        }
    }

    private String getUserBalanceText() {
        return userBalance.b();
    }
    
    private int getUserBalance() {
        
        return userBalance.a();

    }
    
    private final VoucherState userBalance;
    private LoadingDialog bottomMenuView;
    
    private IBook book;
    public IBook.BookCallback bookInfo;
    private boolean activityStarted;
    private int lastMarkIndex;
    
    public void queryUserBalance(final AlertDialog dialog) {
        // Without a loaded book the balance is queried with book id 0.
        long book_id = 0;
        if (book != null) {
            book_id = book.getBookNetId();
        }
        QueryUserBalanceTask task = new QueryUserBalanceTask(new QueryUserBalanceTask.BalanceCallback() {

            @Override
            public void onBalanceLoaded(VoucherState v) {
                // The loaded state is handed to userBalance before the message is posted, so
                // whatever handles 8000011 reads the new values. The dialog travels in msg.obj.
                userBalance.a(v);
                Message msg = mHandler.obtainMessage(8000011);
                msg.obj = dialog;
                mHandler.sendMessage(msg);

            }

            @Override
            public void onBalanceError() {
            }
        }, String.valueOf(book_id), 0);
        TaskScheduler.a().a(task);
    }

    public void refreshBuyDialog(final AlertDialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            TextView tvCouponText = (TextView) dialog.findViewById(R.id.tv_user_balance);
            if (tvCouponText != null) {
                tvCouponText.setText(getUserBalanceText());
            }

            if (userBalance.d > 0) {
                BalanceFormatter.a(this, tvCouponText, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                    }
                },

                new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                    }
                }, userBalance.g);
            }

            ProgressBar pbLoading = (ProgressBar) dialog.findViewById(R.id.pb_user_balance);
            if (pbLoading != null) {
                pbLoading.setVisibility(View.GONE);
            }
            boolean isSubscription = false;
            Button positiveButton = dialog.c(DialogInterface.BUTTON_POSITIVE);
            Button neagtiveButton = dialog.c(DialogInterface.BUTTON_NEGATIVE);
            // Without both buttons the refresh stops here, although the balance text has already
            // been updated.
            if (positiveButton == null || neagtiveButton == null) {
                return;
            }
            int subPrice = 0;
            int discount = 100;
            int intactDiscountPrice = 0;
            if (bookSource == 1) {
                onlineReadService.g();
                subPrice = chapterInfo.d().p();
                discount = chapterInfo.d().u();
                intactDiscountPrice = chapterInfo.d().y();
                isSubscription = chapterInfo.d().n();

            } else {
                subPrice = chapterBuyManager.d().p();
                discount = chapterBuyManager.d().u();
                intactDiscountPrice = chapterBuyManager.d().y();
                isSubscription = chapterBuyManager.d().n();
            }
            // This recomputes the price from the percentage and y() alone; q() is not consulted
            // here. For example, subPrice 125 with discount 80 gives 100, and y() = 90 lowers it
            // to 90.
            int priceAfterDiscount = discount * subPrice / 100;
            if (intactDiscountPrice > 0 && intactDiscountPrice < priceAfterDiscount) {
                priceAfterDiscount = intactDiscountPrice;
            }
            int balance = getUserBalance();
            if (balance >= 0 && balance < priceAfterDiscount) {// 余额不足
                lastMarkIndex = priceAfterDiscount;
                // The userBalance.e banner uses the view that matches the current orientation, and
                // event_A202 is logged with origin 4 each time it is shown.
                if (!DensityUtil.isNullOrEmpty(userBalance.e)) {
                    View layout;
                    TextView textView;
                    if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        layout = dialog.findViewById(R.id.activity_info_land);
                        textView = ((TextView) dialog.findViewById(R.id.activity_text_land));
                    } else {
                        layout = dialog.findViewById(R.id.activity_info);
                        textView = ((TextView) dialog.findViewById(R.id.activity_text));
                    }
                    layout.setVisibility(View.VISIBLE);
                    textView.setText(userBalance.e);
                    textView.setVisibility(View.VISIBLE);

                    Map<String, String> statMap = new HashMap<String, String>();
                    statMap.put("origin", "4");
                    
                    RDM.stat("event_A202", statMap, getApplicationContext());
                }

                positiveButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.c();
                        // 立即充值
                        buyAfterRecharge = true;
                        onChargeClick();
                    }
                });
                positiveButton.setText(getString(isSubscription ? R.string.alert_dialog_subscription_balance_insufficient
                        : R.string.alert_dialog_buy_balance_insufficient));
                // With too little balance the cancel button is hidden, so recharge is the only
                // action offered.
                neagtiveButton.setVisibility(View.GONE);
            } else {
                positiveButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.c();

                        startBuyBookTask();
                    }
                });
                positiveButton.setText(getString(isSubscription ? R.string.alert_dialog_subscription_confirm
                        : R.string.alert_dialog_buy_confirm));
                neagtiveButton.setVisibility(View.VISIBLE);
                neagtiveButton.setText(getString(R.string.alert_dialog_cancel));
                neagtiveButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.c();
                        if (bookSource == 2) {
                            finish();
                        }
                    }
                });
            }
        }
    }

    public void refreshRentDialog(final AlertDialog dialog) {

        if (dialog != null && dialog.isShowing()) {
            TextView tvCouponText = (TextView) dialog.findViewById(R.id.tv_user_balance);
            if (tvCouponText != null) {
                tvCouponText.setText(getUserBalanceText());
            }

            if (userBalance.d > 0) {
                BalanceFormatter.a(this, tvCouponText, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                    }
                },

                new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                    }
                }, userBalance.g);
            }
            ProgressBar pbLoading = (ProgressBar) dialog.findViewById(R.id.pb_user_balance);
            if (pbLoading != null) {
                pbLoading.setVisibility(View.GONE);
            }
            // One map, origin 1, is shared by every rent event. C226 marks an insufficient balance
            // shown, C227 a recharge click, C224 a rent confirmation and C225 a cancel.
            final Map<String, String> statMap = new HashMap<String, String>();
            statMap.put("origin", "1");
            Button positiveButton = dialog.c(DialogInterface.BUTTON_POSITIVE);
            Button neagtiveButton = dialog.c(DialogInterface.BUTTON_NEGATIVE);
            if (positiveButton == null || neagtiveButton == null) {
                return;
            }
            // The rent price comes from the page core and not from the chapter result used by the
            // buy dialog.
            int subPrice = pageSwitcher.getBookCore().o().c().h();
            int balance = getUserBalance();
            if (balance >= 0 && balance < subPrice) {// 余额不足
                lastMarkIndex = subPrice;
                positiveButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.c();
                        // 立即充值
                        rentAfterRecharge = true;
                        onChargeClick();
                        RDM.stat("event_C227", statMap, ReaderApplication.getApplicationImp());
                    }
                });
                positiveButton.setText(getString(R.string.alert_dialog_buy_balance_insufficient));
                neagtiveButton.setVisibility(View.GONE);

                RDM.stat("event_C226", statMap, ReaderApplication.getApplicationImp());
            } else {
                positiveButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.c();
                        rentBook();
                        RDM.stat("event_C224", statMap, ReaderApplication.getApplicationImp());
                    }
                });
                positiveButton.setText(getString(R.string.alert_dialog_rent_confirm));
                neagtiveButton.setVisibility(View.VISIBLE);
                neagtiveButton.setText(getString(R.string.alert_dialog_cancel));
                neagtiveButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.c();
                        RDM.stat("event_C225", statMap, ReaderApplication.getApplicationImp());
                    }
                });

            }
        }
    }

    public final int modeBook;
    public final int modeOnline;
    public final int STATE_ERROR;
    @Deprecated
    public final int legacyMode;
    private int readMode;
    private int bookSource;

    private OnlineChapter2 chapterInfo;
    private boolean hasPendingBuy;
    private Mark currentMark;
    private OnlineReadService onlineReadService;
    public ReaderPageSwither pageSwitcher;
    private ChapterLoaderTask chapterBuyManager;
    private LoadingDialog adView;

    public PageFooter pageFooter;
  
    
    public EndPageView endPageView2;


    private boolean pendingRefresh;

    /**
     * volatile lets writes from one thread be seen by others without locking.
     */
    volatile boolean isRunning;

    private int advPosition;
    private String advTitle;
	private BookSwitchView adDialog;
	private ConfirmDialogView confirmDialog;
	private IntentFilter receiverFilter;

	private BottomBarView bottomBar;
	private DialogView.MenuListener menuListener;

	
	
	private final class PageFlags{
        boolean adShown;
        boolean adDismissed;
    }

	boolean buyAfterRecharge;

	boolean rentAfterRecharge;

}
