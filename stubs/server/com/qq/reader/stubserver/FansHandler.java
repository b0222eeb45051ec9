package com.qq.reader.stubserver;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The fans club's tasks. Signing in (table "fansSignIns": uid, bid, day) works once a day and adds
 * 10 to the user's fans value in the book's club (table "fansValues", as in {@link CommunityHandler});
 * full attendance needs 7 days signed in and adds 50, once; the book's medal (table "fansMedals":
 * uid, bid) needs a fans value of 100 and is given once (the answer holds the medal).
 */
public class FansHandler implements Area {
    static final int SIGN_IN_VALUE = 10;
    static final int FULL_DAYS = 7;
    static final int FULL_VALUE = 50;
    static final int MEDAL_VALUE = 100;

    @Override
    public void register(StubServer server) {
        StubData data = server.data();
        server.route("/fans/task/signIn", r -> {
            String uid = r.userId();
            if (uid == null) {
                return UserHandler.notSignedIn();
            }
            long bid = r.longParam("bid", 0);
            String day = new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date());
            synchronized (data) {
                if (!data.find("fansSignIns", s -> s.optString("uid").equals(uid) && s.optLong("bid") == bid
                        && s.optString("day").equals(day)).isEmpty()) {
                    return StubServer.fail(-1, "今天已经签到过了").put("signInState", 0);
                }
                data.insert("fansSignIns", new JSONObject().put("uid", uid).put("bid", bid).put("day", day));
                JSONObject value = fansValue(data, uid, bid);
                value.put("value", value.optLong("value") + SIGN_IN_VALUE);
                return StubServer.ok().put("signInState", 0).put("fansValue", value.optLong("value"));
            }
        });
        server.route("/fans/task/fullAttendance", r -> {
            String uid = r.userId();
            if (uid == null) {
                return UserHandler.notSignedIn();
            }
            long bid = r.longParam("bid", 0);
            synchronized (data) {
                int days = data.find("fansSignIns", s -> s.optString("uid").equals(uid) && s.optLong("bid") == bid).size();
                if (days < FULL_DAYS) {
                    return StubServer.fail(-1, "签到满" + FULL_DAYS + "天才能领取");
                }
                if (data.first("fansFullAttendance", "key", uid + ":" + bid) != null) {
                    return StubServer.fail(-1, "已经领取过了");
                }
                data.insert("fansFullAttendance", new JSONObject().put("key", uid + ":" + bid));
                JSONObject value = fansValue(data, uid, bid);
                value.put("value", value.optLong("value") + FULL_VALUE);
                return StubServer.ok().put("fansValue", value.optLong("value"));
            }
        });
        server.route("/fans/task/obtainMedal", r -> {
            String uid = r.userId();
            if (uid == null) {
                return UserHandler.notSignedIn();
            }
            long bid = r.longParam("bid", 0);
            synchronized (data) {
                if (fansValue(data, uid, bid).optLong("value") < MEDAL_VALUE) {
                    return StubServer.fail(-1, "粉丝值满" + MEDAL_VALUE + "才能领取勋章");
                }
                if (!data.find("fansMedals", m -> m.optString("uid").equals(uid) && m.optLong("bid") == bid).isEmpty()) {
                    return StubServer.fail(-1, "已经领取过了");
                }
                data.insert("fansMedals", new JSONObject().put("uid", uid).put("bid", bid));
                // the medal as the popup shows it: the book's name and the user's place among its holders
                JSONObject book = data.book(bid);
                String name = (book != null ? book.optString("title") : String.valueOf(bid)) + "粉丝勋章";
                return StubServer.ok().put("medal", new JSONObject().put("medalId", "fans_" + bid).put("name", name)
                        .put("rank", data.find("fansMedals", m -> m.optLong("bid") == bid).size())
                        .put("intro", "粉丝值满" + MEDAL_VALUE).put("text", "恭喜获得" + name).put("createTime", System.currentTimeMillis()));
            }
        });
    }

    /** The user's fans value record in the book's club, made (at 0) on first use. */
    static JSONObject fansValue(StubData data, String uid, long bid) throws Exception {
        for (JSONObject row : data.table("fansValues")) {
            if (row.optString("uid").equals(uid) && row.optLong("bid") == bid) {
                return row;
            }
        }
        return data.insert("fansValues", new JSONObject().put("uid", uid).put("bid", bid).put("value", 0));
    }
}
