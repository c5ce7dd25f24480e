package sdk.login.core.callback

import com.galravex.lib.network.net.AbsBaseRequest
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.login.SDKLoginManager
import com.galravex.login.bean.ChangePhoneBean
import com.galravex.login.model.ChangePassWordModel

class ChangePasswordCallBack(@JvmField val model: ChangePassWordModel) : AbsBaseRequest.CallBack<ResponseBean<ChangePhoneBean>>() {
    override fun onRequestSuccess(`object`: ResponseBean<ChangePhoneBean>?) {
        val data = `object`
        if (model.listener != null && data != null) {
            model.listener!!.onSuccess(data)
        }
        data?.run {
            // The payload is cast to ChangePhoneBean; any other type throws ClassCastException.
            SDKLoginManager.callbackChangeSuccess(this.data as ChangePhoneBean)
        }
    }

    override fun onRequestDefeat(data: ResponseBean<*>) {
        if (model.listener != null) {
            model.listener!!.onFailure(data)
        }
    }
}
