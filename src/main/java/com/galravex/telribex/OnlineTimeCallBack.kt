package com.galravex.telribex

import android.app.Activity
import app.telribex.support.CheckStateStore
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.telribex.base.network.AbsBaseRequest
import com.galravex.telribex.bean.SDKLoginResultBean

/**
 * Reply of the online-time check; data is the check state that the exit menu reads. Each reply
 * (re)starts the timer; the first one also initialises the cloud SDK, and only a failure before
 * init succeeded is an init error.
 */
class OnlineTimeCallBack(
    private val gameActivity: Activity,
    private val loginResultBean: SDKLoginResultBean
) : AbsBaseRequest.CallBack<ResponseBean<Int>>() {
    override fun onRequestSuccess(data: ResponseBean<Int>?) {
        data?.data?.let { CheckStateStore.setCheckState(gameActivity, it) }
        SDKTelriBexManager.startOnlineTimeTimer(gameActivity, loginResultBean)
        if (!SDKTelriBexManager.initSuccess) {
            SDKTelriBexManager.initCloudSDK(gameActivity, loginResultBean)
        }
    }

    override fun onRequestDefeat(data: ResponseBean<*>) {
        if (!SDKTelriBexManager.initSuccess) {
            SDKTelriBexManager.telriBexInitCallback?.initError(data.code, data.msg)
        }
    }
}
