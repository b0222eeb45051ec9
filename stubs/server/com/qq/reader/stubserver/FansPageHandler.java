package com.qq.reader.stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The fans club's pages, built from the tables that {@link FansHandler} and {@link CommunityHandler}
 * keep: the task page of a book's club (the user's fans value and rank, the honor bar, two gifts,
 * the daily sign-in and the advanced tasks with what the user has done of them) and a gift's detail
 * with the user's state of it (exchanged in "fansGiftExchanges").
 */
public class FansPageHandler implements Area {
    /** Fans value needed for each active level, from level 1 on. */
    static final int[] LEVEL_SCORES = {0, 100, 500, 2000, 5000, 10000};

    @Override
    public void register(StubServer server) {
        StubData data = server.data();
        server.route("/fans/task/page", r -> {
            String uid = r.userId();
            long bid = r.longParam("bid", 0);
            String day = new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date());
            synchronized (data) {
                long value = value(data, uid, bid);
                int rank = rank(data, bid, value);
                int level = level(value);
                JSONObject user = data.user(uid);
                JSONObject reply = StubServer.ok();
                // a client signed in to no one gets the page without a user of its own
                reply.put("user", uid == null ? null : new JSONObject().put("uid", uid)
                        .put("nickname", user == null ? "" : user.optString("nick"))
                        .put("fansLevel", level).put("fansValue", value).put("rank", rank));
                JSONObject progress = new JSONObject().put("score", value)
                        .put("min", new JSONObject().put("score", LEVEL_SCORES[Math.max(level - 1, 0)]).put("activeLevel", level))
                        .put("max", new JSONObject().put("score", LEVEL_SCORES[Math.min(level, LEVEL_SCORES.length - 1)])
                                .put("activeLevel", Math.min(level + 1, LEVEL_SCORES.length)));
                reply.put("honor", new JSONObject().put("title", "粉丝荣誉").put("rank", rank).put("progress", progress));
                JSONArray gifts = new JSONArray();
                List<JSONObject> rows = data.find("fansGifts", g -> g.optLong("bid") == bid);
                for (JSONObject g : rows) {
                    if (gifts.length() < 2) {
                        gifts.put(gift(g));
                    }
                }
                reply.put("gift", new JSONObject().put("title", "粉丝礼物").put("fansusable", value)
                        .put("more", rows.size() > 2 ? 1 : 0).put("giftlist", gifts));
                boolean signed = !data.find("fansSignIns", s -> s.optString("uid").equals(uid) && s.optLong("bid") == bid
                        && s.optString("day").equals(day)).isEmpty();
                int days = data.find("fansSignIns", s -> s.optString("uid").equals(uid) && s.optLong("bid") == bid).size();
                boolean full = data.first("fansFullAttendance", "key", uid + ":" + bid) != null;
                boolean medal = !data.find("fansMedals", m -> m.optString("uid").equals(uid) && m.optLong("bid") == bid).isEmpty();
                reply.put("daytask", new JSONObject().put("intro", "每日任务").put("tasks", new JSONArray()
                        .put(task(1, signed ? 1 : 0, 1, FansHandler.SIGN_IN_VALUE, "每日签到", "签到", "signIn")
                                .put("extInfo", new JSONObject().put("action", signed ? "0" : "1")))));
                reply.put("advancetask", new JSONObject().put("intro", "进阶任务").put("tasks", new JSONArray()
                        .put(task(2, full ? 1 : 0, 1, FansHandler.FULL_VALUE, "签到满" + FansHandler.FULL_DAYS + "天", "领取", "fullattendence")
                                .put("extInfo", new JSONObject().put("canFinish", days >= FansHandler.FULL_DAYS ? 1 : 0)))
                        .put(task(3, medal ? 1 : 0, 1, 0, "领取本书勋章", "领取", "obtainBookMedal")
                                .put("extInfo", new JSONObject().put("canFinish", value >= FansHandler.MEDAL_VALUE ? 1 : 0)))));
                return reply;
            }
        });
        server.route("/fans/gift/list", r -> {
            String uid = r.userId();
            long bid = r.longParam("bid", 0);
            synchronized (data) {
                JSONArray gifts = new JSONArray();
                for (JSONObject g : data.find("fansGifts", g -> g.optLong("bid") == bid)) {
                    gifts.put(gift(g).put("status", giftStatus(data, uid, g.optInt("giftId"))));
                }
                return StubServer.ok().put("fansValue", value(data, uid, bid)).put("footer", "更多礼物敬请期待")
                        .put("sections", new JSONArray().put(new JSONObject().put("title", "全部礼物").put("gifts", gifts)));
            }
        });
        server.route("/fans/gift/detail", r -> {
            String uid = r.userId();
            long bid = r.longParam("bid", 0);
            int giftId = (int) r.longParam("giftId", -1);
            synchronized (data) {
                List<JSONObject> rows = data.find("fansGifts", g -> g.optInt("giftId") == giftId && g.optLong("bid") == bid);
                if (rows.isEmpty()) {
                    return StubServer.fail(-1, "礼包不存在");
                }
                JSONObject gift = gift(rows.get(0)).put("status", giftStatus(data, uid, giftId))
                        .put("exchangeNum", rows.get(0).optInt("exchangeNum"));
                return StubServer.ok().put("gift", gift).put("fansValue", value(data, uid, bid));
            }
        });
    }

    /** The user's state of a gift: 0 not exchanged, 1 exchanged (to use), 2 in use. */
    static int giftStatus(StubData data, String uid, int giftId) {
        int status = 0;
        for (JSONObject row : data.find("fansGiftExchanges", e -> e.optString("uid").equals(uid) && e.optInt("giftId") == giftId)) {
            status = Math.max(status, row.optInt("status"));
        }
        return status;
    }

    static JSONObject gift(JSONObject row) throws Exception {
        return new JSONObject().put("giftId", row.optInt("giftId")).put("bid", row.optLong("bid"))
                .put("name", row.optString("giftName")).put("fansValue", row.optLong("fansValue"))
                .put("type", row.optInt("type")).put("desc", row.optString("desc"));
    }

    private static JSONObject task(int id, int finished, int total, int fans, String name, String button, String action)
            throws Exception {
        return new JSONObject().put("taskId", id).put("finishCount", finished).put("totalCount", total).put("fansNumber", fans)
                .put("taskIntro", new JSONObject().put("taskName", name).put("buttonName", button).put("actionType", action));
    }

    static long value(StubData data, String uid, long bid) {
        List<JSONObject> rows = data.find("fansValues", v -> v.optString("uid").equals(uid) && v.optLong("bid") == bid);
        return rows.isEmpty() ? 0 : rows.get(0).optLong("value");
    }

    /** 1 + the number of fans of the book with more value; 0 for a user with none. */
    static int rank(StubData data, long bid, long value) {
        if (value <= 0) {
            return 0;
        }
        return 1 + data.find("fansValues", v -> v.optLong("bid") == bid && v.optLong("value") > value).size();
    }

    static int level(long value) {
        int level = 1;
        for (int i = 1; i < LEVEL_SCORES.length; i++) {
            if (value >= LEVEL_SCORES[i]) {
                level = i + 1;
            }
        }
        return level;
    }
}
