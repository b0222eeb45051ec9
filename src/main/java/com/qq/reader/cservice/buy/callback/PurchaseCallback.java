/*
 * Declares the two outcomes of a whole-book purchase, each carrying the PurchaseResult that
 * describes it.
 */
package com.qq.reader.cservice.buy.callback;

import com.qq.reader.cservice.buy.task.PurchaseResult;

/** Hears how a whole-book purchase ended; both come on the task's worker thread. */
public interface PurchaseCallback {
    void onBuyCompleted(PurchaseResult result);

    void onBuyFailed(PurchaseResult result);
}
