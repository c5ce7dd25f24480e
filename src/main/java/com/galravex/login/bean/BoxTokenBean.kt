package com.galravex.login.bean

import com.mitenia.annotation.JsonKey

/**
 * The game box's login certificate.
 */
class BoxTokenBean {
    @JsonKey("certificate")
    var certificate: String? = null

    @JsonKey("certificate_time")
    var certificateTime: Long = 0
}
