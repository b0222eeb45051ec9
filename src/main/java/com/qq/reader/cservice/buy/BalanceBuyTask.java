/*
 * Wraps a request that needs a signed-in user and whose JSON reply carries a result code and
 * message, and turns every outcome into exactly one onResult call. Subclasses give the URL in the
 * constructor and handle the result without touching the listener or the JSON.
 */
package com.qq.reader.cservice.buy;

import com.qq.reader.common.readertask.ordinal.ProtocolTaskListener;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolTask;

import org.json.JSONObject;

/**
 * A purchase the server takes from the signed-in user's balance at a URL: {@link #onResult} hears
 * its code (0 bought) and message; an unreadable reply or a failed connection count as refused
 * (code -1, no message).
 */
public abstract class BalanceBuyTask extends ReaderProtocolJSONTask {
    protected BalanceBuyTask(String url) {
        setUrl(url);
        registerNetTaskListener(new ProtocolTaskListener() {
            @Override
            public void onConnectionRecieveData(ReaderProtocolTask t, String json, long time) {
                int code;
                String msg;
                try {
                    JSONObject reply = new JSONObject(json);
                    // A reply without "code" reads -1, and one without "msg" reads as an empty
                    // string.
                    code = reply.optInt("code", -1);
                    msg = reply.optString("msg");
                } catch (Exception e) {
                    code = -1;
                    msg = "";
                }
                onResult(code, msg);
            }

            @Override
            public void onConnectionError(ReaderProtocolTask t, Exception e) {
                onResult(-1, "");
            }
        });
    }

    @Override
    public boolean isNeedLogin() {
        return true;
    }

    protected abstract void onResult(int code, String msg);
}
