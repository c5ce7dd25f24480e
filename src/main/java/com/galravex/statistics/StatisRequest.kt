package com.galravex.statistics

import com.galravex.lib.network.net.AbsBaseRequest
import com.galravex.lib.network.net.HttpConstant

/** A call to the SDK's statistics server (appraisalUrl of the settings); the path names the endpoint. */
class StatisRequest(private val path: String) : AbsBaseRequest() {
    override fun setBaseUrl(): String = HttpConstant.appraisalUrl

    override fun setUrl(): String = path
}

/** The init answer: each module's permission, 1 granted (n, r, c: APM network, rate, crash). */
class InitBean {
    var pay = 0
    var tripartite = 0
    var login = 0
    var n = 0
    var r = 0
    var c = 0
}

/** The end of SDKConfigure.init. */
interface InitCallback {
    fun initSuccess()

    fun initError(code: Int, msg: String)
}
