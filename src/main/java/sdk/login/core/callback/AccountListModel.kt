package sdk.login.core.callback

import com.galravex.lib.network.net.bean.ResponseBean

/**
 * Holds only its listener; nothing here depends on its state.
 */
class AccountListModel {
    var listener: ModelListener? = null

    interface ModelListener {
        fun onRequestSuccess()
        fun onRequestDefeat(data: ResponseBean<*>?)
    }
}
