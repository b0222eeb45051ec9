/*
 * Shows a time-limited free book that users can reserve, with a live countdown to the end of the
 * free period. parseData builds a BookItem, whose own parse copies the end time into mEndTime, and
 * keeps the card only while that time is still ahead. attachView binds the title, cover, subtitle
 * and reservation count, sets the reserve button from the login state, and starts the countdown.
 * Tapping the button logs the user in first if needed, then sends a reservation task whose reply
 * leads to one of three UI outcomes, each posted to the activity's UI thread.
 */
package com.qq.reader.module.bookstore.secondpage.card;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.qq.reader.ReaderApplication;
import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptions;
import com.qq.reader.common.login.LoginCallback;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ProtocolTaskListener;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolTask;
import com.qq.reader.common.readertask.protocol.NewBookAppointmentTask;
import com.qq.reader.common.utils.ViewUtils;
import com.qq.reader.module.bookstore.qnative.card.SecondPageBaseCard;
import com.qq.reader.module.bookstore.qnative.item.BaseItem;
import com.qq.reader.module.bookstore.qnative.listener.DebouncedClickListener;
import com.qq.reader.module.bookstore.qnative.page.NativePage;
import com.qq.reader.view.ReaderToast;
import com.ixlefen.fangtang.R;

import org.json.JSONObject;

/**
 * 限免书籍预约卡片
 */
public class LimitFreeBookAppointmentCard extends SecondPageBaseCard {
    /**
     * 倒计时hour
     */
    private TextView mCountDownHour;
    /**
     * 倒计时minute
     */
    private TextView mCountDownMin;
    /**
     * 倒计时sec
     */
    private TextView mCountDownSec;
    /**
     * 倒计时布局
     */
    private View mCountDownll;

    /**
     * Zero-padded hour, minute and second texts written by formatLongToTimeStr and read right
     * after it by the countdown handler.
     */
    private String mHourString;
    private String mMinString;
    private String mSecString;

    /**
     * 限免结束时间
     */
    private long mEndTime;

    /**
     * Set by parseData; attachView does nothing while it is null.
     */
    private BookItem bookItem;
    /**
     * Main-looper handler that drives the countdown; it is created once and reused by later
     * startCountDown calls.
     */
    private Handler handler;

    @Override
    public int getResLayoutId() {
        return R.layout.limit_free_book_appointment_card_layout;
    }

    public LimitFreeBookAppointmentCard(NativePage nativePage, String cardRootId) {
        super(nativePage, cardRootId);
    }

    @Override
    protected boolean parseData(JSONObject json) throws Exception {
        super.parseData(json);
        if (json != null) {
            bookItem = new BookItem();
            bookItem.parseData(json);
            // This check relies on BookItem.parseData having just set mEndTime. An end time that
            // has already passed makes the card reject its data.
            if (System.currentTimeMillis() < mEndTime) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void attachView() {
        if (bookItem != null) {
            mCountDownHour = ViewUtils.findView(getRootView(), R.id.feed_countdown_hour);
            mCountDownMin = ViewUtils.findView(getRootView(), R.id.feed_countdown_minute);
            mCountDownSec = ViewUtils.findView(getRootView(), R.id.feed_countdown_second);
            mCountDownll = ViewUtils.findView(getRootView(), R.id.limit_free_countdown_ll);

            TextView cardTitle = ViewUtils.findView(getRootView(), R.id.cardtitle_title);
            cardTitle.setText(bookItem.title);
            final TextView appointmentNum = ViewUtils.findView(getRootView(), R.id.limit_book_appointment_num);

            // A count of 0 hides the label but keeps its space, because INVISIBLE is used rather
            // than GONE.
            if (bookItem.reservationCount != 0) {
                appointmentNum.setText("已有" + bookItem.reservationCount + "人预约");
                appointmentNum.setVisibility(View.VISIBLE);
            } else {
                appointmentNum.setVisibility(View.INVISIBLE);
            }

            ImageView bookCover = ViewUtils.findView(getRootView(), R.id.img_book_cover);
            ImageLoader.getInstance(getEvnetListener().getFromActivity()).displayImage(bookItem.cover, bookCover, ImageOptions.getInstance().getDefaultOptions());
            TextView mTxtPushName = ViewUtils.findView(getRootView(), R.id.tv_desc);
            mTxtPushName.setText(bookItem.pushName);//副标题

            final TextView orderView = ViewUtils.findView(getRootView(), R.id.tv_order);//预约btn
            // Logged-out users always see an active 预约 button, whatever isReservation holds.
            if (LoginManager.isLoggedIn()) {
                if (bookItem.isReservation == 1) {
                    changeButtoState(orderView, false, "已预约");
                } else {
                    changeButtoState(orderView, true, "预约");
                }
            } else {
                changeButtoState(orderView, true, "预约");
            }

            orderView.setOnClickListener(new DebouncedClickListener() {//点击动作
                @Override
                public void onDebouncedClick(View v) {
                    // The click stat is sent before the login check, so it also counts taps that
                    // lead to the login screen.
                    exposureClick();
                    if (LoginManager.isLoggedIn()) {
                        goOrder(orderView, appointmentNum);
                    } else {
                        LoginCallback callback = new LoginCallback() {
                            @Override
                            public void onLoginResult(int code) {
                                // Only result code 1 continues to the reservation; any other
                                // result leaves the button as it was.
                                switch (code) {
                                    case 1: {
                                        goOrder(orderView, appointmentNum);
                                        break;
                                    }
                                    default:
                                        break;
                                }
                            }
                        };
                        // The cast requires the hosting activity to be a ReaderBaseActivity for
                        // the login hand-off.
                        ReaderBaseActivity activity = (ReaderBaseActivity) getEvnetListener().getFromActivity();
                        activity.setLoginNextTask(callback);
                        activity.startLogin();
                    }
                }
            });
            // startCountDown returns early if any time view is null, so it has to run after the
            // lookups above.
            startCountDown();
            statColumnExposure();
            exposure(bookItem.bid + "");
        }
    }

    /**
     * The runnable is dropped silently when the listener or its activity is missing, and then no
     * UI change happens.
     */
    private void runOnMainThread(Runnable runnable) {
        if (getEvnetListener() != null && getEvnetListener().getFromActivity() != null) {
            getEvnetListener().getFromActivity().runOnUiThread(runnable);
        }
    }

    /**
     * 预约成功
     */
    private void hasBookToOrder(final TextView orderView, final TextView appointmentNum) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                ReaderToast.makeText(ReaderApplication.getApplicationImp(),
                        ReaderApplication.getApplicationImp().getResources().getString(R.string.limit_free_book_appointment_order_tip), Toast.LENGTH_SHORT).show();
                changeButtoState(orderView, false, "已预约");

                // The local state is updated instead of being reparsed; for example, a count of 12
                // becomes 13 and the label shows it at once.
                bookItem.isReservation = 1;
                bookItem.reservationCount = bookItem.reservationCount + 1;
                appointmentNum.setText("已有" + bookItem.reservationCount + "人预约");
                appointmentNum.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * 已预约
     */
    private void hadBookToOrder(final TextView orderView) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                changeButtoState(orderView, false, "已预约");
                // Only the flag changes here; the reservation count keeps its value.
                bookItem.isReservation = 1;
            }
        });
    }

    /**
     * 预约失败
     */
    private void anyFailed(final TextView orderView) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                ReaderToast.makeText(ReaderApplication.getApplicationImp(),
                        ReaderApplication.getApplicationImp().getResources().getString(R.string.author_edit_fenda_server_error), Toast.LENGTH_SHORT).show();
                changeButtoState(orderView, true, "预约");
            }
        });
    }


    /**
     * 改变按钮状态
     */
    private void changeButtoState(TextView view, boolean isClickable, String str) {
        // Enabled buttons use the normal background. Disabled ones use the checked background and
        // take no taps.
        if (isClickable) {
            view.setText(str);
            view.setEnabled(true);
            view.setBackgroundResource(R.drawable.limit_time_discount_buy_item_remind_btn_bg);
        } else {
            view.setText(str);
            view.setEnabled(false);
            view.setBackgroundResource(R.drawable.limit_time_discount_buy_item_remind_checked_btn_bg);
        }
    }


    private void goOrder(final TextView orderView, final TextView appointmentNum) {
        // The reservation id is sent as a string, and the task is queued on the shared
        // TaskScheduler at the end of this method.
        NewBookAppointmentTask task = new NewBookAppointmentTask(String.valueOf(bookItem.reservationId), new ProtocolTaskListener() {
            @Override
            public void onConnectionRecieveData(ReaderProtocolTask task, String netData, long cost) {
                try {
                    JSONObject json = new JSONObject(netData);
                    int code = json.optInt("code", -1);
                    String msg = json.optString("msg");
                    // Code 0 means a new reservation. A msg equal to 已预约 means the book is already
                    // reserved. Anything else shows a server error toast and re-enables the
                    // button.
                    if (code == 0) {
                        hasBookToOrder(orderView, appointmentNum);
                    } else if (msg.equals("已预约")) {
                        hadBookToOrder(orderView);
                    } else {
                        anyFailed(orderView);
                    }
                } catch (Exception e) {
                    // A reply that is not valid JSON is only logged, so the button keeps its
                    // current state.
                    Logger.e("Error", e.getMessage());
                }
            }

            @Override
            public void onConnectionError(ReaderProtocolTask task, Exception ex) {
                // A network failure shows a no-network toast and leaves the button clickable.
                runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        ReaderToast.makeText(ReaderApplication.getApplicationImp(),
                                ReaderApplication.getApplicationImp().getResources().getString(R.string.net_not_available), Toast.LENGTH_SHORT).show();
                        changeButtoState(orderView, true, "预约");
                    }
                });
            }
        });
        TaskScheduler.getInstance().addTask(task);
    }


    /**
     * 开始倒计时
     */
    public void startCountDown() {
        if (mCountDownHour == null || mCountDownMin == null || mCountDownSec == null) {
            return;
        }
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    // Each message carries the seconds still left. A nonzero value is shown, and a
                    // new message with one second less is posted a second later. The loop stops at
                    // 0, and the countdown row is then hidden.
                    long expandTime = msg.getData().getLong("time");
                    if (expandTime != 0) {
                        formatLongToTimeStr(expandTime);
                        mCountDownHour.setText(mHourString);
                        mCountDownMin.setText(mMinString);
                        mCountDownSec.setText(mSecString);
                        Message newMsg = Message.obtain();
                        Bundle data = new Bundle();
                        data.putLong("time", expandTime - 1);
                        newMsg.setData(data);
                        handler.sendMessageDelayed(newMsg, 1000);
                    } else if (expandTime == 0) {
                        if (mCountDownll != null) {
                            mCountDownll.setVisibility(View.GONE);
                        }
                    }
                }
            };
        }

        if (handler != null) {//刷新的时候重置handler
            // Clears ticks queued by an earlier call, so attaching the card again does not run two
            // countdowns on the same views.
            handler.removeCallbacksAndMessages(null);
        }
        Message msg = Message.obtain();
        long time = System.currentTimeMillis();
        long countDownTimeRest = mEndTime - time;
        // Less than one second left counts as finished: the row is hidden and no tick is posted.
        if (countDownTimeRest < 1000) {
            if (mCountDownll != null) {
                mCountDownll.setVisibility(View.GONE);
            }
        } else {
            if (mCountDownll != null) {
                mCountDownll.setVisibility(View.VISIBLE);
            }
            Bundle data = new Bundle();
            // Milliseconds are truncated to whole seconds; for example, 3,725,400 ms left gives
            // 3725.
            data.putLong("time", countDownTimeRest / 1000);
            msg.setData(data);
            handler.sendMessageDelayed(msg, 0);
        }
    }

    /**
     * Splits seconds into two-digit fields. For example, 3725 gives 62 minutes and 5 seconds, then
     * 1 hour and 2 minutes, shown as 01, 02 and 05. Hours are not wrapped at 24, so 100 hours
     * shows as 100.
     */
    private void formatLongToTimeStr(long second) {
        long minute = 0;
        long hour = 0;
        if (second >= 60) {
            minute = second / 60;
            second = second % 60;
        }
        if (minute >= 60) {
            hour = minute / 60;
            minute = minute % 60;
        }

        if (hour < 10) {
            mHourString = "0" + hour;
        } else {
            mHourString = "" + hour;
        }

        if (minute < 10) {
            mMinString = "0" + minute;
        } else {
            mMinString = "" + minute;
        }

        if (second < 10) {
            mSecString = "0" + second;
        } else {
            mSecString = "" + second;
        }
    }


    private void setTextBold(TextView textView) {
        if (textView != null) {
            textView.getPaint().setFakeBoldText(true);
        }
    }


    /**
     * An inner, non-static class, so its parse can write the enclosing card's mEndTime.
     */
    private class BookItem extends BaseItem {

        /**
         * cover
         */
        public String cover;
        /**
         * 限免结束时间
         */
        public long endTime;
        /**
         * 预约人数
         */
        public int reservationCount;
        /**
         * bid
         */
        public long bid;
        /**
         * 限免开始时间
         */
        public String startTime;
        /**
         * 限免qUrl
         */
        public String qUrl;
        /**
         * 是否被预约，如果isReservation==1 就是已预约，否则是普通状态
         */
        public int isReservation;
        /**
         * 标题
         */
        public String title;
        /**
         * 副标题
         */
        public String pushName;
        /**
         * 预约id
         */
        public int reservationId;

        @Override
        public void parseData(JSONObject json) {
            if (json != null) {
                cover = json.optString("cover");
                // endTime is compared with System.currentTimeMillis, so it is taken as epoch
                // milliseconds.
                endTime = json.optLong("endTime");
                // The reservation count is read from the key Number and defaults to 0.
                reservationCount = json.optInt("Number", 0);
                startTime = json.optString("startTime");
                qUrl = json.optString("qurl");
                isReservation = json.optInt("isReservation", 0);
                bid = json.optLong("bid");
                title = json.optString("title");
                pushName = json.optString("pushName");
                reservationId = json.optInt("reservationId");

                mEndTime = endTime;
            }
        }
    }

    /**
     * Reports the book id and the jump item, both at position -1.
     */
    private void exposure(String bid) {
        statItemExposure("bid", bid, -1);
        statItemExposure("jump", null, -1);
    }

    private void exposureClick() {
        statItemClick("jump", null, -1);
    }
}
