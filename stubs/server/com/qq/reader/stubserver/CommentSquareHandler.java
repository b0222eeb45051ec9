package com.qq.reader.stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The comment square (/bookclub/square): "notice", one line a book commented on in the last 7
 * days (most comments first, three at most), each leading to that week's heat ranking of the
 * book's channel; "hotComment", the three books with the most comments, with their comment and
 * fans counts (fans: the book's rows in "fansValues"), each leading to the book's fans club.
 */
public class CommentSquareHandler implements Area {
    private static final long WEEK_MS = 7L * 24 * 3600 * 1000;

    @Override
    public void register(StubServer server) {
        StubData data = server.data();
        server.route("/bookclub/square", r -> {
            long since = System.currentTimeMillis() - WEEK_MS;
            JSONArray notices = new JSONArray();
            for (JSONObject book : mostCommented(data, since)) {
                notices.put(new JSONObject().put("prefix", "《" + book.optString("title") + "》")
                        .put("suffix", "本周" + count(data, book, since) + "条书评")
                        .put("qurl", "uniteqqreader://nativepage/bookclub/actRank?favor="
                                + book.optLong("channel", 1) + "&rankType=1"));
            }
            JSONArray hot = new JSONArray();
            for (JSONObject book : mostCommented(data, 0)) {
                long bid = book.optLong("bid");
                hot.put(new JSONObject().put("bookId", bid).put("bookName", book.optString("title"))
                        .put("bookType", book.optInt("bookType")).put("commentCount", count(data, book, 0))
                        .put("fansCount", data.find("fansValues", f -> f.optLong("bid") == bid).size())
                        .put("qurl", "uniteqqreader://nativepage/fansclub/main?bid=" + bid));
            }
            JSONObject answer = StubServer.ok();
            if (notices.length() > 0) {
                answer.put("notice", new JSONObject().put("title", "书友热议").put("noticeList", notices));
            }
            return answer.put("hotComment", new JSONObject().put("title", "书架热评区").put("list", hot));
        });
    }

    private static int count(StubData data, JSONObject book, long since) {
        return data.find("comments", c -> c.optLong("bid") == book.optLong("bid") && c.optLong("time") >= since).size();
    }

    private static List<JSONObject> mostCommented(StubData data, long since) {
        List<JSONObject> books = new ArrayList<>();
        for (JSONObject book : data.find("books", b -> true)) {
            if (count(data, book, since) > 0) {
                books.add(book);
            }
        }
        books.sort((a, b) -> count(data, b, since) - count(data, a, since));
        return books.subList(0, Math.min(3, books.size()));
    }
}
