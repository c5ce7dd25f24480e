package apm.sdk.core.common;

import android.util.Log;

/**
 * The APM module's log, off until ApmManager.setLogEnable(true).
 */
public class ApmLogger {
    public static boolean enabled = false;

    public static void log(String msg) {
        if (enabled) {
            Log.i("Apm_Log", msg);
        }
    }
}
