/*
 * Sends profile edits as queued protocol tasks and routes each reply back to the UI. A gender
 * change reports through Message objects sent to the handler given to the constructor. Nickname
 * and signature share one listener, which posts Callback calls to a main-looper handler. After
 * release(), the released flag and the cleared handler send late replies nowhere, and pending
 * main-thread posts are dropped.
 */
package com.qq.reader.module.usercenter.logic;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.qq.reader.appconfig.AppConfig2;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ProtocolTaskListener;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolTask;
import com.qq.reader.common.readertask.protocol.UserCenterEditSignatureTask;

import org.json.JSONObject;

import java.net.URLEncoder;

/**
 * Saves the profile's fields on the server. A gender change reports to the screen's handler
 * (20000002 with the gender in arg1 and the server's message in obj, or 20000001 with the error);
 * nickname and signature report to their callback, on the main thread, with the value the server
 * kept. After release() nothing is reported.
 */
public class UserModel {
    public static final int MSG_GENDER_CHANGED = 20000002;
    public static final int MSG_REQUEST_FAILED = 20000001;

    public interface Callback {
        void onSuccess(Object data);

        void onError(String msg);
    }

    /**
     * Not final, because release() sets it to null; readers copy it into a local first.
     */
    private Handler handler;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Set only by release() and never reset, so the object cannot be used again afterwards.
     */
    private boolean released;

    public UserModel(Handler handler) {
        this.handler = handler;
    }

    public void changeGender(final int gender) {
        ReaderProtocolJSONTask task = new ReaderProtocolJSONTask(new ProtocolTaskListener() {
            @Override
            public void onConnectionRecieveData(ReaderProtocolTask t, String data, long time) {
                JSONObject json = parse(data);
                // Reading the field once means a release between the check and the send cannot
                // leave a null target.
                Handler h = handler;
                if (h == null || released) {
                    return;
                }
                if (json != null && json.optInt("code", -1) == 0) {
                    // arg1 is the gender the server returns, or the requested one when it returns
                    // none. obj is the server's msg, or an empty string when it has none.
                    Message.obtain(h, MSG_GENDER_CHANGED, json.optInt("gender", gender), 0, json.optString("msg")).sendToTarget();
                } else {
                    // When the reply cannot be parsed, obj is an empty string; otherwise it is the
                    // server's msg.
                    Message.obtain(h, MSG_REQUEST_FAILED, json == null ? "" : json.optString("msg")).sendToTarget();
                }
            }

            @Override
            public void onConnectionError(ReaderProtocolTask t, Exception e) {
                Handler h = handler;
                if (h != null && !released) {
                    Message.obtain(h, MSG_REQUEST_FAILED, "").sendToTarget();
                }
            }
        });
        // The gender is appended as a plain number after the base URL.
        task.setUrl(AppConfig2.EDIT_GENDER_URL + "gender=" + gender);
        TaskScheduler.getInstance().addTask(task);
    }

    public void changeNickName(String nickName, Callback callback) {
        ReaderProtocolJSONTask task = new ReaderProtocolJSONTask(listener("nick", callback));
        // The nickname is percent-encoded, so spaces, & or non-ASCII text stay inside the nick
        // parameter.
        task.setUrl(AppConfig2.EDIT_NICKNAME_URL + "nick=" + encode(nickName));
        TaskScheduler.getInstance().addTask(task);
    }

    public void changeSignature(String signature, Callback callback) {
        TaskScheduler.getInstance().addTask(new UserCenterEditSignatureTask(listener("signature", callback), signature));
    }

    public void release() {
        released = true;
        handler = null;
        // Drops callbacks already posted but not yet run, so none reaches a screen that is going
        // away.
        mainHandler.removeCallbacksAndMessages(null);
    }

    /** Reports the field the server answers with (code 0), or its message. */
    private ProtocolTaskListener listener(final String field, final Callback callback) {
        return new ProtocolTaskListener() {
            @Override
            public void onConnectionRecieveData(ReaderProtocolTask t, String data, long time) {
                final JSONObject json = parse(data);
                // Parsing happens on the listener's thread; only the callback call moves to the
                // main thread.
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (json != null && json.optInt("code", -1) == 0) {
                            // The success value is the server's copy of the field, an empty string
                            // if absent, and not the text that was sent.
                            callback.onSuccess(json.optString(field));
                        } else {
                            // onError gets null when the reply is not JSON or the connection
                            // failed, and the server's msg otherwise, so callers must accept null.
                            callback.onError(json == null ? null : json.optString("msg"));
                        }
                    }
                });
            }

            @Override
            public void onConnectionError(ReaderProtocolTask t, Exception e) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(null);
                    }
                });
            }
        };
    }

    private void post(Runnable r) {
        // Checked when posting as well, so a reply that arrives after release posts nothing.
        if (!released && r != null) {
            mainHandler.post(r);
        }
    }

    private static JSONObject parse(String data) {
        try {
            return new JSONObject(data);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Falls back to the raw text if encoding throws, for example on a null input.
     */
    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "utf-8");
        } catch (Exception e) {
            return s;
        }
    }
}
