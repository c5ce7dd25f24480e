/*
 * Carries the JSON field cancel_time into logOffDate, which defaults to an empty string.
 */
package com.galravex.login.bean

import com.mitenia.annotation.JsonKey

class AccountLogOffBean {
    //注销时间
    @JsonKey(value = "cancel_time")
    var logOffDate = ""
}
