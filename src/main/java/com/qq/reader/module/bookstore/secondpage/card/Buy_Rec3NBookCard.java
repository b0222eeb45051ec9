/*
 * Renders a storefront card offering up to two three-book bundles at a discount, and runs their
 * purchase flow. Tapping a buy button checks login, queries the user's balance, shows a confirm or
 * top-up dialog, then starts a BuyTask whose outcome comes back through PayListener. Every
 * asynchronous callback posts a message to mHandler, and handleMessage applies the result to the
 * views and items. The static flag carries the clicked group across a login-triggered page
 * refresh, so the next attachView can reopen that purchase. mUserBalance and mPayVaule are shared
 * state: the dialog, the buy step and the post-charge recheck all read them.
 */
package com.qq.reader.module.bookstore.secondpage.card;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qq.reader.ReaderApplication;
import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.common.charge.voucher.BalanceFormatter;
import com.qq.reader.common.charge.voucher.model.VoucherState;
import com.qq.reader.common.login.LoginCallback;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.protocol.QueryUserBalanceTask;
import com.qq.reader.common.utils.ViewUtils;
import com.qq.reader.common.web.js.JSAddToBookShelf;
import com.qq.reader.common.web.js.JSPay;
import com.qq.reader.cservice.buy.pay.BuyTask;
import com.qq.reader.cservice.buy.pay.PayListener;
import com.qq.reader.cservice.buy.pay.PayResult;
import com.qq.reader.module.bookstore.qnative.activity.NativeBookStoreTwoLevelActivity;
import com.qq.reader.module.bookstore.qnative.card.SecondPageBaseCard;
import com.qq.reader.module.bookstore.qnative.card.impl.BookInfoType_3;
import com.qq.reader.module.bookstore.qnative.card.impl.BookList3HViewGroup;
import com.qq.reader.module.bookstore.qnative.card.impl.CardTitle;
import com.qq.reader.module.bookstore.qnative.fragment.NativeCommonFragment;
import com.qq.reader.module.bookstore.qnative.fragment.NativePageFragmentforOther;
import com.qq.reader.module.bookstore.qnative.item.BookItem;
import com.qq.reader.module.bookstore.qnative.item.BaseItem;
import com.qq.reader.module.bookstore.qnative.listener.DebouncedClickListener;
import com.qq.reader.module.bookstore.qnative.page.NativePage;
import com.qq.reader.module.readpage.readerui.dialog.DialogFactory;
import com.qq.reader.view.AlertDialog;
import com.qq.reader.view.ReaderToast;
import com.tencent.util.WeakReferenceHandler;
import com.ixlefen.fangtang.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each list item is a PackageItem, and only indexes 0 and 1 are bound to views. Group 0 uses the
 * *1 view ids and group 1 uses the *2 ids.
 */
public class Buy_Rec3NBookCard extends SecondPageBaseCard implements Handler.Callback, PayListener {
    protected final static String PACKET_ID = "packetId";
    protected final static String PACKET_NAME = "packetName";
    protected final static String ORIGINAL_PRICE = "originalPrice";
    protected final static String CURRENT_PRICE = "currentPrice";
    /**
     * Number of packages needed before the second group's layout is shown.
     */
    private int mGroupNum = 2;
    // Index of the group whose purchase resumes after a login-triggered refresh, -1 if none
    private static int flag = -1;
    /**
     * Created lazily in attachView with this card as its callback. Until then it is null, so
     * balance and pay callbacks that arrive earlier are dropped without posting a message.
     */
    private WeakReferenceHandler mHandler;

    private TextView tv_buy1;
    private TextView tv_buy2;

    /**
     * Latest balance from a balance query, filled in place by copyFrom. createDialog, doBuyBook
     * and the post-charge check all compare baseCount + bonusCount against the price.
     */
    private final VoucherState mUserBalance = new VoucherState();
    /**
     * Read and written only by showBuyProgress and cancelBuyProgress.
     */
    private ProgressDialog mBuyProgressDlg;

    private BookInfoType_3.BookClickListener listener1 = new BookInfoType_3.BookClickListener() {
        @Override
        public void onBookClick(long bookId, int position) {
            statItemClick("bid", String.valueOf(bookId), position + 3);
        }
    };

    public Buy_Rec3NBookCard(NativePage nativePage, String cardName) {
        super(nativePage, cardName);
    }

    /**
     * Replaces the item list only when the JSON has a non-empty "list". A missing or empty one
     * returns false and leaves any earlier items in place. A package is kept only if exactly three
     * of its books parsed. If none are kept, the method returns false.
     */
    @Override
    protected boolean parseData(JSONObject jsonObject) throws Exception {
        mTitle = jsonObject.optString("title");
        mPushName = jsonObject.optString("pushName");
        JSONArray jsonArray = jsonObject.optJSONArray("list");
        if (jsonArray != null && jsonArray.length() > 0) {
            if (getItemList() != null) {
                getItemList().clear();
            }
            for (int i = 0; i < jsonArray.length(); i++) {
                PackageItem item = new PackageItem();
                item.parseData(jsonArray.getJSONObject(i));
                // PackageItem reads at most the first three books and skips any that throw. For
                // example, a package whose second book is malformed ends with two books and is
                // dropped here.
                if (item.bookList.size() == 3) {
                    addItem(item);
                }
            }
            return getItemList().size() > 0;
        }
        return false;
    }

    @Override
    public int getResLayoutId() {
        return R.layout.buy_rec3nbooks_card_layout;
    }

    /**
     * Binds the first two packages, restores each button from login state and hasBuy, and resumes
     * a purchase that was pending across a login refresh. Statistics positions are 0–2 for group 0
     * books and 3–5 for group 1 books.
     */
    @Override
    public void attachView() {
        statColumnExposure();
        // The handler is kept across rebinds, so messages still posted to an earlier one reach
        // this card.
        if (mHandler == null) {
            mHandler = new WeakReferenceHandler(this);
        }
        CardTitle cardTitle = (CardTitle) ViewUtils.findView(getRootView(), R.id.title);
        cardTitle.setCardTitle(0, mTitle, mPushName, null);
        final RelativeLayout layout2 = (RelativeLayout) ViewUtils.findView(getRootView(), R.id.ll_body_layout2);
        List<BookItem> list = new ArrayList<BookItem>();
        if (getItemList().size() > 0) {
            list = ((PackageItem) getItemList().get(0)).bookList;
            BookList3HViewGroup itemViews1 = (BookList3HViewGroup) ViewUtils.findView(getRootView(), R.id.reccard_body_layout1);
            itemViews1.setBookInfo(list, false);
            itemViews1.setItemClickListener(new BookList3HViewGroup.BookItemClickListener() {
                @Override
                public void onItemClick(View v, BookItem item, int position) {
                    // A book with a positive jump id follows its jump target and records no click
                    // statistic. Other books open their detail page with the click statistic
                    // attached.
                    if (item.getJumpId() > 0) {
                        item.jumpTo(getEvnetListener());
                    } else {
                        item.setStatParams(statItemClick("bid", String.valueOf(item.getBookId()), position).encode());
                        item.openBookDetail(getEvnetListener());
                    }
                }
            });
            TextView tv_packet_name = (TextView) ViewUtils.findView(getRootView(), R.id.tv_packet_name1);
            tv_packet_name.setText(((PackageItem) getItemList().get(0)).title);
            TextView tv_original_price = (TextView) ViewUtils.findView(getRootView(), R.id.tv_original_price1);
            tv_original_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            tv_original_price.getPaint().setAntiAlias(true);
            // Prices arrive in integer hundredths and are shown as float division. For example,
            // originalPrice 1500 gives "15.0元/3本".
            tv_original_price.setText((float) ((PackageItem) getItemList().get(0)).originalPrice / 100 + "元/3本");
            TextView tv_current_price = (TextView) ViewUtils.findView(getRootView(), R.id.tv_current_price1);
            tv_current_price.setText((float) ((PackageItem) getItemList().get(0)).discountPrice / 100 + "元/3本");
            tv_buy1 = (TextView) ViewUtils.findView(getRootView(), R.id.tv_buy1);
            // Logged-out users always see an enabled button, because hasBuy is only meaningful for
            // a known user. A logged-in user who already bought sees a disabled button.
            if (LoginManager.isLoggedIn()) {
                if (((PackageItem) getItemList().get(0)).hasBuy == 1) {
                    changeButtonState(tv_buy1, false, "已抢购");
                } else {
                    changeButtonState(tv_buy1, true, "立即抢购");
                    // The user clicked group 0 while logged out, logged in, and the page was
                    // refreshed. The balance query reopens the buy dialog automatically, and the
                    // flag is cleared so later rebinds do not reopen it.
                    if (flag == 0) {
                        getUserBalance((PackageItem) getItemList().get(0));
                        flag = -1;
                    }
                }
            } else {
                changeButtonState(tv_buy1, true, "立即抢购");
            }
            // Reads the item list at click time, not at bind time, so it sees a list replaced by
            // parseData after binding.
            tv_buy1.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    exposureClickButton0();
                    goBuy((PackageItem) getItemList().get(0), 0);
                }
            });
        }
        // With only one package, the second group is hidden and tv_buy2 stays unset. handleMessage
        // only touches tv_buy2 for a package at index 1 or later.
        if (getItemList().size() >= mGroupNum) {
            list = ((PackageItem) getItemList().get(1)).bookList;
            BookList3HViewGroup itemViews = (BookList3HViewGroup) ViewUtils.findView(getRootView(), R.id.reccard_body_layout2);
            itemViews.setBookInfo(list, false);
            itemViews.setOnItemClickListener(new BookList3HViewGroup.BookItemClickListener() {
                @Override
                public void onItemClick(View v, BookItem item, int position) {
                    if (item.getJumpId() > 0) {
                        item.jumpTo(getEvnetListener());
                    } else {
                        // The +3 offset continues the numbering after group 0's three books.
                        item.setStatParams(statItemClick("bid", String.valueOf(item.getBookId()), position + 3).encode());
                        item.openBookDetail(getEvnetListener());
                    }
                }
            });
            TextView tv_packet_name = (TextView) ViewUtils.findView(getRootView(), R.id.tv_packet_name2);
            tv_packet_name.setText(((PackageItem) getItemList().get(1)).title);
            TextView tv_original_price = (TextView) ViewUtils.findView(getRootView(), R.id.tv_original_price2);
            tv_original_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            tv_original_price.getPaint().setAntiAlias(true);
            tv_original_price.setText((float) ((PackageItem) getItemList().get(1)).originalPrice / 100 + "元/3本");
            TextView tv_current_price = (TextView) ViewUtils.findView(getRootView(), R.id.tv_current_price2);
            tv_current_price.setText((float) ((PackageItem) getItemList().get(1)).discountPrice / 100 + "元/3本");
            tv_buy2 = (TextView) ViewUtils.findView(getRootView(), R.id.tv_buy2);
            if (LoginManager.isLoggedIn()) {
                if (((PackageItem) getItemList().get(1)).hasBuy == 1) {
                    changeButtonState(tv_buy2, false, "已抢购");
                } else {
                    changeButtonState(tv_buy2, true, "立即抢购");
                    if (flag == 1) {
                        getUserBalance((PackageItem) getItemList().get(1));
                        flag = -1;
                    }
                }
            } else {
                changeButtonState(tv_buy2, true, "立即抢购");
            }
            tv_buy2.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    exposureClickButton1();
                    goBuy((PackageItem) getItemList().get(1), 1);
                }
            });

            layout2.setVisibility(View.VISIBLE);
        } else {
            layout2.setVisibility(View.GONE);
        }
        exposure();
    }

    /**
     * A logged-in user goes straight to the balance query. Otherwise login is started on the host
     * activity, and only result code 1 triggers refresh(index). The purchase then resumes through
     * flag in the next attachView, not from this call.
     */
    private void goBuy(final PackageItem mData, final int index) {
        if (LoginManager.isLoggedIn()) {
            getUserBalance(mData);
        } else {
            LoginCallback loginCallback = new LoginCallback() {
                @Override
                public void onLoginResult(int resultCode) {
                    switch (resultCode) {
                        case 1:
                            refresh(index);
                            break;
                        default:
                            break;
                    }
                }
            };
            // The host activity must be a ReaderBaseActivity, or this cast throws.
            ReaderBaseActivity activity = (ReaderBaseActivity) getEvnetListener().getFromActivity();
            activity.setLoginNextTask(loginCallback);
            activity.startLogin();
        }
    }

    /**
     * true gives an enabled button with the normal background. false gives a disabled button with
     * the checked background. The text is set the same way in both cases.
     */
    private void changeButtonState(TextView buy_tv, boolean state, String text) {
        if (state) {
            buy_tv.setText(text);
            buy_tv.setEnabled(true);
            buy_tv.setBackgroundResource(R.drawable.limit_time_discount_buy_item_remind_btn_bg);
        } else {
            buy_tv.setText(text);
            buy_tv.setEnabled(false);
            buy_tv.setBackgroundResource(R.drawable.limit_time_discount_buy_item_remind_checked_btn_bg);
        }
    }

    /**
     * Runs every result posted to mHandler: 8000011 opens the buy dialog, 1218 is a successful
     * payment, 1219 a failed one, 10004 a failed balance query, and 400008 a balance refreshed
     * after a charge. It always returns false.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 8000011:
                Bundle mBundle = msg.getData();
                showDialog(606, mBundle);
                break;
            // Finds the package whose id matches the paid package, adds its three books to the
            // shelf, shows a toast and marks it bought. The inner break stops at the first match.
            // A package id that is not numeric text makes Integer.valueOf throw.
            case 1218: {
                PayResult payResult = (PayResult) msg.obj;
                JSAddToBookShelf jsAddToBookShelf = new JSAddToBookShelf(getEvnetListener().getFromActivity());
                for (int i = 0; i < getItemList().size(); i++) {
                    PackageItem item = (PackageItem) getItemList().get(i);
                    if (item.packageId == Integer.valueOf(payResult.getPackageId())) {
                        for (int j = 0; j < item.bookList.size(); j++) {
                            // Each book is added separately with empty callbacks, so shelf
                            // failures do not change the toast or the button.
                            jsAddToBookShelf.addByIdWithCallBack(String.valueOf(item.bookList.get(j).getBookId()), "false",
                                    new JSAddToBookShelf.AddToShelfCallback() {
                                        @Override
                                        public void onSuccess() {
                                        }

                                        @Override
                                        public void onFailed() {

                                        }
                                    });
                        }
                        ReaderToast.makeText(ReaderApplication.getApplicationImp(), "抢购成功，已加入书架", Toast.LENGTH_SHORT).show();
                        // Any matching index other than 0 updates tv_buy2 and item 1.
                        if (i == 0) {
                            changeButtonState(tv_buy1, false, "已抢购");
                            ((PackageItem) getItemList().get(0)).hasBuy = 1;
                        } else {
                            changeButtonState(tv_buy2, false, "已抢购");
                            ((PackageItem) getItemList().get(1)).hasBuy = 1;
                        }
                        break;
                    }
                }
                break;
            }
            // Result code -4 is handled like a completed purchase: the matching package's button
            // is disabled and hasBuy is set. Any other failure code only shows a toast.
            case 1219: {
                PayResult payResult = (PayResult) msg.obj;
                if (payResult.getResultCode() == -4) {
                    for (int i = 0; i < getItemList().size(); i++) {
                        if (((PackageItem) getItemList().get(i)).packageId == Integer.valueOf(payResult.getPackageId())) {
                            if (i == 0) {
                                changeButtonState(tv_buy1, false, "已抢购");
                                ((PackageItem) getItemList().get(0)).hasBuy = 1;
                            } else {
                                changeButtonState(tv_buy2, false, "已抢购");
                                ((PackageItem) getItemList().get(1)).hasBuy = 1;
                            }
                            break;
                        }
                    }
                } else {
                    ReaderToast.makeText(ReaderApplication.getApplicationImp(), ReaderApplication.getApplicationImp().getResources().getString(R.string.not_available), Toast.LENGTH_SHORT).show();
                }
            }
            break;
            case 10004: {
                ReaderToast.makeText(ReaderApplication.getApplicationImp(), ReaderApplication.getApplicationImp().getResources().getString(R.string.net_not_available), Toast.LENGTH_SHORT).show();
            }
            break;
            // Runs after a successful charge. The buy goes ahead only if the refreshed balance now
            // covers mPayVaule, the price set by the last dialog. If the balance is still short,
            // nothing happens and no message is shown.
            case 400008: {
                if (mUserBalance.baseCount + mUserBalance.bonusCount >= mPayVaule) {
                    // the switch's own mBundle (declared at 8000011), as a second one can't be declared here
                    mBundle = msg.getData();
                    doBuyBook(mBundle.getString("packetId"));
                }
            }
            break;
            default:
                break;
        }
        return false;
    }

    /**
     * Shows nothing when there is no event listener, no activity, or the activity is finishing, so
     * a late balance callback cannot show a dialog on a closing screen.
     */
    private void showDialog(int id, Bundle bundle) {
        if (getEvnetListener() != null && getEvnetListener().getFromActivity() != null && !getEvnetListener().getFromActivity().isFinishing()) {
            Dialog dialog = createDialog(id, bundle);
            dialog.show();
        }
    }

    /**
     * Builds the dialog from the bundle posted with message 8000011 and records the current price
     * in mPayVaule for doBuyBook and the post-charge check. Any exception is logged, and the
     * dialog is still returned without some of its setup.
     */
    private Dialog createDialog(int id, Bundle bundle) {
        final AlertDialog dialog = (AlertDialog) DialogFactory.create(getEvnetListener().getFromActivity(), id, null);
        try {
            // Bundle.getInt returns 0 for a missing key, so a bundle without these keys shows zero
            // prices and sets mPayVaule to 0.
            final int packetId = bundle.getInt(PACKET_ID);
            LayoutInflater inflater = LayoutInflater.from(getEvnetListener().getFromActivity());
            View buyView = inflater.inflate(R.layout.books_buy_view, null);
            TextView tv_packet_name = (TextView) buyView.findViewById(R.id.packet_name);
            tv_packet_name.setText(bundle.getString(PACKET_NAME));
            TextView tv_original_price = (TextView) buyView.findViewById(R.id.tv_origin_price);
            int originalPrice = bundle.getInt(ORIGINAL_PRICE);
            // Here the raw integer prices are shown with the 书币 unit, unlike the card, which
            // divides by 100.
            SpannableString spannableString = new SpannableString(originalPrice + "书币" + "/3本");
            StrikethroughSpan statusTimeSpan = new StrikethroughSpan();
            spannableString.setSpan(statusTimeSpan, 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv_original_price.setText(spannableString);
            TextView tv_current_price = (TextView) buyView.findViewById(R.id.tv_current_price);
            int currentPrice = bundle.getInt(CURRENT_PRICE);
            tv_current_price.setText(currentPrice + "书币" + "/3本");
            // Must be set before either button can be pressed, because doBuyBook and the 400008
            // check read this field rather than the bundle.
            mPayVaule = currentPrice;

            TextView tv_user_balance = (TextView) buyView.findViewById(R.id.tv_user_balance);
            dialog.setCanceledOnTouchOutside(true);
            String formatVoucherMessage = BalanceFormatter.format(mUserBalance.baseCount, mUserBalance.bonusCount, 0);
            tv_user_balance.setText(formatVoucherMessage);
            int balance = mUserBalance.baseCount + mUserBalance.bonusCount;
            dialog.setCustomView(buyView);
            dialog.setTitle("购买");
            // A negative balance or one that covers the price gets confirm and cancel buttons. A
            // shortfall gets a single button that starts a charge. For example, balance 300
            // against price 500 takes the charge path.
            if (balance < 0 || balance >= currentPrice) {
                dialog.setPositiveButton(R.string.alert_dialog_buy_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialog.safeDismiss();
                        doBuyBook("" + packetId);
                    }
                });
                dialog.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialog.safeDismiss();
                    }
                });
            } else {
                dialog.setPositiveButton(R.string.alert_dialog_buy_balance_insufficient, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialog.safeDismiss();
                        charge("" + packetId);
                    }
                });
                // -1 and -2 are the DialogInterface positive and negative button ids.
                dialog.setButtonBackground(-1, R.drawable.selector_orange_button);
            }
            dialog.setButtonBackground(-2, R.drawable.selector_white_button);
        } catch (Exception e) {
            Logger.e("Error", e.getMessage());
        }
        return dialog;
    }

    /**
     * Queries the balance for one package. On success it stores the balance, then posts the
     * package's name, prices and id so the dialog can be built from message 8000011. On failure it
     * posts 10004. The package id goes in as an int here, matching createDialog's getInt.
     */
    public void getUserBalance(final PackageItem mData) {
        QueryUserBalanceTask queryBalanceTask = new QueryUserBalanceTask(new QueryUserBalanceTask.QueryUserBalanceCallback() {
            @Override
            public void onSuccess(VoucherState mVoucher) {
                // The balance is copied before the message is posted, so createDialog sees the
                // fresh value when it builds the dialog.
                mUserBalance.copyFrom(mVoucher);
                if (mHandler != null) {
                    Message msg = mHandler.obtainMessage(8000011);
                    Bundle mBundle = new Bundle();
                    mBundle.putString(PACKET_NAME, mData.title);
                    mBundle.putInt(ORIGINAL_PRICE, mData.originalPrice);
                    mBundle.putInt(CURRENT_PRICE, mData.discountPrice);
                    mBundle.putInt(PACKET_ID, mData.packageId);
                    msg.setData(mBundle);
                    mHandler.sendMessage(msg);
                }
            }

            @Override
            public void onFailed() {
                if (mHandler != null) {
                    Message msg = mHandler.obtainMessage(10004);
                    mHandler.sendMessage(msg);
                }
            }
        }, "", 0);
        queryBalanceTask.setFailedType(0);
        TaskScheduler.getInstance().addTask(queryBalanceTask);
    }

    /**
     * Same query as getUserBalance, but the success message is 400008. It carries only the package
     * id, as a String, which the 400008 branch reads with getString.
     */
    public void getUserBalanceAfterChargeSuccess(final String packetId) {
        QueryUserBalanceTask queryBalanceTask = new QueryUserBalanceTask(new QueryUserBalanceTask.QueryUserBalanceCallback() {
            @Override
            public void onSuccess(VoucherState mVoucher) {
                mUserBalance.copyFrom(mVoucher);
                if (mHandler != null) {
                    Message msg = mHandler.obtainMessage(400008);
                    Bundle mBundle = new Bundle();
                    mBundle.putString(PACKET_ID, packetId);
                    msg.setData(mBundle);
                    mHandler.sendMessage(msg);
                }
            }

            @Override
            public void onFailed() {
                if (mHandler != null) {
                    Message msg = mHandler.obtainMessage(10004);
                    mHandler.sendMessage(msg);
                }
            }
        }, "", 0);
        queryBalanceTask.setFailedType(0);
        TaskScheduler.getInstance().addTask(queryBalanceTask);
    }

    /**
     * Starts a BuyTask only when the balance is positive and either the price is not positive or
     * the balance covers it. For example, balance 500 and price 400 buys. Balance 0 never buys,
     * even at price 0. The result comes back through onPaySuccess or onPayFailed.
     */
    private void doBuyBook(final String packetId) {
        int balance = mUserBalance.baseCount + mUserBalance.bonusCount;
        if (balance > 0 && (mPayVaule <= 0 || balance >= mPayVaule)) {
            BuyTask task = new BuyTask(getEvnetListener().getFromActivity(), packetId);
            task.setPayListener(this);
            task.start();
        }
    }

    /**
     * Price of the package in the most recently built dialog, in the same units as the balance. It
     * stays 0 until a dialog has been created.
     */
    int mPayVaule = 0;

    /**
     * Starts a charge of mPayVaule on the host activity and registers a listener there. Only
     * result code 1 leads to a fresh balance query and the 400008 buy recheck. The host must be a
     * NativeBookStoreTwoLevelActivity, or the casts throw.
     */
    public void charge(String packetId) {
        JSPay pay = new JSPay(getEvnetListener().getFromActivity());
        pay.startCharge((NativeBookStoreTwoLevelActivity) getEvnetListener().getFromActivity(), mPayVaule, "", 0);
        final String finalPacketId = packetId;
        ChargeListener chargeListener = new ChargeListener() {
            @Override
            public void onChargeResult(int resultCode) {
                switch (resultCode) {
                    case 1:
                        getUserBalanceAfterChargeSuccess(finalPacketId);
                        break;
                    default:
                        break;
                }
            }
        };
        final NativeBookStoreTwoLevelActivity activity = (NativeBookStoreTwoLevelActivity) getEvnetListener().getFromActivity();
        activity.setChargeListener(chargeListener);
    }

    /**
     * Called by BuyTask. It only posts the result, and handleMessage applies it to the views.
     */
    @Override
    public void onPaySuccess(PayResult payResult) {
        if (mHandler != null) {
            Message msg = mHandler.obtainMessage(1218);
            msg.obj = payResult;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Posts the failure for case 1219, where code -4 marks the package bought and other codes show
     * a toast.
     */
    @Override
    public void onPayFailed(PayResult payResult) {
        if (mHandler != null) {
            Message msg = mHandler.obtainMessage(1219);
            msg.obj = payResult;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Shows at most one progress dialog at a time, and a touch outside does not dismiss it.
     * Exceptions, for example from a finished activity, are printed and ignored.
     */
    private void showBuyProgress() {
        try {
            if (mBuyProgressDlg == null || !mBuyProgressDlg.isShowing()) {
                mBuyProgressDlg = ProgressDialog.show(getEvnetListener().getFromActivity(), "", "正在购买，请稍候...", true);
                mBuyProgressDlg.setCanceledOnTouchOutside(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only if a showing dialog was cancelled. Otherwise, or if an exception occurred,
     * it returns false.
     */
    private boolean cancelBuyProgress() {
        try {
            if (mBuyProgressDlg != null && mBuyProgressDlg.isShowing()) {
                mBuyProgressDlg.cancel();
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Triggers a reload of the current fragment after login and records which group was clicked.
     * flag is static so the card built by the reload can read it. The host activity and its
     * current fragment must be NativeBookStoreTwoLevelActivity and NativeCommonFragment, or the
     * casts throw.
     */
    private void refresh(int value) {
        NativeBookStoreTwoLevelActivity activity = (NativeBookStoreTwoLevelActivity) getEvnetListener().getFromActivity();
        // The "need_reload" mark is set only for NativePageFragmentforOther pages that have a page
        // and an enter bundle. The refresh below runs for every NativeCommonFragment.
        if (activity.getCurrentFragment() instanceof NativePageFragmentforOther) {
            NativeCommonFragment mCurFragment = (NativeCommonFragment) activity.getCurrentFragment();
            NativePage nativePageConfig = mCurFragment.mHoldPage;
            if (nativePageConfig != null && nativePageConfig.getEnterBundle() != null) {
                nativePageConfig.getEnterBundle().putBoolean("need_reload", true);
            }
        }
        NativeCommonFragment mCurFragment = (NativeCommonFragment) activity.getCurrentFragment();
        mCurFragment.refresh();
        flag = value;
    }

    /**
     * Reports exposure for each package's books and its buy button. The loop covers every item,
     * but only indexes 0 and 1 report, matching the two groups shown.
     */
    private void exposure() {
        if (getItemList() != null && getItemList().size() > 0) {
            for (int i = 0; i < getItemList().size(); i++) {
                if (i == 0)
                    exposure0(((PackageItem) getItemList().get(0)).bookList);
                if (i == 1)
                    exposure1(((PackageItem) getItemList().get(1)).bookList);
            }
        }
    }

    /**
     * Group 0 books report at positions 0–2, and its button reports as "jump" position 0.
     */
    private void exposure0(List<BookItem> bookItems) {
        for (int i = 0; i < bookItems.size(); i++) {
            String id = bookItems.get(i).getBookId() + "";
            statItemExposure("bid", String.valueOf(id), i);
        }
        exposureButton0();
    }

    /**
     * Group 1 books report at positions 3–5 so they do not overlap group 0. Its button reports as
     * "jump" position 1.
     */
    private void exposure1(List<BookItem> bookItems) {
        for (int i = 0; i < bookItems.size(); i++) {
            Map<String, String> extParam = new HashMap<>();
            statItemExposure("bid", String.valueOf(bookItems.get(i).getBookId()), i + 3);
        }
        exposureButton1();
    }

    private void exposureButton0() {
        statItemExposure("jump", null, 0);
    }

    private void exposureButton1() {
        statItemExposure("jump", null, 1);
    }

    /**
     * Clicks on the buy buttons are counted as "jump" at the same position as that button's
     * exposure.
     */
    private void exposureClickButton0() {
        statItemClick("jump", null, 0);
    }

    private void exposureClickButton1() {
        statItemClick("jump", null, 1);
    }

    /**
     * One bundle from the server: its prices are integers, hasBuy is 1 once bought, and bookList
     * holds up to three books.
     */
    private class PackageItem extends BaseItem {
        public int hasBuy;
        public int originalPrice;
        public int packageId;
        public int discountPrice;
        public String title;
        public String pushName;
        public List<BookItem> bookList = new ArrayList<>();

        /**
         * Missing fields default to 0 or an empty string. hasBuy is set to 1 after a successful or
         * -4 payment, so rebinding shows the button as bought.
         */
        @Override
        public void parseData(JSONObject jsonObject) {
            hasBuy = jsonObject.optInt("hasBuy", 0);
            originalPrice = jsonObject.optInt("originalPrice");
            packageId = jsonObject.optInt("packageId");
            discountPrice = jsonObject.optInt("discountPrice");
            title = jsonObject.optString("title");
            pushName = jsonObject.optString("pushName");
            JSONArray bookListItems = jsonObject.optJSONArray("list");
            // A list shorter than three adds no books. A longer one contributes only its first
            // three. A book that throws is skipped, which leaves fewer than three and drops the
            // package in the card's parseData.
            if (bookListItems != null && bookListItems.length() >= 3) {
                for (int i = 0; i < 3; i++) {
                    BookItem item = new BookItem();
                    try {
                        item.parseData(bookListItems.getJSONObject(i));
                        bookList.add(item);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Registered on the host activity by charge(). The result code it receives decides whether the
     * purchase is retried.
     */
    public interface ChargeListener {
        void onChargeResult(int resultCode);
    }
}
