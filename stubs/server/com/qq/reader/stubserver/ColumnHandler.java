package com.qq.reader.stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * The store's second-level columns and their showcase data: the discount column holds the book
 * packages (3 books each) that the package card sells, and /book/packageBuy is the billing side
 * of a package: it takes the price from the user's balance, and refuses (unpaid) when the balance
 * does not cover it. Packages live in "bookPackages", purchases in "packagePurchases".
 *
 * <p>The other columns show the data set's books in the card styles their showcase reads: quality
 * (best score first) and finished books, the praise rank (goodzone; a praise a week per user and
 * book, table "favers": uid, bid, week), the weekly ticket vote, the special column, the
 * limit-free books to reserve (the appointment ids are the books' ids) and the PK of two books
 * (sex 1 boys, 2 girls), each side with its recommendation tickets.
 */
public class ColumnHandler implements Area {
    static final String PACKAGES = "bookPackages";
    static final String PURCHASES = "packagePurchases";

    @Override
    public void register(StubServer server) {
        StubData data = server.data();
        seed(data);
        server.route("/column/discountbooks", r -> {
            String uid = r.userId();
            JSONArray packages = new JSONArray();
            for (JSONObject pack : data.find(PACKAGES, p -> true)) {
                JSONArray books = new JSONArray();
                JSONArray bids = pack.optJSONArray("bids");
                for (int i = 0; i < bids.length(); i++) {
                    JSONObject book = data.book(bids.optLong(i));
                    books.put(new JSONObject().put("bid", book.optLong("bid")).put("title", book.optString("title"))
                            .put("author", book.optString("author")).put("intro", book.optString("intro")));
                }
                packages.put(new JSONObject().put("packageId", pack.optInt("packageId")).put("title", pack.optString("title"))
                        .put("originalPrice", pack.optInt("originalPrice")).put("discountPrice", pack.optInt("discountPrice"))
                        .put("hasBuy", bought(data, uid, pack.optInt("packageId")) ? 1 : 0).put("list", books));
            }
            JSONObject card = new JSONObject().put("title", "超值书包").put("pushName", "限时特价").put("list", packages);
            return StubServer.ok().put("pagestamp", 0)
                    .put("list", new JSONArray().put(new JSONObject().put("style", 12).put("data", card)));
        });
        server.route("/column/qualitybooks", r -> column(card(8, "精品书", sorted(data, "score"))));
        server.route("/column/finishedbooks", r -> {
            JSONArray finished = books(data.find("books", b -> b.optInt("finished") == 1));
            // the three-book card takes 3 or more; fewer go to the two-slot card
            return column(card(finished.length() >= 3 ? 8 : 13, "完本", finished));
        });
        server.route("/column/specialcolumn", r -> column(card(10, "专栏", sorted(data, "recTickets"))));
        server.route("/column/goodzone", r -> {
            JSONArray list = sorted(data, "score");
            for (int i = 0; i < list.length(); i++) {
                JSONObject book = list.getJSONObject(i);
                book.put("userjzinfo", r.userId() != null && favers(data, book.optLong("bid"), r.userId(), week(null)) > 0 ? 1 : 0);
            }
            return column(card(14, "好评榜", list));
        });
        server.route("/column/weeklyreading", r -> {
            JSONArray list = sorted(data, "recTickets");
            for (int i = 0; i < list.length(); i++) {
                list.getJSONObject(i).put("rTicketWeek", data.book(list.getJSONObject(i).optLong("bid")).optInt("recTickets"));
            }
            return column(card(16, "本周推荐票", list));
        });
        server.route("/column/limitfree", r -> {
            JSONArray cards = new JSONArray();
            for (JSONObject book : data.find("books", b -> b.optInt("limitFreeDays") > 0)) {
                long bid = book.optLong("bid");
                String id = String.valueOf(bid);
                String uid = r.userId();
                cards.put(new JSONObject().put("style", 15).put("data", new JSONObject().put("title", "限免预约")
                        .put("pushName", "限免" + book.optInt("limitFreeDays") + "天").put("bid", bid)
                        .put("cover", "").put("qurl", "uniteqqreader://nativepage/book/detail?bid=" + bid)
                        .put("startTime", "每周五").put("endTime", System.currentTimeMillis() + book.optInt("limitFreeDays") * 86_400_000L)
                        .put("reservationId", bid)
                        .put("Number", data.find("appointments", a -> a.optString("id").equals(id)).size())
                        .put("isReservation", data.find("appointments", a -> a.optString("id").equals(id)
                                && a.optString("uid").equals(uid)).isEmpty() ? 0 : 1)));
            }
            return StubServer.ok().put("pagestamp", 0).put("list", cards);
        });
        server.route("/column/pkreview", r -> {
            // boys: the first two books, girls: the last two
            List<JSONObject> all = data.find("books", b -> true);
            boolean girls = "2".equals(r.param("sex"));
            JSONObject red = all.get(girls ? all.size() - 2 : 0);
            JSONObject blue = all.get(girls ? all.size() - 1 : 1);
            JSONObject vote = new JSONObject().put("redSection", side(red)).put("blueSection", side(blue));
            return StubServer.ok().put("pagestamp", 0).put("list", new JSONArray()
                    .put(new JSONObject().put("style", 17).put("data", new JSONObject().put("title", girls ? "女生PK" : "男生PK")
                            .put("pkVote", vote)))
                    .put(new JSONObject().put("style", 22).put("data", new JSONObject().put("title", "PK书评").put("pkcnt", 1)
                            .put("qurl", "uniteqqreader://nativepage/book/detail?bid=" + red.optLong("bid")))));
        });
        // A praise of a book: once a week per user (the week of the server's day).
        server.route("/faver/addBookFaver", r -> {
            JSONObject book = data.book(r.param("bid", ""));
            if (book == null) {
                return StubServer.fail(-1, "书籍不存在");
            }
            String uid = r.userId();
            if (uid == null) {
                return UserHandler.notSignedIn();
            }
            long bid = book.optLong("bid");
            String week = week(null);
            synchronized (data) {
                if (favers(data, bid, uid, week) > 0) {
                    return StubServer.fail(-1, "本周已点赞");
                }
                data.insert("favers", new JSONObject().put("uid", uid).put("bid", bid).put("week", week));
            }
            return StubServer.ok().put("msg", "点赞成功").put("bookcount", favers(data, bid, null, week));
        });
        // The week's praises of the day's week: per book, and the asking user's own.
        server.route("/faver/queryWeekFaverInfo", r -> {
            String week = week(r.param("day"));
            JSONObject books = new JSONObject();
            JSONObject mine = new JSONObject();
            for (JSONObject book : data.find("books", b -> true)) {
                String bid = String.valueOf(book.optLong("bid"));
                books.put(bid, favers(data, book.optLong("bid"), null, week));
                mine.put(bid, r.userId() == null ? 0 : favers(data, book.optLong("bid"), r.userId(), week));
            }
            return StubServer.ok().put("bookinfos", books).put("userinfo", mine);
        });
        server.route("/book/packageBuy", r -> {
            int id = (int) r.longParam("packageId", -1);
            JSONObject pack = data.first(PACKAGES, "packageId", id);
            if (pack == null) {
                return StubServer.fail(-1, "书包不存在");
            }
            if (r.userId() == null) {
                return UserHandler.notSignedIn();
            }
            JSONObject user = UserHandler.user(data, r);
            synchronized (data) {
                if (bought(data, user.optString("uid"), id)) {
                    return StubServer.fail(-4, "已购买");
                }
                int price = pack.optInt("discountPrice");
                if (user.optInt("balance") < price) {
                    return StubServer.fail(-2, "余额不足");
                }
                user.put("balance", user.optInt("balance") - price);
                data.insert(PURCHASES, new JSONObject().put("uid", user.optString("uid")).put("packageId", id));
            }
            return StubServer.ok().put("packageId", id).put("balance", user.optInt("balance"));
        });
    }

    private static JSONObject column(JSONObject card) throws Exception {
        return StubServer.ok().put("pagestamp", 0).put("list", new JSONArray().put(card));
    }

    private static JSONObject card(int style, String title, JSONArray books) throws Exception {
        return new JSONObject().put("style", style).put("data", new JSONObject().put("title", title).put("list", books));
    }

    private static JSONArray books(List<JSONObject> rows) throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject b : rows) {
            out.put(new JSONObject().put("bid", b.optLong("bid")).put("title", b.optString("title"))
                    .put("author", b.optString("author")).put("intro", b.optString("intro"))
                    .put("finished", b.optInt("finished")));
        }
        return out;
    }

    /** The data set's books, the biggest value of the field first. */
    private static JSONArray sorted(StubData data, String field) throws Exception {
        List<JSONObject> rows = data.find("books", b -> true);
        rows.sort((a, b) -> Double.compare(b.optDouble(field, 0), a.optDouble(field, 0)));
        return books(rows);
    }

    private static JSONObject side(JSONObject book) throws Exception {
        return new JSONObject().put("title", book.optString("title")).put("votes", book.optInt("recTickets"))
                .put("books", new JSONArray().put(new JSONObject().put("bid", String.valueOf(book.optLong("bid")))
                        .put("title", book.optString("title"))));
    }

    /** The ISO week ("2026-W51") of a yyyyMMdd day, or of today. */
    private static String week(String day) {
        java.time.LocalDate date;
        try {
            date = java.time.LocalDate.parse(day, java.time.format.DateTimeFormatter.BASIC_ISO_DATE);
        } catch (Exception e) {
            date = java.time.LocalDate.now();
        }
        return date.get(java.time.temporal.IsoFields.WEEK_BASED_YEAR) + "-W"
                + date.get(java.time.temporal.IsoFields.WEEK_OF_WEEK_BASED_YEAR);
    }

    /** The praises of a book in a week (by the user only, when one is named). */
    private static int favers(StubData data, long bid, String uid, String week) {
        return data.find("favers", f -> f.optLong("bid") == bid && f.optString("week").equals(week)
                && (uid == null || f.optString("uid").equals(uid))).size();
    }

    private static boolean bought(StubData data, String uid, int packageId) {
        return !data.find(PURCHASES, p -> p.optString("uid").equals(uid) && p.optInt("packageId") == packageId).isEmpty();
    }

    private static void seed(StubData data) {
        synchronized (data) {
            if (!data.table(PACKAGES).isEmpty()) {
                return;
            }
            data.seed(d -> {
                List<JSONObject> books = data.find("books", b -> true);
                JSONArray bids = new JSONArray();
                for (JSONObject book : books) {
                    bids.put(book.optLong("bid"));
                }
                data.insert(PACKAGES, new JSONObject().put("packageId", 1).put("title", "江南三部曲").put("originalPrice", 900)
                        .put("discountPrice", 399).put("bids", bids));
            });
        }
    }
}
