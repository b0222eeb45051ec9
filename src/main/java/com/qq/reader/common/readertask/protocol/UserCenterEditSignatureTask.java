/*
 * Points a JSON protocol task at the signature-edit endpoint, with the signature UTF-8 URL-encoded
 * after the configured URL.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.AppConfig2;
import com.qq.reader.common.readertask.ordinal.ProtocolTaskListener;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;

import java.net.URLEncoder;

public class UserCenterEditSignatureTask extends ReaderProtocolJSONTask {
    public UserCenterEditSignatureTask(ProtocolTaskListener listener, String signature) {
        super(listener);
        // If encoding throws, the exception is dropped and mUrl is not assigned here.
        try {
            this.mUrl = AppConfig2.EDIT_SIGNATURE_URL + "signature=" + URLEncoder.encode(signature, "utf-8");
        } catch (Exception e) {
        }
    }
}
