package com.qq.reader.stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The home feed's first page (/feed/firstPage?interest=): its cards in order ("cardList", each with
 * its "type"), each built from the data set when there is enough for it: the best-scored four
 * books (info-stream style), the newest four books, three books marked "free", for interest 2 (a
 * girl's feed) the editors' picks of five books, the newest book list and, from three on, three
 * lists, the topics (a strip, and from three on a topic flow), the newest author's audio answer
 * (table "findQuestions") and the games of table "feedGames" (name, icon, desc, qurl).
 */
public class FeedHandler implements Area {
    @Override
    public void register(StubServer server) {
        StubData data = server.data();
        server.route("/feed/firstPage", r -> {
            JSONArray cards = new JSONArray();
            List<JSONObject> books = data.find("books", b -> true);
            if (books.size() >= 4) {
                List<JSONObject> best = new ArrayList<>(books);
                best.sort((a, b) -> Double.compare(b.optDouble("score", 0), a.optDouble("score", 0)));
                JSONArray items = new JSONArray();
                for (int i = 0; i < 4; i++) {
                    JSONObject b = best.get(i);
                    items.put(new JSONObject().put("item_id", b.optLong("bid")).put("ext_info", new JSONObject()
                            .put("bid", b.optLong("bid")).put("showTitle", b.optString("title"))
                            .put("author", b.optString("author")).put("score", b.optString("score"))
                            .put("qurl", "uniteqqreader://nativepage/book/detail?bid=" + b.optLong("bid"))));
                }
                cards.put(new JSONObject().put("type", "Feed4HorBooksGroupCard").put("title", "猜你喜欢")
                        .put("data", items));
                cards.put(column("FeedFirstPage4HorBooksGroupCard", "新书速递", newest(books, 4)));
            }
            List<JSONObject> free = data.find("books", b -> b.optInt("free") == 1);
            if (free.size() >= 3) {
                cards.put(column("FeedFirstColumn3VerFreeListCard", "限时免费", free.subList(0, 3)));
            }
            if ("2".equals(r.param("interest")) && books.size() >= 5) {
                cards.put(column("FeedEditorRecommend4GirlCard", "主编力荐", newest(books, 5)).put("style", 8));
            }
            List<JSONObject> lists = newest(data.find("booklists", l -> true), 3);
            if (!lists.isEmpty()) {
                cards.put(bookLists("FeedBookListSingleCard", data, lists.subList(0, 1)));
            }
            if (lists.size() >= 3) {
                cards.put(bookLists("FeedBookListGroupCard", data, lists));
            }
            List<JSONObject> topics = data.find("topics", t -> true);
            if (!topics.isEmpty()) {
                JSONArray items = new JSONArray();
                JSONArray flow = new JSONArray();
                for (JSONObject t : topics) {
                    String qurl = "uniteqqreader://nativepage/aggtopic?tid=" + t.optString("id") + "&tname="
                            + t.optString("name");
                    items.put(new JSONObject().put("item_id", t.optString("id")).put("ext_info", new JSONObject()
                            .put("showTitle", t.optString("name")).put("img0", t.optString("bgUrl")).put("qurl", qurl)));
                    flow.put(new JSONObject().put("title", t.optString("name")).put("pushName", t.optString("instruction"))
                            .put("imageUrl", t.optString("bgUrl")).put("topicId", t.optString("id")).put("qurl", qurl));
                }
                cards.put(new JSONObject().put("type", "FeedMultiTopicCard").put("title", "热门话题").put("data", items));
                if (topics.size() >= 3) {
                    cards.put(new JSONObject().put("type", "FeedFirstTopicflowCard")
                            .put("content", new JSONObject().put("title", "话题流").put("bookList", flow)));
                }
            }
            List<JSONObject> questions = data.find("findQuestions", q -> true);
            if (!questions.isEmpty()) {
                JSONObject qa = questions.get(questions.size() - 1);
                cards.put(new JSONObject().put("type", "FeedQuestionWithTitleCard").put("title", "作家说")
                        .put("data", new JSONArray().put(new JSONObject().put("ext_info",
                                new JSONObject().put("qanode", qa.toString())))));
            }
            List<JSONObject> games = data.find("feedGames", g -> true);
            if (!games.isEmpty()) {
                cards.put(new JSONObject().put("type", "GameGridListCard").put("title", "游戏").put("columnId", "feed")
                        .put("games", new JSONArray(games.subList(0, Math.min(3, games.size())))));
            }
            return StubServer.ok().put("cardList", cards);
        });
    }

    private static List<JSONObject> newest(List<JSONObject> rows, int count) {
        List<JSONObject> out = new ArrayList<>();
        for (int i = rows.size() - 1; i >= 0 && out.size() < count; i--) {
            out.add(rows.get(i));
        }
        return out;
    }

    /** A column card: {type, content: {title, cid, bookList}}. */
    private static JSONObject column(String type, String title, List<JSONObject> books) throws Exception {
        JSONArray list = new JSONArray();
        for (JSONObject b : books) {
            list.put(new JSONObject().put("bid", b.optLong("bid")).put("title", b.optString("title"))
                    .put("author", b.optString("author")).put("intro", b.optString("intro"))
                    .put("free", b.optInt("free")));
        }
        return new JSONObject().put("type", type)
                .put("content", new JSONObject().put("title", title).put("cid", type).put("bookList", list));
    }

    /** A book-list card: each list with its creator and its books (a JSON string). */
    private static JSONObject bookLists(String type, StubData data, List<JSONObject> lists) throws Exception {
        JSONArray items = new JSONArray();
        for (JSONObject l : lists) {
            JSONArray bids = l.optJSONArray("bids");
            JSONArray books = new JSONArray();
            for (int i = 0; bids != null && i < bids.length(); i++) {
                books.put(new JSONObject().put("bid", bids.optLong(i)));
            }
            JSONObject creator = data.user(l.optString("uid"));
            items.put(new JSONObject().put("item_id", String.valueOf(l.optLong("id"))).put("ext_info", new JSONObject()
                    .put("bsName", l.optString("title")).put("bsIntro", l.optString("intro"))
                    .put("nickname", creator == null ? "" : creator.optString("nick"))
                    .put("bookNum", books.length()).put("bookList", books.toString())));
        }
        return new JSONObject().put("type", type).put("title", "书单").put("data", items);
    }
}
