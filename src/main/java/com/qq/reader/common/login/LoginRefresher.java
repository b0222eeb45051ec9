/*
 * Picks the helper for a stored login's way and asks it to sign in again with what it keeps,
 * without a screen.
 */
package com.qq.reader.common.login;

import android.content.Context;

import com.qq.reader.common.login.helper.QqLoginHelper;
import com.qq.reader.common.login.helper.YwLoginHelper;

/**
 * Renews a stored login that the server did not accept this time: the helper of the login's way
 * (50 the app's own account, else QQ) signs in again with what it keeps and stores the renewed
 * key.
 */
public class LoginRefresher {

    private LoginRefresher() {
    }

    /**
     * @param loginType the stored login's way
     * @param silent no screen is shown (kept for the helpers, which sign in without one)
     * @param fromMain whether the main screen asked (then the helper prepares as on start)
     * @param notify kept for callers; the helpers report the result themselves
     */
    public static void refreshLogin(Context context, int loginType, boolean silent, boolean fromMain, boolean notify) {
        // Example: 50 goes to YwLoginHelper and 1 to QqLoginHelper, while 0 or -1 (none chosen)
        // starts nothing. context reaches only QqLoginHelper.
        if (loginType == 50) {
            YwLoginHelper.getInstance().autoLogin(fromMain);
        } else if (loginType > 0) {
            QqLoginHelper.getInstance(context).autoLogin(fromMain);
        }
    }
}
