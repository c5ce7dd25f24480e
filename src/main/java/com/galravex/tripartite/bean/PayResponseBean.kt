package com.galravex.tripartite.bean

/**
 * Order status answer: payStatus 1 is paid; pushData holds the purchases to report.
 */
data class PayResponseBean(
    var payStatus: Int = 0,
    var pushData: List<PushDataInfoResponse>? = null
)
