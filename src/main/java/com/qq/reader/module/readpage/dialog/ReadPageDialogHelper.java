/*
 * Only static helpers: check runs when the reader's handler gets MSG_CHECK, and it schedules that
 * message again itself while either popup source is busy.
 */
package com.qq.reader.module.readpage.dialog;

import android.app.Activity;
import android.os.Handler;

import com.qq.reader.module.rookie.presenter.RookiePresenter;
import com.qq.reader.view.adv.PopupQueueManager;

/**
 * The popups of the read page (channel, login, new-user, medal and ad popups of
 * {@link PopupQueueManager}): the reader asks with message {@link #MSG_CHECK}; the first popup
 * that is due shows when none is on screen, else the reader is asked again a little later.
 */
public class ReadPageDialogHelper {
    public static final int MSG_CHECK = 1245;
    private static final long RETRY_DELAY = 3000L;

    public static void check(Handler handler, Activity activity) {
        // A finishing screen gets no popup and no retry.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (PopupQueueManager.getInstance().isBusy() || RookiePresenter.getInstance().isBusy()) {
            if (handler != null) {
                // Any pending check is removed first, so repeated busy checks leave one retry
                // queued, three seconds out, not a growing pile.
                handler.removeMessages(MSG_CHECK);
                handler.sendEmptyMessageDelayed(MSG_CHECK, RETRY_DELAY);
            }
            return;
        }
        PopupQueueManager.getInstance().show(activity);
    }
}
