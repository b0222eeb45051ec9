package com.qq.reader.stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A book list's detail page (the cards' part of /booklist/detail) and following a list's creator
 * (follows are kept in the data set's "follows" table: {uid, creator}).
 */
public class BookListSquareHandler implements Area {
    @Override
    public void register(StubServer server) {
        StubData data = server.data();
        server.route("/focusCreator", r -> {
            String creator = r.param("creatorUin", "");
            String uid = r.userId();
            if (creator.isEmpty() || creator.equals(uid)) {
                return StubServer.fail(-1, "不能关注");
            }
            synchronized (data) {
                if (data.find("follows", f -> f.optString("uid").equals(uid)
                        && f.optString("creator").equals(creator)).isEmpty()) {
                    data.insert("follows", new JSONObject().put("uid", uid).put("creator", creator));
                }
            }
            return StubServer.ok();
        });
    }

    /** Adds what the detail page's cards read: the head, the creator, categories and the books. */
    static void putDetailCards(StubData data, StubRequest r, JSONObject list, JSONArray books, JSONObject reply)
            throws Exception {
        String uid = list.optString("uid");
        JSONObject creator = data.user(uid);
        String viewer = r.userId();
        boolean follows = !data.find("follows", f -> f.optString("uid").equals(viewer)
                && f.optString("creator").equals(uid)).isEmpty();
        JSONArray cards = new JSONArray();
        for (int i = 0; i < books.length(); i++) {
            JSONObject book = books.getJSONObject(i);
            JSONObject full = data.book(book.optLong("bid"));
            cards.put(new JSONObject().put("id", book.optLong("bid")).put("bookType", book.optInt("bookType", 1))
                    .put("title", book.optString("title")).put("author", book.optString("author"))
                    .put("intro", book.optString("reason")).put("categoryId", 1).put("categoryName", "小说")
                    .put("form", 0).put("finished", full == null ? 0 : full.optInt("finished"))
                    .put("hotValue", "0").put("totalWordsIntro", new JSONObject().put("count", "0").put("unit", "")));
        }
        JSONArray categories = new JSONArray();
        if (cards.length() > 0) {
            categories.put(new JSONObject().put("categoryId", 1).put("categoryName", "小说").put("count", cards.length()));
        }
        reply.put("bsid", list.optLong("id")).put("bsName", list.optString("title"))
                .put("bsIntro", list.optString("intro")).put("bsStatus", list.optInt("status", 3))
                .put("booksCount", cards.length()).put("timeIntro", "")
                .put("isOwner", uid.equals(viewer) ? 1 : 0).put("focusedCreator", uid.equals(viewer) ? 3 : follows ? 1 : 0)
                .put("creatorInfo", new JSONObject().put("uin", Long.parseLong(uid))
                        .put("nickName", creator == null ? "" : creator.optString("nick"))
                        .put("icon", creator == null ? "" : creator.optString("icon")).put("vipLevel", 0))
                .put("maxAddBooksNum", BookListHandler.MAX_BOOKS).put("categoryCountInfo", categories)
                .put("bookList", cards);
    }
}
