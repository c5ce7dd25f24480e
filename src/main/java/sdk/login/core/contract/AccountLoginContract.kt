package sdk.login.core.contract

import com.galravex.lib.base.presenter.IBaseMvpPresenter

/**
 * Registers and logs in with a generated account.
 */
interface AccountLoginContract : IBaseMvpPresenter<AccountLoginView?> {
    fun loginWithPassword(account: String, password: String)

    fun getAccount(): String?

    fun getPassword(): String?
}
