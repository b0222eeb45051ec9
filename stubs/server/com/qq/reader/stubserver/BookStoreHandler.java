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
    /** The month area's topics, kept in the data set's "monthAreaTopics" table. */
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
                    .put("nextGetGiftTime", UserHandler.NEXT_GIFT);
            JSONArray banners = new JSONArray();
            for (JSONObject ad : data.find("ads", a -> "monthAreaBanner".equals(a.optString("positionId")))) {
                banners.put(new JSONObject().put("adId", ad.optString("adId")).put("imageUrl", ad.optString("imageUrl"))
                        .put("title", ad.optString("title")).put("qurl", ad.optString("value")));
            }
            page.put("adInfo", new JSONObject().put("bannerAd", new JSONObject().put("dataList", banners)));
            // the banner, the open button's tip and the pop-up ad: only those a test put into the ads
            // table (positions "monthAreaBanner", "monthAreaOpenButton" and "monthAreaPop")
            JSONObject button = CommonHandler.ad(data, "monthAreaOpenButton", 0);
            if (button != null) {
                page.getJSONObject("adInfo").put("openButtonAd", new JSONObject().put("title", button.optString("title")));
            }
            JSONObject pop = CommonHandler.ad(data, "monthAreaPop", 0);
            if (pop != null) {
                page.getJSONObject("adInfo").put("popAd", new JSONObject().put("adId", pop.optString("adId"))
                        .put("imageUrl", pop.optString("imageUrl")).put("qurl", pop.optString("value"))
                        .put("title", pop.optString("title")).put("showLimit", pop.optInt("showLimit", 2)));
            }
            JSONArray books = books(data, prefer);
            JSONArray dataList = new JSONArray()
                    .put(new JSONObject().put("templateType", 1).put("title", "包月精选").put("mcid", 10 * prefer + 1)
                            .put("bottomShowMore", 2).put("bookList", books))
                    .put(new JSONObject().put("templateType", 2).put("title", "畅销包月").put("mcid", 10 * prefer + 2)
                            .put("bottomShowMore", 0).put("bookList", books))
                    .put(new JSONObject().put("templateType", 5).put("title", "会员特权").put("mcid", 10 * prefer + 5)
                            .put("vipType", vip ? 1 : 0)
                            .put("dataList", new JSONArray().put(new JSONObject().put("title", "免费借阅").put("subType", 2)
                                    .put("bottomShowMore", 0).put("bookList", books))
                                    .put(new JSONObject().put("title", "限时免费").put("subType", 1)
                                            .put("bookList", limitFree(data, r.userId())))
                                    .put(new JSONObject().put("title", "漫画").put("subType", 4).put("comicList", comics(data)))
                                    .put(new JSONObject().put("title", "有声").put("subType", 5).put("bookList", audio(data)))));
            // the other templates: book packs (the discount column's), topics, comics, audio books
            JSONArray bags = new JSONArray();
            for (JSONObject pack : data.find(ColumnHandler.PACKAGES, p -> true)) {
                bags.put(new JSONObject().put("pid", pack.optString("packageId")).put("img", "")
                        .put("name", pack.optString("title")).put("count", pack.optJSONArray("bids").length())
                        .put("desc", pack.optString("title")).put("price", String.valueOf(pack.optInt("discountPrice")))
                        .put("oldprice", String.valueOf(pack.optInt("originalPrice"))));
            }
            JSONArray topics = new JSONArray();
            for (JSONObject topic : data.find(TOPICS, t -> true)) {
                topics.put(new JSONObject().put("title", topic.optString("title")).put("imageUrl", topic.optString("imageUrl"))
                        .put("desc", topic.optString("intro")).put("qurl", topic.optString("qurl")));
            }
            dataList.put(new JSONObject().put("templateType", 3).put("title", "超值书包").put("mcid", 10 * prefer + 3).put("bags", bags))
                    .put(new JSONObject().put("templateType", 4).put("title", "包月专题").put("mcid", 10 * prefer + 4).put("dataList", topics))
                    .put(new JSONObject().put("templateType", 6).put("title", "包月漫画").put("mcid", 10 * prefer + 6).put("comicList", comics(data)))
                    .put(new JSONObject().put("templateType", 7).put("title", "包月有声").put("mcid", 10 * prefer + 7).put("bookList", audio(data)));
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
        // a user's centre: the medals the user has earned (table "medals": uid, icon); an author's
        // (authorId: the author's user) has the lists in "manitoInfo"
        server.route("/usercenter/page", r -> {
            String authorId = r.param("authorId");
            String uid = authorId != null ? authorId : r.param("userId", r.userId());
            if (uid == null) {
                return UserHandler.notSignedIn();
            }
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
                        .put("storeNum", String.valueOf(CollectionHandler.collects(data, list.optLong("id"))))
                        .put("bids", bids)
                        .put("creator", new JSONObject().put("name", owner == null ? "" : owner.optString("nick"))
                                .put("icon", owner == null ? "" : owner.optString("icon"))));
            }
            JSONObject lists = new JSONObject().put("total", sheets.length()).put("bookSheet", sheets);
            return StubServer.ok().put("isOwn", uid.equals(r.userId()) ? 1 : 0).put("userId", uid)
                    .put(authorId != null ? "manitoInfo" : "booksheetInfos", authorId != null
                            ? new JSONObject().put("authorId", authorId).put("booksheetInfos", lists) : lists)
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
                    && (mine ? n.optString("uid").equals(me) : n.optInt("pub", 1) == 1))) {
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

    /** The data set's limit-free books ("limitFreeDays"), each with whether the user claimed it. */
    private static JSONArray limitFree(StubData data, String uid) throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject book : data.find("books", b -> b.optInt("limitFreeDays") > 0)) {
            long bid = book.optLong("bid");
            boolean claimed = !data.find("limitFreeClaims", c -> c.optString("uid").equals(uid) && c.optLong("bid") == bid).isEmpty();
            out.put(book(book).put("originPrice", book.optInt("price") + "书币")
                    .put("limitFreeDays", "限免" + book.optInt("limitFreeDays") + "天").put("obtainState", claimed ? 1 : 0));
        }
        return out;
    }

    private static JSONArray comics(StubData data) throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject comic : data.find("comics", c -> true)) {
            out.put(new JSONObject().put("cmid", comic.optString("id")).put("bid", comic.optString("id"))
                    .put("title", comic.optString("title")).put("author", comic.optString("author"))
                    .put("intro", comic.optString("intro")).put("category", comic.optString("category")));
        }
        return out;
    }

    /** The books as audio books (their audio edition's id where they have one), as the audio zone gives them. */
    private static JSONArray audio(StubData data) throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject book : data.find("books", b -> true)) {
            out.put(book(book).put("adid", book.optLong("audioBid", book.optLong("bid")))
                    .put("num", String.valueOf(book.getJSONArray("chapters").length())).put("showPrice", ""));
        }
        return out;
    }

    /**
     * The month area's books of a reader group (prefer 1 男生, 2 女生, 3 出版): those of the group's
     * channel (a book's "channel", 1 by default).
     */
    private static JSONArray books(StubData data, int prefer) throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject book : data.find("books", b -> b.optInt("channel", 1) == prefer)) {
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
            data.seed(d -> {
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
                // the second book is limit-free for VIP users for 7 days
                books.get(1).put("limitFreeDays", 7);
                // a third topic: the month area's topic card shows three
                data.insert(TOPICS, new JSONObject().put("id", data.nextId()).put("title", "竹林清话").put("intro", "一壶茶的工夫")
                        .put("imageUrl", "").put("qurl", "uniteqqreader://nativepage/discount/bookList"));
            });
        }
    }
}
