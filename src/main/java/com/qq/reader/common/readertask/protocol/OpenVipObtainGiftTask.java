/*
 * POSTs to BASE_URL plus "common/privilege/getGift" without setting a request body here, and
 * passes the result to the given listener.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.AppConfig2;
import com.qq.reader.common.readertask.ordinal.ProtocolTaskListener;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;

public class OpenVipObtainGiftTask extends ReaderProtocolJSONTask {
    public OpenVipObtainGiftTask(ProtocolTaskListener callBack) {
        super(callBack);
        mUrl = AppConfig2.BASE_URL + "common/privilege/getGift";
    }

    @Override
    public String getRequestMethod() {
        return "POST";
    }
}
