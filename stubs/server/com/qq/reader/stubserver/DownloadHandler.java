package com.qq.reader.stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Whole-book downloads: whether the signed-in user may download a book (/book/download, which
 * then names where the book's text comes from) and whether a downloaded book may still be opened
 * (/book/check). Both hold for a book whose paid chapters the user may all read (bought one by
 * one, bought whole, or rented; see ChapterHandler); nothing is given to a request without a user
 * when the book has paid chapters.
 */
public class DownloadHandler implements Area {
    @Override
    public void register(StubServer server) {
        StubData data = server.data();
        // Code 0 with the download link and the book's download type (5 a limited-time free book,
        // else 1); -2 the book must be bought first; -4 no such book.
        server.route("/book/download", r -> {
            JSONObject book = data.book(r.param("bid", ""));
            if (book == null) {
                return StubServer.fail(-4, "书籍不存在");
            }
            long bid = book.getLong("bid");
            if (!mayReadAll(data, ChapterHandler.signedIn(r), book)) {
                return StubServer.fail(-2, "需要购买").put("bid", bid);
            }
            return StubServer.ok().put("bid", bid).put("format", r.param("format", "txt")).put("downloadType", book.optInt("downloadType", 1))
                    .put("downloadUrl", server.baseUrl() + "/book/chapters?bid=" + bid);
        });
        // State 1 the book may be opened, 3 it may not (not bought); -4 no such book.
        server.route("/book/check", r -> {
            JSONObject book = data.book(r.param("bid", ""));
            if (book == null) {
                return StubServer.fail(-4, "书籍不存在");
            }
            boolean ok = mayReadAll(data, ChapterHandler.signedIn(r), book);
            return StubServer.ok().put("bid", book.getLong("bid")).put("state", ok ? 1 : 3).put("expireTime", 0);
        });
    }

    private static boolean mayReadAll(StubData data, String uid, JSONObject book) throws Exception {
        long bid = book.getLong("bid");
        JSONArray chapters = book.getJSONArray("chapters");
        for (int i = 0; i < chapters.length(); i++) {
            JSONObject c = chapters.getJSONObject(i);
            if (c.getInt("price") > 0 && (uid == null || !ChapterHandler.mayRead(data, uid, bid, c.getLong("cid")))) {
                return false;
            }
        }
        return true;
    }
}
