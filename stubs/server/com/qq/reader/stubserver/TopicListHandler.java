package com.qq.reader.stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * The topics of table "topics" (see {@link TopicHandler}), the newest first: /topic/list gives the
 * newest as the current one ("hot") and the rest as "previous" ({data}); with all=1 every topic
 * ("topics"). Each topic carries its fans and its number of posts (table "topicComments").
 * /topic/select gives every topic as the picker shows it ({id, aggtopicName}).
 */
public class TopicListHandler implements Area {
    @Override
    public void register(StubServer server) {
        StubData data = server.data();
        server.route("/topic/list", r -> {
            List<JSONObject> topics = data.find("topics", t -> true);
            JSONArray newest = new JSONArray();
            for (int i = topics.size() - 1; i >= 0; i--) {
                String id = topics.get(i).optString("id");
                newest.put(new JSONObject().put("id", id).put("name", topics.get(i).optString("name"))
                        .put("instruction", topics.get(i).optString("instruction"))
                        .put("showUrl", topics.get(i).optString("bgUrl")).put("fans", topics.get(i).optInt("fans"))
                        .put("discussNum", TopicHandler.posts(data, id).size()));
            }
            JSONObject answer = StubServer.ok();
            if ("1".equals(r.param("all", "0"))) {
                return answer.put("topics", newest);
            }
            if (newest.length() > 0) {
                answer.put("hot", newest.getJSONObject(0));
                newest.remove(0);
            }
            if (newest.length() > 0) {
                answer.put("previous", new JSONObject().put("data", newest));
            }
            return answer;
        });
        server.route("/topic/select", r -> {
            JSONArray list = new JSONArray();
            List<JSONObject> topics = data.find("topics", t -> true);
            for (int i = topics.size() - 1; i >= 0; i--) {
                list.put(new JSONObject().put("id", topics.get(i).optLong("id"))
                        .put("aggtopicName", topics.get(i).optString("name")));
            }
            return StubServer.ok().put("topics", list);
        });
    }
}
