/*
 * Each public show call ends in the private show. That method drops null or empty text and a
 * missing application context, then posts the toast to the main looper, so callers on any thread
 * can use it.
 */
package com.galravex.lib.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.galravex.lib.SDKContextHolder;

/**
 * Toasts on the main thread with the SDK's context; empty text shows nothing.
 */
public class GMToastUtils {
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    public static void show(String msg) {
        show(msg, Toast.LENGTH_SHORT);
    }

    /**
     * A resId of 0, which ProxyUtils returns for an unknown name, shows nothing.
     */
    public static void show(int resId) {
        Context context = SDKContextHolder.getContext();
        if (context != null && resId != 0) {
            show(context.getString(resId), Toast.LENGTH_SHORT);
        }
    }

    public static void showLength(String msg) {
        show(msg, Toast.LENGTH_LONG);
    }

    private static void show(final String msg, final int duration) {
        final Context context = SDKContextHolder.getApplicationContext();
        if (context == null || TextUtils.isEmpty(msg)) {
            return;
        }
        HANDLER.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, duration).show();
            }
        });
    }
}
