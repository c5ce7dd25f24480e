/*
 * Handles a login response. When the cancellation flag is not 1, it shows a success toast, saves
 * the session and reports success before the listener is told. It never touches SessionManager.
 */
package sdk.login.core.callback

import com.galravex.lib.network.net.AbsBaseRequest
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.lib.util.GMToastUtils
import com.galravex.login.SDKLoginManager
import com.galravex.login.bean.LoginBean
import com.galravex.login.model.LoginModel
import sdk.login.core.storage.LoginStorage

class LoginDefeatCallBack(@JvmField val model: LoginModel) : AbsBaseRequest.CallBack<ResponseBean<LoginBean>>() {
    override fun onRequestSuccess(result: ResponseBean<LoginBean>?) {
        if (result != null) {
            SDKLoginManager.setAccountLogOffing(result.data.user_cancel)
            val logOff = SDKLoginManager.getAccountLogOffing()
            if (logOff == null || logOff != 1) {
                GMToastUtils.show("登录成功")
                LoginStorage.saveLoginInfo(result.data.uid, result.data.token, result.data.userName, result.data.mobile, result.data.ageStatus, result.data.chat_service)
                SDKLoginManager.callbackLoginSuccess(result.data)
            }
            if (model.listener != null) {
                model.listener!!.loginSuccess(result)
            }
        }
    }

    override fun onRequestDefeat(data: ResponseBean<*>) {
        // If a listener is set, codes 20060 and 20061 pass the message to loginVerify and return,
        // so no toast or failure report follows. Without a listener, these codes go through the
        // normal failure path.
        if ((data.code == 20060 || data.code == 20061) && model.listener != null) {
            model.listener!!.loginVerify(data.msg)
            return
        } else {
            if (model.listener != null) {
                model.listener!!.onFailure(data)
            }
        }
        GMToastUtils.show(data.msg)

        data.run {
            SDKLoginManager.callbackLoginDefeat(code, msg)
        }
    }
}
