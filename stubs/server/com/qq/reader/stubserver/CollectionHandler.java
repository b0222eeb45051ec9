package com.qq.reader.stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The user's collections (/collection/list?actionTag=): table "collections" (uid, kind "bookList"
 * or "subject", id) names the book lists (myCollection_bookList, as the square lists them) and
 * the month area's topics (myCollection_subject) the user collected.
 */
public class CollectionHandler implements Area {
    @Override
    public void register(StubServer server) {
        StubData data = server.data();
        server.route("/collection/list", r -> {
            String uid = r.userId();
            if (uid == null) {
                return UserHandler.notSignedIn();
            }
            boolean subjects = "myCollection_subject".equals(r.param("actionTag", ""));
            JSONArray out = new JSONArray();
            for (JSONObject c : data.find("collections", c -> uid.equals(c.optString("uid"))
                    && c.optString("kind").equals(subjects ? "subject" : "bookList"))) {
                if (subjects) {
                    JSONObject topic = data.first("monthAreaTopics", "id", c.optLong("id"));
                    if (topic != null) {
                        out.put(new JSONObject(topic.toString()));
                    }
                    continue;
                }
                JSONObject list = data.first("booklists", "id", c.optLong("id"));
                if (list != null) {
                    JSONObject creator = data.user(list.optString("uid"));
                    JSONArray bids = list.optJSONArray("bids");
                    out.put(new JSONObject().put("id", list.optLong("id")).put("title", list.optString("title"))
                            .put("intro", list.optString("intro")).put("bookCount", bids == null ? 0 : bids.length())
                            .put("nickname", creator == null ? "" : creator.optString("nick")));
                }
            }
            return StubServer.ok().put("pagestamp", 0).put(subjects ? "topicList" : "bookSheetList", out);
        });
    }

    /** How many users collected the book list. */
    static int collects(StubData data, long listId) {
        return data.find("collections", c -> "bookList".equals(c.optString("kind")) && c.optLong("id") == listId).size();
    }
}
