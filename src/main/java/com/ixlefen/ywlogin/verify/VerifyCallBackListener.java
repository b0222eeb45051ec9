/*
 * Declares the three ways a check can end; only onSucc carries data, the ticket and the code.
 */
package com.ixlefen.ywlogin.verify;

/** How a captcha or SMS check ended: passed (with its ticket and code), failed or cancelled. */
public interface VerifyCallBackListener {
    void onSucc(String sig, String code);

    void onFail();

    void cancel();
}
