/*
 * Binds the VIP state, the price and the open button from the page's JSON. During parsing it also
 * writes the status and the formatted end into LoginPrefs, before any view exists. A tap either
 * sends the open request or, when signed out, registers a login callback and starts the login.
 * Network callbacks reach the UI only through mHandler on the main looper: the toasts and the
 * reload are both posted there. The reload sends a doFunction bundle to the event listener, and
 * the page's new answer runs parseData and attachView again, so this card shows the new end.
 */
package com.qq.reader.module.bookstore.charge.card;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlefen.fangtang.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.common.login.LoginCallback;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.login.define.LoginPrefs;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ProtocolTaskListener;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolTask;
import com.qq.reader.common.readertask.protocol.OpenMonthVipTask;
import com.qq.reader.common.utils.TimeFormatUtils;
import com.qq.reader.common.utils.ViewUtils;
import com.qq.reader.module.bookstore.qnative.page.NativePage;
import com.qq.reader.view.ReaderToast;

import org.json.JSONObject;

/**
 * The top of the month-VIP page: the user's VIP state (until "vipEnd" while "vipStatus" is 1),
 * the month's "price" and the button that opens (or renews) one month through OpenMonthVipTask.
 * The state and its end, as the page's answer gives them, are what the app then holds.
 * The server takes the price from the balance; a refusal shows its message, an open makes the
 * user a month VIP (VIP status 1) and reloads the page. Signed out, the button opens the login
 * screen first, and the page reloads after a login.
 */
public class MonthlyChargeOpenCard extends ChargeBaseCard {
    /**
     * Bound to the main looper, so work posted from a network callback on any thread runs on the
     * UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mVip;
    private long mVipEnd;
    private int mPrice;

    public MonthlyChargeOpenCard(NativePage bindPage, String type) {
        super(bindPage, type);
    }

    @Override
    public int getResLayoutId() {
        return R.layout.charge_vip_open;
    }

    @Override
    protected boolean parseData(JSONObject json) throws Exception {
        // Any vipStatus other than 1, including a missing one (0), shows as not VIP.
        mVip = json.optInt("vipStatus") == 1;
        mVipEnd = json.optLong("vipEnd");
        LoginPrefs.setVipStatus(ReaderApplication.getApplicationImp(), json.optInt("vipStatus"));
        // The end is stored as formatted text, not as the raw number.
        LoginPrefs.setVipEndTime(ReaderApplication.getApplicationImp(), TimeFormatUtils.formatDate(mVipEnd));
        mPrice = json.optInt("price");
        // Always valid, so the card shows even when the answer lacks every field; the price then
        // reads 0.
        return true;
    }

    @Override
    public void attachView() {
        TextView state = ViewUtils.findView(getRootView(), R.id.charge_vip_state);
        TextView price = ViewUtils.findView(getRootView(), R.id.charge_vip_price);
        TextView open = ViewUtils.findView(getRootView(), R.id.charge_vip_open);
        Resources res = getRootView().getResources();
        state.setText(mVip ? res.getString(R.string.charge_vip_until, TimeFormatUtils.formatDate(mVipEnd))
                : res.getString(R.string.charge_vip_none));
        price.setText(res.getString(R.string.charge_vip_price, mPrice));
        // The same button is labelled renew for a VIP and open otherwise.
        open.setText(mVip ? R.string.charge_vip_renew : R.string.charge_vip_open);
        open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (LoginManager.isLoggedIn()) {
                    openMonth();
                    return;
                }
                // The cast requires the host activity to be a ReaderBaseActivity.
                ReaderBaseActivity activity = (ReaderBaseActivity) getEvnetListener().getFromActivity();
                activity.setLoginNextTask(new LoginCallback() {
                    @Override
                    public void onLoginResult(int result) {
                        // Only a successful login reloads the page; the open is not started for
                        // the user, who taps again.
                        if (result == ReaderBaseActivity.LOGIN_RESULT_OK) {
                            reloadPage();
                        }
                    }
                });
                activity.startLogin();
            }
        });
    }

    private void openMonth() {
        OpenMonthVipTask task = new OpenMonthVipTask(1, false, false);
        task.registerNetTaskListener(new ProtocolTaskListener() {
            @Override
            public void onConnectionRecieveData(ReaderProtocolTask t, String str, long time) {
                try {
                    JSONObject ret = new JSONObject(str);
                    // The code defaults to -1, so an answer without a code counts as a refusal and
                    // shows its msg, which may be empty.
                    if (ret.optInt("code", -1) == 0) {
                        LoginPrefs.setVipStatus(ReaderApplication.getApplicationImp(), 1);
                        // The end comes from this answer; the reload then writes the page's own
                        // values when parseData runs again.
                        LoginPrefs.setVipEndTime(ReaderApplication.getApplicationImp(), TimeFormatUtils.formatDate(ret.optLong("vipEnd")));
                        showToast(ReaderApplication.getApplicationImp().getString(R.string.charge_vip_opened));
                        reloadPage();
                    } else {
                        showToast(ret.optString("msg"));
                    }
                } catch (Exception e) {
                    // An answer that cannot be parsed is handled like a network error and shows
                    // the same toast.
                    onConnectionError(t, e);
                }
            }

            @Override
            public void onConnectionError(ReaderProtocolTask t, Exception e) {
                showToast(ReaderApplication.getApplicationImp().getString(R.string.net_not_available));
            }
        });
        TaskScheduler.getInstance().addTask(task);
    }

    private void showToast(final String text) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                ReaderToast.makeText(ReaderApplication.getApplicationImp(), text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /** The page loads again, so the state shows the new end. */
    private void reloadPage() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Bundle bundle = new Bundle();
                // The listener acts on this bundle; need_reload set to true asks it to load the
                // page again.
                bundle.putInt("function_type", 4);
                bundle.putBoolean("need_reload", true);
                getEvnetListener().doFunction(bundle);
            }
        });
    }
}
