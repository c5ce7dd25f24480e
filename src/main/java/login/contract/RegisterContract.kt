/*
 * A presenter contract bound to a LogOffView whose one added call takes an account and a password.
 */
package login.contract

import com.galravex.lib.base.presenter.IBaseMvpPresenter
import sdk.login.core.contract.LogOffView

/**
 * 注册账号
 */
interface RegisterContract : IBaseMvpPresenter<LogOffView> {
    fun register(account: String, password: String)
}
