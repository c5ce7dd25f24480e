/*
 * View contract that adds one success callback for phone binding.
 */
package sdk.login.core.contract

import com.galravex.lib.base.view.IBaseMvpView

interface BindPhoneView : IBaseMvpView {
    fun bindSuccess()
}
