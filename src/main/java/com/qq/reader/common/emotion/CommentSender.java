/*
 * Sends a topic post from an editor result. send checks the text, shows a placeholder keyed by a
 * time-based signal, builds a JSON body and queues a POST that needs a login on the task
 * scheduler. The network answer reaches the screen's handler as a success or a failure message. A
 * failure also raises a per-topic count shared by all senders and posts onSendFailed to the
 * handler's thread. Subclasses supply the placeholder and failure UI.
 */
package com.qq.reader.common.emotion;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.qq.reader.ReaderApplication;
import com.qq.reader.appconfig.AppConfig2;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ProtocolTaskListener;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolTask;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends a post written in the comment editor (its result intent: the text under
 * PARA_TYPE_TOPIC_CONTENT, an uploaded picture's key under KEY_TASK_KEY) to a topic. The post shows
 * at once as a placeholder ({@link #onFakeComment}) keyed by a signal; the server's answer reaches
 * the handler as 6000014 with {signal, comment}, a failure as 6000015 with the signal, and
 * {@link #onSendFailed} (error 31) tells the user. An empty post is not sent (error 30).
 */
public abstract class CommentSender {
    public static final int MSG_SEND_OK = 6000014;
    public static final int MSG_SEND_FAILED = 6000015;
    public static final byte ERROR_EMPTY = 30;
    public static final byte ERROR_SEND = 31;

    /** Failed sends per topic since the app started. */
    private static final Map<String, Integer> sFailed = new HashMap<>();

    private final Handler mHandler;
    private final long mId;
    private final String mName;
    private final int mCtype;

    public CommentSender(Handler handler, long id, String name, int ctype) {
        mHandler = handler;
        mId = id;
        mName = name;
        mCtype = ctype;
    }

    /** The post is on its way: show it as a placeholder under the signal. */
    public abstract void onFakeComment(String userSignal, String body);

    /** The post could not go; emotionCount is the topic's count of failed posts. */
    public abstract void onSendFailed(Context context, byte errorCode, long timestamp, String title, int emotionCount);

    /** How many posts to the topic failed (at least the count given), as text. */
    public static String getFailedCount(String id, int count) {
        // Locks the shared count map, which failure callbacks write to from the task's side. Keys
        // are topic ids as decimal text, and counts only grow.
        synchronized (sFailed) {
            Integer n = sFailed.get(id);
            // Takes the larger of the caller's count and the local one, e.g. a caller count of 2
            // and 3 local failures give "3"; an unknown topic gives the caller's count.
            return String.valueOf(Math.max(count, n == null ? 0 : n));
        }
    }

    public void send(Intent data) {
        final long timestamp = System.currentTimeMillis();
        final String content = data == null ? null : data.getStringExtra("PARA_TYPE_TOPIC_CONTENT");
        final Context context = ReaderApplication.getApplicationImp();
        // Text made only of whitespace counts as empty too. The check runs before any placeholder
        // exists, so nothing needs undoing, and onSendFailed gets count 0 on the caller's thread.
        if (TextUtils.isEmpty(content) || TextUtils.isEmpty(content.trim())) {
            onSendFailed(context, ERROR_EMPTY, timestamp, mName, 0);
            return;
        }
        // The signal ties the placeholder to the later handler message and is sent in the body, so
        // the reply can name the placeholder it replaces.
        final String signal = "topic_fake_" + timestamp;
        onFakeComment(signal, content);
        final JSONObject body = new JSONObject();
        try {
            body.put("topicId", mId);
            body.put("ctype", mCtype);
            body.put("content", content);
            body.put("imageKey", data.getStringExtra("KEY_TASK_KEY"));
            body.put("signal", signal);
        } catch (JSONException e) {
            return;
        }
        ReaderProtocolJSONTask task = new ReaderProtocolJSONTask() {
            @Override
            protected String getRequestContent() {
                return body.toString();
            }

            @Override
            public String getRequestMethod() {
                return "POST";
            }

            @Override
            public boolean isNeedLogin() {
                return true;
            }
        };
        task.setUrl(AppConfig2.BASE_URL + "topic/addComment");
        task.registerNetTaskListener(new ProtocolTaskListener() {
            @Override
            public void onConnectionRecieveData(ReaderProtocolTask t, String str, long time) {
                try {
                    JSONObject ret = new JSONObject(str);
                    JSONObject comment = ret.optJSONObject("comment");
                    // Success needs both code 0 and a comment object, and a missing code defaults
                    // to -1; any other reply, including unparsable text, falls through to
                    // failed().
                    if (ret.optInt("code", -1) == 0 && comment != null) {
                        mHandler.obtainMessage(MSG_SEND_OK, new JSONObject().put("signal", signal)
                                .put("comment", comment)).sendToTarget();
                        return;
                    }
                } catch (JSONException e) {
                    // answered as a failure below
                }
                failed();
            }

            @Override
            public void onConnectionError(ReaderProtocolTask t, Exception e) {
                failed();
            }

            private void failed() {
                final int count;
                String key = String.valueOf(mId);
                synchronized (sFailed) {
                    Integer n = sFailed.get(key);
                    // The count is raised under the lock, so two failures to one topic each get
                    // their own number, e.g. the second failure gets 2.
                    count = (n == null ? 0 : n) + 1;
                    sFailed.put(key, count);
                }
                // The failure message goes out before the posted callback, and both share one
                // handler queue, so the screen can drop the placeholder before the user is told.
                mHandler.obtainMessage(MSG_SEND_FAILED, signal).sendToTarget();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onSendFailed(context, ERROR_SEND, timestamp, mName, count);
                    }
                });
            }
        });
        // The task runs later; send returns as soon as the placeholder is shown.
        TaskScheduler.getInstance().addTask(task);
    }
}
