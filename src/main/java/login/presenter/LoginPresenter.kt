/*
 * Runs login by phone number and code. initAfterView installs a listener on loginModel.
 * loginByPhone sends PhoneLoginRequest through a LoginCallBack that reports to that model, so
 * initAfterView must run first. On success the view is told, and a toast appears unless
 * accountLogOffing is 1. On failure the server message is shown and a click_freelogin_login event
 * is reported with its code and message.
 */
package login.presenter

import com.galravex.lib.base.presenter.BaseMvpPresenter
import com.galravex.lib.network.net.HttpConstant
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.lib.util.GMToastUtils
import com.galravex.login.DataReportingManage
import com.galravex.login.SDKLoginManager
import com.galravex.login.bean.LoginBean
import com.galravex.login.model.LoginModel
import xqg.xqh.xqg.request.PhoneLoginRequest
import sdk.login.core.contract.LoginContract
import sdk.login.core.contract.LoginView
import sdk.login.core.callback.LoginCallBack

class LoginPresenter : BaseMvpPresenter<LoginView?>(), LoginContract {

    private val loginModel: LoginModel = LoginModel()

    override fun initAfterView() {
        super.initAfterView()
        loginModel.listener = object : LoginModel.LoginCallback {
            override fun loginSuccess(data: ResponseBean<LoginBean>) {
                if (isViewAttached()) {
                    view!!.loginSuccess(data)
                }
                if (SDKLoginManager.accountLogOffing != 1) {
                    GMToastUtils.show("登录成功")
                }
            }

            // Verification prompts are ignored on this screen.
            override fun loginVerify(msg: String) {
            }

            override fun onFailure(data: ResponseBean<*>) {
                GMToastUtils.show(data.msg)
                // Reported even when no view is attached.
                DataReportingManage.sendEvent("click_freelogin_login", "执行登录,code:" + data.code + ",msg:" + data.msg)
            }
        }
    }

    override fun loginByPhone(phone: String, code: String, isCancel: Int) {
        val params: MutableMap<String, Any> = LinkedHashMap()
        params["phone"] = phone
        params["code"] = code
        // isCancel is passed through unchanged from the caller.
        params["is_cancel"] = isCancel

        PhoneLoginRequest().apply {
            setCallBack(LoginCallBack(loginModel))
            // A missing SM device id is added with an empty value. The constants below share the
            // map, so everything is sent in one request.
            params["sm_device_id"] = SDKLoginManager.getSMDeviceID() ?: ""
            params["gameIdForLogin"] = HttpConstant.SDK_GAME_ID
            params["channelIdForLogin"] = HttpConstant.SDK_CHANNEL_ID
            params["sdkParamsSign"] = HttpConstant.SDK_PARAMS_SIGN
            sendPostRequest(params)
        }
    }
}
