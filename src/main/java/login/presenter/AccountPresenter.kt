/*
 * Exposes a CheckAuthenticationRequest and a UserCancelRequest, created with the presenter, for
 * callers to send; it adds no behaviour of its own.
 */
package login.presenter

import com.galravex.lib.base.presenter.BaseMvpPresenter
import login.contract.AccountView
import xqg.xqh.xqg.request.CheckAuthenticationRequest
import xqg.xqh.xqg.request.UserCancelRequest

class AccountPresenter : BaseMvpPresenter<AccountView>() {

    val checkAuthenticationRequest = CheckAuthenticationRequest()
    val userCancelRequest = UserCancelRequest()

}
