/*
 * Shows a single entrance banner built from the first "adList" entry. parseData stores its image
 * URL, text, action URL and button status. attachView then sets the background by status, styles
 * the text, loads the icon and makes the whole card clickable. A click runs the action URL through
 * URLCenter, asking for login first when logged out. RDM receives an exposure event on each attach
 * and a click event before each jump.
 */
package com.qq.reader.module.comic.card;

import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.ReaderApplication;
import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptions;
import com.qq.reader.common.login.LoginCallback;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.utils.ViewUtils;
import com.qq.reader.common.utils.FileUtils;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.NativePage;
import com.qq.reader.module.comic.utils.ComicCouponUtil;
import com.ixlefen.fangtang.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ComicCouponEntranceCard extends BaseCard {

    private String mImgUrl;
    /**
     * Starts as the ad's "title" but is replaced by extInfo's "extension" whenever extInfo exists.
     */
    private String mCouponIntro;
    private String mQurl;
    /**
     * Kept as a string; only "1" selects the collect background.
     */
    private String mBtnStatus;

    public ComicCouponEntranceCard(NativePage page, String CardName) {
        super(page, CardName);
    }

    @Override
    public int getResLayoutId() {
        return R.layout.comic_coupon_entrance_layout;
    }

    @Override
    protected boolean parseData(JSONObject jsonObject) throws Exception {
        if (jsonObject != null) {
            JSONArray itemArray = jsonObject.optJSONArray("adList");
            if (itemArray != null && itemArray.length() > 0) {
                // Only the first ad is used; later entries are ignored.
                JSONObject object = itemArray.optJSONObject(0);
                if (object != null) {
                    mImgUrl = object.optString("imageUrl");
                    mCouponIntro = object.optString("title");
                    mQurl = object.optString("actionUrl");

                    JSONObject exObject = object.optJSONObject("extInfo");
                    if (exObject != null) {
                        // optString yields "" for a missing key, so an extInfo without "extension"
                        // clears the title read above.
                        mCouponIntro = exObject.optString("extension");
                        mBtnStatus = exObject.optString("btnStatus");
                    }
                    // Returns true once the first entry is an object, even without extInfo, in
                    // which case mBtnStatus keeps its earlier value (null on a new card).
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
            View couponRoot = ViewUtils.findView(rootView, R.id.coupon_root);
            // "1" gives the collect background; null, "0" or any other value gives the review
            // background.
            couponRoot.setBackgroundResource("1".equals(mBtnStatus) ? R.drawable.comic_coupon_collect_bg : R.drawable.comic_coupon_review_bg);

            TextView content = (TextView) ViewUtils.findView(rootView, R.id.coupon_text);
            content.setText(combineDesc(mCouponIntro));

            ImageView image = (ImageView) ViewUtils.findView(rootView, R.id.coupon_icon);
            ImageLoader.getInstance(getEvnetListener().getFromActivity()).displayImage(mImgUrl, image, ImageOptions.getInstance().getIconOptions());

            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!LoginManager.isLoggedIn()) {
                        if (getEvnetListener() != null) {
                            ReaderBaseActivity activity = (ReaderBaseActivity) getEvnetListener().getFromActivity();
                            if (activity != null) {
                                // After a login with code 1 the click stat is sent, the URL runs,
                                // and requestCheck(2) is called. The already-logged-in path below
                                // only sends the stat and runs the URL. Any other login code does
                                // nothing.
                                activity.setLoginNextTask(new LoginCallback() {

                                    @Override
                                    public void onLoginResult(int loginCode) {
                                        switch (loginCode) {
                                            case 1:
                                                try {
                                                    statClick();
                                                    URLCenter.excuteURL(getEvnetListener().getFromActivity(), mQurl);
                                                    ComicCouponUtil.requestCheck(2);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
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
                        // Exceptions from the jump are printed and swallowed, so a bad URL leaves
                        // the card as it is.
                        try {
                            statClick();
                            URLCenter.excuteURL(getEvnetListener().getFromActivity(), mQurl);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });

            //计费还书礼券 入口 曝光
            statExposure();
        }
    }

    //计费还书礼券 入口 曝光
    private void statExposure() {
        Map<String, String> params = new HashMap<>();
        params.put("origin", String.valueOf(1));
        RDM.stat("event_Z544", params, ReaderApplication.getApplicationImp());
    }

    //计费还书礼券 入口 点击
    private void statClick() {
        Map<String, String> params = new HashMap<>();
        params.put("origin", String.valueOf(1));
        RDM.stat("event_Z545", params, ReaderApplication.getApplicationImp());
    }

    /**
     * Splits the text on "|" into a large part and a small part. For "30|abc", "30" is numeric and
     * at most two characters, so it is drawn at size 34; "100|abc" draws at 28, as does any
     * non-numeric first part. Both use #FF4D3A in bold, and "abc" uses size 14 in #7FB8FF. Parts
     * after the second are dropped.
     */
    private CharSequence combineDesc(String intro) {
        if (TextUtils.isEmpty(intro)) {
            return "";
        } else if (intro.contains("|")) {
            String[] arrays = intro.split("\\|");
            // Returns the raw text when either part is missing. "a|" splits to one element; "|b"
            // has an empty first part.
            if (arrays.length >= 2) {
                String bigText = arrays[0];
                String smallText = arrays[1];
                if (TextUtils.isEmpty(bigText) || TextUtils.isEmpty(smallText)) {
                    return intro;
                }
                SpannableStringBuilder builder = new SpannableStringBuilder();
                CharSequence text;
                if (FileUtils.isNumeric(bigText)) {
                    int bigSize = bigText.length() <= 2 ? 34 : 28;
                    text = ComicCouponUtil.buildStyledText(bigText, bigSize,
                            Color.parseColor("#FF4D3A"), true);
                    builder.append(text);
                } else {
                    text = ComicCouponUtil.buildStyledText(bigText, 28,
                            Color.parseColor("#FF4D3A"), true);
                    builder.append(text);
                }
                text = ComicCouponUtil.buildStyledText(smallText, 14,
                        Color.parseColor("#7FB8FF"), false);
                builder.append(text);
                return builder;
            } else {
                return intro;
            }
        } else {
            return intro;
        }
    }
}
