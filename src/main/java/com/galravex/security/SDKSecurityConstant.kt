/*
 * Holds two preference key names that record completed privacy and permission consent.
 */
package com.galravex.security

object SDKSecurityConstant {
    /**
     * SP存储SDK隐私许可完成标记key
     */
    val SP_PRIVACY_KEY = "isFirstPrivacy"

    /**
     * SP存储SDK权限许可完成标记key
     */
    val SP_PERMISSION_KEY = "isFirstPermission"
}
