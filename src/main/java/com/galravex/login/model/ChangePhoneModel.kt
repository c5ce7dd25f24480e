/*
 * Holds the listener for a phone change, told only of success or handed the failed reply;
 * onDestroy drops it.
 */
package com.galravex.login.model

import com.galravex.lib.base.model.BaseModel
import com.galravex.lib.network.net.bean.ResponseBean

class ChangePhoneModel : BaseModel() {

    interface Callback {
        fun changeSuccess()
        fun onFailure(data: ResponseBean<*>)
    }

    var listener: Callback? = null

    override fun onDestroy() {
        listener = null
    }
}
