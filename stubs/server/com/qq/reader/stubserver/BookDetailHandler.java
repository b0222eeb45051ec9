package com.qq.reader.stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * A book's and a comic's detail pages (/book/detail?bid=, /comic/detail?cid=): a book of the data
 * set itself ("book": title, author, intro, score as its "mark", finished), and the book lists of
 * the data set's "booklists" table that hold the book ("bookSheetInfo": the first three, hasMore
 * when there are more, and the link to all of them; "offShelves" for a book taken off the store);
 * and one comment's detail (/comment/detail: the comment with its writer, its book, its topics
 * and its kind: "worldNews", or "event" with the event's data; its flags and replies, and "cmr" 1
 * for the book's author).
 */
public class BookDetailHandler implements Area {
    static final int SHOWN = 3;

    @Override
    public void register(StubServer server) {
        StubData data = server.data();
        server.route("/book/detail", r -> detail(data, r.longParam("bid", -1), 0));
        server.route("/comic/detail", r -> ComicStoreHandler.originalBook(data, r.longParam("cid", -1),
                detail(data, r.longParam("cid", -1), 1)));
        server.route("/comment/detail", r -> {
            JSONObject row = data.first("comments", "commentid", r.param("commentid", ""));
            if (row == null) {
                return StubServer.fail(-1, "评论不存在");
            }
            JSONObject user = data.user(row.optString("uid"));
            long bid = row.optLong("bid");
            JSONObject book = data.book(bid);
            String id = row.optString("commentid");
            JSONObject comment = new JSONObject().put("commentid", id).put("bid", bid)
                    .put("title", row.optString("title")).put("content", row.optString("content"))
                    .put("prizeInfo", row.optString("prizeInfo")).put("agree", row.optInt("agree"))
                    // 0 when the asking user agreed already (the agree keys of CommentHandler), else -1
                    .put("agreestatus", data.first("agrees", "key", "comments:" + id + ":" + r.userId()) != null ? 0 : -1)
                    .put("replycount", data.find("replies", x -> id.equals(x.optString("commentid"))).size())
                    .put("createtime", row.optLong("time"))
                    // what /comment/setTop, setBest and setLock keep (a locked comment's status is 5)
                    .put("top", row.optInt("top")).put("better", row.optInt("best"))
                    .put("status", row.optInt("lock") == 1 ? 5 : 6)
                    .put("user", new JSONObject().put("uid", row.optString("uid"))
                            .put("nickname", user == null ? "" : user.optString("nick"))
                            .put("icon", user == null ? "" : user.optString("icon"))
                            .put("black", data.find("bans", b -> b.optString("uid").equals(row.optString("uid"))
                                    && b.optLong("bid") == bid).isEmpty() ? 0 : 1))
                    .put("aggtopiclist", row.has("topics") ? row.getJSONArray("topics") : new JSONArray())
                    .put("kind", row.optString("kind")).putOpt("event", row.optJSONObject("event"));
            if (book != null) {
                comment.put("btitle", book.optString("title")).put("bAuthorName", book.optString("author"));
                comment.put("book", new JSONObject().put("bookId", bid).put("bookName", book.optString("title"))
                        .put("qurl", "uniteqqreader://nativepage/book/detail?bid=" + bid)
                        .put("bookType", 0).put("commentCount",
                                data.find("comments", x -> x.optLong("bid") == bid).size()));
            }
            // its replies, paged as a chapter's, with cmr 1 for the book's author
            return CommunityHandler.replies(data, r, id).put("comment", comment);
        });
    }

    private static JSONObject detail(StubData data, long id, int bookType) throws Exception {
        List<JSONObject> lists = data.find("booklists", l -> holds(l.optJSONArray("bids"), id));
        JSONArray sheets = new JSONArray();
        for (int i = 0; i < lists.size() && i < SHOWN; i++) {
            JSONObject list = lists.get(i);
            JSONObject creator = data.user(list.optString("uid"));
            JSONArray bids = list.optJSONArray("bids");
            JSONArray books = new JSONArray();
            for (int j = 0; j < bids.length(); j++) {
                books.put(new JSONObject().put("bid", bids.optLong(j)).put("type", bookType));
            }
            sheets.put(new JSONObject().put("id", list.optLong("id")).put("sheetName", list.optString("title"))
                    .put("sheetIntro", list.optString("intro"))
                    .put("creator", new JSONObject().put("name", creator == null ? "" : creator.optString("nick"))
                            .put("icon", creator == null ? "" : creator.optString("icon")))
                    .put("storeNum", String.valueOf(CollectionHandler.collects(data, list.optLong("id")))).put("bookNum", bids.length())
                    .put("bids", books));
        }
        JSONObject info = new JSONObject().put("hasMore", lists.size() > SHOWN ? 1 : 0)
                .put("moreQurl", "uniteqqreader://nativepage/booksheet/containBook?_id=" + id + "&book_type=" + bookType)
                .put("bookSheet", sheets);
        JSONObject book = bookType == 0 ? data.book(id) : null;
        JSONObject result = StubServer.ok().put("bid", id).put("offShelves", book == null ? 0 : book.optInt("offShelves"))
                .put("bookSheetInfo", info);
        if (book != null) {
            result.put("book", new JSONObject().put("bid", id).put("title", book.optString("title"))
                    .put("author", book.optString("author")).put("intro", book.optString("intro"))
                    .put("infoType", "mark").put("infoValue", book.optString("score"))
                    .put("finished", book.optInt("finished")));
        }
        return result;
    }

    private static boolean holds(JSONArray bids, long id) {
        for (int i = 0; bids != null && i < bids.length(); i++) {
            if (bids.optLong(i) == id) {
                return true;
            }
        }
        return false;
    }
}
