package com.qq.reader.stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.List;

/**
 * The user's messages (/message/list): table "messages" (uid, mid, ctime, type, data), newest
 * first. A "writerThanks" message (a writer's thank-you letter, its "data.ext") links to the
 * letter through the app's URL, carrying the message itself.
 */
public class MessageHandler implements Area {
    @Override
    public void register(StubServer server) {
        StubData data = server.data();
        server.route("/message/list", r -> {
            String uid = r.userId();
            if (uid == null) {
                return UserHandler.notSignedIn();
            }
            List<JSONObject> rows = data.find("messages", m -> uid.equals(m.optString("uid")));
            rows.sort((a, b) -> Long.compare(b.optLong("ctime"), a.optLong("ctime")));
            JSONArray list = new JSONArray();
            for (JSONObject row : rows) {
                JSONObject message = new JSONObject().put("mid", row.optLong("mid")).put("ctime", row.optLong("ctime"))
                        .put("type", row.optString("type")).put("data", row.optJSONObject("data"));
                if ("writerThanks".equals(row.optString("type"))) {
                    message.put("url", "uniteqqreader://nativepage/client/writerThanks?data="
                            + URLEncoder.encode(message.toString(), "UTF-8"));
                }
                list.put(message);
            }
            return StubServer.ok().put("messageList", list);
        });
    }
}
