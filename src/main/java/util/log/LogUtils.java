/*
 * Thin wrappers that pass a tag and a message to Android's warning and error logs.
 */
package util.log;

import android.util.Log;

public final class LogUtils {
    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}
