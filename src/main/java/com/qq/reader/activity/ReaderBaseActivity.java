/*
 * Serves as the base of the app's screens, giving each one shared plumbing. Every message posted
 * to mHandler reaches the subclass through handleMessageImp, and loaders and network callbacks use
 * it to get back onto the main thread. A login runs in steps: a screen parks a LoginCallback with
 * setLoginNextTask and calls startLogin, and onActivityResult later runs the callback once. After
 * a successful sign-in that run waits until a profile request has answered. The charge page's
 * result is handled the same way through a parked ChargeListener. The class also owns the progress
 * box, dialogs made by createDialog, and a swipe from the left edge that finishes the screen.
 */
package com.qq.reader.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.qq.reader.common.login.LoginCallback;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.login.model.LoginUser;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ProtocolTaskListener;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolTask;
import com.qq.reader.common.readertask.protocol.ProfileNetTask;
import com.qq.reader.common.utils.NightModeMask;
import com.qq.reader.view.LoadingDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the app's screens: a main-thread handler that hands each message to
 * {@link #handleMessageImp}, the login flow (start it, then run the parked next task with the
 * result, once a sign-in's profile is in), a progress box, dialogs by id and the swipe from the
 * left edge that closes the screen.
 */
public class ReaderBaseActivity extends FragmentActivity {
    private String statPageName;
    /** Login result handed to the next task: logged in. */
    public static final int LOGIN_RESULT_OK = 1;
    /** Login result handed to the next task: not logged in. */
    public static final int LOGIN_RESULT_FAILED = 0;

    /**
     * Bound to the main looper, so posted work runs on the UI thread whatever thread posts it; the
     * boolean from handleMessageImp is not used here.
     */
    protected Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            handleMessageImp(msg);
        }
    };
    /**
     * Runs once and is cleared before it runs; null means nothing waits for a login.
     */
    public LoginCallback mLoginNextTask;
    /**
     * Cleared before it runs, so each charge result reaches it at most once.
     */
    private com.qq.reader.common.charge.ChargeListener mChargeNextTask;
    private LoadingDialog progressDialog;
    private Dialog fragmentDialog;
    /** Whether the screen is between onResume and onPause. */
    public boolean isOnResume;
    private boolean useAnimation = true;
    private boolean swipeBackEnable = true;
    private GestureDetector swipeBackDetector;
    /**
     * Updated on every onResume, so a night-mode switch made on another screen shows when this one
     * comes back.
     */
    private final NightModeMask nightModeMask = new NightModeMask(this, true);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        swipeBackDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // With density 2 the edge is 48 px, so a fling must start left of 48 px, move more
                // than 192 px right, and be more than twice as fast sideways as up or down.
                float edge = 24 * getResources().getDisplayMetrics().density;
                if (e1 != null && e1.getX() < edge && e2.getX() - e1.getX() > 4 * edge
                        && Math.abs(velocityX) > 2 * Math.abs(velocityY)) {
                    finish();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        isOnResume = true;
        // Passes false to updateMask on every resume.
        nightModeMask.updateMask(false);
    }

    @Override
    protected void onPause() {
        isOnResume = false;
        super.onPause();
    }

    /** A dialog shown by {@link #showFragmentDialog} was cancelled; screens that care override this. */
    protected void onFragmentDialgoCancel(DialogInterface dialog) {
    }

    /** The signed-in account changed while this screen is open; screens that hold account data override this. */
    public void excuteOnSwitchAccount(Context context) {
    }

    /** Whether this screen lays the night-mode mask over itself (screens with their own night look don't). */
    public void setIsShowNightMask(boolean show) {
        nightModeMask.setUseNightMask(show);
    }

    public Handler getHandler() {
        return mHandler;
    }

    /** Handles a message sent to {@link #mHandler}; returns whether it was handled. */
    protected boolean handleMessageImp(Message msg) {
        return false;
    }

    /** Runs after the charge page (JSPay.REQUEST_CHARGE) returns: charged, cancelled or failed. */
    public void setChargeNextTask(com.qq.reader.common.charge.ChargeListener task) {
        mChargeNextTask = task;
    }

    /** Parks what to do once a login started from this screen has finished. */
    public void setLoginNextTask(LoginCallback task) {
        mLoginNextTask = task;
    }

    /** Opens the login screen; its result runs the parked next task. */
    public void startLogin() {
        // When the login screen does not open, the parked task runs at once with the current login
        // state.
        if (!LoginManager.startLogin(this)) {
            runLoginNextTask(LoginManager.isLoggedIn() ? LOGIN_RESULT_OK : LOGIN_RESULT_FAILED);
        }
    }

    private void runLoginNextTask(int result) {
        LoginCallback task = mLoginNextTask;
        // Cleared first so that a task which starts another login can park a new task without it
        // being wiped afterwards.
        mLoginNextTask = null;
        if (task != null) {
            task.onLoginResult(result);
        }
    }

    /** After a sign-in the profile brings the user's VIP state, which the next task may read. */
    private void runLoginNextTaskAfterProfile() {
        // The profile reply updates the login user's data before the next task runs.
        final Runnable next = new Runnable() {
            @Override
            public void run() {
                runLoginNextTask(LOGIN_RESULT_OK);
            }
        };
        TaskScheduler.getInstance().addTask(new ProfileNetTask(new ProtocolTaskListener() {
            @Override
            public void onConnectionRecieveData(ReaderProtocolTask task, String json, long time) {
                try {
                    LoginUser.updateFromJson(LoginManager.getLoginUser(), new JSONObject(json));
                } catch (JSONException e) {
                    // A malformed profile only skips the update, and the task still runs.
                    e.printStackTrace();
                }
                // Success and error both post the next step, so the parked task always runs, and
                // always with LOGIN_RESULT_OK, even if the profile failed to load.
                mHandler.post(next);
            }

            @Override
            public void onConnectionError(ReaderProtocolTask task, Exception e) {
                mHandler.post(next);
            }
        }));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == LoginManager.REQUEST_CODE_LOGIN) {
            // LoginManager takes the screen's result first, so isLoggedIn below sees the new
            // state.
            LoginManager.onLoginActivityResult(resultCode, data);
            if (LoginManager.isLoggedIn()) {
                runLoginNextTaskAfterProfile();
            } else {
                runLoginNextTask(LOGIN_RESULT_FAILED);
            }
        } else if (requestCode == com.qq.reader.common.web.js.JSPay.REQUEST_CHARGE && mChargeNextTask != null) {
            com.qq.reader.common.charge.ChargeListener task = mChargeNextTask;
            mChargeNextTask = null;
            if (resultCode == RESULT_OK) {
                task.onSuccess();
            } else if (resultCode == RESULT_CANCELED) {
                task.onCancel();
            } else {
                task.onFail();
            }
        }
    }

    public void showPorgress(String text) {
        // A finishing screen does not show the box.
        if (isFinishing()) {
            return;
        }
        // The box is made once and reused, so repeated calls only update its text.
        if (progressDialog == null) {
            progressDialog = new LoadingDialog(this);
        }
        progressDialog.setLoadingText(text);
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    public void progressCancel() {
        // Does nothing if the box was never made or is already hidden.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /** The dialog for id; screens that show dialogs by id override this. */
    protected Dialog createDialog(int dialogId, Bundle bundle) {
        return null;
    }

    /**
     * The screen's own menus, shown in place of the system's options panel when the menu is asked
     * for (menu key, centre tap); none by default.
     */
    public void showMenus() {
    }

    /** Shows the screen's own menus once onPrepareOptionsMenu lets the menu open. */
    @Override
    public void openOptionsMenu() {
        // Passing null asks onPrepareOptionsMenu whether the menu may open, and the system panel
        // never opens through this path.
        if (onPrepareOptionsMenu(null)) {
            showMenus();
        }
    }

    public void showFragmentDialog(int dialogId) {
        showFragmentDialog(dialogId, null);
    }

    public void showFragmentDialog(int dialogId, Bundle bundle) {
        if (isFinishing()) {
            return;
        }
        // Only the last shown dialog is tracked, so onDestroy closes just that one.
        Dialog dialog = createDialog(dialogId, bundle);
        if (dialog != null) {
            fragmentDialog = dialog;
            dialog.show();
        }
    }

    public boolean isFragmentDialogShowing() {
        return fragmentDialog != null && fragmentDialog.isShowing();
    }

    public void setSwipeBackEnable(boolean enable) {
        swipeBackEnable = enable;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The gesture detector sees every touch first, and a fling it consumes finishes the screen
        // without passing the event to the views.
        if (swipeBackEnable && swipeBackDetector != null && swipeBackDetector.onTouchEvent(ev)) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    /** This screen as a context (for helpers that take one). */
    public Context getContext() {
        return this;
    }

    /** Whether the screen draws under the status bar (immersive); screens answer for themselves. */
    public boolean isNeedImmerseMode() {
        return false;
    }

    /** The name the screen's stats are reported under. */
    public void setStatPageName(String name) {
        statPageName = name;
    }

    /** Whether the screen's layout fills the whole window; screens answer for themselves. */
    protected boolean isLayoutFillWindow() {
        return true;
    }

    /** This screen opens and closes without the transition animation. */
    public void disableUseAnimation() {
        useAnimation = false;
    }

    @Override
    public void finish() {
        super.finish();
        if (!useAnimation) {
            // Called after super.finish so that zero animations replace this screen's transition.
            overridePendingTransition(0, 0);
        }
    }

    @Override
    protected void onDestroy() {
        progressCancel();
        if (fragmentDialog != null && fragmentDialog.isShowing()) {
            fragmentDialog.dismiss();
        }
        // Drops every pending message and Runnable, so late network callbacks posted here never
        // run after the screen is gone.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
