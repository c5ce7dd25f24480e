/*
 * Presenter contract, tied to ChangePasswordView, that requests a password change for a uid.
 */
package sdk.login.core.contract

import com.galravex.lib.base.presenter.IBaseMvpPresenter

interface ChangePasswordPresenter : IBaseMvpPresenter<ChangePasswordView?> {

    fun changePassword(newPassword: String?, code: String?, uid: String?)
}
