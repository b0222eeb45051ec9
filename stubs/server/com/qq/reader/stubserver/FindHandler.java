package com.qq.reader.stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * The find page (discovery): /find/homepage gives its cards in order ("cardList": {cardName, data}).
 * Table "findEntrances" (id, title, icon, qurl, redTipKey, redTipIcon) is the entrance grid; the
 * fans-club card shows the first three books with their names and comment counts; table "findLives" (title,
 * intro, nickName, uid, userType, cover, qurl, liveStatus, endTime in ms) gives the pinned live
 * show while one has not ended. A comment set on top is pinned; the newest comments follow as
 * book-comment cards (their writer, book, agrees with the asking user's own, replies with the
 * first two), and table "findQuestions"
 * (question {qid, content, nickName}, answer {aid, title, audioUrl, listenCount, ...}) gives an
 * author's audio answer card each.
 */
public class FindHandler implements Area {
    @Override
    public void register(StubServer server) {
        StubData data = server.data();
        data.seed(FindHandler::seed);
        server.route("/find/homepage", r -> {
            JSONArray cards = new JSONArray();
            long now = System.currentTimeMillis();
            List<JSONObject> lives = data.find("findLives", l -> l.optLong("endTime") > now);
            if (!lives.isEmpty()) {
                cards.put(card("FindPageTopLiveCard", lives.get(0)));
            }
            // a comment set on top (/comment/setTop) is pinned for a day from now
            List<JSONObject> tops = data.find("comments", c -> c.optInt("top") == 1);
            JSONObject pinned = tops.isEmpty() ? null : tops.get(tops.size() - 1);
            if (!tops.isEmpty()) {
                cards.put(card("FindPageTopBookCommentCard", comment(data, tops.get(tops.size() - 1), r.userId())
                        .put("adinfo", new JSONObject().put("closeTime", now / 1000 + 24 * 3600))));
            }
            JSONArray topList = new JSONArray();
            for (JSONObject entrance : data.find("findEntrances", e -> true)) {
                topList.put(entrance);
            }
            cards.put(card("FindPageEntranceCard", new JSONObject().put("topList", topList)));
            JSONArray clubs = new JSONArray();
            List<JSONObject> books = data.find("books", b -> true);
            for (int i = 0; i < books.size() && i < 3; i++) {
                long bid = books.get(i).optLong("bid");
                clubs.put(new JSONObject().put("bid", bid).put("bookName", books.get(i).optString("title"))
                        .put("commentCount", data.find("comments", c -> c.optLong("bid") == bid).size())
                        .put("qurl", "uniteqqreader://nativepage/fansclub/main?bid=" + bid));
            }
            cards.put(card("FindPageFansClubEntranceCard", new JSONObject().put("title", "官方书友圈")
                    .put("clubList", clubs)));
            // the newest comments, without the pinned one shown on top
            List<JSONObject> comments = data.find("comments", c -> c != pinned);
            for (int i = comments.size() - 1; i >= 0 && i >= comments.size() - 3; i--) {
                cards.put(card("FindPageBookCommentCard", comment(data, comments.get(i), r.userId())));
            }
            for (JSONObject qa : data.find("findQuestions", q -> true)) {
                cards.put(card("FindPageAuthorSayNewCard", qa));
            }
            return StubServer.ok().put("cardList", cards);
        });
    }

    /**
     * A comment as the find page's and the fans club's cards show it; a writer who is the book's
     * author comes as an author (isauthor 1, authorId), whose name opens the author's centre.
     */
    static JSONObject comment(StubData data, JSONObject c, String uid) throws Exception {
        String id = c.optString("commentid");
        JSONObject writer = data.user(c.optString("uid"));
        JSONObject book = data.book(c.optLong("bid"));
        long bid = c.optLong("bid");
        boolean author = book != null && book.has("authorId") && book.optString("authorId").equals(c.optString("uid"));
        List<JSONObject> replies = data.find("replies", x -> id.equals(x.optString("commentid")));
        JSONArray hot = new JSONArray();
        for (int i = 0; i < replies.size() && i < 2; i++) {
            JSONObject by = data.user(replies.get(i).optString("uid"));
            hot.put(new JSONObject().put("replyid", replies.get(i).optString("replyid"))
                    .put("content", replies.get(i).optString("content"))
                    .put("user", new JSONObject().put("uid", replies.get(i).optString("uid"))
                            .put("nickname", by == null ? "" : by.optString("nick"))));
        }
        return new JSONObject().put("commentid", id).put("bid", bid)
                .put("title", c.optString("title")).put("content", c.optString("content"))
                .put("agree", c.optInt("agree"))
                .put("agreestatus", data.first("agrees", "key", "comments:" + id + ":" + uid) != null ? 0 : -1)
                .put("replycount", replies.size()).put("createtime", c.optLong("time"))
                .put("user", new JSONObject().put("uid", c.optString("uid"))
                        .put("nickname", writer == null ? "" : writer.optString("nick"))
                        .put("icon", writer == null ? "" : writer.optString("icon"))
                        .put("isauthor", author ? 1 : 0).putOpt("authorId", author ? c.optString("uid") : null))
                .put("book", new JSONObject().put("bookId", bid).put("bookType", 1)
                        .put("bookName", book == null ? "" : book.optString("title"))
                        .put("commentCount", data.find("comments", x -> x.optLong("bid") == bid).size()))
                .put("hotreplylist", hot);
    }

    private static JSONObject card(String name, JSONObject data) throws Exception {
        return new JSONObject().put("cardName", name).put("data", data);
    }

    private static void seed(StubData data) throws Exception {
        if (!data.find("findEntrances", e -> true).isEmpty()) {
            return;
        }
        String[][] entrances = {
                {"70301834", "书单广场", "uniteqqreader://nativepage/booklist/booklistSquare"},
                {"70301835", "精品书", "uniteqqreader://nativepage/secondpage/column?key=qualitybooks"},
                {"70301836", "完本", "uniteqqreader://nativepage/secondpage/column?key=finishedbooks"},
                {"70301837", "特价", "uniteqqreader://nativepage/secondpage/column?key=discountbooks"}};
        for (String[] e : entrances) {
            data.insert("findEntrances", new JSONObject().put("id", Long.parseLong(e[0])).put("title", e[1])
                    .put("icon", "").put("qurl", e[2]).put("redTipKey", "").put("redTipIcon", ""));
        }
    }
}
