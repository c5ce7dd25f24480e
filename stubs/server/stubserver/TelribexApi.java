/*
 * STAND-IN: the cloud phone ("telribex") endpoints of the SDK's server, not the real ones. Channel
 * login (form with the channel JWT, or JSON with the channel user id) gives a cloud account and a
 * token; the online-time check answers the check state (1 once the reported minutes reach
 * ONLINE_LIMIT_MINUTES); a custom post is echoed. Successful answers carry "data" encrypted as the
 * SDK's telribex EncryptUtils undoes it. /oss/upload keeps PUT files (uploads and screenshots).
 */
package stubserver;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

final class TelribexApi {
    static final int ONLINE_LIMIT_MINUTES = 120;

    /** name -> bytes of every file PUT to /oss/upload. */
    private final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
    private final Map<String, String> uids = new ConcurrentHashMap<>();
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final Map<String, String> packages = new ConcurrentHashMap<>();
    private final AtomicInteger nextUid = new AtomicInteger(100001);

    private TelribexApi() {
    }

    static void register(StubServer s) {
        TelribexApi api = new TelribexApi();
        s.route("/account/pb/api/app/user/v1/sdkLogin", req -> api.login(req, req.get("channelJwt")));
        s.route("/account/pb/api/app/user/v1/outGameLogin", req -> api.login(req, req.get("channelUserId")));
        s.route("/account/df/api/app/user/v1/onlineTimeCheck", req -> {
            if (api.tokens.get(String.valueOf(req.header("X-token"))) == null) {
                return StubServer.json(401, "token invalid", null);
            }
            int minutes = Integer.parseInt(req.get("onlineMinute"));
            return StubServer.ok(encrypt(minutes >= ONLINE_LIMIT_MINUTES ? "1" : "0", req.header("x-Appid")));
        });
        s.route("/account/pb/api/app/h5/v1/post", req -> StubServer.ok(encrypt(StubServer.GSON.toJson(req.params), req.header("x-Appid"))));
        s.route("/oss/upload", req -> {
            if (!"PUT".equals(req.method)) {
                return StubServer.json(405, "PUT only", null);
            }
            api.uploads.put(String.valueOf(req.get("name")), req.body);
            return StubServer.ok(req.body.length);
        });
    }

    /** who: the channel user (JWT or id); the package comes from outGameLogin, else from the game id. */
    private StubServer.Reply login(StubServer.Req req, String who) throws Exception {
        String appId = req.header("x-Appid");
        String gameId = req.get("gameId");
        if (blank(appId) || blank(gameId)) {
            return StubServer.json(400, "missing x-Appid or gameId", null);
        }
        if (blank(who)) {
            return StubServer.json(4001, "channel user not logged in", null);
        }
        if (!blank(req.get("packageName"))) {
            packages.put(gameId, req.get("packageName"));
        }
        String uid = uids.computeIfAbsent(req.get("channelId") + "/" + who, k -> String.valueOf(nextUid.getAndIncrement()));
        String token = UUID.randomUUID().toString();
        tokens.put(token, uid);
        JsonObject data = new JsonObject();
        data.addProperty("uid", uid);
        data.addProperty("username", "cloud" + uid);
        data.addProperty("token", token);
        data.addProperty("fireFoxCloudUid", "ff" + uid);
        JsonObject appParams = new JsonObject();
        appParams.addProperty("packageName", packages.getOrDefault(gameId, "com.cloudgame.g" + gameId));
        data.add("appParams", appParams);
        return StubServer.ok(encrypt(data.toString(), appId));
    }

    /** Base64 of a random IV and AES/CBC/PKCS5Padding cipher text, keyed by the MD5 of the app id. */
    static String encrypt(String plain, String appId) throws Exception {
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        byte[] key = MessageDigest.getInstance("MD5").digest(String.valueOf(appId).getBytes(StandardCharsets.UTF_8));
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        byte[] text = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
        byte[] out = new byte[16 + text.length];
        System.arraycopy(iv, 0, out, 0, 16);
        System.arraycopy(text, 0, out, 16, text.length);
        return Base64.getEncoder().encodeToString(out);
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }
}
