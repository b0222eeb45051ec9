package com.qq.reader.stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The reader's chapters and the billing side: a chapter's text (free, bought, whole book bought or
 * rented), buying a chapter while reading it and buying a whole book. Buying is paid from the
 * signed-in user's balance (table "users", field "balance") and answers "余额不足" (code -2) when it
 * falls short; nothing is sold to a request that names no user (code -1, login needed). Purchases
 * go into table "purchases" ({uid, bid, cid}; cid 0 is the whole book), which /book/boughtChapters
 * reads too.
 */
public class ChapterHandler implements Area {
    @Override
    public void register(StubServer server) {
        StubData data = server.data();
        // Code 0 with the text (and the author's words after it, with the author, when the chapter
        // has them); -2 to be bought (with the price); -1 login needed to buy; -11 no such chapter;
        // -4 no such book. buy=1 pays for a locked chapter from the balance.
        server.route("/book/chapter/read", r -> {
            JSONObject book = data.book(r.param("bid", ""));
            if (book == null) {
                return StubServer.fail(-4, "书籍不存在");
            }
            long bid = book.getLong("bid");
            long cid = r.longParam("cid", 1);
            JSONObject chapter = chapter(book, cid);
            if (chapter == null) {
                return StubServer.fail(-11, "没有这一章").put("bid", bid).put("cid", cid)
                        .put("total", book.getJSONArray("chapters").length());
            }
            String uid = signedIn(r);
            int price = chapter.getInt("price");
            if (price > 0 && (uid == null || !mayRead(data, uid, bid, cid))) {
                if (!"1".equals(r.param("buy"))) {
                    return locked(server, book, chapter, uid, "本章需要购买");
                }
                if (uid == null) {
                    return StubServer.fail(-1, "请先登录").put("bid", bid).put("cid", cid);
                }
                synchronized (data) {
                    JSONObject user = account(data, uid);
                    if (user.optInt("balance") < price) {
                        return locked(server, book, chapter, uid, "余额不足").put("payState", 1);
                    }
                    user.put("balance", user.optInt("balance") - price);
                    data.insert("purchases", new JSONObject().put("uid", uid).put("bid", bid).put("cid", cid));
                }
            }
            return StubServer.ok().put("bid", bid).put("cid", cid).put("title", chapter.getString("title"))
                    .put("content", chapter.getString("content")).put("price", price)
                    .put("bought", price > 0 ? 1 : 0).put("total", book.getJSONArray("chapters").length())
                    .put("finished", book.optInt("finished")).put("authorWords", chapter.optString("authorWords"))
                    .put("authorId", book.optString("authorId")).put("author", book.optString("author"));
        });
        // The whole book: the price of the paid chapters not bought yet.
        server.route("/book/buy", r -> {
            JSONObject book = data.book(r.param("bid", ""));
            if (book == null) {
                return StubServer.fail(-4, "书籍不存在");
            }
            String uid = signedIn(r);
            if (uid == null) {
                return StubServer.fail(-1, "请先登录");
            }
            long bid = book.getLong("bid");
            synchronized (data) {
                int price = 0;
                JSONArray chapters = book.getJSONArray("chapters");
                for (int i = 0; i < chapters.length(); i++) {
                    JSONObject c = chapters.getJSONObject(i);
                    if (c.getInt("price") > 0 && !mayRead(data, uid, bid, c.getLong("cid"))) {
                        price += c.getInt("price");
                    }
                }
                if (!data.find("purchases", p -> p.optString("uid").equals(uid) && p.optLong("bid") == bid
                        && p.optLong("cid") == 0).isEmpty()) {
                    return StubServer.fail(1, "已购买");
                }
                JSONObject user = account(data, uid);
                if (user.optInt("balance") < price) {
                    return StubServer.fail(-2, "余额不足").put("price", price).put("balance", user.optInt("balance"));
                }
                user.put("balance", user.optInt("balance") - price);
                data.insert("purchases", new JSONObject().put("uid", uid).put("bid", bid).put("cid", 0));
                return StubServer.ok().put("bid", bid).put("price", price).put("balance", user.optInt("balance"))
                        .put("purchaseInfo", uid + ":" + bid);
            }
        });
    }

    /** The user the request names (uid or ywguid, as the app's common parameters send them), or null. */
    static String signedIn(StubRequest r) {
        return r.userId();
    }

    /** The signed-in user's record, made (with no balance) on first use. */
    static JSONObject account(StubData data, String uid) throws Exception {
        synchronized (data) {
            JSONObject user = data.user(uid);
            if (user == null) {
                user = data.insert("users", new JSONObject().put("uid", uid).put("nick", "读者" + uid)
                        .put("icon", "").put("monthTicket", 0).put("recTicket", 0).put("balance", 0));
            }
            return user;
        }
    }

    static boolean mayRead(StubData data, String uid, long bid, long cid) {
        return UserHandler.rented(data, uid, bid) || UserHandler.limitFree(data, uid, bid)
                || !data.find("purchases", p -> p.optString("uid").equals(uid)
                && p.optLong("bid") == bid && (p.optLong("cid") == cid || p.optLong("cid") == 0)).isEmpty();
    }

    private static JSONObject chapter(JSONObject book, long cid) throws Exception {
        JSONArray chapters = book.getJSONArray("chapters");
        for (int i = 0; i < chapters.length(); i++) {
            if (chapters.getJSONObject(i).getLong("cid") == cid) {
                return chapters.getJSONObject(i);
            }
        }
        return null;
    }

    /**
     * A chapter to be bought, with the pay page's other actions: rent (an unfinished book), batch
     * buy (more than one paid chapter), the user's vouchers (when held), the whole book and the pay
     * page on the web; the user's balance; and the new user's gifts for a user who has bought nothing.
     * wholeBookPay is the book record's (1: sold only as a whole; none says so in the data set).
     */
    private static JSONObject locked(StubServer server, JSONObject book, JSONObject chapter, String uid, String msg)
            throws Exception {
        long bid = book.getLong("bid");
        JSONArray actions = new JSONArray();
        if (book.optInt("finished") == 0) {
            actions.put(new JSONObject().put("id", 1003).put("text", "租书"));
        }
        int paid = 0;
        JSONArray chapters = book.getJSONArray("chapters");
        for (int i = 0; i < chapters.length(); i++) {
            paid += chapters.getJSONObject(i).getInt("price") > 0 ? 1 : 0;
        }
        if (paid > 1) {
            actions.put(new JSONObject().put("id", 1001).put("text", "批量购买"));
        }
        JSONObject user = uid == null ? null : server.data().user(uid);
        if (user != null && user.optInt("vouchers") > 0) {
            actions.put(new JSONObject().put("id", 1004).put("text", "书券"));
        }
        actions.put(new JSONObject().put("id", 1005).put("text", "购买全本"));
        String payUrl = server.baseUrl() + "/h5/pay.html?bid=" + bid + "&cid=" + chapter.getLong("cid");
        actions.put(new JSONObject().put("id", 1007).put("text", "支付页"));
        // A user who has bought nothing yet is offered the new user's gifts (table "rookieGifts",
        // empty until a test puts one in).
        JSONArray gifts = new JSONArray();
        if (uid != null && server.data().find("purchases", p -> p.optString("uid").equals(uid)).isEmpty()) {
            for (JSONObject gift : server.data().find("rookieGifts", g -> true)) {
                gifts.put(gift);
            }
        }
        return StubServer.fail(-2, msg).put("bid", bid).put("cid", chapter.getLong("cid"))
                .put("title", chapter.getString("title")).put("price", chapter.getInt("price"))
                .put("wholeBookPay", book.optInt("wholeBookPay")).put("payUrl", payUrl).put("actions", actions)
                .put("rookieGifts", gifts)
                .put("balance", user == null ? 0 : user.optInt("balance"));
    }
}
