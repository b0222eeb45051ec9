/*
 * Sends a follow or unfollow request as a queued protocol task and reports the outcome on the main
 * thread. changeFollowState picks the task from isFocus. The listener counts only a code of 0 as
 * success. report then posts a toast on failure and hands the resulting state to the callback.
 */
package com.qq.reader.module.usercenter.follow;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ProtocolTaskListener;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolTask;
import com.qq.reader.common.readertask.protocol.FocusBookListCreatorTask;
import com.qq.reader.common.readertask.protocol.UnFocusBookListCreatorTask;
import com.qq.reader.view.ReaderToast;

import org.json.JSONObject;

/**
 * Follows and unfollows users and authors. The callback hears the new follow state on the main
 * thread: 1 followed, 0 not followed; on a failure the state handed in.
 */
public class FollowManager {
    public interface FollowCallback {
        void onStateChanged(int state);
    }

    /**
     * Created lazily, under the class lock that getInstance holds.
     */
    private static FollowManager sInstance;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public static synchronized FollowManager getInstance() {
        if (sInstance == null) {
            sInstance = new FollowManager();
        }
        return sInstance;
    }

    /**
     * Turns the follow of id (type 1 a user, 2 an author) around: isFocus says it is followed now.
     * from tells which screen asked.
     */
    public void changeFollowState(final Activity activity, int type, String id, String extra, final boolean isFocus,
                                  int from, final FollowCallback callback) {
        ProtocolTaskListener listener = new ProtocolTaskListener() {
            @Override
            public void onConnectionRecieveData(ReaderProtocolTask t, String json, long time) {
                boolean ok;
                try {
                    // Any code other than 0, and any reply that cannot be parsed, count as
                    // failure.
                    ok = new JSONObject(json).optInt("code", -1) == 0;
                } catch (Exception e) {
                    ok = false;
                }
                report(activity, callback, ok, isFocus);
            }

            @Override
            public void onConnectionError(ReaderProtocolTask t, Exception e) {
                report(activity, callback, false, isFocus);
            }
        };
        // isFocus means the target is followed now, so true sends the unfollow task and false
        // sends the follow task.
        ReaderProtocolJSONTask task = isFocus ? new UnFocusBookListCreatorTask(listener, id)
                : new FocusBookListCreatorTask(listener, id);
        TaskScheduler.getInstance().addTask(task);
    }

    private void report(final Activity activity, final FollowCallback callback, final boolean ok,
                        final boolean wasFocus) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The failure toast needs an activity; without one, only the callback hears of the
                // failure.
                if (!ok && activity != null) {
                    ReaderToast.makeText(activity, "操作失败，请稍后再试", android.widget.Toast.LENGTH_SHORT).show();
                }
                if (callback != null) {
                    // The state flips only on success. Followed and ok gives 0, followed and
                    // failed stays 1, and not followed and ok gives 1.
                    callback.onStateChanged(ok != wasFocus ? 1 : 0);
                }
            }
        });
    }
}
