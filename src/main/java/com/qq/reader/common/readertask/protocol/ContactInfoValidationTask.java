/*
 * Builds a request to the contact-info validation URL for one activity and source, passed as the
 * activityId and from query parameters.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.AppConfig2;
import com.qq.reader.common.readertask.ordinal.ProtocolTaskListener;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;

public class ContactInfoValidationTask extends ReaderProtocolJSONTask {
    public ContactInfoValidationTask(String str, String str2, ProtocolTaskListener protocolTaskListener) {
        super(protocolTaskListener);
        StringBuilder sb = new StringBuilder();
        sb.append(AppConfig2.CONTACT_INFO_VALIDATION_URL);
        // The ? is added here, so the configured base URL must not carry a query string of its
        // own.
        sb.append("?activityId=");
        sb.append(str);
        sb.append("&from=");
        sb.append(str2);
        this.mUrl = sb.toString();
    }
}
