package com.qq.reader.stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The store's search: a tab's result cards for a key (books by title or author, comics by title,
 * book lists by title; 10 a page), the related words under them, and the role direct-hit results.
 * A key that matches nothing gives an empty card list. A key naming a role of the data set (table
 * "roles": name, bid) puts the role's book first in the book tab as a direct-hit card.
 */
public class SearchHandler implements Area {
    static final int PAGE_SIZE = 10;

    @Override
    public void register(StubServer server) {
        StubData data = server.data();
        synchronized (data) {
            if (data.table("roles").isEmpty()) {
                data.seed(d -> {
                    data.insert("roles", new JSONObject().put("name", "沈青").put("bid", 100001L));
                    data.insert("roles", new JSONObject().put("name", "陆远舟").put("bid", 100002L));
                });
            }
        }
        server.route("/search/result", r -> {
            String key = r.param("key", "").trim();
            String tag = r.param("actionTag", "book");
            int pageNo = (int) Math.max(1, r.longParam("pageNo", 1));
            List<JSONObject> cards = key.isEmpty() ? new ArrayList<>() : cards(data, key, tag);
            List<JSONObject> roles = data.find("roles", x -> !key.isEmpty() && key.contains(x.optString("name")));
            if ("book".equals(tag) && !roles.isEmpty()) {
                JSONArray list = new JSONArray();
                for (JSONObject role : roles) {
                    JSONObject book = data.book(role.optLong("bid"));
                    if (book != null) {
                        list.put(new JSONObject().put("bid", String.valueOf(book.optLong("bid")))
                                .put("title", book.optString("title")).put("author", book.optString("author"))
                                .put("intro", book.optString("intro")).put("qurl",
                                        "uniteqqreader://nativepage/book/detail?bid=" + book.optLong("bid")));
                    }
                }
                cards.add(0, new JSONObject().put("type", "roledirect").put("title", "角色“" + roles.get(0).optString("name") + "”出自")
                        .put("totalbooks", list.length()).put("bookList", list));
            }
            int pageCount = Math.max(1, (cards.size() + PAGE_SIZE - 1) / PAGE_SIZE);
            JSONArray page = new JSONArray();
            for (int i = (pageNo - 1) * PAGE_SIZE; i < cards.size() && i < pageNo * PAGE_SIZE; i++) {
                page.put(cards.get(i));
            }
            JSONArray words = new JSONArray();
            if ("book".equals(tag)) {
                java.util.Set<String> authors = new java.util.HashSet<>();
                for (JSONObject book : data.find("books", b -> matches(b, key))) {
                    if (!book.optString("author").equals(key) && authors.add(book.optString("author"))) {
                        words.put(new JSONObject().put("keyword", book.optString("author")).put("id", "").put("type", 1));
                    }
                }
            }
            return StubServer.ok().put("resultType", 0).put("pageCount", pageCount)
                    .put("nextstart", Math.min(cards.size(), pageNo * PAGE_SIZE)).put("queryWord", key)
                    .put("exact", cards.isEmpty() ? 0 : 1)
                    .put("recommendType", page.length() == 0 ? 0 : words.length() > 0 ? 2 : 1)
                    .put("recommendWords", words).put("cardlist", page);
        });
        server.route("/search/suggest", r -> {
            String key = r.param("key", "").trim();
            JSONArray words = new JSONArray();
            for (JSONObject book : data.find("books", b -> matches(b, key))) {
                words.put(new JSONObject().put("keyword", book.optString("title")).put("type", 0)
                        .put("desc", book.optString("author") + " 著"));
            }
            for (JSONObject list : data.find("booklists", l -> !key.isEmpty() && l.optString("title").contains(key))) {
                JSONArray bids = list.optJSONArray("bids");
                words.put(new JSONObject().put("keyword", list.optString("title")).put("type", 0)
                        .put("bookCount", bids == null ? 0 : bids.length()).put("collectCount", CollectionHandler.collects(data, list.optLong("id"))));
            }
            return StubServer.ok().put("words", words);
        });
        server.route("/search/role", r -> {
            String key = r.param("key", "").trim();
            int start = (int) Math.max(0, r.longParam("start", 0));
            int n = (int) Math.max(1, r.longParam("n", PAGE_SIZE));
            List<JSONObject> books = key.isEmpty() ? new ArrayList<>() : cards(data, key, "book");
            List<JSONObject> cards = new ArrayList<>();
            if (start == 0 && !books.isEmpty() && "1".equals(r.param("needDirect"))) {
                JSONArray list = new JSONArray();
                for (JSONObject book : data.find("books", b -> matches(b, key))) {
                    list.put(new JSONObject().put("bid", book.optLong("bid")).put("title", book.optString("title"))
                            .put("author", book.optString("author")).put("intro", book.optString("intro"))
                            .put("qurl", "uniteqqreader://nativepage/book/detail?bid=" + book.optLong("bid")));
                }
                cards.add(new JSONObject().put("type", "roledirect").put("title", "“" + key + "”相关作品")
                        .put("totalbooks", list.length()).put("bookList", list));
            }
            JSONArray page = new JSONArray();
            for (JSONObject card : cards) {
                page.put(card);
            }
            for (int i = start; i < books.size() && page.length() < n; i++) {
                page.put(books.get(i));
            }
            int next = Math.min(books.size(), start + page.length() - cards.size());
            return StubServer.ok().put("cardlist", page).put("nextstart", next);
        });
    }

    private static boolean matches(JSONObject book, String key) {
        return !key.isEmpty() && (book.optString("title").contains(key) || book.optString("author").contains(key));
    }

    private static JSONArray terms(String key, String type) throws Exception {
        return new JSONArray().put(new JSONObject().put("term", key).put("type", type));
    }

    /** The cards of a tab for the key, in the data set's order. */
    static List<JSONObject> cards(StubData data, String key, String tag) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        if ("book".equals(tag)) {
            for (JSONObject book : data.find("books", b -> matches(b, key))) {
                long bid = book.optLong("bid");
                out.add(new JSONObject().put("type", "book").put("adid", bid).put("audioName", book.optString("title"))
                        .put("anchorName", book.optString("author")).put("intro", book.optString("intro"))
                        .put("subcate", book.optString("catel2name", "")).put("tag", book.optInt("finished") == 1 ? "完结" : "连载")
                        .put("qurl", "uniteqqreader://nativepage/book/detail?bid=" + bid)
                        .put("terms", terms(key, book.optString("title").equals(key) ? "TSTF" : "TSPT")));
            }
        } else if ("comic".equals(tag)) {
            for (JSONObject comic : data.find("comics", c -> c.optString("title").contains(key))) {
                out.add(new JSONObject().put("type", "comic").put("adid", comic.optLong("id"))
                        .put("audioName", comic.optString("title")).put("anchorName", comic.optString("author", ""))
                        .put("intro", comic.optString("intro")).put("tag", comic.optString("pushTitle"))
                        .put("qurl", "uniteqqreader://nativepage/comic/detail?cid=" + comic.optString("id"))
                        .put("terms", terms(key, "TSPT")));
            }
        } else if ("booklist".equals(tag)) {
            for (JSONObject list : data.find("booklists", l -> l.optString("title").contains(key))) {
                JSONObject creator = data.user(list.optString("uid"));
                JSONArray bids = new JSONArray();
                JSONArray ids = list.optJSONArray("bids");
                for (int i = 0; ids != null && i < ids.length(); i++) {
                    bids.put(new JSONObject().put("id", ids.optLong(i)).put("type", 1));
                }
                out.add(new JSONObject().put("type", "booklist").put("id", list.optLong("id"))
                        .put("sheetName", list.optString("title")).put("sheetIntro", list.optString("intro"))
                        .put("creator", new JSONObject().put("name", creator == null ? "" : creator.optString("nick"))
                                .put("icon", "").put("haveHonor", 0))
                        .put("storeNum", CollectionHandler.collects(data, list.optLong("id"))).put("bookNum", bids.length()).put("bids", bids)
                        .put("terms", terms(key, "TSPT")));
            }
        }
        return out;
    }
}
