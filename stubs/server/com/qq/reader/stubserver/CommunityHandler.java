package com.qq.reader.stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * The community and comics: chapter comments (see {@link #chapterComments}), world news, a comic's
 * end page and fans-club gifts. Table "fansGifts" (giftId, bid, giftName, fansValue), "fansValues"
 * (uid, bid, value: the user's fans value in a book's club) and "fansGiftExchanges" (uid, giftId,
 * status 1 exchanged, 2 in use). An exchange costs the gift's fans value (-20 when the user has too
 * little); a gift is used once it was exchanged.
 */
public class CommunityHandler implements Area {
    @Override
    public void register(StubServer server) {
        StubData data = server.data();
        data.seed(CommunityHandler::seed);
        server.route("/nativepage/comment/chapter", r -> chapterComments(data, r));
        // The book PK's replies: the comment "pk" (the PK page names no other); when "comments" holds
        // it locked (/comment/setLock), the PK is closed (pkStatus 2), otherwise it runs (1).
        server.route("/nativepage/comment/replistByIndex", r -> {
            String pk = "pk" + r.param("actionId", "");
            JSONObject reply = replies(data, r, pk);
            JSONObject row = data.first("comments", "commentid", pk);
            return reply.put("pkStatus", row != null && row.optInt("lock") == 1 ? 2 : 1);
        });
        // World news (big rewards) after a time, newest first; a deleted one is gone for everyone.
        server.route("/worldnews/list", r -> {
            long time = r.longParam("time", 0);
            JSONArray messages = new JSONArray();
            List<JSONObject> news = data.find("worldNews", n -> n.optLong("ctime") > time);
            for (int i = news.size() - 1; i >= 0; i--) {
                messages.put(news.get(i));
            }
            return StubServer.ok().put("messages", messages);
        });
        server.route("/worldnews/del", r -> data.delete("worldNews", "mid", r.param("mid", "")) == 0
                ? StubServer.fail(-1, "消息不存在") : StubServer.ok());
        server.route("/comic/readEnd", r -> comicReadEnd(data, r.param("comicId", "")));
        server.route("/fans/gift/exchange", r -> {
            String uid = r.userId();
            if (uid == null) {
                return UserHandler.notSignedIn();
            }
            long bid = r.longParam("bid", 0);
            JSONObject gift = data.first("fansGifts", "giftId", r.param("giftId", ""));
            if (gift == null || gift.optLong("bid") != bid) {
                return StubServer.fail(-1, "礼包不存在");
            }
            synchronized (data) {
                JSONObject value = FansHandler.fansValue(data, uid, bid);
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
            if (uid == null) {
                return UserHandler.notSignedIn();
            }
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

    /**
     * A chapter's comments: the replies to the chapter's comment "ch&lt;chapterUuid&gt;" (see
     * {@link #replies}), and when the chapter's author (table "chapterAuthors": chapterUuid, uid,
     * talk, idea, pics) said something on it, the author's talk (when asked, authortalk=1) and idea;
     * the chapter's author manages its comments (cmr 1).
     */
    private static Object chapterComments(StubData data, StubRequest r) throws Exception {
        JSONObject reply = replies(data, r, "ch" + r.param("chapterUuid", "0"));
        JSONObject author = data.first("chapterAuthors", "chapterUuid", r.param("chapterUuid", "0"));
        if (author == null) {
            return reply;
        }
        if (author.optString("uid").equals(r.userId())) {
            reply.put("cmr", 1);
        }
        JSONObject writer = data.user(author.optString("uid"));
        JSONArray sections = new JSONArray();
        if ("1".equals(r.param("authortalk")) && !author.optString("talk").isEmpty()) {
            sections.put(new JSONObject().put("type", "authortalk"));
            reply.put("authortalk", new JSONObject().put("authorId", author.optLong("uid")).put("msg", author.optString("talk"))
                    .put("authorName", writer == null ? "" : writer.optString("nick"))
                    .put("icon", writer == null ? "" : writer.optString("icon")));
        }
        if (!author.optString("idea").isEmpty()) {
            sections.put(new JSONObject().put("type", "authoridea"));
            reply.put("authorIdea", new JSONObject().put("content", author.optString("idea"))
                    .put("pics", author.has("pics") ? author.getJSONArray("pics") : new JSONArray()));
        }
        for (int i = 0; i < reply.getJSONArray("sections").length(); i++) {
            sections.put(reply.getJSONArray("sections").get(i));
        }
        return reply.put("sections", sections);
    }

    /**
     * The replies (table "replies", posted through /comment/addReply) to a comment: its row in
     * "comments" names its writer and book, whose author manages it (cmr 1); a chapter's or a PK's
     * comments (see {@link #thread}) need no row. Floors count from 1 in posting order; a page lists
     * the floors below index, newest first, |next| of them; the first page also gives the most
     * agreed replies (up to three) as the hot ones.
     */
    static JSONObject replies(StubData data, StubRequest r, String commentId) throws Exception {
        String uid = r.userId();
        JSONObject row = data.first("comments", "commentid", commentId);
        JSONObject book = row == null ? null : data.book(row.optLong("bid"));
        List<JSONObject> replies = data.find("replies", x -> commentId.equals(x.optString("commentid")));
        long index = r.longParam("index", Integer.MAX_VALUE);
        int size = (int) Math.abs(r.longParam("next", -20));
        JSONArray list = new JSONArray();
        for (int floor = replies.size(); floor >= 1 && list.length() < size; floor--) {
            if (floor >= index) {
                continue;
            }
            list.put(reply(data, replies.get(floor - 1), commentId, floor, uid));
        }
        JSONArray sections = new JSONArray();
        JSONArray hot = new JSONArray();
        if (index >= 2147473647L) {
            List<JSONObject> agreed = new java.util.ArrayList<>(replies);
            agreed.removeIf(x -> x.optInt("agree") <= 0);
            agreed.sort((a, b) -> b.optInt("agree") - a.optInt("agree"));
            for (int i = 0; i < agreed.size() && i < 3; i++) {
                hot.put(reply(data, agreed.get(i), commentId, replies.indexOf(agreed.get(i)) + 1, uid));
            }
            if (hot.length() > 0) {
                sections.put(new JSONObject().put("type", "hotreplylist").put("title", "热门回复"));
            }
        }
        boolean manager = book != null && uid != null && uid.equals(book.optString("authorId"));
        return StubServer.ok().put("cmr", manager ? 1 : 0).put("replycount", replies.size())
                .put("comment", new JSONObject().put("commentid", commentId)
                        .put("user", new JSONObject().put("uid", row == null ? "" : row.optString("uid"))))
                .put("sections", sections.put(new JSONObject().put("type", "replylist").put("title", "全部回复")))
                .put("hotreplylist", hot).put("replylist", list);
    }

    /** Whether the id names a chapter's comments ("ch" and its uuid) or the book PK's ("pk" and its id). */
    static boolean thread(String commentId) {
        return commentId.matches("(ch|pk)\\d*");
    }

    /** One reply as the comment pages read it: its floor, agrees (the user's own too) and the reply it quotes. */
    private static JSONObject reply(StubData data, JSONObject row, String commentId, int floor, String uid) throws Exception {
        JSONObject item = new JSONObject().put("replyid", row.optString("replyid")).put("commentid", commentId)
                .put("bid", row.optString("bid")).put("content", row.optString("content"))
                .put("createtime", row.optLong("time")).put("agree", row.optInt("agree")).put("index", floor)
                .put("agreestatus", data.first("agrees", "key", "replies:" + row.optString("replyid") + ":" + uid) != null ? 0 : -1)
                .put("user", user(data, row.optString("uid")));
        JSONObject quoted = row.optString("replyto").isEmpty() ? null : data.first("replies", "replyid", row.optString("replyto"));
        if (quoted != null) {
            item.put("reply", new JSONObject().put("content", quoted.optString("content"))
                    .put("user", user(data, quoted.optString("uid"))));
        }
        return item;
    }

    /** The end of a comic: whether more chapters come (finished or not) and the other comics. */
    private static Object comicReadEnd(StubData data, String comicId) throws Exception {
        JSONObject comic = data.first("comics", "id", comicId);
        if (comic == null) {
            return StubServer.fail(-1, "漫画不存在");
        }
        boolean finished = comic.optInt("finished") == 1;
        // one entry a comic: the page makes a card of each entry, and the card shows its data[0]
        JSONArray recommends = new JSONArray();
        for (JSONObject c : data.find("comics", x -> !comicId.equals(x.optString("id")))) {
            JSONObject other = new JSONObject().put("cid", c.optString("id")).put("title", c.optString("title"))
                    .put("intro", c.optString("intro")).put("author", c.optString("author"))
                    .put("category", c.optString("category")).put("desc", c.optString("pushTitle"));
            recommends.put(new JSONObject().put("title", "看了这部的人还在看").put("subTitle", "")
                    .put("data", new JSONArray().put(other)));
        }
        return StubServer.ok().put("head", new JSONObject().put("data", new JSONObject()
                        .put("status", finished ? 2 : 1).put("cartoonName", comic.optString("title"))
                        .put("statusDesc", finished ? "已完结" : "连载中，下一话即将更新").put("commentDesc", "去书友圈聊聊")))
                .put("recommends", recommends);
    }

    private static JSONObject user(StubData data, String uid) throws Exception {
        JSONObject u = data.user(uid);
        return new JSONObject().put("uid", uid).put("nickname", u == null ? uid : u.optString("nick"))
                .put("icon", u == null ? "" : u.optString("icon"));
    }

    private static void seed(StubData data) throws Exception {
        long now = System.currentTimeMillis();
        String[][] news = {{"9001", "书虫", "100001", "山河旧梦", "500000"}, {"9002", "读者一号", "100002", "星海归途", "800000"}};
        for (int i = 0; i < news.length; i++) {
            data.insert("worldNews", new JSONObject().put("mid", Long.parseLong(news[i][0])).put("billno", "b" + news[i][0])
                    .put("nick", news[i][1]).put("bid", Long.parseLong(news[i][2])).put("bname", news[i][3])
                    .put("cid", "c" + news[i][0]).put("num", Long.parseLong(news[i][4])).put("ctime", now - (news.length - i) * 60_000L));
        }
        // each names its reward's comment: c9001 is the data set's own, c9002 comes with 读者一号's reward
        data.insert("comments", new JSONObject().put("commentid", "c9002").put("bid", 100002L)
                .put("uid", StubData.DEFAULT_USER).put("content", "远航的人终于到家了，打赏支持。").put("agree", 0)
                .put("time", now - 60_000L));
        data.insert("comics", new JSONObject().put("id", "200002").put("title", "云端来信").put("pushTitle", "第12话")
                .put("intro", "一封封来自云上的信。").put("author", "白鹭").put("category", "奇幻").put("finished", 1));
        // the author's talk and idea on the chapter whose uuid is 1
        data.insert("chapterAuthors", new JSONObject().put("chapterUuid", "1").put("uid", "1003")
                .put("talk", "这一章写的是小城的第一场雨，欢迎来聊。").put("idea", "这一章改了三遍。"));
        // a third comic: the month area's comic card shows three
        data.insert("comics", new JSONObject().put("id", "200003").put("title", "竹影少年").put("pushTitle", "第5话")
                .put("intro", "竹林里的少年。").put("author", "青禾").put("category", "校园"));
        data.insert("fansGifts", new JSONObject().put("giftId", 301).put("bid", 100001L)
                .put("giftName", "书友头像框").put("fansValue", 50));
        data.insert("fansGifts", new JSONObject().put("giftId", 302).put("bid", 100001L)
                .put("giftName", "专属昵称").put("fansValue", 500));
        data.insert("fansValues", new JSONObject().put("uid", StubData.DEFAULT_USER)
                .put("bid", 100001L).put("value", 120));
    }
}
