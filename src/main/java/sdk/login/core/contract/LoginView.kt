package sdk.login.core.contract

import com.galravex.lib.base.view.IBaseMvpView
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.login.bean.LoginBean

interface LoginView : IBaseMvpView {
    /**
     * 登录成功; user_cancel 1 means the account is in log-off and nothing was saved.
     */
    fun loginSuccess(data: ResponseBean<LoginBean>)
}
