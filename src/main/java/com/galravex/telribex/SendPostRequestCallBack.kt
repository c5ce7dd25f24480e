/*
 * This class only logs. Success prints the answer's data, and failure prints its code and message;
 * neither outcome reaches the game.
 */
package com.galravex.telribex

import android.util.Log
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.telribex.base.network.AbsBaseRequest

/** Logs the answer of a custom post (SDKTelriBexManager.sendPostRequest). */
class SendPostRequestCallBack : AbsBaseRequest.CallBack<ResponseBean<Any>>() {
    override fun onRequestSuccess(data: ResponseBean<Any>?) {
        // data may be null; the log then shows "null" instead of throwing.
        Log.d("SDKTelriBex", "sendPostRequest onRequestSuccess:data=" + data?.data)
    }

    override fun onRequestDefeat(data: ResponseBean<*>) {
        Log.d("SDKTelriBex", "sendPostRequest onRequestDefeat:code=" + data.code + ",msg=" + data.msg)
    }
}
