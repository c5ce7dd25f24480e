/*
 * STAND-IN: Kuaishou ad monitor SDK's gather-config callback (ad attribution service), not the
 * real one. Keeps the config it is handed on its KsSdk's log.
 */
package ks.monitor.sdk.core;

public class KsConfigCallback {
    private final KsSdk sdk;

    public KsConfigCallback(KsSdk sdk) {
        this.sdk = sdk;
    }

    public void onConfig(String config) {
        KsLog.info("KsConfigCallback", "config for " + sdk.appId + ": " + config);
    }
}
