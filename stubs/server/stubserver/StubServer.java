/*
 * STAND-IN: the SDK's backend server, not the real one. A small in-memory HTTP server on this machine
 * (JDK com.sun.net.httpserver) that serves the endpoints the SDK calls and computes each answer from
 * the request. Module permissions are always refused and payments stay unpaid.
 * Command line: StubServer [port] [settings]  (settings: the SDK's settings file, by default
 * src/main/assets/gm_sdk_config.json; port 0 or none: the port of its baseURL, else a free port).
 * Tests call StubServer.start(0) (testsupport.TestBackend points the SDK's settings at it).
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class StubServer {

    /** One endpoint: computes the reply from the request. */
    public interface Route {
        Reply handle(Req req) throws Exception;
    }

    /** A request as the routes see it: query, form or JSON body fields merged in {@link #params}. */
    public static final class Req {
        public String method;
        public String path;
        public Map<String, List<String>> headers;
        public byte[] body;
        public final Map<String, String> params = new LinkedHashMap<>();

        public String get(String key) {
            return params.get(key);
        }

        public String header(String name) {
            for (Map.Entry<String, List<String>> e : headers.entrySet()) {
                if (e.getKey().equalsIgnoreCase(name) && !e.getValue().isEmpty()) {
                    return e.getValue().get(0);
                }
            }
            return null;
        }
    }

    /** A reply: status and body. */
    public static final class Reply {
        public final int status;
        public final byte[] body;
        public final String contentType;

        public Reply(int status, String body) {
            this(status, body.getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
        }

        public Reply(int status, byte[] body, String contentType) {
            this.status = status;
            this.body = body;
            this.contentType = contentType;
        }
    }

    static final Gson GSON = new Gson();

    /** The usual answer of the SDK's server: {"code":..,"msg":..,"data":..}. */
    public static Reply json(int code, String msg, Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        if (data != null) {
            o.add("data", GSON.toJsonTree(data));
        }
        return new Reply(200, o.toString());
    }

    public static Reply ok(Object data) {
        return json(200, "success", data);
    }

    public static void log(String line) {
        System.out.println("[stub-server] " + line);
    }

    private final HttpServer http;
    private final Map<String, Route> routes = new ConcurrentHashMap<>();
    /** Every request received, newest last, for a run or a test to look at. */
    public final List<Req> received = new CopyOnWriteArrayList<>();

    private StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        // each module's endpoints
        InitApi.register(this);
        StatisticsApi.register(this);
        UserApi.register(this);
        AccountApi.register(this);
        TelribexApi.register(this);
        PayApi.register(this);
        TripartiteApi.register(this);
        ApmApi.register(this);
    }

    public static StubServer start(int port) throws IOException {
        StubServer server = new StubServer(port);
        server.http.start();
        log("listening on " + server.baseUrl());
        return server;
    }

    public void route(String path, Route route) {
        routes.put(path, route);
    }

    /** http://127.0.0.1:PORT/ */
    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Req req = read(exchange);
            received.add(req);
            Route route = routes.get(req.path);
            log(req.method + " " + req.path + " " + req.params);
            reply = route == null ? new Reply(404, "{\"code\":404,\"msg\":\"no such endpoint\"}") : route.handle(req);
        } catch (Exception e) {
            e.printStackTrace();
            reply = new Reply(500, "{\"code\":500,\"msg\":\"" + e + "\"}");
        }
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private static Req read(HttpExchange exchange) throws IOException {
        Req req = new Req();
        req.method = exchange.getRequestMethod();
        req.path = exchange.getRequestURI().getPath().replaceAll("/+", "/");
        req.headers = exchange.getRequestHeaders();
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            in.transferTo(buffer);
            req.body = buffer.toByteArray();
        }
        parseForm(exchange.getRequestURI().getRawQuery(), req.params);
        String type = String.valueOf(req.header("Content-Type"));
        String text = new String(req.body, StandardCharsets.UTF_8);
        if (type.contains("json") || text.trim().startsWith("{")) {
            try {
                for (Map.Entry<String, JsonElement> e : JsonParser.parseString(text).getAsJsonObject().entrySet()) {
                    JsonElement v = e.getValue();
                    req.params.put(e.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.toString());
                }
            } catch (RuntimeException ignored) {
                // not a JSON object: the route reads the raw body
            }
        } else if (type.contains("x-www-form-urlencoded")) {
            parseForm(text, req.params);
        }
        return req;
    }

    private static void parseForm(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        Path settings = Path.of(args.length > 1 ? args[1] : "src/main/assets/gm_sdk_config.json");
        if (port == 0 && Files.exists(settings)) {
            String baseUrl = JsonParser.parseString(Files.readString(settings)).getAsJsonObject().get("baseURL").getAsString();
            port = Math.max(URI.create(baseUrl).getPort(), 0);
        }
        start(port);
        Thread.currentThread().join();
    }
}
