/*
 * Completes a login request. On success it records the account's cancellation flag and tells the
 * model's listener. Unless that flag equals 1, it also saves the session through LoginStorage,
 * reports success to SDKLoginManager and clears SessionManager's session. On failure it tells the
 * listener, reports the code and message, and clears the session as well.
 */
package sdk.login.core.callback

import com.galravex.lib.network.net.AbsBaseRequest
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.login.SDKLoginManager
import com.galravex.login.bean.LoginBean
import com.galravex.login.model.LoginModel
import sdk.login.core.account.session.SessionManager
import sdk.login.core.storage.LoginStorage

class LoginCallBack(@JvmField val model: LoginModel) : AbsBaseRequest.CallBack<ResponseBean<LoginBean>>() {
    override fun onRequestSuccess(result: ResponseBean<LoginBean>?) {
        if (result != null) {
            SDKLoginManager.setAccountLogOffing(result.data.user_cancel)
            if (model.listener != null) {
                model.listener!!.loginSuccess(result)
            }
            val logOff = SDKLoginManager.getAccountLogOffing()
            // For example, user_cancel 1 skips saving and the success callback, but the listener
            // above has already been told of success; a null flag counts as not cancelled.
            if (logOff == null || logOff != 1) {
                LoginStorage.saveLoginInfo(result.data.uid, result.data.token, result.data.userName, result.data.mobile, result.data.ageStatus, result.data.chat_service)
                SDKLoginManager.callbackLoginSuccess(result.data)
                SessionManager.getInstance().clearSession()
            }
        }
    }

    override fun onRequestDefeat(data: ResponseBean<*>) {
        if (model.listener != null) {
            model.listener!!.onFailure(data)
        }
        data.run {
            SDKLoginManager.callbackLoginDefeat(code, msg)
        }
        SessionManager.getInstance().clearSession()
    }
}
