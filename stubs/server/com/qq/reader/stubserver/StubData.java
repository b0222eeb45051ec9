package com.qq.reader.stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Predicate;

/**
 * The backend stand-in's state, kept in memory: a few books with chapters, users, and named
 * tables of records (comments, replies, notes, votes, decorations, book lists, ...) that the
 * areas' handlers read and change. Each record is a JSONObject; an area may add its own tables
 * through {@link #table(String)}.
 */
public final class StubData {
    public static final String DEFAULT_USER = "1001";

    private final Map<String, List<JSONObject>> tables = new LinkedHashMap<>();
    private final AtomicLong ids = new AtomicLong(5000);

    StubData() {
        seed(d -> seed());
    }

    /** A table by name, created empty on first use. Callers synchronize on the data set. */
    public synchronized List<JSONObject> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    public long nextId() {
        return ids.incrementAndGet();
    }

    /** The records of a table that match, in insertion order (a copy). */
    public synchronized List<JSONObject> find(String table, Predicate<JSONObject> match) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject row : table(table)) {
            if (match.test(row)) {
                out.add(row);
            }
        }
        return out;
    }

    /** The first record whose field equals the value, or null. */
    public synchronized JSONObject first(String table, String field, Object value) {
        for (JSONObject row : table(table)) {
            if (String.valueOf(value).equals(row.optString(field, null))) {
                return row;
            }
        }
        return null;
    }

    public synchronized JSONObject insert(String table, JSONObject row) {
        table(table).add(row);
        return row;
    }

    /** Removes the records whose field equals the value; returns how many went. */
    public synchronized int delete(String table, String field, Object value) {
        int before = table(table).size();
        table(table).removeIf(row -> String.valueOf(value).equals(row.optString(field, null)));
        return before - table(table).size();
    }

    /** What an area puts into the tables as it registers. */
    public interface Seed {
        void fill(StubData data) throws Exception;
    }

    /** Fills the tables with an area's seed; a fault there stops the server's start. */
    public void seed(Seed seed) {
        try {
            seed.fill(this);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public JSONObject book(Object bid) {
        return first("books", "bid", bid);
    }

    public JSONObject user(Object uid) {
        return first("users", "uid", uid);
    }

    private void seed() throws Exception {
        String[][] books = {
                {"100001", "山河旧梦", "林川", "一部写江南小城百年的长篇。", "2", "1", "历史"},
                {"100002", "星海归途", "周远", "远航者回到故乡的故事。", "3", "2", "科幻"},
                {"100003", "竹林茶话", "苏宁", "茶与人的短篇合集。", "2", "3", "散文"},
        };
        for (String[] b : books) {
            JSONObject book = new JSONObject().put("bid", Long.parseLong(b[0])).put("title", b[1])
                    .put("author", b[2]).put("intro", b[3]).put("score", "8.5").put("finished", 0)
                    .put("categoryId", Integer.parseInt(b[5])).put("categoryName", b[6]);
            JSONArray chapters = new JSONArray();
            int count = Integer.parseInt(b[4]);
            for (int c = 1; c <= count; c++) {
                chapters.put(new JSONObject().put("cid", c).put("title", "第" + c + "章")
                        .put("content", b[1] + "，第" + c + "章的正文。\n第二段。")
                        .put("price", c == 1 ? 0 : 10));
            }
            book.put("chapters", chapters);
            insert("books", book);
        }
        // One book is free for a limited time: its whole-book download comes as type 5.
        book(100001L).put("downloadType", 5);
        // The first chapter of that book holds a red packet.
        book(100001L).getJSONArray("chapters").getJSONObject(0).put("redPacket", 8);
        // Its author (user 1003) has words after that chapter.
        book(100001L).put("authorId", "1003").getJSONArray("chapters").getJSONObject(0)
                .put("authorWords", "谢谢读到这里，下一章见。");
        // One book has an audio edition (its id, and the last chapter it has read aloud).
        book(100003L).put("audioBid", 200003L).put("audioMaxChapter", 1);
        String[][] users = {
                {DEFAULT_USER, "读者一号", "5", "0"},
                {"1002", "书虫", "2", "0"},
                {"1003", "作者林川", "0", "0"},
        };
        for (String[] u : users) {
            insert("users", new JSONObject().put("uid", u[0]).put("nick", u[1])
                    .put("icon", "").put("monthTicket", Integer.parseInt(u[2]))
                    .put("recTicket", Integer.parseInt(u[2])).put("balance", Integer.parseInt(u[3]))
                    .put("signature", ""));
        }
        // 书虫's comment, also the one of the reward that world news 9001 tells of (CommunityHandler)
        insert("comments", new JSONObject().put("commentid", "c9001").put("bid", 100001L)
                .put("uid", "1002").put("content", "写得真好。").put("agree", 3)
                .put("time", System.currentTimeMillis() - 3600_000L));
        for (int type = 1; type <= 2; type++) {
            for (int i = 1; i <= 3; i++) {
                insert("decorations", new JSONObject().put("id", type * 100 + i).put("dressType", type)
                        .put("name", (type == 1 ? "头像框" : "背景") + i).put("price", i == 1 ? 0 : i * 10));
            }
        }
        insert("comics", new JSONObject().put("id", "200001").put("title", "山海小志").put("pushTitle", "第3话")
                .put("intro", "山海间的小故事。"));
        insert("booklists", new JSONObject().put("id", nextId()).put("uid", "1003").put("title", "江南书单")
                .put("bids", new JSONArray().put(100001L).put(100003L)));
    }
}
