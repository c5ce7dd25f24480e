/*
 * On a successful change-phone request, tells the model's listener. It then copies the value
 * stored under "phone" in the "changephone" preferences into LoginStorage. Failures only reach the
 * listener.
 */
package sdk.login.core.callback

import android.content.Context
import com.galravex.lib.SDKContextHolder
import com.galravex.lib.network.net.AbsBaseRequest
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.login.model.ChangePhoneModel
import sdk.login.core.storage.LoginStorage

class ChangePhoneCallBack(@JvmField val model: ChangePhoneModel) : AbsBaseRequest.CallBack<ResponseBean<Any>>() {
    override fun onRequestSuccess(`object`: ResponseBean<Any>?) {
        // The stored phone is copied only when a listener is set, so with no listener the change
        // is not written to LoginStorage.
        if (model.listener != null) {
            model.listener!!.changeSuccess()
            val phone = SDKContextHolder.getContext().getSharedPreferences("changephone", Context.MODE_PRIVATE).getString("phone", "")
            LoginStorage.savePhone(phone!!)
        }
    }

    override fun onRequestDefeat(data: ResponseBean<*>) {
        if (model.listener != null) {
            model.listener!!.onFailure(data)
        }
    }
}
