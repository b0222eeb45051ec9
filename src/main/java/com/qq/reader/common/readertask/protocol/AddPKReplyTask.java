/*
 * Collects the reply fields into one JSON object in the constructor and sends it as a POST that
 * requires login; subclasses add fields through put.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.AppConfig2;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts a reply to a PK comment as a JSON body; the listener is registered by the screen.
 */
public class AddPKReplyTask extends ReaderProtocolJSONTask {
    /**
     * Filled before the task runs and serialized again on each try.
     */
    private final JSONObject body = new JSONObject();

    public AddPKReplyTask(String bid, int replyType, String commentId, String quotedReplyId, String quotedUid,
                          String content, String fakeReplyId, int ctype, int side) {
        mUrl = AppConfig2.CommentUrls.ADD_REPLY_URL;
        put("bid", bid);
        put("replyType", replyType);
        put("commentid", commentId);
        put("replyid", quotedReplyId);
        put("replyuid", quotedUid);
        put("content", content);
        put("fakeReplyId", fakeReplyId);
        put("ctype", ctype);
        put("side", side);
    }

    /**
     * A failing put is printed and skipped, so that key is simply missing from the body. With
     * org.json a null value also leaves the key out, as with quotedReplyId when it is null.
     */
    protected final void put(String key, Object value) {
        try {
            body.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected String getRequestContent() {
        return body.toString();
    }

    @Override
    public String getRequestMethod() {
        return "POST";
    }

    @Override
    public boolean isNeedLogin() {
        return true;
    }
}
