/*
 * A GET that requires login, on a fixed address with no parameters of its own beyond the common
 * headers; the reply text goes to the listener.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.AppConfig2;
import com.qq.reader.common.readertask.ordinal.ProtocolTaskListener;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;

/**
 * Asks for the logged-in user's profile (nick, icon, balance, tickets, VIP state).
 */
public class ProfileNetTask extends ReaderProtocolJSONTask {
    public ProfileNetTask(ProtocolTaskListener listener) {
        super(listener);
        mUrl = AppConfig2.PROFILE_URL;
    }

    @Override
    public boolean isNeedLogin() {
        return true;
    }
}
