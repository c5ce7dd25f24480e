package apm.internal.core.common;

/**
 * Network analysis permission, as the server grants it at init.
 */
public enum NetStatus {
    UNKNOWN, HAS_PERMISSION, NO_PERMISSION
}
