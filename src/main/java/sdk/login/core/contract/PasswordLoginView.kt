/*
 * View contract for password login. The presenter reports success or failure with the server
 * response, shows or hides the saved-account drop-down, and passes a message when verification is
 * needed.
 */
package sdk.login.core.contract

import com.galravex.lib.base.view.IBaseMvpView
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.login.bean.LoginBean

interface PasswordLoginView : IBaseMvpView {
    /**
     * 登录成功
     */
    fun loginSuccess(data: ResponseBean<LoginBean>)

    /**
     * 登录失败
     */
    fun loginError(data: ResponseBean<*>)

    /**
     * 显示或隐藏该用户之前的账号列表
     */
    fun showAccountDropDownList(isShow: Boolean)

    /**
     * 登陆需要验证
     */
    fun loginVerify(msg: String?)
}
