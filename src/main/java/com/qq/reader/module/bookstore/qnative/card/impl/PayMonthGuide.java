/*
 * attachView runs initViews, which does nothing unless the profile layout exists; otherwise it
 * loads profile data, shows the button and VIP image, fills the user line through the logged-in or
 * logged-out hook, and wires the button and the entrance. The button opens the VIP page when
 * logged in, or starts a login whose success executes mBindActionLogin. The entrance reports a
 * stat, then opens a category list by the id and title that subclasses supply. Every view getter
 * looks its view up from the root on each call.
 */
package com.qq.reader.module.bookstore.qnative.card.impl;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.common.login.LoginCallback;
import com.qq.reader.common.login.model.LoginUser;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.common.utils.ViewUtils;
import com.qq.reader.module.bookstore.qnative.BookClubJump;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.NativePage;
import com.ixlefen.fangtang.R;

/**
 * The month-VIP guide at the top of a page: who the user is and their VIP state, a button that
 * logs in, opens or renews the VIP, and an entrance to the month area's book library.
 */
public abstract class PayMonthGuide extends BaseCard {
    /** Runs after a login that the button started: by default it reloads the page. */
    protected final BookClubJump mBindActionLogin;

    public PayMonthGuide(NativePage page, String type) {
        super(page, type);
        // Function type 4 is written into its bundle once here; each successful login started by
        // the button executes this same object.
        mBindActionLogin = new BookClubJump(null);
        mBindActionLogin.getBundle().putInt(BookClubJump.KEY_FUNCTION_TYPE, 4);
    }

    @Override
    public void attachView() {
        initViews();
    }

    /** Shows the user's state and sets the button and entrance up. */
    public void initViews() {
        // A root without the profile section skips everything, listeners included.
        if (getProfileLayout() == null) {
            return;
        }
        // Called before the login checks so an override can load what the two hooks need.
        getProfileData();
        TextView userName = ViewUtils.findView(getRootView(), R.id.tv_user_name);
        getFullWidthButton().setVisibility(View.VISIBLE);
        getBookVipimg().setVisibility(View.VISIBLE);
        // Both a logged-in state and a non-null user are needed; logged in with a null user falls
        // to the logged-out branch.
        if (isLogin() && getLoginUser() != null) {
            LoginUser user = getLoginUser();
            userName.setText(user.getNickName());
            setLoginInfo(user);
        } else {
            setUnloginInfo(userName);
        }
        // The listeners are set again on every initViews, so repeated attaches replace them rather
        // than adding more.
        getFullWidthButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFullWidthButtonClick();
            }
        });
        getClassifyEntranceLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                classifyEntranceClickStat();
                Activity activity = getEvnetListener().getFromActivity();
                // The title is URI-encoded so characters such as "&" or spaces don't break the
                // query, e.g. "A&B" becomes "A%26B". With the default hooks both id and title are
                // empty.
                URLCenter.excuteURL(activity, "uniteqqreader://nativepage/category/list?actionId="
                        + getCategoryId() + "&title=" + Uri.encode(getCategoryTitle()));
            }
        });
    }

    private void onFullWidthButtonClick() {
        Activity activity = getEvnetListener().getFromActivity();
        // The login state is checked at tap time. When logged out, the next task is registered
        // before startLogin so it is in place when the result arrives; if the activity is not a
        // ReaderBaseActivity the tap does nothing.
        if (isLogin()) {
            JumpUtil.toOpenVip(activity);
        } else if (activity instanceof ReaderBaseActivity) {
            ((ReaderBaseActivity) activity).setLoginNextTask(new LoginCallback() {
                @Override
                public void onLoginResult(int result) {
                    // Only an OK result runs the bound action; any other login result does
                    // nothing.
                    if (result == ReaderBaseActivity.LOGIN_RESULT_OK) {
                        mBindActionLogin.execute(getEvnetListener());
                    }
                }
            });
            ((ReaderBaseActivity) activity).startLogin();
        }
    }

    /** Loads what the card shows of the user's profile; cards that need more override it. */
    public void getProfileData() {
    }

    /** Shows a logged-in user's VIP state. */
    protected abstract void setLoginInfo(LoginUser loginUser);

    /** Shows the state of a user who isn't logged in; userInfo is the name line. */
    protected abstract void setUnloginInfo(TextView userInfo);

    /**
     * Stat hook run just before the entrance navigates; the default records nothing.
     */
    protected void classifyEntranceClickStat() {
    }

    /** The title of the library the entrance opens. */
    protected String getCategoryTitle() {
        return "";
    }

    /** The id of the library the entrance opens. */
    protected String getCategoryId() {
        return "";
    }

    protected View getProfileLayout() {
        return ViewUtils.findView(getRootView(), R.id.rl_profile_layout);
    }

    protected TextView getFullWidthButton() {
        return ViewUtils.findView(getRootView(), R.id.tv_full_width_button);
    }

    /**
     * This getter and those below are for subclasses' hooks; this class itself reads only the
     * profile layout, button, VIP image and entrance.
     */
    protected TextView getBookVipInfo() {
        return ViewUtils.findView(getRootView(), R.id.tv_book_vip_info);
    }

    protected ImageView getBookVipimg() {
        return ViewUtils.findView(getRootView(), R.id.iv_book_vip_img);
    }

    protected View getClassifyEntranceLayout() {
        return ViewUtils.findView(getRootView(), R.id.ll_classify_entrance);
    }

    protected TextView getClassifyEntranceText() {
        return ViewUtils.findView(getRootView(), R.id.tv_classify_entrance);
    }

    protected View getMonthvipIntroLayout() {
        return ViewUtils.findView(getRootView(), R.id.ll_monthvip_intro);
    }

    protected View getMonthvipActivityLayout() {
        return ViewUtils.findView(getRootView(), R.id.ll_monthvip_activity);
    }

    protected View getMonthvipUserRedTip() {
        return ViewUtils.findView(getRootView(), R.id.iv_monthvip_red_tip);
    }

    protected View getNoMonthvipUserRedTip() {
        return ViewUtils.findView(getRootView(), R.id.iv_no_monthvip_red_tip);
    }
}
