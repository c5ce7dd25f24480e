package com.galravex.login.bean

import com.mitenia.annotation.JsonKey

/**
 * The account found for a forgotten password.
 */
class ChangePhoneBean {
    @JsonKey("uid")
    var uid: String? = null
}
