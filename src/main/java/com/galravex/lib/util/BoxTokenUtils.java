package com.galravex.lib.util;

import com.galravex.lib.constant.SDKConstant;

/**
 * The key the box login token is stored under: the app key given to SDKConfigure.init.
 */
public class BoxTokenUtils {

    public static String getBoxTokenKey() {
        return SDKConstant.INSTANCE.getSDK_APP_KEY();
    }
}
