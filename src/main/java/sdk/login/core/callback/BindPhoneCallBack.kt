/*
 * Passes a bind-phone request's result to the model's listener. Success calls bindSuccess without
 * the response. Failure hands the response to onFailure.
 */
package sdk.login.core.callback

import com.galravex.lib.network.net.AbsBaseRequest
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.login.model.BindPhoneModel

class BindPhoneCallBack(@JvmField val model: BindPhoneModel) : AbsBaseRequest.CallBack<ResponseBean<Any>>() {
    override fun onRequestSuccess(`object`: ResponseBean<Any>?) {
        // With no listener set, both outcomes are dropped silently.
        if (model.listener != null) {
            model.listener!!.bindSuccess()
        }
    }

    override fun onRequestDefeat(data: ResponseBean<*>) {
        if (model.listener != null) {
            model.listener!!.onFailure(data)
        }
    }
}
