/*
 * STAND-IN: Kuaishou ad monitor SDK's log and channel holder (ad attribution service), not the
 * real one. Logs through android.util.Log.
 */
package ks.monitor.sdk.core;

import android.content.Context;
import android.util.Log;

public final class KsLog {
    public static String tag = "KS_LOG";
    public static boolean isDebug;
    /** The channel read from the installed APK, and whether it was read yet. */
    public static boolean channelLoaded;
    public static String channelFromApk;
    private static Context context;

    private KsLog() {
    }

    public static void init(Context ctx) {
        context = ctx;
    }

    public static void info(String where, String msg) {
        Log.i(tag, where + ": " + msg);
    }

    public static void error(String where, String msg) {
        Log.e(tag, where + ": " + msg);
    }
}
