/*
 * Renders the fans-club header, showing the user's avatar, name, level, fans value and rank, or a
 * login prompt when no one is signed in. parseData delegates all field parsing to FansUserNode.
 * attachView switches between the two layouts by the login state at bind time and attaches this
 * card as click listener only to the views that apply in that state. onClick then starts a login,
 * opens the user's profile or user center, or opens the fans ranking.
 */
package com.qq.reader.module.sns.fansclub.cards;

import android.os.Bundle;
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
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.common.utils.ViewUtils;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.NativePage;
import com.qq.reader.module.sns.fansclub.item.FansUserNode;
import com.qq.reader.widget.UserCircleImageView;
import com.ixlefen.fangtang.R;

import java.util.HashMap;

import org.json.JSONObject;

public class FansTaskUserCard extends BaseCard implements View.OnClickListener {

    private FansUserNode mUserNode;
    private int mCtype;

    public FansTaskUserCard(NativePage nativePage, String s, int mCtype) {
        super(nativePage, s);
        this.mCtype = mCtype;
    }

    public int getResLayoutId() {
        return R.layout.fansclub_task_header_layout;
    }

    protected boolean parseData(JSONObject jSONObject) throws Exception {
        mUserNode = new FansUserNode();
        mUserNode.parseData(jSONObject);
        return true;
    }

    public void attachView() {
        View rootView = getRootView();
        UserCircleImageView userIcon = ViewUtils.findView(rootView, R.id.user_icon);
        TextView userName = ViewUtils.findView(rootView, R.id.user_name);
        ImageView fanslevel = ViewUtils.findView(rootView, R.id.fanslevel);
        TextView fansValue = ViewUtils.findView(rootView, R.id.fans_value);
        TextView fansRank = ViewUtils.findView(rootView, R.id.fans_rank);
        View userProfile = ViewUtils.findView(rootView, R.id.user_profile);
        View userLogin = ViewUtils.findView(rootView, R.id.user_login);
        View fansValueGroup = ViewUtils.findView(rootView, R.id.fans_value_group);
        // Rank and value taps are wired only while logged in, and the login view only while logged
        // out. The avatar listens in both states, and onClick decides which action applies.
        if (LoginManager.isLoggedIn()) {
            userProfile.setVisibility(View.VISIBLE);
            userLogin.setVisibility(View.GONE);
            ImageLoader.getInstance(getEvnetListener().getFromActivity()).displayImage(mUserNode.icon, userIcon, ImageOptions.getInstance().getAvatarOptions());
            userName.setText(mUserNode.name);
            fansRank.setText(getRankStr(mUserNode.getRank()));
            fansValue.setText(String.valueOf(mUserNode.getFansValue()));
            // Without a positive level, the level image is left as it is.
            if (mUserNode.level > 0) {
                fanslevel.setImageResource(getActivityLevelIconId(mUserNode.level));
            }
            userLogin.setOnClickListener(null);
            fansRank.setOnClickListener(this);
            fansValueGroup.setOnClickListener(this);
        } else {
            userIcon.setImageResource(R.drawable.user_center_default_user_icon);
            userProfile.setVisibility(View.GONE);
            userLogin.setVisibility(View.VISIBLE);
            userLogin.setOnClickListener(this);
            fansRank.setOnClickListener(null);
            fansValueGroup.setOnClickListener(null);
        }
        userIcon.setOnClickListener(this);
    }

    /**
     * Ranks 1 to 500 are shown as the number itself. Anything else, including 0, negatives and
     * ranks past 500, shows 500+. Example: 37 gives 37, and 501 gives 500+.
     */
    private String getRankStr(int rank) {
        String retStr;
        if (rank > 0 && rank <= 500) {
            retStr = String.valueOf(rank);
        } else {
            retStr = "500+";
        }
        return retStr;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.user_icon:
            case R.id.user_login: {
                // A logged-out tap starts a login instead of navigating; the break inside this
                // block stops it from reaching goUserCenter.
                if (!LoginManager.isLoggedIn()) {
                    if (getEvnetListener() != null) {
                        // The host activity is cast to ReaderBaseActivity, so this card requires a
                        // host of that type.
                        ReaderBaseActivity readerBaseActivity = (ReaderBaseActivity) getEvnetListener().getFromActivity();
                        readerBaseActivity.setLoginNextTask(new LoginCallback() {
                            @Override
                            public void onLoginResult(int code) {
                                // Only result code 1 asks the event listener to run function type
                                // 4; every other code is ignored.
                                switch (code) {
                                    case 1: {
                                        if (getEvnetListener() != null) {
                                            Bundle bundle = new Bundle();
                                            bundle.putInt("function_type", 4);
                                            getEvnetListener().doFunction(bundle);
                                        }
                                    }
                                    break;
                                    default:
                                        break;
                                }
                            }
                        });
                        readerBaseActivity.startLogin();
                    }
                    break;
                }

                goUserCenter();
            }
            break;
            case R.id.fans_rank:
            case R.id.fans_value_group: {
                // Opens the fans ranking with the fixed argument 2 plus this card's book id and
                // ctype.
                JumpUtil.goFansRank(getEvnetListener().getFromActivity(), "2", mFromBid, mCtype, null);
            }
            break;
            default:
                break;
        }
    }

    private void goUserCenter() {
        // A positive userCenterType with a non-empty URL opens the user center and reports
        // event_D139 with origin 6. Otherwise the profile page opens and event_C286 is reported
        // with origin 3.
        if (mUserNode != null && mUserNode.userCenterType > 0 && !TextUtils.isEmpty(mUserNode.userCenterUrl)) {
            HashMap<String, String> reportInfo = new HashMap<String, String>();
            reportInfo.put("origin", "6");
            RDM.stat("event_D139", reportInfo, ReaderApplication.getApplicationImp());
            JumpUtil.openUserCenter(getEvnetListener().getFromActivity(), mUserNode.userCenterUrl, mUserNode.name, mUserNode.icon, null);
        } else {
            HashMap<String, String> reportInfo = new HashMap<String, String>();
            reportInfo.put("origin", "3");
            RDM.stat("event_C286", reportInfo, ReaderApplication.getApplicationImp());
            JumpUtil.goUserProfile(getEvnetListener().getFromActivity(), mUserNode.profileUrl, mUserNode.name, mUserNode.icon, null);
        }
    }

}
