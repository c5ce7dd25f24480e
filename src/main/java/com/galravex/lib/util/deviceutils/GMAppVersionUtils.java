/*
 * Reads the versionName of the context's own package, and turns a null context, a missing package
 * or a null versionName into an empty string.
 */
package com.galravex.lib.util.deviceutils;

import android.content.Context;
import android.content.pm.PackageManager;

public class GMAppVersionUtils {

    /** The game's versionName, "" when unknown. */
    public static String getVersionName(Context context) {
        if (context == null) {
            return "";
        }
        try {
            String name = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
