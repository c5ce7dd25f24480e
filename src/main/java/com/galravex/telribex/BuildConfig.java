package com.galravex.telribex;

/**
 * The module's build constants (aapt makes no BuildConfig). BUILD_TYPE "pre" turns on the debug
 * toast of a failed login; the game id and key name this module to the statistics SDK.
 */
public final class BuildConfig {
    public static final String BUILD_TYPE = "release";
    public static final String BUSINESS_CHANNEL_CODE = "telribex";
    public static final String xqhyGameId = "1001";
    public static final String xqhyGameKey = "telribex";
}
