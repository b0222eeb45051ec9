package com.qq.reader.stubserver;

import org.json.JSONObject;

/**
 * Votes and rewards: which vote kinds a book takes ({@link #kinds}), the user's ticket account,
 * reward comments. Month tickets go to finished books only; recommendation tickets and rewards to
 * any book.
 */
public class VoteHandler implements Area {
    /** The coins that buy one month ticket (the vote screen's tiers: 10000 coins give 1 ticket). */
    static final int COINS_PER_TICKET = 10000;

    @Override
    public void register(StubServer server) {
        StubData data = server.data();
        server.route("/vote/endPage/index", r -> {
            JSONObject book = data.book(r.param("bid", ""));
            if (book == null) {
                return StubServer.fail(-1, "书籍不存在");
            }
            return StubServer.ok().put("results", new JSONObject().put("TMR", kinds(book)))
                    .put("votes", data.find("rewards", v -> v.optLong("bid") == book.optLong("bid")).size());
        });
        server.route("/vote/getAcctInfo", r -> {
            JSONObject user = UserHandler.user(data, r);
            return StubServer.ok().put("monthTicket", user.optInt("monthTicket"))
                    .put("recTicket", user.optInt("recTicket")).put("balance", user.optInt("balance"))
                    .put("nick", user.optString("nick")).put("icon", user.optString("icon"))
                    .put("vipStatus", UserHandler.isVip(user) ? 1 : 0);
        });
        // Spends tickets: type 1 recommendation tickets, 2 month tickets (finished books only).
        server.route("/vote/vote", r -> {
            JSONObject book = data.book(r.param("bid", ""));
            int count = (int) r.longParam("count", 1);
            if (book == null || count < 1) {
                return StubServer.fail(-1, "参数错误");
            }
            if ("2".equals(r.param("type")) && !kinds(book).optBoolean("third")) {
                return StubServer.fail(-1, "本书暂不支持投月票");
            }
            if (r.userId() == null) {
                return UserHandler.notSignedIn();
            }
            String field = "2".equals(r.param("type")) ? "monthTicket" : "recTicket";
            JSONObject user = UserHandler.user(data, r);
            synchronized (data) {
                if (user.optInt(field) < count) {
                    return StubServer.fail(-2, "票数不足");
                }
                user.put(field, user.optInt(field) - count);
                book.put(field + "s", book.optInt(field + "s") + count);
            }
            return StubServer.ok().put("left", user.optInt(field)).put("total", book.optInt(field + "s"));
        });
        // A reward's comment: stored with the book's comments, so it shows in the next list.
        server.route("/vote/reward/comment", r -> {
            JSONObject book = data.book(r.param("bid", ""));
            String content = r.param("content", "");
            if (book == null || content.trim().isEmpty()) {
                return StubServer.fail(-1, "参数错误");
            }
            if (r.userId() == null) {
                return UserHandler.notSignedIn();
            }
            JSONObject comment = new JSONObject().put("commentid", "c" + data.nextId()).put("bid", book.optLong("bid"))
                    .put("uid", r.userId()).put("content", content).put("agree", 0)
                    .put("rewardCid", r.param("cid", "")).put("time", System.currentTimeMillis());
            data.insert("comments", comment);
            data.insert("rewards", new JSONObject().put("bid", book.optLong("bid")).put("uid", r.userId()));
            return StubServer.ok().put("commentid", comment.getString("commentid"));
        });
    }

    /** The vote kinds the book takes, as the vote screen's tabs read them: first rewards, second recommendation tickets, third month tickets. */
    static JSONObject kinds(JSONObject book) throws Exception {
        return new JSONObject().put("first", true).put("second", true).put("third", book.optInt("finished") == 1);
    }
}
