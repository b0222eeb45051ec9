package com.qq.reader.stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * The store's native pages: the month area (包月) by reader group, its topic list, the discounted
 * books and the book lists that contain a book; and the decorations the pickers list (served by
 * the user's deco paths). Pages are built from the data set's books and
 * lists and from the asking user's VIP and daily-gift state.
 */
public class BookStoreHandler implements Area {
    /** The month area's banner and topics, kept in the data set's "monthAreaTopics" table. */
    private static final String TOPICS = "monthAreaTopics";

    @Override
    public void register(StubServer server) {
        StubData data = server.data();
        seed(data);
        server.route("/monthArea/index", r -> {
            int prefer = (int) r.longParam("prefer", 1);
            if (prefer < 1 || prefer > 3) {
                return StubServer.fail(-1, "no such reader group");
            }
            JSONObject user = UserHandler.user(data, r);
            boolean vip = UserHandler.isVip(user);
            String today = new java.text.SimpleDateFormat("yyyyMMdd").format(new java.util.Date());
            JSONObject page = StubServer.ok().put("expireTime", 60)
                    .put("vipType", vip ? 1 : 0)
                    .put("getGiftStatus", today.equals(user.optString("giftDay")) ? 1 : 0)
                    .put("giftRewardInfo", "每天可领推荐票2张")
                    .put("nextGetGiftTime", "明天");
            JSONArray banners = new JSONArray();
            for (JSONObject topic : data.find(TOPICS, t -> true)) {
                banners.put(new JSONObject().put("adId", topic.optString("id")).put("imageUrl", topic.optString("imageUrl"))
                        .put("title", topic.optString("title")).put("qurl", topic.optString("qurl")));
            }
            page.put("adInfo", new JSONObject().put("bannerAd", new JSONObject().put("dataList", banners))
                    .put("openButtonAd", new JSONObject().put("title", "首月特惠")));
            JSONArray books = books(data, prefer);
            JSONArray dataList = new JSONArray()
                    .put(new JSONObject().put("templateType", 1).put("title", "包月精选").put("mcid", 10 * prefer + 1)
                            .put("bottomShowMore", 2).put("bookList", books))
                    .put(new JSONObject().put("templateType", 2).put("title", "畅销包月").put("mcid", 10 * prefer + 2)
                            .put("bottomShowMore", 0).put("bookList", books))
                    .put(new JSONObject().put("templateType", 5).put("title", "会员特权").put("mcid", 10 * prefer + 5)
                            .put("vipType", vip ? 1 : 0)
                            .put("dataList", new JSONArray().put(new JSONObject().put("title", "免费借阅").put("subType", 2)
                                    .put("bottomShowMore", 0).put("bookList", books))));
            return page.put("dataList", dataList);
        });
        server.route("/monthArea/topicList", r -> {
            JSONArray list = new JSONArray();
            for (JSONObject topic : data.find(TOPICS, t -> true)) {
                list.put(new JSONObject(topic.toString()));
            }
            return StubServer.ok().put("expireTime", 60).put("pagestamp", 0).put("topicList", list);
        });
        server.route("/discount/bookList", r -> {
            JSONArray list = new JSONArray();
            for (JSONObject book : data.find("books", b -> b.optInt("discount") > 0)) {
                int price = book.optInt("price");
                list.put(book(book).put("originalPrice", "原价" + price + "书币")
                        .put("freeText", "限时" + book.optInt("discount") + "折"));
            }
            return StubServer.ok().put("bookList", list);
        });
        // a user's centre: the medals the user has earned (table "medals": uid, icon)
        server.route("/usercenter/page", r -> {
            String uid = r.param("userId", r.userId());
            JSONArray medals = new JSONArray();
            for (JSONObject medal : data.find("medals", m -> uid.equals(m.optString("uid")))) {
                medals.put(new JSONObject().put("icon", medal.optString("icon")).put("name", medal.optString("name")));
            }
            // and the user's book lists (table "booklists"), the first with its books
            JSONArray sheets = new JSONArray();
            JSONObject owner = data.user(uid);
            for (JSONObject list : data.find("booklists", l -> uid.equals(l.optString("uid")))) {
                JSONArray bids = new JSONArray();
                for (int i = 0; list.optJSONArray("bids") != null && i < list.optJSONArray("bids").length(); i++) {
                    bids.put(new JSONObject().put("bid", list.optJSONArray("bids").optLong(i)).put("type", 1));
                }
                sheets.put(new JSONObject().put("id", list.opt("id")).put("sheetName", list.optString("title"))
                        .put("sheetIntro", list.optString("intro")).put("bookNum", bids.length())
                        .put("storeNum", String.valueOf(list.optInt("collects"))).put("bids", bids)
                        .put("creator", new JSONObject().put("name", owner == null ? "" : owner.optString("nick"))
                                .put("icon", owner == null ? "" : owner.optString("icon"))));
            }
            return StubServer.ok().put("isOwn", uid.equals(r.userId()) ? 1 : 0).put("userId", uid)
                    .put("booksheetInfos", new JSONObject().put("total", sheets.length()).put("bookSheet", sheets))
                    .put("medalInfo", new JSONObject().put("medalCount", medals.length())
                    .put("isOwn", uid.equals(r.userId()) ? 1 : 0).put("medalQurl", "").put("medalList", medals));
        });
        // the ideas on a book: the user's own (mine=1) or everyone's public ones, from the notes
        server.route("/note/ideaList", r -> {
            long bid = r.longParam("bid", -1);
            boolean mine = "1".equals(r.param("mine"));
            String me = r.userId();
            JSONArray ideas = new JSONArray();
            for (JSONObject note : data.find("notes", n -> n.optLong("bid") == bid
                    && (mine ? me.equals(n.optString("uid")) : n.optInt("pub", 1) == 1))) {
                JSONObject user = data.user(note.optString("uid"));
                ideas.put(new JSONObject().put("id", note.optString("paraCmtId"))
                        .put("authorName", user == null ? "" : user.optString("nick"))
                        .put("avatarUrl", user == null ? "" : user.optString("icon"))
                        .put("isPrivate", note.optInt("pub", 1) == 0)
                        .put("createTime", new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(note.optLong("createTime"))))
                        .put("replyContent", note.optString("note")).put("originalContent", note.optString("lineContent"))
                        .put("replyCount", note.optInt("replyCount")).put("likeCount", note.optInt("agree")));
            }
            return StubServer.ok().put("ideaList", ideas).put("pagestamp", 0);
        });
        server.route("/booksheet/containBook", r -> {
            long bid = r.longParam("bid", -1);
            JSONArray sheets = new JSONArray();
            // one page: the first request sends pagestamp -1, a later one gets nothing more
            boolean firstPage = r.longParam("pagestamp", -1) == -1;
            for (JSONObject list : data.find("booklists", l -> firstPage && contains(l.optJSONArray("bids"), bid))) {
                sheets.put(new JSONObject().put("id", list.opt("id")).put("title", list.optString("title"))
                        .put("uid", list.optString("uid")).put("bookCount", list.optJSONArray("bids").length()));
            }
            return StubServer.ok().put("booksheetInfos", new JSONObject().put("pagestamp", 0).put("bookSheet", sheets));
        });
    }

    /** The month area's books of a reader group (all books serve every group here). */
    private static JSONArray books(StubData data, int prefer) throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject book : data.find("books", b -> true)) {
            out.put(book(book).put("catel2name", prefer == 2 ? "言情" : prefer == 3 ? "文学" : "都市"));
        }
        return out;
    }

    private static JSONObject book(JSONObject book) throws Exception {
        return new JSONObject().put("bid", book.optLong("bid")).put("title", book.optString("title"))
                .put("author", book.optString("author")).put("intro", book.optString("intro"))
                .put("finished", book.optInt("finished"));
    }

    private static boolean contains(JSONArray array, long value) {
        for (int i = 0; array != null && i < array.length(); i++) {
            if (array.optLong(i) == value) {
                return true;
            }
        }
        return false;
    }

    private static void seed(StubData data) {
        synchronized (data) {
            if (!data.table(TOPICS).isEmpty()) {
                return;
            }
            try {
                String[][] topics = {{"江南旧事", "小城百年的烟雨"}, {"星海远航", "归途上的星光"}};
                for (String[] t : topics) {
                    long id = data.nextId();
                    data.insert(TOPICS, new JSONObject().put("id", id).put("title", t[0]).put("intro", t[1])
                            .put("imageUrl", "").put("qurl", "uniteqqreader://nativepage/discount/bookList"));
                }
                // the pickers' decorations: avatar pendants (201), reading (202) and user-centre (203)
                // backgrounds, all free
                String[] kinds = {"挂件", "阅读背景", "个人中心背景"};
                for (int type = 201; type <= 203; type++) {
                    for (int i = 1; i <= 2; i++) {
                        data.insert("decorations", new JSONObject().put("id", type * 100 + i).put("dressType", type)
                                .put("name", kinds[type - 201] + i).put("price", 0).put("gender", i % 2)
                                .put("imageUrl", "").put("decoUrl", "").put("source", "活动赠送").put("sourceType", 1));
                    }
                }
                List<JSONObject> books = data.find("books", b -> true);
                for (int i = 0; i < books.size(); i++) {
                    books.get(i).put("price", 100 + 50 * i).put("discount", i == 1 ? 0 : 5 + i);
                }
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
