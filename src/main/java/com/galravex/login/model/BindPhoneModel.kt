/*
 * Holds an optional BindPhoneCallback that reports a bind as success or as a failed ResponseBean;
 * onDestroy drops the listener reference.
 */
package com.galravex.login.model

import com.galravex.lib.base.model.BaseModel
import com.galravex.lib.network.net.bean.ResponseBean

class BindPhoneModel : BaseModel() {

    interface BindPhoneCallback {
        fun bindSuccess()
        fun onFailure(response: ResponseBean<*>)
    }

    var listener: BindPhoneCallback? = null

    override fun onDestroy() {
        listener = null
    }

}
