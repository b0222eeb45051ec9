package com.qq.reader.stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * The find page (discovery): /find/homepage gives its cards in order ("cardList": {cardName, data}).
 * Table "findEntrances" (id, title, icon, qurl, redTipKey, redTipIcon) is the entrance grid; the
 * fans-club card shows the first three books with their comment counts; table "findLives" (title,
 * intro, nickName, uid, userType, cover, qurl, liveStatus, endTime in ms) gives the pinned live
 * show while one has not ended.
 */
public class FindHandler implements Area {
    @Override
    public void register(StubServer server) {
        StubData data = server.data();
        try {
            seed(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        server.route("/find/homepage", r -> {
            JSONArray cards = new JSONArray();
            long now = System.currentTimeMillis();
            List<JSONObject> lives = data.find("findLives", l -> l.optLong("endTime") > now);
            if (!lives.isEmpty()) {
                cards.put(card("FindPageTopLiveCard", lives.get(0)));
            }
            JSONArray topList = new JSONArray();
            for (JSONObject entrance : data.find("findEntrances", e -> true)) {
                topList.put(entrance);
            }
            cards.put(card("FindPageEntranceCard", new JSONObject().put("topList", topList)));
            JSONArray clubs = new JSONArray();
            List<JSONObject> books = data.find("books", b -> true);
            for (int i = 0; i < books.size() && i < 3; i++) {
                long bid = books.get(i).optLong("bid");
                clubs.put(new JSONObject().put("bid", bid)
                        .put("commentCount", data.find("comments", c -> c.optLong("bid") == bid).size())
                        .put("qurl", "uniteqqreader://nativepage/fansclub/main?bid=" + bid));
            }
            cards.put(card("FindPageFansClubEntranceCard", new JSONObject().put("title", "官方书友圈")
                    .put("clubList", clubs)));
            return StubServer.ok().put("cardList", cards);
        });
    }

    private static JSONObject card(String name, JSONObject data) throws Exception {
        return new JSONObject().put("cardName", name).put("data", data);
    }

    private static void seed(StubData data) throws Exception {
        if (!data.find("findEntrances", e -> true).isEmpty()) {
            return;
        }
        String[][] entrances = {
                {"70301834", "书单广场", "uniteqqreader://nativepage/booklist/booklistSquare"},
                {"70301835", "精品书", "uniteqqreader://nativepage/secondpage/column?key=qualitybooks"},
                {"70301836", "完本", "uniteqqreader://nativepage/secondpage/column?key=finishedbooks"},
                {"70301837", "特价", "uniteqqreader://nativepage/secondpage/column?key=discountbooks"}};
        for (String[] e : entrances) {
            data.insert("findEntrances", new JSONObject().put("id", Long.parseLong(e[0])).put("title", e[1])
                    .put("icon", "").put("qurl", e[2]).put("redTipKey", "").put("redTipIcon", ""));
        }
    }
}
