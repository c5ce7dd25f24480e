package apm.internal.core.common;

/**
 * Crash analysis permission, as the server grants it at init.
 */
public enum CrashStatus {
    UNKNOWN, HAS_PERMISSION, NO_PERMISSION
}
