/*
 * Builds a JSON protocol request to the buy URL with the book id appended, hands it to the shared
 * TaskScheduler and turns the reply into a PurchaseResult for the callback. Call setType and
 * setCallback before start(): both fields are read only when the reply arrives, and the type comes
 * back as the result's status. Every outcome goes through deliver (a parsed reply) or through
 * onConnectionError (no reply, bad JSON, or an exception while delivering).
 */
package com.qq.reader.cservice.buy.task;

import android.content.Context;

import com.qq.reader.appconfig.AppConfig2;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ProtocolTaskListener;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolTask;
import com.qq.reader.cservice.buy.callback.PurchaseCallback;

import org.json.JSONObject;

/**
 * Buys a whole book from the user's balance through the server's billing side and tells the
 * callback: completed when the server sold it, failed otherwise (the balance falls short, the login
 * is not accepted, or the request failed).
 */
public class PurchaseTask {
    private Context context;
    private String bookId;
    private int type;
    private PurchaseCallback callback;

    public PurchaseTask() {
    }

    public PurchaseTask(Context context, String bookId) {
        this.context = context;
        this.bookId = bookId;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setCallback(PurchaseCallback callback) {
        this.callback = callback;
    }

    /**
     * Each call schedules a new request with its own listener.
     */
    public void start() {
        ReaderProtocolJSONTask task = new ReaderProtocolJSONTask(new ProtocolTaskListener() {
            @Override
            public void onConnectionRecieveData(ReaderProtocolTask t, String json, long time) {
                // Parsing and delivery share one try, so bad JSON, or any exception raised while
                // delivering, is reported as a generic failure through onConnectionError.
                try {
                    deliver(new JSONObject(json));
                } catch (Exception e) {
                    onConnectionError(t, e);
                }
            }

            @Override
            public void onConnectionError(ReaderProtocolTask t, Exception e) {
                // With no callback the outcome is dropped; price and balance are 0 because no
                // reply was read.
                if (callback != null) {
                    callback.onBuyFailed(new PurchaseResult(bookId, type, PurchaseResult.ERROR_OTHER,
                            "购买失败", "", 0, 0));
                }
            }
        }) {
            {
                // Instance initializer of the anonymous subclass: it runs after the superclass
                // constructor, so this URL replaces any URL that constructor set.
                mUrl = AppConfig2.BUY_BOOK_URL + bookId;
            }
        };
        TaskScheduler.getInstance().addTask(task);
    }

    private void deliver(JSONObject reply) {
        // A reply without a code reads as -100, which falls through to ERROR_OTHER.
        int code = reply.optInt("code", -100);
        if (callback == null) {
            return;
        }
        if (code == 0) {
            callback.onBuyCompleted(new PurchaseResult(bookId, type, PurchaseResult.ERROR_NONE, "购买成功",
                    reply.optString("purchaseInfo"), reply.optInt("price"), reply.optInt("balance")));
            return;
        }
        // Server codes map to the app's codes: -2 to ERROR_BALANCE (-6), -1 to ERROR_LOGIN (-2),
        // and anything else, e.g. 5 or the missing -100, to ERROR_OTHER (-1).
        int error = code == -2 ? PurchaseResult.ERROR_BALANCE
                : code == -1 ? PurchaseResult.ERROR_LOGIN : PurchaseResult.ERROR_OTHER;
        // A failure keeps the server's message when there is one; price and balance are passed on
        // too, and are 0 when missing.
        callback.onBuyFailed(new PurchaseResult(bookId, type, error, reply.optString("msg", "购买失败"), "",
                reply.optInt("price"), reply.optInt("balance")));
    }
}
