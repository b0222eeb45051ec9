/*
 * A stateless singleton that passes ticket counts straight to the login preferences, stored
 * against the application context, and forwards help page openings to the jump utility.
 */
package com.qq.reader.common.db.handle;

import android.app.Activity;

import com.qq.reader.ReaderApplication;
import com.qq.reader.common.login.define.LoginPrefs;
import com.qq.reader.common.utils.JumpUtil;

/** The logged-in user's ticket counts as the vote screens last learnt them, and their help pages. */
public class UserDataHandle {
    private static final UserDataHandle INSTANCE = new UserDataHandle();

    public static UserDataHandle getInstance() {
        return INSTANCE;
    }

    public void saveMonthTicketCount(int count) {
        LoginPrefs.setMonthTicket(ReaderApplication.getApplicationImp(), count);
    }

    public void updateRecommendTicket(int count) {
        // The application context is used rather than a screen's, so counts can be saved without
        // an open activity.
        LoginPrefs.setRecommendTicket(ReaderApplication.getApplicationImp(), count);
    }

    /** Opens the help page url (relative to the web pages' root) in the app's browser. */
    public void openWebPage(Activity activity, String url, String title) {
        JumpUtil.openWebPage(activity, url, null);
    }
}
