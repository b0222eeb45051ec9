package com.qq.reader.cservice.buy.pay;

import android.app.Activity;

import com.qq.reader.appconfig.AppConfig2;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ProtocolTaskListener;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolTask;

import org.json.JSONObject;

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
        ReaderProtocolJSONTask task = new ReaderProtocolJSONTask(new ProtocolTaskListener() {
            @Override
            public void onConnectionRecieveData(ReaderProtocolTask t, String json, long time) {
                int code;
                String msg;
                try {
                    JSONObject reply = new JSONObject(json);
                    code = reply.optInt("code", -1);
                    msg = reply.optString("msg");
                } catch (Exception e) {
                    code = -1;
                    msg = "";
                }
                PayResult result = new PayResult(mPackageId, code, msg);
                if (mListener == null) {
                    return;
                }
                if (code == 0) {
                    mListener.onPaySuccess(result);
                } else {
                    mListener.onPayFailed(result);
                }
            }

            @Override
            public void onConnectionError(ReaderProtocolTask t, Exception e) {
                if (mListener != null) {
                    mListener.onPayFailed(new PayResult(mPackageId, -1, String.valueOf(e)));
                }
            }
        }) {
            @Override
            public boolean isNeedLogin() {
                return true;
            }
        };
        task.setUrl(AppConfig2.BOOK_PACKAGE_BUY_URL + "packageId=" + mPackageId);
        TaskScheduler.getInstance().addTask(task);
    }
}
