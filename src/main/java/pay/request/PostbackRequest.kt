/*
 * Postback request sent to the general pay host at a fixed path, whatever PayConfig.channel holds.
 */
package pay.request

import com.galravex.lib.network.net.AbsBaseRequest
import com.galravex.lib.network.net.HttpConstant

class PostbackRequest : AbsBaseRequest() {

    override fun setBaseUrl(): String {
        return HttpConstant.baseURL_pay
    }

    override fun setUrl(): String {
        return "/api/pay/postback"
    }

}
