package com.qq.reader.stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A book's fans club: /fansclub/posts gives the comments on the book (bid), the newest first or
 * (sort=hot) the most liked first, 20 a page (pageIndex), each as the club's post card shows it
 * (with its rating's score and its pictures). /comment/add posts a comment on the book (a rating
 * or a post to its circle) from the comment editor: a title, a text (blank refused), a score and
 * the pictures uploaded before (their URLs).
 */
public class FansClubHandler implements Area {
    static final int PAGE_SIZE = 20;

    @Override
    public void register(StubServer server) {
        StubData data = server.data();
        server.route("/fansclub/posts", r -> {
            long bid = r.longParam("bid", 0);
            List<JSONObject> posts = new ArrayList<>(data.find("comments", c -> c.optLong("bid") == bid));
            Collections.reverse(posts);
            if ("hot".equals(r.param("sort", ""))) {
                posts.sort((a, b) -> b.optInt("agree") - a.optInt("agree"));
            }
            int page = (int) Math.max(1, r.longParam("pageIndex", 1));
            JSONArray list = new JSONArray();
            for (int i = (page - 1) * PAGE_SIZE; i < posts.size() && i < page * PAGE_SIZE; i++) {
                JSONObject post = FindHandler.comment(data, posts.get(i), r.userId());
                if (posts.get(i).optDouble("score", 0) > 0) {
                    post.put("scoreInfo", new JSONObject().put("score", String.valueOf(posts.get(i).optDouble("score"))));
                }
                list.put(post.put("imgurls", posts.get(i).optJSONArray("imgurls")));
            }
            return StubServer.ok().put("commentlist", list);
        });
        server.route("/comment/add", r -> {
            JSONObject body = r.json();
            JSONObject book = data.book(body.optString("bid"));
            if (book == null) {
                return StubServer.fail(-1, "书籍不存在");
            }
            if (body.optString("content").trim().isEmpty()) {
                return StubServer.fail(-2, "内容为空");
            }
            if (r.userId() == null) {
                return UserHandler.notSignedIn();
            }
            JSONArray pictures = body.optJSONArray("imgurls") != null ? body.optJSONArray("imgurls") : new JSONArray();
            JSONObject comment = data.insert("comments", new JSONObject().put("commentid", "c" + data.nextId())
                    .put("bid", book.optLong("bid")).put("uid", r.userId()).put("title", body.optString("title"))
                    .put("content", body.optString("content")).put("score", body.optDouble("score", 0))
                    .put("imgurls", pictures).put("agree", 0).put("time", System.currentTimeMillis()));
            return StubServer.ok().put("commentid", comment.optString("commentid"));
        });
    }
}
