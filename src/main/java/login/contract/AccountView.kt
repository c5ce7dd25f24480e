package login.contract

import com.galravex.lib.base.view.IBaseMvpView

/**
 * The account screens that AccountPresenter serves: real-name check and log-off.
 */
interface AccountView : IBaseMvpView
