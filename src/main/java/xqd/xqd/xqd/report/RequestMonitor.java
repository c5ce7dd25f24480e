package xqd.xqd.xqd.report;

/**
 * Network monitoring switches.
 */
public class RequestMonitor {
    /**
     * When set, normal responses are reported too after init, not only failures.
     */
    public volatile boolean reportAllRequests = false;

    public static final class Holder {
        public static final RequestMonitor INSTANCE = new RequestMonitor();
    }
}
