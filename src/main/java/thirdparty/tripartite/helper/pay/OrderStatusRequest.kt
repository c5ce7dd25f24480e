package thirdparty.tripartite.helper.pay

import com.galravex.lib.network.net.AbsBaseRequest
import com.galravex.lib.network.net.HttpConstant

/**
 * 订单状态查询: the order's pay status and the purchase data to report
 */
class OrderStatusRequest : AbsBaseRequest() {

    override fun setBaseUrl(): String {
        return HttpConstant.baseURL_pay
    }

    override fun setUrl(): String {
        return "/api/pay/orderStatus"
    }
}
