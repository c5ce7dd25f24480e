package apm.internal.core.common;

/**
 * DONE once the STS token has arrived; until then http_request events are buffered.
 */
public enum InitStatus {
    UNKNOWN, DONE
}
