package com.galravex.statistics.constant

import com.galravex.lib.network.net.AbsBaseRequest
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.statistics.StatisRequest

object StatisConstant {
    const val INIT_PATH = "/api/v1/app/init"
    const val STS_TOKEN_PATH = "/api/v1/app/stsToken"
    const val EVENT_PATH = "/api/v1/app/event"
    const val LOGIN_PATH = "/api/v1/app/login"
    const val LOGIN_EVENT = "login"

    /** The statistics server's token, sent with each event as sts_token; it answers 401 to an expired one. */
    @Volatile
    var stsToken = ""

    /** Asks for a new token, then runs onDone with whether the token came. */
    @JvmStatic
    @JvmOverloads
    fun refreshStsToken(onDone: ((Boolean) -> Unit)? = null) {
        StatisRequest(STS_TOKEN_PATH).apply {
            setCallBack(object : AbsBaseRequest.CallBack<ResponseBean<Map<String, Any>>>() {
                override fun onRequestSuccess(bean: ResponseBean<Map<String, Any>>?) {
                    stsToken = bean?.data?.get("SecurityToken")?.toString().orEmpty()
                    onDone?.invoke(true)
                }

                override fun onRequestDefeat(defeat: ResponseBean<*>?) {
                    onDone?.invoke(false)
                }
            })
            sendPostJsonRequest(mutableMapOf<String, Any>("module" to "statistics"))
        }
    }
}
