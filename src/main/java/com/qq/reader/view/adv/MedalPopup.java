/*
 * Presents one earned medal at a time, taken from the head of MedalPopupDataManager's queue.
 * initViews() finds the views and wires the buttons; show() relies on those view fields, then
 * pulls and removes the head medal, fills the views, shows the dialog and marks the queue manager
 * as showing. The hall button and the share callback clear every queued medal before dismissing.
 * The close button only dismisses, which leaves later medals for the queue manager to show after
 * this dialog closes. Stats are recorded only when fromType is 0.
 */
package com.qq.reader.view.adv;

import android.animation.AnimatorSet;
import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qq.reader.ReaderApplication;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.log.ErrorLog;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.utils.Callback;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.module.medal.Medal;
import com.qq.reader.module.medal.MedalPopupDataManager;
import com.qq.reader.module.medal.MedalUtils;
import com.ixlefen.fangtang.R;

public class MedalPopup extends AdvDialog {

    private ImageView icon;
    private TextView nameView;
    private LinearLayout rankLayout;
    private TextView rankView;
    private TextView infoView;
    private TextView textView;
    private TextView goHallButton;
    private TextView shareButton;
    private ImageView closeButton;

    private AnimatorSet animatorSet;
    private Medal medal;
    private Activity activity2;
    /**
     * Gates the three stat events in this class: show, hall tap and share tap are counted only for
     * 0.
     */
    private int fromType;//0代表勋章弹窗的来源是从Home页来的

    public MedalPopup(Activity mActivity, int advType, int from) {
        super(mActivity, advType, Gravity.CENTER);

        this.activity2 = mActivity;
        this.fromType = from;
    }

    @Override
    public void init(AdvCallback callback, Handler mHandler) {
        callback.onShow();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.metal_homepage_pop_window;
    }

    @Override
    protected void initViews(int width, int height) {

        // With no dialog the view fields stay null; show() also returns early on a null dialog, so
        // they are never touched.
        if (dialog == null) {
            return;
        }

        icon = (ImageView) dialog.findViewById(R.id.iv_metal_homepage_pop_window_icon);
        nameView = (TextView) dialog.findViewById(R.id.tv_metal_homepage_pop_window_name);
        rankLayout = (LinearLayout) dialog.findViewById(R.id.ll_metal_homepage_pop_window_rank);
        rankView = (TextView) dialog.findViewById(R.id.tv_metal_homepage_pop_window_rank);
        infoView = (TextView) dialog.findViewById(R.id.tv_metal_homepage_pop_window_info);
        textView = (TextView) dialog.findViewById(R.id.tv_metal_homepage_pop_window_text);
        goHallButton = (TextView) dialog.findViewById(R.id.tv_metal_homepage_pop_window_go_hall);
        shareButton = (TextView) dialog.findViewById(R.id.tv_metal_homepage_pop_window_share);
        closeButton = (ImageView) dialog.findViewById(R.id.iv_metal_homepage_pop_window_close);

        goHallButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Activity activity = getActivity();
                if (activity == null || activity.isFinishing()) {
                    return;
                }

                if (fromType == 0) {
                    RDM.stat("event_z336", null, ReaderApplication.getApplicationImp());
                }

                // Clears every queued medal, not just this one, so after a jump to the hall the
                // dismiss chain in PopupQueueManager finds no medal and shows no further medal
                // popup.
                MedalPopupDataManager.getInstance().clearMedals();
                dialog.dismiss();

                try {
                    if (null != medal) {
                        // 跳转勋章墙
                        int type = medal.getMedalSubType();
                        String url = medal.getMedalQurl();
                        // A medal without a qurl falls back to the medal hall for the logged-in
                        // user and the medal's sub type; a medal with one runs that qurl against
                        // the activity.
                        if (TextUtils.isEmpty(url)) {
                            JumpUtil.toMedalHall(LoginManager.getLoginUser().getUserId(), type);
                        } else {
                            URLCenter.excuteURL(activity, url, null);
                        }
                    }
                } catch (Exception e) {
                    // A failed jump is only written to the error log; the dialog has already been
                    // dismissed by then.
                    ErrorLog.write("goRnPage*" + e.getMessage());
                }
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final Activity activity = getActivity();
                // Share needs the medal that show() set; without it, or without a live activity,
                // the tap does nothing.
                if (medal == null || activity == null || activity.isFinishing()) {
                    return;
                }

                if (fromType == 0) {
                    RDM.stat("event_z337", null, ReaderApplication.getApplicationImp());
                }
                // The dialog stays up while the share picture is built. The callback checks the
                // activity and dialog again because they may be gone when it runs, then clears
                // queued medals and dismisses.
                MedalUtils.createMedalSharePic(activity, medal, new Callback() {
                    @Override
                    public void execute() {

                        Activity activity = getActivity();
                        if (activity == null || activity.isFinishing() || dialog == null) {
                            return;
                        }

                        MedalPopupDataManager.getInstance().clearMedals();
                        dialog.dismiss();
                    }
                });
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog != null) {
                    // A running animation is cancelled and the icon's view animation cleared
                    // before the dialog goes away.
                    if (null != animatorSet && animatorSet.isRunning()) {
                        animatorSet.cancel();
                        animatorSet = null;
                        icon.clearAnimation();
                    }
                    // Close does not clear the medal queue, so the dismiss chain can bring up the
                    // next waiting medal.
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            }
        });
    }

    /**
     * Shows the oldest waiting medal (which then waits no longer) and tells the queue it shows.
     */
    @Override
    public void show() {
        // Peeks at the head medal. If none is waiting or the dialog was never built, it returns
        // without super.show() and without STATE_SHOWING, so the queue manager releases the slot.
        medal = MedalPopupDataManager.getInstance().getFirstMedal();
        if (medal == null || dialog == null) {
            return;
        }
        // The medal is removed before display, so it is not offered again even if this dialog is
        // later cancelled.
        MedalPopupDataManager.getInstance().removeMedal(medal);
        nameView.setText(medal.getMedalName());
        infoView.setText(medal.getMedalIntro());
        textView.setText(medal.getMedalText());
        // The rank row appears only for a positive rank; for rank 0 it is hidden, though its text
        // is still set to "0".
        rankLayout.setVisibility(medal.getRank() > 0 ? View.VISIBLE : View.GONE);
        rankView.setText(String.valueOf(medal.getRank()));
        ImageLoader.getInstance(activity2).displayImage(medal.getMedalIcon(), icon);
        super.show();
        // Marking the queue as showing only after super.show() lets PopupQueueManager's check
        // right after show() keep this popup.
        PopupQueueManager.getInstance().setState(PopupQueueManager.STATE_SHOWING);
        if (fromType == 0) {
            RDM.stat("event_z335", null, ReaderApplication.getApplicationImp());
        }
    }
}
