/*
 * STAND-IN: Kuaishou ad monitor SDK's page timing table (ad attribution service), not the real
 * one: the time each page (by class name) came to the foreground.
 */
package ks.monitor.sdk.core;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class GameDurationHelper {
    public static final Map<String, Long> pageStartTimes = new ConcurrentHashMap<>();

    private GameDurationHelper() {
    }
}
