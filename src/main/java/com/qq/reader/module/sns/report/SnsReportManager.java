/*
 * Sends a report of a community item as a queued protocol task and shows how it went as a toast.
 * The overload taking type, id and bid packs them into a Bundle and hands it to the Bundle
 * overload. That overload schedules a ReportBaseTask whose listener reads the reply's code. The
 * toast is posted through a main-looper Handler, so it is shown on the UI thread whatever thread
 * the listener runs on.
 */
package com.qq.reader.module.sns.report;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ProtocolTaskListener;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolTask;
import com.qq.reader.common.readertask.protocol.ReportBaseTask;
import com.qq.reader.view.ReaderToast;

import org.json.JSONObject;

/**
 * Reports a comment or a reply of the community to the server and tells the user how it went.
 * type 5 is a chapter comment, 6 a chapter reply (by id, in book bid).
 */
public class SnsReportManager {
    /**
     * An eager singleton, so every caller shares the one main-thread handler.
     */
    private static final SnsReportManager INSTANCE = new SnsReportManager();
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public static SnsReportManager getInstance() {
        return INSTANCE;
    }

    public void report(Activity activity, int type, String id, long bid) {
        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putString("id", id);
        args.putLong("bid", bid);
        report(activity, args);
    }

    /** Reports what the bundle names (each of its values goes up). */
    public void report(final Activity activity, Bundle args) {
        // Without an activity there is nowhere to show the result, and without a bundle there is
        // nothing to report, so in either case nothing is sent.
        if (activity == null || args == null) {
            return;
        }
        TaskScheduler.getInstance().addTask(new ReportBaseTask(args, new ProtocolTaskListener() {
            @Override
            public void onConnectionRecieveData(ReaderProtocolTask task, String json, long time) {
                // Stays -1 when the reply cannot be parsed or has no code, so only an explicit
                // code 0 counts as success: both {"code":3} and plain text give the failure
                // message.
                int code = -1;
                try {
                    code = new JSONObject(json).optInt("code", -1);
                } catch (Exception e) {
                    // not JSON: the report failed
                }
                toast(activity, code == 0 ? "举报成功" : "举报失败");
            }

            @Override
            public void onConnectionError(ReaderProtocolTask task, Exception e) {
                toast(activity, "举报失败");
            }
        }));
    }

    private void toast(final Activity activity, final String text) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The task can finish after the user has left the screen, and a finishing activity
                // gets no toast.
                if (!activity.isFinishing()) {
                    ReaderToast.makeText(activity, text, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
