/*
 * Shows a centred ad pop-up on the monthly-area page, built from an AdvInfo parsed from JSON.
 * show() first checks the stored last-pop time against the ad's show limit, then loads the image
 * and opens the dialog only once the image is ready and the activity is still alive, recording the
 * new pop time at that moment. Tapping the image logs a stat and opens the ad's qurl, first asking
 * for login when the ad needs it, and then closes the dialog. The close button only dismisses.
 */
package com.qq.reader.module.bookstore.qnative.view;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.qq.reader.ReaderApplication;
import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.appconfig.AppConfig;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.login.LoginCallback;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.utils.DensityUtil;
import com.qq.reader.view.BaseDialog;
import com.qq.reader.view.RoundImageView;
import com.ixlefen.fangtang.R;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONObject;

/**
 * 包月首页弹框
 */
public class MonthAreaPopDialog extends BaseDialog {

    private AdvInfo advInfo;

    private RoundImageView coverImage;
    private ImageView closeButton;

    public MonthAreaPopDialog(Activity context, AdvInfo info) {
        // Layout and style must be set before initViews, which looks up views in that layout.
        this.initDialog(context, null, R.layout.dialog_month_area_pop, STYLE_CENTER, false);
        this.advInfo = info;
        initViews();
    }

    private void initViews() {
        coverImage = (RoundImageView) findViewById(R.id.iv_adv_image);
        closeButton = (ImageView) findViewById(R.id.iv_close);

        coverImage.setRadius(DensityUtil.dip2px(2.0F));

        setListeners();
    }

    private void setListeners() {
        coverImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    RDM.stat("event_Z621", null, getActivity());
                    // When login is required, the qurl is deferred to the login callback and
                    // opened only if the result type is 1; the dialog is dismissed straight away
                    // either way.
                    if (advInfo.isForceLogin() && !LoginManager.isLoggedIn()) {
                        ReaderBaseActivity activity = (ReaderBaseActivity) getActivity();
                        if (activity != null) {
                            activity.startLogin();
                            activity.setLoginNextTask(new LoginCallback() {
                                @Override
                                public void onLoginResult(int type) {
                                    if (type == 1) {
                                        try {
                                            URLCenter.excuteURL(getActivity(), advInfo.getQurl());
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            });
                        }
                    } else {
                        URLCenter.excuteURL(getActivity(), advInfo.getQurl());
                    }
                    // Runs on both paths, so the dialog closes even while the login screen is
                    // still open.
                    MonthAreaPopDialog.this.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips dismiss once the hosting activity is gone or finishing.
                if (getActivity() != null && !getActivity().isFinishing()) {
                    MonthAreaPopDialog.this.dismiss();
                }
            }
        });
    }

    @Override
    public void show() {
        // A failed limit check leaves the dialog unshown with no image request made.
        if (this.isWithinShowLimit(advInfo.getShowLimit())) {
            ImageLoader.getInstance(getActivity()).displayImage(advInfo.getImageUrl(), coverImage, new RequestListener<String, GlideDrawable>() {
                @Override
                public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                    return false;
                }

                @Override
                public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    // The image load is asynchronous, so the activity may have finished by the
                    // time it returns.
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        RDM.stat("event_Z620", null, ReaderApplication.getApplicationImp());
                        // The time is saved only when the dialog really opens, so a failed image
                        // load does not use up the once-a-day or one-time allowance.
                        AppConfig.MonthAreaPop.setLastPopTime(System.currentTimeMillis());
                        // Calls the base show directly, since this class's own show would rerun
                        // the limit check and the image load.
                        MonthAreaPopDialog.super.show();
                    }
                    // Returning false in both callbacks lets the image loader still place the
                    // image into coverImage.
                    return false;
                }
            });
        }
    }

    /**
     * Limit 0 allows once per calendar day, limit 1 allows once ever, and any other value,
     * including the parsed default 2, always allows.
     */
    private boolean isWithinShowLimit(int limit) {
        boolean showable = true;
        long lastTime = AppConfig.MonthAreaPop.getLastPopTime();
        long curTime = System.currentTimeMillis();
        switch (limit) {
            case 0://一日一次
                // With the last pop at 09:00 today and the time now 20:00 the same day, isSameDay
                // is true, so showable is false; tomorrow it becomes true.
                showable = lastTime == 0 || !DensityUtil.isSameDay(new Date(lastTime), new Date(curTime));
                break;
            case 1://一次
                // Any saved time blocks it for good, because the stored pop time is shared by all
                // ads of this kind.
                showable = lastTime == 0;
                break;
        }
        return showable;
    }

    /**
     * Serializable, so it can be passed whole, for example through an Intent or Bundle.
     */
    public static class AdvInfo implements Serializable {
        private String advId;
        private String imageUrl;
        private String qurl;

        private String title;

        private boolean forceLogin;

        private int showLimit;

        public void parseData(JSONObject jsonObject) {
            // optString gives an empty string for missing keys, so the fields are never null after
            // parsing, and a missing showLimit becomes 2, meaning no limit.
            advId = jsonObject.optString("adId");
            imageUrl = jsonObject.optString("imageUrl");
            qurl = jsonObject.optString("qurl");
            title = jsonObject.optString("title");

            // 2: 不限制
            showLimit = jsonObject.optInt("showLimit", 2);

            // Without extInfo, forceLogin keeps its previous value, false on a new object; only a
            // value of exactly 1 turns it on.
            JSONObject extInfo = jsonObject.optJSONObject("extInfo");
            if (extInfo != null) {
                forceLogin = extInfo.optInt("forceLogin", 0) == 1;
            }
        }

        public String getAdvId() {
            return advId;
        }

        public void setAdvId(String advId) {
            this.advId = advId;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public String getQurl() {
            return qurl;
        }

        public void setQurl(String qurl) {
            this.qurl = qurl;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public int getShowLimit() {
            return showLimit;
        }

        public void setShowLimit(int showLimit) {
            this.showLimit = showLimit;
        }

        public boolean isForceLogin() {
            return forceLogin;
        }

        public void setForceLogin(boolean forceLogin) {
            this.forceLogin = forceLogin;
        }
    }
}
