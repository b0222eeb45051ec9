/*
 * Callbacks for the three outcomes of a charge: success, failure and cancel.
 */
package com.qq.reader.common.charge;

/** What a screen does after the charge page it opened (JSPay.startCharge) comes back. */
public interface ChargeListener {
    void onSuccess();

    void onFail();

    void onCancel();
}
