/*
 * LoginManager.notifyLoginResult calls this with 1 on success and 0 otherwise.
 */
package com.qq.reader.common.login;

/**
 * What a screen does once a login it started has finished: the result code tells how it ended
 * (1 logged in).
 */
public interface LoginCallback {
    void onLoginResult(int result);
}
