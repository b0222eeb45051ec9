/*
 * Keeps at most one popup on screen and picks which one comes next. showWithFlags() tries the
 * kinds allowed by a bit mask in fixed order: channel gift, login, app-config url, medal, advert.
 * It stores the first match in currentPopup, binds its cancel and dismiss listeners, sets the
 * state to SHOWN and calls the popup's init(). When init reports ready, show runs on the main
 * thread, and the popup must set STATE_SHOWING or it is released. Every cancel, dismiss or hide
 * ends in release(), which resets the state to IDLE. A dismissal also saves the close time and may
 * start the next popup.
 */
package com.qq.reader.view.adv;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.qq.reader.ReaderApplication;
import com.qq.reader.appconfig.AppConfig;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.common.utils.NightModeMask;
import com.qq.reader.cservice.adv.AdvItem;
import com.qq.reader.cservice.adv.AdvManager;
import com.qq.reader.module.medal.Medal;
import com.qq.reader.module.medal.MedalPopupDataManager;
import com.qq.reader.module.rookie.model.RookieGift;
import com.qq.reader.module.rookie.presenter.RookiePresenter;
import com.qq.reader.view.NightModeDismissListener;

import java.util.HashMap;
import java.util.List;

public class PopupQueueManager {

    private static PopupQueueManager instance = null;

    /**
     * The one popup the queue owns; release() sets it back to null.
     */
    private AdvDialog currentPopup;
    /**
     * Bits selecting which popup kinds may be tried. tryShowPopup tests them in this order, so a
     * channel popup beats login, then app config, medal and advert. For example, flag 0x18 allows
     * only medal and advert.
     */
    private static final int POPUP_CHANNEL = 0x01;
    private static final int POPUP_LOGIN = 0x02;
    private static final int POPUP_NEW_USER = 0x04;
    private static final int POPUP_MEDAL = 0x08;
    private static final int POPUP_ADV = 0x10;

    //初始状态
    private static final int STATE_IDLE = 0;
    //正在显示弹框 包含init，未初始化成功前
    private static final int STATE_SHOWN = 1;
    //已显示
    static final int STATE_SHOWING = 2;

    /**
     * Goes from IDLE to SHOWN when a popup is chosen, then to SHOWING when the popup's show() sets
     * it, and back to IDLE in release().
     */
    private int state = STATE_IDLE;

    /**
     * Asks for one more full show() after the current popup is dismissed; choosing a channel popup
     * clears it.
     */
    private boolean pendingShow = false;

    private Handler mainHandler;

    private PopupQueueManager() {
        // Bound to the main looper, so the show and release steps posted from init callbacks run
        // on the UI thread.
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public void setPendingShow(boolean pendingShow) {
        this.pendingShow = pendingShow;
    }

    /**
     * Lazily created singleton; synchronized so that two threads cannot each create an instance.
     */
    public synchronized static PopupQueueManager getInstance() {
        if (instance == null)
            instance = new PopupQueueManager();
        return instance;
    }

    //设置弹框显示状态
    public void setState(int currShowState) {
        state = currShowState;
    }

    public int getState() {
        return state;
    }

    /**
     * 是否有弹框正在显示
     */
    public boolean isBusy() {
        // SHOWN and SHOWING both count as busy, so a second show() is refused even while a popup
        // is still preparing in init().
        return state != STATE_IDLE;
    }


    public void show(Activity activity) {
        // 0xFF sets all five popup bits, so every kind is tried.
        showWithFlags(activity, 0xFF);
    }

    public void showWithFlags(final Activity activity, int flag) {

        // Refuses when this queue or the rookie presenter already has a popup, or when the
        // activity is null or finishing.
        if (isBusy() || RookiePresenter.getInstance().isBusy() || activity == null || activity.isFinishing()) {
            return;
        }

        tryShowPopup(activity, flag);
        if (currentPopup != null) {

            bindDialogListeners(activity);
            // The state becomes SHOWN before init, so calls that arrive while the popup prepares
            // see the queue as busy.
            setState(STATE_SHOWN);
            currentPopup.init(new AdvDialog.AdvCallback() {
                @Override
                public void onShow() {
                    // Showing is posted to the main handler. The popup and activity are checked
                    // again there because they may have changed since init; if either is gone, the
                    // slot is released.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (currentPopup == null || activity == null || activity.isFinishing()) {
                                release();
                                return;
                            }
                            currentPopup.show();
                            // A popup whose show() returned without setting STATE_SHOWING, as
                            // MedalPopup does when no medal is waiting, is released at once so the
                            // queue does not stay busy.
                            if (getState() != PopupQueueManager.STATE_SHOWING) {
                                release();
                            }
                        }
                    });
                }

                @Override
                public void onHide() {
                    // The popup reported that it will not appear, so the slot is freed.
                    release();
                }
            }, mainHandler);
        }
    }

    /**
     * Posts release() to the main handler, so the current popup can be ended from a caller off the
     * UI thread.
     */
    public void dismissLater() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                release();
            }
        });
    }

    /**
     * Same flow as showWithFlags, but only for a channel popup, using the given gift and video
     * flag instead of the presenter's stored gift.
     */
    public void showChannelAdv(final Activity activity, RookieGift rookieChannel, boolean isVideo) {
        if (isBusy() || RookiePresenter.getInstance().isBusy() || activity == null || activity.isFinishing()) {
            return;
        }
        tryShowChannelAdv(activity, rookieChannel, isVideo);
        if (currentPopup != null) {
            bindDialogListeners(activity);
            setState(STATE_SHOWN);
            currentPopup.init(new AdvDialog.AdvCallback() {
                @Override
                public void onShow() {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (currentPopup == null || activity == null || activity.isFinishing()) {
                                release();
                                return;
                            }
                            currentPopup.show();
                            if (getState() != PopupQueueManager.STATE_SHOWING) {
                                release();
                            }
                        }
                    });
                }

                @Override
                public void onHide() {
                    release();
                }
            }, mainHandler);
        }
    }

    private boolean tryShowPopup(final Activity activity, int priority) {
        if ((priority & POPUP_CHANNEL) != 0 && tryShowChannelAdv(activity, null, false)) {
            return true;
        }
        if ((priority & POPUP_LOGIN) != 0 && tryShowLogin(activity)) {
            return true;
        }
        if ((priority & POPUP_NEW_USER) != 0 && tryShowAppConfigPopup(activity)) {
            return true;
        }
        if ((priority & POPUP_MEDAL) != 0 && tryShowMedal(activity)) {
            return true;
        }
        if ((priority & POPUP_ADV) != 0 && tryShowAdvPopup(activity)) {
            RDM.stat("event_A274", null, ReaderApplication.getApplicationImp());
            return true;
        }
        return false;
    }

    private boolean tryShowChannelAdv(Activity activity, RookieGift rookieChannel, boolean isVideo) {
        // Needs a channel gift and an idle rookie presenter; when no gift is passed in, it asks
        // the presenter for one.
        if (RookiePresenter.getInstance().hasChannelGift()) {
            if (RookiePresenter.getInstance().isBusy()) {
                Logger.i("adv", "show channel adv busy return ");
                return false;
            }

            if (rookieChannel == null) {
                rookieChannel = RookiePresenter.getInstance().getGift("p1", 0L);
            }

            if (rookieChannel == null) {
                return false;
            }

            // The factory can return null, in which case tryShowPopup moves on to the next kind.
            currentPopup = ChannelPopupFactory.create(activity, rookieChannel, isVideo);
            if (currentPopup != null) {
                pendingShow = false;
                return true;
            }
        }
        return false;
    }

    private boolean tryShowLogin(Activity activity) {
        // An expired flag for a user who is logged in again is cleared without a popup; only a
        // logged-out user gets LoginPopup.
        if (LoginManager.isLoginExpired()) {
            if (LoginManager.isLoggedIn()) {
                LoginManager.clearLoginExpired();
            } else {
                currentPopup = new LoginPopup(activity);
                return true;
            }
        }
        return false;
    }

    private boolean tryShowAppConfigPopup(Activity activity) {
        String qUrl = ((AppConfig.BizKeys) null).getPopupUrl();

        // A non-empty popup url from the app config produces an AppConfigPopup carrying its extra
        // data.
        if (!TextUtils.isEmpty(qUrl)) {
            currentPopup = new AppConfigPopup(activity, qUrl, ((AppConfig.BizKeys) null).getPopupExtra());
            return true;
        }
        return false;
    }

    private boolean tryShowAdvPopup(Activity activity) {
        try {
            // Milliseconds since the last popup dismissal, as saved in onPopupDismissed. Adverts
            // need more than three minutes: a close 120000 ms ago is not over 180000, so no advert
            // is shown.
            long duration = System.currentTimeMillis() - AdvItem.getSavedTime(ReaderApplication.getApplicationImp(),
                    "CHANNEL_ADV_CLOSE_TIME");
            Logger.d("adv", "duration = " + duration);
            if (duration > 3 * 60 * 1000) {
                RDM.stat("event_A275", null, ReaderApplication.getApplicationImp());
                List<AdvItem> list = AdvManager.getInstance(ReaderApplication.getApplicationImp()).getAdvList(
                        "100126");
                Logger.d("adv", "showChannelAdv " + list.size());
                if (list != null && !list.isEmpty()) {
                    AdvItem item = pickBestAdv(list);
                    if (item != null) {
                        HashMap<String, String> eventMap = new HashMap<String, String>();
                        eventMap.put("origin", item.getAdvId() + "");
                        RDM.stat("event_A182", eventMap, ReaderApplication.getApplicationImp());
                        // An always-show advert skips the once-a-day check stored under
                        // ADV_SHOW_DATE.
                        if (item.isAlwaysShow() || !AdvItem.hasShownToday(
                                ReaderApplication.getApplicationImp(),
                                "ADV_SHOW_DATE")) {
                            // A type 2 advert that is not ready starts preparing and yields no
                            // popup this time. Adverts are tried last, so that show() ends with
                            // nothing on screen.
                            if (item.getAdvType() == 2
                                    && !AdvManager.isAdvReady(item)) {
                                AdvManager.prepareAdv(item);
                                return false;
                            }
                            if (activity != null) {
                                currentPopup = new AdvPopup(activity, item);
                                return true;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any exception while choosing an advert is logged and treated as no popup.
            Logger.d("Exception", e.toString());
        }
        return false;
    }

    private boolean tryShowMedal(Activity activity) {
        // Only peeks at the queue; MedalPopup.show() removes the medal it displays, and passing 0
        // as the source turns on that popup's stats.
        Medal medal = MedalPopupDataManager.getInstance().getFirstMedal();
        if (medal != null) {
            currentPopup = new MedalPopup(activity, 1, 0);
            return true;
        }
        return false;
    }

    /**
     * Every listener ends in release(); a dismissal also goes on to chain the next popup through
     * onPopupDismissed.
     */
    private void bindDialogListeners(final Activity activity) {
        currentPopup.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                currentPopup.onReady();// 点除弹窗以外的空白处 会走到这里
                release();
            }
        });
        currentPopup.setCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                release();
            }
        });
        currentPopup.setOnDismissListener(new NightModeDismissListener() {

            @Override
            public NightModeMask getNightModeMask() {
                // Returns null once release() has cleared currentPopup.
                return currentPopup == null ? null : currentPopup.getNightModeUtil();
            }

            @Override
            public void onDismiss(DialogInterface dialog) {
                super.onDismiss(dialog);
                onPopupDismissed(activity);
            }
        });
    }

    /**
     * Safe to call repeatedly in sequence: with no popup it only resets the state to IDLE. The
     * popup's onDismissed() runs before the reference is dropped.
     */
    private void release() {
        if (currentPopup != null) {
            if (currentPopup.isShowing()) {
                currentPopup.dismiss();
            }
            currentPopup.onDismissed();
            currentPopup = null;
        }
        setState(STATE_IDLE);
        Logger.i("ADV","release dialog set all null");
    }

    private void onPopupDismissed(Activity activity) {
        release();
        // Records the close time that tryShowAdvPopup measures its three-minute gap from.
        AdvItem.saveCurrentTime(ReaderApplication.getApplicationImp(), "CHANNEL_ADV_CLOSE_TIME");
        // A pending request re-runs the full show. Otherwise show() is retried only when an
        // app-config url or a medal is waiting, so dismissing one medal brings up the next.
        if (pendingShow) {
            show(activity);
            // Cleared after show() returns, whether or not a popup came up.
            pendingShow = false;
        } else {
            // 检查app config弹窗
            String qUrl = ((AppConfig.BizKeys) null).getPopupUrl();
            if (!TextUtils.isEmpty(qUrl)) {
                show(activity);
            } else {
                // 检查勋章
                Medal m = MedalPopupDataManager.getInstance().getFirstMedal();
                if (null != m) {
                    show(activity);
                }
            }
        }
    }

    // 返回Priority最高的弹窗
    private AdvItem pickBestAdv(List<AdvItem> advItems) {

        if (advItems == null) {
            return null;
        }

        switch (advItems.size()) {
            case 0:
                return null;
            case 1:
                break;
        }

        AdvItem advItem = null;
        // Show-mode 0 adverts already shown today, keyed by advert id, are skipped. Mode 0 and
        // mode 2 adverts are also skipped while adverts are restricted, and any other mode always
        // competes. The highest priority wins, and ties keep the earlier item; for example,
        // priorities 3, 5, 5 pick the first 5.
        for (AdvItem item : advItems) {
            switch (item.getShowMode()) {
                case 0:
                    if (AdvItem.hasShownToday(ReaderApplication.getApplicationImp(), String.valueOf(item.getAdvId()))) {
                        continue;
                    }
                    if (AppConfig.isAdvRestricted) {
                        continue;
                    }
                    break;
                case 2:
                    if (AppConfig.isAdvRestricted) {
                        continue;
                    }
                    break;
            }
            if (advItem == null || advItem.getPriority() < item.getPriority()) {
                advItem = item;
            }
        }
        return advItem;
    }
}
