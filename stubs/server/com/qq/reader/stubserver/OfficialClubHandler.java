package com.qq.reader.stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * An official club (/officialclub/detail?clubUid=): the club of table "officialClubs" (uid, name,
 * intro, bgImage, managers: the managing users' uids) with its managers as users, the count of its
 * posts, and its posts (the comments whose "clubUid" is the club's), the newest first.
 */
public class OfficialClubHandler implements Area {
    @Override
    public void register(StubServer server) {
        StubData data = server.data();
        data.seed(d -> {
            if (data.first("officialClubs", "uid", 9001) == null) {
                data.insert("officialClubs", new JSONObject().put("uid", 9001).put("name", "方糖官方书友圈")
                        .put("intro", "书友们聊书、找书的地方。").put("bgImage", "")
                        .put("managers", new JSONArray().put("1003")));
            }
        });
        server.route("/officialclub/detail", r -> {
            long uid = r.longParam("clubUid", 0);
            JSONObject club = data.first("officialClubs", "uid", uid);
            if (club == null) {
                return StubServer.fail(-1, "书友圈不存在");
            }
            JSONArray managers = new JSONArray();
            JSONArray ids = club.optJSONArray("managers");
            for (int i = 0; ids != null && i < ids.length(); i++) {
                JSONObject user = data.user(ids.optString(i));
                if (user != null) {
                    managers.put(new JSONObject().put("uid", user.optString("uid")).put("nickname", user.optString("nick"))
                            .put("icon", user.optString("icon")));
                }
            }
            List<JSONObject> posts = new ArrayList<>(data.find("comments", c -> c.optLong("clubUid") == uid));
            Collections.reverse(posts);
            JSONArray list = new JSONArray();
            for (JSONObject post : posts) {
                list.put(FindHandler.comment(data, post, r.userId()));
            }
            return StubServer.ok().put("club", new JSONObject().put("name", club.optString("name"))
                    .put("intro", club.optString("intro")).put("bgImage", club.optString("bgImage"))
                    .put("commentCount", posts.size()).put("managers", managers)).put("commentlist", list);
        });
    }
}
