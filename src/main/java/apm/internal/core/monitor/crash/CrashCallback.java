package apm.internal.core.monitor.crash;

import com.galravex.apm.crash.xcrash.XCrash;

import apm.sdk.core.common.ApmLogger;

/**
 * Told of each crash file XCrash writes. The file is uploaded at the next init.
 */
public class CrashCallback implements XCrash.ICrashCallback {
    @Override
    public void onCrash(String logPath, String emergency) {
        ApmLogger.log("crash,logPath=" + logPath);
    }
}
