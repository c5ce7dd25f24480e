/*
 * Sends a registration request and, on success, treats the new account as logged in. The session
 * is saved via LoginStorage, the bean is marked isReigster = 1 and handed to SDKLoginManager
 * before the listener hears of it. Failures go only to the listener.
 */
package sdk.login.core.callback

import com.galravex.lib.network.net.AbsBaseRequest
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.login.SDKLoginManager
import com.galravex.login.bean.LoginBean
import sdk.login.core.storage.LoginStorage
import xqg.xqh.xqg.request.RegisterRequest

class RegisterModel {
    var listener: RegisterListener? = null

    /**
     * The callback is attached before sending. The sm_device_id entry is added to params in place,
     * so the caller's map is changed.
     */
    fun register(params: MutableMap<String, Any>) {
        val request = RegisterRequest()
        request.setCallBack(object : AbsBaseRequest.CallBack<ResponseBean<LoginBean>>() {
            override fun onRequestSuccess(data: ResponseBean<LoginBean>?) {
                // A null response calls nothing, not even the listener.
                if (data != null) {
                    LoginStorage.saveLoginInfo(data.data!!.uid, data.data!!.token,
                            data.data!!.userName, data.data!!.mobile, data.data!!.ageStatus, data.data!!.chat_service)
                    data.data!!.isReigster = 1
                    SDKLoginManager.callbackLoginSuccess(data.data)
                    if (listener != null) {
                        listener!!.onRegisterSuccess(data)
                    }
                }
            }

            override fun onRequestDefeat(data: ResponseBean<*>) {
                if (listener != null) {
                    listener!!.onRegisterDefeat(data)
                }
            }
        })
        // A null SMDeviceID is sent as an empty string rather than left out.
        params["sm_device_id"]=SDKLoginManager.SMDeviceID ?: ""
        request.sendPostRequest(params)
    }

    interface RegisterListener {
        fun onRegisterSuccess(data: ResponseBean<LoginBean>)
        fun onRegisterDefeat(data: ResponseBean<*>)
    }
}
