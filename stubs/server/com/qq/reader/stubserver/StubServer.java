package com.qq.reader.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's backend, which can't be had: a small HTTP server on 127.0.0.1 that
 * answers the paths the app's protocol tasks call, from the data set it holds ({@link StubData})
 * and what earlier requests stored. It runs beside the app (a test source root), started by the
 * start runner and by the tests that need it.
 *
 * <p>The app finds it through the system property {@value #SETTING} (e.g.
 * {@code -Dreader.server=http://127.0.0.1:8080}): when that is set before the start, the server
 * listens on its port; otherwise it takes a free port and sets the property itself.
 *
 * <p>Paths come from the areas' handler classes ({@link Area}), found in this package.
 */
public final class StubServer {
    public static final String SETTING = "reader.server";

    /** A reply other than a plain 200 JSON body. */
    public static final class Reply {
        final int status;
        final String contentType;
        final byte[] body;

        public Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }
    }

    private static StubServer running;

    private final HttpServer http;
    private final StubData data = new StubData();
    private final Map<String, Route> routes = new ConcurrentHashMap<>();
    private final List<StubRequest> log = Collections.synchronizedList(new ArrayList<>());

    private StubServer(HttpServer http) {
        this.http = http;
    }

    /**
     * Starts the server once (later calls return the running one) and points the setting at it.
     * Each Robolectric sandbox loads this class anew and so runs a server of its own: the setting is
     * pointed back at this sandbox's server on every call.
     */
    public static synchronized StubServer start() throws IOException {
        if (running != null) {
            System.setProperty(SETTING, running.baseUrl());
            return running;
        }
        HttpServer http = null;
        int port = portOf(System.getProperty(SETTING));
        if (port > 0) {
            try {
                http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            } catch (BindException taken) {
                http = null; // an earlier run in this JVM holds it: take a free port below
            }
        }
        if (http == null) {
            http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        }
        StubServer server = new StubServer(http);
        http.createContext("/", server::handle);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        }));
        server.registerAreas();
        http.start();
        System.setProperty(SETTING, server.baseUrl());
        running = server;
        return server;
    }

    private static int portOf(String url) {
        try {
            return url == null ? -1 : URI.create(url).getPort();
        } catch (IllegalArgumentException e) {
            return -1;
        }
    }

    public String baseUrl() {
        return "http://" + http.getAddress().getHostString() + ":" + http.getAddress().getPort();
    }

    public StubData data() {
        return data;
    }

    /**
     * Registers the answer for a path (e.g. "/common/report/login"); a path ending in "/" (e.g.
     * "/cover/") answers every path below it that has no answer of its own.
     */
    public void route(String path, Route route) {
        routes.put(path, route);
    }

    /** The requests received so far, oldest first (a copy). */
    public List<StubRequest> requests() {
        synchronized (log) {
            return new ArrayList<>(log);
        }
    }

    /** The latest request for the path, or null. */
    public StubRequest lastRequest(String path) {
        List<StubRequest> all = requests();
        for (int i = all.size() - 1; i >= 0; i--) {
            if (all.get(i).path.equals(path)) {
                return all.get(i);
            }
        }
        return null;
    }

    /** Finds the Area classes of this package on the class path and lets each register. */
    private void registerAreas() throws IOException {
        String pkg = StubServer.class.getPackage().getName();
        ClassLoader loader = StubServer.class.getClassLoader();
        Enumeration<URL> dirs = loader.getResources(pkg.replace('.', '/'));
        // The package can stand in more than one folder of the class path: each handler registers once.
        java.util.Set<String> registered = new java.util.HashSet<>();
        while (dirs.hasMoreElements()) {
            URL dir = dirs.nextElement();
            if (!"file".equals(dir.getProtocol())) {
                continue;
            }
            String[] names = new File(URI.create(dir.toString())).list();
            if (names == null) {
                continue;
            }
            java.util.Arrays.sort(names);
            for (String name : names) {
                if (!name.endsWith("Handler.class") || !registered.add(name)) {
                    continue;
                }
                try {
                    Class<?> type = Class.forName(pkg + "." + name.substring(0, name.length() - 6), true, loader);
                    if (Area.class.isAssignableFrom(type)) {
                        ((Area) type.getDeclaredConstructor().newInstance()).register(this);
                    }
                } catch (ReflectiveOperationException e) {
                    throw new IOException("cannot register " + name, e);
                }
            }
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            StubRequest request = new StubRequest(exchange);
            log.add(request);
            Route route = routes.get(request.path);
            for (int cut = request.path.lastIndexOf('/'); route == null && cut > 0;
                    cut = request.path.lastIndexOf('/', cut - 1)) {
                route = routes.get(request.path.substring(0, cut + 1));
            }
            if (route == null) {
                reply = json(404, new JSONObject().put("code", -404).put("msg", "no such path"));
            } else {
                reply = toReply(route.answer(request));
            }
        } catch (Exception e) {
            reply = new Reply(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private static Reply toReply(Object answer) {
        if (answer instanceof Reply) {
            return (Reply) answer;
        }
        if (answer instanceof byte[]) {
            return new Reply(200, "application/octet-stream", (byte[]) answer);
        }
        String type = answer instanceof JSONObject || answer instanceof JSONArray
                ? "application/json; charset=utf-8" : "text/plain; charset=utf-8";
        return new Reply(200, type, String.valueOf(answer).getBytes(StandardCharsets.UTF_8));
    }

    /** A JSON reply with the given status. */
    public static Reply json(int status, JSONObject body) {
        return new Reply(status, "application/json; charset=utf-8",
                body.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** The usual answer: {"code":0} plus the given fields. */
    public static JSONObject ok() {
        try {
            return new JSONObject().put("code", 0);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The usual failure answer: a non-zero code and a message. */
    public static JSONObject fail(int code, String msg) {
        try {
            return new JSONObject().put("code", code).put("msg", msg);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
