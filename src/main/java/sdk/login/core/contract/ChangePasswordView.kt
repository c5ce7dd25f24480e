/*
 * View contract that adds a single callback for a successful password change.
 */
package sdk.login.core.contract

import com.galravex.lib.base.view.IBaseMvpView

interface ChangePasswordView : IBaseMvpView {
    /**
     * 修改成功
     */
    fun changeSuccess()
}
