/*
 * STAND-IN: Kuaishou ad monitor SDK's network executor (ad attribution service), not the real one.
 */
package ks.monitor.sdk.net;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public final class KsNetwork {
    public static final class Holder {
        public static final KsNetwork instance = new KsNetwork();
    }

    public final Executor executor = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "ks-network");
        t.setDaemon(true);
        return t;
    });
}
