package com.qq.reader.stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The book-list square (all lists; tab 1 newest first, tab 3 biggest first; the filter "size" keeps
 * lists of at least that many books), a list's detail page (the cards' part of /booklist/detail)
 * and following a list's creator (the data set's "follows" table: {uid, creator}).
 */
public class BookListSquareHandler implements Area {
    @Override
    public void register(StubServer server) {
        StubData data = server.data();
        server.route("/booksheet/square", r -> {
            String tab = r.param("tab", "");
            int minBooks = (int) r.longParam("size", 0);
            String viewer = r.userId();
            // others see only published lists (status 0 or 1; 2 and 3 in review, 4 rejected)
            List<JSONObject> lists = new ArrayList<>(data.find("booklists", l -> count(l) >= minBooks
                    && (l.optInt("status", 1) <= 1 || l.optString("uid").equals(viewer))));
            if ("1".equals(tab)) {
                lists.sort((a, b) -> Long.compare(b.optLong("lastUpdateTime"), a.optLong("lastUpdateTime")));
            } else if ("3".equals(tab)) {
                lists.sort((a, b) -> Integer.compare(count(b), count(a)));
            }
            JSONArray sheets = new JSONArray();
            for (JSONObject list : lists) {
                JSONObject creator = data.user(list.optString("uid"));
                sheets.put(new JSONObject().put("id", list.optLong("id")).put("title", list.optString("title"))
                        .put("intro", list.optString("intro")).put("bookCount", count(list))
                        .put("nickname", creator == null ? "" : creator.optString("nick")));
            }
            JSONArray sizes = new JSONArray();
            for (int n : new int[]{0, 2, 5}) {
                sizes.put(new JSONObject().put("value", n).put("label", n == 0 ? "全部书单" : n + "本以上")
                        .put("selected", n == minBooks));
            }
            JSONArray params = "2".equals(tab) ? new JSONArray()
                    : new JSONArray().put(new JSONObject().put("key", "size").put("title", "书单大小").put("items", sizes));
            return StubServer.ok().put("bookSheetSquare", new JSONObject().put("pagestamp", 0).put("expireTime", 3600)
                    .put("searchParams", params).put("bookSheetList", sheets));
        });
        server.route("/focusCreator", r -> {
            String creator = r.param("creatorUin", "");
            String uid = r.userId();
            if (uid == null) {
                return UserHandler.notSignedIn();
            }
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

    private static int count(JSONObject list) {
        JSONArray books = list.optJSONArray("books");
        JSONArray bids = list.optJSONArray("bids");
        return books != null ? books.length() : bids != null ? bids.length() : 0;
    }

    /** A book's words, its chapters' text, as the card shows them ("35.2" and "万", or "820" and ""). */
    private static JSONObject words(JSONObject book) throws Exception {
        long n = EndPageHandler.words(book);
        return n < 10000 ? new JSONObject().put("count", String.valueOf(n)).put("unit", "")
                : new JSONObject().put("count", String.format("%.1f", n / 10000.0)).put("unit", "万");
    }

    /**
     * Adds what the detail page's cards read: the head, the creator, the books and their categories
     * (each book's own, counted; a book without one shows under 全部 only).
     */
    static void putDetailCards(StubData data, StubRequest r, JSONObject list, JSONArray books, JSONObject reply)
            throws Exception {
        String uid = list.optString("uid");
        JSONObject creator = data.user(uid);
        String viewer = r.userId();
        boolean follows = !data.find("follows", f -> f.optString("uid").equals(viewer)
                && f.optString("creator").equals(uid)).isEmpty();
        JSONArray cards = new JSONArray();
        java.util.Map<Integer, JSONObject> categories = new java.util.LinkedHashMap<>();
        for (int i = 0; i < books.length(); i++) {
            JSONObject book = books.getJSONObject(i);
            JSONObject full = data.book(book.optLong("bid"));
            int category = full == null ? 0 : full.optInt("categoryId");
            String categoryName = full == null ? "" : full.optString("categoryName");
            if (category != 0) {
                JSONObject counted = categories.computeIfAbsent(category, k -> new JSONObject());
                counted.put("categoryId", category).put("categoryName", categoryName)
                        .put("count", counted.optInt("count") + 1);
            }
            cards.put(new JSONObject().put("id", book.optLong("bid")).put("bookType", book.optInt("bookType", 1))
                    .put("title", book.optString("title")).put("author", book.optString("author"))
                    .put("intro", book.optString("reason")).put("categoryId", category).put("categoryName", categoryName)
                    .put("form", 0).put("finished", full == null ? 0 : full.optInt("finished"))
                    .put("hotValue", String.valueOf(RankHandler.heat(data, book.optLong("bid"), 0)))
                    .put("totalWordsIntro", words(full)));
        }
        reply.put("bsid", list.optLong("id")).put("bsName", list.optString("title"))
                .put("bsIntro", list.optString("intro")).put("bsStatus", list.optInt("status", 3))
                .put("booksCount", cards.length()).put("timeIntro", list.has("createTime")
                        ? new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(list.optLong("createTime"))) : "")
                .put("isOwner", uid.equals(viewer) ? 1 : 0).put("focusedCreator", uid.equals(viewer) ? 3 : follows ? 1 : 0)
                .put("creatorInfo", new JSONObject().put("uin", Long.parseLong(uid))
                        .put("nickName", creator == null ? "" : creator.optString("nick"))
                        .put("icon", creator == null ? "" : creator.optString("icon"))
                        .put("vipLevel", creator != null && UserHandler.isVip(creator) ? 1 : 0))
                .put("maxAddBooksNum", BookListHandler.MAX_BOOKS)
                .put("categoryCountInfo", new JSONArray(categories.values()))
                .put("bookList", cards);
    }
}
