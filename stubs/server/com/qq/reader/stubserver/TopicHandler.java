package com.qq.reader.stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * Topics and the posts under them. Table "topics" (id, name, instruction, bgUrl, fans) and
 * "topicComments" (commentid, topicId, bid, uid, title, content, time, replycount). A topic's
 * page lists its posts newest first, 20 a page (pagestamp: the page asked for, and the next one in
 * the reply); an unknown topic answers status -1. A post sent through /topic/addComment shows in
 * the next look and counts in the topic's discussNum (its posts, {@link #posts}).
 */
public class TopicHandler implements Area {
    private static final int PAGE_SIZE = 20;

    @Override
    public void register(StubServer server) {
        StubData data = server.data();
        data.seed(TopicHandler::seed);
        server.route("/topic/detail", r -> {
            String topicId = r.param("topicId", "");
            JSONObject topic = data.first("topics", "id", topicId);
            if (topic == null) {
                return StubServer.ok().put("status", -1).put("commentList", new JSONArray());
            }
            List<JSONObject> posts = posts(data, topicId);
            long page = Math.max(1, r.longParam("pagestamp", 1));
            JSONArray list = new JSONArray();
            int start = posts.size() - 1 - (int) (page - 1) * PAGE_SIZE;
            for (int i = start; i >= 0 && list.length() < PAGE_SIZE; i--) {
                list.put(post(data, posts.get(i), topic));
            }
            return StubServer.ok().put("status", 0)
                    .put("topic", new JSONObject(topic.toString()).put("discussNum", posts.size()))
                    .put("commentList", list).put("pagestamp", page + 1);
        });
        server.route("/topic/addComment", r -> {
            JSONObject body = r.json();
            JSONObject topic = data.first("topics", "id", body.optString("topicId"));
            if (topic == null) {
                return StubServer.fail(-1, "话题不存在");
            }
            if (r.userId() == null) {
                return UserHandler.notSignedIn();
            }
            JSONObject row = data.insert("topicComments", new JSONObject()
                    .put("commentid", "tc" + data.nextId()).put("topicId", topic.optString("id"))
                    .put("bid", 0).put("uid", r.userId()).put("title", "")
                    .put("content", body.optString("content")).put("time", System.currentTimeMillis())
                    .put("replycount", 0));
            return StubServer.ok().put("comment", post(data, row, topic));
        });
    }

    /** A topic's posts, oldest first. */
    static List<JSONObject> posts(StubData data, String topicId) {
        return data.find("topicComments", c -> topicId.equals(c.optString("topicId")));
    }

    private static JSONObject post(StubData data, JSONObject row, JSONObject topic) throws Exception {
        JSONObject u = data.user(row.optString("uid"));
        return new JSONObject().put("commentid", row.optString("commentid")).put("bid", row.optLong("bid"))
                .put("title", row.optString("title")).put("content", row.optString("content"))
                .put("createtime", row.optLong("time")).put("replycount", row.optInt("replycount"))
                .put("topic", new JSONObject().put("id", topic.optLong("id")).put("name", topic.optString("name")))
                .put("user", new JSONObject().put("uid", row.optString("uid"))
                        .put("nickname", u == null ? row.optString("uid") : u.optString("nick"))
                        .put("icon", u == null ? "" : u.optString("icon")));
    }

    private static void seed(StubData data) throws Exception {
        if (data.first("topics", "id", "501") != null) {
            return; // registered once more (the package can be on the class path twice)
        }
        data.insert("topics", new JSONObject().put("id", "501").put("name", "你最难忘的结局")
                .put("instruction", "说说让你久久不能释怀的那个结局。").put("bgUrl", "").put("fans", 12));
        String[][] posts = {{"书虫", "山河旧梦的结尾，我看了三遍。"}, {"读者一号", "星海归途最后一章太好哭了。"}};
        for (int i = 0; i < posts.length; i++) {
            data.insert("topicComments", new JSONObject().put("commentid", "tc50" + i).put("topicId", "501")
                    .put("bid", 100001L + i).put("uid", i == 0 ? "1002" : StubData.DEFAULT_USER).put("title", "")
                    .put("content", posts[i][1]).put("time", System.currentTimeMillis() - (2 - i) * 60_000L)
                    .put("replycount", i));
        }
    }
}
