/*
 * BuyTask calls exactly one of these, depending on whether the code is 0.
 */
package com.qq.reader.cservice.buy.pay;

/** Hears how a {@link BuyTask} ended (called on the task's thread). */
public interface PayListener {
    void onPaySuccess(PayResult payResult);

    void onPayFailed(PayResult payResult);
}
