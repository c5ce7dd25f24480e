/*
 * Supplies HttpConstant.baseURL as the base URL, so subclasses only set a path.
 */
package xqg.xqh.xqg.request

import com.galravex.lib.network.net.AbsBaseRequest
import com.galravex.lib.network.net.HttpConstant

abstract class BaseLoginRequest : AbsBaseRequest() {

    override fun setBaseUrl(): String {
        return HttpConstant.baseURL
    }
}
