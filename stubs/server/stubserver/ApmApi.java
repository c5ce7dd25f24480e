/*
 * STAND-IN: the APM back end, not the real one: the SDK server's STS token and crash upload policy
 * endpoints, the object store's form upload and the log store. The log store listens on HTTPS on
 * this machine from the first token request, with a key and certificate made by the JDK's keytool;
 * the run trusts it through the JVM's javax.net.ssl.trustStore setting, which points at that key
 * store. The SDK builds the log store address as "https://" + project + "." + endpoint: the token
 * gives this listener's host split at its first dot. The SDK never watches its calls to an address
 * holding "aliyuncs.com" (the real log and object stores), so both stand-ins live under the path
 * /aliyuncs.com/. In-memory.
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.time.Instant;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class ApmApi {
    private static final char[] PASS = "stub-logstore".toCharArray();
    private static final String ALIYUN = "/aliyuncs.com";
    private static final String OSS_KEY_ID = "stub-oss";
    private static final String OSS_SECRET = UUID.randomUUID().toString();
    private static SSLContext tls;

    /** Valid STS security tokens and their access key id and secret. */
    public static final Map<String, String[]> tokens = new ConcurrentHashMap<>();
    /** Uploaded crash files by key. */
    public static final Map<String, byte[]> objects = new ConcurrentHashMap<>();
    /** Every log the log store took, in order. */
    public static final List<JsonObject> logs = new CopyOnWriteArrayList<>();
    private static final Set<String> usedPolicies = ConcurrentHashMap.newKeySet();
    /** Each server's log store port, started at its first token request. */
    private static final Map<StubServer, Integer> logStores = new ConcurrentHashMap<>();

    private ApmApi() {
    }

    static void register(StubServer s) {
        s.route("/api/v1/app/upolicy", req -> {
            String multi = req.get("multi");
            if (!"true".equals(multi) && !"false".equals(multi)) {
                return StubServer.json(400, "multi must be true or false", null);
            }
            // single-file policies are good for one upload; each key must start with the prefix
            String prefix = "crash/" + UUID.randomUUID().toString().substring(0, 8) + "/";
            String policy = Base64.getEncoder().encodeToString(("{\"expiration\":\"" + Instant.now().plusSeconds(900)
                    + "\",\"multi\":" + multi + ",\"conditions\":[[\"starts-with\",\"$key\",\"" + prefix + "\"]]}")
                    .getBytes(StandardCharsets.UTF_8));
            Map<String, Object> p = new LinkedHashMap<>();
            p.put("endpoint", s.baseUrl() + ALIYUN.substring(1) + "/oss/");
            p.put("OSSAccessKeyId", OSS_KEY_ID);
            p.put("policy", policy);
            p.put("Signature", sign(OSS_SECRET, policy));
            p.put("key", prefix + "${filename}");
            return StubServer.ok(p);
        });
        s.route(ALIYUN + "/oss/", req -> {
            Map<String, byte[]> form = multipart(req);
            String policy = text(form.get("policy"));
            String key = text(form.get("key"));
            if (policy == null || key == null || form.get("file") == null || !OSS_KEY_ID.equals(text(form.get("OSSAccessKeyId")))
                    || !sign(OSS_SECRET, policy).equals(text(form.get("Signature")))) {
                return new StubServer.Reply(403, "<Error><Code>AccessDenied</Code></Error>".getBytes(StandardCharsets.UTF_8), "application/xml");
            }
            JsonObject p = JsonParser.parseString(new String(Base64.getDecoder().decode(policy), StandardCharsets.UTF_8)).getAsJsonObject();
            String prefix = p.getAsJsonArray("conditions").get(0).getAsJsonArray().get(2).getAsString();
            boolean expired = Instant.parse(p.get("expiration").getAsString()).isBefore(Instant.now());
            if (expired || !key.startsWith(prefix) || (!p.get("multi").getAsBoolean() && !usedPolicies.add(policy))) {
                return new StubServer.Reply(403, "<Error><Code>AccessDenied</Code></Error>".getBytes(StandardCharsets.UTF_8), "application/xml");
            }
            objects.put(key, form.get("file"));
            return new StubServer.Reply(204, new byte[0], "application/xml");
        });
    }

    /** The APM module's STS token; StatisticsApi's token endpoint hands module "apm" here. */
    static StubServer.Reply stsToken(StubServer s, StubServer.Req req) {
        String host = URI.create(s.baseUrl()).getHost();
        int port = logStores.computeIfAbsent(s, server -> startLogStore(server, host));
        Map<String, Object> t = new LinkedHashMap<>();
        t.put("SecurityToken", UUID.randomUUID().toString());
        t.put("AccessKeyId", "STS." + UUID.randomUUID().toString().substring(0, 8));
        t.put("AccessKeySecret", UUID.randomUUID().toString());
        t.put("Expiration", Instant.now().plusSeconds(3600).toString());
        t.put("project", host.substring(0, host.indexOf('.')));
        t.put("logstore", "apm");
        t.put("endpoint", host.substring(host.indexOf('.') + 1) + ":" + port + ALIYUN);
        tokens.put((String) t.get("SecurityToken"), new String[]{(String) t.get("AccessKeyId"), (String) t.get("AccessKeySecret")});
        return StubServer.ok(t);
    }

    /** Expires every STS token: the log store answers 401 until a new one is fetched. */
    public static void expireTokens() {
        tokens.clear();
    }

    private static int startLogStore(StubServer s, String host) {
        HttpsServer https;
        try {
            https = HttpsServer.create(new InetSocketAddress(host, 0), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        https.setHttpsConfigurator(new HttpsConfigurator(tls(host)));
        https.createContext(ALIYUN + "/logstores/", exchange -> {
            StubServer.Req req = new StubServer.Req();
            req.method = exchange.getRequestMethod();
            req.path = exchange.getRequestURI().getPath();
            req.headers = exchange.getRequestHeaders();
            try (InputStream in = exchange.getRequestBody()) {
                req.body = in.readAllBytes();
            }
            s.received.add(req);
            StubServer.log("log store " + req.method + " " + req.path);
            // the signature: HMAC-SHA1 by the token's secret of method, Content-MD5, Content-Type, Date,
            // the x-acs-/x-log- headers sorted as "name:value", and the path, one a line
            Map<String, String> signed = new TreeMap<>();
            req.headers.forEach((name, values) -> {
                if (name.toLowerCase().startsWith("x-acs-") || name.toLowerCase().startsWith("x-log-")) {
                    signed.put(name.toLowerCase(), values.get(0));
                }
            });
            StringBuilder text = new StringBuilder(req.method).append('\n').append(nz(req.header("Content-MD5"))).append('\n')
                    .append(nz(req.header("Content-Type"))).append('\n').append(nz(req.header("Date")));
            signed.forEach((name, value) -> text.append('\n').append(name).append(':').append(value));
            text.append('\n').append(req.path.substring(ALIYUN.length()));
            String[] key = tokens.get(nz(req.header("x-acs-security-token")));
            int status = 200;
            String reply = "";
            if (key == null || !("LOG " + key[0] + ":" + sign(key[1], text.toString())).equals(req.header("Authorization"))) {
                status = 401;
                reply = "{\"errorCode\":\"Unauthorized\",\"errorMessage\":\"security token is invalid or expired\"}";
            } else {
                try {
                    JsonElement body = JsonParser.parseString(new String(req.body, StandardCharsets.UTF_8));
                    JsonElement list = body.isJsonObject() && body.getAsJsonObject().has("__logs__") ? body.getAsJsonObject().get("__logs__") : body;
                    for (JsonElement log : list.isJsonArray() ? list.getAsJsonArray() : List.of(list)) {
                        logs.add(log.getAsJsonObject());
                    }
                } catch (RuntimeException e) {
                    status = 400;
                    reply = "{\"errorCode\":\"PostBodyInvalid\",\"errorMessage\":\"" + e.getMessage() + "\"}";
                }
            }
            send(exchange, status, reply);
        });
        https.start();
        StubServer.log("log store on https://" + host + ":" + https.getAddress().getPort());
        return https.getAddress().getPort();
    }

    private static void send(HttpExchange exchange, int status, String reply) throws IOException {
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** One key and certificate per run, made by keytool; the JVM's trust store setting points at it. */
    private static synchronized SSLContext tls(String host) {
        if (tls != null) {
            return tls;
        }
        try {
            File store = File.createTempFile("stub-logstore", ".p12");
            store.delete();
            store.deleteOnExit();
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-alias", "logstore", "-keyalg", "RSA", "-keysize", "2048", "-validity", "7", "-dname", "CN=" + host,
                    "-ext", (host.matches("[0-9.]+") ? "san=ip:" : "san=dns:") + host, "-storetype", "PKCS12",
                    "-keystore", store.getPath(), "-storepass", new String(PASS)).redirectErrorStream(true).start();
            String out = new String(keytool.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            if (keytool.waitFor() != 0) {
                throw new IOException("keytool: " + out);
            }
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(store)) {
                keys.load(in, PASS);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, PASS);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(kmf.getKeyManagers(), null, null);
            System.setProperty("javax.net.ssl.trustStore", store.getPath());
            System.setProperty("javax.net.ssl.trustStorePassword", new String(PASS));
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
            StubServer.log("log store certificate in " + store + " (javax.net.ssl.trustStore)");
            tls = context;
            return tls;
        } catch (Exception e) {
            throw new IllegalStateException("log store certificate", e);
        }
    }

    private static String sign(String secret, String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return Base64.getEncoder().encodeToString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String nz(String value) {
        return value == null ? "" : value;
    }

    private static String text(byte[] value) {
        return value == null ? null : new String(value, StandardCharsets.UTF_8);
    }

    /** The fields of a multipart/form-data body by name. */
    private static Map<String, byte[]> multipart(StubServer.Req req) {
        Map<String, byte[]> form = new LinkedHashMap<>();
        String type = String.valueOf(req.header("Content-Type"));
        int at = type.indexOf("boundary=");
        if (at < 0) {
            return form;
        }
        String boundary = "--" + type.substring(at + 9).replace("\"", "").split(";")[0].trim();
        // ISO-8859-1 keeps one char per byte, so the file's bytes come back unchanged
        String body = new String(req.body, StandardCharsets.ISO_8859_1);
        for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
            int end = part.indexOf("\r\n\r\n");
            int name = part.indexOf("name=\"");
            if (end < 0 || name < 0 || name > end) {
                continue;
            }
            String field = part.substring(name + 6, part.indexOf('"', name + 6));
            String value = part.substring(end + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            form.put(field, value.getBytes(StandardCharsets.ISO_8859_1));
        }
        return form;
    }
}
