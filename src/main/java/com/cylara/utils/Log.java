package com.cylara.utils;

/**
 * The library's log output, written to the Android log.
 */
public final class Log {
    public static void info(String tag, String msg) {
        android.util.Log.i(tag, msg);
    }

    public static void error(String tag, String msg) {
        android.util.Log.e(tag, msg);
    }
}
