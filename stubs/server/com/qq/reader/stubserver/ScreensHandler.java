package com.qq.reader.stubserver;

import org.json.JSONObject;

/**
 * The remaining screens: feedback. Each feedback is kept in "feedbacks" with the user who sent it.
 */
public class ScreensHandler implements Area {
    @Override
    public void register(StubServer server) {
        StubData data = server.data();
        server.route("/common/feedback", r -> {
            JSONObject body = r.json();
            if (body.optString("content").trim().isEmpty()) {
                return StubServer.fail(-1, "内容为空");
            }
            data.insert("feedbacks", body.put("uid", r.userId()).put("time", System.currentTimeMillis()));
            return StubServer.ok();
        });
    }
}
