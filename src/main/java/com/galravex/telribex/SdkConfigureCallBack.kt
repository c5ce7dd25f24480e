package com.galravex.telribex

import android.app.Activity
import android.util.Log
import com.galravex.statistics.InitCallback

/**
 * Result of the statistics SDK's init. Once it is ready, a login report that the cloud login
 * deferred is sent.
 */
class SdkConfigureCallBack(private val gameActivity: Activity) : InitCallback {
    override fun initSuccess() {
        SDKTelriBexManager.SDKConfigure_inited = true
        if (SDKTelriBexManager.needLoginReport) {
            SDKTelriBexManager.needLoginReport = false
            SDKTelriBexManager.loginReport()
        }
    }

    override fun initError(code: Int, msg: String) {
        Log.d("SDKTelriBex", "SDKConfigure initError:code=$code,msg=$msg,activity=$gameActivity")
    }
}
