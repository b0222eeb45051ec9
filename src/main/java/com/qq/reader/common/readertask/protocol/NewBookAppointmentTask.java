/*
 * JSON protocol task whose URL is the new-book appointment URL plus "?reservationId=" and the
 * given string, appended as is; results go to the passed listener.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.AppConfig2;
import com.qq.reader.common.readertask.ordinal.ProtocolTaskListener;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;

public class NewBookAppointmentTask extends ReaderProtocolJSONTask {
    public NewBookAppointmentTask(String str, ProtocolTaskListener protocolTaskListener) {
        super(protocolTaskListener);
        mUrl = AppConfig2.NEW_BOOK_APPOINTMENT_URL + "?reservationId=" + str;
    }
}
