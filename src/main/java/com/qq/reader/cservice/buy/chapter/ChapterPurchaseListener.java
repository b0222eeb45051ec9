/*
 * ChapterPurchaseTask reports each refusal here; a short balance brings onPayMessage first, then
 * onPayFailed with the same result.
 */
package com.qq.reader.cservice.buy.chapter;

/** Hears how a {@link ChapterPurchaseTask} ended, on the task's worker thread. */
public interface ChapterPurchaseListener {
    void onPaySuccess(ChapterPayResult result);

    void onPayFailed(ChapterPayResult result);

    /** The purchase waits on the user (the balance falls short); the result says why. */
    void onPayMessage(ChapterPayResult result);
}
