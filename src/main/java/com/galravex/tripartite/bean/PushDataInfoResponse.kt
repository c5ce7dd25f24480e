package com.galravex.tripartite.bean

/**
 * Every field defaults to ""; amount stays text until it is reported.
 */
data class PushDataInfoResponse(
    var product_type: String = "",//产品类型
    var product_name: String = "",//产品的名称
    var product_id: String = "",//产品ID
    var order: String = "",//订单ID
    var payment_channel: String = "",//渠道
    var amount: String = ""//金额
)
