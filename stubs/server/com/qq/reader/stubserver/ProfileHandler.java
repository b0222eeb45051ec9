package com.qq.reader.stubserver;

import org.json.JSONObject;

import java.util.Base64;

/**
 * The profile editor's paths: nickname (at most 12 characters, then locked for 30 days), gender
 * (0 or 1) and avatar upload (a base64 PNG kept per user and served back at /user/avatar). The
 * user record keeps "nick", "gender", "icon" and "avatarPng", which /user/profile reads.
 */
public class ProfileHandler implements Area {
    private static final long RENAME_LOCK_MS = 30L * 24 * 3600 * 1000;

    @Override
    public void register(StubServer server) {
        StubData data = server.data();
        server.route("/user/editNick", r -> {
            String nick = r.param("nick", "").trim();
            if (nick.isEmpty() || nick.length() > 12) {
                return StubServer.fail(-1, "昵称需为1到12个字");
            }
            if (r.userId() == null) {
                return UserHandler.notSignedIn();
            }
            synchronized (data) {
                JSONObject user = UserHandler.user(data, r);
                long renamed = user.optLong("renamedAt");
                if (renamed > 0 && System.currentTimeMillis() - renamed < RENAME_LOCK_MS) {
                    return StubServer.fail(-2, "30天内只能修改一次昵称");
                }
                user.put("nick", nick).put("renamedAt", System.currentTimeMillis());
            }
            return StubServer.ok().put("nick", nick);
        });
        server.route("/user/editGender", r -> {
            long gender = r.longParam("gender", -1);
            if (gender != 0 && gender != 1) {
                return StubServer.fail(-1, "参数错误");
            }
            if (r.userId() == null) {
                return UserHandler.notSignedIn();
            }
            synchronized (data) {
                UserHandler.user(data, r).put("gender", gender);
            }
            return StubServer.ok().put("gender", gender);
        });
        server.route("/user/uploadAvatar", r -> {
            String image = r.json().optString("image");
            byte[] png;
            try {
                png = Base64.getDecoder().decode(image);
            } catch (IllegalArgumentException e) {
                png = new byte[0];
            }
            if (png.length < 8 || png[1] != 'P' || png[2] != 'N' || png[3] != 'G') {
                return StubServer.fail(-1, "图片无效");
            }
            String uid = r.userId();
            if (uid == null) {
                return UserHandler.notSignedIn();
            }
            String url = server.baseUrl() + "/user/avatar?uid=" + uid + "&t=" + System.currentTimeMillis();
            synchronized (data) {
                UserHandler.user(data, r).put("avatarPng", image).put("icon", url);
            }
            return StubServer.ok().put("url", url);
        });
        server.route("/user/avatar", r -> {
            JSONObject user;
            synchronized (data) {
                user = data.user(r.param("uid", ""));
            }
            if (user == null || user.optString("avatarPng").isEmpty()) {
                return StubServer.json(404, StubServer.fail(-1, "no avatar"));
            }
            return new StubServer.Reply(200, "image/png", Base64.getDecoder().decode(user.optString("avatarPng")));
        });
    }
}
