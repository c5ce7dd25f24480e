/*
 * STAND-IN: Kuaishou ad monitor SDK's gather-config request (ad attribution service), not the real
 * one. It contacts no server: it logs the address it was given and hands the callback no config.
 */
package ks.monitor.sdk.net;

import ks.monitor.sdk.core.KsConfigCallback;
import ks.monitor.sdk.core.KsLog;

public class KsConfigRequest implements Runnable {
    private final String url;
    private final KsConfigCallback callback;

    public KsConfigRequest(String url, KsConfigCallback callback) {
        this.url = url;
        this.callback = callback;
    }

    @Override
    public void run() {
        KsLog.info("KsConfigRequest", "not sent (stand-in): " + url);
        callback.onConfig(null);
    }
}
