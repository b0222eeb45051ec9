package com.qq.reader.stubserver;

import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

/**
 * Statistics, push registration and share pictures: the stat path keeps each event it gets
 * (table "stats": event, params, uid), and each cover (/cover?bid=, /cover/book|audio|comic/<id>)
 * is a picture of one colour, made from the book's or comic's record (kept there as "coverColor");
 * an audio id is a book's own or its audio edition's ("audioBid").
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
        server.route("/cover", r -> cover(data, data.book(r.param("bid", ""))));
        server.route("/cover/", r -> {
            String[] kindAndId = r.path.substring("/cover/".length()).split("/");
            String kind = kindAndId[0];
            String id = kindAndId[kindAndId.length - 1];
            JSONObject row = "comic".equals(kind) ? data.first("comics", "id", id) : data.book(id);
            if (row == null && "audio".equals(kind)) {
                row = data.first("books", "audioBid", id);
            }
            return cover(data, row);
        });
    }

    private static Object cover(StubData data, JSONObject book) throws Exception {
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
