/*
 * STAND-IN: the SDK server's statistics endpoints. It hands out tokens (/api/v1/app/stsToken, per
 * module) and keeps the events and login records sent with a token it gave, in memory, for a run
 * or a test to read; an unknown token gets 401.
 */
package stubserver;

import java.time.Instant;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class StatisticsApi {

    private static final Map<StubServer, StatisticsApi> APIS = new ConcurrentHashMap<>();

    /** The fields of each event / login record received, the token left out. */
    public final List<Map<String, String>> events = new CopyOnWriteArrayList<>();
    public final List<Map<String, String>> logins = new CopyOnWriteArrayList<>();
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();

    public static StatisticsApi of(StubServer server) {
        return APIS.get(server);
    }

    static void register(StubServer s) {
        StatisticsApi api = new StatisticsApi();
        APIS.put(s, api);
        s.route("/api/v1/app/stsToken", req -> {
            if ("apm".equals(req.get("module"))) {
                return ApmApi.stsToken(s, req);
            }
            String token = UUID.randomUUID().toString();
            api.tokens.add(token);
            Map<String, String> data = new LinkedHashMap<>();
            data.put("SecurityToken", token);
            data.put("Expiration", Instant.now().plusSeconds(3600).toString());
            data.put("logstore", String.valueOf(req.get("module")));
            return StubServer.ok(data);
        });
        s.route("/api/v1/app/event", req -> api.keep(req, api.events));
        s.route("/api/v1/app/login", req -> api.keep(req, api.logins));
    }

    private StubServer.Reply keep(StubServer.Req req, List<Map<String, String>> into) {
        if (!tokens.contains(req.get("sts_token"))) {
            return StubServer.json(401, "token expired", null);
        }
        if (req.get("event_name") == null || req.get("appid") == null) {
            return StubServer.json(400, "event_name or appid missing", null);
        }
        Map<String, String> record = new LinkedHashMap<>(req.params);
        record.remove("sts_token");
        into.add(record);
        return StubServer.ok(null);
    }
}
