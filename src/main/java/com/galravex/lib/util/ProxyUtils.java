package com.galravex.lib.util;

import android.content.Context;

/**
 * Looks resources up by name in the app's package, so the SDK's screens work whatever package the
 * game is built under. An unknown name gives 0.
 */
public class ProxyUtils {

    private static int getId(Context context, String name, String type) {
        if (context == null || name == null) {
            return 0;
        }
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getControl(Context context, String name) {
        return getId(context, name, "id");
    }

    public static int getLayout(Context context, String name) {
        return getId(context, name, "layout");
    }

    public static int getString(Context context, String name) {
        return getId(context, name, "string");
    }

    public static int getStyle(Context context, String name) {
        return getId(context, name, "style");
    }

    public static int getDrawable(Context context, String name) {
        return getId(context, name, "drawable");
    }

    public static int getAnim(Context context, String name) {
        return getId(context, name, "anim");
    }

    public static int getColor(Context context, String name) {
        return getId(context, name, "color");
    }
}
