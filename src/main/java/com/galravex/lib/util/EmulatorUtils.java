/*
 * Gives one yes or no by checking several Build values for substrings typical of emulator images.
 * Any single match is enough, and nothing is cached, so each call reads Build again.
 */
package com.galravex.lib.util;

import android.os.Build;

/**
 * Tells an emulator from a phone by the build's fingerprint, model and hardware.
 */
public class EmulatorUtils {

    public static boolean isEmulator() {
        // String.valueOf turns a null field into the text "null", so the string checks on these
        // three cannot throw.
        String fingerprint = String.valueOf(Build.FINGERPRINT);
        String model = String.valueOf(Build.MODEL);
        String hardware = String.valueOf(Build.HARDWARE);
        return fingerprint.startsWith("generic") || fingerprint.startsWith("unknown")
                || fingerprint.contains("vbox") || model.contains("google_sdk")
                || model.contains("Emulator") || model.contains("Android SDK built for")
                || hardware.contains("goldfish") || hardware.contains("ranchu")
                || hardware.contains("vbox86") || Build.PRODUCT.contains("sdk")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"));
    }
}
