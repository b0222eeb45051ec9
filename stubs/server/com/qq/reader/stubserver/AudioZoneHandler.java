package com.qq.reader.stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The audio zone's home (/audio/home): its sections in order ("sections", each a "type") and each
 * section's content under its type in "data". The books are the data set's books, each read as an
 * audio book (its author as the anchor, its chapters as episodes): a row of all of them (style 1)
 * and, when some are discounted ("discount" in tenths, "price"), a discount card of those (style 3)
 * whose "more" opens the whole list of them (/audio/moreBook?actionTag=discount), a column of the
 * newest three (style 4) and a link to the list of all (style 0, actionTag=all).
 */
public class AudioZoneHandler implements Area {
    @Override
    public void register(StubServer server) {
        StubData data = server.data();
        server.route("/audio/home", r -> {
            JSONArray all = new JSONArray();
            JSONArray discounted = new JSONArray();
            for (JSONObject book : data.find("books", b -> true)) {
                JSONObject item = audioBook(book);
                all.put(item);
                int discount = book.optInt("discount");
                if (discount > 0) {
                    int price = book.optInt("price");
                    discounted.put(new JSONObject(item.toString())
                            .put("originalPrice", price + "书币")
                            .put("discountPrice", (price * discount / 10) + "书币"));
                }
            }
            JSONArray list = new JSONArray()
                    .put(new JSONObject().put("style", 1).put("title", "有声书").put("lbookList", all));
            if (discounted.length() > 0) {
                list.put(new JSONObject().put("style", 3).put("title", "限时折扣").put("more", 1)
                        .put("qurl", "uniteqqreader://nativepage/audio/moreBook?actionTag=discount&title=限时折扣")
                        .put("lbookList", discounted));
            }
            // the newest three books, one row each
            JSONArray newest = new JSONArray();
            for (int i = all.length() - 1; i >= Math.max(0, all.length() - 3); i--) {
                newest.put(all.get(i));
            }
            list.put(new JSONObject().put("style", 4).put("title", "新上架").put("lbookList", newest));
            list.put(new JSONObject().put("style", 0).put("title", "全部有声书")
                    .put("qurl", "uniteqqreader://nativepage/audio/moreBookCard?actionTag=all&title=全部有声书"));
            JSONArray entries = new JSONArray().put(new JSONObject().put("title", "限时折扣")
                    .put("qurl", "uniteqqreader://nativepage/discount/bookList"));
            return StubServer.ok()
                    .put("sections", new JSONArray().put(new JSONObject().put("type", "quickEntry"))
                            .put(new JSONObject().put("type", "list")))
                    .put("data", new JSONObject().put("quickEntry", entries).put("list", list));
        });
        server.route("/audio/moreBook", r -> StubServer.ok().put("lbookList", moreBooks(data, r.param("actionTag", ""))));
    }

    /** A "more" list of the home: the discounted books (actionTag discount) or all of them. */
    private static JSONArray moreBooks(StubData data, String actionTag) throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject book : data.find("books", b -> !"discount".equals(actionTag) || b.optInt("discount") > 0)) {
            out.put(audioBook(book));
        }
        return out;
    }

    private static JSONObject audioBook(JSONObject book) throws Exception {
        JSONArray chapters = book.optJSONArray("chapters");
        return new JSONObject().put("bid", book.optLong("bid")).put("title", book.optString("title"))
                .put("author", book.optString("author")).put("anchor", book.optString("author"))
                .put("intro", book.optString("intro")).put("origin", "audio_zone")
                .put("episodeCount", chapters == null ? 0 : chapters.length());
    }
}
