package apm.internal.core.monitor.crash;

import com.galravex.apm.crash.xcrash.XCrash;

import apm.sdk.core.common.ApmLogger;

/**
 * XCrash's fast ANR callback, told before the ANR file is written.
 */
public class AnrHandler implements XCrash.ICrashCallback {
    @Override
    public void onCrash(String logPath, String emergency) {
        ApmLogger.log("anr,logPath=" + logPath);
    }
}
