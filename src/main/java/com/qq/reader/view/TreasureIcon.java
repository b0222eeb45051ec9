/*
 * Places a treasure icon at the left edge of a paragraph, draws it onto a canvas and turns a tap
 * on it into a network claim. layoutIcon must run before drawIcon, since it loads the drawable and
 * computes its bounds. handleTouch tracks one press from DOWN through MOVE to UP. On UP, a
 * logged-in user triggers requestTreasure at once. Otherwise login starts first and the request
 * follows a successful login. The server reply is reported through TreasureCallback, and a claim
 * counted as success clears ownerId.
 */
package com.qq.reader.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

import com.qq.reader.ReaderApplication;
import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.appconfig.AppConfig;
import com.qq.reader.appconfig.AppConfig2;
import com.qq.reader.common.login.LoginCallback;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ProtocolTaskListener;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolTask;
import com.ixlefen.fangtang.R;

import format.epub.view.ParagraphBounds;

import org.json.JSONException;
import org.json.JSONObject;

public class TreasureIcon {

    private Drawable icon;
    private Rect bounds;
    /**
     * Set to -1 once a claim succeeds, after which isOwner matches only a userId of -1.
     */
    private int ownerId = -1;

    private float downX = 0;
    private float downY = 0;
    private boolean pressed;
    /**
     * Movement limit in MotionEvent coordinates. A drag this far on either axis cancels the press.
     */
    private int slop;
    private Context context;
    private TreasureCallback callback;
    private int index;
    private int treasureId;

    public TreasureIcon(Context context, int ownerId, int treasureId) {
        bounds = new Rect();
        pressed = true;
        slop = 30;
        index = -1;
        this.ownerId = ownerId;
        this.context = context;
        this.treasureId = treasureId;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    /**
     * If bounds is null, the previous icon and bounds are kept. Otherwise the icon is centred in
     * the paragraph's height minus yOffset. For example, top 100, bottom 160, icon height 20 and
     * yOffset 0 give (60-20)/2 = 20, so the icon spans 120 to 140. A larger yOffset moves the icon
     * up by half of it.
     */
    public void layoutIcon(ParagraphBounds viewParagraphBounds, float yOffset) {
        if (viewParagraphBounds == null) {
            return;
        }
        boolean nightMode = AppConfig.NightModeConfig.nightMode;
        if (nightMode) {
            icon = context.getResources().getDrawable(R.drawable.treasure_icon_night);
        } else {
            icon = context.getResources().getDrawable(R.drawable.treasure_icon);
        }
        int height = (int) (viewParagraphBounds.bottom - viewParagraphBounds.top - icon.getIntrinsicHeight() - yOffset);
        height /= 2;
        bounds.top = (int) viewParagraphBounds.top + height;
        bounds.bottom = bounds.top + icon.getIntrinsicHeight();
        bounds.left = (int) viewParagraphBounds.left;
        bounds.right = bounds.left + icon.getIntrinsicWidth();
    }

    /**
     * Sends a stat event on every draw call, not once per icon.
     */
    public void drawIcon(Canvas canvas) {
        icon.setBounds(bounds);
        icon.draw(canvas);

        ReaderApplication context = ReaderApplication.getApplicationImp();
        RDM.stat("event_z488", null, context);
    }

    /**
     * Returns true while the gesture is a press on the icon, so the caller can consume the event.
     */
    public boolean handleTouch(MotionEvent ev) {
        boolean ret = false;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pressed = false;
                downX = ev.getX();
                downY = ev.getY();
                pressed = hitTest(downX, downY);
                ret = pressed;
                break;
            case MotionEvent.ACTION_CANCEL:
                // CANCEL drops the press without sending the request.
                pressed = false;
                break;
            case MotionEvent.ACTION_UP:
                // The stat is recorded for every accepted tap, whether or not login is needed.
                if (pressed) {
                    if (LoginManager.isLoggedIn()) {
                        requestTreasure();
                    } else {
                        // The context must be a ReaderBaseActivity. The null check does not guard
                        // against a different type, which throws ClassCastException.
                        ReaderBaseActivity activity = (ReaderBaseActivity) context;
                        if (activity != null) {
                            activity.startLogin();
                            activity.setLoginNextTask(new LoginCallback() {
                                @Override
                                public void onLoginResult(int result) {
                                    // The claim is retried only when the login result is 1.
                                    if (result == 1) {
                                        requestTreasure();
                                    }
                                }
                            });
                        }
                    }

                    ReaderApplication applicationImp = ReaderApplication.getApplicationImp();
                    RDM.stat("event_z489", null, applicationImp);
                }

                ret = pressed;
                break;
            case MotionEvent.ACTION_MOVE:
                if (pressed) {
                    float curX = ev.getX();
                    float curY = ev.getY();
                    int xDiff = (int) (curX - downX);
                    int yDiff = (int) (curY - downY);
                    // The int cast truncates. For example, from (100,100) to (125,131) gives yDiff
                    // 31, which cancels the press. If the finger returns, the press stays
                    // cancelled.
                    if (Math.abs(xDiff) >= slop || Math.abs(yDiff) >= slop) {
                        pressed = false;
                    }
                }
                ret = pressed;
                break;
        }
        return ret;
    }

    /**
     * Enlarges the bounds by the icon's width on every side. For example, left 10 and right 50
     * accept x from -30 to 90. The local slop shadows the field.
     */
    public boolean hitTest(float _downX, float _downY) {
        int slop = bounds.right - bounds.left;
        return bounds.top - slop <= _downY &&
                bounds.bottom + slop >= _downY &&
                bounds.right + slop >= _downX &&
                bounds.left - slop <= _downX;
    }

    public boolean isOwner(int userId) {
        return ownerId == userId;
    }

    public interface TreasureCallback {
        public void onSuccess(String msg);

        public void onError(String msg);
    }

    public void setCallback(TreasureCallback callback) {
        this.callback = callback;
    }

    private void requestTreasure() {
        ReaderProtocolJSONTask jsonTask = new ReaderProtocolJSONTask();
        // Calls the claim endpoint with this icon's treasure id. The listener below handles the
        // reply, and the task is then scheduled.
        jsonTask.setUrl(AppConfig2.BASE_URL + "manitoTreasure/get?tid=" + treasureId);
        jsonTask.registerNetTaskListener(new ProtocolTaskListener() {
            @Override
            public void onConnectionRecieveData(ReaderProtocolTask readerProtocolTask, String s, long l) {
                try {
                    JSONObject json = new JSONObject(s);
                    int code = json.optInt("code");
                    String msg = json.optString("msg");
                    // optInt returns 0 when code is missing, so such a reply counts as success,
                    // like codes 0 and -1. Any other code passes the server's msg to onError.
                    switch (code) {
                        case -1:
                        case 0:
                            ownerId = -1;
                            if (callback != null) {
                                callback.onSuccess(msg);
                            }
                            break;
                        default:
                            if (callback != null) {
                                callback.onError(msg);
                            }
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onError("出错啦，请稍后重试");
                    }
                }
            }

            @Override
            public void onConnectionError(ReaderProtocolTask readerProtocolTask, Exception e) {
                if (callback != null) {
                    callback.onError("网络异常，请稍后重试");
                }
            }
        });
        TaskScheduler.getInstance().schedule(jsonTask);
    }

}
