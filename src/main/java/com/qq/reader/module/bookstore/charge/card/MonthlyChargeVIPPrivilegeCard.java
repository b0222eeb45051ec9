/*
 * Builds a charge-page card that shows four membership privilege tiles, a title row and a bottom
 * contact row, all adjusted to the current user's VIP type. parseData keeps three URLs from the
 * card JSON. attachView then caches the VIP type before wiring any view, because the title word,
 * one tile image, the intro label and the bottom row all branch on it. Every click opens a web
 * page: a tile opens a month-area page with an anchor chosen by its position, the intro, FAQ and
 * contact links use the JSON URLs, and the title's right-end link re-reads the VIP type when
 * clicked.
 */
package com.qq.reader.module.bookstore.charge.card;

import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.ReaderApplication;
import com.qq.reader.appconfig.AppConfig2;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.common.utils.ViewUtils;
import com.qq.reader.module.bookstore.charge.view.VIPPrivilegeView;
import com.qq.reader.module.bookstore.qnative.activity.NativeMonthAreaActivity;
import com.qq.reader.module.bookstore.qnative.listener.DebouncedClickListener;
import com.qq.reader.module.bookstore.qnative.card.impl.CardLeftTitle;
import com.qq.reader.module.bookstore.qnative.page.NativePage;
import com.qq.reader.module.feed.card.view.CardMoreView;
import com.qq.reader.view.web.WebDialog;
import com.ixlefen.fangtang.R;
import com.ixlefen.ywlogin.ui.utils.DPUtil;

import org.json.JSONObject;

public class MonthlyChargeVIPPrivilegeCard extends ChargeBaseCard {

    private static final String TAG = "MonthlyChargeVIPPrivile";
    private String mVipIntroURL;
    private String helpCenterUrl;
    private String feedbackUrl;
    /**
     * Cached VIP type: -1 when logged out, otherwise whatever NativeMonthAreaActivity.getVipType
     * returns. judgeUserType refreshes it on each attachView.
     */
    private int userVipType = -1;
    private String mTopQurl;
    private String mTopDesc;
    private int mTopShowMore;


    public MonthlyChargeVIPPrivilegeCard(NativePage bindPage, String evnetCode) {
        super(bindPage, evnetCode);
    }

    @Override
    public int getResLayoutId() {
        return R.layout.charge_vip_privilege;
    }

    @Override
    protected boolean parseData(JSONObject jsonData) throws Exception {
        // optString yields an empty string for a missing key, so these fields are never null. Only
        // helpCenterUrl and feedbackUrl are checked for emptiness before they are opened.
        mVipIntroURL = jsonData.optString("yearVipIntroUrl");
        helpCenterUrl = jsonData.optString("helpCenterUrl");
        feedbackUrl = jsonData.optString("feedbackUrl");
        // Parsing reports success even when all three keys are absent.
        return true;
    }

    @Override
    public void attachView() {
        // judgeUserType must run first, since the three init methods below read userVipType.
        judgeUserType();
        initTitleView();
        initBottomView();
        initContentView();
    }

    private void initContentView() {
        // The four arrays are parallel and indexed by the same position, so they must keep equal
        // length and order. The loop bound comes from the view-id array.
        final int[] vipPrivilegeIds = new int[]{R.id.ll_privilegeview_one, R.id.ll_privilegeview_two, R.id.ll_privilegeview_three, R.id.ll_privilegeview_four};
        final int[] popularVipIds = new int[]{R.drawable.charge_vip_privilege_free_book, R.drawable.charge_vip_privilege_twenty_percent_off, R.drawable.charge_vip_privilege_gift, R.drawable.charge_vip_privilege_identity_nameplate};
        final String[] names = new String[]{"包月书", "读书听书", "每月礼包", "身份铭牌"};
        final String[] descs = new String[]{"在线免费读", "优惠购买", "月月可领", "与众不同"};
        for (int position = 0; position < vipPrivilegeIds.length; position++) {
            VIPPrivilegeView privilegeView = ViewUtils.findView(getRootView(), vipPrivilegeIds[position]);
            // Only for type 2 does tile 1 swap to a different image. Every other tile and user
            // type takes its image from popularVipIds.
            if (userVipType == 2) {
                if (position == 1) {
                    privilegeView.setPrivilegeImage(R.drawable.charge_vip_privilege_thirty_percent_off);
                } else {
                    privilegeView.setPrivilegeImage(popularVipIds[position]);
                }
            } else {
                privilegeView.setPrivilegeImage(popularVipIds[position]);
            }
            privilegeView.setPrivilegeName(names[position]);
            privilegeView.setPrivilegeDesc(descs[position]);
            // Copies the loop counter into a final local so the anonymous listener can capture it.
            final int index = position;
            privilegeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toPrivilegeIntro(index);
                }
            });
        }
        final TextView vipIntro = ViewUtils.findView(getRootView(), R.id.tv_yearly_vip_intro);
        TextView faq = ViewUtils.findView(getRootView(), R.id.tv_faq);
        // For type 2 this link changes both its label and its click action, which goes to the
        // feedback URL instead of opening the intro dialog.
        if (userVipType == 2) {
            vipIntro.setText("联系客服");
        }
        vipIntro.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (userVipType == 2) {
                    contactCustomerService();
                } else {
                    // The dialog is built from the event listener's activity at click time, not
                    // when the card attaches.
                    final WebDialog webDialog = new WebDialog(getEvnetListener().getFromActivity());
                    webDialog.loadUrl(mVipIntroURL);
                    webDialog.show();
                }
            }
        });

        faq.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // An empty help-center URL makes the click do nothing.
                if (!TextUtils.isEmpty(helpCenterUrl)) {
                    JumpUtil.openWebPage(getEvnetListener().getFromActivity(), helpCenterUrl, null);
                }
            }
        });
    }

    /**
     * Opens the feedback page, and does nothing when the JSON supplied no feedbackUrl.
     */
    private void contactCustomerService() {
        if (!TextUtils.isEmpty(feedbackUrl)) {
            JumpUtil.openWebPage(getEvnetListener().getFromActivity(), feedbackUrl, null);
        }
    }


    /**
     * Builds the tile target from the cached type plus a position anchor. Example: type 3 and
     * position 2 give monthlyUrl + "?viptype=1&isLogin=true#hylb". A position outside 0–3 leaves
     * the anchor empty.
     */
    private void toPrivilegeIntro(int position) {
        String yearlyUrl = AppConfig2.MonthArea.yearlyUrl + "?viptype=" + 2 + "&isLogin=true";
        String monthlyUrl = AppConfig2.MonthArea.monthlyUrl + "?viptype=" + 1 + "&isLogin=true";
        String commonUrl = AppConfig2.MonthArea.monthlyUrl + "?viptype=" + 0 + "&isLogin=true";
        String url = "";
        // Type 2 maps to viptype=2 on the yearly URL, and types 1 and 3 share viptype=1.
        // Everything else, including -1 for a logged-out user, gets viptype=0 on the monthly URL.
        if (userVipType == 2) {
            url = yearlyUrl;
        } else if (userVipType == 1 || userVipType == 3) {
            url = monthlyUrl;
        } else {
            url = commonUrl;
        }
        String anchor = "";
        switch (position) {
            case 0:
                anchor = "#bycd";
                break;
            case 1:
                anchor = "#zktq";
                break;
            case 2:
                anchor = "#hylb";
                break;
            case 3:
                anchor = "#sfmp";
                break;
        }
        JumpUtil.openWebPage(getEvnetListener().getFromActivity(), url + anchor, null);
    }


    /**
     * Logged-out users always get -1, which the other methods treat as a non-type-2 user.
     */
    private void judgeUserType() {
        if (isLogin()) {
            userVipType = NativeMonthAreaActivity.getVipType(getLoginUser());
        } else {
            userVipType = -1;
        }
    }

    /**
     * For type 2 the whole row is hidden, and the intro link in initContentView carries the
     * contact action instead. Other users see the row with a left-aligned label and an arrow, and
     * tapping it opens the feedback page.
     */
    private void initBottomView() {
        CardMoreView moreView = ViewUtils.findView(getRootView(), R.id.localstore_moreaction);
        Button button = ViewUtils.findView(moreView, R.id.concept_more_button);
        ImageView arrowView = ViewUtils.findView(moreView, R.id.iv_arrow_right);
        button.setBackgroundResource(R.drawable.stacktab_card_bg_selector);
        if (userVipType == 2) {
            moreView.setVisibility(View.GONE);
        } else {
            moreView.setTextColor(R.color.open_paymonth_vip_text_adv);
            moreView.setText("联系客服");
            button.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            arrowView.setVisibility(View.VISIBLE);
            moreView.setVisibility(View.VISIBLE);
            moreView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    contactCustomerService();
                }
            });
            moreView.setVisibility(View.VISIBLE);
        }
    }

    private void initTitleView() {
        CardLeftTitle leftTitle = ViewUtils.findView(getRootView(), R.id.title_layout);
        ImageView iconView = ViewUtils.findView(getRootView(), R.id.cardtitle_img1);
        TextView privilegeExp = ViewUtils.findView(getRootView(), R.id.cardtitle_introduction_rightend);
        // Fills the one placeholder in the vip_privilege_type string with "年费" for type 2 and "包月"
        // otherwise.
        mShowTitle = String.format(ReaderApplication.getApplicationImp().getResources().getString(R.string.vip_privilege_type), userVipType == 2 ? "年费" : "包月");
        leftTitle.setCardTitle(0, mShowTitle, "", null);
        iconView.setVisibility(View.VISIBLE);
        iconView.setImageResource(R.drawable.ic_month_area_title_left);
        leftTitle.setCardIntroductionRightEnd(ReaderApplication.getApplicationImp().getResources().getString(R.string.intro_right_more_privilege));
        privilegeExp.setTextColor(ContextCompat.getColor(ReaderApplication.getApplicationImp(), R.color.open_paymonth_vip_text_adv));
        Drawable drawable = ContextCompat.getDrawable(ReaderApplication.getApplicationImp(), R.drawable.arrow_right_golden);
        // setCompoundDrawables draws using the drawable's own bounds, so without this call the
        // arrow would have empty bounds and would not appear.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        privilegeExp.setCompoundDrawables(null, null, drawable, null);
        privilegeExp.setCompoundDrawablePadding(DPUtil.dip2px(4));
        privilegeExp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The VIP type is read again here, not taken from userVipType, so the target
                // follows the login state at the moment of the click. Case 3 shares case 1's URL,
                // and unknown types share case 0's URL. Logged-out users get isLogin=false with no
                // viptype parameter.
                if (isLogin()) {
                    int vipType = NativeMonthAreaActivity.getVipType(getLoginUser());
                    switch (vipType) {
                        case 0:
                            JumpUtil.openWebPage(getEvnetListener().getFromActivity(), AppConfig2.MonthArea.monthlyUrl + "?viptype=0&isLogin=true#qdtq", null);
                            break;
                        case 3:
                        case 1:
                            JumpUtil.openWebPage(getEvnetListener().getFromActivity(), AppConfig2.MonthArea.monthlyUrl + "?viptype=1&isLogin=true#qdtq", null);
                            break;
                        case 2:
                            JumpUtil.openWebPage(getEvnetListener().getFromActivity(), AppConfig2.MonthArea.yearlyUrl + "?viptype=2&isLogin=true#qdtq", null);
                            break;
                        default:
                            JumpUtil.openWebPage(getEvnetListener().getFromActivity(), AppConfig2.MonthArea.monthlyUrl + "?viptype=0&isLogin=true#qdtq", null);
                            break;
                    }
                } else {
                    JumpUtil.openWebPage(getEvnetListener().getFromActivity(), AppConfig2.MonthArea.monthlyUrl + "?isLogin=false#qdtq", null);
                }
            }
        });
    }


}
