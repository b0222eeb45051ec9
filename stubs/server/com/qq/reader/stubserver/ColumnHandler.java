package com.qq.reader.stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * The store's second-level columns and their showcase data: the discount column holds the book
 * packages (3 books each) that the package card sells, and /book/packageBuy is the billing side
 * of a package: it takes the price from the user's balance, and refuses (unpaid) when the balance
 * does not cover it. Packages live in "bookPackages", purchases in "packagePurchases".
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
        server.route("/book/packageBuy", r -> {
            int id = (int) r.longParam("packageId", -1);
            JSONObject pack = data.first(PACKAGES, "packageId", id);
            if (pack == null) {
                return StubServer.fail(-1, "书包不存在");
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

    private static boolean bought(StubData data, String uid, int packageId) {
        return !data.find(PURCHASES, p -> p.optString("uid").equals(uid) && p.optInt("packageId") == packageId).isEmpty();
    }

    private static void seed(StubData data) {
        synchronized (data) {
            if (!data.table(PACKAGES).isEmpty()) {
                return;
            }
            try {
                List<JSONObject> books = data.find("books", b -> true);
                JSONArray bids = new JSONArray();
                for (JSONObject book : books) {
                    bids.put(book.optLong("bid"));
                }
                data.insert(PACKAGES, new JSONObject().put("packageId", 1).put("title", "江南三部曲").put("originalPrice", 900)
                        .put("discountPrice", 399).put("bids", bids));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
