/*
 * Buys a list of chapters in order, queuing each purchase on TaskScheduler only after the one
 * before it succeeded. buy(index) is the loop: a success moves on to the next index, the last
 * success reports onPaySuccess, and the first refusal reports failure and stops. Chapters bought
 * before a refusal stay bought and later ones are never tried.
 */
package com.qq.reader.cservice.buy.chapter;

import android.app.Activity;

import com.qq.reader.appconfig.AppConfig2;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.cservice.buy.BalanceBuyTask;
import com.qq.reader.cservice.onlineread.OnlineTag;

import java.util.ArrayList;
import java.util.List;

/**
 * Buys chapters of a server book from the user's balance, one after the other (the server takes
 * each chapter's price). The listener hears success once all are bought, or the first refusal.
 */
public class ChapterPurchaseTask {
    private final OnlineTag tag;
    private final List<Integer> chapterIds;
    private final int price;
    private final Activity activity;
    private ChapterPurchaseListener listener;

    public ChapterPurchaseTask(OnlineTag tag, List<Integer> chapterIds, int price, Activity activity) {
        this.tag = tag;
        // Copied so changes to the caller's list can't shift the indexes during the run.
        this.chapterIds = new ArrayList<>(chapterIds);
        this.price = price;
        this.activity = activity;
    }

    public void setListener(ChapterPurchaseListener listener) {
        this.listener = listener;
    }

    public void start() {
        buy(0);
    }

    private void buy(final int index) {
        // An empty list stops here at once, and the listener hears nothing.
        if (index >= chapterIds.size()) {
            return;
        }
        final int cid = chapterIds.get(index);
        TaskScheduler.getInstance().addTask(new BalanceBuyTask(AppConfig2.READ_CHAPTER_URL + "bid=" + tag.getBookId()
                + "&cid=" + cid + "&buy=1") {
            @Override
            protected void onResult(int code, String msg) {
                if (code == 0) {
                    // Example: ids [10, 11, 12]; 10 succeeds, 11 gets -2, so the listener hears
                    // onPayMessage and then onPayFailed for 11, and 12 is never tried.
                    if (index + 1 < chapterIds.size()) {
                        buy(index + 1);
                    } else if (listener != null) {
                        listener.onPaySuccess(new ChapterPayResult(tag.getBookId(), cid, 0, "购买成功"));
                    }
                    return;
                }
                // An empty server message is replaced by a default failure text.
                ChapterPayResult result = new ChapterPayResult(tag.getBookId(), cid, code,
                        msg.length() > 0 ? msg : "购买失败");
                if (listener != null) {
                    if (code == -2) {
                        listener.onPayMessage(result);
                    }
                    listener.onPayFailed(result);
                }
            }
        });
    }
}
