package com.galravex.statistics

import com.galravex.lib.GMSDKUtil
import com.galravex.lib.SDKContextHolder
import com.galravex.lib.constant.DeviceInfoConstant
import com.galravex.lib.constant.SDKConstant
import com.galravex.lib.db.statistics.StatisticsSql
import com.galravex.lib.util.deviceutils.GMAppVersionUtils
import com.galravex.statistics.constant.SendEventCallback
import com.galravex.statistics.constant.StatisConstant
import com.mitenia.json.JsonConverter
import com.mitenia.json.TypeReference

/**
 * Statistics events and login records, sent with the SDK's common fields. What can't be sent is
 * kept by SendEventCallback and sent again at the next init. A blank app id is the SDK's own.
 */
object StatisManager {

    @JvmStatic
    fun setOnEvent(eventName: String, properties: Map<String, Any>) {
        setOnEvent(eventName, "", properties)
    }

    @JvmStatic
    fun setOnEvent(eventName: String, appId: String, properties: Map<String, Any>) {
        val map = commonFields(appId)
        map["event_name"] = eventName
        map["properties"] = properties
        send(StatisConstant.EVENT_PATH, map, properties)
    }

    @JvmStatic
    fun setLogin(uid: String) {
        setLogin(uid, "", null)
    }

    @JvmStatic
    fun setLogin(uid: String, appId: String, properties: Map<String, Any>?) {
        val map = commonFields(appId)
        map["event_name"] = StatisConstant.LOGIN_EVENT
        map["uid"] = uid
        properties?.let { map["properties"] = it }
        send(StatisConstant.LOGIN_PATH, map, properties)
    }

    /** Sends the kept rows again; one that fails again is kept again. */
    internal fun sendStored() {
        for (row in StatisticsSql.query()) {
            StatisticsSql.delete(row.id)
            val map = JsonConverter.jsonToObject(row.json, object : TypeReference<MutableMap<String, Any>>() {})
            val path = if (map["event_name"] == StatisConstant.LOGIN_EVENT) StatisConstant.LOGIN_PATH else StatisConstant.EVENT_PATH
            // its copy under a custom app id is a row of its own
            send(path, map, null)
        }
    }

    private fun commonFields(appId: String): MutableMap<String, Any> {
        val map = LinkedHashMap<String, Any>()
        val channel = if (appId.isBlank()) SDKConstant.SDK_CHANNEL else GMSDKUtil.getInitParameter(appId)?.channel.orEmpty()
        map["appid"] = appId.ifBlank { SDKConstant.SDK_APP_ID }
        if (channel.isNotBlank()) {
            map["channel"] = channel
        }
        map["device"] = DeviceInfoConstant.getDeviceInfo()
        map["net_type"] = DeviceInfoConstant.NETWORK_TYPE
        map["sdk_ver"] = "1.3.7"
        map["app_ver"] = GMAppVersionUtils.getVersionName(SDKContextHolder.getContext())
        return map
    }

    /** The request gets a copy with the token and the time, so a kept row holds neither. */
    private fun send(path: String, map: MutableMap<String, Any>, properties: Map<String, Any>?) {
        val params = LinkedHashMap<String, Any>(map)
        params["sts_token"] = StatisConstant.stsToken
        StatisRequest(path).apply {
            setCallBack(SendEventCallback(map, properties))
            sendPostJsonRequest(params)
        }
    }
}
