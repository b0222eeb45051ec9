package com.qq.reader.stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * Paths shared by many screens: login reports, ads, the feed's interest check, plugins, chapter
 * lists, share data, book-list creators. Ads: table "ads" (positionId, bid or 0 for any, imageUrl,
 * value, title) is empty, so every position answers "no ad" until a test puts one there; every
 * screen's ad comes from it ({@link #ad}).
 */
public class CommonHandler implements Area {
    @Override
    public void register(StubServer server) {
        StubData data = server.data();
        server.route("/common/report/login", r -> {
            if (r.userId() == null) {
                return UserHandler.notSignedIn();
            }
            data.insert("loginReports", new JSONObject().put("uid", r.userId())
                    .put("refresh", "1".equals(r.param("refresh"))).put("time", System.currentTimeMillis()));
            String uid = r.userId();
            return StubServer.ok().put("count", data.find("loginReports", l -> l.optString("uid").equals(uid)).size());
        });
        server.route("/adv/info", r -> {
            JSONObject ad = ad(data, r.param("positionId", ""), r.longParam("bid", 0));
            JSONObject out = StubServer.ok();
            if (ad != null) {
                out.put("adInfo", new JSONObject().put("imageUrl", ad.optString("imageUrl")).put("value", ad.optString("value")));
            }
            return out;
        });
        server.route("/feed/checkNeedGene", r -> StubServer.ok()
                .put("needGene", data.find("feedGenes", g -> g.optString("uid").equals(r.userId())).isEmpty() ? 1 : 0));
        server.route("/plugin/list", r -> {
            JSONArray list = new JSONArray();
            for (JSONObject p : data.find("plugins", p -> true)) {
                list.put(p);
            }
            return StubServer.ok().put("plugins", list);
        });
        server.route("/plugin/info", r -> {
            JSONObject p = data.first("plugins", "pkg", r.param("pkg", ""));
            if (p == null) {
                return StubServer.fail(-1, "插件不存在");
            }
            boolean newer = p.optLong("version") > r.longParam("version", 0);
            return StubServer.ok().put("plugin", p).put("update", newer ? 1 : 0);
        });
        // Chapters start..end of a book (an end of 0 or less means to the last), each with the red
        // packet it holds (0 none), and the whole book's price (its chapters' prices), whether it
        // is finished and whether readers' notes are on (1 unless the book's record says 0).
        server.route("/book/chapters", r -> {
            JSONObject book = data.book(r.param("bid", ""));
            if (book == null) {
                return StubServer.fail(-1, "书籍不存在");
            }
            long start = r.longParam("start", 1);
            long end = r.longParam("end", 0);
            JSONArray chapters = book.getJSONArray("chapters");
            JSONArray out = new JSONArray();
            int price = 0;
            for (int i = 0; i < chapters.length(); i++) {
                JSONObject c = chapters.getJSONObject(i);
                price += c.getInt("price");
                long cid = c.getLong("cid");
                if (cid >= start && (end <= 0 || cid <= end)) {
                    out.put(new JSONObject().put("cid", cid).put("title", c.getString("title")).put("price", c.getInt("price"))
                            .put("redPacket", c.optInt("redPacket")));
                }
            }
            return StubServer.ok().put("bid", book.getLong("bid")).put("title", book.getString("title"))
                    .put("total", chapters.length()).put("price", price).put("chapters", out)
                    .put("audioBid", book.optLong("audioBid")).put("audioMaxChapter", book.optInt("audioMaxChapter"))
                    .put("finished", book.optInt("finished")).put("ideaSwitch", book.optInt("ideaSwitch", 1));
        });
        server.route("/share/data", r -> {
            JSONObject book = data.book(r.param("bid", ""));
            if (book == null) {
                return StubServer.fail(-1, "书籍不存在");
            }
            JSONObject info = new JSONObject().put("title", book.getString("title"))
                    .put("cover", server.baseUrl() + "/cover?bid=" + book.getLong("bid"))
                    .put("author", book.getString("author")).put("intro", book.getString("intro"));
            JSONObject download = new JSONObject().put("bid", book.getLong("bid")).put("name", book.getString("title"))
                    .put("type", r.longParam("type", 1)).put("chapters", book.getJSONArray("chapters").length());
            return StubServer.ok().put("book", info).put("downloadinfo", download)
                    .put("scoreInfo", new JSONObject().put("score", book.optString("score")).put("scoretext", book.optString("score") + "分"));
        });
        server.route("/book/intro", r -> {
            JSONObject book = data.book(r.param("bid", ""));
            if (book == null) {
                return StubServer.fail(-1, "书籍不存在");
            }
            JSONArray chapters = book.getJSONArray("chapters");
            JSONObject download = new JSONObject().put("bid", book.getLong("bid")).put("name", book.getString("title"))
                    .put("chapters", chapters.length());
            return StubServer.ok().put("bid", book.getLong("bid")).put("title", book.getString("title"))
                    .put("author", book.getString("author")).put("intro", book.getString("intro"))
                    .put("isfinished", book.optInt("finished")).put("drm", 0).put("form", 0)
                    // a book without chapters yet has no last chapter
                    .putOpt("lastupdatechapterid", chapters.length() == 0 ? null
                            : chapters.getJSONObject(chapters.length() - 1).getLong("cid"))
                    .put("fileformat", "txt").put("downloadinfo", download.toString())
                    .put("downloadUrl", server.baseUrl() + "/book/chapters?bid=" + book.getLong("bid"));
        });
        server.route("/comic/info", r -> {
            JSONObject comic = data.first("comics", "id", r.param("id", ""));
            return comic == null ? StubServer.fail(-1, "漫画不存在") : StubServer.ok().put("data", comic);
        });
        server.route("/share/report", r -> {
            data.insert("shares", new JSONObject().put("bid", r.param("bid", "")).put("uid", r.userId()));
            String bid = r.param("bid", "");
            return StubServer.ok().put("shares", data.find("shares", s -> s.optString("bid").equals(bid)).size());
        });
        server.route("/search/releaseAlert", r -> {
            String name = r.param("bookname", "");
            if (name.isEmpty()) {
                return new JSONObject().put("code", -1).put("errmsg", "书名为空");
            }
            JSONObject book = data.first("books", "title", name);
            if (book != null) {
                return new JSONObject().put("code", 1).put("errmsg", "该书已上架").put("bid", book.optLong("bid"));
            }
            if (r.userId() == null) {
                return new JSONObject().put("code", -1).put("errmsg", "请先登录");
            }
            data.insert("releaseAlerts", new JSONObject().put("uid", r.userId()).put("bookname", name)
                    .put("authorname", r.param("authorname", "")));
            return StubServer.ok().put("bookname", name).put("authorname", r.param("authorname", ""));
        });
        server.route("/booklist/newId", r -> StubServer.ok().put("retCode", 0).put("retMsg", "")
                .put("uuid", data.nextId()));
        server.route("/unFocusCreator", r -> {
            String creator = r.param("creatorUin", "");
            String uid = r.userId();
            if (uid == null) {
                return UserHandler.notSignedIn();
            }
            int removed = data.find("follows", f -> f.optString("uid").equals(uid) && f.optString("creator").equals(creator)).size();
            data.table("follows").removeIf(f -> f.optString("uid").equals(uid) && f.optString("creator").equals(creator));
            return removed == 0 ? StubServer.fail(-1, "未关注") : StubServer.ok();
        });
    }

    /** The first ad a test put at the position (for the book, or for any book), or null. */
    static JSONObject ad(StubData data, String position, long bid) {
        List<JSONObject> ads = data.find("ads", a -> a.optString("positionId").equals(position)
                && (a.optLong("bid") == 0 || a.optLong("bid") == bid));
        return ads.isEmpty() ? null : ads.get(0);
    }
}
