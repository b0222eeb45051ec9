/*
 * Checks a gift request bundle, sends one server request to the exchange or use endpoint, and
 * turns the reply's code into a listener call posted to the main thread. The listener is read only
 * when the posted call runs, and release both clears it and drops calls still queued. A request
 * already sent still finishes, but its result then finds no listener.
 */
package com.qq.reader.module.sns.fansclub.exchange;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.qq.reader.appconfig.AppConfig2;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ProtocolTaskListener;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolTask;

import org.json.JSONObject;

/**
 * Exchanges a fans-club gift for fans value, or puts an exchanged gift to use, as a gift screen's
 * bundle asks (FANS_GIFT_EXCHANGE_EVENT_TYPE with the gift id and book id). The result reaches the
 * listener on the main thread; after {@link #release()} nothing does.
 */
public class FansGiftExchanger {
    public static final String EVENT_TYPE = "FANS_GIFT_EXCHANGE_EVENT_TYPE";
    public static final String EVENT_EXCHANGE = "FANS_GIFT_EXCHANGE_EVENT_EXCHANGE";
    public static final String EVENT_USE = "FANS_GIFT_EXCHANGE_EVENT_USE";
    public static final String PARAM_GIFT_ID = "FANS_GIFT_EXCHANGE_EVENT_PARAM_GIFT_ID";
    public static final String PARAM_GIFT_BID = "FANS_GIFT_EXCHANGE_EVENT_PARAM_GIFT_BID";

    public interface FansGiftExchangeListener {
        void onExchangeSuccess();

        /** index: the book of the gift; errorCode -20: not enough fans value. */
        void onExchangeFailed(String index, int errorCode);

        void onExchangeCancel();

        void onUseSuccess();

        void onUseFailed(String giftId, int retCode);
    }

    /**
     * Posts every result to the main looper so listeners can touch views.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Volatile so a change made on one thread is seen by the posted result.
     */
    private volatile FansGiftExchangeListener mListener;

    public void setListener(FansGiftExchangeListener listener) {
        mListener = listener;
    }

    public void release() {
        mListener = null;
        mHandler.removeCallbacksAndMessages(null);
    }

    public void exchange(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        final String type = bundle.getString(EVENT_TYPE);
        final String giftId = bundle.getString(PARAM_GIFT_ID);
        final String bid = bundle.getString(PARAM_GIFT_BID);
        final boolean use = EVENT_USE.equals(type);
        // Stops unless the type is exchange or use and a gift id is present; a missing bid only
        // yields an empty bid parameter.
        if (!use && !EVENT_EXCHANGE.equals(type) || TextUtils.isEmpty(giftId)) {
            return;
        }
        ReaderProtocolJSONTask task = new ReaderProtocolJSONTask(new ProtocolTaskListener() {
            @Override
            public void onConnectionRecieveData(ReaderProtocolTask t, String json, long time) {
                int code;
                try {
                    // A reply that is not JSON, or lacks code, counts as -1, the same as a network
                    // error.
                    code = new JSONObject(json).optInt("code", -1);
                } catch (Exception e) {
                    code = -1;
                }
                deliver(use, code, giftId, bid);
            }

            @Override
            public void onConnectionError(ReaderProtocolTask t, Exception e) {
                deliver(use, -1, giftId, bid);
            }
        });
        // The use flag picks both the endpoint and which pair of callbacks deliver calls.
        task.setUrl(AppConfig2.SERVER_URL + (use ? "fans/gift/use" : "fans/gift/exchange")
                + "?bid=" + (bid == null ? "" : bid) + "&giftId=" + giftId);
        TaskScheduler.getInstance().addTask(task);
    }

    private void deliver(final boolean use, final int code, final String giftId, final String bid) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Read once at run time, so a release before this runs drops the result.
                FansGiftExchangeListener listener = mListener;
                if (listener == null) {
                    return;
                }
                if (use) {
                    // Only code 0 is success; every other code, the network's -1 included, goes to
                    // the failure callback as is.
                    if (code == 0) {
                        listener.onUseSuccess();
                    } else {
                        listener.onUseFailed(giftId, code);
                    }
                } else if (code == 0) {
                    listener.onExchangeSuccess();
                } else {
                    // Exchange failures report the bid, not the gift id, as the index.
                    listener.onExchangeFailed(bid, code);
                }
            }
        });
    }
}
