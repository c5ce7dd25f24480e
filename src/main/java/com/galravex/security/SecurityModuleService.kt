/*
 * Implements SecurityModuleInterface by passing initialization and device-ID lookups straight to
 * SDKSecurityManager, logging at error level before and after initialization.
 */
package com.galravex.security

import android.content.Context
import android.util.Log
import com.galravex.lib.authentication.SecurityModuleInterface

class SecurityModuleService : SecurityModuleInterface {
    /**
     * 初始化安全模块
     */
    override fun securityModuleInit(context: Context) {
        Log.e("SDKConfigure", "安全模块服务初始化--------")
        SDKSecurityManager.initSecurity(context)
        // Logged only if initSecurity returns without throwing.
        Log.e("SDKConfigure", "安全模块服务初始化完成")
    }

    /**
     * 获取安全模块设备ID
     */
    override fun getSMDeviceId(): String {
        return SDKSecurityManager.getSMDeviceID()
    }
}
