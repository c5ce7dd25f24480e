package com.galravex.login

import com.galravex.statistics.StatisManager

/**
 * 埋点: the login screens' events, sent to statistics with what happened in "msg".
 */
object DataReportingManage {
    @JvmStatic
    @JvmOverloads
    fun sendEvent(eventName: String, msg: String = "") {
        StatisManager.setOnEvent(eventName, mutableMapOf<String, Any>("msg" to msg))
    }
}
