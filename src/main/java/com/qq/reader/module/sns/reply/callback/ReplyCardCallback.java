/*
 * Lets the screen find each card by reply id and copy another card's agree state or data into it.
 */
package com.qq.reader.module.sns.reply.callback;

/**
 * A reply card as its screen keeps the copies of one reply (hot list, top, list) in step: redraw,
 * take another copy's agree state, save its data, and the reply it shows.
 */
public interface ReplyCardCallback {
    void refresh();

    void refreshAgreeView(int agreeCount, int agreeStatus);

    void resaveData();

    String replyId();
}
