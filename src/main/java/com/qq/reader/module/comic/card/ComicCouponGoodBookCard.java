/*
 * Shows one recommended book with a reward task, taken from the first "packageList" entry.
 * parseData reads the button and reward fields from that entry and the book fields from its
 * "extInfo". attachView fills the card, wires the task button, and opens book detail when the
 * cover is tapped. The button runs a URL or requests the gift through ComicCouponUtil, going
 * through login first when logged out. RDM gets an exposure event on attach and a click event per
 * press.
 */
package com.qq.reader.module.comic.card;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.qq.reader.ReaderApplication;
import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptions;
import com.qq.reader.common.login.LoginCallback;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.utils.DensityUtil;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.common.utils.ViewUtils;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.NativePage;
import com.qq.reader.module.comic.utils.ComicCouponUtil;
import com.qq.reader.module.comic.utils.ComicCouponUtil.GiftListener;
import com.qq.reader.module.comic.utils.ComicCouponUtil.GiftRequest;
import com.qq.reader.view.RoundImageView;
import com.qq.reader.view.ReaderToast;
import com.ixlefen.fangtang.R;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ComicCouponGoodBookCard extends BaseCard {

    private String mRecommend;
    private String mImgUrl;
    private String mBookName;
    private String mBookTag;
    private String mDesc;
    private String mBtnDesc;
    /**
     * 0 runs mBtnQurl, 1 collects the gift, 2 disables the button.
     */
    private int mBtnStatus;
    private String mBtnQurl;
    private String mPid;
    private String mBid;

    private int mGType;

    private int mItemCount;
    private String mItemName;
    /**
     * When 0, a successful jump also calls requestCheck(3).
     */
    private int mReadTime;

    private int mOrigin;

    /**
     * Reassigned on each attach. The click and login callbacks read this field, so they act on the
     * button of the latest attach.
     */
    private TextView mBtnView;
    private Handler mHandler;
    /**
     * Shared by collect requests. collectGift holds it only weakly, so this field keeps it
     * reachable while the card lives. onFail toasts only a non-empty error; onSuccess notifies and
     * toasts success.
     */
    private GiftListener mGiftListener;

    public ComicCouponGoodBookCard(NativePage page, String CardName) {
        super(page, CardName);
        mHandler = new Handler(Looper.getMainLooper());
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
        return R.layout.comic_coupon_goodbook_layout;
    }

    @Override
    protected boolean parseData(JSONObject jsonObject) throws Exception {
        if (jsonObject != null) {
            JSONArray itemArray = jsonObject.optJSONArray("packageList");
            // A missing or empty array returns false before any field is touched.
            if (itemArray == null || itemArray.length() == 0) {
                return false;
            }

            // Assigned before the entry is checked, so giftType changes even when the parse then
            // returns false.
            mGType = jsonObject.optInt("giftType");
            JSONObject object = itemArray.optJSONObject(0);
            if (object != null) {
                JSONObject exObject = object.optJSONObject("extInfo");
                // Every field is set only when extInfo is an object. Without it parse returns
                // false and the previous values stay. Button and reward fields come from the entry
                // itself, book fields from extInfo.
                if (exObject != null) {
                    mBtnDesc = object.optString("btnDesc");
                    mBtnStatus = object.optInt("btnStatus");
                    mBtnQurl = object.optString("btnQurl");
                    mPid = object.optString("pid");

                    mItemCount = object.optInt("itemCount");
                    mItemName = object.optString("itemName");

                    mReadTime = object.optInt("readTime");
                    mOrigin = object.optInt("origin");

                    mBid = exObject.optString("bid");
                    mRecommend = exObject.optString("recommend");
                    mImgUrl = exObject.optString("imageUrl");
                    mBookName = exObject.optString("title");
                    mBookTag = exObject.optString("category");
                    mDesc = exObject.optString("desc");
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void attachView() {
        View rootView = getRootView();
        if (rootView != null) {
            TextView recommend = (TextView) ViewUtils.findView(rootView, R.id.recommend);
            RoundImageView imgView = (RoundImageView) ViewUtils.findView(rootView, R.id.comic_img);
            TextView bookName = (TextView) ViewUtils.findView(rootView, R.id.comic_name);
            TextView bookTag = (TextView) ViewUtils.findView(rootView, R.id.comic_tag);
            TextView desc = (TextView) ViewUtils.findView(rootView, R.id.desc);
            mBtnView = (TextView) ViewUtils.findView(rootView, R.id.task_btn);

            recommend.setText(mRecommend);

            // Cover corners are rounded by 2dp converted to pixels.
            imgView.setRadius(DensityUtil.dip2px(2.0f));
            imgView.setType(3);
            ImageLoader.getInstance(getEvnetListener().getFromActivity()).displayImage(mImgUrl, imgView, ImageOptions.getInstance().getCoverOptions());

            bookName.setText(mBookName);
            bookTag.setText(mBookTag);
            desc.setText(combineDesc(mDesc));

            mBtnView.setText(mBtnDesc);

            // Status 2 disables the button and removes its listener. Other statuses get a
            // listener, and any value other than 0 or 1 only records the click stat.
            if (mBtnStatus == 2) {
                mBtnView.setEnabled(false);
                mBtnView.setOnClickListener(null);
            } else {
                mBtnView.setEnabled(true);

                View.OnClickListener listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // When logged out, a callback is registered on the host activity, cast to
                        // ReaderBaseActivity, and login starts. Only loginCode 1 continues to the
                        // action.
                        if (!LoginManager.isLoggedIn()) {
                            if (getEvnetListener() != null) {
                                ReaderBaseActivity activity = (ReaderBaseActivity) getEvnetListener().getFromActivity();
                                if (activity != null) {
                                    activity.setLoginNextTask(new LoginCallback() {

                                        @Override
                                        public void onLoginResult(int loginCode) {
                                            switch (loginCode) {
                                                case 1:

                                                    doClickAction(mBtnView);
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
                            doClickAction(mBtnView);
                        }
                    }
                };
                mBtnView.setTag(listener);
                mBtnView.setOnClickListener(listener);
            }

            imgView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The cover opens book detail only when a non-empty bid was parsed.
                    if (!TextUtils.isEmpty(mBid)) {
                        JumpUtil.openBookDetail(getEvnetListener().getFromActivity(), mBid, null, null, null);
                    }
                }
            });

            //计费阅读好书 曝光
            Map<String, String> params = new HashMap<>();
            // Exposure is reported on every attach, with the parsed origin.
            params.put("origin", String.valueOf(mOrigin));
            RDM.stat("event_Z540", params, ReaderApplication.getApplicationImp());
        }
    }

    /**
     * Branches on mBtnStatus, not on the button's state. Value 0 runs the URL, and exceptions are
     * printed and swallowed. Value 1 sends a GiftRequest from mPid and mGType, holding the button
     * weakly. The click stat is sent for every call, with empty params for other statuses.
     */
    private void doClickAction(TextView taskBtn) {
        Map<String, String> params = new HashMap<>();
        if (mBtnStatus == 0) {//跳转
            try {
                params.put("origin", "0");

                URLCenter.excuteURL(getEvnetListener().getFromActivity(), mBtnQurl);

                // Runs only if the jump did not throw and readTime is 0.
                if (mReadTime == 0) {
                    ComicCouponUtil.requestCheck(3);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (mBtnStatus == 1) {//直接领取
            params.put("origin", "1");

            GiftRequest request = new GiftRequest(mPid, null, mGType);
            ComicCouponUtil.collectGift(request, new WeakReference<TextView>(taskBtn), mHandler, new WeakReference<GiftListener>(mGiftListener));
        }

        //计费阅读好书 领取点击
        RDM.stat("event_Z541", params, ReaderApplication.getApplicationImp());
    }

    /**
     * For desc "read it", mItemCount 5 and mItemName "coins", it yields "read it" (size 14, c102)
     * then " ", "5" (size 16, bold, #FF7077), " ", "coins" (size 14, c102). An empty item name
     * leaves a trailing space after the count. An empty desc returns "" and hides the count too.
     */
    private CharSequence combineDesc(String desc) {
        if (TextUtils.isEmpty(desc)) {
            return "";
        } else {
            SpannableStringBuilder builder = new SpannableStringBuilder();

            CharSequence text = ComicCouponUtil.buildStyledText(desc, 14,
                    ReaderApplication.getApplicationImp().getResources().getColor(R.color.text_color_c102), false);
            builder.append(text);
            builder.append(" ");


            text = ComicCouponUtil.buildStyledText(String.valueOf(mItemCount), 16,
                    Color.parseColor("#FF7077"), true);
            builder.append(text);
            builder.append(" ");

            if (!TextUtils.isEmpty(mItemName)) {
                text = ComicCouponUtil.buildStyledText(mItemName, 14,
                        ReaderApplication.getApplicationImp().getResources().getColor(R.color.text_color_c102), false);
                builder.append(text);
            }

            return builder;
        }
    }
}
