package com.qq.reader.stubserver;

import org.json.JSONObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The account host's paths (the sign-in library's UrlConfig, under "/account/"): login config,
 * SMS codes, logins, renewal, account check and phone registration. It keeps the accounts, the
 * sessions it handed out and the last code it sent to each phone (table "account_codes"); a phone
 * login or registration passes with that code and its phone key only.
 *
 * <p>A password login may first ask for a check (table "account_checks": sessionKey, kind, ywGuid,
 * answer), each answer tried once: a picture code ("imgSrc") once an account had
 * {@value #PICTURE_AFTER} wrong passwords in a row, and for an account whose record names
 * "check" slider or sms, the slider captcha ("sliderUrl") or an SMS code to its phone ("smsPhone").
 */
public class AccountHandler implements Area {
    private static final SecureRandom RANDOM = new SecureRandom();
    /** Wrong passwords in a row after which a password login needs the picture code. */
    static final int PICTURE_AFTER = 3;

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
            if (form.containsKey("sig")) {
                JSONObject check = takeCheck(data, form.get("sessionkey"), "slider");
                JSONObject account = check == null ? null : data.first("accounts", "ywGuid", check.optString("ywGuid"));
                if (account == null || !check.optString("answer").equals(form.get("sig"))) {
                    return answer(-10004, "滑动验证失败，请重新登录", null);
                }
                return loggedIn(data, account);
            }
            JSONObject account = data.first("accounts", "username", form.get("username"));
            if (account == null) {
                account = data.first("accounts", "phone", form.get("username"));
            }
            if (account == null) {
                return answer(-10001, "账号或密码错误", null);
            }
            if (form.containsKey("sessionkey") && form.containsKey("code")) {
                JSONObject check = takeCheck(data, form.get("sessionkey"), "picture");
                if (check == null || !check.optString("ywGuid").equals(account.optString("ywGuid"))
                        || !check.optString("answer").equalsIgnoreCase(form.get("code"))) {
                    return askCheck(server, data, account, "picture", -10002, "验证码错误");
                }
            } else if (account.optInt("failures") >= PICTURE_AFTER) {
                return askCheck(server, data, account, "picture", -10002, "请输入图片验证码");
            }
            synchronized (data) {
                if (!account.optString("password").equals(form.get("password"))) {
                    account.put("failures", account.optInt("failures") + 1);
                    return answer(-10001, "账号或密码错误", null);
                }
                account.put("failures", 0);
            }
            if ("slider".equals(account.optString("check")) || "sms".equals(account.optString("check"))) {
                return askCheck(server, data, account, account.optString("check"), -10003, "请先完成安全验证");
            }
            return loggedIn(data, account);
        });
        // The slider captcha's page: dragging the bar to the end hands the session's ticket over.
        server.route("/account/slider", request -> {
            JSONObject check = data.first("account_checks", "sessionKey", request.param("sessionkey", ""));
            String ticket = check == null ? "" : check.optString("answer");
            String page = "<html><body><input type=\"range\" id=\"bar\" min=\"0\" max=\"100\" value=\"0\""
                    + " oninput=\"if (this.value == 100) captchaBridge.verifySuccess('" + ticket + "', 'r')\">"
                    + "<p>拖动滑块完成验证</p></body></html>";
            return new StubServer.Reply(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
        });
        // The picture code of a session, drawn as text.
        server.route("/account/picture", request -> {
            JSONObject check = data.first("account_checks", "sessionKey", request.param("sessionkey", ""));
            String svg = "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"120\" height=\"40\">"
                    + "<rect width=\"120\" height=\"40\" fill=\"#eeeeee\"/><text x=\"20\" y=\"28\" font-size=\"24\">"
                    + (check == null ? "" : check.optString("answer")) + "</text></svg>";
            return new StubServer.Reply(200, "image/svg+xml", svg.getBytes(StandardCharsets.UTF_8));
        });
        // The SMS check: the dialog asks for a code to the account's phone, then sends it back.
        server.route("/account/third-party-login", request -> {
            JSONObject check = data.first("account_checks", "sessionKey", form(request).get("sessionkey"));
            if (check == null || !"sms".equals(check.optString("kind"))) {
                return answer(-11004, "会话已失效，请重试", null);
            }
            synchronized (data) {
                check.put("answer", String.format("%06d", RANDOM.nextInt(1_000_000)));
            }
            return answer(0, "验证码已发送", null);
        });
        server.route("/account/third-party-verify", request -> {
            Map<String, String> form = form(request);
            JSONObject check = takeCheck(data, form.get("sessionkey"), "sms");
            JSONObject account = check == null ? null : data.first("accounts", "ywGuid", check.optString("ywGuid"));
            if (account == null || check.optString("answer").isEmpty() || !check.optString("answer").equals(form.get("code"))) {
                return answer(-11002, "验证码错误", null);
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
        data.seed(d -> {
            if (data.first("accounts", "ywGuid", StubData.DEFAULT_USER) == null) {
                data.insert("accounts", new JSONObject().put("ywGuid", StubData.DEFAULT_USER)
                        .put("username", "reader" + StubData.DEFAULT_USER).put("password", "123456")
                        .put("phone", "13800001001"));
            }
        });
    }

    /**
     * A login answer asking for a check of the given kind: a new session that holds the answer
     * (the SMS code is made when the dialog asks for it).
     */
    private static JSONObject askCheck(StubServer server, StubData data, JSONObject account, String kind,
                                       int code, String message) throws Exception {
        String sessionKey = UUID.randomUUID().toString();
        String answer = "picture".equals(kind) ? String.format("%04d", RANDOM.nextInt(10_000))
                : "slider".equals(kind) ? UUID.randomUUID().toString() : "";
        data.insert("account_checks", new JSONObject().put("sessionKey", sessionKey).put("kind", kind)
                .put("ywGuid", account.optString("ywGuid")).put("answer", answer));
        JSONObject asked = new JSONObject().put("sessionKey", sessionKey);
        if ("picture".equals(kind)) {
            asked.put("imgSrc", server.baseUrl() + "/account/picture?sessionkey=" + sessionKey);
        } else if ("slider".equals(kind)) {
            asked.put("sliderUrl", server.baseUrl() + "/account/slider?sessionkey=" + sessionKey);
        } else {
            String phone = account.optString("phone");
            asked.put("smsPhone", phone.length() < 7 ? phone : phone.substring(0, 3) + "****" + phone.substring(7));
        }
        return answer(code, message, asked);
    }

    /** The session's check of that kind, taken out: an answer is tried once. */
    private static JSONObject takeCheck(StubData data, String sessionKey, String kind) {
        synchronized (data) {
            JSONObject check = data.first("account_checks", "sessionKey", sessionKey);
            if (check == null || !kind.equals(check.optString("kind"))) {
                return null;
            }
            data.delete("account_checks", "sessionKey", sessionKey);
            return check;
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
                    .put("monthTicket", 0).put("recTicket", 0).put("balance", 0).put("signature", ""));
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
