/*
 * An immutable value handed from BuyTask to PayListener. Its result code decides success, and the
 * message is the server's text, empty when the reply had none or the connection failed.
 */
package com.qq.reader.cservice.buy.pay;

/**
 * The server's answer to a purchase: the package bought, its result code (0 bought, -4 bought
 * before, others refused) and the server's message.
 */
public class PayResult {
    private final String mPackageId;
    private final int mResultCode;
    private final String mMessage;

    public PayResult(String packageId, int resultCode, String message) {
        mPackageId = packageId;
        mResultCode = resultCode;
        mMessage = message;
    }

    public String getPackageId() {
        return mPackageId;
    }

    public int getResultCode() {
        return mResultCode;
    }

    public String getMessage() {
        return mMessage;
    }
}
