package com.qq.reader.stubserver;

import org.json.JSONObject;

import java.net.URLDecoder;
import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The account host's paths (the sign-in library's UrlConfig, under "/account/"): login config,
 * SMS codes, logins, renewal, account check and phone registration. It keeps the accounts, the
 * sessions it handed out and the last code it sent to each phone (table "account_codes"); a phone
 * login or registration passes with that code and its phone key only.
 */
public class AccountHandler implements Area {
    private static final SecureRandom RANDOM = new SecureRandom();

    @Override
    public void register(StubServer server) {
        StubData data = server.data();
        seed(data);
        server.route("/account/login-config", request -> {
            String sessionKey = UUID.randomUUID().toString();
            data.insert("account_sessions", new JSONObject().put("sessionKey", sessionKey));
            return answer(0, "ok", new JSONObject().put("sessionKey", sessionKey).put("imgSrc", "")
                    .put("needValidateCode", false));
        });
        server.route("/account/send-phone-code", request -> {
            Map<String, String> form = form(request);
            String phone = form.getOrDefault("phone", "");
            if (!phone.matches("^1[0-9]{10}$")) {
                return answer(-11003, "手机号格式不正确", null);
            }
            if (data.first("account_sessions", "sessionKey", form.get("sessionkey")) == null) {
                return answer(-11004, "会话已失效，请重试", null);
            }
            String code = String.format("%06d", RANDOM.nextInt(1_000_000));
            String phoneKey = UUID.randomUUID().toString();
            synchronized (data) {
                data.delete("account_codes", "phone", phone);
                data.insert("account_codes", new JSONObject().put("phone", phone).put("code", code)
                        .put("phoneKey", phoneKey));
            }
            return answer(0, "验证码已发送", new JSONObject().put("phoneKey", phoneKey));
        });
        server.route("/account/login", request -> {
            Map<String, String> form = form(request);
            if (form.containsKey("phonecode") && form.containsKey("phonekey")) {
                String phone = form.getOrDefault("phone", form.get("account"));
                if (!codeMatches(data, phone, form.get("phonekey"), form.get("phonecode"))) {
                    return answer(-11002, "验证码错误", null);
                }
                JSONObject account = data.first("accounts", "phone", phone);
                if (account == null) {
                    account = newAccount(data, phone, "");
                }
                return loggedIn(data, account);
            }
            JSONObject account = data.first("accounts", "username", form.get("username"));
            if (account == null) {
                account = data.first("accounts", "phone", form.get("username"));
            }
            if (account == null || !account.optString("password").equals(form.get("password"))) {
                return answer(-10001, "账号或密码错误", null);
            }
            return loggedIn(data, account);
        });
        server.route("/account/auto-login", request -> {
            Map<String, String> form = form(request);
            JSONObject account = data.first("accounts", "ywGuid", form.get("ywguid"));
            if (account == null || !account.optString("ywKey").equals(form.get("ywkey"))
                    || !account.optString("alk").equals(form.get("alk"))) {
                return answer(-12001, "登录已失效，请重新登录", null);
            }
            return loggedIn(data, account);
        });
        server.route("/account/check-account", request -> {
            String account = form(request).getOrDefault("account", "");
            boolean exists = data.first("accounts", "phone", account) != null
                    || data.first("accounts", "username", account) != null;
            return answer(0, "ok", new JSONObject().put("exist", exists));
        });
        server.route("/account/register", request -> {
            Map<String, String> form = form(request);
            String phone = form.getOrDefault("account", "");
            if (!codeMatches(data, phone, form.get("phonekey"), form.get("phonecode"))) {
                return answer(-11002, "验证码错误", null);
            }
            if (data.first("accounts", "phone", phone) != null) {
                return answer(-11001, "该手机号已注册", null);
            }
            return loggedIn(data, newAccount(data, phone, form.getOrDefault("password", "")));
        });
    }

    /** One account for the data set's default user, to log in with a password. */
    private static void seed(StubData data) {
        try {
            if (data.first("accounts", "ywGuid", StubData.DEFAULT_USER) == null) {
                data.insert("accounts", new JSONObject().put("ywGuid", StubData.DEFAULT_USER)
                        .put("username", "reader" + StubData.DEFAULT_USER).put("password", "123456")
                        .put("phone", "13800001001"));
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The last code sent to the phone, with its key; a match uses it up. */
    private static boolean codeMatches(StubData data, String phone, String phoneKey, String code) {
        synchronized (data) {
            JSONObject sent = data.first("account_codes", "phone", phone);
            if (sent == null || !sent.optString("phoneKey").equals(phoneKey)
                    || !sent.optString("code").equals(code)) {
                return false;
            }
            data.delete("account_codes", "phone", phone);
            return true;
        }
    }

    private static JSONObject newAccount(StubData data, String phone, String password) throws Exception {
        String guid = String.valueOf(data.nextId());
        JSONObject account = data.insert("accounts", new JSONObject().put("ywGuid", guid).put("phone", phone)
                .put("username", phone).put("password", password));
        if (data.user(guid) == null) {
            data.insert("users", new JSONObject().put("uid", guid)
                    .put("nick", "用户" + phone.substring(Math.max(0, phone.length() - 4))).put("icon", "")
                    .put("monthTicket", 0).put("recTicket", 0).put("balance", 0).put("signature", "")
                    .put("vipStatus", 0));
        }
        return account;
    }

    /** A fresh key and renewal session for the account. */
    private static JSONObject loggedIn(StubData data, JSONObject account) throws Exception {
        synchronized (data) {
            account.put("ywKey", UUID.randomUUID().toString().replace("-", ""));
            account.put("alk", UUID.randomUUID().toString());
        }
        return answer(0, "登录成功", new JSONObject().put("ywGuid", Long.parseLong(account.getString("ywGuid")))
                .put("ywKey", account.getString("ywKey")).put("autoLoginSessionKey", account.getString("alk"))
                .put("autoLoginExpiredTime", System.currentTimeMillis() + 30L * 24 * 3600 * 1000));
    }

    private static JSONObject answer(int code, String message, JSONObject data) throws Exception {
        JSONObject json = new JSONObject().put("code", code).put("message", message);
        if (data != null) {
            json.put("data", data);
        }
        return json;
    }

    /** The form body (keys and values URL-encoded once more by the library for some fields). */
    static Map<String, String> form(StubRequest request) throws Exception {
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : request.bodyText().split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            form.put(key, value);
        }
        return form;
    }
}
