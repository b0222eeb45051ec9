package com.qq.reader.stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The comic coupon screen (/comic/coupon/list), collecting a package (/comic/coupon/collect?pid=
 * &giftType=) and the coupon tasks (/comic/coupon/check?type=: 2 the entrance was opened, 3 the
 * good book was opened). The packages are the data set's "comicCouponPackages"; what each user
 * collected ("comicCouponCollects") and which tasks they did ("comicCouponChecks") are kept, so
 * the next list shows a collected package as done and the good book's package as collectable once
 * the book was opened.
 */
public class ComicCouponHandler implements Area {
    private static final String[][] PACKAGES = {
            // pid, section, giftType, taskName, itemCount, itemName, packageDesc
            {"r1", "rookie", "1", "新人礼包", "5", "漫画券", "3天内"},
            {"r2", "rookie", "1", "首次阅读礼包", "3", "漫画券", "7天内"},
            {"d1", "daily", "2", "每日签到", "1", "漫画券", "当天"},
            {"g1", "goodBook", "4", "阅读好书", "2", "漫画券", "3天内"},
            {"b1", "boutique", "3", "精品礼包一", "1", "漫画券", "3天内"},
            {"b2", "boutique", "3", "精品礼包二", "2", "漫画券", "3天内"},
            {"b3", "boutique", "3", "精品礼包三", "3", "漫画券", "3天内"},
            {"b4", "boutique", "3", "精品礼包四", "4", "漫画券", "5天内"},
            {"b5", "boutique", "3", "精品礼包五", "5", "漫画券", "5天内"},
            {"b6", "boutique", "3", "精品礼包六", "6", "漫画券", "7天内"},
    };

    @Override
    public void register(StubServer server) {
        StubData data = server.data();
        data.seed(d -> {
            if (data.table("comicCouponPackages").isEmpty()) {
                for (String[] p : PACKAGES) {
                    data.insert("comicCouponPackages", new JSONObject().put("pid", p[0]).put("section", p[1])
                            .put("giftType", Integer.parseInt(p[2])).put("taskName", p[3])
                            .put("itemCount", Integer.parseInt(p[4])).put("itemName", p[5]).put("packageDesc", p[6]));
                }
            }
        });
        server.route("/comic/coupon/list", r -> list(data, r.userId()));
        server.route("/comic/coupon/collect", r -> {
            String uid = r.userId();
            if (uid == null) {
                return UserHandler.notSignedIn();
            }
            JSONObject p = data.first("comicCouponPackages", "pid", r.param("pid", ""));
            if (p == null || p.optInt("giftType") != (int) r.longParam("giftType", -1)) {
                return StubServer.fail(-1, "礼包不存在");
            }
            synchronized (data) {
                if (collected(data, uid, p.optString("pid"))) {
                    return StubServer.fail(-2, "已领取");
                }
                if ("goodBook".equals(p.optString("section")) && !checked(data, uid, 3)) {
                    return StubServer.fail(-3, "请先阅读");
                }
                data.insert("comicCouponCollects", new JSONObject().put("uid", uid).put("pid", p.optString("pid")));
            }
            return StubServer.ok();
        });
        server.route("/comic/coupon/check", r -> {
            int type = (int) r.longParam("type", 0);
            if (type != 2 && type != 3) {
                return StubServer.fail(-1, "未知任务");
            }
            if (r.userId() == null) {
                return UserHandler.notSignedIn();
            }
            synchronized (data) {
                if (!checked(data, r.userId(), type)) {
                    data.insert("comicCouponChecks", new JSONObject().put("uid", r.userId()).put("type", type));
                }
            }
            return StubServer.ok();
        });
    }

    private static JSONObject list(StubData data, String uid) throws Exception {
        JSONObject answer = StubServer.ok().put("header", new JSONObject());
        for (JSONObject p : data.table("comicCouponPackages")) {
            String section = p.optString("section");
            JSONObject sec = answer.optJSONObject(section);
            if (sec == null) {
                sec = new JSONObject().put("giftType", p.optInt("giftType")).put("packageList", new JSONArray());
                answer.put(section, sec);
            }
            String pid = p.optString("pid");
            boolean done = collected(data, uid, pid);
            JSONObject item = new JSONObject().put("pid", pid).put("taskName", p.optString("taskName"))
                    .put("itemCount", p.optInt("itemCount")).put("itemName", p.optString("itemName"))
                    .put("packageDesc", p.optString("packageDesc")).put("packageProcess", done ? 100 : 0)
                    .put("packageReceiveNum", data.find("comicCouponCollects", c -> pid.equals(c.optString("pid"))).size())
                    .put("btnStatus", done ? 2 : 1).put("btnDesc", done ? "已领取" : "领取").put("origin", 0);
            if ("goodBook".equals(section)) {
                JSONObject book = data.table("books").isEmpty() ? new JSONObject() : data.table("books").get(0);
                boolean read = checked(data, uid, 3);
                item.put("readTime", read ? 1 : 0);
                if (!done && !read) {
                    item.put("btnStatus", 0).put("btnDesc", "去阅读")
                            .put("btnQurl", "uniteqqreader://nativepage/book/detail?bid=" + book.optLong("bid"));
                }
                item.put("extInfo", new JSONObject().put("bid", String.valueOf(book.optLong("bid"))).put("recommend", "好书推荐")
                        .put("imageUrl", "").put("title", book.optString("title")).put("category", "小说")
                        .put("desc", book.optString("intro")));
            }
            sec.getJSONArray("packageList").put(item);
        }
        // the entrance: only an ad a test put into the ads table (position "comicCouponEntrance")
        JSONObject ad = CommonHandler.ad(data, "comicCouponEntrance", 0);
        if (ad != null) {
            boolean entranceSeen = checked(data, uid, 2);
            answer.put("entrance", new JSONObject().put("adList", new JSONArray().put(new JSONObject()
                    .put("imageUrl", ad.optString("imageUrl")).put("title", ad.optString("title"))
                    .put("actionUrl", ad.optString("value")).put("extInfo", new JSONObject()
                            .put("extension", ad.optString("title")).put("btnStatus", entranceSeen ? "0" : "1")))));
        }
        return answer;
    }

    private static boolean collected(StubData data, String uid, String pid) {
        return !data.find("comicCouponCollects", c -> c.optString("uid").equals(uid) && pid.equals(c.optString("pid"))).isEmpty();
    }

    private static boolean checked(StubData data, String uid, int type) {
        return !data.find("comicCouponChecks", c -> c.optString("uid").equals(uid) && c.optInt("type") == type).isEmpty();
    }
}
