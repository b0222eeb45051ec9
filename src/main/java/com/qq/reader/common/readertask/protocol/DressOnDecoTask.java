/*
 * Builds requests to the dress-on decoration URL in two forms: one sends only dressType, and the
 * other also names the item with dressId and isUsing.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.AppConfig2;
import com.qq.reader.common.readertask.ordinal.ProtocolTaskListener;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;

public class DressOnDecoTask extends ReaderProtocolJSONTask {
    /**
     * The short form sends dressType alone, so type 3 gives the base URL plus dressType=3.
     */
    public DressOnDecoTask(ProtocolTaskListener protocolTaskListener, int i) {
        super(protocolTaskListener);
        StringBuilder sb = new StringBuilder();
        sb.append(AppConfig2.DRESS_ON_DECO_URL);
        sb.append("dressType=");
        sb.append(i);
        this.mUrl = sb.toString();
    }

    /**
     * i is dressType, i2 is dressId and i3 is isUsing, appended in that order, so 3, 12 and 1
     * yield dressType=3&dressId=12&isUsing=1.
     */
    public DressOnDecoTask(ProtocolTaskListener protocolTaskListener, int i, int i2, int i3) {
        super(protocolTaskListener);
        StringBuilder sb = new StringBuilder();
        sb.append(AppConfig2.DRESS_ON_DECO_URL);
        sb.append("dressType=");
        sb.append(i);
        sb.append("&dressId=");
        sb.append(i2);
        sb.append("&isUsing=");
        sb.append(i3);
        this.mUrl = sb.toString();
    }
}
