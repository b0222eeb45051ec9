package com.qq.reader.stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The comic store (/comic/store): its columns in order ("cardList", each with its "type") from the
 * data set's comics (table "comics": id, title, author, intro, categories, orderCount, and for a
 * limited-free comic "freeEnd" in ms with its "price"): a title bar, from four comics on a grid of
 * the newest four, the comics free until later than now (counted down to the first end), the
 * weekly rank (by orderCount, ten at most), the list of all comics, and table "comicTopics" (id,
 * title, descr, imageUrl, actionUrl) as long-image topics.
 */
public class ComicStoreHandler implements Area {
    @Override
    public void register(StubServer server) {
        StubData data = server.data();
        server.route("/comic/store", r -> {
            JSONArray cards = new JSONArray();
            List<JSONObject> comics = data.find("comics", c -> true);
            cards.put(new JSONObject().put("type", "ComicStoreTitleCard").put("columnId", 1).put("title", "漫画精选")
                    .put("subTitle", comics.size() + "部"));
            if (comics.size() >= 4) {
                JSONArray items = new JSONArray();
                for (int i = comics.size() - 1; i >= comics.size() - 4; i--) {
                    items.put(comic(comics.get(i)));
                }
                cards.put(new JSONObject().put("type", "ComicStoreFourItemCard").put("columnId", 2).put("title", "新作")
                        .put("items", items));
            }
            long now = System.currentTimeMillis();
            List<JSONObject> free = data.find("comics", c -> c.optLong("freeEnd") > now);
            if (!free.isEmpty()) {
                long end = Long.MAX_VALUE;
                JSONArray items = new JSONArray();
                for (JSONObject c : free) {
                    end = Math.min(end, c.optLong("freeEnd"));
                    items.put(comic(c).put("priceDesc", c.optInt("price") + "书币").put("priceAfterDesc", "免费"));
                }
                cards.put(new JSONObject().put("type", "ComicCountDownCard").put("columnId", 3).put("title", "限时免费")
                        .put("endTime", String.valueOf(end)).put("items", items));
            }
            List<JSONObject> ranked = new ArrayList<>(comics);
            ranked.sort((a, b) -> Long.compare(b.optLong("orderCount"), a.optLong("orderCount")));
            JSONArray rank = new JSONArray();
            for (int i = 0; i < ranked.size() && i < 10; i++) {
                rank.put(comic(ranked.get(i)));
            }
            cards.put(new JSONObject().put("type", "ComicWeeklyRankItemCard").put("items", rank));
            JSONArray all = new JSONArray();
            for (JSONObject c : comics) {
                all.put(new JSONObject().put("id", c.optLong("id")).put("title", c.optString("title"))
                        .put("intro", c.optString("intro")).put("author", c.optString("author")));
            }
            cards.put(new JSONObject().put("type", "ComicColumnListCard").put("data", all));
            for (JSONObject topic : data.find("comicTopics", t -> true)) {
                cards.put(new JSONObject(topic.toString()).put("type", "ComicTopicLongImageCard"));
            }
            return StubServer.ok().put("cardList", cards);
        });
    }

    /** A comic's detail answer with the novel the comic is drawn from ("originalBid" of its row). */
    static JSONObject originalBook(StubData data, long cid, JSONObject detail) throws Exception {
        JSONObject comic = data.first("comics", "id", String.valueOf(cid));
        JSONObject book = comic == null ? null : data.book(comic.optLong("originalBid"));
        if (book != null) {
            detail.put("originalBook", new JSONObject().put("title", "原著小说").put("subTitle", "")
                    .put("data", new JSONObject().put("bookId", String.valueOf(book.optLong("bid")))
                            .put("title", book.optString("title")).put("author", book.optString("author"))
                            .put("intro", book.optString("intro"))));
        }
        return detail;
    }

    private static JSONObject comic(JSONObject c) throws Exception {
        return new JSONObject().put("id", c.optLong("id")).put("title", c.optString("title"))
                .put("author", c.optString("author")).put("intro", c.optString("intro"))
                .put("categories", c.optString("categories")).put("orderCount", c.optLong("orderCount"))
                .put("orderUnit", "人气").put("qurl", "uniteqqreader://nativepage/comic/detail?cid=" + c.optLong("id"));
    }
}
