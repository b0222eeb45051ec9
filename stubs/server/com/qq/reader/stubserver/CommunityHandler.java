package com.qq.reader.stubserver;

import org.json.JSONObject;

/**
 * The community: fans-club gifts. Table "fansGifts" (giftId, bid, giftName, fansValue), "fansValues"
 * (uid, bid, value: the user's fans value in a book's club) and "fansGiftExchanges" (uid, giftId,
 * status 1 exchanged, 2 in use). An exchange costs the gift's fans value (-20 when the user has too
 * little); a gift is used once it was exchanged.
 */
public class CommunityHandler implements Area {
    @Override
    public void register(StubServer server) {
        StubData data = server.data();
        try {
            seed(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        server.route("/fans/gift/exchange", r -> {
            String uid = r.userId();
            long bid = r.longParam("bid", 0);
            JSONObject gift = data.first("fansGifts", "giftId", r.param("giftId", ""));
            if (gift == null || gift.optLong("bid") != bid) {
                return StubServer.fail(-1, "礼包不存在");
            }
            synchronized (data) {
                JSONObject value = fansValue(data, uid, bid);
                long price = gift.optLong("fansValue");
                if (value.optLong("value") < price) {
                    return StubServer.fail(-20, "粉丝值不足");
                }
                value.put("value", value.optLong("value") - price);
                data.insert("fansGiftExchanges", new JSONObject().put("uid", uid)
                        .put("giftId", gift.optInt("giftId")).put("status", 1));
                gift.put("exchangeNum", gift.optInt("exchangeNum") + 1);
                return StubServer.ok().put("fansValue", value.optLong("value"));
            }
        });
        server.route("/fans/gift/use", r -> {
            String uid = r.userId();
            int giftId = Integer.parseInt(r.param("giftId", "-1"));
            synchronized (data) {
                for (JSONObject row : data.table("fansGiftExchanges")) {
                    if (row.optString("uid").equals(uid) && row.optInt("giftId") == giftId
                            && row.optInt("status") == 1) {
                        row.put("status", 2);
                        return StubServer.ok();
                    }
                }
            }
            return StubServer.fail(-1, "未兑换该礼包");
        });
    }

    private static JSONObject fansValue(StubData data, String uid, long bid) throws Exception {
        for (JSONObject row : data.table("fansValues")) {
            if (row.optString("uid").equals(uid) && row.optLong("bid") == bid) {
                return row;
            }
        }
        return data.insert("fansValues", new JSONObject().put("uid", uid).put("bid", bid).put("value", 0));
    }

    private static void seed(StubData data) throws Exception {
        data.insert("fansGifts", new JSONObject().put("giftId", 301).put("bid", 100001L)
                .put("giftName", "书友头像框").put("fansValue", 50));
        data.insert("fansGifts", new JSONObject().put("giftId", 302).put("bid", 100001L)
                .put("giftName", "专属昵称").put("fansValue", 500));
        data.insert("fansValues", new JSONObject().put("uid", StubData.DEFAULT_USER)
                .put("bid", 100001L).put("value", 120));
    }
}
