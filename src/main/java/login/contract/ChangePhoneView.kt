/*
 * An MVP view with one added callback, changeSuccess, which takes no arguments.
 */
package login.contract

import com.galravex.lib.base.view.IBaseMvpView

interface ChangePhoneView : IBaseMvpView {
    fun changeSuccess()
}
