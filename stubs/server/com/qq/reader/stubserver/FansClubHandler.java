package com.qq.reader.stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A book's fans club: /fansclub/posts gives the comments on the book (bid), the newest first or
 * (sort=hot) the most liked first, 20 a page (pageIndex), each as the club's post card shows it.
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
                list.put(FindHandler.comment(data, posts.get(i), r.userId()));
            }
            return StubServer.ok().put("commentlist", list);
        });
    }
}
