/*
 * Completes initialization after a follow-up request and records the outcome in
 * SDKTelriBexManager.initSuccess. That flag makes later init calls return early and gates
 * showUserTelriBexWindow and finishCloudSDK.
 */
package com.galravex.telribex

import android.app.Activity
import android.util.Log
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.telribex.base.network.AbsBaseRequest
import com.galravex.telribex.bean.SDKLoginResultBean
import com.galravex.telribex.callback.TelriBexInitCallback

/**
 * A success response with data sets initSuccess and tells initCallback; one without data leaves
 * initSuccess false. Only a failed request calls initError.
 */
class SdkInitCallBack(val gameActivity: Activity, val initCallback: TelriBexInitCallback?) :
    AbsBaseRequest.CallBack<ResponseBean<SDKLoginResultBean>>() {
    override fun onRequestSuccess(data: ResponseBean<SDKLoginResultBean>?) {
        // A null response leaves initSuccess unchanged and calls neither callback method.
        data?.apply {
            if (this.data != null) {
                SDKTelriBexManager.initSuccess = true
                initCallback?.initSuccess()
                return
            }
            Log.d(
                "SDKTelriBex",
                "SDKTelriBexManager init data is null or open is 0"
            )
            SDKTelriBexManager.initSuccess = false
        }
    }

    override fun onRequestDefeat(data: ResponseBean<*>) {
        SDKTelriBexManager.initSuccess = false
        // With no callback, a failure is only logged.
        if (initCallback != null) {
            initCallback.initError(
                data.code,
                data.msg
            )
        }
        Log.d(
            "SDKTelriBex",
            "SDKTelriBexManager init onRequestDefeat:code=" + data.code + ",msg=" + data.msg
        )
    }
}
