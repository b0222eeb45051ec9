package com.qq.reader.stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A user's grow level, worked out from the grow points (table "growPoints": uid, points; a user
 * without a row has none). A star takes 100 points and a level 5 stars, from level 1 up to level 6
 * with 5 stars; gap is what the next star still needs. The privileges of each level come from table
 * "privileges" (level, name, intro), handed on as the JSON text "powerList" keyed by level.
 */
public class GrowLevelHandler implements Area {
    static final int STAR_POINTS = 100;
    static final int MAX_LEVEL = 6;

    @Override
    public void register(StubServer server) {
        StubData data = server.data();
        data.seed(GrowLevelHandler::seed);
        server.route("/usercenter/growlevel", r -> {
            String uid = r.param("userId", "");
            long points = points(data, uid);
            long stars = Math.min(points / STAR_POINTS, MAX_LEVEL * 5L);
            int level = level(points);
            int star = (int) (stars - (level - 1) * 5L);
            long gap = star == 5 && level == MAX_LEVEL ? 0 : STAR_POINTS - points % STAR_POINTS;
            JSONObject powers = new JSONObject();
            for (JSONObject p : data.table("privileges")) {
                String key = String.valueOf(p.optInt("level"));
                if (!powers.has(key)) {
                    powers.put(key, new JSONArray());
                }
                powers.getJSONArray(key).put(new JSONObject().put("name", p.optString("name"))
                        .put("intro", p.optString("intro")).put("icon", ""));
            }
            JSONObject user = data.user(uid);
            return StubServer.ok()
                    .put("growlevel", new JSONObject().put("level", level).put("star", star)
                            .put("points", points).put("gap", gap))
                    .put("vipStatus", user != null && UserHandler.isVip(user) ? 1 : 0)
                    .put("powerList", powers.toString()).put("isShowGift", 0).put("giftImage", "")
                    .put("time", System.currentTimeMillis()).put("redTab", "");
        });
    }

    /** The user's grow points (none without a row). */
    static long points(StubData data, String uid) {
        JSONObject row = data.first("growPoints", "uid", uid);
        return row == null ? 0 : row.optLong("points");
    }

    /** The grow level (1 to MAX_LEVEL) of so many grow points. */
    static int level(long points) {
        return (int) Math.min(MAX_LEVEL, Math.min(points / STAR_POINTS, MAX_LEVEL * 5L) / 5 + 1);
    }

    private static void seed(StubData data) throws Exception {
        if (data.first("privileges", "level", 1) != null) {
            return; // registered once more (the package can be on the class path twice)
        }
        String[][] privileges = {{"1", "专属头像框", "一阶起可用的头像框。"}, {"2", "评论加精优先", "二阶起评论更易被加精。"},
                {"3", "书友圈勋章", "三阶起在书友圈显示勋章。"}, {"4", "彩色昵称", "四阶起昵称显示为彩色。"},
                {"5", "专属客服", "五阶起享专属客服。"}, {"6", "年度礼包", "六阶每年一份礼包。"}};
        for (String[] p : privileges) {
            data.insert("privileges", new JSONObject().put("level", Integer.parseInt(p[0])).put("name", p[1]).put("intro", p[2]));
        }
        data.insert("growPoints", new JSONObject().put("uid", StubData.DEFAULT_USER).put("points", 1234));
    }
}
