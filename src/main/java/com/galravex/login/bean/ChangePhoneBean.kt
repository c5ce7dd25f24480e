/*
 * Holds the uid the server returns after an account change.
 */
package com.galravex.login.bean

import com.mitenia.annotation.JsonKey

class ChangePhoneBean {
    @JsonKey("uid")
    var uid: String? = null
}
