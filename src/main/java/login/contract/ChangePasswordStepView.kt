package login.contract

import com.galravex.lib.base.view.IBaseMvpView

/**
 * The forgotten-password screen: the account is found, so the code step can follow.
 */
interface ChangePasswordStepView : IBaseMvpView {
    fun changeSuccess()
}
