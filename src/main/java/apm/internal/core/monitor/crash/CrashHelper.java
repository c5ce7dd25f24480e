package apm.internal.core.monitor.crash;

/**
 * The crash capture's single instance.
 */
public final class CrashHelper {
    public static final CrashHelper INSTANCE = new CrashHelper();

    private CrashHelper() {
    }
}
