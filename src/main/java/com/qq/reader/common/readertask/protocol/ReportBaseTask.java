/*
 * POSTs the arguments Bundle as a flat JSON object of strings, built when the request is sent; the
 * task does not mark itself as needing login.
 */
package com.qq.reader.common.readertask.protocol;

import android.os.Bundle;

import com.qq.reader.appconfig.AppConfig2;
import com.qq.reader.common.readertask.ordinal.ConnectionListener;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports content (a comment, a reply) with the reason the user chose; every value of the
 * arguments goes up in a JSON body.
 */
public class ReportBaseTask extends ReaderProtocolJSONTask {
    private final Bundle args;

    public ReportBaseTask(Bundle args, ConnectionListener listener) {
        super(listener);
        // A null Bundle becomes an empty one, so the body is then {}.
        this.args = args == null ? new Bundle() : args;
        mUrl = AppConfig2.CommentUrls.REPORT_COMMENT_URL;
    }

    @Override
    protected String getRequestContent() {
        JSONObject body = new JSONObject();
        for (String key : args.keySet()) {
            try {
                // Every value is turned into text: an int 3 goes as "3", and a null value as
                // "null".
                body.put(key, String.valueOf(args.get(key)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return body.toString();
    }

    @Override
    public String getRequestMethod() {
        return "POST";
    }
}
