/*
 * A presenter contract for a nullable LoginView, with one call taking a phone, a code and an Int
 * isCancel.
 */
package sdk.login.core.contract

import com.galravex.lib.base.presenter.IBaseMvpPresenter

/**
 * 手机号验证码登录
 */
interface LoginContract : IBaseMvpPresenter<LoginView?> {
    fun loginByPhone(phone: String, code: String, isCancel: Int)
}
