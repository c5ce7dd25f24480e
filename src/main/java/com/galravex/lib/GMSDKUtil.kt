package com.galravex.lib

import java.util.concurrent.ConcurrentHashMap

/**
 * The init parameters registered for each app id (the SDK's own app id and any custom one).
 */
object GMSDKUtil {

    class InitParameter(val appId: String, val appKey: String, val channel: String)

    private val initParameters = ConcurrentHashMap<String, InitParameter>()

    @JvmStatic
    fun setInitParameter(appId: String, appKey: String, channel: String) {
        initParameters[appId] = InitParameter(appId, appKey, channel)
    }

    @JvmStatic
    fun getInitParameter(appId: String): InitParameter? = initParameters[appId]
}
