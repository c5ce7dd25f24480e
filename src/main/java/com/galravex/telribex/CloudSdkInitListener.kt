/*
 * Passes the cloud SDK's init result on. It records the result in SDKTelriBexManager.initSuccess,
 * which OnlineTimeCallBack reads to decide whether to init again or report an error, and then
 * tells the game's callback, if any.
 */
package com.galravex.telribex

import android.app.Activity
import android.util.Log
import com.galravex.telribex.bean.SDKLoginResultBean
import com.sq.sdk.cloudgame.ISdkInitListener

/** Result of the cloud SDK init: the end of SDKTelriBexManager.init. */
class CloudSdkInitListener(
    private val loginResultBean: SDKLoginResultBean,
    private val gameActivity: Activity
) : ISdkInitListener {
    override fun onInitSuccess() {
        Log.d("SDKTelriBex", "cloud SDK init success, uid=" + loginResultBean.uid)
        // This is set before the game's callback runs, so that callback already sees the SDK as
        // ready.
        SDKTelriBexManager.initSuccess = true
        SDKTelriBexManager.telriBexInitCallback?.initSuccess()
    }

    override fun onInitFail(code: Int, msg: String?) {
        SDKTelriBexManager.initSuccess = false
        SDKTelriBexManager.telriBexInitCallback?.initError(code, msg)
    }
}
