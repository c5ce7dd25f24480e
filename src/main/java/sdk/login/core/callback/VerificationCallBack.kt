/*
 * On success, tells the model's listener and reports the response code and the data's string form
 * to SDKLoginManager.callbackSetSuccess. Failures only reach the listener.
 */
package sdk.login.core.callback

import com.galravex.lib.network.net.AbsBaseRequest
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.login.SDKLoginManager
import com.galravex.login.model.VerificationModel

class VerificationCallBack(@JvmField val model: VerificationModel) : AbsBaseRequest.CallBack<ResponseBean<Any>>() {
    override fun onRequestSuccess(`object`: ResponseBean<Any>?) {
        val result: ResponseBean<*>? = `object` as ResponseBean<*>?
        if (model.listener != null) {
            model.listener!!.onSuccess()
        }
        // A null response still reaches the listener but skips the SDKLoginManager report.
        result?.run {
            SDKLoginManager.callbackSetSuccess(code, data.toString())
        }
    }

    override fun onRequestDefeat(data: ResponseBean<*>) {
        if (model.listener != null) {
            model.listener!!.onFailure(data)
        }
    }
}
