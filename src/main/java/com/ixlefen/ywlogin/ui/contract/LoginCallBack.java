/*
 * Declares what the login screen receives: a result code with its message, another message, a
 * cache clear and the new-user flag.
 */
package com.ixlefen.ywlogin.ui.contract;

/** How a login attempt ended, for the login screen: code 0 is success. */
public interface LoginCallBack {
    void callback(int errorCode, String msg);

    void showMZT(String msg);

    void clearPageCache();

    void newRegisteredUser(boolean isNewUser);
}
