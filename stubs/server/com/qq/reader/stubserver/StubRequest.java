package com.qq.reader.stubserver;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/**
 * One request as the backend stand-in read it: method, path, query parameters, headers and the
 * body (un-gzipped when it came gzipped; {@link #gzipped} tells).
 */
public final class StubRequest {
    public final String method;
    public final String path;
    public final Map<String, String> query = new LinkedHashMap<>();
    public final Map<String, List<String>> headers;
    /** The body as sent, before any un-gzip. */
    public final byte[] rawBody;
    /** The body as read: un-gzipped when it came gzipped. */
    public final byte[] body;
    public final boolean gzipped;

    StubRequest(HttpExchange exchange) throws IOException {
        method = exchange.getRequestMethod();
        path = exchange.getRequestURI().getPath();
        String q = exchange.getRequestURI().getRawQuery();
        if (q != null) {
            for (String pair : q.split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                query.put(decode(key), decode(value));
            }
        }
        headers = Collections.unmodifiableMap(exchange.getRequestHeaders());
        rawBody = readAll(exchange.getRequestBody());
        gzipped = rawBody.length > 2 && (rawBody[0] & 0xff) == 0x1f && (rawBody[1] & 0xff) == 0x8b;
        body = gzipped ? readAll(new GZIPInputStream(new ByteArrayInputStream(rawBody))) : rawBody;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s; // a stray '%' in a hand-made query: keep it as sent
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    public String param(String name) {
        return query.get(name);
    }

    public String param(String name, String fallback) {
        String v = query.get(name);
        return v == null || v.isEmpty() ? fallback : v;
    }

    public long longParam(String name, long fallback) {
        try {
            return Long.parseLong(query.get(name));
        } catch (Exception e) {
            return fallback;
        }
    }

    public String header(String name) {
        for (Map.Entry<String, List<String>> e : headers.entrySet()) {
            if (e.getKey().equalsIgnoreCase(name) && !e.getValue().isEmpty()) {
                return e.getValue().get(0);
            }
        }
        return null;
    }

    public String bodyText() {
        return new String(body, StandardCharsets.UTF_8);
    }

    /** The body as a JSON object; an empty body gives an empty object. */
    public JSONObject json() throws Exception {
        String text = bodyText().trim();
        return text.isEmpty() ? new JSONObject() : new JSONObject(text);
    }

    /**
     * The signed-in user the request speaks for: the "uid" or "ywguid" header or parameter (as the
     * app's common parameters send them for its login types), or null when nobody signed in.
     */
    public String userId() {
        for (String name : new String[]{"uid", "ywguid"}) {
            String uid = header(name);
            if (uid == null || uid.isEmpty()) {
                uid = param(name);
            }
            if (uid != null && !uid.isEmpty()) {
                return uid;
            }
        }
        return null;
    }
}
