package com.qq.reader.stubserver;

import org.json.JSONObject;

import java.util.List;

/**
 * The remaining screens: feedback (kept in "feedbacks" with the user who sent it), the reader's
 * treasures, and the vote screen's side of the vote server: a book's tickets, rewards and ranks
 * with the user's tickets and the vote kinds the book takes ("voteInfo"), and a vote or reward
 * ("voteBook"). Free tickets count down as they are used; a reward or a vote paid in coins takes
 * the user's balance and is refused (code 1) when the balance is short: no one pays here but a
 * balance that a test has set. A vote paid in coins gives one ticket per
 * {@link VoteHandler#COINS_PER_TICKET} coins.
 */
public class ScreensHandler implements Area {
    @Override
    public void register(StubServer server) {
        StubData data = server.data();
        server.route("/common/feedback", r -> {
            JSONObject body = r.json();
            if (body.optString("content").trim().isEmpty()) {
                return StubServer.fail(-1, "内容为空");
            }
            data.insert("feedbacks", body.put("uid", r.userId()).put("time", System.currentTimeMillis()));
            return StubServer.ok();
        });
        // A treasure by a paragraph (table "treasures": tid): each user takes it once.
        server.route("/manitoTreasure/get", r -> {
            String tid = r.param("tid", "");
            if (data.first("treasures", "tid", tid) == null) {
                return StubServer.fail(-2, "宝藏不存在");
            }
            String uid = r.userId();
            if (uid == null) {
                return UserHandler.notSignedIn();
            }
            synchronized (data) {
                if (!data.find("treasureTaken", x -> x.optString("tid").equals(tid) && x.optString("uid").equals(uid)).isEmpty()) {
                    return StubServer.fail(-1, "你已领取过这个宝藏");
                }
                data.insert("treasureTaken", new JSONObject().put("tid", tid).put("uid", uid));
            }
            return StubServer.ok().put("msg", "获得宝藏");
        });
        server.route("/vote/voteInfo", r -> {
            JSONObject book = data.book(r.param("bid", ""));
            if (book == null) {
                return StubServer.fail(-1, "书籍不存在");
            }
            JSONObject user = UserHandler.user(data, r);
            return StubServer.ok().put("TMR", VoteHandler.kinds(book))
                    .put("rTicketWeek", book.optInt("recTickets")).put("rBookRank", rank(data, book, "recTickets"))
                    .put("mTicketMonth", book.optInt("monthTickets")).put("mBookRank", rank(data, book, "monthTickets"))
                    .put("rewardWeek", book.optInt("rewardCoins")).put("rewardRank", rank(data, book, "rewardCoins"))
                    .put("recTicket", user.optInt("recTicket")).put("monthTicket", user.optInt("monthTicket"))
                    .put("balance", user.optInt("balance"));
        });
        // type 1 recommend tickets, 2 month tickets, 3 reward; payType 0 pays count in coins.
        server.route("/vote/voteBook", r -> {
            JSONObject book = data.book(r.param("bid", ""));
            int count = (int) r.longParam("count", 0);
            String type = r.param("type", "");
            if (book == null || count < 1 || !("1".equals(type) || "2".equals(type) || "3".equals(type))) {
                return StubServer.fail(-1, "参数错误");
            }
            if ("2".equals(type) && !VoteHandler.kinds(book).optBoolean("third")) {
                return StubServer.fail(-1, "本书暂不支持投月票");
            }
            if (r.userId() == null) {
                return UserHandler.notSignedIn();
            }
            JSONObject user = UserHandler.user(data, r);
            boolean coins = "3".equals(type) || r.longParam("payType", 0) == 0;
            String field = coins ? "balance" : "1".equals(type) ? "recTicket" : "monthTicket";
            String total = "3".equals(type) ? "rewardCoins" : "1".equals(type) ? "recTickets" : "monthTickets";
            synchronized (data) {
                if (user.optInt(field) < count) {
                    return coins ? new JSONObject().put("code", 1).put("balance", user.optInt("balance"))
                            .put("booktitle", book.optString("title"))
                            : StubServer.fail("1".equals(type) ? 101 : -10000, "票数不足");
                }
                user.put(field, user.optInt(field) - count);
                // tickets paid in coins: as many as the coins buy
                book.put(total, book.optInt(total) + ("3".equals(type) || !coins ? count : count / VoteHandler.COINS_PER_TICKET));
            }
            JSONObject out = StubServer.ok().put("author", book.optString("author")).put("authorIcon", "")
                    .put("authorThanks", "谢谢你的支持！").put("thankType", 0).put("booktitle", book.optString("title"))
                    .put("left", user.optInt(field)).put("msg", "");
            if ("3".equals(type)) {
                out.put("billno", "b" + data.nextId()).put("commentId", "c" + data.nextId())
                        .put("resMsg", "打赏" + count + "书币");
            }
            return out;
        });
    }

    /** The book's place among all books by field: its count, place, and the counts next to it. */
    private static JSONObject rank(StubData data, JSONObject book, String field) throws Exception {
        List<JSONObject> books = data.find("books", b -> true);
        books.sort((a, b) -> b.optInt(field) - a.optInt(field));
        int pos = books.indexOf(book);
        return new JSONObject().put("num", book.optInt(field)).put("pos", pos + 1)
                .put("frontnum", pos > 0 ? books.get(pos - 1).optInt(field) : book.optInt(field))
                .put("nextnum", pos + 1 < books.size() ? books.get(pos + 1).optInt(field) : 0);
    }
}
