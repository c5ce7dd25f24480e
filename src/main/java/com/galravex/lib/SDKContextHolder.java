package com.galravex.lib;

import android.app.Application;
import android.content.Context;

import com.galravex.lib.util.GMAppUtil;

/**
 * Holds the context the SDK was started with (SDKConfigure.init). Kotlin callers read both
 * SDKContextHolder.context and SDKContextHolder.getContext().
 */
public class SDKContextHolder {
    public static Context context;

    public static Context getContext() {
        return context;
    }

    public static Context getApplicationContext() {
        return context == null ? null : context.getApplicationContext();
    }

    public static void setContext(Context ctx) {
        context = ctx;
        if (ctx != null && ctx.getApplicationContext() instanceof Application) {
            GMAppUtil.watchForeground((Application) ctx.getApplicationContext());
        }
    }
}
