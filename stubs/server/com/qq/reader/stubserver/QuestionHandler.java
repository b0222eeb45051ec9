package com.qq.reader.stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * The audio Q&A side: /question/linkBooks gives the books a question can be linked to (the books of
 * the author the app names by authorId, or all the data set's books when it names none; 10 a page
 * by pageIndex).
 */
public class QuestionHandler implements Area {
    static final int PAGE_SIZE = 10;

    @Override
    public void register(StubServer server) {
        StubData data = server.data();
        server.route("/question/linkBooks", r -> {
            String author = r.param("authorId", "");
            List<JSONObject> books = data.find("books", b -> author.isEmpty() || author.equals(b.optString("authorId")));
            int page = (int) Math.max(1, r.longParam("pageIndex", 1));
            JSONArray list = new JSONArray();
            for (int i = (page - 1) * PAGE_SIZE; i < books.size() && i < page * PAGE_SIZE; i++) {
                JSONObject b = books.get(i);
                list.put(new JSONObject().put("bid", b.optLong("bid")).put("title", b.optString("title"))
                        .put("author", b.optString("author")));
            }
            return StubServer.ok().put("bookList", list);
        });
    }
}
