/*
 * Presenter contract, tied to BindPhoneView, for binding a phone number.
 */
package sdk.login.core.contract

import com.galravex.lib.base.presenter.IBaseMvpPresenter

interface BindPhonePresenter : IBaseMvpPresenter<BindPhoneView?> {
    fun bindPhone(phone: String?, code: String?)
}
