/*
 * Points a JSON protocol task at the privacy-state endpoint, passing the given status as the
 * priStatus query parameter and handing the listener to the superclass.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.AppConfig2;
import com.qq.reader.common.readertask.ordinal.ProtocolTaskListener;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;

public class UpdateUserInteractivePrivacyStateTask extends ReaderProtocolJSONTask {
    public UpdateUserInteractivePrivacyStateTask(ProtocolTaskListener listener, int priStatus) {
        super(listener);
        this.mUrl = AppConfig2.UPDATE_PRIVACY_STATE_URL + "?priStatus=" + priStatus;
    }
}
