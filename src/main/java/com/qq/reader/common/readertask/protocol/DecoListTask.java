/*
 * Requests the decoration list for one dress type by appending dressType to the configured base
 * URL, which must already end in a query separator.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.AppConfig2;
import com.qq.reader.common.readertask.ordinal.ProtocolTaskListener;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;

public class DecoListTask extends ReaderProtocolJSONTask {
    public DecoListTask(int i, ProtocolTaskListener protocolTaskListener) {
        super(protocolTaskListener);
        StringBuilder sb = new StringBuilder();
        sb.append(AppConfig2.DECO_LIST_URL);
        sb.append("dressType=");
        sb.append(i);
        this.mUrl = sb.toString();
    }
}
