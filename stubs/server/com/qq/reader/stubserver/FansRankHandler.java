package com.qq.reader.stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The fans rank of a book's club: the book's fans (table "fansValues") ordered by fans value, each
 * with its place, name and fans level, and the asking user's own place.
 */
public class FansRankHandler implements Area {

    @Override
    public void register(StubServer server) {
        StubData data = server.data();
        server.route("/fans/rank", r -> {
            String uid = r.userId();
            long bid = r.longParam("bid", 0);
            synchronized (data) {
                List<JSONObject> rows = new ArrayList<>(data.find("fansValues", v -> v.optLong("bid") == bid));
                rows.sort((a, b) -> Long.compare(b.optLong("value"), a.optLong("value")));
                JSONArray fans = new JSONArray();
                for (JSONObject row : rows) {
                    fans.put(fan(data, bid, row.optString("uid"), row.optLong("value")));
                }
                return StubServer.ok().put("fans", fans)
                        .put("user", uid == null ? null : fan(data, bid, uid, FansPageHandler.value(data, uid, bid)));
            }
        });
    }

    private static JSONObject fan(StubData data, long bid, String uid, long value) throws Exception {
        JSONObject user = data.user(uid);
        return new JSONObject().put("uid", uid)
                .put("nickname", user == null ? "" : user.optString("nick"))
                .put("fansLevel", FansPageHandler.level(value)).put("fansValue", value)
                .put("rank", FansPageHandler.rank(data, bid, value));
    }
}
