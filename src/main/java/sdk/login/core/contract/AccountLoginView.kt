package sdk.login.core.contract

import android.os.Bundle
import com.galravex.lib.base.view.IBaseMvpView

interface AccountLoginView : IBaseMvpView {
    /**
     * The generated account and password, under "account" and "password".
     */
    fun getData(): Bundle?
}
