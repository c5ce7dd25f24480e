/*
 * Handles the outcome of an event upload. Success just clears the shared event map. Failure adds
 * device, network type, SDK and app version, app id and channel to the map, stores it as JSON in
 * the local statistics table, then clears it. Both paths change the map in place and leave it
 * empty.
 */
package com.galravex.statistics.constant

import com.mitenia.json.JsonConverter
import com.galravex.lib.GMSDKUtil
import com.galravex.lib.SDKContextHolder
import com.galravex.lib.constant.DeviceInfoConstant
import com.galravex.lib.constant.SDKConstant
import com.galravex.lib.db.statistics.StatisticsSql
import com.galravex.lib.network.net.AbsBaseRequest
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.lib.util.deviceutils.GMAppVersionUtils
import com.galravex.lib.util.log.GMLogUtils

class SendEventCallback(
    private val map: MutableMap<String, Any>,
    private val properities: Map<String, Any>?
) : AbsBaseRequest.CallBack<ResponseBean<*>>() {

    override fun onRequestSuccess(data: ResponseBean<*>?) {
        GMLogUtils.d("onRequestSuccess: ")
        map.clear()
    }

    override fun onRequestDefeat(data: ResponseBean<*>?) {
        GMLogUtils.e("onRequestDefeat: code：${data?.code}，msg：${data?.msg}")
        // A 401 refreshes the STS token, but the event is still stored locally below.
        if (data?.code == 401) {// token失效
            StatisConstant.refreshStsToken()
        }
        //没有正常请求到,先存入本地数据库
        map["device"] = DeviceInfoConstant.getDeviceInfo()
        map["net_type"] = DeviceInfoConstant.NETWORK_TYPE
        map["sdk_ver"] = "1.3.7"
        map["app_ver"] =
            GMAppVersionUtils.getVersionName(SDKContextHolder.getContext())
        // A missing, non-String or blank appid falls back to the SDK's own id and channel;
        // otherwise the channel comes from that app's init parameters, if any.
        val appId = map["appid"] as? String
        if (appId.isNullOrBlank()) {
            map["appid"] = SDKConstant.SDK_APP_ID
            if (SDKConstant.SDK_CHANNEL.isNotBlank()) {
                map["channel"] = SDKConstant.SDK_CHANNEL
            }
        } else {
            val initParameter = GMSDKUtil.getInitParameter(appId)
            if (initParameter != null) {
                if (initParameter.channel.isNotBlank()) {
                    map["channel"] = initParameter.channel
                }
            }
        }
        // Events are skipped when the map text contains game_duration or app_duration anywhere, as
        // key or value.
        if (map.toString().indexOf("game_duration") == -1 && map.toString()
                .indexOf("app_duration") == -1
        ) {
            StatisticsSql.insert(JsonConverter.objectToJson(map))
            if (properities != null) {
                if (properities.containsKey("customize_app_id") && properities.containsKey("customize_app_key")) {
                    // A second row is stored under customize_app_id only when both customize keys
                    // are present.
                    map["appid"] = properities["customize_app_id"]!!
                    StatisticsSql.insert(JsonConverter.objectToJson(map))
                }
            }
        }
        map.clear()
    }
}
