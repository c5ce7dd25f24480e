/*
 * View contract that adds one callback for a log-off registration error.
 */
package sdk.login.core.contract

import com.galravex.lib.base.view.IBaseMvpView

interface LogOffView : IBaseMvpView {
    fun logOffAccountRegisterError()
}
