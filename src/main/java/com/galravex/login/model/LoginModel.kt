/*
 * Keeps an optional LoginCallback with three outcomes: success carrying a ResponseBean<LoginBean>,
 * failure carrying any ResponseBean, and a verification message. onDestroy drops the listener, and
 * the class is open for subclassing.
 */
package com.galravex.login.model

import com.galravex.lib.base.model.BaseModel
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.login.bean.LoginBean

open class LoginModel : BaseModel() {

    interface LoginCallback {
        fun loginSuccess(data: ResponseBean<LoginBean>)
        fun onFailure(response: ResponseBean<*>)
        fun loginVerify(msg: String)
    }

    var listener: LoginCallback? = null

    override fun onDestroy() {
        listener = null
    }

}
