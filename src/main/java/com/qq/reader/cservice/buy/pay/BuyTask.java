/*
 * Sends one package purchase through BalanceBuyTask and hands the outcome to a PayListener as a
 * PayResult. start queues the request on TaskScheduler and returns at once. The listener is read
 * only when the reply comes, so it can be set after start, and with none set the result is
 * dropped.
 */
package com.qq.reader.cservice.buy.pay;

import android.app.Activity;

import com.qq.reader.appconfig.AppConfig2;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.cservice.buy.BalanceBuyTask;

/**
 * Buys a book package with the user's balance: the server takes the price from the balance and
 * answers code 0, or refuses (code -4 when the package was bought before). The listener hears the
 * result; a failed connection counts as refused (code -1).
 */
public class BuyTask {
    private final Activity mActivity;
    private final String mPackageId;
    private PayListener mListener;

    public BuyTask(Activity activity, String packageId) {
        mActivity = activity;
        mPackageId = packageId;
    }

    public void setPayListener(PayListener listener) {
        mListener = listener;
    }

    public void start() {
        TaskScheduler.getInstance().addTask(new BalanceBuyTask(AppConfig2.BOOK_PACKAGE_BUY_URL + "packageId=" + mPackageId) {
            @Override
            protected void onResult(int code, String msg) {
                // Built for every outcome, so the listener gets the server's code and message
                // either way.
                PayResult result = new PayResult(mPackageId, code, msg);
                if (BuyTask.this.mListener == null) {
                    return;
                }
                // Only 0 counts as success; -4, bought before, goes to onPayFailed like any other
                // refusal.
                if (code == 0) {
                    BuyTask.this.mListener.onPaySuccess(result);
                } else {
                    BuyTask.this.mListener.onPayFailed(result);
                }
            }
        });
    }
}
