package com.qq.reader.stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * The reader's notes and paragraph comments. Table "notes" holds each note as the app posted it
 * plus paraCmtId, uid, agree, replyCount, createTime; "paraReplies" the replies; "paraReports"
 * the reports. A posted note shows in the next list and paragraph count, a deleted one is gone.
 * A note's thread (/paraComment/detail) gives it with the fields the thread reads ({@link #shown});
 * a praise counts once per user (kept in "agrees", as a comment's agree).
 */
public class NoteHandler implements Area {
    @Override
    public void register(StubServer server) {
        StubData data = server.data();
        Route create = r -> {
            if (r.userId() == null) {
                return UserHandler.notSignedIn();
            }
            JSONObject note = r.json();
            String id = "p" + data.nextId();
            note.put("paraCmtId", id).put("uid", r.userId()).put("agree", 0).put("replyCount", 0)
                    .put("createTime", System.currentTimeMillis());
            data.insert("notes", note);
            return StubServer.ok().put("paraCmtId", id).put("createTime", note.getLong("createTime"));
        };
        server.route("/note/create", create);
        server.route("/note/paraCreate", create);
        server.route("/note/update", r -> {
            JSONObject change = r.json();
            return update(data, change.optString("paraCmtId"), change);
        });
        server.route("/note/updateOld", r -> update(data, r.param("paraCmtId", ""), new JSONObject(r.query)));
        server.route("/note/del", r -> {
            String id = r.param("paraCmtId", "");
            if (data.delete("notes", "paraCmtId", id) == 0) {
                return StubServer.fail(-1, "想法不存在");
            }
            data.delete("paraReplies", "repedId", id);
            return StubServer.ok();
        });
        // The user's notes of a book, oldest first, a page at a time; pagestamp is the next page.
        server.route("/note/list", r -> {
            long bid = r.longParam("bid", 0);
            String uid = r.userId();
            int page = (int) r.longParam("pagestamp", 0);
            int size = (int) r.longParam("pagesize", 20);
            List<JSONObject> notes = data.find("notes", n -> n.optLong("bid") == bid && n.optString("uid").equals(uid));
            JSONArray list = new JSONArray();
            for (int i = page * size; i < Math.min(notes.size(), (page + 1) * size); i++) {
                list.put(notes.get(i));
            }
            boolean more = notes.size() > (page + 1) * size;
            return StubServer.ok().put("notes", list).put("pagestamp", more ? page + 1 : -1)
                    .put("timeVersion", notes.size());
        });
        // The paragraph comments (notes with a paragraph offset) of count chapters from fromcid:
        // one entry per paragraph (chapter, uuid, paragraph end offset) with how many it has.
        server.route("/note/paragraphInfo", r -> {
            long bid = r.longParam("bid", 0);
            long fromCid = r.longParam("fromcid", 0);
            long count = r.longParam("count", 1);
            java.util.Map<String, JSONObject> paragraphs = new java.util.LinkedHashMap<>();
            for (JSONObject n : data.find("notes", n -> n.optLong("bid") == bid && n.optInt("pub", 1) == 1
                    && n.optLong("paragraphOffset", -1) >= 0)) {
                long cid = n.optLong("startCid");
                if (cid >= fromCid && cid < fromCid + count) {
                    String key = cid + "_" + n.optLong("startUuid") + "_" + n.optLong("paragraphOffset");
                    JSONObject p = paragraphs.computeIfAbsent(key, k -> new JSONObject());
                    p.put("cid", cid).put("uuid", n.optLong("startUuid")).put("offset", n.optLong("paragraphOffset"))
                            .put("count", p.optInt("count") + 1);
                }
            }
            return StubServer.ok().put("bid", bid).put("paragraphs", new JSONArray(paragraphs.values()));
        });
        // Books on which the user wrote paragraph notes, with how many.
        server.route("/paraComment/books", r -> {
            String uid = r.param("userId", r.userId());
            JSONObject perBook = new JSONObject();
            for (JSONObject n : data.find("notes", n -> n.optString("uid").equals(uid))) {
                String bid = String.valueOf(n.optLong("bid"));
                perBook.put(bid, perBook.optInt(bid) + 1);
            }
            JSONArray books = new JSONArray();
            for (java.util.Iterator<String> it = perBook.keys(); it.hasNext(); ) {
                String bid = it.next();
                JSONObject book = data.book(bid);
                books.put(new JSONObject().put("bid", Long.parseLong(bid)).put("count", perBook.getInt(bid))
                        .put("title", book == null ? "" : book.optString("title")));
            }
            return StubServer.ok().put("books", books).put("pagestamp", -1);
        });
        server.route("/paraComment/detail", r -> {
            JSONObject note = data.first("notes", "paraCmtId", r.param("paraCmtId", ""));
            if (note == null) {
                return StubServer.fail(-1, "想法不存在");
            }
            String uid = r.userId();
            JSONObject idea = shown(data, note, uid);
            JSONArray replies = new JSONArray();
            for (JSONObject reply : data.find("paraReplies", x -> x.optString("repedId").equals(note.optString("paraCmtId")))) {
                replies.put(reply);
            }
            idea.put("replies", replies);
            JSONObject book = data.book(note.optLong("bid"));
            if ("1".equals(r.param("withBook")) && book != null) {
                idea.put("bookName", book.optString("title"));
            }
            // the asking user's and the writer's bans on the book's comments (table "bans": uid, bid)
            idea.put("currUserLock", banned(data, uid, note.optLong("bid")) ? 1 : 0)
                    .put("userLock", banned(data, note.optString("uid"), note.optLong("bid")) ? 1 : 0)
                    .put("isCurrUserManager", note.optString("uid").equals(uid));
            return StubServer.ok().put("idea", idea);
        });
        server.route("/paraComment/praise", r -> CommentHandler.agree(data, r, "notes", "paraCmtId", r.param("paraCmtId", "")));
        server.route("/paraComment/report", r -> {
            if (data.first("notes", "paraCmtId", r.param("paraCmtId", "")) == null) {
                return StubServer.fail(-1, "想法不存在");
            }
            if (r.userId() == null) {
                return UserHandler.notSignedIn();
            }
            data.insert("paraReports", new JSONObject().put("paraCmtId", r.param("paraCmtId"))
                    .put("reportType", r.param("reportType")).put("uid", r.userId()));
            return StubServer.ok();
        });
        server.route("/paraComment/reply", r -> {
            JSONObject body = r.json();
            JSONObject note = data.first("notes", "paraCmtId", body.optString("repedId"));
            if (note == null) {
                return StubServer.fail(-1, "想法不存在");
            }
            if (r.userId() == null) {
                return UserHandler.notSignedIn();
            }
            JSONObject user = data.user(r.userId());
            int level = FansPageHandler.level(FansPageHandler.value(data, r.userId(), note.optLong("bid")));
            JSONObject reply = new JSONObject().put("paraCmtId", "r" + data.nextId())
                    .put("repedId", body.optString("repedId")).put("content", body.optString("repContent"))
                    .put("authorId", r.userId()).put("authorName", user == null ? "" : user.optString("nick"))
                    .put("authorIcon", user == null ? "" : user.optString("icon")).put("userIcon", "")
                    .put("showAuthorTag", r.userId().equals(note.optString("uid")) ? 1 : 0)
                    .put("fansLevel", level).put("activeLevel", level).put("createTime", System.currentTimeMillis());
            data.insert("paraReplies", reply);
            synchronized (data) {
                note.put("replyCount", note.optInt("replyCount") + 1);
            }
            // The reply's fields also stand at the top, where the thread screen reads them.
            JSONObject answer = new JSONObject(reply.toString()).put("code", 0);
            return answer.put("reply", reply);
        });
    }

    /**
     * A note as the thread and the paragraph's list show it: its text (replyContent) and passage
     * (originalContent), its writer (uin, and nick and icon from "users"), its time and whether the
     * asking user praised it (isAgree).
     */
    static JSONObject shown(StubData data, JSONObject note, String asker) throws Exception {
        JSONObject writer = data.user(note.optString("uid"));
        boolean praised = data.first("agrees", "key", "notes:" + note.optString("paraCmtId") + ":" + asker) != null;
        return new JSONObject(note.toString()).put("replyContent", note.optString("note"))
                .put("originalContent", note.optString("lineContent")).put("uin", note.optLong("uid"))
                .put("nick", writer == null ? "" : writer.optString("nick")).put("icon", writer == null ? "" : writer.optString("icon"))
                .put("createTimeStamp", note.optLong("createTime")).put("isAgree", praised ? 1 : 0);
    }

    private static boolean banned(StubData data, String uid, long bid) {
        return !data.find("bans", b -> b.optString("uid").equals(uid) && b.optLong("bid") == bid).isEmpty();
    }

    private static Object update(StubData data, String id, JSONObject change) throws Exception {
        JSONObject note = data.first("notes", "paraCmtId", id);
        if (note == null) {
            return StubServer.fail(-1, "想法不存在");
        }
        synchronized (data) {
            for (java.util.Iterator<String> it = change.keys(); it.hasNext(); ) {
                String key = it.next();
                note.put("content".equals(key) ? "note" : key, change.get(key));
            }
        }
        return StubServer.ok();
    }
}
