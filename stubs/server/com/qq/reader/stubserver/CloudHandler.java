package com.qq.reader.stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The cloud shelf: table "cloudBooks" holds each user's books in the cloud ({uid, bid, bookType};
 * bookType 1 book, 2 audio book, 3 comic). A batch delete (/cloud/batdel, body
 * {"books":[{"bid":..,"bookType":..}]}) takes the named books off the user's cloud shelf; the
 * reading record keeps which books the user reads privately.
 */
public class CloudHandler implements Area {
    @Override
    public void register(StubServer server) {
        StubData data = server.data();
        server.route("/cloud/batdel", r -> {
            String uid = r.userId();
            if (uid == null) {
                return UserHandler.notSignedIn();
            }
            JSONArray books = r.json().optJSONArray("books");
            if (books == null) {
                return StubServer.fail(-1, "没有要删除的书");
            }
            int deleted = 0;
            synchronized (data) {
                for (int i = 0; i < books.length(); i++) {
                    JSONObject b = books.getJSONObject(i);
                    long bid = b.optLong("bid");
                    int type = b.optInt("bookType", 1);
                    int before = data.table("cloudBooks").size();
                    data.table("cloudBooks").removeIf(row -> row.optString("uid").equals(uid)
                            && row.optLong("bid") == bid && row.optInt("bookType", 1) == type);
                    deleted += before - data.table("cloudBooks").size();
                }
            }
            return StubServer.ok().put("deleted", deleted);
        });
        // Private reading (book/privateRead?bid=&private=1|0): table "privateReads" holds each
        // user's last switch per book.
        server.route("/book/privateRead", r -> {
            String uid = r.userId();
            if (uid == null) {
                return UserHandler.notSignedIn();
            }
            long bid = r.longParam("bid", 0);
            synchronized (data) {
                data.table("privateReads").removeIf(row -> row.optString("uid").equals(uid) && row.optLong("bid") == bid);
                data.insert("privateReads", new JSONObject().put("uid", uid).put("bid", bid)
                        .put("private", (int) r.longParam("private", 0)));
            }
            return StubServer.ok();
        });
    }
}
