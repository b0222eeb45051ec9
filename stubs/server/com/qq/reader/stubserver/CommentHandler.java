package com.qq.reader.stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * Book comments and their replies: moderation flags, deletes, the discovery comment zone and the
 * comment-picture upload. Table "comments" (commentid, bid, uid, content, agree, time, top, best,
 * lock), "replies" (replyid, commentid, bid, uid, content, time), "bans" (uid, bid).
 */
public class CommentHandler implements Area {
    @Override
    public void register(StubServer server) {
        StubData data = server.data();
        server.route("/comment/setBan", r -> {
            String uid = r.param("userId");
            long bid = r.longParam("bid", 0);
            data.find("bans", b -> b.optString("uid").equals(uid) && b.optLong("bid") == bid)
                    .forEach(b -> data.table("bans").remove(b));
            if ("1".equals(r.param("op"))) {
                data.insert("bans", new JSONObject().put("uid", uid).put("bid", bid));
            }
            return StubServer.ok();
        });
        server.route("/comment/setBest", r -> flag(data, r, "best"));
        server.route("/comment/setLock", r -> flag(data, r, "lock"));
        server.route("/comment/setTop", r -> flag(data, r, "top"));
        server.route("/comment/del", r -> {
            String id = r.param("commentid", "");
            if (data.delete("comments", "commentid", id) == 0) {
                return StubServer.fail(-1, "评论不存在");
            }
            data.delete("replies", "commentid", id);
            return StubServer.ok();
        });
        server.route("/comment/agree", r -> agree(data, r, "comments", "commentid", r.param("commentid", "")));
        server.route("/comment/agreeReply", r -> agree(data, r, "replies", "replyid", r.param("replyid", "")));
        // A reply to a comment (or to a reply, when replyid names one); it answers with the fake
        // id the screen showed, so the screen can swap in the real one.
        server.route("/comment/addReply", r -> {
            JSONObject body = r.json();
            String commentId = body.optString("commentid");
            JSONObject comment = data.first("comments", "commentid", commentId);
            if (comment == null && !CommunityHandler.thread(commentId)) {
                return StubServer.fail(-1, "评论不存在");
            }
            if (comment != null && comment.optInt("lock") == 1) {
                // a locked comment (/comment/setLock) takes no more replies
                return StubServer.fail(-3, "评论已锁定");
            }
            if (body.optString("content").trim().isEmpty()) {
                return StubServer.fail(-2, "回复内容为空");
            }
            if (r.userId() == null) {
                return UserHandler.notSignedIn();
            }
            JSONObject reply = new JSONObject().put("replyid", "r" + data.nextId()).put("commentid", commentId)
                    .put("bid", body.optString("bid")).put("uid", r.userId()).put("content", body.optString("content"))
                    .put("replyto", body.optString("replyid")).put("agree", 0).put("time", System.currentTimeMillis());
            data.insert("replies", reply);
            return StubServer.ok().put("fakeReplyId", body.optString("fakeReplyId"))
                    .put("reply", withUser(data, reply).put("createtime", reply.optLong("time")));
        });
        server.route("/comment/report", r -> {
            if (r.userId() == null) {
                return UserHandler.notSignedIn();
            }
            JSONObject body = r.json();
            data.insert("reports", body.put("uid", r.userId()));
            return StubServer.ok().put("desc", body.optString("desc"));
        });
        server.route("/common/report/content", r -> {
            if (r.userId() == null) {
                return UserHandler.notSignedIn();
            }
            JSONObject body = r.json();
            data.insert("reports", body.put("uid", r.userId()));
            return StubServer.ok().put("desc", body.optString("desc"));
        });
        server.route("/comment/delReply", r -> data.delete("replies", "replyid", r.param("replyid", "")) == 0
                ? StubServer.fail(-1, "回复不存在") : StubServer.ok());
        // The body names the books on the user's shelf ("bids", comma separated or a JSON list);
        // the answer lists the comments on those books, newest first.
        server.route("/discovery/commentZone", r -> {
            String body = r.bodyText();
            JSONObject request = body.trim().startsWith("{") ? new JSONObject(body) : new JSONObject();
            String bids = request.has("bids") ? request.get("bids").toString() : body;
            JSONArray list = new JSONArray();
            List<JSONObject> comments = data.find("comments", c -> bids.contains(String.valueOf(c.optLong("bid"))));
            for (int i = comments.size() - 1; i >= 0; i--) {
                list.put(withUser(data, comments.get(i)));
            }
            return StubServer.ok().put("commentlist", list);
        });
        // Upload targets: one per file name, each a multipart endpoint that keeps the picture.
        server.route("/comment/picUploadInfo", r -> {
            JSONArray targets = new JSONArray();
            for (String name : r.param("names", "").split(",")) {
                if (!name.isEmpty()) {
                    targets.put(new JSONObject().put("name", name)
                            .put("url", server.baseUrl() + "/comment/uploadImg?name=" + name));
                }
            }
            return StubServer.ok().put("uploadTargets", targets);
        });
        server.route("/comment/uploadImg", r -> {
            String name = r.param("name", "img" + data.nextId());
            data.insert("pictures", new JSONObject().put("name", name).put("size", r.body.length)
                    .put("type", r.header("Content-Type")));
            return StubServer.ok().put("url", server.baseUrl() + "/comment/pictures/" + name);
        });
        server.route("/comment/picDelete", r -> {
            int removed = 0;
            for (String name : r.param("names", "").split(",")) {
                removed += data.delete("pictures", "name", name);
            }
            return StubServer.ok().put("deleted", removed);
        });
    }

    /** Sets or clears a comment's flag (op 1 sets, 2 clears). */
    private static Object flag(StubData data, StubRequest r, String field) throws Exception {
        JSONObject comment = data.first("comments", "commentid", r.param("cid", ""));
        if (comment == null) {
            return StubServer.fail(-1, "评论不存在");
        }
        synchronized (data) {
            comment.put(field, "1".equals(r.param("op")) ? 1 : 0);
        }
        return StubServer.ok();
    }

    /** One agree per user: code 0 when it counted, 1 when the user had agreed already. */
    static Object agree(StubData data, StubRequest r, String table, String idField, String id) throws Exception {
        JSONObject row = data.first(table, idField, id);
        if (row == null) {
            return StubServer.fail(-1, "内容不存在");
        }
        if (r.userId() == null) {
            return UserHandler.notSignedIn();
        }
        String key = table + ":" + id + ":" + r.userId();
        if (data.first("agrees", "key", key) != null) {
            return new JSONObject().put("code", 1).put("agree", row.optInt("agree"));
        }
        data.insert("agrees", new JSONObject().put("key", key));
        synchronized (data) {
            row.put("agree", row.optInt("agree") + 1);
        }
        return StubServer.ok().put("agree", row.optInt("agree"));
    }

    /** A copy of the record with its author's nick and icon. */
    static JSONObject withUser(StubData data, JSONObject row) throws Exception {
        JSONObject out = new JSONObject(row.toString());
        JSONObject user = data.user(row.optString("uid"));
        if (user != null) {
            out.put("nickname", user.optString("nick")).put("icon", user.optString("icon"));
        }
        return out;
    }
}
