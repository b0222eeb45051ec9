/*
 * Dispatches a fans-club task by action type. The three server tasks build a request URL from bid
 * and ctype and run only for a logged-in user; ticket tasks open the vote dialog, and anything
 * else opens the qurl. Server replies are handled on the main thread through sMain: success
 * updates the shared sign-in state, queues any earned medal and then calls back, while failure
 * shows a toast. Nothing is kept between calls apart from those shared stores.
 */
package com.qq.reader.module.sns.fansclub.task;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.qq.reader.ReaderApplication;
import com.qq.reader.appconfig.AppConfig2;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ProtocolTaskListener;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolTask;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.module.bookstore.qnative.listener.EventListener;
import com.qq.reader.module.medal.Medal;
import com.qq.reader.module.medal.MedalPopupDataManager;
import com.qq.reader.module.sns.fansclub.dialog.FansSignInManager;
import com.qq.reader.view.ReaderToast;

import org.json.JSONObject;

/**
 * Runs a fans-club task by its action type. Signing in, full attendance and taking the book's
 * medal go to the server (the user logs in first); on success the callback hears the action type
 * on the main thread, on failure the server's message shows. Ticket tasks open the vote dialog;
 * any other task opens its qurl.
 */
public class FansTaskManager {
    public interface TaskCallback {
        void onTaskFinished(String actionType);
    }

    /**
     * One main-looper handler serves all calls, so toasts, stores and callbacks always run on the
     * main thread.
     */
    private static final Handler sMain = new Handler(Looper.getMainLooper());

    public static void doTask(long bid, int ctype, final String actionType, String qurl, EventListener listener,
                              final TaskCallback callback) {
        // With no listener the activity stays null; it is still passed to the vote dialog and to
        // login, while the qurl branch needs it.
        Activity activity = listener == null ? null : listener.getFromActivity();
        String path = null;
        if ("signIn".equals(actionType)) {
            path = "fans/task/signIn";
        } else if ("fullattendence".equals(actionType)) {
            path = "fans/task/fullAttendance";
        } else if ("obtainBookMedal".equals(actionType)) {
            path = "fans/task/obtainMedal";
        } else if ("recommendTicket".equals(actionType)) {
            // Ticket tasks need no login or request here; the dialog takes over.
            JumpUtil.openVoteDialog(activity, bid, 1, 0, 0, null);
            return;
        } else if ("monthTicket".equals(actionType)) {
            JumpUtil.openVoteDialog(activity, bid, 2, 0, 0, null);
            return;
        }
        if (path == null) {
            // An unknown action with no qurl, or with no activity, does nothing.
            if (!TextUtils.isEmpty(qurl) && activity != null) {
                URLCenter.excuteURL(activity, qurl, null);
            }
            return;
        }
        // This call ends once login starts; nothing here runs the task after login.
        if (!LoginManager.isLoggedIn()) {
            LoginManager.startLogin(activity);
            return;
        }
        ReaderProtocolJSONTask task = new ReaderProtocolJSONTask(new ProtocolTaskListener() {
            @Override
            public void onConnectionRecieveData(ReaderProtocolTask t, String str, long time) {
                JSONObject ret;
                try {
                    // A reply that is not JSON becomes an empty object, which fails the code check
                    // below and shows the default message.
                    ret = new JSONObject(str);
                } catch (Exception e) {
                    ret = new JSONObject();
                }
                final JSONObject answer = ret;
                sMain.post(new Runnable() {
                    @Override
                    public void run() {
                        // Only code 0 counts; otherwise the server's msg is shown, or the default
                        // text when msg is empty.
                        if (answer.optInt("code", -1) != 0) {
                            showFailed(answer.optString("msg"));
                            return;
                        }
                        // The stored state changes only when the reply carries signInState, so
                        // other tasks leave it alone.
                        if (answer.has("signInState")) {
                            FansSignInManager.setSignInState(answer.optInt("signInState"));
                        }
                        JSONObject got = answer.optJSONObject("medal");
                        if (got != null) {
                            // the earned medal waits for the medal popup that the task's card opens
                            Medal medal = new Medal();
                            medal.setMedalId(got.optString("medalId"));
                            medal.setMedalName(got.optString("name"));
                            medal.setCreateTime(got.optLong("createTime"));
                            medal.setMedalIcon(got.optString("icon"));
                            medal.setRank(got.optInt("rank"));
                            medal.setMedalIntro(got.optString("intro"));
                            medal.setMedalText(got.optString("text"));
                            MedalPopupDataManager.getInstance().addMedal(medal);
                        }
                        // The callback hears only successes; failures end at the toast.
                        if (callback != null) {
                            callback.onTaskFinished(actionType);
                        }
                    }
                });
            }

            @Override
            public void onConnectionError(ReaderProtocolTask t, Exception e) {
                sMain.post(new Runnable() {
                    @Override
                    public void run() {
                        // Connection errors carry no server message, so the default text shows.
                        showFailed(null);
                    }
                });
            }
        });
        // bid and ctype are the only parameters; the action itself is in the path.
        task.setUrl(AppConfig2.BASE_URL + path + "?bid=" + bid + "&ctype=" + ctype);
        TaskScheduler.getInstance().addTask(task);
    }

    private static void showFailed(String msg) {
        // Toasts on the application context, so no activity is needed.
        ReaderToast.makeText(ReaderApplication.getApplicationImp(), TextUtils.isEmpty(msg) ? "网络异常，请稍后重试" : msg,
                Toast.LENGTH_SHORT).show();
    }
}
