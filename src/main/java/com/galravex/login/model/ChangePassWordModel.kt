/*
 * Holds the listener for a password change's outcome: a ChangePhoneBean reply on success or any
 * reply on failure. onDestroy drops it.
 */
package com.galravex.login.model

import com.galravex.lib.base.model.BaseModel
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.login.bean.ChangePhoneBean

class ChangePassWordModel : BaseModel() {

    interface Callback {
        fun onSuccess(data: ResponseBean<ChangePhoneBean>)
        fun onFailure(data: ResponseBean<*>)
    }

    var listener: Callback? = null

    override fun onDestroy() {
        listener = null
    }
}
