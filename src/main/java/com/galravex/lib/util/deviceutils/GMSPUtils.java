/*
 * One process-wide instance wraps the private "gm_sdk_sp" file. put stores every value as its
 * String.valueOf text, so getString reads back "12" for 12 and "null" for null.
 */
package com.galravex.lib.util.deviceutils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's own SharedPreferences file.
 */
public class GMSPUtils {
    private static final String FILE_NAME = "gm_sdk_sp";
    private static GMSPUtils instance;
    private final SharedPreferences sp;

    private GMSPUtils(Context context) {
        sp = context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized GMSPUtils getInstance(Context context) {
        // Only the first caller's context is used; later calls get the same instance whatever
        // context they pass.
        if (instance == null) {
            instance = new GMSPUtils(context);
        }
        return instance;
    }

    public void put(String key, Object value) {
        sp.edit().putString(key, String.valueOf(value)).apply();
    }

    public String getString(String key, String defValue) {
        return sp.getString(key, defValue);
    }
}
