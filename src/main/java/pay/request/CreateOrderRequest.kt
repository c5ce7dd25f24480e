/*
 * Order-creation request whose host depends on PayConfig.channel at the moment setBaseUrl runs,
 * joined to a fixed order-create path.
 */
package pay.request

import com.galravex.lib.network.net.AbsBaseRequest
import com.galravex.lib.network.net.HttpConstant
import pay.support.PayConfig

class CreateOrderRequest : AbsBaseRequest() {

    override fun setBaseUrl(): String {
        // channels 24 and 22 are served by the union pay host
        return if (PayConfig.channel == 24
            || PayConfig.channel == 22) {
            HttpConstant.baseURL_union_pay
        } else {
            // Any other channel, including the default 0, uses the general pay host.
            HttpConstant.baseURL_pay
        }
    }

    override fun setUrl(): String {
        return "/api/pay/orderCreate"
    }
}
