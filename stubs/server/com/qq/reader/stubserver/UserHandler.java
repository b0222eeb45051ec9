package com.qq.reader.stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The user's own things: decorations, signature, privacy, contact address, book scores,
 * appointments, month VIP and its gifts. VIP costs balance: a user without enough balance is
 * refused, nothing is granted for free.
 */
public class UserHandler implements Area {
    /** Price of one VIP month, in the balance's units. */
    static final int MONTH_PRICE = 1500;
    static final int RENT_PRICE = 100;
    static final int RENT_DAYS = 7;
    /** When the once-a-day month gift can be claimed again. */
    static final String NEXT_GIFT = "明天";

    @Override
    public void register(StubServer server) {
        StubData data = server.data();
        server.route("/user/deco/list", r -> {
            int type = (int) r.longParam("dressType", 1);
            JSONObject user = user(data, r);
            JSONArray list = new JSONArray();
            for (JSONObject d : data.find("decorations", d -> d.optInt("dressType") == type)) {
                int id = d.optInt("id");
                list.put(new JSONObject(d.toString())
                        .put("isUsing", user.optInt("dress" + type, -1) == id ? 1 : 0)
                        .put("owned", d.optInt("price") == 0 || owns(data, user, id) ? 1 : 0));
            }
            return StubServer.ok().put("dressList", list);
        });
        server.route("/user/deco/dressOn", r -> {
            if (r.userId() == null) {
                return notSignedIn();
            }
            int type = (int) r.longParam("dressType", 1);
            JSONObject user = user(data, r);
            long id = r.longParam("dressId", -1);
            synchronized (data) {
                if (id < 0 || "0".equals(r.param("isUsing"))) {
                    user.remove("dress" + type);
                } else {
                    JSONObject deco = data.first("decorations", "id", id);
                    if (deco == null || deco.optInt("dressType") != type) {
                        return StubServer.fail(-1, "装扮不存在");
                    }
                    if (deco.optInt("price") > 0 && !owns(data, user, id)) {
                        return StubServer.fail(-2, "未拥有该装扮");
                    }
                    user.put("dress" + type, id);
                }
            }
            return StubServer.ok();
        });
        server.route("/user/editSignature", r -> {
            String signature = r.param("signature", "");
            if (signature.length() > 30) {
                return StubServer.fail(-1, "签名过长");
            }
            if (r.userId() == null) {
                return notSignedIn();
            }
            synchronized (data) {
                user(data, r).put("signature", signature);
            }
            return StubServer.ok().put("signature", signature);
        });
        server.route("/user/privacyState", r -> {
            if (r.userId() == null) {
                return notSignedIn();
            }
            synchronized (data) {
                user(data, r).put("priStatus", (int) r.longParam("priStatus", 0));
            }
            return StubServer.ok().put("priStatus", user(data, r).optInt("priStatus"));
        });
        server.route("/activity/contactInfo", r -> {
            JSONObject address = data.first("addresses", "uid", r.userId());
            JSONObject out = new JSONObject();
            if (address != null) {
                for (String key : new String[]{"username", "tel", "address", "userqq"}) {
                    out.put(key, address.optString(key));
                }
            }
            return StubServer.ok().put("userAddress", out);
        });
        server.route("/activity/commitContactInfo", r -> {
            JSONObject body = r.json();
            if (body.optString("username").isEmpty() || body.optString("tel").isEmpty()) {
                return StubServer.fail(-1, "请填写姓名和电话");
            }
            if (r.userId() == null) {
                return notSignedIn();
            }
            data.delete("addresses", "uid", r.userId());
            data.insert("addresses", body.put("uid", r.userId()));
            return StubServer.ok();
        });
        server.route("/book/uploadScore", r -> {
            long bid = r.longParam("bid", 0);
            // the app sends the score as a decimal ("4.0")
            double score = r.param("score", "").matches("\\d+(\\.\\d+)?") ? Double.parseDouble(r.param("score")) : -1;
            if (data.book(bid) == null || score < 1 || score > 5) {
                return StubServer.fail(-1, "评分无效");
            }
            String uid = r.userId();
            if (uid == null) {
                return notSignedIn();
            }
            data.find("scores", s -> s.optLong("bid") == bid && s.optString("uid").equals(uid))
                    .forEach(s -> data.table("scores").remove(s));
            data.insert("scores", new JSONObject().put("bid", bid).put("uid", uid).put("score", score));
            return StubServer.ok();
        });
        server.route("/book/userScore", r -> {
            long bid = r.longParam("bid", 0);
            String uid = r.userId();
            double mine = 0;
            double sum = 0;
            java.util.List<JSONObject> all = data.find("scores", s -> s.optLong("bid") == bid);
            for (JSONObject s : all) {
                sum += s.optDouble("score");
                if (s.optString("uid").equals(uid)) {
                    mine = s.optDouble("score");
                }
            }
            return StubServer.ok().put("bid", bid).put("score", mine).put("count", all.size())
                    .put("average", all.isEmpty() ? 0 : Math.round(sum * 20 / all.size()) / 10.0);
        });
        server.route("/book/appointment", r -> {
            String id = r.param("reservationId", "");
            String uid = r.userId();
            if (uid == null) {
                return notSignedIn();
            }
            if (!data.find("appointments", a -> a.optString("id").equals(id) && a.optString("uid").equals(uid)).isEmpty()) {
                return StubServer.fail(1, "已预约");
            }
            data.insert("appointments", new JSONObject().put("id", id).put("uid", uid));
            return StubServer.ok().put("msg", "预约成功");
        });
        Route openVip = r -> {
            int months = (int) r.longParam("month", 1);
            if (r.userId() == null) {
                return notSignedIn();
            }
            JSONObject user = user(data, r);
            synchronized (data) {
                int cost = months * MONTH_PRICE;
                if (months < 1 || user.optInt("balance") < cost) {
                    return StubServer.fail(-2, "余额不足");
                }
                user.put("balance", user.optInt("balance") - cost);
                long from = Math.max(System.currentTimeMillis(), user.optLong("vipEnd"));
                user.put("vipEnd", from + months * 30L * 24 * 3600 * 1000);
                user.put("vipAutoOpen", "1".equals(r.param("autoOpen")) ? 1 : 0);
            }
            return StubServer.ok().put("vipEnd", user.optLong("vipEnd")).put("balance", user.optInt("balance"));
        };
        server.route("/vip/openMonth", openVip);
        server.route("/vip/openQQMonth", openVip);
        server.route("/vip/exp", r -> {
            JSONObject user = user(data, r);
            boolean vip = isVip(user);
            return StubServer.ok().put("vipStatus", vip ? 1 : 0).put("vipEnd", user.optLong("vipEnd"))
                    .put("leftDays", vip ? (user.optLong("vipEnd") - System.currentTimeMillis()) / 86_400_000L : 0)
                    .put("price", MONTH_PRICE);
        });
        server.route("/vip/gift", r -> r.userId() == null ? notSignedIn() : claim(data, user(data, r), "gift" + r.param("giftId", "")));
        server.route("/vip/luckyMoney", r -> r.userId() == null ? notSignedIn() : claim(data, user(data, r), "lucky" + r.param("m", "")));
        server.route("/user/balance", r -> {
            JSONObject user = user(data, r);
            int vouchers = user.optInt("vouchers");
            JSONObject info = new JSONObject().put("comment", vouchers > 0 ? "书券可抵扣" : "")
                    .put("totalVoucher", vouchers).put("usableVoucher", vouchers).put("voucherVoList", new JSONArray());
            return StubServer.ok().put("balance", user.optInt("balance")).put("bonus", user.optInt("bonus"))
                    .put("voucher", vouchers).put("remark", "").put("rank", 0).put("voucherInfo", info);
        });
        server.route("/user/profile", r -> {
            if (r.userId() == null) {
                return notSignedIn();
            }
            JSONObject user = user(data, r);
            return StubServer.ok().put("uid", user.optString("uid")).put("nick", user.optString("nick"))
                    .put("icon", user.optString("icon")).put("balance", user.optInt("balance"))
                    .put("monthTicket", user.optInt("monthTicket")).put("recTicket", user.optInt("recTicket"))
                    .put("vipStatus", isVip(user) ? 1 : 0).put("vipEnd", user.optLong("vipEnd"))
                    .put("signature", user.optString("signature"));
        });
        // Renting costs RENT_PRICE of the balance and lasts RENT_DAYS.
        server.route("/book/rentQuery", r -> {
            JSONObject book = data.book(r.param("bid", ""));
            if (book == null) {
                return StubServer.fail(-1, "书籍不存在");
            }
            return StubServer.ok().put("isRentBook", book.optInt("finished") == 0)
                    .put("isRend", rented(data, r.userId(), book.optLong("bid")))
                    .put("rentPrice", RENT_PRICE).put("rentDays", RENT_DAYS);
        });
        server.route("/book/rent", r -> {
            JSONObject book = data.book(r.param("bid", ""));
            if (book == null) {
                return StubServer.fail(-1, "书籍不存在");
            }
            if (r.userId() == null) {
                return notSignedIn();
            }
            JSONObject user = user(data, r);
            synchronized (data) {
                if (rented(data, r.userId(), book.optLong("bid"))) {
                    return StubServer.fail(1, "已租阅");
                }
                if (user.optInt("balance") < RENT_PRICE) {
                    return StubServer.fail(-2, "余额不足");
                }
                user.put("balance", user.optInt("balance") - RENT_PRICE);
                data.insert("rentals", new JSONObject().put("uid", r.userId()).put("bid", book.optLong("bid"))
                        .put("until", System.currentTimeMillis() + RENT_DAYS * 86_400_000L));
            }
            return StubServer.ok().put("msg", "租阅成功");
        });
        // A book the data set marks limit-free ("limitFreeDays"): a VIP user claims it once and
        // reads it free for those days (table "limitFreeClaims": uid, bid, until). The card's codes:
        // -1003 claimed already, -1006 not a limit-free book, -1009 not a VIP.
        server.route("/book/limitFreeBuy", r -> {
            JSONObject book = data.book(r.param("bid", ""));
            if (book == null || book.optInt("limitFreeDays") <= 0) {
                return StubServer.fail(-1006, "不是限免书籍");
            }
            String uid = r.userId();
            if (uid == null) {
                return notSignedIn();
            }
            if (!isVip(user(data, r))) {
                return StubServer.fail(-1009, "仅限会员");
            }
            long bid = book.optLong("bid");
            synchronized (data) {
                if (!data.find("limitFreeClaims", c -> c.optString("uid").equals(uid) && c.optLong("bid") == bid).isEmpty()) {
                    return StubServer.fail(-1003, "已领取");
                }
                data.insert("limitFreeClaims", new JSONObject().put("uid", uid).put("bid", bid)
                        .put("until", System.currentTimeMillis() + book.optInt("limitFreeDays") * 86_400_000L));
            }
            return StubServer.ok();
        });
        // Chapters the user may read: free ones, those bought one by one, all of a whole-book
        // purchase (cid 0), rental or limit-free claim.
        server.route("/book/boughtChapters", r -> {
            JSONObject book = data.book(r.param("bid", ""));
            if (book == null) {
                return StubServer.fail(-1, "书籍不存在");
            }
            String uid = r.userId();
            long bid = book.optLong("bid");
            java.util.List<JSONObject> bought = data.find("purchases", p -> p.optString("uid").equals(uid) && p.optLong("bid") == bid);
            boolean whole = rented(data, uid, bid) || limitFree(data, uid, bid) || bought.stream().anyMatch(p -> p.optLong("cid") == 0);
            // As comma text ("1,2,3"), the form the app reads it in.
            java.util.StringJoiner cids = new java.util.StringJoiner(",");
            JSONArray chapters = book.getJSONArray("chapters");
            for (int i = 0; i < chapters.length(); i++) {
                long cid = chapters.getJSONObject(i).getLong("cid");
                if (whole || chapters.getJSONObject(i).getInt("price") == 0
                        || bought.stream().anyMatch(p -> p.optLong("cid") == cid)) {
                    cids.add(String.valueOf(cid));
                }
            }
            return StubServer.ok().put("retCode", 0).put("cids", cids.toString());
        });
        // The month privilege gift: once a day for a VIP user, again "明天" (NEXT_GIFT).
        server.route("/common/privilege/getGift", r -> {
            if (r.userId() == null) {
                return notSignedIn();
            }
            JSONObject user = user(data, r);
            JSONObject out = new JSONObject().put("code", "0").put("monthStatus", isVip(user) ? 1 : 0);
            if (!isVip(user)) {
                return out.put("getStatus", -1).put("getGiftList", new JSONArray());
            }
            // The app's daily gift card: getStatus 0 claimed, -4 none left today, -1 refused.
            String day = new java.text.SimpleDateFormat("yyyyMMdd").format(new java.util.Date());
            synchronized (data) {
                if (day.equals(user.optString("giftDay"))) {
                    return out.put("getStatus", -4).put("getGiftList", new JSONArray()).put("nextGetGiftTime", NEXT_GIFT);
                }
                user.put("giftDay", day).put("recTicket", user.optInt("recTicket") + 2);
            }
            JSONArray gifts = new JSONArray().put(new JSONObject().put("name", "推荐票").put("num", 2)
                    .put("type", 1).put("desc", "本月会员礼包").put("imgUrl", ""));
            return out.put("getStatus", 0).put("getGiftList", gifts).put("nextGetGiftTime", NEXT_GIFT);
        });
    }

    static boolean rented(StubData data, String uid, long bid) {
        return !data.find("rentals", x -> x.optString("uid").equals(uid) && x.optLong("bid") == bid
                && x.optLong("until") > System.currentTimeMillis()).isEmpty();
    }

    /** Whether the user claimed the limit-free book and its free days last. */
    static boolean limitFree(StubData data, String uid, long bid) {
        return !data.find("limitFreeClaims", x -> x.optString("uid").equals(uid) && x.optLong("bid") == bid
                && x.optLong("until") > System.currentTimeMillis()).isEmpty();
    }

    /** The asking user's record, made on first use; for a request with no signed-in user, a blank one that is kept nowhere. */
    static JSONObject user(StubData data, StubRequest r) throws Exception {
        if (r.userId() == null) {
            return new JSONObject();
        }
        synchronized (data) {
            JSONObject user = data.user(r.userId());
            if (user == null) {
                user = data.insert("users", new JSONObject().put("uid", r.userId()).put("nick", "读者" + r.userId())
                        .put("icon", "").put("monthTicket", 0).put("recTicket", 0).put("balance", 0));
            }
            return user;
        }
    }

    /** The answer to a client that signed in to no one, on a path that needs a user. */
    static JSONObject notSignedIn() {
        return StubServer.fail(-1, "请先登录");
    }

    static boolean isVip(JSONObject user) {
        return user.optLong("vipEnd") > System.currentTimeMillis();
    }

    private static boolean owns(StubData data, JSONObject user, long decoId) {
        String uid = user.optString("uid");
        return !data.find("ownedDecorations", o -> o.optString("uid").equals(uid) && o.optLong("id") == decoId).isEmpty();
    }

    /** A VIP-only reward that each user takes once. */
    private static Object claim(StubData data, JSONObject user, String key) throws Exception {
        if (!isVip(user)) {
            return StubServer.fail(-3, "仅限会员");
        }
        String uid = user.optString("uid");
        if (!data.find("claims", c -> c.optString("uid").equals(uid) && c.optString("key").equals(key)).isEmpty()) {
            return StubServer.fail(-4, "已领取");
        }
        data.insert("claims", new JSONObject().put("uid", uid).put("key", key));
        return StubServer.ok();
    }
}
