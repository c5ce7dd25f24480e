/*
 * STAND-IN: Kuaishou ad monitor SDK (ad attribution service), not the real one. It sends nothing:
 * report() logs each event and keeps it in reported, newest last, so that a run shows what the
 * SDK was given.
 */
package ks.monitor.sdk.core;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import ks.monitor.sdk.event.KsEvent;

public final class KsSdk {
    public static final class Holder {
        public static final KsSdk instance = new KsSdk();
    }

    public boolean initialized;
    public Context context;
    public String appId;
    public String appName;
    public String channel;
    public String packageName;
    public final List<KsEvent> reported = new CopyOnWriteArrayList<>();

    public void report(KsEvent event) {
        reported.add(event);
        KsLog.info("KsSdk", "report " + event + " appId=" + appId + " channel=" + channel);
    }
}
