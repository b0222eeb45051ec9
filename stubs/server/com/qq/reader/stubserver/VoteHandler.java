package com.qq.reader.stubserver;

import org.json.JSONObject;

/**
 * Votes and rewards: which vote kinds a book takes, the user's ticket account, reward comments.
 * Month tickets go to finished books only; recommendation tickets and rewards to any book.
 */
public class VoteHandler implements Area {
    @Override
    public void register(StubServer server) {
        StubData data = server.data();
        server.route("/vote/endPage/index", r -> {
            JSONObject book = data.book(r.param("bid", ""));
            if (book == null) {
                return StubServer.fail(-1, "书籍不存在");
            }
            JSONObject user = UserHandler.user(data, r);
            JSONObject tmr = new JSONObject()
                    .put("first", user.optInt("monthTicket") > 0)
                    .put("second", user.optInt("recTicket") > 0)
                    .put("third", true);
            return StubServer.ok().put("results", new JSONObject().put("TMR", tmr))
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
}
