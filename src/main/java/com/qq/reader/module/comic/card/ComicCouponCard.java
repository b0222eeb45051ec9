/*
 * Renders a list of coupon tasks. parseData turns the "packageList" JSON array into CouponItem
 * objects with Gson and keeps "giftType". attachView then rebuilds the container with one inflated
 * row per item and sets a title tag chosen by the data type given to the constructor. Each row
 * shows either task progress or, once complete, the received count, and its button either runs a
 * URL or requests the gift through ComicCouponUtil, going through login first when the user is
 * logged out. Exposure and click events go to RDM, keyed by the data type.
 */
package com.qq.reader.module.comic.card;

import android.content.Context;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.qq.reader.ReaderApplication;
import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.common.login.LoginCallback;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.utils.NumberFormatUtils;
import com.qq.reader.common.utils.ViewUtils;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.NativePage;
import com.qq.reader.module.comic.utils.ComicCouponUtil;
import com.qq.reader.module.comic.utils.ComicCouponUtil.GiftListener;
import com.qq.reader.module.comic.utils.ComicCouponUtil.GiftRequest;
import com.qq.reader.view.ReaderToast;
import com.ixlefen.fangtang.R;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ComicCouponCard extends BaseCard {

    /*新人*/
    public static final int TYPE_ROOKIE = 1;
    /*福利*/
    public static final int TYPE_DAILY = 2;

    /**
     * One Gson instance, reused for every parse.
     */
    private Gson mGson = new Gson();

    /**
     * Holds the items from the latest successful parse, in server order. parseData clears and
     * refills it, so a parse that returns false keeps the previous items.
     */
    private List<CouponItem> mCouponItemBeanList = new CopyOnWriteArrayList<>();

    /**
     * Comes from the same response and is passed into every GiftRequest. It is updated only when
     * packageList is non-empty.
     */
    private int mGType;
    /**
     * TYPE_ROOKIE or TYPE_DAILY picks the title tag and which stat events fire. Any other value
     * shows no tag and sends no stats.
     */
    private int mDataType;

    private Handler mHandler;
    private GiftListener mGiftListener;

    public ComicCouponCard(NativePage page, String cardName, int dataType) {
        super(page, cardName);
        this.mDataType = dataType;

        // Handler bound to the main looper, handed to every collectGift call.
        mHandler = new Handler(Looper.getMainLooper());
        // One listener is shared by every row. collectGift receives only a WeakReference to it, so
        // this field is what keeps it reachable while the card lives. onFail toasts only a
        // non-empty error; onSuccess notifies through ComicCouponUtil and then toasts the fixed
        // success text.
        mGiftListener = new GiftListener() {
            @Override
            public void onFail(String error) {
                if (!TextUtils.isEmpty(error)) {
                    ReaderToast.makeText(ReaderApplication.getApplicationImp(),
                            error, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onSuccess() {
                ComicCouponUtil.notifyCouponCollected(getEvnetListener());
                ReaderToast.makeText(ReaderApplication.getApplicationImp(), ReaderApplication.getApplicationImp().getText(R.string.comic_coupon_collect_suc), Toast.LENGTH_SHORT).show();
            }
        };
    }

    @Override
    public int getResLayoutId() {
        return R.layout.comic_coupon_container_layout;
    }

    @Override
    protected boolean parseData(JSONObject jsonObject) throws Exception {
        if (jsonObject != null) {
            JSONArray itemArray = jsonObject.optJSONArray("packageList");
            // An absent or empty array returns false and leaves the previous items and giftType
            // untouched.
            if (itemArray != null && itemArray.length() != 0) {
                mGType = jsonObject.optInt("giftType");
                mCouponItemBeanList.clear();
                List<CouponItem> itemBeanList = mGson.fromJson(itemArray.toString(), new TypeToken<List<CouponItem>>() {
                }.getType());
                mCouponItemBeanList.addAll(itemBeanList);
                return true;
            }
        }
        return false;
    }

    @Override
    public void attachView() {
        View rootView = getRootView();
        if (rootView != null) {
            LinearLayout containerLayout = (LinearLayout) ViewUtils.findView(rootView, R.id.coupon_container);
            // attachView can run again on the same root view, so old rows are removed first;
            // without this each attach would append duplicate rows.
            if (containerLayout.getChildCount() > 0) {
                containerLayout.removeAllViews();
            }
            for (int i = 0; i < mCouponItemBeanList.size(); i++) {
                CouponItem item = mCouponItemBeanList.get(i);
                if (item != null) {
                    // Null entries are skipped. Each row is inflated with the host activity as
                    // context.
                    fillItemData(getEvnetListener().getFromActivity(), containerLayout, item);
                }
            }

            ImageView titleTag = (ImageView) ViewUtils.findView(rootView, R.id.coupon_container_tag);
            int resId = getTitleTagRes();
            // Zero means an unknown data type, and the tag image is left as the layout defines it.
            if (resId != 0) {
                titleTag.setImageResource(resId);
            }
        }
    }

    private int getTitleTagRes() {
        int resId = 0;
        switch (mDataType) {
            case TYPE_ROOKIE:
                resId = R.drawable.comic_coupon_rookie_tag;
                break;
            case TYPE_DAILY:
                resId = R.drawable.comic_coupon_daily_tag;
                break;
            default:
                break;
        }
        return resId;
    }

    private void fillItemData(Context context, LinearLayout containerLayout, CouponItem item) {
        if (item != null) {
            // The row is inflated without a parent and added to the container only after all of
            // its views and listeners are set.
            View itemView = LayoutInflater.from(context).inflate(R.layout.comic_coupon_item_view, null);

            TextView couponTitle = (TextView) itemView.findViewById(R.id.coupon_title);
            TextView couponValue = (TextView) itemView.findViewById(R.id.coupon_value);
            TextView couponName = (TextView) itemView.findViewById(R.id.coupon_name);
            TextView couponIntro = (TextView) itemView.findViewById(R.id.coupon_intro);
            TextView taskBtn = (TextView) itemView.findViewById(R.id.task_btn);
            TextView taskIntro = (TextView) itemView.findViewById(R.id.task_intro);
            ProgressBar taskProgress = (ProgressBar) itemView.findViewById(R.id.task_progress);

            // The value is capped only from above: 130 becomes 100 and shows the completed state,
            // while 45 stays 45. Values below zero are not raised.
            int process = Math.min(item.packageProcess, 100);

            couponTitle.setText(item.getTaskName());
            couponValue.setText(String.valueOf(item.getItemCount()));

            Paint valuePaint = couponValue.getPaint();
            if (valuePaint != null) {
                valuePaint.setFakeBoldText(true);
            }

            couponName.setText(item.getItemName());
            couponIntro.setText(combineCouponDesc(item.getPackageDesc()));

            taskBtn.setText(item.getBtnDesc());
            // At 100 the progress bar is hidden and the text shows the received count as formatted
            // by NumberFormatUtils. Otherwise, for 45, the formatted progress string gets "%"
            // appended and the bar is set to 45.
            if (process == 100) {
                String statusText = context.getString(R.string.comic_coupon_num_collect, NumberFormatUtils.formatCount(item.getPackageReceiveNum()));
                taskProgress.setVisibility(View.GONE);
                taskIntro.setText(statusText);
            } else {
                String statusText = context.getString(R.string.comic_coupon_progress, process);
                statusText += "%";
                taskProgress.setVisibility(View.VISIBLE);
                taskIntro.setText(statusText);
                taskProgress.setProgress(process);
            }

            // Final copies captured by the click listener and by the login callback it may
            // register.
            final int btnStatus = item.getBtnStatus();
            final String btnQurl = item.getBtnQurl();

            // Status 2 disables the button and removes any listener, so doClickAction never sees
            // it. For 0 or 1 the action is picked there; any other value still gets a listener
            // that only records the click stat.
            if (btnStatus == 2) {
                taskBtn.setEnabled(false);
                taskBtn.setOnClickListener(null);
            } else {
                taskBtn.setEnabled(true);

                View.OnClickListener listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // When logged out, a callback is registered on the host activity, which is
                        // cast to ReaderBaseActivity, and login starts. Only loginCode 1 continues
                        // to the action; any other code drops the click.
                        if (!LoginManager.isLoggedIn()) {
                            if (getEvnetListener() != null) {
                                ReaderBaseActivity activity = (ReaderBaseActivity) getEvnetListener().getFromActivity();
                                if (activity != null) {
                                    activity.setLoginNextTask(new LoginCallback() {

                                        @Override
                                        public void onLoginResult(int loginCode) {
                                            switch (loginCode) {
                                                case 1:

                                                    doClickAction(btnStatus, btnQurl, item.getPid(), taskBtn);
                                                    break;
                                                default:
                                                    break;
                                            }
                                        }
                                    });
                                    activity.startLogin();
                                }
                            }
                        } else {
                            doClickAction(btnStatus, btnQurl, item.getPid(), taskBtn);
                        }
                    }
                };
                taskBtn.setTag(listener);
                taskBtn.setOnClickListener(listener);
            }

            containerLayout.addView(itemView);

            //新人 日常 礼券 曝光
            Map<String, String> params = new HashMap<>();
            // The item's origin goes with the exposure event. A data type other than the two
            // constants sends nothing.
            params.put("origin", String.valueOf(item.getOrigin()));
            if (mDataType == TYPE_ROOKIE) {
                RDM.stat("event_Z534", params, ReaderApplication.getApplicationImp());
            } else if (mDataType == TYPE_DAILY) {
                RDM.stat("event_Z536", params, ReaderApplication.getApplicationImp());
            }
        }

    }

    /**
     * The origin parameter receives the item's btnStatus, not its origin field. Value 0 runs the
     * URL through URLCenter, with exceptions printed and swallowed. Value 1 sends a GiftRequest
     * built from pid and mGType, holding the button and the shared listener only weakly. Any other
     * value reaches the stat with empty params.
     */
    private void doClickAction(int origin, String url, String pid, TextView taskBtn) {
        Map<String, String> params = new HashMap<>();
        if (origin == 0) {//跳转
            try {
                params.put("origin", "0");

                URLCenter.excuteURL(getEvnetListener().getFromActivity(), url);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (origin == 1) {//直接领取
            params.put("origin", "1");

            GiftRequest request = new GiftRequest(pid, null, mGType);
            ComicCouponUtil.collectGift(request, new WeakReference<TextView>(taskBtn), mHandler, new WeakReference<GiftListener>(mGiftListener));
        }

        //新人 日常 福利金点击
        if (mDataType == TYPE_ROOKIE) {
            RDM.stat("event_Z535", params, ReaderApplication.getApplicationImp());
        } else if (mDataType == TYPE_DAILY) {
            RDM.stat("event_Z537", params, ReaderApplication.getApplicationImp());
        }
    }

    /**
     * Builds "prefix description suffix" separated by single spaces, all at size 14. The fixed
     * words use text_color_c103 and the description uses c102. An empty or null description
     * returns "", so the fixed words never appear alone.
     */
    private CharSequence combineCouponDesc(String desc) {
        if (TextUtils.isEmpty(desc)) {
            return "";
        } else {
            SpannableStringBuilder builder = new SpannableStringBuilder();

            CharSequence text = ComicCouponUtil.buildStyledText("限", 14,
                    ReaderApplication.getApplicationImp().getResources().getColor(R.color.text_color_c103), false);
            builder.append(text);
            builder.append(" ");

            text = ComicCouponUtil.buildStyledText(desc, 14,
                    ReaderApplication.getApplicationImp().getResources().getColor(R.color.text_color_c102), false);
            builder.append(text);
            builder.append(" ");

            text = ComicCouponUtil.buildStyledText("使用", 14,
                    ReaderApplication.getApplicationImp().getResources().getColor(R.color.text_color_c103), false);
            builder.append(text);

            return builder;
        }
    }


    /**
     * Gson model of one packageList entry. Each field is filled from the key in its
     * SerializedName, and missing keys leave null or 0. packageProcess has no getter and is read
     * directly by fillItemData.
     */
    public static class CouponItem {
        @SerializedName("pid")
        private String pid;

        @SerializedName("taskName")
        private String taskName;

        @SerializedName("packageReceiveNum")
        private int packageReceiveNum;

        @SerializedName("itemCount")
        private int itemCount;

        @SerializedName("itemName")
        private String itemName;

        @SerializedName("packageDesc")
        private String packageDesc;


        @SerializedName("packageProcess")
        private int packageProcess;

        @SerializedName("btnStatus")
        private int btnStatus;

        @SerializedName("btnDesc")
        private String btnDesc;

        @SerializedName("btnQurl")
        private String btnQurl;

        @SerializedName("origin")
        private int origin;

        public String getPid() {
            return pid;
        }

        public String getTaskName() {
            return taskName;
        }

        public int getPackageReceiveNum() {
            return packageReceiveNum;
        }

        public int getItemCount() {
            return itemCount;
        }

        public String getItemName() {
            return itemName;
        }

        public String getPackageDesc() {
            return packageDesc;
        }

        public int getBtnStatus() {
            return btnStatus;
        }

        public String getBtnDesc() {
            return btnDesc;
        }

        public String getBtnQurl() {
            return btnQurl;
        }

        public int getOrigin() {
            return origin;
        }
    }
}
