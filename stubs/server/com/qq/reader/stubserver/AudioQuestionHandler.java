package com.qq.reader.stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * An author's audio Q&A page (/question/audio?authorId=, or &qid= for one question): the author
 * (the users table; the answers' count and listens), the page's title, the entrance to the famous
 * authors' answers and the author's answered questions from table "findQuestions" (each row with
 * its "authorId", question and answer).
 */
public class AudioQuestionHandler implements Area {
    @Override
    public void register(StubServer server) {
        StubData data = server.data();
        server.route("/question/audio", r -> {
            String qid = r.param("qid", "");
            long authorId = r.longParam("authorId", 0);
            if (!qid.isEmpty()) {
                List<JSONObject> asked = data.find("findQuestions", q -> qid.equals(q.optJSONObject("question").optString("qid")));
                if (asked.isEmpty()) {
                    return StubServer.fail(-1, "问题不存在");
                }
                authorId = asked.get(0).optLong("authorId");
            }
            long author = authorId;
            List<JSONObject> rows = data.find("findQuestions", q -> q.optLong("authorId") == author
                    && (qid.isEmpty() || qid.equals(q.optJSONObject("question").optString("qid"))));
            JSONArray answers = new JSONArray();
            int listens = 0;
            for (JSONObject row : rows) {
                answers.put(new JSONObject().put("question", row.optJSONObject("question")).put("answer", row.optJSONObject("answer")));
                listens += row.optJSONObject("answer").optInt("listenCount");
            }
            JSONObject user = data.user(String.valueOf(authorId));
            String name = user == null ? "" : user.optString("nick");
            return StubServer.ok()
                    .put("author", new JSONObject().put("authorId", authorId).put("name", name)
                            .put("icon", user == null ? "" : user.optString("icon")).put("level", user == null ? 0 : user.optInt("authorLevel"))
                            .put("answerCount", rows.size()).put("listenCount", listens))
                    .put("title", new JSONObject().put("title", name + "的语音问答").put("content", "共" + rows.size() + "个回答"))
                    .put("entrance", new JSONObject().put("title", "名家说").put("msg", "听听名家怎么说").put("qurl", ""))
                    .put("answerList", answers);
        });
    }
}
