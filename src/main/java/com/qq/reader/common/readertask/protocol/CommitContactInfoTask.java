/*
 * Sends a user's contact details for one activity to a fixed configured URL as a POST flagged for
 * gzip, with a JSON object as the body. The constructor only stores the six strings and sets the
 * URL. getRequestContent turns those fields into the JSON body, while getRequestMethod and
 * isRequestGzip give the send method and compression flag.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.AppConfig2;
import com.qq.reader.common.readertask.ordinal.ProtocolTaskListener;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;

import org.json.JSONObject;

public class CommitContactInfoTask extends ReaderProtocolJSONTask {
    private String QQ;
    private String activityId;
    private String address;
    private String from;
    private String mobile;
    private String userName;

    /**
     * Arguments run activityId, from, user name, mobile, address, QQ, then the listener, and each
     * is stored as given.
     */
    public CommitContactInfoTask(String str, String str2, String str3, String str4, String str5, String str6, ProtocolTaskListener protocolTaskListener) {
        super(protocolTaskListener);
        this.activityId = str;
        this.from = str2;
        this.userName = str3;
        this.mobile = str4;
        this.address = str5;
        this.QQ = str6;
        this.mUrl = AppConfig2.COMMIT_CONTACT_INFO_URL;
    }

    @Override
    protected String getRequestContent() {
        // The JSON keys differ from the field names: userName is sent as username, mobile as tel
        // and QQ as userqq.
        JSONObject jSONObject = new JSONObject();
        try {
            // With org.json, putting a null value removes the key, so any null field is left out
            // of the body.
            jSONObject.put("activityId", this.activityId);
            jSONObject.put("from", this.from);
            jSONObject.put("username", this.userName);
            jSONObject.put("tel", this.mobile);
            jSONObject.put("address", this.address);
            jSONObject.put("userqq", this.QQ);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jSONObject.toString();
    }

    @Override
    public String getRequestMethod() {
        return "POST";
    }

    @Override
    public boolean isRequestGzip() {
        return true;
    }
}
