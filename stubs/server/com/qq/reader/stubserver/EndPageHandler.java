package com.qq.reader.stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The reader's end page (/book/endPage?bid=&readType=): what to read after the book, from the data
 * set's other books, the same author's first ("sameAuthor"), as one book list ("guessyoulike",
 * type 3, each with the share of the users' cloud shelves that hold it as "readpercent"), and the
 * monthly-VIP section (isVip, monthbook); a local book (readType 3, bid 0) is a finished one and
 * gets all the data set's books; an unknown book is refused.
 */
public class EndPageHandler implements Area {
    @Override
    public void register(StubServer server) {
        StubData data = server.data();
        server.route("/book/endPage", r -> {
            // a local book (readType 3) is none of the data set's but a whole file: all its books are the ones to read next
            boolean local = r.longParam("readType", 0) == 3;
            JSONObject book = local ? new JSONObject().put("bid", 0L).put("author", "").put("finished", 1)
                    : data.book(r.longParam("bid", 0));
            if (book == null) {
                return StubServer.fail(-1, "书籍不存在");
            }
            String author = book.optString("author");
            List<JSONObject> others = new ArrayList<>(data.find("books", b -> b.optLong("bid") != book.optLong("bid")));
            others.sort((a, b) -> Boolean.compare(!author.equals(a.optString("author")), !author.equals(b.optString("author"))));
            JSONArray list = new JSONArray();
            List<JSONObject> shelved = data.find("cloudBooks", c -> true);
            long shelves = shelved.stream().map(c -> c.optString("uid")).distinct().count();
            for (JSONObject b : others) {
                long readers = shelved.stream().filter(c -> c.optLong("bid") == b.optLong("bid"))
                        .map(c -> c.optString("uid")).distinct().count();
                list.put(new JSONObject().put("bid", b.optLong("bid")).put("title", b.optString("title"))
                        .put("author", b.optString("author")).put("intro", b.optString("intro"))
                        .put("sameAuthor", author.equals(b.optString("author")))
                        // free 2: free to a monthly VIP (the limit-free book)
                        .put("free", b.optInt("limitFreeDays") > 0 ? 2 : 0)
                        .put("totalWords", String.valueOf(words(b)))
                        .put("readpercent", String.valueOf(shelves == 0 ? 0 : 100 * readers / shelves)));
            }
            JSONArray guess = new JSONArray().put(new JSONObject().put("type", 3).put("data", list));
            // the monthly-VIP section: whether the reader is a VIP, and the first three books of the data set
            JSONArray monthBooks = new JSONArray();
            for (JSONObject b : data.find("books", b -> true)) {
                if (monthBooks.length() < 3) {
                    monthBooks.put(new JSONObject().put("bid", b.optLong("bid")).put("title", b.optString("title")));
                }
            }
            boolean vip = UserHandler.isVip(UserHandler.user(data, r));
            return StubServer.ok().put("bid", book.optLong("bid")).put("finished", book.optInt("finished"))
                    .put("readType", r.longParam("readType", 0)).put("guessyoulike", guess)
                    .put("isVip", vip).put("viptype", vip ? 1 : 0).put("monthbook", monthBooks);
        });
    }

    /** The book's length in characters, its chapters' text counted (0 for no book). */
    static long words(JSONObject book) {
        long n = 0;
        JSONArray chapters = book == null ? null : book.optJSONArray("chapters");
        for (int i = 0; chapters != null && i < chapters.length(); i++) {
            n += chapters.optJSONObject(i).optString("content").length();
        }
        return n;
    }
}
