package apm.sdk.core.crash;

import java.io.File;

import apm.sdk.core.common.ApmLogger;
import xqd.xqd.xqd.upload.ApmInitializer;

/**
 * Holds the initializer that uploads crash files, and removes a file once it is reported or
 * must not be sent.
 */
public class CrashManager {
    public final ApmInitializer apmInitializer = new ApmInitializer();

    public void deleteCrashFile(File file) {
        if (file != null && file.exists() && !file.delete()) {
            ApmLogger.log("deleteCrashFile failed," + file);
        }
    }

    public static final class Holder {
        public static final CrashManager INSTANCE = new CrashManager();
    }
}
