/*
 * STAND-IN: Ocean Engine (tiktok) game report SDK (ad attribution service), not the real one. It
 * sends nothing: the reporter logs each event and keeps it in events, newest last, so that a run
 * shows what the SDK was given. init() gives the reporter a fresh device and install id.
 */
package thirdparty.tiktok.report;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public final class TikTokSdk {
    public static final Reporter reporter = new Reporter();

    private TikTokSdk() {
    }

    public static void init(Context context, String appId, String channel, boolean debug) {
        reporter.did = UUID.randomUUID().toString();
        reporter.iid = UUID.randomUUID().toString();
        reporter.record("init(" + appId + ", " + channel + ", " + debug + ")");
    }

    public static final class Reporter {
        public String ssid = "";
        public String did = "";
        public String iid = "";
        public final List<String> events = new CopyOnWriteArrayList<>();

        void record(String call) {
            events.add(call);
            Log.i("TikTokSdk", call);
        }

        public void onEvent(String name, JSONObject params) {
            record(name + " " + params);
        }

        public void onEventWithType(String name, JSONObject params, int type) {
            record(name + " " + params + " type=" + type);
        }
    }
}
