package com.qq.reader.stubserver;

import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

/**
 * Statistics, push registration and share pictures: the stat path keeps each event it gets
 * (table "stats": event, params, uid), and each book's cover is a picture of one colour, made
 * from the book's record (kept in the record as "coverColor").
 */
public class PushHandler implements Area {
    @Override
    public void register(StubServer server) {
        StubData data = server.data();
        server.route("/common/stat", r -> {
            JSONObject body = r.json();
            if (body.optString("event").isEmpty()) {
                return StubServer.fail(-1, "no event");
            }
            data.insert("stats", new JSONObject().put("event", body.getString("event"))
                    .put("params", body.optJSONObject("params") != null ? body.getJSONObject("params") : new JSONObject())
                    .put("uid", r.userId()).put("time", System.currentTimeMillis()));
            return StubServer.ok();
        });
        server.route("/cover", r -> cover(data, r.param("bid", "")));
        for (JSONObject book : data.find("books", b -> true)) {
            String bid = book.optString("bid");
            server.route("/cover/book/" + bid, r -> cover(data, bid));
        }
    }

    private static Object cover(StubData data, String bid) throws Exception {
        JSONObject book = data.book(bid);
        if (book == null) {
            return StubServer.json(404, StubServer.fail(-1, "no cover"));
        }
        int rgb;
        synchronized (data) {
            if (!book.has("coverColor")) {
                int h = book.getString("title").hashCode();
                book.put("coverColor", 0xFF000000 | (h & 0x00FFFFFF));
            }
            rgb = book.getInt("coverColor");
        }
        BufferedImage image = new BufferedImage(120, 160, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(new Color(rgb & 0x00FFFFFF));
        g.fillRect(0, 0, 120, 160);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return new StubServer.Reply(200, "image/png", out.toByteArray());
    }
}
