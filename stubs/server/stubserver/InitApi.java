/*
 * STAND-IN: the SDK server's init endpoint. It answers the module permissions, this SDK's licence
 * check, and grants none: every module 0.
 */
package stubserver;

import java.util.LinkedHashMap;
import java.util.Map;

final class InitApi {

    static void register(StubServer s) {
        s.route("/api/v1/app/init", req -> {
            String appId = req.get("appid");
            if (appId == null || appId.isEmpty()) {
                return StubServer.json(400, "appid missing", null);
            }
            Map<String, Integer> permissions = new LinkedHashMap<>();
            for (String module : new String[]{"pay", "tripartite", "login", "n", "r", "c"}) {
                permissions.put(module, 0);
            }
            StubServer.log("init " + appId + ": every module refused");
            return StubServer.ok(permissions);
        });
    }
}
