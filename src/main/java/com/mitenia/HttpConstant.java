package com.mitenia;

/**
 * Switches of the SDK's own HTTP client.
 */
public class HttpConstant {

    /**
     * Turns on HttpUtil.printLog for each request and response.
     */
    public static boolean isOpenLog = false;
}
