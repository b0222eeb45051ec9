package com.qq.reader.stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Book lists: commit a new or edited list (the id comes from /booklist/newId), the asking user's
 * own lists (with whether the user may create one: a VIP, or from grow level CREATE_LEVEL), and one
 * list's detail. Lists are kept in the data set's "booklists" table
 * ({id, uid, title, intro, bids, books[{bid, bookType, reason}], status, lastUpdateTime}).
 */
public class BookListHandler implements Area {
    /** How many lists one user may create. */
    static final int CREATE_LIMIT = 10;
    /** How many books one list may hold. */
    static final int MAX_BOOKS = 30;
    /** The grow level from which a user who is not a VIP may create lists. */
    static final int CREATE_LEVEL = 2;

    @Override
    public void register(StubServer server) {
        StubData data = server.data();
        server.route("/booklist/commit", r -> {
            JSONObject body = r.json();
            long id = body.optLong("id", -1);
            String title = body.optString("title").trim();
            JSONArray books = body.optJSONArray("books");
            if (id <= 0) {
                return new JSONObject().put("retCode", -1).put("retMsg", "书单id无效");
            }
            if (title.isEmpty()) {
                return new JSONObject().put("retCode", -2).put("retMsg", "请填写书单标题");
            }
            if (books == null || books.length() == 0 || books.length() > MAX_BOOKS) {
                return new JSONObject().put("retCode", -3).put("retMsg", "书单需有1到" + MAX_BOOKS + "本书");
            }
            String uid = r.userId();
            if (uid == null) {
                return new JSONObject().put("retCode", -6).put("retMsg", "请先登录");
            }
            synchronized (data) {
                JSONObject list = data.first("booklists", "id", id);
                boolean edit = body.optInt("isEdit") == 1;
                if (edit && (list == null || !uid.equals(list.optString("uid")))) {
                    return new JSONObject().put("retCode", -4).put("retMsg", "书单不存在");
                }
                if (!edit && list != null) {
                    return new JSONObject().put("retCode", -5).put("retMsg", "书单已存在");
                }
                if (list == null) {
                    list = data.insert("booklists", new JSONObject().put("id", id).put("uid", uid)
                            .put("createTime", System.currentTimeMillis()));
                }
                JSONArray bids = new JSONArray();
                for (int i = 0; i < books.length(); i++) {
                    bids.put(books.getJSONObject(i).optLong("bid"));
                }
                list.put("title", title).put("intro", body.optString("intro")).put("books", books).put("bids", bids)
                        .put("status", 3).put("lastUpdateTime", System.currentTimeMillis());
            }
            return new JSONObject().put("retCode", 0).put("retMsg", "").put("id", id);
        });
        // the asking user's lists, or another user's ("userId") or author's ("authorId") published ones
        server.route("/booklist/my", r -> {
            String other = r.param("authorId", r.param("userId"));
            String uid = other != null ? other : r.userId();
            if (uid == null) {
                return UserHandler.notSignedIn();
            }
            JSONObject user = other != null ? data.user(other) : UserHandler.user(data, r);
            if (user == null) {
                return StubServer.fail(-1, "用户不存在");
            }
            boolean mayCreate = UserHandler.isVip(user)
                    || GrowLevelHandler.level(GrowLevelHandler.points(data, uid)) >= CREATE_LEVEL;
            JSONArray sheets = new JSONArray();
            for (JSONObject list : data.find("booklists", l -> uid.equals(l.optString("uid"))
                    && (other == null || l.optInt("status", 1) <= 1))) {
                sheets.put(new JSONObject().put("bsid", list.optLong("id")).put("bsName", list.optString("title"))
                        .put("bsIntro", list.optString("intro")).put("lastUpdateTime", list.optLong("lastUpdateTime"))
                        .put("bsType", 0).put("status", list.optInt("status", other == null ? 3 : 1)).put("books", books(list)));
            }
            return StubServer.ok().put("vipLevel", UserHandler.isVip(user) ? 1 : 0).put("icon", user.optString("icon"))
                    .put("limitCreateNum", CREATE_LIMIT - sheets.length()).put("maxAddBooksNum", MAX_BOOKS)
                    .put("isVIPOrLVAuthorityFlag", mayCreate ? 1 : 0).put("normalLimitCreateNum", CREATE_LIMIT)
                    .put("bookSheetList", sheets);
        });
        server.route("/booklist/delete", r -> {
            String id = r.param("id", "");
            JSONObject list = data.first("booklists", "id", id);
            if (list == null || !list.optString("uid").equals(r.userId())) {
                return StubServer.fail(-1, "书单不存在");
            }
            data.delete("booklists", "id", id);
            return StubServer.ok();
        });
        server.route("/booklist/detail", r -> {
            JSONObject list = data.first("booklists", "id", r.param("id", ""));
            if (list == null) {
                return StubServer.fail(-1, "书单不存在");
            }
            JSONObject creator = data.user(list.optString("uid"));
            JSONArray books = new JSONArray();
            JSONArray items = books(list);
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                JSONObject book = data.book(item.optLong("bid"));
                if (book != null) {
                    item.put("title", book.optString("title")).put("author", book.optString("author"))
                            .put("intro", book.optString("intro"));
                }
                books.put(item);
            }
            JSONObject reply = StubServer.ok().put("id", list.optLong("id")).put("title", list.optString("title"))
                    .put("intro", list.optString("intro")).put("uid", list.optString("uid"))
                    .put("nick", creator == null ? "" : creator.optString("nick")).put("books", books);
            BookListSquareHandler.putDetailCards(data, r, list, books, reply);
            return reply;
        });
    }

    /** A list's books; lists seeded with bare ids read as text books without reasons. */
    private static JSONArray books(JSONObject list) throws Exception {
        JSONArray books = list.optJSONArray("books");
        if (books != null) {
            return new JSONArray(books.toString());
        }
        JSONArray out = new JSONArray();
        JSONArray bids = list.optJSONArray("bids");
        for (int i = 0; bids != null && i < bids.length(); i++) {
            out.put(new JSONObject().put("bid", bids.optLong(i)).put("bookType", 1).put("reason", ""));
        }
        return out;
    }
}
