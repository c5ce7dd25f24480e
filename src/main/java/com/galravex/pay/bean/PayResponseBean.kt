/*
 * Holds a payment response whose fields default to empty strings but may also be null.
 */
package com.galravex.pay.bean

import com.mitenia.annotation.JsonKey

data class PayResponseBean(
    var order: String? = "",
    var data: String? = "",
    var url: String? = "",
    var referer: String? = "",
    @field:JsonKey("mweb_url")
    var mWeb_url: String? = "",
    var order_no: String? = "",
    var status: String? = "",
    //二维码支付使用
    var qr_img: String? = "",
    //订单超时时间
    var expire_time: String? = ""
)
