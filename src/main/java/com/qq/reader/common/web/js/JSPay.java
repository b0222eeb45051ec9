/*
 * Opens two pay pages. startCharge builds the charge url from the amount, book and source, and
 * opens it with REQUEST_CHARGE as the request code. openVip goes through JumpUtil with the stored
 * activity.
 */
package com.qq.reader.common.web.js;

import android.app.Activity;

import com.qq.reader.appconfig.AppConfig2;
import com.qq.reader.common.qurl.JumpActivityParameter;
import com.qq.reader.common.utils.JumpUtil;

/**
 * The pay entry of the app's pages: charging the balance and opening the VIP month. Both are the
 * pay service's web pages; charging is started for a result (REQUEST_CHARGE), which tells the
 * screen whether the charge went through. The pay service is a stand-in here: it charges nothing.
 */
public class JSPay {
    /** The request code of the charge page; RESULT_OK means charged. */
    public static final int REQUEST_CHARGE = 20001;

    private final Activity mActivity;

    public JSPay(Activity activity) {
        mActivity = activity;
    }

    /** Opens the charge page for the amount (书币) the caller lacks; from tells who asked. */
    public void startCharge(Activity activity, int amount, String bookId, int from) {
        // The page opens from the activity passed in, not the one stored here.
        JumpActivityParameter param = new JumpActivityParameter();
        param.setRequestCode(REQUEST_CHARGE);
        // Example: amount 50, book "123" and from 2 append "charge.html?amount=50&bid=123&from=2"
        // to H5_SERVER_URL; the values are not URL-encoded.
        JumpUtil.openWebPage(activity, AppConfig2.H5_SERVER_URL + "charge.html?amount=" + amount
                + "&bid=" + bookId + "&from=" + from, param);
    }

    public void openVip() {
        JumpUtil.toOpenVip(mActivity);
    }
}
