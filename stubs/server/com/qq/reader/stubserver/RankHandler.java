package com.qq.reader.stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The comment-square heat ranking (/bookclub/actRank?sex=&type=): the books of a channel (a book's
 * "channel", 1 男生 by default) ranked by the heat of their comments (one per comment plus its
 * agrees); type 1 counts only the last 7 days. "sections" are the filter's two rank types.
 */
public class RankHandler implements Area {
    private static final long WEEK_MS = 7L * 24 * 3600 * 1000;

    @Override
    public void register(StubServer server) {
        StubData data = server.data();
        server.route("/bookclub/actRank", r -> {
            long sex = r.longParam("sex", 1);
            int type = (int) r.longParam("type", 0);
            if (sex < 1 || sex > 4 || type < 0 || type > 1) {
                return StubServer.fail(-1, "参数错误");
            }
            long since = type == 1 ? System.currentTimeMillis() - WEEK_MS : 0;
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject book : data.find("books", b -> b.optLong("channel", 1) == sex)) {
                long heat = heat(data, book.optLong("bid"), since);
                rows.add(new JSONObject().put("bid", book.optLong("bid")).put("title", book.optString("title"))
                        .put("author", book.optString("author")).put("popularityCount", String.valueOf(heat)));
            }
            rows.sort((a, b) -> Long.compare(Long.parseLong(b.optString("popularityCount")),
                    Long.parseLong(a.optString("popularityCount"))));
            JSONArray sections = new JSONArray()
                    .put(new JSONObject().put("typeId", "0").put("title", "热度榜-总榜"))
                    .put(new JSONObject().put("typeId", "1").put("title", "热度榜-周榜"));
            return StubServer.ok().put("sections", sections).put("selectedTypeId", String.valueOf(type))
                    .put("rankList", new JSONArray(rows));
        });
    }

    /** A book's heat: one for each of its comments since the time, plus their agrees. */
    static long heat(StubData data, long bid, long since) {
        long heat = 0;
        for (JSONObject c : data.find("comments", c -> c.optLong("bid") == bid && c.optLong("time") >= since)) {
            heat += 1 + c.optLong("agree");
        }
        return heat;
    }
}
