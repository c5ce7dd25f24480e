package apm.sdk.core.crash.util;

import com.galravex.apm.crash.xcrash.XCrash;

import java.io.File;
import java.util.Map;

import apm.sdk.core.crash.CrashManager;

public class ApmUtils {

    /**
     * The request's status_code, 0 when it got no response.
     */
    public static int getStatusCode(Map<String, Object> info) {
        Object code = info == null ? null : info.get("status_code");
        return code instanceof Number ? ((Number) code).intValue() : 0;
    }

    /**
     * Deletes the crash files in XCrash's log folder whose names end with one of the suffixes.
     */
    public static void deleteCrashFiles(String[] suffixes) {
        String logDir = XCrash.getLogDir();
        File[] files = logDir == null ? null : new File(logDir).listFiles(new CrashFileFilter(suffixes));
        if (files != null) {
            for (File file : files) {
                CrashManager.Holder.INSTANCE.deleteCrashFile(file);
            }
        }
    }
}
